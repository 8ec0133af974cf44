/*
 * Keeps one RouteSimilarity per pair of cover routes in a HashMap keyed by PairCR, which entries
 * are added to but never removed from.
 */
package com.calridex.bus.line.matching.rate.routes.similarity;

import com.calridex.bus.line.matching.index.PlaneIndexManager;
import com.calridex.bus.line.matching.rate.routes.data.PairCR;
import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;

import java.util.HashMap;
import java.util.Map;

public class SimilarityFactory {
    private  final PlaneIndexManager planeIndexManager;
    private Map<PairCR, RouteSimilarity> similarityMap = new HashMap<>();
    public SimilarityFactory(PlaneIndexManager planeIndexManager){
        this.planeIndexManager = planeIndexManager;
    }

    public RouteSimilarity getSimilarity(CoverRoute fst, CoverRoute snd) {// 这个应该有删除操作，否则太多了
        PairCR pairCR = new PairCR(fst, snd);
        // The stored instance is returned when an equal PairCR key exists; otherwise the new one,
        // whose constructor already ran initRelation, is stored and returned.
        RouteSimilarity routeSimilarity = similarityMap.getOrDefault(pairCR,
                                        new RouteSimilarity(fst, snd, planeIndexManager, true)) ;
        similarityMap.put(pairCR, routeSimilarity);
        return routeSimilarity;
    }
}
