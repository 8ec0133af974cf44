/*
 * Holds the tallies that OffJudgeDiff builds after comparing two route judgements ride by ride,
 * together with the inputs they refer to. Two-slot arrays use index 0 for the first route and
 * index 1 for the second; winPos has an extra third slot for positions that stayed undecided, and
 * sure counts first wins, second wins and undecided pairs. The constructor keeps the arrays and
 * lists it receives, so a caller that changes them later also changes this object's data.
 */
package com.calridex.bus.line.matching.rate.routes.compare;

import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgement;
import com.calridex.bus.line.matching.rate.offlineUtil.Ride;
import com.calridex.bus.line.matching.rate.routes.similarity.RouteSimilarity;

import java.util.List;
import java.util.Set;

/**
 * 线路中更好的离线判定
 */
public class PreferredOffJudgement {
    public final BusOffJudgement fst;
    public final BusOffJudgement snd;
    public final List<PreferredRide> preferredRideList;
    public final Set<Integer>[] winDir; // 胜利的方向
    public final List<Ride>[] winDirPos;  // 胜利的方向点
    public final List<Integer>[] winPos; // 胜利的方向点的位置
    public final int[] sure; // 确定性判定的数量
    public final boolean[] singleDirDiff; // 判定是否失去了独特的方向
    public final boolean[] hasOnIt; // 判定，中间有没有找到这个点，但是这个点却被判定为on
    public final BusOffJudgement leftBest; //fst中剩余的优势点(snd中没有覆盖这些点)
    /**
     * Indexed like the second judgement's rides; each slot holds the paired first-route ride or
     * null.
     */
    public final Ride[] tempToCompare;
    public final RouteSimilarity routeSimilarity;

    PreferredOffJudgement(BusOffJudgement fst, BusOffJudgement snd, List<PreferredRide> preferredRideList,
                          Set<Integer>[] winDir, List<Ride>[] winDirPos,
                          List<Integer>[] winPos, int[] sure, boolean[] singleDirDiff,
                          boolean[] hasOnIt,
                          BusOffJudgement leftBest,
                          Ride[] tempToCompare,
                          RouteSimilarity routeSimilarity
    ) {
        this.fst = fst;
        this.snd = snd;
        this.preferredRideList = preferredRideList;
        this.winDir = winDir;
        this.winDirPos = winDirPos;
        this.winPos = winPos;
        this.sure = sure;
        this.singleDirDiff = singleDirDiff;
        this.hasOnIt = hasOnIt;
        this.leftBest = leftBest;
        this.tempToCompare = tempToCompare;
        this.routeSimilarity = routeSimilarity;
    }
}
