/*
 * Produces BusOffJudgement objects for one bus, one per CoverRoute. The first request for a route
 * runs OfflineJudge over copies of the bus's data and caches the result in a per-factory map keyed
 * by CoverRoute. Later requests for that route return the cached object. Both setRides variants
 * wrap a given ride list in a fresh judgement without caching it.
 */
package com.calridex.bus.line.matching.rate.offlineUtil;

import com.calridex.bus.line.matching.Configuration;
import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.index.BusLineUnit;
import com.calridex.bus.line.matching.index.PlaneIndexManager;
import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;
import com.calridex.data.RawBusData;
import com.calridex.route.tool.route.RoutesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在计算一根公交车所有的路由覆盖率之前，需要先使用离线判定对其行动状态进行预先的判定，以解决源数据不符合实际的情况
 * 已经对某路由做出判定时，直接返回缓存的判定结果
 */
public class BusOffJudgementFactory {
    private final ABus aBus;
    private final RoutesManager routesManager;
    private final PlaneIndexManager planeIndexManager;
    /********************** 缓存，同一辆车，在初次离线判定的时候会方便后面的查找 ***************************/
    private Map<CoverRoute, BusOffJudgement> rideDataMap = new HashMap<>();

    public BusOffJudgementFactory(ABus aBus) {
        this.routesManager = ABus.getRoutesManager();
        this.planeIndexManager = ABus.getPlaneIndexManager();
        this.aBus = aBus;
    }

    public BusOffJudgement getOfflineJudge(CoverRoute coverRoute) {
        // Judges the bus's whole data list with no limit on the number of rides or on
        // maxCoverRate.
        return getOfflineJudge(coverRoute
                , this.aBus.getBusDataList()
                , this.aBus.getBusLineUnitList()
                , Integer.MAX_VALUE
                , 0
                , this.aBus.getBusDataList().size()
                , Integer.MAX_VALUE);
    }

    /**
     * 离线判定覆盖情况
     */
    public BusOffJudgement getOfflineJudge(
          CoverRoute coverRoute
            , List<RawBusData> rawBusDatas
            , List<BusLineUnit> busLineUnits
            , int ridesNum
            , int startPos, int endPos
            ,double maxCoverRate
    ) {
        // A cache hit ignores every other argument, so a later call with different data, range or
        // limits still returns the first result for that route.
        if (rideDataMap.containsKey(coverRoute)) { // 查找缓存
            return rideDataMap.get(coverRoute);
        }

        // Sets the shared static completeness threshold from configuration before any judging
        // takes place.
        ADirJudge.integrityThreshold = Configuration.ride;
        OfflineJudge offlineJudge = new OfflineJudge(this.routesManager, this.planeIndexManager);
        // Passes copies of both lists, so structural changes OfflineJudge makes to them don't
        // reach the bus's own lists.
        ArrayList<ADirJudge> dirJudges = offlineJudge.getJudgedRides(
                coverRoute.getRoute(),
                ridesNum,
                coverRoute.getBusId(),
                new ArrayList<>(rawBusDatas), new ArrayList<>(busLineUnits), startPos, endPos, maxCoverRate);
        BusOffJudgement busOffJudgement = new BusOffJudgement(this.aBus, coverRoute, dirJudges);

        this.rideDataMap.put(coverRoute, busOffJudgement); // 离线判定结果缓存添加
        return busOffJudgement;
    }

    public BusOffJudgement setRides(CoverRoute coverRoute, List<Ride> rides) {
        BusOffJudgement busOffJudgement = new BusOffJudgement(this.aBus, coverRoute, null);
        busOffJudgement.setRides(rides);
        return busOffJudgement;
    }

    public static BusOffJudgement setRides(ABus aBus, CoverRoute coverRoute, List<Ride> rides) {
        // A null judgement list makes the constructor produce no rides; setRides then installs the
        // given ones and rebuilds rounds.
        BusOffJudgement busOffJudgement = new BusOffJudgement(aBus, coverRoute, null);
        busOffJudgement.setRides(rides);
        return busOffJudgement;
    }
}
