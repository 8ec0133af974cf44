/*
 * Compares the bus's champion cover route against challenger routes and keeps each pairwise
 * scheduled result. The constructor copies bus data and factories, then tries challengers from the
 * possible list with the champion removed. It stops at the first comparison whose winner is null
 * or not the champion. Only if that never happens are schedule-only routes tried. Each result goes
 * into an insertion-ordered map keyed by the pair. The first stored result the champion did not
 * win is chosen. If the champion won every comparison, the first result is chosen, and if none was
 * made, null.
 */
package com.calridex.bus.line.matching.rate.routes.judge.schedule;

import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.index.BusLineUnit;
import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgement;
import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgementFactory;
import com.calridex.bus.line.matching.rate.routes.compare.OffDiffFactory;
import com.calridex.bus.line.matching.rate.routes.compare.OffJudgeDiff;
import com.calridex.bus.line.matching.rate.routes.data.PairCR;
import com.calridex.bus.line.matching.rate.routes.rate.CRRates;
import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;
import com.calridex.bus.line.matching.rate.routes.similarity.SimilarityFactory;
import com.calridex.data.RawBusData;
import com.calridex.route.tool.route.RoutesManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// a bus use to compute which routes are best for its own data
public class RouteBusOn{
    private final ABus aBus;
    // basic info
    public final CoverRoute fstCR;
    public final String busId;
    public final String rawId;
    public final List<RawBusData> busDataList;
    public final List<BusLineUnit> busLineUnitList;
    public final RoutesManager routesManager;
    // compute
    public final CRRates crRates;
    private final BusOffJudgementFactory busOffJudgementFactory;
    private final OffDiffFactory offDiffFactory;
    private final SimilarityFactory similarityFactory;
    // calculate results
    private Map<PairCR, RouteScheduled> routeScheduledMap=new LinkedHashMap<>();
    private RouteScheduled routeScheduled=null;
    public RouteBusOn(ABus aBus,CoverRoute fstCR){
        this.aBus=aBus;
        this.similarityFactory=ABus.getSimilarityFactory();
        // set route basic info
        this.busId=aBus.getBusId();
        this.rawId=aBus.getRawLineId();
        this.busDataList=aBus.getBusDataList();
        this.busLineUnitList =aBus.getBusLineUnitList();
        this.routesManager =ABus.getRoutesManager();
        this.fstCR=fstCR;
        // create compute class
        this.crRates=aBus.getCrRates();
        this.busOffJudgementFactory=aBus.getBusOffJudgementFactory();
        offDiffFactory=aBus.getOffDiffFactory();
        determine();
    }
    private void determine(){
        // 选出可能线路
        List<CoverRoute> possible=new ArrayList<>(crRates.getPossible());
        // Keeps the champion from being compared with itself. remove relies on CoverRoute.equals
        // and drops only the first match.
        possible.remove(fstCR);
        if(!schedule(possible)){
            // 选出 备选 scheduled
            schedule(crRates.getPossibleSchedule());
        }
        setRouteScheduled();
    }
    private boolean schedule(List<CoverRoute> challengers){
        // Returning false lets determine fall back to the schedule-only list.
        if(challengers.size()==0) return false;
        ArrayList<CoverRoute> tempChallengers=new ArrayList<>();
        // The first challenger is the reference. A route is kept when its rate is at least the
        // first one's or at least the champion's. With rates 0.5, 0.7 and 0.3 and a champion at
        // 0.6, 0.5 and 0.7 are kept and 0.3 is dropped.
        CoverRoute temp=challengers.get(0);
        for(CoverRoute m:challengers){
            if(m.getCoverRouteRate()>=temp.getCoverRouteRate()||m.getCoverRouteRate()>=fstCR.getCoverRouteRate()){
                tempChallengers.add(m);
            }
        }
        boolean flag=false;
        for(CoverRoute m:tempChallengers){
            flag=schedule(fstCR,m);
            // Earlier comparisons stay in the map even when a later one ends the loop.
            if(flag) break;
        }
        return flag;
    }
    // 最佳CR vs 备选CR，scheduled计算
    private boolean schedule(CoverRoute match, CoverRoute challenger){
        BusOffJudgement[] busOffJudgements=new BusOffJudgement[2];
        // A possible challenger is judged over all the data. A schedule-only challenger is judged
        // only over the stretch inside its service time.
        if(challenger.isPossible()){
            busOffJudgements[1]=busOffJudgementFactory.getOfflineJudge(challenger,
                    busDataList, busLineUnitList,Integer.MAX_VALUE,0, busDataList.size(),1.0);
        }
        else if(challenger.isPossibleSchedule()){
            // day vs night
            ArrayList<Integer> pos=new ArrayList<>();
            boolean flag=true;
            // flag picks the period passed to isInServiceTime, starting with the challenger's own:
            // day when isDay is true.
            if(!challenger.isDay()) flag=false;
            // try the challenger's own period first, then the other one
            for(int t=0;t<2;t++){
                // search the range of data which inside serve time
                for(int j=0;j< busDataList.size();j++){
                    RawBusData data= busDataList.get(j);
                    String rawTime=data.getDeviceHourMinute();
                    // Indices are added in list order, so the first and last mark the span inside
                    // service time.
                    if(challenger.isInServiceTime(rawTime,flag)) pos.add(j);
                }
                flag=!flag;
                // The other period is searched only when the first matched no data at all.
                if(pos.size()!=0) break;
            }
            if(pos.size()==0) return false;
            // service start/end pos
            int startTemp=pos.get(0);
            int endTemp=pos.get(pos.size()-1);
            BusOffJudgement mostMatchBusOffJudgement =busOffJudgementFactory.getOfflineJudge(fstCR);
            // CR start index
            int startPos= mostMatchBusOffJudgement.getStartPos(startTemp,true);
            // CR stop index
            int endPos= mostMatchBusOffJudgement.getStartPos(endTemp,false);
            // Integer.MAX_VALUE for the end position is read as running to the last data index.
            if(endPos==Integer.MAX_VALUE) endPos= busDataList.size()-1;
            busOffJudgements[1]=busOffJudgementFactory.getOfflineJudge(
                    challenger, busDataList, busLineUnitList,
                    challenger.getRoute().getDirNum(),startPos,endPos,1.0);
        }
        busOffJudgements[0]=busOffJudgementFactory.getOfflineJudge(fstCR);
        OffJudgeDiff offJudgeDiff= offDiffFactory.getOffJudgeDiff(
                busOffJudgements[0],busOffJudgements[1],similarityFactory);
        RouteScheduled routeScheduled=new RouteScheduled(aBus,busOffJudgements[0],busOffJudgements[1],offJudgeDiff);
        // The key always pairs fstCR, not match, with the challenger. A repeated pair replaces its
        // value and keeps its original place in the map.
        routeScheduledMap.put(new PairCR(fstCR,challenger),routeScheduled);
        CoverRoute better=routeScheduled.getWinner();
        // True when no winner is named or the winner differs from match, which ends the search in
        // the caller.
        return better == null || !better.equals(match);
    }
    /**
     * Public and callable again, but it only re-reads the map that determine filled.
     */
    public void setRouteScheduled() {
        RouteScheduled fstRS=null;
        for(Map.Entry<PairCR, RouteScheduled> entry:routeScheduledMap.entrySet()){
            RouteScheduled m =entry.getValue();
            if(fstRS==null) fstRS=m;
            if(!m.isFstWin()){
                fstRS=m;
                break;
            }
        }
        this.routeScheduled=fstRS;
    }
    public Map<PairCR, RouteScheduled> getRouteScheduledMap() {
        return routeScheduledMap;
    }
    public RouteScheduled getRouteScheduled() {
        return routeScheduled;
    }
}
