/*
 * Chooses, for one bus, between the best route and the second route, or marks the choice as
 * confused, using the verdicts gathered in a PreferredOffJudgement. The constructor copies
 * references to that object's arrays and lists into fields and then runs work(), so every result
 * exists once construction ends and the getters only read it. prefer() tries a fixed chain of
 * models, and each model records its verdict by calling one of the re* helpers, which write the
 * shared status field. When the second route wins, setScheduleInfo builds a ScheduleInfo listing
 * the direction times each route keeps.
 */
package com.calridex.bus.line.matching.rate.routes.judge.schedule;

import com.calridex.bus.line.matching.Configuration;
import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.data.BusLineRelation;
import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgement;
import com.calridex.bus.line.matching.rate.offlineUtil.Ride;
import com.calridex.bus.line.matching.rate.offlineUtil.Rounds;
import com.calridex.bus.line.matching.rate.routes.compare.OffJudgeDiff;
import com.calridex.bus.line.matching.rate.routes.compare.PreferredOffJudgement;
import com.calridex.bus.line.matching.rate.routes.compare.PreferredRide;
import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;
import com.calridex.bus.line.matching.rate.routes.similarity.RouteSimilarity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RouteScheduled {
    private final ABus aBus;

    public final BusOffJudgement fstRD;

    public final BusOffJudgement sndRD;

    public final OffJudgeDiff offJudgeDiff;

    /**
     * prefer() always ends in a call to one of the re* helpers, so this starting value is
     * overwritten before construction finishes.
     */
    private BusLineRelation.STATUS status = BusLineRelation.STATUS.Schedule_Passed_Check;

    private CoverRoute winner = null;

    private boolean fstWin = false;

    private ScheduleInfo scheduleInfo = null;

    private final List<PreferredRide> preferredDirPoses;
    /**
     * The code reads index 0 of these arrays for the best route and index 1 for the second route;
     * sure and winPos also have an index 2, which modelSingleAdvantage treats as the confusion
     * positions.
     */
    private final Set<Integer>[] winDir;
    private final List<Ride>[] winDirPos;
    private final int[] sure;
    private final List<Integer>[] winPos;

    private final boolean[] hasOnIt;
    private final boolean[] singleDirDiff;

    private final BusOffJudgement best;
    private final BusOffJudgement cher;
    private final BusOffJudgement leftRide;

    /**
     * Has one entry per compared position, and an entry may be null; setScheduleInfo and
     * modelParkingLotToStart skip null entries.
     */
    private final Ride[] tempToCompare;
    private final RouteSimilarity routeSimilarity;

    public RouteScheduled(ABus aBus, BusOffJudgement fstRD, BusOffJudgement sndRD, OffJudgeDiff offJudgeDiff) {
        this.aBus = aBus;
        this.fstRD = fstRD;
        this.sndRD = sndRD;
        this.offJudgeDiff = offJudgeDiff;

        // Only references are copied, so these fields share their arrays and lists with the
        // PreferredOffJudgement. work() must run last because every model reads these fields.
        PreferredOffJudgement preferredOffJudgement = offJudgeDiff.getPreferredOffJudgement();

        preferredDirPoses = preferredOffJudgement.preferredRideList;

        winDir = preferredOffJudgement.winDir;
        winDirPos = preferredOffJudgement.winDirPos;
        sure = preferredOffJudgement.sure;
        winPos = preferredOffJudgement.winPos;

        hasOnIt = preferredOffJudgement.hasOnIt;
        singleDirDiff = preferredOffJudgement.singleDirDiff;

        best = preferredOffJudgement.fst;
        cher = preferredOffJudgement.snd;
        leftRide = preferredOffJudgement.leftBest;

        tempToCompare = preferredOffJudgement.tempToCompare;
        routeSimilarity = preferredOffJudgement.routeSimilarity;

        work();
    }

    private void work() {
        winner = prefer();
        // fstWin is true only when the first judgement's route won. A null winner leaves it false
        // and leaves scheduleInfo null.
        fstWin = winner != null && winner.equals(fstRD.coverRoute);
        setScheduleInfo();
    }

    private void setScheduleInfo() {
        if (winner == null) {
            return;
        }
        // Times are recorded only when the second judgement's route won, which reTwoRoute and
        // reTwoRouteSingleAdvantage produce.
        if (winner.equals(sndRD.coverRoute)) {
            Set<Integer> bestAllWin = new TreeSet<>();
            Set<Integer> confusionForBest = new HashSet<>();
            confusionForBest.addAll(winPos[1]);
            confusionForBest.addAll(winPos[2]);

            // Positions the second route won or left confused are mapped to their
            // indexOfDirResults, and every rideRelatedPos entry outside that set stays with the
            // first route. For example, mapped {2} and rideRelatedPos [1,2,3] give bestAllWin
            // {1,3}.
            Set<Integer> ut = new HashSet<>();
            for (int j : confusionForBest) {
                if (tempToCompare[j] == null) {
                    continue;
                }
                ut.add(tempToCompare[j].indexOfDirResults);
            }
            for (int j = 0; j < fstRD.rideRelatedPos.size(); j++) {
                if (!ut.contains(fstRD.rideRelatedPos.get(j))) {
                    bestAllWin.add(fstRD.rideRelatedPos.get(j));
                }
            }
            // If either side is empty, no ScheduleInfo is built. The TreeSets keep the indices
            // ascending, so the times are listed in index order.
            if (bestAllWin.size() == 0) {
                return;
            }

            Set<Integer> cherWin = new TreeSet<>();
            for (int j = 0; j < winDirPos[1].size(); j++) {
                cherWin.add(winDirPos[1].get(j).indexOfDirResults);
            }
            if (cherWin.size() == 0) {
                return;
            }
            scheduleInfo = new ScheduleInfo(aBus, status, fstRD, bestAllWin, sndRD, cherWin);
        }
    }

    private CoverRoute prefer() {
        // Each model runs only while no route has won. A null result, including the one
        // reConfusionSchedule returns, hands control to the next model, which may replace the
        // confused status.
        CoverRoute winner = null;
        if (winner == null) {
            winner = modelIdealized();
        }
        if (winner == null) {
            winner = modelSuperShort();
        }
        if (winner == null) {
            winner = modelDayNightSchedule();
        }
        if (winner == null) {
            winner = modelParkingLotToStart();
        }
        if (winner == null) {
            winner = modelSingleAdvantage();
        }

        if (winner == null) {
            winner = modelTolerance();
        }

        if (winner == null) {
            // relation holds one value, so at most one handler runs. If no handler matches, or the
            // handler returns null, preferCommon decides, and preferCommon always sets status.
            RouteSimilarity.Relation relation = routeSimilarity.getRouteRelation();
            if (relation == RouteSimilarity.Relation.close_totally) winner = preferCloseRoute();
            if (relation == RouteSimilarity.Relation.override || relation == RouteSimilarity.Relation.be_override)
                winner = preferOverride();
            if (relation == RouteSimilarity.Relation.partial_overlap) winner = preferPartialOverlap();
            if (relation == RouteSimilarity.Relation.separated) winner = preferSeparate();
        }

        if (winner == null) {
            winner = preferCommon();
        }

        return winner;
    }

    /**
     * any direction of first best line and single direction of second best line which are in different directions will win
     */
    private CoverRoute modelIdealized() {
        CoverRoute bestRt = best.coverRoute;
        CoverRoute cherRt = cher.coverRoute;
        // If the best route is sure on every compared position, it wins outright.
        if (sure[0] == tempToCompare.length) {
            return reBestWin(bestRt);
        }

        // When hasOnIt[0] is false and leftRide has no full rounds, the result is confusion. For
        // the override relations a half round also counts, so both counts must be zero.
        if (!hasOnIt[0]) {
            if (routeSimilarity.getRouteRelation() == RouteSimilarity.Relation.be_override || routeSimilarity.getRouteRelation() == RouteSimilarity.Relation.override) {
                if (Math.max(leftRide.getRoundNum(), leftRide.getRoundNum(Rounds.RoundMode.HALF_ROUND)) == 0) {
                    return reConfusionSchedule();
                }
            } else {
                if (leftRide.getRoundNum() == 0) {
                    return reConfusionSchedule();
                }
            }
        }

        return null;
    }

    private CoverRoute preferCloseRouteDiffTime() {
        CoverRoute bestRt = best.coverRoute;
        CoverRoute cherRt = cher.coverRoute;
        // Any position the second route is sure of gives two routes. Otherwise the best route can
        // win only when every position is confused and only the second route has special service
        // time.
        if (sure[1] > 0) {
            return reTwoRoute(bestRt, cherRt);
        } else if (sure[2] == preferredDirPoses.size()) {
            if (!bestRt.isSpecialServiceTime() && cherRt.isSpecialServiceTime()) {
                int preferBest = 0;
                int preferCher = 0;
                int unknown = 0;
                // Each position compares the service period of the best ride with that of the
                // second route's ride at the same index, so cher.rides needs at least
                // tempToCompare.length entries. A side is preferred only when its period is more
                // than five times the other's: 12 against 2 prefers the best route, while 6
                // against 2 counts as unknown.
                for (int j = 0; j < tempToCompare.length; j++) {
                    int bestPeriod = BusOffJudgement.periodInServiceTime(tempToCompare[j].aDirJudge, bestRt);
                    int cherPeriod = BusOffJudgement.periodInServiceTime(cher.rides.get(j).aDirJudge, cherRt);
                    if (bestPeriod > 5 * cherPeriod) {
                        preferBest++;
                    } else if (cherPeriod > 5 * bestPeriod) {
                        preferCher++;
                    } else {
                        unknown++;
                    }
                }
                if (preferBest == preferredDirPoses.size()) {
                    return reBestWin(bestRt);
                } else if (unknown == preferredDirPoses.size()) {
                    // With every position unknown, the best route still wins unless some ride has
                    // onlyMileage[0][0] <= onlyMileage[1][0] and onlyMileage[0][1] <
                    // onlyMileage[1][1]. The break stops at the first such ride, so cherMay is
                    // only ever 0 or 1.
                    int cherMay = 0;
                    for (PreferredRide m : preferredDirPoses) {
                        double[][] onlyMileage = m.onlyMileage;
                        if (onlyMileage[0][0] <= onlyMileage[1][0] && onlyMileage[0][1] < onlyMileage[1][1]) {
                            cherMay++;
                            break;
                        }
                    }
                    if (cherMay == 0) {
                        return reBestWin(bestRt);
                    }
                }
            }
            // Mixed preferBest and preferCher counts fall through to confusion.
            return reConfusionSchedule();
        } else {
            return reConfusionSchedule();
        }
    }

    private CoverRoute preferCloseRoute() {
        CoverRoute bestRt = best.coverRoute;
        CoverRoute cherRt = cher.coverRoute;

        // When both routes are on it and no position is confused, both schedules run.
        if (hasOnIt[0] && hasOnIt[1] && sure[2] == 0) {
            return reTwoRoute(bestRt, cherRt);
        }
        // Differing service times go to the time-based check unless the second route's getAmToam()
        // is true; in that case the same-time rules below apply.
        if (!routeSimilarity.isSameServiceTime() && !cherRt.getRoute().getAmToam()) {
            return preferCloseRouteDiffTime();
        } else {
            if (bestRt.isCycle() && cherRt.isCycle()) {
                if (sure[1] > 0 && sure[0] == 0) {
                    return reTwoRoute(bestRt, cherRt);
                }
            }

            // they are in the same time,so must both in position.
            // so one in all in the same direction
            if (sure[2] == 0 && sure[0] > 0 && sure[1] > 0 && (winDir[0].size() == 2 || winDir[1].size() == 2)) {
                return reTwoRoute(bestRt, cherRt);
            }
            // serviceTimeOverride stays true only if best.beforeStartAfterEnd accepts every ride
            // the second route won. An empty list also leaves it true, but sure[1] > 0 is still
            // required before returning.
            boolean serviceTimeOverride = true;
            for (Ride m : winDirPos[1]) {
                if (best.beforeStartAfterEnd(m)) {
                    continue;
                } else {
                    serviceTimeOverride = false;
                    break;
                }
            }
            if (serviceTimeOverride) {
                if (sure[1] > 0) {
                    return reTwoRoute(bestRt, cherRt);
                }
            }

            // From here the result depends only on hasOnIt: the best route absent gives confusion,
            // both present give two routes, and the best route alone gives confusion.
            if (!hasOnIt[0]) {
                return reConfusionSchedule();
            }

            if (hasOnIt[1]) {
                return reTwoRoute(bestRt, cherRt);
            }

            return reConfusionSchedule();
        }
    }

    /**
     * the time service should be equal to override lines
     * 1.cher in best
     * 2.best in cher
     * 3.different direction
     */
    private CoverRoute preferOverride() {
        CoverRoute bestRt = best.coverRoute;
        CoverRoute cherRt = cher.coverRoute;

        // A one-direction second route against a two-direction best route is confusion, whatever
        // the relation.
        if (cherRt.getRoute().getDirNum() == 1 && bestRt.getRoute().getDirNum() == 2) {
            return reConfusionSchedule();
        }

        if (routeSimilarity.getRouteRelation() == RouteSimilarity.Relation.be_override) {
            // In be_override, the second route runs alongside when it is on it and the best route
            // is sure of nothing. Otherwise the best route wins when the second route is sure of
            // nothing.
            if (hasOnIt[1] && sure[0] == 0) {
                return reTwoRoute(bestRt, cherRt);
            } else if (sure[1] == 0) {
                return reBestWin(bestRt);
            }
            if (hasOnIt[0] && hasOnIt[1]) {
                return reTwoRoute(bestRt, cherRt);
            }
        }
        if (routeSimilarity.getRouteRelation() == RouteSimilarity.Relation.override) {
            if (hasOnIt[0] && hasOnIt[1]) {
                return reTwoRoute(bestRt, cherRt);
            } else if (hasOnIt[0] && sure[1] == 0) {
                return reBestWin(bestRt);
            }
        }
        // With exactly one sure position for the second route, winDirPos[1] is read for that ride,
        // and the best route wins if best.beforeStartAfterEnd accepts it.
        if (sure[1] == 1 && hasOnIt[0]) {
            Ride t = winDirPos[1].get(0);
            if (best.beforeStartAfterEnd(t)) {
                return reBestWin(bestRt);
            }
        }
        // With a single confused position and nothing sure for the second route, the best route
        // wins if it is on it and the second route has regular service time.
        if (sure[2] == 1 && sure[1] == 0) {
            if (!cherRt.isSpecialServiceTime() && hasOnIt[0]) {
                return reBestWin(bestRt);
            }
        }
        return reConfusionSchedule();
    }


    private CoverRoute modelTolerance() {
        routeSimilarity.getRouteRelation();

        CoverRoute bestRt = best.coverRoute;
        CoverRoute cherRt = cher.coverRoute;

        // This model never decides when the second route has special service time.
        if (cherRt.isSpecialServiceTime()) {
            return null;
        }

        // Example: sure counts of 7 and 2 pass because 7 > 6, but the best route then wins only if
        // the second route runs two directions.
        if (sure[0] > 3 * sure[1] && hasOnIt[0] && !hasOnIt[1]) {
            if (cherRt.getRoute().getDirNum() == 2) return reBestWin(bestRt);
        }

        // TreeSet sorts the positions and drops duplicates, so neighbours in te are candidate
        // adjacent positions. {2,5,7} lets the best route win, {2,3} does not, and an empty set
        // also lets the best route win.
        Set<Integer> set = new TreeSet<>();
        set.addAll(winPos[1]);
        set.addAll(winPos[2]);

        // best wins when no two non-best positions are adjacent
        List<Integer> te = new ArrayList<>(set);
        boolean continues = false;
        for (int j = 1; j < te.size(); j++) {
            if (te.get(j) == te.get(j - 1) + 1) {
                continues = true;
                break;
            }
        }

        if (!continues) {
            return reBestWin(bestRt);
        }

        return null;
    }

    private CoverRoute modelSuperShort() {
        RouteSimilarity.Relation relation = routeSimilarity.getRouteRelation();

        CoverRoute bestRt = best.coverRoute;
        CoverRoute cherRt = cher.coverRoute;

        // This model applies only when the second route is not on it.
        if (hasOnIt[1]) {
            return null;
        }

        // magnify stays 5 for close_totally, because no case names it.
        double magnify = 5;
        switch (relation) {
            case override:
            case be_override:
                magnify = 5;
                break;
            case partial_overlap:
                magnify = 1.5;
                break;
            case separated:
                magnify = 3;
                break;
        }

        boolean superShort = false;
        double tcher = 0, tbest = 0;
        for (double m : cherRt.getRoute().getSumRouteMileage()) tcher += m;
        for (double m : bestRt.getRoute().getSumRouteMileage()) tbest += m;
        // Example for partial_overlap: a second-route total of 10 and a best total of 16 give 10 *
        // 1.5 = 15 < 16, so the second route counts as super short.
        if (tcher * magnify < tbest) {
            superShort = true;
        }
        if (!superShort) {
            return null;
        }
        // The override relations also require the second route to have no full round. The other
        // relations require it to have at most two rides in total.
        switch (relation) {
            case override:
            case be_override:
                if (cher.getRoundNum(Rounds.RoundMode.A_ROUND) == 0) {
                    return reBestWin(bestRt);
                }
                break;
            default:
                if (cher.allRides.size() <= 2) {
                    return reBestWin(bestRt);
                }
                break;
        }
        return null;
    }

    private CoverRoute modelSingleAdvantage() {
        RouteSimilarity.Relation relation = routeSimilarity.getRouteRelation();
        // Every case needs equal service times. separated has no case, so it returns null.
        if (!routeSimilarity.isSameServiceTime()) {
            return null;
        }

        CoverRoute bestRt = best.coverRoute;
        CoverRoute cherRt = cher.coverRoute;

        switch (relation) {
            case override:
            case be_override:
            case partial_overlap:
            case close_totally:
                /**
                 * only overlap to best route
                 * and cher should only win direction that best not surely win
                 */
                if (sure[0] > 0 && sure[1] == 0 && singleDirDiff[0] && !singleDirDiff[1]) {
                    return reBestWinSingleAdvantage(bestRt);
                }

                // Here each route wins exactly one direction, and sta stays true only if every
                // position either route won has a winPos[2] position directly beside it. Example:
                // best {1}, second {3} and confusion {2} give two routes, while best {1} and
                // confusion {5} give confusion.
                if (hasOnIt[0] && winDir[0].size() == 1 && winDir[1].size() == 1) {
                    boolean sta = true;
                    for (int m = 0; m <= 1; m++) {
                        for (int j = 0; j < winPos[m].size(); j++) {
                            int p = winPos[m].get(j);
                            List<Integer> confusion = winPos[2];
                            if (confusion.contains(p - 1) || confusion.contains(p + 1)) {
                                continue;
                            } else {
                                sta = false;
                                break;
                            }
                        }
                        if (!sta) {
                            break;
                        }
                    }
                    if (sta) {
                        return reTwoRouteSingleAdvantage(bestRt, cherRt);
                    }
                    return reConfusionSchedule();
                }
        }
        return null;
    }

    private CoverRoute modelDayNightSchedule() {
        CoverRoute bestRt = best.coverRoute;
        CoverRoute cherRt = cher.coverRoute;

        // The model runs only when one route is a day route and the other has special service
        // time, in either order.
        boolean accept = bestRt.isDay() && cherRt.isSpecialServiceTime();
        accept = accept || (bestRt.isSpecialServiceTime() && cherRt.isDay());
        if (!accept) {
            return null;
        }

        RouteSimilarity.Relation relation = routeSimilarity.getRouteRelation();
        // cherWin is built from a fresh copy of the second route's won rides, and only the default
        // branch reads it.
        BusOffJudgement cherWin = aBus.getBusOffJudgementFactory().setRides(cherRt, new ArrayList<>(winDirPos[1]));
        switch (relation) {
            case separated:
            case override:
                if (hasOnIt[1]) {
                    return reTwoRoute(bestRt, cherRt);
                }
                break;
            case be_override:
                return reTwoRoute(bestRt, cherRt);
            case partial_overlap:
                if (cher.getRoundNum(Rounds.RoundMode.HALF_ROUND) != 0) {
                    return reTwoRoute(bestRt, cherRt);
                }
                break;
            case close_totally:
                // close_totally returns null without setting status, which leaves the decision to
                // the later models.
                return null;
            default:
                if (cherWin.getRoundNum(Rounds.RoundMode.A_ROUND) != 0) {
                    return reTwoRoute(bestRt, cherRt);
                }
                break;
        }
        return null;
    }

    private CoverRoute modelParkingLotToStart() {
        CoverRoute bestRt = best.coverRoute;
        CoverRoute cherRt = cher.coverRoute;

        if (cherRt.isSpecialServiceTime()) {
            return null;
        }
        if (routeSimilarity.getRouteRelation() == RouteSimilarity.Relation.close_totally || routeSimilarity.getRouteRelation() == RouteSimilarity.Relation.override) {
            return null;
        }
        // The first and last rides are read, so cher.allRides must not be empty. With a single
        // ride, both checks use that same ride.
        int size = cher.allRides.size();

        if (!best.beforeOrWithinStart(cher.allRides.get(0))) {
            return null;
        }
        if (!best.afterOrWithinEnd(cher.allRides.get(size - 1))) {
            return null;
        }

        // A position won by the second route that has a ride to compare and onlyMileage[0][0] <
        // onlyMileage[1][0] stops this model.
        boolean intersectNoDiff = false;
        for (int j = 0; j < winPos[1].size(); j++) {
            PreferredRide data = preferredDirPoses.get(winPos[1].get(j));
            if (tempToCompare[winPos[1].get(j)] != null) {
                double[][] onlyMileage = data.onlyMileage;
                if (onlyMileage[0][0] < onlyMileage[1][0]) {
                    intersectNoDiff = true;
                    break;
                }
            }
        }
        if (intersectNoDiff) {
            return null;
        }

        boolean middleIn = true;
        // start and end has been fit
        if (cher.allRides.size() > 2) {
            // No ride strictly between the first and the last may be accepted by
            // best.beforeStartAfterEnd.
            for (int j = 1; j < size - 1; j++) {
                if (best.beforeStartAfterEnd(cher.allRides.get(j))) {
                    middleIn = false;
                }
            }
        }
        if (!middleIn) {
            return null;
        }
        return reParkingLotBestWin(bestRt);
    }

    private CoverRoute preferSeparate() {
        CoverRoute bestRt = best.coverRoute;
        CoverRoute cherRt = cher.coverRoute;

        // The second route also runs when it is on it and any ride it won has
        // getCoveredMilRation() above Configuration.coverTotally. Otherwise preferCommon decides.
        if (hasOnIt[1]) {
            for (Ride ride : winDirPos[1]) {
                if (ride.aDirJudge.getCoveredMilRation() > Configuration.coverTotally) {
                    return reTwoRoute(bestRt, cherRt);
                }
            }
        }

        return preferCommon();
    }

    private CoverRoute preferCommon() {
        CoverRoute bestRt = best.coverRoute;
        CoverRoute cherRt = cher.coverRoute;
        // With fewer than two rides on the second route, a two-direction second route loses to the
        // best route and a one-direction second route gives confusion.
        if (cher.allRides.size() < 2) {
            if (cherRt.getRoute().getDirNum() == 2) {
                return reBestWin(bestRt);
            } else {
                return reConfusionSchedule();
            }
        }
        // The shared winDirPos[1] list is passed as is, unlike modelDayNightSchedule, which passes
        // a copy. Both routes run only if the won rides make at least one full round.
        BusOffJudgement cherWin = aBus.getBusOffJudgementFactory().setRides(cherRt, winDirPos[1]);
        if (cherWin.getRoundNum(Rounds.RoundMode.A_ROUND) != 0) {
            return reTwoRoute(bestRt, cherRt);
        }
        return reConfusionSchedule();
    }

    private CoverRoute preferPartialOverlap() {
        return preferCommon();
    }

    private CoverRoute reParkingLotBestWin(CoverRoute coverRoute) {
        status = BusLineRelation.STATUS.ParkingLot_Best_Win;

        return coverRoute;
    }

    private CoverRoute reBestWin(CoverRoute coverRoute) {
        status = BusLineRelation.STATUS.Schedule_Passed_Check;
        return coverRoute;
    }

    private CoverRoute reBestWinSingleAdvantage(CoverRoute coverRoute) {
        status = BusLineRelation.STATUS.Schedule_Best_SingleAdvantage;
        return coverRoute;
    }

    /**
     * The second route is returned, so it becomes the winner and setScheduleInfo may run. The best
     * argument is never read.
     */
    private CoverRoute reTwoRouteSingleAdvantage(CoverRoute best, CoverRoute cher) {
        status = BusLineRelation.STATUS.Schedule_Two_Route_SingleAdvantage;
        return cher;
    }

    /**
     * The challenger is returned, so fstWin ends false whenever this helper decides.
     */
    private CoverRoute reTwoRoute(CoverRoute best, CoverRoute challenger) {
        status = BusLineRelation.STATUS.Schedule_Two_Route;
        return challenger;
    }

    /**
     * Returning null lets prefer() continue, and a later model may overwrite this status.
     */
    private CoverRoute reConfusionSchedule() {
        status = BusLineRelation.STATUS.Schedule_Preferred_confused;

        return null;
    }

    public CoverRoute getWinner() {
        return winner;
    }

    public BusLineRelation.STATUS getStatus() {
        return status;
    }

    public boolean isFstWin() {
        return fstWin;
    }

    /**
     * Returns null unless the second route won and both position sets were non-empty.
     */
    public ScheduleInfo getScheduleInfo() {
        return scheduleInfo;
    }
}
