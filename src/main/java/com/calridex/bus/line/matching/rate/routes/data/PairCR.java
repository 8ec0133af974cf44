/*
 * Holds a best and challenger cover route and compares pairs by value, so a pair can key a hash
 * map. Both fields must be non-null, because equals and hashCode call methods on them.
 */
package com.calridex.bus.line.matching.rate.routes.data;

import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;

public class PairCR{
    public final CoverRoute best,challenger;
    public PairCR(CoverRoute best, CoverRoute challenger){
        this.best=best;
        this.challenger=challenger;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PairCR pairCR = (PairCR) o;
        if (!best.equals(pairCR.best)) return false;
        return challenger.equals(pairCR.challenger);
    }

    @Override
    public int hashCode() {
        // Combines the two hashes in order, so a swapped pair usually hashes differently and is
        // never equal.
        int result = best.hashCode();
        result = 31 * result + challenger.hashCode();
        return result;
    }
}
