/*
 * Caches one OffJudgeDiff per pair of cover routes for a single bus. The first request for a pair
 * builds the diff with the bus's BusOffJudgementFactory, and later requests return the cached
 * object even when a different similarity is passed. The SimilarityFactory overload looks up the
 * similarity first, then delegates.
 */
package com.calridex.bus.line.matching.rate.routes.compare;

import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgement;
import com.calridex.bus.line.matching.rate.routes.data.PairCR;
import com.calridex.bus.line.matching.rate.routes.similarity.RouteSimilarity;
import com.calridex.bus.line.matching.rate.routes.similarity.SimilarityFactory;

import java.util.HashMap;
import java.util.Map;

public class OffDiffFactory {
    private final ABus aBus;

    private Map<PairCR, OffJudgeDiff> offJudgeDiffMap = new HashMap<PairCR, OffJudgeDiff>();

    public OffDiffFactory(ABus aBus) {
        this.aBus = aBus;
    }

    public OffJudgeDiff getOffJudgeDiff(
            BusOffJudgement fst,
            BusOffJudgement snd,
            RouteSimilarity similarity
    ) {
        // The key uses only the two cover routes, so the judgements and similarity are read only
        // on a cache miss.
        PairCR pairCR = new PairCR(fst.coverRoute, snd.coverRoute);
        if (offJudgeDiffMap.containsKey(pairCR)) {
            return offJudgeDiffMap.get(pairCR);
        }
        OffJudgeDiff offJudgeDiff = new OffJudgeDiff(fst, snd, similarity, aBus.getBusOffJudgementFactory());
        offJudgeDiffMap.put(pairCR, offJudgeDiff);
        return offJudgeDiff;
    }
    
    public OffJudgeDiff getOffJudgeDiff(
            BusOffJudgement fst,
            BusOffJudgement snd,
            SimilarityFactory similarityFactory
    ) {
        // The similarity is looked up on every call, even when the pair is already cached and the
        // result goes unused.
        RouteSimilarity similarity = similarityFactory.getSimilarity(fst.coverRoute, snd.coverRoute);
        return getOffJudgeDiff(fst, snd, similarity);
    }

}
