/*
 * Classifies how one bus matches its line and records the result in a relation built from the bus
 * id and raw line id. The constructor does all the work. It checks the bus's cover-rate lists in
 * turn: any cover rates, then possible routes, then schedule-only routes. When a champion route is
 * found, it is compared against challengers to get a scheduled result. The relation is filled once
 * at the end with the status, main route and scheduled result. Any of these may still be null
 * there.
 */
package com.calridex.bus.line.matching.rate.routes.judge;

import com.calridex.bus.line.matching.Configuration;
import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.data.BusLineRelation;
import com.calridex.bus.line.matching.rate.routes.judge.schedule.RouteBusOn;
import com.calridex.bus.line.matching.rate.routes.judge.schedule.RouteScheduled;
import com.calridex.bus.line.matching.rate.routes.rate.CRRates;
import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;

public class ABusDecider {
    private final ABus aBus;
    private final CRRates crRates;
    private final BusLineRelation busLineRelation;
    private BusLineRelation.STATUS status;
    private CoverRoute mainlyRoute;
    private RouteScheduled routeScheduled;
    public ABusDecider(ABus aBus){
        this.aBus=aBus;
        busLineRelation=new BusLineRelation(aBus.getBusId(),aBus.getRawLineId());
        crRates=aBus.getCrRates();
        // dependOnCRs must run first, because setBusLineData copies the fields as they are at that
        // moment.
        dependOnCRs();
        setBusLineData();
    }
    private void setBusLineData(){
        busLineRelation.set(status,mainlyRoute,routeScheduled);
    }
    private void dependOnCRs(){
        // An empty cover-rate list means no route index, and the other lists are not checked.
        if(crRates.getCoverRate().size()==0) {
            status=BusLineRelation.STATUS.NO_ROUTE_PLANE_INDEX;
        }else if(crRates.getPossible().size()==0){
            noPossible();
        }else {
            hasPossible();
        }
    }
    private void noPossible(){
        if(crRates.getPossibleSchedule().size()==0){
            if(isNotOperating()) status=BusLineRelation.STATUS.NOT_OPERATING;
            else status=BusLineRelation.STATUS.NO_CANDIDATE;
        }else {
            onlySchedule();
        }
    }
    private void hasPossible(){
        RouteMostPossible routeMostPossible=new RouteMostPossible(aBus);
        // Possible routes can still yield no champion, for example when champion() returns null,
        // so the no-possible rules decide instead.
        if(!routeMostPossible.getChampionCR().isPresent()){
            noPossible();
            return;
        }
        mainlyRoute=routeMostPossible.getChampionCR().get();
        aBus.getBusOffJudgementFactory().getOfflineJudge(mainlyRoute).resetRoundMode();
        if(!mainlyRoute.getRoute().getConstructed()){
            status= BusLineRelation.STATUS.Most_Route_Construct_Error;
            return;
        }
        // One possible route and no schedule candidates leaves nothing to compare. The status is
        // set and routeScheduled stays null.
        if(crRates.getPossible().size()==1&&crRates.getPossibleSchedule().size()==0){
            status= BusLineRelation.STATUS.Only_One_Possible;
            return;
        }
        // Reaching here leaves status null, and the comparison result carries the outcome.
        RouteBusOn routeBusOn =new RouteBusOn(aBus,mainlyRoute);
        routeScheduled =routeBusOn.getRouteScheduled();
    }
    private void onlySchedule(){
        status= BusLineRelation.STATUS.Only_Schedule;
    }
    private boolean isNotOperating(){
        // Only the first entry of the cover-rate list is tested against the threshold.
        return crRates.getCoverRate().get(0).getCoverRouteRate()<Configuration.notOperating;
    }
    public BusLineRelation getBusLineRelation(){
        return busLineRelation;
    }
}
