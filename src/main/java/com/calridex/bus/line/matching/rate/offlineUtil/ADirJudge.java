/*
 * Collects the judged GPS records of one bus that fall on one direction of a route, keyed by their
 * position in the bus's full record list, and measures how much of that direction they cover.
 * Records arrive through addResult or addDirResultToThis, and both end in calMileage, which finds
 * the mileage-increasing run, the stations passed, the station gap, the endpoint records and the
 * covered mileage, then calls calIntegrity to decide completeness. Callers compare and join
 * segments with betterDir, isHeadTo and staNumComparator, and weigh intervals with partMileage and
 * lostMileage. A static OfflineJudge, set through setOfflineJudge, supplies the full record list
 * that allStatusErrorInSection inspects.
 */
package com.calridex.bus.line.matching.rate.offlineUtil;

import com.calridex.bus.line.matching.Configuration;
import com.calridex.data.OfflineJudgedBusData;
import com.calridex.route.tool.route.Route;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ADirJudge {
    /**
     * Index of the direction in the route's per-direction arrays: getRoutes, getStations,
     * getStationNum, getSumStationsMileage and getStationMileage.
     */
    public int dir;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ADirJudge)) {
            return false;
        }

        ADirJudge temp = (ADirJudge) obj;
        // Routes are matched by line id, together with direction and the first and last positions.
        if (temp.route.getLineId().equals(route.getLineId()) && temp.dir == dir && temp.startPos == startPos && temp.endPos == endPos) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int t = 39;
        t += 17 * route.hashCode();
        t += 17 * dir;
        t += 17 * startPos;
        t += 17 * endPos;
        return t;
    }

    public Route route;
    /**
     * Records in position order; dirPoses holds each record's position at the same index, which is
     * what lets calMileage turn indices from increased into positions.
     */
    ArrayList<OfflineJudgedBusData> dirResults = new ArrayList<>();
    public ArrayList<Integer> dirPoses = new ArrayList<>();
    /**
     * Keys are positions in the bus's full record list; allStatusErrorInSection uses them directly
     * as indices into offlineJudge.aBusResultData.
     */
    LinkedHashMap<Integer, OfflineJudgedBusData> dirResultMap = new LinkedHashMap<>();
    public int startPos;
    public int endPos;
    public String startTime;
    public String endTime;
    // 考虑倒车
    public double mileage;
    // 未覆盖里程
    public double uncoveredMileage;
    public double uncoveredHead;
    public double uncoveredTail;
    // 超速里程
    public double overSpeedMileage = -1;
    Set<Integer> overSpeedPos = new LinkedHashSet<>();
    // 当阈值达到时，默认为完整
    boolean integrity = false;
    // 是否有效方向结果
    boolean validate = true;
    Set<Integer> coverStations = new LinkedHashSet<>();
    private Double coveredMilRation = null;
    private Double coverSegRation = null;
    /**
     * Stations skipped between neighbouring records that calMileage accepts as real jumps;
     * calIntegrity subtracts it from the station-count limit.
     */
    int staGap = 0;

    // 里程递增的序号
    ArrayList<Integer> increased = new ArrayList<>();
    public static volatile double integrityThreshold = 0.95;

    public ADirJudge(Route route) {
        this.route = route;
    }

    /**
     * Appends the other segment after this one, so the other is expected to lie later; startPos is
     * kept and endPos taken from the other before mileage and integrity are recomputed.
     */
    public void addDirResultToThis(ADirJudge other) {
        dirResultMap.putAll(other.dirResultMap);
        dirResults.addAll(other.dirResults);
        dirPoses.addAll(other.dirPoses);
        dirSegSerial.addAll(other.dirSegSerial);

        this.endPos = other.endPos;

        calMileage();
    }

    /**
     * An empty map changes nothing. dirResults and dirPoses are rebuilt from the argument alone
     * while dirResultMap keeps its earlier entries, and startPos and endPos become the argument's
     * first and last keys.
     */
    void addResult(LinkedHashMap<Integer, OfflineJudgedBusData> dirResultMap) {
        if (dirResultMap.size() == 0) {
            return;
        }

        this.dirResultMap.putAll(dirResultMap);
        this.dirResults = new ArrayList<>(dirResultMap.values());
        this.dirPoses = new ArrayList<>(dirResultMap.keySet());

        this.startPos = dirPoses.get(0);
        this.endPos = dirPoses.get(dirPoses.size() - 1);

        calMileage();
    }

    public boolean isMileageIntegrity() {
        return getCoveredMilRation() > 0.8;
    }

    /**
     * Time from the first to the last record, never negative; an empty segment gives 0.
     */
    public Long getMilTimePeriod() {
        if (dirResults.size() == 0) {
            return 0L;
        }
        long milTimePeriod = dirResults.get(dirResults.size() - 1).deviceTime - dirResults.get(0).deviceTime;
        return Math.max(0, milTimePeriod);
    }


    public ArrayList<OfflineJudgedBusData> getDirResults() {
        return dirResults;
    }

    public LinkedHashMap<Integer, OfflineJudgedBusData> getDirResultMap() {
        return dirResultMap;
    }

    /**
     * Needs both conditions: fewer than half the records in the increasing run, and at least one
     * drop in station number in covered-station order.
     */
    public boolean isDirError() {
        boolean dirError = increased.size() < dirResults.size() * 0.5;
        ArrayList<Integer> list = new ArrayList<>(coverStations);
        boolean temp = false;
        for (int j = 1; j < list.size(); j++) {
            if (list.get(j) < list.get(j - 1)) {
                temp = true;
                break;
            }
        }
        dirError = dirError && temp;
        return dirError;
    }

    private Boolean stopTooLong = null;

    /**
     * An unset flag reads as false and is stored as false.
     */
    public boolean isStopTooLong() {
        if (stopTooLong == null) {
            stopTooLong = false;
        }

        return stopTooLong;
    }

    /**
     * The update wins only with a strictly longer increasing run and no station reversal; a null
     * on either side gives false.
     */
    public static boolean betterDir(ADirJudge old, ADirJudge update) {
        if (update == null || old == null) {
            return false;
        }
        if (update.increased.size() > old.increased.size()
                && !update.isStaReversed()) {
            return true;
        }
        return false;
    }

    public boolean isStaReversed() {
        return isStaReversed(coverStations);
    }

    /**
     * A route with one direction never counts as reversed. Pairs touching -1 are skipped, and only
     * two drops in a row count: 3,5,4,2 is reversed (5→4, 4→2), while 3,5,4,6,5 is not because the
     * rise to 6 resets the count.
     */
    public boolean isStaReversed(Collection<Integer> collection) {
        if (route.getDirNum() == 1) {
            return false;
        }
        boolean temp = false;
        int reverse = 0;
        ArrayList<Integer> list = new ArrayList<>(collection);
        for (int j = 1; j < list.size(); j++) {
            if (list.get(j) == -1 || list.get(j - 1) == -1) {
                continue;
            }
            if (list.get(j) < list.get(j - 1)) {
                reverse++;
                if (reverse >= 2) {
                    temp = true;
                    break;
                }
            } else {
                reverse = 0;
            }
        }

        return temp;
    }

    /**
     * A step counts when its later record's speed exceeds 120; the absolute mileage difference
     * from the previous record is added and the later position saved. The first record is never
     * tested.
     */
    public void calOverSpeedMileage() {
        overSpeedMileage = 0;
        double threshold = 120;
        ArrayList<Map.Entry<Integer, OfflineJudgedBusData>> list = new ArrayList<>(dirResultMap.entrySet());
        for (int j = 1; j < list.size(); j++) {
            OfflineJudgedBusData last = list.get(j - 1).getValue();
            OfflineJudgedBusData pos = list.get(j).getValue();
            if (pos.speed > threshold) {
                overSpeedPos.add(list.get(j).getKey());
                overSpeedMileage += Math.abs(pos.gpsMileage - last.gpsMileage);
            }
        }
    }

    public boolean isIncreasedMajor() {
        return (increased.size() * 1.0 / dirResults.size()) > 0.5;
    }

    public void setStopTooLong(boolean stopTooLong) {
        this.stopTooLong = stopTooLong;
    }

    HashSet<Integer> dirSegSerial = new HashSet<>();

    public void addDirSegSerial(int serial) {
        dirSegSerial.add(serial);
    }

    /**
     * Cached on first call, so serials added afterwards do not change the result.
     */
    public double getCoverSegRation() {
        if (coverSegRation != null) return coverSegRation;
        coverSegRation = dirSegSerial.size() * 1.0 / (route.getRoutes()[dir].size() - 1);
        return coverSegRation;
    }

    /**
     * Reversed stations always fail. Otherwise 90% of the direction's station mileage after
     * removing overspeed mileage passes at once, 80% of raw mileage passes next, and the
     * station-count test below can still turn the result back to false.
     */
    public boolean calIntegrity() {
        integrity = false;
        if (isStaReversed()) {
            integrity = false;
            return integrity;
        }
        // 减去超速里程
        double validMileage = mileage - overSpeedMileage;
        // Before calOverSpeedMileage runs, overSpeedMileage is -1, so this subtraction adds 1.
        coveredMilRation = validMileage / route.getSumStationsMileage()[dir];
        if (validMileage >= route.getSumStationsMileage()[dir] * 0.9) {
            integrity = true;
            return integrity;
        }
        validMileage = mileage;
        // 达到 80% 也算是完整
        if (validMileage >= route.getSumStationsMileage()[dir] * 0.8) {
            integrity = true;
        }

        // 当站点数目达到一定值时
        if (coverStations.size() <= route.getStations()[dir].size() - 3 - staGap) {
            integrity = false;
            // Too few stations normally fails. Example: 20 stations, staGap 0, gives a limit of
            // 17; covering 16 fails unless 16 ≥ 16 (80%) and mileage reaches 95%, and then the
            // mileage of the missed stations decides.
            if (staGap == 0
                    && coverStations.size() >= route.getStations()[dir].size() * 0.8
                    && mileage >= route.getSumStationsMileage()[dir] * 0.95) {
                ArrayList<Integer> tempStaList = new ArrayList<>(coverStations);
                for (int j = 2; j <= route.getStations()[dir].size(); j++) {
                    tempStaList.add(j);
                }
                // removeAll strips every copy of a covered station, leaving only stations 2 to n
                // that were not covered.
                tempStaList.removeAll(coverStations);
                double lostMileage = 0;
                for (int lost : tempStaList) {
                    // Station numbers start at 1, so station k's share is the mileage from station
                    // k-1 to station k, read at indices k-1 and k-2.
                    lostMileage += route.getStationMileage()[dir].get(lost - 1) - route.getStationMileage()[dir].get(lost - 2);
                }
                if (lostMileage < route.getSumStationsMileage()[dir] * 0.5) {
                    integrity = true;
                }
            }
        }

        return integrity;
    }

    OfflineJudgedBusData lastResult() {
        return dirResults.get(dirResults.size() - 1);
    }

    OfflineJudgedBusData firstResult() {
        return dirResults.get(0);
    }

    private OfflineJudgedBusData minBusData, maxBusData;
    private int minDataPos, maxDataPos;

    /**
     * Assumes dirResults and dirResultMap hold the same records in the same order, since indices
     * from one are used on the other. coverStations is only added to, so repeated calls keep
     * stations from earlier calls.
     */
    void calMileage() {
        // 计算连续递增序号
        if (dirResults.size() == 0) {
            mileage = 0;
            return;
        }

        staGap = 0;

        // Indices into dirResults of the longest run whose mileage increases.
        increased = OfflineJudge.longestIncreasingSubSequences(dirResults);

        ArrayList<Map.Entry<Integer, OfflineJudgedBusData>> tempMapList = new ArrayList<>(dirResultMap.entrySet());
        // 统计站点数目
        coverStations.add(tempMapList.get(0).getValue().nextStationNum);
        for (int j = 1; j < dirResultMap.size(); j++) {
            Map.Entry<Integer, OfflineJudgedBusData> nowPos = tempMapList.get(j);
            Map.Entry<Integer, OfflineJudgedBusData> prv = tempMapList.get(j - 1);
            coverStations.add(nowPos.getValue().nextStationNum);
            if (nowPos.getValue().nextStationNum == -1 || prv.getValue().nextStationNum == -1) {
                continue;
            }
            // Example: the previous record's next station is 4 and this one's is 7, so 2 stations
            // were skipped; the gap counts if the keys are at most 2 apart, or if everything
            // between them is error data.
            int tempGap = nowPos.getValue().nextStationNum - prv.getValue().nextStationNum - 1;
            // 当相邻 status 序号相差很近时，则 gap 有效
            if (nowPos.getKey() <= prv.getKey() + 2 && tempGap > 0) {
                staGap += tempGap;
            } else if (nowPos.getKey() > prv.getKey() + 2
                    && tempGap > 0
                    && allStatusErrorInSection(prv.getKey() + 1, nowPos.getKey() - 1)) {
                // 当两者间的数据都有问题时，则 gap有效
                staGap += tempGap;
            }
        }

        // A gap larger than half the station count, using integer division, is discarded as
        // implausible.
        if (staGap > route.getStationNum()[dir] / 2) {
            staGap = 0;
        }
        if (coverStations.contains(-1)) {
            coverStations.remove(-1);
        }
        if (increased.size() < 3) {
            // 递增序号太少时，里程记为 0，以 dirResults 首尾作为端点
            mileage = 0;

            minBusData = dirResults.get(0);
            maxBusData = dirResults.get(dirResults.size()-1);
            minDataPos = startPos;
            maxDataPos = endPos;
        } else {
            // 递增序列中，里程呈递增趋势。
            minBusData = dirResults.get(increased.get(0));
            maxBusData = dirResults.get(increased.get(increased.size() - 1));

            minDataPos = dirPoses.get(increased.get(0));
            maxDataPos = dirPoses.get(increased.get(increased.size() - 1));

            double updateMileage = maxBusData.gpsMileage - minBusData.gpsMileage;

            // Mileage is only ever raised here; it is reset only through the empty and short-run
            // branches.
            if (updateMileage > mileage) {
                mileage = updateMileage;
            }

            // Head is the mileage before the first increasing record, tail the mileage left after
            // the last; both are clamped at 0.
            uncoveredHead = Math.max(0, minBusData.gpsMileage);
            uncoveredTail = Math.max(0, route.getSumStationsMileage()[dir] - maxBusData.gpsMileage);
            uncoveredMileage = uncoveredHead + uncoveredTail;
        }

        startTime = dirResults.get(0).deviceTimeStr;
        endTime = dirResults.get(dirResults.size() - 1).deviceTimeStr;

        calIntegrity();
    }

    public static void setOfflineJudge(OfflineJudge offlineJudge) {
        ADirJudge.offlineJudge = offlineJudge;
    }

    private static OfflineJudge offlineJudge = null;

    /**
     * The range is exclusive of the two records being compared. No shared judge, an empty range,
     * or a range that touches index 0 or the list end gives false.
     */
    private boolean allStatusErrorInSection(int startPos, int endPos) {
        if (endPos <= startPos) {
            return false;
        }

        if (offlineJudge == null) {
            return false;
        }
        ArrayList<OfflineJudgedBusData> tempResult = offlineJudge.aBusResultData;
        ArrayList<OfflineJudgedBusData> tempDeviate = new ArrayList<OfflineJudgedBusData>();
        if (startPos <= 0 || endPos >= tempResult.size()) {
            return false;
        }
        for (int j = startPos; j <= endPos; j++) {
            if (tempResult.get(j).status >= 0) {
                tempDeviate.add(tempResult.get(j));
            }
        }
        // No record in the range has a status of 0 or more, so the whole range counts as error
        // data.
        if (tempDeviate.size() == 0) {
            return true;
        }

        double deviateMil = 0;
        for (int j = 1; j < tempDeviate.size(); j++) {
            deviateMil += tempDeviate.get(j).gpsPoint.GPSDistance(tempDeviate.get(j - 1).gpsPoint);
        }

        // Records with non-negative status spanning less than 500 of GPSDistance still count as
        // all-error.
        return deviateMil < 500;
    }

    /**
     * Never returns 0. It returns -1 when o2 lies entirely at or past o1's last station, 1 in the
     * mirrored case, and otherwise orders by mileage, with equal mileage giving -1.
     */
    Comparator<ADirJudge> staNumComparator = new Comparator<ADirJudge>() {
        @Override
        public int compare(ADirJudge o1, ADirJudge o2) {
            if (o2.lastResult().nextStationNum >= o1.lastResult().nextStationNum
                    && o2.firstResult().nextStationNum >= o1.lastResult().nextStationNum
                    ) {
                return -1;
            } else if (o1.lastResult().nextStationNum >= o2.lastResult().nextStationNum
                    && o1.firstResult().nextStationNum >= o2.lastResult().nextStationNum) {
                return 1;
            } else {
                if (o1.mileage > o2.mileage) {
                    return 1;
                }
            }

            return -1;
        }
    };

    int compareStaNum(ADirJudge other) {
        return staNumComparator.compare(this, other);
    }

    public boolean isIntegrity() {
        return integrity;
    }

    /**
     * Tests whether this segment takes up where the other one ended on the same direction.
     * Example: the other ends at station 10, so this segment must start between station 8 and 12,
     * or at or past the other's middle station when neither segment is complete.
     */
    boolean isHeadTo(ADirJudge oADirJudge) {
        if (oADirJudge.dir != dir) {
            return false;
        }
        boolean isHead = true;
        // Missing endpoints are filled by recomputing both segments before the test is run again.
        if (minBusData == null || maxBusData == null || oADirJudge.minBusData == null || oADirJudge.maxBusData == null) {
            calMileage();
            oADirJudge.calMileage();

            return isHeadTo(oADirJudge);
        }

        if (minBusData.nextStationNum == -1 || oADirJudge.maxBusData.nextStationNum == -1) {
            return false;
        }

        // 加入时间
        if (minBusData.deviceTime - oADirJudge.maxBusData.deviceTime > Configuration.outRouteSpan) {
            // Rejects when this segment starts more than Configuration.outRouteSpan after the
            // other one ends.
            return false;
        }

        List<Integer> staTemp = new ArrayList<>(oADirJudge.coverStations);
        staTemp.addAll(coverStations);

        if (isStaReversed(staTemp)) {
            return false;
        }

        // When the other segment starts before this one ends, the two overlap; this is allowed
        // only while both are incomplete.
        boolean basic = oADirJudge.minBusData.nextStationNum >= this.maxBusData.nextStationNum;
        if (!basic ) {
            // 不完整时，要有介于中间的站点。
            if (oADirJudge.isIntegrity() || isIntegrity()) {
                return false;
            }
        }

        int oMiddle = (oADirJudge.maxBusData.nextStationNum + oADirJudge.minBusData.nextStationNum) / 2;
        isHead = (minBusData.nextStationNum >= oADirJudge.maxBusData.nextStationNum - 2
                || (!isIntegrity() && !oADirJudge.isIntegrity() && minBusData.nextStationNum >= oMiddle));

        isHead = isHead && minBusData.nextStationNum <= oADirJudge.maxBusData.nextStationNum + 2;

        return isHead;
    }

    /**
     * Returns {border, total}: the mileage of every run, and the mileage of runs overlapping the
     * inclusive range border[0]..border[1].
     */
    public double[] partMileage(List<ArrayList<Integer>> success, boolean increase, int[] border) {
        double totalMileage = 0;
        double borderMileage = 0;

        int low = border[0];
        int upper = border[1];

        for (int j = 0; j < success.size(); j++) {
            ArrayList<Integer> aSuccess = success.get(j);
            double temp = calParMileage(aSuccess, increase);
            totalMileage += temp;
            if (aSuccess.get(0) <= upper && aSuccess.get(aSuccess.size() - 1) >= low) {
                borderMileage += temp;
            }
        }

        return new double[]{borderMileage, totalMileage};
    }

    // 计算里程
    public double calParMileage(ArrayList<Integer> pos, boolean increased) {
        // Only positions present in dirResultMap are used; fewer than two such records give 0. The
        // result is a plain difference and can be negative.
        double tempMileage = 0;
        int start = 0;
        int end = 0;
        ArrayList<OfflineJudgedBusData> list = new ArrayList<>();
        for (int j : pos) {
            if (dirResultMap.containsKey(j)) {
                list.add(dirResultMap.get(j));
            }
        }

        if (list.size() <= 1) {
            return tempMileage;
        }
        // With increased set, the endpoints come from the longest increasing run of the collected
        // records; an empty run falls back to the first and last record.
        if (increased) {
            ArrayList<Integer> increasedSequence = OfflineJudge.longestIncreasingSubSequences(list);
            if (increasedSequence.size() > 0) {
                start = increasedSequence.get(0);
                end = increasedSequence.get(increasedSequence.size()-1);
            } else {
                end = list.size() - 1;
            }
        } else {
            end = list.size() - 1;
        }

        tempMileage = list.get(end).gpsMileage - list.get(start).gpsMileage;
        return tempMileage;
    }

    // 计算在部分间隔内，是否有数据均是错误数据，当错误数据分布广时，则认为不完整
    public double lostMileage(List<ArrayList<Integer>> success, boolean increased, int[] border) {
        double lostMileage = 0;

        int low = border[0];
        int upper = border[1];

        for (int j = 0; j < success.size(); j++) {
            ArrayList<Integer> aSuccess = success.get(j);
            if (aSuccess.get(0) <= upper && aSuccess.get(aSuccess.size() - 1) >= low) {
                lostMileage += lostPartMileage(aSuccess, increased);
            }
        }

        return Math.max(0, lostMileage);
    }

    // 计算单个间隔内错误占用里程
    public double lostPartMileage(ArrayList<Integer> list, boolean increased) {
        // Measures the mileage between the nearest SURE record at or before the run's first
        // position and the nearest one at or after its last position, scanning no further than
        // endPos; a missing side or a negative difference gives 0.
        double tempMileage = 0;
        if (list.size() <= 1) {
            return tempMileage;
        }
        int low = list.get(0);
        int upper = list.get(list.size() - 1);

        OfflineJudgedBusData lowData = null;
        OfflineJudgedBusData upperData = null;
        for (int j = low; j >= 0; j--) {
            if (!dirResultMap.containsKey(j)) {
                continue;
            }
            if (dirResultMap.get(j).status == OfflineJudgedBusData.SURE) {
                lowData = dirResultMap.get(j);
                break;
            }
        }

        for (int j = upper; j <= endPos; j++) {
            if (!dirResultMap.containsKey(j)) {
                continue;
            }
            if (dirResultMap.get(j).status == OfflineJudgedBusData.SURE) {
                upperData = dirResultMap.get(j);
                break;
            }
        }


        if (lowData != null && upperData != null) {
            tempMileage = upperData.gpsMileage - lowData.gpsMileage;
        }
        return Math.max(0, tempMileage);
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public OfflineJudgedBusData getMinBusData() {
        return minBusData;
    }

    public OfflineJudgedBusData getMaxBusData() {
        return maxBusData;
    }

    public int getMaxDataPos() {
        return maxDataPos;
    }

    public int getMinDataPos() {
        return minDataPos;
    }


    /**
     * Cached on first call, and also set by calIntegrity, so later mileage changes show only after
     * calIntegrity runs again.
     */
    public Double getCoveredMilRation() {
        if (coveredMilRation == null) {
            double validMileage = mileage - overSpeedMileage;
            coveredMilRation = validMileage / route.getSumStationsMileage()[dir];
        }
        return coveredMilRation;
    }
}
