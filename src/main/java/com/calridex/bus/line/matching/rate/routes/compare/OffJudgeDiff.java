/*
 * Decides, ride by ride, whether a first or a second bus route judgement better explains the same
 * offline GPS data. The constructor pairs each ride of the second judgement with the best-matching
 * ride of the first (dirPosToCompare), then scores each pair (compareDirPos). Scoring merges the
 * two rides' position lists, trims the points unique to one side (reviseOnly), groups them into
 * runs (onlyJudged) and weighs their mileages (betterDirPos). staPreferred then tallies the wins
 * into a PreferredOffJudgement. All of this runs once inside the constructor, so the result is
 * ready as soon as the object exists.
 */
package com.calridex.bus.line.matching.rate.routes.compare;

import com.calridex.bus.line.matching.Configuration;
import com.calridex.bus.line.matching.rate.offlineUtil.ADirJudge;
import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgement;
import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgementFactory;
import com.calridex.bus.line.matching.rate.offlineUtil.Ride;
import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;
import com.calridex.bus.line.matching.rate.routes.similarity.RouteSimilarity;
import com.calridex.data.OfflineJudgedBusData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * 对比两个路线的离线判别结果
 */
public class OffJudgeDiff {
    /**
     * The two compared routes, taken from the judgements' coverRoute fields; index 0 of every
     * two-slot array below means the first route and index 1 the second.
     */
    public final CoverRoute fstCR;
    public final CoverRoute sndCR;
    public final BusOffJudgement fstRD;
    public final BusOffJudgement sndRD;
    private final RouteSimilarity routeSimilarity;
    private final BusOffJudgementFactory busOffJudgementFactory;
    /**
     * Written only at the end of staPreferred during construction and never changed after that;
     * getPreferredOffJudgement just returns it.
     */
    private PreferredOffJudgement preferredOffJudgement;

    /**
     * Field assignment must finish before compareRideData runs, because the comparison reads every
     * field, including the factory and routeSimilarity.
     */
    protected OffJudgeDiff(BusOffJudgement first, BusOffJudgement second,
                           RouteSimilarity routeSimilarity, BusOffJudgementFactory busOffJudgementFactory) {
        this.busOffJudgementFactory = busOffJudgementFactory;
        this.fstCR = first.coverRoute;
        this.sndCR = second.coverRoute;
        this.fstRD = first;
        this.sndRD = second;
        this.routeSimilarity = routeSimilarity;

        compareRideData();
    }

    /**
     * 对比RideData, 方向遍历
     */
    private void compareRideData() {
        RouteSimilarity.Relation relation = routeSimilarity.getRouteRelation();
        // The comparison becomes strict when the first route runs in the daytime and the second
        // does not run in the daytime or runs for half a day, or when the routes only partly
        // overlap or are separated.
        boolean specialServiceTime = !sndCR.isDay() || sndCR.isHalfDay();  // 第二条路线（备选路线）不在白天或跨时间段运营
        boolean strictDirPosCompare = false;
        if (fstCR.isDay() && specialServiceTime) {
            strictDirPosCompare = true;
        }

        switch (relation) {
            case partial_overlap:
            case separated:
                strictDirPosCompare = true;
                break;
        }


        // The returned array is indexed like sndRD.rides: slot j holds the first route's ride
        // paired with the second route's ride j, or null when there is none to compare.
        Ride[] tempToCompare = dirPosToCompare(strictDirPosCompare);
        List<PreferredRide> preferredRideList = new ArrayList<>();
        // One PreferredRide per second-route ride, so preferredRideList positions also match
        // sndRD.rides and tempToCompare positions.
        for (int j = 0; j < sndRD.rides.size(); j++) {
            Ride tempFstDP = tempToCompare[j];
            Ride tempSndDP = sndRD.rides.get(j);
            PreferredRide tempPD = compareDirPos(tempFstDP, tempSndDP, strictDirPosCompare,
                    routeSimilarity);
            preferredRideList.add(tempPD);
        }

        staPreferred(tempToCompare, preferredRideList, routeSimilarity);
    }

    /**
     * 从preferredRideList中统计相关信息
     * @param tempToCompare     直接通过路段覆盖关系找到的第一线路的方向点
     * @param preferredRideList 比较对象 preferredRide
     * @param routeSimilarity   RouteSimilarity
     */
    private void staPreferred(Ride[] tempToCompare, List<PreferredRide> preferredRideList,
                                  RouteSimilarity routeSimilarity) {
        // Slots 0 and 1 collect the directions, ride objects and list positions won by the first
        // and second route.
        Set<Integer>[] winDir = new HashSet[2];
        winDir[0] = new HashSet<>();
        winDir[1] = new HashSet<>();
        List<Ride>[] winDirPos = new ArrayList[2];  // 胜出的方向点对象
        winDirPos[0] = new ArrayList<>();
        winDirPos[1] = new ArrayList<>();
        // winPos has a third slot that only records positions judged Confusion; hasOnIt reads it
        // through preferredRideList rather than directly.
        List<Integer>[] winPos = new ArrayList[3];   // 胜出的位置
        winPos[0] = new ArrayList<>();
        winPos[1] = new ArrayList<>();
        winPos[2] = new ArrayList<>();

        // For example, sure = {3, 1, 2} means three pairs went to the first route, one to the
        // second and two stayed undecided.
        int[] sure = {0, 0, 0};  // 第一路线胜出数量、第二路线胜出数量、无法判定数量
        for (int j = 0; j < preferredRideList.size(); j++) {
            PreferredRide aPrefer = preferredRideList.get(j);
            // For Best_Sure the stored ride is the first route's ride (tempToCompare[j]); for
            // Challenger_Sure it is the second route's ride.
            switch (aPrefer.winLevel) {
                case Best_Sure:
                    sure[0]++;
                    winDir[0].add(aPrefer.ride.dir);
                    winDirPos[0].add(aPrefer.ride);
                    winPos[0].add(j);
                    break;
                case Challenger_Sure:
                    sure[1]++;
                    winDir[1].add(aPrefer.ride.dir);
                    winDirPos[1].add(aPrefer.ride);
                    winPos[1].add(j);
                    break;
                case Confusion:
                    sure[2]++;
                    winPos[2].add(j);
            }
        }

        boolean[] singleDirDiff = {false, false}; // 判定是否属于单独方向的不同
        boolean[] hasOnIt = {false, false}; // 判定，中间有没有找到这个点，但是这个点却被判定为on
        // A side is marked as a single-direction difference when some winning direction appears at
        // no other non-winning position of that side's list. The continue skips the remaining
        // directions once one is found. With no wins the flag stays false.
        for (int k = 0; k <= 1; k++) {
            if (winDir[k].size() >= 1) { // 判定胜出的方向在其它位置是否还有方向点
                for (int dir : winDir[k]) {
                    if (singleDirDiff[k]) {
                        continue;
                    }
                    List<Ride> dirPoses;
                    if (k == 0) {
                        dirPoses = Arrays.asList(tempToCompare);
                    } else {
                        dirPoses = sndRD.rides;
                    }
                    boolean hasF = false;
                    for (int t = 0; t < dirPoses.size(); t++) {
                        Ride m = dirPoses.get(t);
                        // Null slots of tempToCompare are skipped, so a pair with no first-route
                        // ride never counts as another occurrence of the direction.
                        if ((m != null && m.dir == dir) && !winPos[k].contains(t)) {
                            hasF = true;
                            break;
                        }
                    }
                    if (!hasF) {
                        singleDirDiff[k] = true;
                    }
                }
            } else {
                singleDirDiff[k] = false;
            }
        }

        // winPos lists are ascending because positions were appended in loop order. Wins at 4 and
        // 5 set hasOnIt. Wins at 4 and 6 set it only when position 5 was judged Confusion.
        for (int j = 0; j <= 1; j++) {
            for (int p = 1; p < winPos[j].size(); p++) {
                // 传递性出错。相邻位置以至于中间一个判定为Confusion，两边的不同，且之前的判定全部正确
                if (winPos[j].get(p) == winPos[j].get(p - 1) + 1) {
                    hasOnIt[j] = true;
                    break;
                } else if (winPos[j].get(p) == winPos[j].get(p - 1) + 2) {
                    int midPos = (winPos[j].get(p) - 1);
                    if (preferredRideList.get(midPos).winLevel == PreferredRide.Level.Confusion) {
                        hasOnIt[j] = true;
                        break;
                    }
                }
            }
        }

        // leftBest starts from a new list holding all of the first route's rides. It then loses
        // each first-route ride whose pair the second route won, so it keeps the first-route rides
        // that the second route did not beat.
        BusOffJudgement leftBest = busOffJudgementFactory.setRides(fstCR, new ArrayList<>(fstRD.rides));
        for (int t = 0; t < preferredRideList.size(); t++) {
            PreferredRide m = preferredRideList.get(t);
            // Pairs won by the second route because no first-route ride existed have a null
            // tempToCompare slot and remove nothing.
            if (m.coverRoute != null && m.coverRoute.equals(sndCR) &&    // 在第二路线胜出
                    tempToCompare[t] != null && leftBest.rides.contains(tempToCompare[t])) {
                leftBest.rides.remove(tempToCompare[t]);  // 直接在第一路线的ride中移除这个方向点
            }
        }

        preferredOffJudgement = new PreferredOffJudgement(fstRD, sndRD, preferredRideList, winDir,
                winDirPos, winPos, sure, singleDirDiff, hasOnIt,
                leftBest, tempToCompare, routeSimilarity);
    }

    /**
     * 对比两个路线的某个方向, 给出哪个路线预测效果更好
     *
     * @param fstDP   第一个路线的方向点
     * @param sndDP   第二个路线的方向点
     * @param routeSimilarity
     * @return 哪个路线的好, 给出一个胜利等级. winner, -1表示无法判定;   0 -> first; 1 -> second
     * winLevel 数字绝对值越大, 越明显
     */
    private PreferredRide compareDirPos(Ride fstDP, Ride sndDP, boolean strict,
                                        RouteSimilarity routeSimilarity) {
        routeSimilarity.getRouteRelation();
        // With no matching first-route ride, the second route wins outright and the mileage arrays
        // of the result stay null.
        if (fstDP == null) {
            return new PreferredRide(sndCR, sndDP, PreferredRide.Level.Challenger_Sure,
                    null, null, null,null, null, null);
        }
        // 直接比较两个向量
        Predicate<OfflineJudgedBusData> validate = data -> data != null
                && data.status > 0
                && data.nextStationNum != -1
                && data.gpsMileage > 0
                && data.speed < 120;
        // Only positions whose judged data passes validate can count as unique to one side: the
        // data must be present, have positive status and gps mileage, have a next station, and
        // have speed under 120.
        ADirJudge fstDir = fstDP.aDirJudge;
        ADirJudge sndDir = sndDP.aDirJudge;
        List<Integer> fstOnly = new ArrayList<>();
        List<Integer> sndOnly = new ArrayList<>();
        // The indexes start at -1 and both values at 0, so the first pass counts as an equal step
        // and reads both heads. If either list is empty the loop never runs, and the tail copy
        // below then collects all of the other list.
        int bPos = -1;
        int cPos = -1;
        int bValue = 0;
        int cValue = 0;
        // Merge walk over the two position lists, which relies on both being ascending. Equal
        // positions are consumed together and never counted as unique. The smaller value is
        // recorded as unique to its side if it passes validate. The walk goes on while the side
        // that has to advance still has values left.
        while (bValue < cValue ? bPos < fstDir.dirPoses.size() - 1
                : bValue > cValue ? cPos < sndDir.dirPoses.size() - 1
                : bPos < fstDir.dirPoses.size() - 1 && cPos < sndDir.dirPoses.size() - 1) {
            if (bValue == cValue) {
                bValue = fstDir.dirPoses.get(++bPos);
                cValue = sndDir.dirPoses.get(++cPos);
            } else if (bValue < cValue) {
                // bValue 是first方向点中的位置, 判定它处于第一路线更好
                if (validate.test(fstDir.getDirResultMap().get(bValue))) {
                    fstOnly.add(bValue);
                }
                bValue = fstDir.dirPoses.get(++bPos);
            } else {
                if (validate.test(sndDir.getDirResultMap().get(cValue))) {
                    sndOnly.add(cValue);
                }
                cValue = sndDir.dirPoses.get(++cPos);
            }
        }
        // Equal last values were shared, so both indexes move past them. Otherwise the tail copies
        // below start at the last values read, which are unique to their sides.
        if (bValue == cValue) {
            bPos++;
            cPos++;
        }
        // The shared section runs from the later start to the earlier end of the two rides, for
        // example rides 10..50 and 20..60 give {20, 50}.
        int[] section = {Math.max(sndDP.start, fstDP.start), Math.min(sndDP.end, fstDP.end)};
        if (bPos < fstDir.dirPoses.size()) {
            fstOnly.addAll(fstDir.dirPoses.subList(bPos, fstDir.dirPoses.size()).stream()
                    .filter(j -> validate.test(fstDir.getDirResultMap().get(j)))
                    .collect(Collectors.toList()));
        }
        if (cPos < sndDir.dirPoses.size()) {
            sndOnly.addAll(sndDir.dirPoses.subList(cPos, sndDir.dirPoses.size()).stream()
                    .filter(j -> validate.test(sndDir.getDirResultMap().get(j)))
                    .collect(Collectors.toList()));
        }

        // Each side's unique points are trimmed against the other route's judgement, so fstOnly is
        // checked against sndRD and sndOnly against fstRD.
        fstOnly = reviseOnly(fstOnly, section, sndRD, validate);
        sndOnly = reviseOnly(sndOnly, section, fstRD, validate);

        // Only runs of at least two consecutive positions reach the mileage sums; isolated unique
        // points are dropped there.
        List<ArrayList<Integer>> onlyBestPos = onlyJudged(fstOnly);
        List<ArrayList<Integer>> onlyChallenger = onlyJudged(sndOnly);

        double[] fstMileage = fstDir.partMileage(onlyBestPos, true, section);
        double[] sndMileage = sndDir.partMileage(onlyChallenger, true, section);

        // The loss for each side is measured on its own ADirJudge over the runs that only the
        // other side judged.
        double fstLost = fstDir.lostMileage(onlyChallenger, true, section);
        double sndLost = sndDir.lostMileage(onlyBestPos, true, section);

        double[][] onlyMileage = {fstMileage, sndMileage};
        double[] lostMileage = {fstLost, sndLost};
        double[] overSpeed = {fstDir.overSpeedMileage, sndDir.overSpeedMileage};

        ADirJudge[] twoADirJudge = {fstDir, sndDir};
        CoverRoute[] twoCR = {fstCR, sndCR};
        Ride[] twoPos = {fstDP, sndDP};
        // 更好地方向点是哪个
        int winner = betterDirPos(routeSimilarity, fstMileage, sndMileage, fstLost, sndLost, onlyMileage, lostMileage, overSpeed, twoADirJudge, twoCR, twoPos);
        PreferredRide preferredRide;
        // betterDirPos returns -1, 0 or 1; any value other than -1 and 0 is treated as a win for
        // the second route.
        switch (winner) {
            case -1:
                preferredRide = new PreferredRide(null, null, PreferredRide.Level.Confusion,
                        onlyMileage, lostMileage, overSpeed, twoADirJudge, twoCR, twoPos);
                break;
            case 0:
                preferredRide = new PreferredRide(fstCR, fstDP, PreferredRide.Level.Best_Sure,
                        onlyMileage, lostMileage, overSpeed, twoADirJudge, twoCR, twoPos);
                break;
            default:
                preferredRide = new PreferredRide(sndCR, sndDP, PreferredRide.Level.Challenger_Sure,
                        onlyMileage, lostMileage, overSpeed, twoADirJudge, twoCR, twoPos);
                break;
        }
        return preferredRide;
    }

    /**
     * 判断方向胜出的，输出，优势在的位置
     * @param routeSimilarity 路由相似度
     * @param fstMileage 一路线仅仅判定为on的里程
     * @param sndMileage 二路线仅仅判定为on的里程
     * @param fstLost 一路线误判的方向点中,二路线判定为on的里程
     * @param sndLost 二路线误判的方向点中,一路线判定为on的里程
     * @param onlyMileage 胜出的方向点中，在一路线的 胜利的里程 二路线的胜利里程
     * @param lostMileage 上述fstLost, sndLost
     * @param overSpeed 超速的里程
     * @param twoADirJudge 用于计算胜利里程的两个路线的匹配过程数据
     * @param twoCR 两个路线对象
     * @param twoPos 两个路线方向点对象
     * @return   哪个路线的好, 给出一个胜利等级. winner, -1表示无法判定;    0 -> first; 1 -> second
     */
    private int betterDirPos(RouteSimilarity routeSimilarity,
                             double[] fstMileage,
                             double[] sndMileage,
                             double fstLost,
                             double sndLost,
                             double[][] onlyMileage,
                             double[] lostMileage,
                             double[] overSpeed,
                             ADirJudge[] twoADirJudge,
                             CoverRoute[] twoCR,
                             Ride[] twoPos) {
        // The decision has up to three stages, each run only if the earlier ones left typeDecide
        // false. The first two apply only to mileage-distinct, partly overlapping or separated
        // routes. A stage decides only when exactly one side passes its test, and otherwise resets
        // winner to -1.
        int winner = -1;
        RouteSimilarity.Relation relation = routeSimilarity.getRouteRelation();
        boolean typeDecide = false;
        int onePreferred = 0;
        // 特征分情况判定
        if (routeSimilarity.isMileageDistinct() ||
                relation == RouteSimilarity.Relation.partial_overlap ||
                relation == RouteSimilarity.Relation.separated
        ) {
            // 用两条线路候选里程、丢失路段距离比较
            int getWinner = 0;
            if (!typeDecide) {
                getWinner = 0;
                for (int j = 0; j <=1 ; j++) {
                    int t = 1 - j;
                    // Example: uncovered mileages 100 and 800 with 800 above preferredMileage give
                    // 500 < 800, so side 0 passes; side 1 would need 4000 < 100 and fails, so the
                    // first route wins.
                    if (twoADirJudge[j].uncoveredMileage * 5 < twoADirJudge[t].uncoveredMileage &&
                            twoADirJudge[t].uncoveredMileage > Configuration.preferredMileage) {
                        getWinner++;
                        winner = j;
                    }
                }
                if (getWinner == 1) {
                    typeDecide = true;
                } else {
                    winner = -1;
                }
            }
            if (!typeDecide) {
                getWinner = 0;
                for (int j = 0; j <=1 ; j++) {
                    int t = 1 - j;
                    // Example: second-slot only mileages 600 and 100 give 600 > 500, so side 0
                    // wins provided 600 also exceeds preferredMileage.
                    if (onlyMileage[j][1] > 5 * onlyMileage[t][1] &&
                            onlyMileage[j][1] > Configuration.preferredMileage) {   // 新线优势明显，而且优势超过preferredMileage
                        getWinner++;
                        winner = j;
                    }
                }
                if (getWinner == 1) {
                    typeDecide = true;
                } else {
                    winner = -1;
                }
            }
        }

        // Both sides are tested in turn. A side qualifies when it passes lowest and also basic,
        // which the overspeed rule below can force true.
        if (!typeDecide){
            for (int j = 0; j <=1 ; j++) {
                int t = 1 - j;
                // lowest needs both only-mileage slots to be at least the other side's and the
                // loss to be at most twice the other's. Overspeed must also be at most twice the
                // other's, but that limit applies only when the routes are close_totally.
                boolean lowest = (onlyMileage[j][0] >= onlyMileage[t][0] &&
                        onlyMileage[j][1] >= onlyMileage[t][1] &&
                        lostMileage[j] <= lostMileage[t] * 2 &&
                        (overSpeed[j] <= overSpeed[t] * 2 ||
                         routeSimilarity.getRouteRelation() != RouteSimilarity.Relation.close_totally));   // 本线的收益够低

                boolean basic = (onlyMileage[j][0] > onlyMileage[t][0] &&    // 本线的变化大于另一线
                        onlyMileage[j][1] > onlyMileage[t][1] &&
                        lostMileage[j] <= lostMileage[t]);
                basic = basic || (onlyMileage[j][0] >= onlyMileage[t][0] &&    // 本线的变化大于另一线
                        onlyMileage[j][1] > onlyMileage[t][1] * 10 && // 差异很大
                        onlyMileage[j][1] > Configuration.preferredMileage &&  // 而且优势超过preferredMileage
                        lostMileage[j] <= lostMileage[t]);

                // Because && binds tighter than ||, this clause requires override or be_override
                // together with both uncovered-mileage conditions.
                basic = basic ||
                        (routeSimilarity.getRouteRelation() == RouteSimilarity.Relation.override ||
                                routeSimilarity.getRouteRelation() == RouteSimilarity.Relation.be_override) && // 路段完全覆盖，差距明显
                                twoADirJudge[j].uncoveredMileage < Configuration.preferredMileage &&
                                twoADirJudge[t].uncoveredMileage > Configuration.preferredMileage;


                if (overSpeed[j] < Configuration.preferredMileage &&
                        overSpeed[t] > Configuration.preferredMileage) {
                    basic = true;  // 超速里程明显优于另一路
                }

                if (lowest && basic) {
                    // The first side to qualify still needs a tenfold advantage in one measure: an
                    // only-mileage slot, tail or total uncovered mileage when the rival's
                    // uncovered mileage is below preferredMileage, or overspeed.
                    if (++onePreferred == 1) {
                        // 必须在某些地方，相对之前的路线优势巨大，才能确保不出现错误
                        boolean moreStrict = onlyMileage[j][0] > 10 * onlyMileage[t][0] &&
                                onlyMileage[j][0] > Configuration.preferredMileage;
                        moreStrict = moreStrict || onlyMileage[j][1] > 10 * onlyMileage[t][1] &&
                                onlyMileage[j][1] > Configuration.preferredMileage;

                        moreStrict = moreStrict || (twoADirJudge[t].uncoveredMileage < Configuration.preferredMileage &&    //如果之前的路线覆盖完整，只要尾部或整体未覆盖里程相对优势明显，其实可以通过
                                (twoADirJudge[j].uncoveredTail * 10 < twoADirJudge[t].uncoveredTail ||
                                        twoADirJudge[j].uncoveredMileage * 10 < twoADirJudge[t].uncoveredMileage));

                        moreStrict = moreStrict || (overSpeed[j] * 10 < overSpeed[t] &&   // 超速优势明显
                                overSpeed[t] > Configuration.preferredMileage);

                        if (moreStrict) {
                            winner = j;
                            typeDecide = true;
                        } else {
                            winner = -1;
                        }
                    } else if (onePreferred == 2) {
                        if (!typeDecide) {
                            winner = -1;
                        }
                    }
                }

            }
        }
        return winner;
    }

    /**
     * 只在一个模型中判定的结果中，并非只有一个点，可能有多个，要分割出来。
     * @param pos 方向点的位置
     * @return 一个排好序的位置列表，每个item 是一串单独的方向点
     */
    private List<ArrayList<Integer>> onlyJudged(List<Integer> pos) {
        // Splits ascending positions into runs of consecutive values. For example [3,4,5,9,12,13]
        // gives [[3,4,5],[12,13]] and drops the isolated 9. An empty or one-element list gives an
        // empty result.
        ArrayList<ArrayList<Integer>> result = new ArrayList<>();
        ArrayList<Integer> success = new ArrayList<>();
        for (int j = 1; j < pos.size(); j++) {
            if (pos.get(j) == pos.get(j-1) + 1) {
                success.add(pos.get(j-1));
            } else {
                if (success.size() > 0 && pos.get(j - 1) == success.get(success.size()-1) + 1) {
                    success.add(pos.get(j-1));
                }
                if (success.size() > 0) {
                    result.add(success);
                    success = new ArrayList<>();
                }
            }
        }
        // 最后再单独判定一次
        if (success.size() > 0 && pos.get(pos.size()-1) ==  success.get(success.size()-1) + 1) {
            success.add(pos.get(pos.size()-1));
        }
        if (success.size() > 0) {
            result.add(success);
        }
        return result;
    }

    /**
     * Trims a side's unique positions against the other route's full set of rides. Points before
     * the shared section and points after it are each filtered when there are at least two of
     * them, and the points inside the section are kept as they are. A point is dropped when the
     * other route's best-matching ride judges it valid too.
     */
    private List<Integer> reviseOnly(List<Integer> only,
                                     int[] section,
                                     BusOffJudgement busOffJudgement,
                                     Predicate<OfflineJudgedBusData> validate)
    {
        ArrayList<Integer> before = new ArrayList<>();
        ArrayList<Integer> after = new ArrayList<>();
        BusOffJudgement update = busOffJudgementFactory.setRides(busOffJudgement.coverRoute,
                busOffJudgement.allRides);
        // beforeBreak marks where positions reach the section start, and afterBreak marks the
        // first position past the section end; afterBreak stays -1 when no position lies past the
        // end.
        int beforeBreak = 0;
        int afterBreak = -1;
        for (int j = 0; j < only.size(); j++) {
            int m = only.get(j);
            if (m < section[0]) {
                before.add(m);
            } else  if (beforeBreak == 0 && m >= section[0]) {
                beforeBreak = j;
            }
            if (m >= section[0] && m > section[1]) {
                if (afterBreak == -1) {
                    afterBreak = j;
                }
                after.add(m);
            }
        }

        // When every position lies before the section, the break moves to the list end so that
        // nothing is copied twice when the list is rebuilt.
        if (beforeBreak == 0 && before.size() != 0) {
            beforeBreak = only.size();
        }
        // A single point before the section is kept unfiltered, because the check needs a span
        // from the first to the last point.
        if (before.size() > 1) {
            // 筛选之前的方向点，如果两条线路差异明显不应该被保留
            BusOffJudgement mostMatchedRideDataInSection = update.getMostMatchedRideDataInSection(
                    before.get(0), before.get(before.size() - 1), true);
            Ride tRide = null;
            if (mostMatchedRideDataInSection != null) {
                tRide = mostMatchedRideDataInSection.rides.get(0);
            }
            if (tRide != null) {
                HashMap<Integer, OfflineJudgedBusData> map = tRide.aDirJudge.getDirResultMap();
                Iterator<Integer> iterator = before.iterator();
                while (iterator.hasNext()) {
                    if (validate.test(map.getOrDefault(iterator.next(), null))) {
                        iterator.remove();
                    }
                }
                // Rebuilds the list as the filtered before-points followed by the original
                // remainder from beforeBreak, and moves afterBreak by the points removed.
                ArrayList<Integer> onlyTemp = new ArrayList<>(only.subList(Math.min(beforeBreak, only.size()), only.size()));
                only = new ArrayList<>();
                only.addAll(before);
                only.addAll(onlyTemp);
                // Example: only [2,3,4,10,20,21] with section {8,15} gives beforeBreak 3 and
                // afterBreak 4. If 3 is dropped, only becomes [2,4,10,20,21] and afterBreak
                // becomes 3, which still points at 20.
                afterBreak -= beforeBreak - before.size();
            }
        }
        if (after.size() > 1) {
            // 筛选之后的方向点，如果两条线路差异明显不应该被保留
            BusOffJudgement mostMatchedRideDataInSection = update.getMostMatchedRideDataInSection(
                    after.get(0), after.get(after.size() - 1), true);
            Ride tRide = null;
            if (mostMatchedRideDataInSection != null) {
                tRide = mostMatchedRideDataInSection.rides.get(0);
            }
            if (tRide != null) {
                HashMap<Integer, OfflineJudgedBusData> map = tRide.aDirJudge.getDirResultMap();

                Iterator<Integer> iterator = after.iterator();
                while (iterator.hasNext()) {
                    if (validate.test(map.getOrDefault(iterator.next(), null))) {
                        iterator.remove();
                    }
                }

                // The positions up to afterBreak are kept and the filtered after-section points
                // are appended.
                ArrayList<Integer> onlyTemp = new ArrayList<>(only.subList(0, Math.min(afterBreak, only.size())));
                only = new ArrayList<>();
                only.addAll(onlyTemp);
                only.addAll(after);
            }
        }
        return only;
    }

    /**
     * 比如有路线A，B，B相对于A可能有过多覆盖点，导致直接获得B的方向点会导致两个方向点的重叠。这个函数筛选
     * 掉B中和A重复的方向。
     * @param strict 是否筛选的标准更加严格
     * @return 覆盖返回第一条路线后，筛选出的，需要判定的第二条路线的方向点
     */
    private Ride[] dirPosToCompare(boolean strict) {
        // For each second-route ride, this finds the first route's best-matching ride over the
        // same span and returns the pairs indexed by second-route ride. A slot is null when there
        // is no match, or when the overlap is under a third of both rides and the partial
        // direction result built from both rides reports integrity.
        Ride[] toCompare = new Ride[sndRD.rides.size()];
        for (int j = 0; j < sndRD.rides.size(); j++) {
            Ride c = sndRD.rides.get(j);
            BusOffJudgement temp = fstRD.getMostMatchedRideDataInSection(c.start, c.end, strict);
            if (temp == null || temp.rides.size() == 0) {
                toCompare[j] = null;
            } else {
                Ride ride = temp.rides.get(0);
                int len = ride.intersectLen(c);
                boolean integrity = false;
                // Example: lenPos 30 and 24 with an overlap of 7 gives 21 < 30 and 21 < 24, so the
                // integrity check runs; an overlap of 9 gives 27, which is not below 24, so the
                // first-route ride is kept.
                if (len * 3 < ride.lenPos && len * 3 < c.lenPos) {
                    ADirJudge tdr = sndRD.partDirResult(ride.aDirJudge, c.aDirJudge);
                    if (tdr != null && tdr.isIntegrity()) {
                        integrity = true;
                    }
                }

                if (integrity) {// 认为第一条线里，完整覆盖了这个方向点
                    toCompare[j] = null;
                } else {
                    toCompare[j] = temp.rides.get(0);
                }
            }
        }
        return toCompare;
    }

    /**
     * Returns the result built during construction; it is not null once the constructor has
     * returned.
     */
    public PreferredOffJudgement getPreferredOffJudgement() {
        return preferredOffJudgement;
    }
}
