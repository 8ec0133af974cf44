/*
 * Records the outcome of comparing one ride of the first route with one ride of the second: the
 * winning route, its ride, and the win level. It also keeps the per-side mileage figures used to
 * reach that outcome. For undecided pairs the winning route, ride and lineId are null. When no
 * first-route ride existed, the second route wins and all mileage and pair arrays are null.
 */
package com.calridex.bus.line.matching.rate.routes.compare;

import com.calridex.bus.line.matching.rate.offlineUtil.ADirJudge;
import com.calridex.bus.line.matching.rate.offlineUtil.Ride;
import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;

/**
 * 方向点中更好的
 */
public class PreferredRide {
    /**
     * Taken from the winning route's getLineId, and null when no route won.
     */
    public final String lineId;
    public final CoverRoute coverRoute;
    public final Ride ride;
    public final Level winLevel;
    public final double[][] onlyMileage;
    public final double[] lostMileage;
    public final double[] overSpeed;
    public final ADirJudge[] twoADirJudge;
    public final CoverRoute[] twoCoverRoutes;
    public final Ride[] twoPos;

    // coverRoute 代表胜利的路线
    PreferredRide(CoverRoute coverRoute, Ride ride, Level winLevel,
                  double[][] onlyMileage, double[] lostMileage, double[] overSpeed,
                  ADirJudge[] twoADirJudge, CoverRoute[] twoCoverRoutes, Ride[] twoPos) {
        this.coverRoute = coverRoute;
        this.ride = ride;
        this.winLevel = winLevel;
        if (coverRoute == null) {
            this.lineId = null;
        } else {
            this.lineId = coverRoute.getLineId();
        }
        // twoADirJudge 对应 onlyMileage、lostMileage、overSpeed、twoCoverRoutes
        this.onlyMileage = onlyMileage;
        this.lostMileage = lostMileage;
        this.overSpeed = overSpeed;
        this.twoADirJudge = twoADirJudge;
        this.twoCoverRoutes = twoCoverRoutes;
        this.twoPos = twoPos;
    }

    public enum Level {
        /**
         * The sign of level marks the side that won: positive for the second route, negative for
         * the first, and zero when undecided.
         */
        Challenger_Sure(2), Confusion(0), Best_Sure(-2);
        public final int level;
        Level(int level) {
            this.level = level;
        }
    }
}
