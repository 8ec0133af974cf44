/*
 * Turns each bus's line-matching outcome into log lines and running counts, then writes a summary.
 * record is called once per bus: it stores the bus and its relation in fields that the private
 * helpers read, logs details for that bus, and updates counters keyed by status. For buses with a
 * positive status, busOneRoute collects which judged lines each raw line id maps to. logRecord
 * runs after the record calls and reads that map and the counters to log mismatched raw ids and
 * the totals with their ratios.
 */
package com.calridex.bus.line.matching.log;

import com.github.lorvenex.common.timer.StopWatch;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.data.BusLineRelation;
import com.calridex.bus.line.matching.rate.offlineUtil.ADirJudge;
import com.calridex.bus.line.matching.rate.offlineUtil.Ride;
import com.calridex.bus.line.matching.rate.routes.compare.OffJudgeDiff;
import com.calridex.bus.line.matching.rate.routes.judge.schedule.RouteScheduled;
import com.calridex.bus.line.matching.rate.routes.judge.schedule.ScheduleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Recorder {
    private BusLineRelation busLineRelation;
    private ABus aBus;
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * busTotal counts every record call and is the denominator for most ratios in the summary.
     */
    private int busTotal;
    /**
     * busLineOnly counts buses with a positive status; it is raised in busOneRoute, not in logSta.
     */
    private int busLineOnly;
    private int confusionBusLine;
    /**
     * totalRawId counts buses whose raw line id is not "-". errorRawId is filled only by logRecord
     * and uses totalRawId as its denominator.
     */
    private int totalRawId;
    private int errorRawId;
    /**
     * Maps a raw line id to the set of judged lines seen for it. A set of size one means every
     * positive-status bus with that raw id was judged to the same line.
     */
    private HashMap<String,HashSet<String>> rawIdToTrueId = new HashMap<>();
    private static final String separator = ",";
    private static final String newLine = "\n";
    //需要统计的status
    private ArrayList<BusLineRelation.STATUS> confusionStatus = new ArrayList<>();
    /**
     * Number of record calls per status; logRecord reads it both for specific totals and for the
     * sorted per-status listing.
     */
    HashMap<BusLineRelation.STATUS,Integer> statusSta = new HashMap<>();

    {
        // Any status in this list counts as confusion, and sureBusLine in the summary is busTotal
        // minus that count.
        confusionStatus.add(BusLineRelation.STATUS.Schedule_Preferred_Challenger);
        confusionStatus.add(BusLineRelation.STATUS.Schedule_Preferred_confused);
        confusionStatus.add(BusLineRelation.STATUS.Schedule_Two_Empty);
        confusionStatus.add(BusLineRelation.STATUS.Schedule_Only_Challenger_Integrity);
        confusionStatus.add(BusLineRelation.STATUS.Schedule_Two_Route_Challenger_Not_CoverTotally);
        confusionStatus.add(BusLineRelation.STATUS.MostPossible_Not_CoverTotally);
        confusionStatus.add(BusLineRelation.STATUS.MostPossible_Not_CoverTotally_Only_Possible);
        confusionStatus.add(BusLineRelation.STATUS.Possible_No_Round);
        confusionStatus.add(BusLineRelation.STATUS.NO_CANDIDATE);
        confusionStatus.add(BusLineRelation.STATUS.Most_Route_Construct_Error);
        confusionStatus.add(BusLineRelation.STATUS.Only_Schedule);
    }


    //记录函数
    public void record(ABus aBus, BusLineRelation busLineRelation){
        // Both fields must be set before the helpers below run, because logSta, schedule4alg and
        // busOneRoute read them instead of taking parameters, and errorRawIdBus reads aBus from
        // the field.
        this.busLineRelation = busLineRelation;
        this.aBus = aBus;
        //全部公交线路匹配结果
        Logs.getBusLineAllLogger().trace(busLineRelation.toString());
        //匹配id的rate记录
        Logs.getMatchingRateLogger().trace(aBus.getCrRates().getRateInfo().toString());
        //统计各个状态的处理情况
        logSta();
        //logger 错误的rawLine 和 matchingId 的关系
        errorRawIdBus(busLineRelation);
        //algEvaluation logger
        int st = busLineRelation.getStatus().value;
        // Status values from -1 to -9 and any positive value go to the evaluation log; for example
        // -5 and 3 are logged, while -50 is not.
        boolean notOperating =  st <= -1 && st >= -9;
        boolean oneRoute = st > 0;
        if (notOperating || oneRoute){
            Logs.getAlgEvaluationLogger().trace(aBus.getBusId()+","+busLineRelation.getJudgedLine());
        }
        //schedule 的结果记录
        schedule4alg();
        // Statuses from -50 to -59 have their ScheduleInfo written as JSON, separately from
        // schedule4alg, which checks isSchedule instead.
        if (busLineRelation.getStatus().value >= -59 && busLineRelation.getStatus().value <= -50){
            Logs.getScheduleBusInfoLogger().trace(gson.toJson(busLineRelation.getScheduleInfo()));
        }
        //记录一班对一线对应关系的bus
        if (busLineRelation.getStatus().value > 0){
            busOneRoute();
        }
    }

    private void logSta() {
        busTotal++;

        //状态统计
        statusSta.put(busLineRelation.getStatus(),statusSta.getOrDefault(busLineRelation.getStatus(), 0)+1);
        //进度logger
        if (busTotal%100 == 0){
            Logs.getTraceLogger().trace(busTotal+"辆车已处理完毕");
            System.gc();
        }
        //统计有原始线路id的bus
        if (!aBus.getRawLineId().equals("-")){
            totalRawId++;
        }
        //统计confusion公交线路
        if (confusionStatus.contains(busLineRelation.getStatus())){
            confusionBusLine++;
        }

    }

    /**
     * Each call scans the map again and adds to errorRawId again, so a second call counts the
     * mismatches twice in the summary.
     */
    public void logRecord(){
        //记录错误的原始线路对应
        rawIdToTrueId.entrySet().stream()
                .filter(entry -> entry.getValue().size() == 1)
                .forEach(entry -> {
                    String tempK = entry.getKey();
                    String tempV = entry.getValue().toArray()[0].toString();
                    if (!tempV.equals(tempK)){
                        errorRawId++;
                        Logs.getErrorRawLineIdLogger().trace(tempK+","+tempV);
                    }
                    Logs.getIdMapLogger().trace(entry.getKey()+","+entry.getValue().toArray()[0]);
                });
        //程序统计记录
        StringBuilder builder = new StringBuilder();
        // Each formatData piece ends with a newline and gives lines like busLineOnly:25,0.2500
        // when 25 of 100 buses matched one line. The last piece has no label and gives errorRawId
        // over totalRawId.
        builder.append("totalBus:").append(busTotal).append(newLine)
                .append("busLineOnly:").append(formatData(busLineOnly))
                .append("notOperating:").append(formatData(statusSta.getOrDefault(BusLineRelation.STATUS.NOT_OPERATING,0)+
                        statusSta.getOrDefault(BusLineRelation.STATUS.NO_ROUTE_PLANE_INDEX,0)))
                .append("schedule:").append(formatData(statusSta.getOrDefault(BusLineRelation.STATUS.Schedule_Two_Route,0)))
                .append("sureBusLine:").append(formatData(busTotal-confusionBusLine))
                .append("confusionBusLine:").append(formatData(confusionBusLine))
                .append(formatData(errorRawId,totalRawId));
        //按照status从大到小排序
        ArrayList<Map.Entry<BusLineRelation.STATUS, Integer>> tList = new ArrayList<>(statusSta.entrySet());
        // The subtraction orders entries from the highest status value to the lowest, for example
        // 3 before -5 before -50.
        Collections.sort(tList,(o1,o2) -> o2.getKey().value - o1.getKey().value);
        StringBuilder temp = new StringBuilder();
        for (Map.Entry<BusLineRelation.STATUS, Integer> entry:tList){
            // One builder is reused, so clearing it before each entry keeps earlier statuses out
            // of the line.
            temp.setLength(0);
            temp.append(entry.getKey()).append("(").append(entry.getKey().value).append("):").append(formatData(entry.getValue()));
            Logs.getRecordLogger().trace(temp.toString());
        }
        Logs.getRecordLogger().trace(builder.toString());

    }
    //记录raw错误的bus
    private void errorRawIdBus(BusLineRelation busLineRelation) {
        // Only positive statuses have their judged line compared here; a mismatch with a raw id
        // that is present logs the whole relation.
        if (busLineRelation.getStatus().value > 0){
            String rawId = aBus.getRawLineId();
            String judgedId = busLineRelation.getJudgedLine();

            if (!rawId.equals("-") && !rawId.equals(judgedId)){
               Logs.getErrorRawIdBusLogger().trace(busLineRelation);
            }
        }
    }

    private String formatData(int num){
        return  num+separator+format4(num)+newLine;
    }
    private static String formatData(int num, int total){
        return  num+separator+format4(num,total)+newLine;
    }

    private String format4(int num){
        // When busTotal is 0 the double division gives NaN or Infinity instead of throwing, and
        // that word is what gets printed.
        return String.format(Locale.ROOT, "%.4f",num*1.0/busTotal);
    }
    private static String format4(int num, int total){
        return String.format(Locale.ROOT, "%.4f",num*1.0/total);
    }

    //记录一班对应的bus
    private void busOneRoute(){
        busLineOnly++;
        // A judged line of "-" is logged as an error with the bus's rate info and never enters the
        // raw-id map, although busLineOnly has already been incremented.
        if (busLineRelation.getJudgedLine().equals("-")) {
            Logs.getErrorLogger().trace(aBus.getCrRates().getRateInfo().toString());
        }else {
            //记录原始错误的线路id
            if (!aBus.getRawLineId().equals("-")){
                // For an unseen id, getOrDefault returns a new set that only the put below stores;
                // for a known id the same set is put back.
                HashSet<String> ids = rawIdToTrueId.getOrDefault(aBus.getRawLineId(), new HashSet<>());
                ids.add(busLineRelation.getJudgedLine());
                rawIdToTrueId.put(aBus.getRawLineId(),ids);
            }

            Logs.getBusOneRouteLogger().trace(aBus.getBusId()+","+busLineRelation.getJudgedLine());
        }

    }

    private void schedule4alg(){
        if (!busLineRelation.isSchedule()) return;
        RouteScheduled routeScheduled = busLineRelation.getRouteScheduled();
        OffJudgeDiff direction = routeScheduled.offJudgeDiff;
        // sure and winDirPos are read at index 1 and, when sure[2] is 0, winDirPos[1].get(0) is
        // read without a size check, so that list must then hold at least one ride.
        int[] sure = direction.getPreferredOffJudgement().sure;
        List<Ride>[] winDirPos = direction.getPreferredOffJudgement().winDirPos;

        if (sure[1] == 0) return; //没有少数方向时

        if (sure[2] == 0){ //少数方向对胜者方向有无交集
            List<String[]> seTime = new ArrayList<>();
            Ride td = winDirPos[1].get(0);
            String[] se = {td.aDirJudge.startTime,td.aDirJudge.endTime};
            seTime.add(se);
            // Neighbouring rides in winDirPos[1] merge into one time span when the next starts
            // fewer than 20 positions after the previous one ends, or when their indexOfDirResults
            // values are consecutive. For example, endPos 100 and startPos 115 merge, so the span
            // keeps its start time and takes the later ride's end time.
            for (int j=1;j<winDirPos[1].size();j++){
                ADirJudge last = winDirPos[1].get(j-1).aDirJudge;
                ADirJudge now = winDirPos[1].get(j).aDirJudge;
                boolean merge = now.startPos - last.endPos <20;
                int lastOrder = winDirPos[1].get(j-1).indexOfDirResults;
                int nowOrder = winDirPos[1].get(j).indexOfDirResults;
                merge = merge || lastOrder+1 == nowOrder;
                if (merge && seTime.size()>0){//合并
                    int p = seTime.size()-1;
                    String[] t = seTime.get(p);
                    // The array in seTime is changed in place, so the set call stores the same
                    // reference again.
                    t[1] = now.endTime;
                    seTime.set(p,t);
                }else{//添加入
                    seTime.add(new String[]{now.startTime,now.endTime});
                }
            }
            ScheduleInfo scheduleInfo = new ScheduleInfo(aBus,busLineRelation,seTime);
            Logs.getSchedule4algLogger().trace(gson.toJson(scheduleInfo));
        }
    }


    /**
     * Static helpers that write to the shared loggers without a Recorder instance or its counters.
     */
    public static void record(StopWatch stopWatch) {
        Logs.getTraceLogger().trace("consume in minutes: " + stopWatch.consumeInMinute() );
    }
    public static void error(String s) {
        Logs.getErrorLogger().error(s);
    }
}
