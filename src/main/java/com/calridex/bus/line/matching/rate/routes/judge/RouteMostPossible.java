/*
 * Picks one champion from the bus's possible cover routes in a single pass. Each candidate is
 * judged offline over the bus's whole data list. The current best is kept unless a candidate
 * qualifies to challenge it and then wins more sure rides in the comparison. A candidate qualifies
 * by having more rounds or by being totally close to the best. The result is computed once in the
 * constructor and exposed as an Optional. It is empty when there are no cover rates or no possible
 * routes.
 */
package com.calridex.bus.line.matching.rate.routes.judge;

import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgement;
import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgementFactory;
import com.calridex.bus.line.matching.rate.routes.compare.OffDiffFactory;
import com.calridex.bus.line.matching.rate.routes.compare.OffJudgeDiff;
import com.calridex.bus.line.matching.rate.routes.compare.PreferredOffJudgement;
import com.calridex.bus.line.matching.rate.routes.compare.PreferredRide;
import com.calridex.bus.line.matching.rate.routes.rate.CRRates;
import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;
import com.calridex.bus.line.matching.rate.routes.similarity.RouteSimilarity;
import com.calridex.bus.line.matching.rate.routes.similarity.SimilarityFactory;

import java.util.Optional;

//在多条可能线路中，选出统计意义上最有可能的一条，后面用来比较其它的排班记录
public class RouteMostPossible {
    private final ABus aBus;
    private final CRRates crRates;
    private final BusOffJudgementFactory busOffJudgementFactory;
    private final OffDiffFactory offDiffFactory;
    private final SimilarityFactory similarityFactory;
    private Optional<CoverRoute> championCR;
    public RouteMostPossible(ABus aBus){
        this.aBus=aBus;
        busOffJudgementFactory=aBus.getBusOffJudgementFactory();
        crRates=aBus.getCrRates();
        offDiffFactory=aBus.getOffDiffFactory();
        similarityFactory=ABus.getSimilarityFactory();
        work();
    }
    private void work(){
        if(check()){
            championCR=Optional.ofNullable(champion());
        }else {
            championCR=Optional.empty();
        }
    }
    private boolean check(){
        if(isEmptyCoverRoute())  return false;
        // Either empty set ends the work before any judgement is built.
        return crRates.getPossible().size()!=0;
    }
    private CoverRoute champion(){
        CoverRoute tempBestCR=null;
        BusOffJudgement tempBestRD=null;
        // -1 means no candidate has been seen yet, so the first candidate becomes the best without
        // a contest.
        int roundNum=-1;
        for(CoverRoute possible:crRates.getPossible()){
            // Uses all data from index 0 to size, with Integer.MAX_VALUE where RouteBusOn passes a
            // route's direction count.
            BusOffJudgement tempRD =busOffJudgementFactory.getOfflineJudge(possible,
                    aBus.getBusDataList(),aBus.getBusLineUnitList(),Integer.MAX_VALUE,0,aBus.getBusDataList().size(),1.0);
            // A candidate qualifies with strictly more rounds, or with at least as many when the
            // best has more than zero. With best 3 and candidate 3 it qualifies. With best 0 and
            // candidate 0 it does not.
            boolean flag=(tempRD.getRoundNum()>roundNum)&&roundNum!=-1;
            flag=flag||(tempRD.getRoundNum()>=roundNum)&&roundNum>0;
            if(tempBestCR!=null) {
                RouteSimilarity routeSimilarity=similarityFactory.getSimilarity(tempBestCR,possible);
                // A route totally close to the current best is always compared, whatever the round
                // counts.
                if(routeSimilarity.getRouteRelation()== RouteSimilarity.Relation.close_totally) flag=true;
            }
            if(roundNum==-1){
                tempBestCR=possible;
                tempBestRD=tempRD;
                roundNum=tempRD.getRoundNum();
            }else if(flag){
                // The similarity passed in is taken between the two judgements' own cover routes.
                OffJudgeDiff offJudgeDiff =offDiffFactory.getOffJudgeDiff(tempBestRD,tempRD,similarityFactory.getSimilarity(tempBestRD.coverRoute,tempRD.coverRoute));
                PreferredOffJudgement preferredOffJudgement = offJudgeDiff.getPreferredOffJudgement();
                // Index 0 counts sure wins for the current best and index 1 for the candidate.
                // Undecided rides count for neither.
                int[] advantage=new int[2];
                if(preferredOffJudgement.preferredRideList!=null) {
                    preferredOffJudgement.preferredRideList.stream().filter(m->m!=null).forEach(m -> {
                        if (m.winLevel == PreferredRide.Level.Best_Sure) advantage[0]++;
                        else if (m.winLevel == PreferredRide.Level.Challenger_Sure) advantage[1]++;
                    });
                    // Best rides missing from the preferred list count as wins for the best. For
                    // example, 10 rides with 7 compared add 3.
                    advantage[0]+=Math.max(0,tempBestRD.rides.size()-preferredOffJudgement.preferredRideList.size());
                }
                // Ties keep the current best, so earlier candidates win equal contests. A null
                // preferred list leaves both counts at zero.
                if(advantage[1]>advantage[0]){
                    tempBestRD =tempRD;
                    tempBestCR=possible;
                    roundNum=tempRD.getRoundNum();
                }
            }
        }
        return tempBestCR;
    }
    private boolean isEmptyCoverRoute(){
        return crRates.getCoverRateMap().size()==0;
    }
    public Optional<CoverRoute> getChampionCR() {
        return championCR;
    }
}
