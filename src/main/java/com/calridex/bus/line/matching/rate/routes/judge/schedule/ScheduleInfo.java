/*
 * Holds the record for one bus that is written out as JSON: its ids, the numeric status, the
 * judged and schedule line ids, and their start and end time pairs. One constructor derives the
 * pairs from two judgements and chosen direction indices, and the other takes the schedule times
 * ready-made along with a BusLineRelation.
 */
package com.calridex.bus.line.matching.rate.routes.judge.schedule;

import com.google.gson.annotations.Expose;
import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.data.BusLineRelation;
import com.calridex.bus.line.matching.rate.offlineUtil.ADirJudge;
import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ScheduleInfo {
    private final ABus aBus;

    @Expose
    private int status;

    @Expose
    private String busId;

    @Expose
    private String rawLineId;

    @Expose
    private String judgedLindId;

    @Expose
    private String scheduleLineId;

    @Expose
    private List<String[]> scheduleStartEndTime = new ArrayList<>();

    @Expose
    private List<String[]> judgedStartEndTime = new ArrayList<>();

    public ScheduleInfo(ABus aBus, BusLineRelation.STATUS status, BusOffJudgement best, Set<Integer> bestPos, BusOffJudgement cher, Set<Integer> cherPos) {
        this.aBus = aBus;
        this.status = status.value;
        busId = aBus.getBusId();
        rawLineId = aBus.getRawLineId();
        judgedLindId = best.route.getLineId();
        scheduleLineId = cher.route.getLineId();
        judgedStartEndTime = new ArrayList<>();
        // Indices outside getDirJudges() are skipped: bestPos {0,3} with two judges yields one
        // pair. Pairs follow the set's iteration order, which is ascending for the TreeSets that
        // RouteScheduled passes.
        for (int j : bestPos) {
            if (j >= 0 && j < best.getDirJudges().size()) {
                ADirJudge m = best.getDirJudges().get(j);
                judgedStartEndTime.add(new String[]{m.startTime, m.endTime});
            }
        }
        scheduleStartEndTime = new ArrayList<>();
        for (int j : cherPos) {
            if (j >= 0 && j < cher.getDirJudges().size()) {
                ADirJudge m = cher.getDirJudges().get(j);
                scheduleStartEndTime.add(new String[]{m.startTime, m.endTime});
            }
        }
    }

    public ScheduleInfo(ABus aBus, BusLineRelation busLineRelation, List<String[]> scheduleStartEndTime) {
        this.aBus = aBus;
        this.status = busLineRelation.getStatus().value;
        this.busId = aBus.getBusId();
        this.rawLineId = aBus.getRawLineId();
        this.judgedLindId = busLineRelation.getJudgedLine();
        this.scheduleLineId = busLineRelation.getScheduleLineId();
        // The given list is kept as is, and judgedStartEndTime stays the empty list from its
        // initializer.
        this.scheduleStartEndTime = scheduleStartEndTime;
    }
}
