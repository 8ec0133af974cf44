/*
 * Classifies how two bus routes relate by mapping each route's GPS points to plane index units and
 * asking CRRates how much of the other route those units cover. When the constructor is told to
 * initialise, it runs initRelation once, which fills the mileage flags, the per-direction coverage
 * table, the service-time flag and the resulting Relation. The getters only read what that call
 * stored. Equality and hashing use the ordered pair of line ids, so (A, B) and (B, A) are
 * different keys.
 */
package com.calridex.bus.line.matching.rate.routes.similarity;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;

import com.calridex.bus.line.matching.index.BusLineUnit;
import com.calridex.bus.line.matching.index.PlaneIndexManager;
import com.calridex.bus.line.matching.log.Recorder;
import com.calridex.bus.line.matching.rate.routes.rate.CRRates;
import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;
import com.calridex.route.tool.route.Route;

import java.util.ArrayList;
import java.util.List;

import static com.calridex.bus.line.matching.rate.routes.similarity.RouteSimilarity.Relation.*;
import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * RouteSimilarity perform the function of caculate the similarity between tow Route.
 * RouteSimilarity有一些数据是多余的。
 */
public class RouteSimilarity {
    /**
     * Possible outcomes of initRelation; unknown is the starting value and remains only when the
     * constructor skips initialisation.
     */
    public enum Relation{

        close_totally(0), // 两条线路完全接近，可能需要路线合并的处理
        override( 10 ), //第一条线 覆盖 第二条线
        be_override( 12), // 第二条线 覆盖 第一条线
        partial_overlap(20), // 两条线 部分重合
        separated( 30 ), // 两条线分开
        unknown (-150);
        int value;
        Relation(int value) {
            this.value = value;
        }
    }
    public final Route firstRoute, secondRoute; // 两条公交路线
    public final CoverRoute firstCoverRoute, secondCoverRoute;
    public final PlaneIndexManager planeIndexManager;
    private Relation routeRelation = unknown;
    private boolean sameServiceTime; // true 表示这两条公交都不是特殊运营时间（如夜班、半天运营）
    private double[][] dirToBus; // dirToBus[4][2]: 　0/1. 公交1方向(0/1)最短距离到公交2；　2/3: 公交2方向(0/1)最短距离到公交1
    /**
     * Index 0 holds the larger or smaller point percent of the first route's two directions
     * (dirToBus rows 0 and 1), and index 1 holds that of the second route's (rows 2 and 3).
     */
    private double[] dirMax, dirMin;
    private boolean longBest = false;
    private boolean[] mileageDistinct = new boolean[]{false, false}; // 0: firstRoute 里程明显长于 secondRoute；　1: secondRoute 里程明显长于 firstRoute

    /**
     * With isInit false no coverage is computed: the relation stays unknown, the direction tables
     * stay null and both flags stay false.
     */
    protected RouteSimilarity(CoverRoute firstCoverRoute, CoverRoute secondCoverRoute,
                              final PlaneIndexManager planeIndexManager, boolean isInit) {
        this.firstRoute = firstCoverRoute.getRoute();
        this.secondRoute = secondCoverRoute.getRoute();
        this.firstCoverRoute = firstCoverRoute;
        this.secondCoverRoute = secondCoverRoute;
        this.planeIndexManager = planeIndexManager;
        if(isInit) {
            this.routeRelation = this.initRelation();

        }


    }

    /**
     * Appends the index unit of every point of every direction, in order, so a two-direction route
     * contributes both directions to one list.
     */
    private void readPlaneIndex(Route route, ArrayList<BusLineUnit> p) {
        for (ArrayList<GPSPoint> tList : route.getRoutes()) {

            for (GPSPoint point : tList) {
                BusLineUnit unit = planeIndexManager.getPoint(point.lon, point.lat);
                p.add(unit);
            }
        }
    }

    /**
     * 读取一条公交路线某个方向上各点对应的平面索引单元
     */
    private ArrayList<BusLineUnit> readADirPlaneIndex(Route route, int dir) { // 这个dir 是0/1
        ArrayList<BusLineUnit> p = new ArrayList<>();
        // A one-direction route has no index-1 point list, so a request for direction 1 returns an
        // empty list instead of reading one.
        if(route.getDirNum() == 1 && dir == 1){
            return p;
        }
        ArrayList<GPSPoint> tList;
        if(dir==0) {
            tList = route.getRoutes()[0];
        } else {
            tList = route.getRoutes()[1];
        }
        for (GPSPoint point : tList) {
            BusLineUnit unit = planeIndexManager.getPoint(point.lon, point.lat);
            p.add(unit);
        }
        return p;
    }
    public Relation initRelation (){
        ArrayList<BusLineUnit> propFir = new ArrayList<>();
        ArrayList<BusLineUnit> propSec = new ArrayList<>();
        readPlaneIndex(firstRoute, propFir);
        readPlaneIndex(secondRoute, propSec);

        Relation relation = unknown; // 默认为 unknown


        // 0: 点覆盖比例, 1: 路线覆盖比例
        double[] firstRate = coverRate(secondRoute, propFir);

        double[] secondRate = coverRate(firstRoute, propSec);

        final double MAX_BUS   = 1000.0;  // Defints too long
        double[] fir = new double[2], sec = new double[2];
        for(int j = 0 ; j <= 1; j ++) {
            // A cyclic route has its direction-0 mileage copied into both slots, so its longer and
            // shorter values are equal.
            if(firstCoverRoute.isCycle()) {
                fir[0] = firstRoute.getSumRouteMileage()[0];
                fir[1] = firstRoute.getSumRouteMileage()[0];
            } else {                  // 非环线的情况下：0 为较长方向，1 为较短方向
                fir[0] = max(firstRoute.getSumRouteMileage()[0], firstRoute.getSumRouteMileage()[1]);
                fir[1] = min(firstRoute.getSumRouteMileage()[0], firstRoute.getSumRouteMileage()[1]);
            }

            if(secondCoverRoute.isCycle()) {
                sec[0] = secondRoute.getSumRouteMileage()[0];
                sec[1] = secondRoute.getSumRouteMileage()[0];
            } else {
                sec[0] = max(secondRoute.getSumRouteMileage()[0], secondRoute.getSumRouteMileage()[1]);
                sec[1] = min(secondRoute.getSumRouteMileage()[0], secondRoute.getSumRouteMileage()[1]);
            }

            // Example: the first route has 12000 and 11000, the second 6000 and 5800. Since 11000
            // exceeds 6000 × 1.5 = 9000, index 0 is set, while 5800 exceeds neither 12000 × 1.5
            // nor 12000 + 1000, so index 1 is not.
            if(fir[1] > sec[0] * 1.5 || fir[1] > sec[0] + MAX_BUS ) //短的太多了, 注意，这里只考虑短线路在长线路方向上距离长线路太过于短，并没有考虑长线路在短线路方向上太过于短
                mileageDistinct[0] = true;
            if(sec[1] > fir[0] * 1.5 || sec[1] > fir[0] + MAX_BUS   )
                mileageDistinct[1] = true;

            // Both flags at once counts as inconsistent: it is logged and both are cleared, so
            // isMileageDistinct then reports false.
            if(mileageDistinct[0] && mileageDistinct[1]) {
                Recorder.error("mileageDistinct error: " + " busId :");
                mileageDistinct[0] = false;
                mileageDistinct[1] = false;
            }
        }

        dirToBus = new double[4][2];
        // j / 2 picks which route supplies the points (0 first, 1 second) and j % 2 picks its
        // direction; a missing direction 1 passes an empty unit list to coverRate.
        for(int j = 0 ; j < 4; j ++ ) {
            if(j/2 == 0){
                dirToBus[j] = coverRate(secondRoute, readADirPlaneIndex(firstRoute, (j%2)));
            } else{
                dirToBus[j] = coverRate(firstRoute, readADirPlaneIndex(secondRoute, (j%2)));
            }
        }
        dirMax = new double[]{max(dirToBus[0][0], dirToBus[1][0]), max(dirToBus[2][0], dirToBus[3][0])};
        dirMin = new double[]{min(dirToBus[0][0], dirToBus[1][0]), min(dirToBus[2][0], dirToBus[3][0])};


        // Only the point percents decide the relation: score is the larger of the two and diff is
        // their gap.
        double score = max(firstRate[0], secondRate[0]);
        double diff = abs(firstRate[0]-secondRate[0]);
        sameServiceTime = (!specialServiceTime(firstCoverRoute)) &&
                (!specialServiceTime(secondCoverRoute));

        // Example: point percents 0.95 and 0.92 give score 0.95 and diff 0.03, so close_totally;
        // 0.95 and 0.40 give diff 0.55, and because firstRate is larger the result is be_override.
        if(score > 0.90 && diff < 0.1){
            relation = close_totally;
        } else if(score > 0.90 && diff > 0.1) { // 可能是一条长线路，一条短线路
            if(firstRate[0] > secondRate[0]) {
                relation = be_override;
            }else {
                relation = override;
            }
        }
        else if(score > 0.20 && score < 0.6){
            relation = partial_overlap;
        }else if(score <= 0.2){
            relation = separated;
        }

        // Scores from 0.6 up to 0.90, which no branch above takes, end here as partial_overlap;
        // for example 0.75 and 0.50 give score 0.75.
        if(relation == unknown && score >= 0.6) {
            relation = partial_overlap;
        }
        return relation;


    }

    public boolean isMileageDistinct() {
        return  mileageDistinct[0] || mileageDistinct[1];
    }
    /**
     * True for a route that is not a day service, runs half a day, or whose Route reports
     * getAmToam; sameServiceTime is true only when this is false for both routes.
     */
    private boolean specialServiceTime(CoverRoute coverRoute) {
        return (!coverRoute.isDay()) || coverRoute.isHalfDay()
                || coverRoute.getRoute().getAmToam();
    }

    /**
     * Judge the cover rate of target route to anotherRoute.
     * @return {point percent, cover route rate}
     */
    private double[] coverRate(Route target, List<BusLineUnit> anotherRouteUnits) {
        CoverRoute coverRoute = CRRates.simpleRate(target, anotherRouteUnits);
        return new double[]{coverRoute.getPointPercent(), coverRoute.getCoverRouteRate() };
    }

    /**
     * judge the equality of repeated similarity. This is important. if route have the same id,
     * because of one route have two part(eg. go and return), so we should consider it
     */
    @Override
    public boolean equals(Object obj) {
        // Equal when the first line ids match and the second line ids match, in that order;
        // relation and coverage data are not compared.
        if(!(obj instanceof RouteSimilarity)) return false;
        RouteSimilarity temp = (RouteSimilarity)obj;
        return temp.firstRoute.getLineId().equals(firstRoute.getLineId()) &&
                temp.secondRoute.getLineId().equals(secondRoute.getLineId()) ;

    }

    @Override
    public int hashCode() {
        // 39 + 17·h1 + 17·h2 weights both hashes equally, so swapped pairs share a hash code even
        // though equals tells them apart; int overflow wraps.
        int t = 39;
        t += 17* firstRoute.getLineId().hashCode();
        t += 17* secondRoute.getLineId().hashCode();
        return t;
    }

    public boolean isSameServiceTime() {
        return sameServiceTime;
    }

    public Relation getRouteRelation() {
        return routeRelation;
    }


}
