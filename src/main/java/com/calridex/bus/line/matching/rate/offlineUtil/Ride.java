/*
 * Holds one bus boarding segment as a closed position interval [start, end] with its direction,
 * both copied from an ADirJudge, plus an index into that judge's direction results. It offers a
 * point test, an overlap test and an overlap length, and identity comes only from the ADirJudge.
 */
package com.calridex.bus.line.matching.rate.offlineUtil;

import com.calridex.data.OfflineJudgedBusData;

import java.util.LinkedHashMap;

/**
 * 一段公交上车路段，它包含头和尾两个属性，公交上下车的结果即在这段路上，逻辑上为一个区间
 * 每个子结果的判定结果都存在判定结果集（results）中
 */
public class Ride {
    public final int start;
    public final int end;
    /**
     * Equals end - start, so a ride covering a single position has lenPos 0.
     */
    public final int lenPos;    // 位置上的跨度
    public final int dir;
    public final ADirJudge aDirJudge;
    public final int indexOfDirResults;
    /**
     * Insertion-ordered per-position judged data; package-private so same-package code fills it
     * after construction.
     */
    LinkedHashMap<Integer, OfflineJudgedBusData> results = new LinkedHashMap<>();

    public Ride(ADirJudge aDirJudge, int indexOfDirResults) {
        dir = aDirJudge.dir;
        start = aDirJudge.startPos;
        end = aDirJudge.endPos;
        this.aDirJudge = aDirJudge;
        this.indexOfDirResults = indexOfDirResults;
        this.lenPos = end - start;
    }

    public boolean contains(int pos) {
        return pos >= start && pos <= end;
    }

    /**
     * Both bounds are inclusive, so rides that only touch at one endpoint, such as [10,20] and
     * [20,30], count as intersecting.
     */
    public boolean isIntersect(Ride that) {
        boolean result = false;
        if (this.start >= that.start && this.start <= that.end
        )
            result = true;
        if (that.start >= this.start && that.start <= this.end
        )
            result = true;
        return result;
    }

    public int intersectLen(Ride that) {
        if (isIntersect(that)) {
            if (that.start >= this.start && that.end <= this.end) {
                return that.end - that.start;
            } else if (that.start <= this.start && that.end >= this.end) {
                return this.end - this.start;
            } else {
                // Partial overlap: for this [10,20] and that [15,30], min(20-15, 30-10) gives 5;
                // touching rides give 0 here too.
                return Math.min(this.end - that.start, that.end - this.start);
            }
        } else {
            return 0;
        }
    }
    /**
     * Hash and equality use only aDirJudge, so two Rides built from the same ADirJudge with
     * different indexOfDirResults are equal.
     */
    @Override
    public int hashCode() {
        return 39 + 17 * aDirJudge.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Ride)) {
            return false;
        }
        Ride ride = (Ride) o;
        return ride.aDirJudge.equals(this.aDirJudge);
    }
}
