/*
 * Turns one bus's per-direction judgements (ADirJudge) against one route into a list of accepted
 * rides. The constructor keeps complete segments that fall in service time and may append the
 * complete segment that follows the last one. It may then drop the first ride if it barely
 * overlaps the operating hours. The resulting rides list drives the position lookups (getSuperset,
 * getStartPos, sectionPos) and the before/after tests against the first and last ride. A Rounds
 * object is built from this instance after rides is filled and again in setRides. Times are
 * compared as zero-padded "HH:mm" strings cut from device time strings.
 */
package com.calridex.bus.line.matching.rate.offlineUtil;

import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;
import com.calridex.data.OfflineJudgedBusData;
import com.calridex.route.tool.route.Route;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线判定结果
 */
public class BusOffJudgement {

    public final ABus aBus;
    public final CoverRoute coverRoute;
    public final Route route;

    /**
     * Defaults to an empty list, so a null passed by the factory's setRides makes
     * analysisDirJudges return at once with no rides.
     */
    private List<ADirJudge> dirJudges = new ArrayList<>();

    /**
     * Accepted rides in dirJudges order; each Ride carries its index into dirJudges. The lookup
     * methods below expect them ordered by ascending start position.
     */
    public List<Ride> rides = new ArrayList<>();
    /**
     * Every complete segment, whether or not it falls in service time.
     */
    public List<Ride> allRides = new ArrayList<>();

    /**
     * Index into dirJudges of each ride appended during analysis; setRides does not touch it.
     */
    public ArrayList<Integer> rideRelatedPos = new ArrayList<>();
    private Rounds rounds = null;

    // region construction

    BusOffJudgement(ABus aBus, CoverRoute coverRoute, List<ADirJudge> dirJudges) {
        this.aBus = aBus;
        this.coverRoute = coverRoute;
        this.route = coverRoute.getRoute();
        if (dirJudges != null) {
            this.dirJudges = dirJudges;
        }

        // Runs before Rounds is created, so Rounds receives an instance whose rides are already
        // filtered.
        analysisDirJudges();

        rounds = new Rounds(this);
    }

    /**
     * Replaces rides with a copy of the given list and rebuilds rounds from it; allRides,
     * rideRelatedPos and a cached mostMatch keep their old values.
     */
    void setRides(List<Ride> dirPoses) {
        this.rides = new ArrayList<>(dirPoses);
        rounds = new Rounds(this);
    }

    // endregion
    // region make rides integrity of this BusOffJudgement

    /**
     * 是否所有方向都覆盖了
     */
    public boolean isRideIntegrity() {
        // E.g. a route with 2 directions needs at least 2 rides; more rides also count.
        return rides.size() >= coverRoute.getRoute().getDirNum();
    }

    public boolean isEmpty() {
        return rides.size() <= 0;
    }
    // endregion
    // region get attributes

    public List<ADirJudge> getDirJudges() {
        return dirJudges;
    }

    private Ride mostMatch = null;

    /**
     * 获取此次离线运单匹配最大覆盖率的那段数据
     */
    public Ride getMostMatch() {
        // Memoised only once a ride is found; while every ratio is 0 the result stays null and
        // each call scans again. The strict '>' means a tie keeps the earlier ride.
        if (mostMatch != null) return mostMatch;
        double rate = .0;
        for (Ride aRide : rides) {
            if (aRide.aDirJudge.getCoverSegRation() > rate) {
                rate = aRide.aDirJudge.getCoverSegRation();
                mostMatch = aRide;
            }
        }
        return mostMatch;
    }

    // endregion
    // region make a bus been not just away from the bus stations--->去除不在运营时间的骗单

    /**
     * 分析单程车辆数据，并去除车辆空跑数据
     */
    private void analysisDirJudges() {
        // No judgements: rides, allRides and rideRelatedPos stay empty.
        if (dirJudges.size() == 0) {
            return;
        }

        for (int j = 0; j < dirJudges.size(); j++) {
            ADirJudge dirJudge = dirJudges.get(j);
            // The ride is created with index j, its position in dirJudges, even if it is not kept.
            Ride ride = new Ride(dirJudge, j);
            if (dirJudge.isIntegrity()) { // 相当于整个过程完整运行一趟
                allRides.add(ride);
            }
            if (dirJudge.isIntegrity() && isInServiceTime(dirJudge)) {
                rides.add(ride);
                rideRelatedPos.add(j);
            }
        }

        /* 在最后一个有效段落之后，若紧跟的段落也完整，则一并加入，条件为：
            1、 有有效段落，且为白天运营
            2、 有效段落不是第一段也不是最后一段
            3、 非环线且两个方向的末班时间不同 */
        if (rideRelatedPos.size() > 0 && this.coverRoute.isDay()) {
            // True only for non-cycle routes whose two end times differ.
            boolean last = false;
            if (!this.coverRoute.isCycle()) {
                last = !route.getEnd1().equals(route.getEnd2());
            }

            int lastPos = rideRelatedPos.get(rideRelatedPos.size() - 1); // 上一个段落标号
            // The last accepted index must lie strictly between 0 and the final index. E.g. with 5
            // judgements and accepted indices [1, 2], index 3 is checked; with [4] or [0], nothing
            // is added.
            if (lastPos < dirJudges.size() - 1 && lastPos > 0 && last) { // 上一个段落不是最后一段
                ADirJudge nextDirJudge = dirJudges.get(lastPos + 1); // 获取上一段的后一段
                if (nextDirJudge.isIntegrity()) { // 且是完整段
                    Ride ride = new Ride(nextDirJudge, lastPos + 1); // 新建点
                    rides.add(ride); // 加到点集中的最后一个
                    rideRelatedPos.add(lastPos + 1); // 记录该点有用
                }
            }
        }

        // Any exception, such as a malformed time string, skips the trimming and keeps rides as
        // built above.
        try {
            if (rides.size() > 0 && !coverRoute.getRoute().getAmToam()) {

                ADirJudge firstDirJudge = rides.get(0).aDirJudge;
                String first = getHourMinute(firstDirJudge.getDirResults().get(0)); // 首个站点时间
                String last = getHourMinute(firstDirJudge.getDirResults().get(firstDirJudge.getDirResults().size() - 1));

                String startTime, endTime;
                // Direction 0 uses start1/end1; any other direction uses start2/end2.
                if (firstDirJudge.dir == 0) {
                    startTime = route.getStart1();
                    endTime = route.getEnd1();
                } else {
                    startTime = route.getStart2();
                    endTime = route.getEnd2();
                }
                long dirPeriod = overlapPeriod(first, last);

                // The huge default makes the test below false unless a partial overlap was
                // measured.
                long intersectPeriod = Integer.MAX_VALUE; // 一开始把这个段落设置成很长，不满足下面条件时不会被移除
                if (this.coverRoute.isDay()) {
                    // Day route: the trip began before service start and ended inside the service
                    // window, so only start..last overlaps.
                    if (first.compareTo(startTime) < 0 && last.compareTo(endTime) < 0 && last.compareTo(startTime) > 0) {
                        intersectPeriod = overlapPeriod(startTime, last);
                    }
                } else {
                    // Night route: the trip began before endTime and ended after endTime but
                    // before startTime, so only first..endTime overlaps.
                    if (first.compareTo(endTime) < 0 && last.compareTo(endTime) > 0 && last.compareTo(startTime) < 0) {
                        intersectPeriod = overlapPeriod(first, endTime);
                    }
                }
                // Example: trip 06:00–07:00 gives dirPeriod 60 min. With service start 06:50 the
                // overlap is 10 min, and 10*5 = 50 < 60, so the first ride is removed.
                if (intersectPeriod * 5 < dirPeriod && !coverRoute.isSpecialServiceTime()) { // 与运营时间的交集不足单程时长的 20%，视为未正常运营的班次
                    rides.remove(0); // 恰恰是第一个的情况
                }
            }
        } catch (Exception ignored) { // Just in case

        }
    }

    // endregion
    // region 判断丹次是否在对应路由的运行时间内

    /**
     * 判断此次离线数据点集的运营时间在是否在对应路由的运营时间内
     */
    public boolean isInServiceTime(ADirJudge dirJudge) {
        return isInServiceTime(coverRoute, dirJudge);
    }

    // region判断丹次是否在对应路由的运行时间内
    public static boolean isInServiceTime(CoverRoute coverRoute, ADirJudge dirJudge) {
        // Routes flagged by getAmToam are treated as always in service.
        if (coverRoute.getRoute().getAmToam()) {
            return true;
        }

        String first = getHourMinute(dirJudge.getDirResults().get(0)); // 首个站点时间
        String end = getHourMinute(dirJudge.getDirResults().get(dirJudge.getDirResults().size() - 1));
        String startTime, endTime;
        // getStartEndTime is indexed [direction][0 = start, 1 = end].
        if (dirJudge.dir == 0) {
            startTime = coverRoute.getStartEndTime()[0][0];
            endTime = coverRoute.getStartEndTime()[0][1];
        } else {
            startTime = coverRoute.getStartEndTime()[1][0];
            endTime = coverRoute.getStartEndTime()[1][1];
        }

        if (coverRoute.getRoute().getAmToam()) {
            startTime = coverRoute.getStartEndTime()[0][0];
            endTime = coverRoute.getStartEndTime()[0][1];
        }

        // Day: the interval first..end must intersect startTime..endTime. Night: the window wraps
        // midnight, so starting by endTime or ending from startTime suffices. E.g. with
        // 22:00–05:00, a 23:10–23:50 trip passes because 23:50 >= 22:00.
        if (coverRoute.isDay()) // 白天
            return end.compareTo(startTime) >= 0 && first.compareTo(endTime) <= 0;
        else {
            // 或者点集在这个范围的两边即可满足要求
            return first.compareTo(endTime) <= 0 || end.compareTo(startTime) >= 0;
        }
    }

    // endregion
    // endregion
    // region 有关寻址操作

    /**
     * 在点集中找到 站点pos 所在的 点集
     *
     * @return 若在点集中则返回对应点集编号，否则返回其前一个点集编号，位于所有点集之前时返回-1
     */
    public int getSuperset(int pos) {
        // Example with rides [2..5] and [8..12]: pos 4 gives 0, pos 6 gives 0 (it stops at the
        // second ride since 6 < 8), pos 1 gives -1, and pos 20 gives 1 via the check below.
        int temp = -1;
        for (int j = 0; j < rides.size(); j++) {
            Ride aRide = rides.get(j);
            if (pos < aRide.start) {
                temp = j - 1;
                break;
            } else if (pos >= aRide.start && pos <= aRide.end) {
                temp = j;
                break;
            }
        }

        int size = rides.size();
        if (rides.size() != 0 && pos > rides.get(size - 1).end) {
            temp = size - 1;
        }
        return temp;
    }

    /**
     * @param start 设立为 True 时代表返回的是 点集 的 首站点 起始编号；反之则是其结束位置。
     *              这个方法的产生是因为，当一点在 md 站 不在 离线数据正点覆盖 点集中，
     *              但是下一个站点 md + 1 或者 前一个站点 md - 1 在 点集中，
     *              但是却不能将前设点集 归并到 md - 1 所在点集中，因为他们之间本距离就比较远，不可以进行归并。
     *              因此，需要使用使用该方法进行单独判定并统计
     */
    public int getStartPos(int pos, boolean start) {
        // With rides [2..5] and [8..12]: pos 4 returns 2 (start) or 5 (end). Pos 6, not inside a
        // ride, returns 6 (previous end + 1) or 7 (next start − 1). Pos 20 with start=false
        // returns Integer.MAX_VALUE because no ride follows. Pos before all rides returns pos
        // itself.
        int temp = getSuperset(pos);
        if (temp == -1)
            return pos;

        Ride aRide = rides.get(temp);
        boolean contains = aRide.contains(pos);
        if (start) {
            if (contains) {
                return aRide.start;
            } else {
                return aRide.end + 1;
            }
        } else {
            if (contains) {
                return aRide.end;
            } else {
                temp++;
                if (temp < rides.size()) {
                    return rides.get(temp).start - 1;
                } else {
                    return Integer.MAX_VALUE;
                }
            }
        }
    }

    /**
     * 获取段落覆盖中对应的那段位置段
     *
     * @param strict 是否是严格匹配模式，严格模式只在有效点集中查找，否则在全部单程段落中查找
     */
    public BusOffJudgement getMostMatchedRideDataInSection(int start, int end, boolean strict) {
        // Returns null when no ride overlaps the section; otherwise a new judgement holding just
        // the best-overlapping ride. Strict mode searches the accepted rides; the other mode
        // searches every dirJudge.
        BusOffJudgement busOffJudgement = null;

        int getPos;
        List<Ride> tempDirPoses = rides;
        if (!strict) {
            busOffJudgement = getMatchedDirResultInSection(start, end);
        } else {
            getPos = sectionPos(start, end, rides);
            if (getPos != -1) { // 段落覆盖存在
                // subList(getPos, getPos + 1) is exactly the one chosen ride, copied into a new
                // list.
                List<Ride> list = new ArrayList<>(tempDirPoses.subList(getPos, getPos + 1));
                busOffJudgement = BusOffJudgementFactory.setRides(aBus, coverRoute, list);
            }
        }
        return busOffJudgement;
    }

    public BusOffJudgement getMatchedDirResultInSection(int start, int end) {
        BusOffJudgement busOffJudgement = null;

        int getPos;
        // Builds a Ride for every judgement, complete or not, indexed by its dirJudges position.
        ArrayList<Ride> tempDirPoses = new ArrayList<>();
        for (int j = 0; j < dirJudges.size(); j++) {
            ADirJudge dirJudge = dirJudges.get(j);
            Ride ride = new Ride(dirJudge, j);
            tempDirPoses.add(ride);
        }

        getPos = sectionPos(start, end, tempDirPoses);
        if (getPos != -1) { // 段落覆盖存在
            List<Ride> list = new ArrayList<>(tempDirPoses.subList(getPos, getPos + 1));
            busOffJudgement = BusOffJudgementFactory.setRides(aBus, coverRoute, list);
        }
        return busOffJudgement;
    }

    /**
     * Returns the index of the ride with the largest overlap length with start..end, or -1.
     * Example: section [3,10] and rides [0..5], [6..9], [12..15] give lengths 2, 3 and −2, then it
     * breaks at the third ride and returns 1. Ties keep the earlier ride, and a zero-length touch
     * still beats the initial −1.
     */
    private int sectionPos(int start, int end, List<Ride> dirPoses) {
        int getPos = -1, getLen = -1;
        for (int j = 0; j < dirPoses.size(); j++) {
            Ride jRide = dirPoses.get(j);

            int len;
            if (start < jRide.start) { // x-start [j start, j end]
                len = Math.min(end, jRide.end) - jRide.start;
            } else if (start >= jRide.end) { // [jride]==== +start ===]j end]
                continue;
            } else { // [jride==start], j end]
                len = Math.min(end, jRide.end) - start;
            }
            if (len > getLen) { // 重叠部分最大覆盖 i， 获取这个段落位置
                getLen = len;
                getPos = j;
            }
            if (end < jRide.start) { // x-start] [ jstart, jend]
                break;
            }
        }
        return getPos;
    }

    /**
     * 判断 another 是否在首个点集的前 20% 范围结束之前就已结束
     */
    public boolean beforeStart(Ride another) {
        // Returning true here also keeps beforeOrWithinStart from reaching rides.get(0) on an
        // empty list.
        if (rides.size() == 0) {
            return true;
        }
        // Example: first ride ends at 100 with lenPos 50. The cutoff is 100 − 40 = 60, so another
        // must end at or before 60.
        return another.end <= rides.get(0).end - rides.get(0).lenPos * 0.8;
    }

    public boolean beforeOrWithinStart(Ride another) {
        if (beforeStart(another)) return true;
        return another.start <= rides.get(0).end;
    }

    public boolean afterEnd(Ride another) {
        if (rides.size() == 0) {
            return true;
        }
        // Example: last ride starts at 200 with lenPos 50, so another must start at or after 240.
        return another.start >= rides.get(rides.size() - 1).lenPos * 0.8 + rides.get(rides.size() - 1).start;
    }

    public boolean afterOrWithinEnd(Ride another) {
        if (afterEnd(another)) return true;
        return another.end >= rides.get(rides.size() - 1).start;
    }

    public boolean beforeStartAfterEndWithIn(Ride another) {
        return beforeOrWithinStart(another) || afterOrWithinEnd(another);
    }

    public boolean beforeStartAfterEnd(Ride another) {
        return beforeStart(another) || afterEnd(another);
    }

    /**
     * pos - maxDataPos 的代码块封装
     * you can avoid discuss who is more late.
     *
     * @param offerMaxPos 较早的一个
     */
    public ADirJudge partDirResult(ADirJudge offerMaxPos, ADirJudge waitToChange) {
        // If the earlier judgement reaches further, waitToChange keeps keys minDataPos..offer's
        // max. Otherwise it keeps keys offer's max..its own max. Both bounds are inclusive.
        if (offerMaxPos.getMaxDataPos() > waitToChange.getMaxDataPos()) // compare
            return partDirResult(waitToChange, waitToChange.getMinDataPos(), offerMaxPos.getMaxDataPos());
        else
            return partDirResult(waitToChange, offerMaxPos.getMaxDataPos(), waitToChange.getMaxDataPos());
    }

    public ADirJudge partDirResult(ADirJudge sourceDirJudge, int start, int end) {
        ADirJudge temp = new ADirJudge(route);
        temp.dir = sourceDirJudge.dir;

        // LinkedHashMap keeps the source map's iteration order for the kept keys.
        LinkedHashMap<Integer, OfflineJudgedBusData> tempMap = new LinkedHashMap<>();
        for (Map.Entry<Integer, OfflineJudgedBusData> entry : sourceDirJudge.dirResultMap.entrySet()) {
            if (entry.getKey() >= start && entry.getKey() <= end) {
                tempMap.put(entry.getKey(), entry.getValue());
            }
        }
        temp.addResult(tempMap);
        return temp;
    }

    // endregion
    // region 静态工具区间
    public static int periodInServiceTime(ADirJudge dirJudge, CoverRoute coverRoute) {
        // Returns 0 outside service time, −1 if a time fails to parse, otherwise the in-service
        // seconds.
        if (!isInServiceTime(coverRoute, dirJudge)) {
            return 0;
        }

        Route route = coverRoute.getRoute();
        String first = getHourMinute(dirJudge.getDirResults().get(0)); // 首个站点时间
        String end = getHourMinute(dirJudge.getDirResults().get(dirJudge.getDirResults().size() - 1));
        String is = first, ie = end;

        String start = route.getStart1();
        String endTime = route.getEnd1();
        try {
            if (dirJudge.dir == 1) {
                start = route.getStart2();
                endTime = route.getEnd2();
            }

            // String comparison orders correctly only because both sides are zero-padded "HH:mm".
            int fs = first.compareTo(start);
            int fe = first.compareTo(endTime);
            int ls = end.compareTo(start);
            int le = end.compareTo(endTime);
            // Several cases can hold at once, and a later matching case overrides an earlier one.
            // Example (day): first 06:00, end 07:00, start 06:30, endTime 22:00 gives fs < 0 and
            // ls > 0, so 06:30..07:00 is 1800 s.
            if (coverRoute.isDay()) {

                if (fs < 0 && ls > 0) { // first...start...end
                    is = start;
                    ie = end;
                }
                if (fs > 0 && le < 0) { // start...first...end...endTime
                    is = first;
                    ie = end;
                }
                if (fe < 0 && le > 0) { // first...endTime...end
                    is = first;
                    ie = endTime;
                }
            } else {

                if (fe < 0 && le < 0) {
                    is = first;
                    ie = end;
                }
                if (fe < 0 && le > 0) {
                    is = first;
                    ie = endTime;
                }

                if (fs < 0 && ls > 0) {
                    is = start;
                    ie = end;
                }
                if (fs > 0 && ls > 0)     // start ,  .... first ... last
                {
                    is = first;
                    ie = end;
                }
            }
            // overlapPeriod returns milliseconds; dividing by 1000 gives seconds. The cast
            // truncates, and the value is negative if ie precedes is.
            return (int) (overlapPeriod(is, ie) / 1000); // ms to s
        } catch (Exception ex) {
            return -1;
        }
    }


    // endregion
    // region 段落整合判定

    public int getRoundNum(Rounds.RoundMode mode) {
        return this.rounds.getRoundNum(mode);
    }

    public int getRoundNum() {
        return this.rounds.getRoundNum();
    }

    public int getRelaxRoundNum() {
        return this.rounds.getRelaxRoundNum();
    }

    public void resetRoundMode() {
        this.rounds.setModeDependMostMatch();
    }

    /**
     * 设置第一次判定为严格模式
     */
    public static void initRoundMode() {
        Rounds.beginWithStrictMode();
    }

    // endregion
    // region time

    /**
     * ex. "yyyy-MM-dd 17:23:45" -> "17:23"
     */
    private static String getHourMinute(OfflineJudgedBusData busData) {
        // Takes the text after the first whitespace and keeps its first two colon-separated
        // fields; a string without whitespace throws ArrayIndexOutOfBoundsException.
        String[] temp = busData.deviceTimeStr.split("\\s", 2)[1].split(":");
        return temp[0] + ":" + temp[1];
    }

    private static long overlapPeriod(String start, String end) throws ParseException {
        String format = "HH:mm";
        // Both strings parse onto the same base date, so the difference is end minus start in ms.
        // E.g. "06:00" to "07:00" gives 3600000, and the result is negative when end is earlier.
        DateFormat dataFormat = new SimpleDateFormat(format);
        long s = dataFormat.parse(start).getTime(),
                e = dataFormat.parse(end).getTime();
        return e - s;
    }

// endregion
}
