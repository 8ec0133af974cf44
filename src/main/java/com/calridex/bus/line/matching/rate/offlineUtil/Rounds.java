/*
 * Counts how many rounds a bus made on a covered route from its ordered list of rides.
 * Construction runs work(): prepare() marks each gap between consecutive rides as mergeable or
 * not, then each mode method stores its count into modeRoundNum, so all three modes are present
 * once construction ends. The selected mode is a static field shared by every instance.
 * beginWithStrictMode resets it, setModeDependMostMatch may relax it, and getRoundNum() reads it,
 * so calls on one instance change what later calls on any other instance return.
 */
package com.calridex.bus.line.matching.rate.offlineUtil;

import com.calridex.bus.line.matching.Configuration;
import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;
import com.calridex.data.RawBusData;
import com.calridex.route.tool.route.MileageData;
import com.calridex.route.tool.route.MileageTool;
import com.calridex.route.tool.route.Route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Rounds {
    /**
     * A Round
     * 每个方向上相邻的两段子结果，如果它们满足条件：
     * 1.相邻的子结果之间偏离线路的距离大于Configuration.loseMileage
     * 2.间隔的时间>10分钟
     * 3.间隔的点数超过min(20, 当前段点数的1/3)
     * 即判定它们为跟中间部分行驶无关的额外开销（公交中途下车再上车），此时就不能合并，否则就将其合并
     * 统计所有A Round 之和作为当前公交线路判定的圈数
     * <p>
     * Half Round
     * 循环线路为Ride的段数；非循环线路为可合并的间隔数
     * 只能作为判断圈数的参考
     * <p>
     * Integrity
     * 所有有公交的Ride总和作为Integrity
     * 它是A Round的上限。
     */

    public static enum RoundMode {
        A_ROUND, HALF_ROUND, INTEGRITY
    }
    
    private final CoverRoute coverRoute;
    private final List<Ride> rides;
    private Map<RoundMode, Integer> modeRoundNum =new HashMap<>();
    private final ABus aBus;
    /**
     * Static, not per instance.
     */
    private static RoundMode mode = RoundMode.A_ROUND;

    public Rounds(BusOffJudgement busOffJudgement) {
        this.rides = busOffJudgement.rides;
        this.coverRoute = busOffJudgement.coverRoute;
        this.aBus = busOffJudgement.aBus;
        work();
    }

    public Rounds(ABus aBus, CoverRoute coverRoute, List<Ride> rides) {
        this.aBus = aBus;
        this.coverRoute = coverRoute;
        this.rides = rides;
        work();
    }

    private void work() {
        prepare();
        modeARound();
        modeHalfRound();
        modeIntegrity();
    }

    /**
     * One entry per adjacent ride pair, true when the gap may be merged; it has rides.size() - 1
     * entries, and none for zero or one ride.
     */
    private List<Boolean> gapAcceptList = new ArrayList<>();

    private void prepare() {
        if (rides.size() < 1) {
            return;
        }
        // Reached only with at least one ride, so the array size is never negative.
        boolean[] acceptableGap = new boolean[rides.size() - 1];

        for (int j = 1; j < rides.size(); j++) {
            Ride now = this.rides.get(j);
            Ride pre = this.rides.get(j - 1);
            acceptableGap[j - 1] = !extraMileageError(pre, now);
            gapAcceptList.add(acceptableGap[j - 1]);
        }
    }

    private void modeARound() {

        int round = 0;

        // In both branches an empty gap list leaves the count at 0.
        boolean circle = this.coverRoute.isCycle();
        if (circle) {
            /**
             * 循环路线可以从中间某个点为端点作为起止绕一圈回去，所以即使因为额外距离等原因拆分成两段也不会被计算在Ride段数中
             * 这里统计Ride段之间能够合并成为A Round的间隔数量
             */
            for (boolean t : gapAcceptList) {
                if (t) {
                    round++;
                }
            }

        } else {
            /**
             * 非循环线路，如果断开则无法绕回来。
             * 这里对连续能够合并的间隔，每两个计为一圈
             */
            int success = 0;
            // Runs of mergeable gaps count one round per two gaps; with gaps T,T,T,F,T,T the run
            // of three adds 1, the break resets, and the final run of two adds 1 after the loop,
            // giving 2.
            for (int j = 0; j < gapAcceptList.size(); j++) {
                if (gapAcceptList.get(j)) {
                    success++;
                } else {
                    round += success / 2;
                    success = 0;
                }
            }
            // Adds the last run, which no unmergeable gap closed inside the loop.
            round += success / 2;
        }

        modeRoundNum.put(RoundMode.A_ROUND, round);
    }

    private void modeHalfRound() {

        boolean circle = this.coverRoute.isCycle();
        int round = 0;
        if (circle) {
            /**
             * 上下限的计数，不存在于原结果，所以需要另外计数
             */
            round = rides.size();
        } else {
            /**
             * 非循环线路，与之前Ride连接非合理的Ride段也非合理段。
             */
            for (int j = 0; j < gapAcceptList.size(); j++) {
                if (gapAcceptList.get(j)) {
                    round++;
                }
            }
        }
        modeRoundNum.put(RoundMode.HALF_ROUND, round);
    }

    private void modeIntegrity() {
        modeRoundNum.put(RoundMode.INTEGRITY, rides.size());
    }

    /**
     * 判断前后两段之间的间隔是否为额外开销：偏离线路距离过大、间隔时间超过10分钟且间隔点数过多
     *
     * @param pre 前方公交上车段
     * @param now 当前计算公交上车段
     * @return 两段之间的间隔是否为不可合并的额外开销
     */
    private boolean extraMileageError(Ride pre, Ride now) {
        // Ride positions are used directly as indices into the bus's raw data list, so the gap
        // covers the points strictly between pre.end and now.start.
        Route route = this.coverRoute.getRoute();

        final int start = pre.end;
        final int end = now.start;

        // 木有分段
        List<RawBusData> rawBusDataList = aBus.getBusDataList();
        final RawBusData startData = rawBusDataList.get(start);
        final RawBusData endData = rawBusDataList.get(end);

        boolean disTooLargeFlag = false;

        double gapLength = 0.0;
        double gapMileage = 0.0;

        // gapLength ends as the largest distance from route, over every gap point and every route
        // direction.
        for (int t = start + 1; t < end; t++) {
            for (int td = 0; td < route.getDirNum(); td++) {
                MileageData mileageData = MileageTool.mileageDataOnRoute(
                        route, td, rawBusDataList.get(t).gpsPoint, 0,
                        Configuration.disToPreviousError, Configuration.disToRouteError
                );
                //todo 计算后续距离
                if (mileageData.getDis() > gapLength) {
                    gapLength = mileageData.getDis();
                }
            }
            gapMileage += rawBusDataList.get(t).gpsPoint.GPSDistance(rawBusDataList.get(t - 1).gpsPoint);
        }

        if (gapLength > Configuration.loseMileage) {
            disTooLargeFlag = true;
        }

        boolean timeTooLargeFlag;
        long deltaTime = endData.deviceTime - startData.deviceTime;
        // Integer division truncates, so a gap of 10 min 59 s becomes 10 and is not over the
        // limit.
        deltaTime = deltaTime / 1000 / 60;//ms到分钟
        timeTooLargeFlag = deltaTime > 10;

        // All three conditions must hold. For example, if now spans 30 positions, min(20, 30/3) is
        // 10, so the gap needs more than 10 positions, besides being far from the route and over
        // 10 minutes.
        return disTooLargeFlag && timeTooLargeFlag && now.start - pre.end > Math.min(20, (now.end - now.start) / 3);
    }


    public int getRelaxRoundNum() {
        // With no rides both counts are 0; otherwise INTEGRITY is at least 1.
        return Math.max(modeRoundNum.get(RoundMode.HALF_ROUND), modeRoundNum.get(RoundMode.INTEGRITY));
    }

    public int getRoundNum(RoundMode mode) {
        return modeRoundNum.get(mode);
    }


    public int getRoundNum() {
        // Uses the shared static mode, not a per-instance one.
        return modeRoundNum.get(mode);
    }

    /**
     * 这里先干一下
     * 碰到一个问题，圈数应该怎么计算比较好？
     * 之前的方式是走的里程相比上车时间少，即可能公交上车却没动，在当前是不被允许的
     * 那么接下来的问题是HALF_ROUND与A_ROUND之间的问题，特别是A_ROUND面对一个圈以内的判定时，只会返回0
     * 那难道就对绕外圈的叶子们不友好吗？
     * 它们应该在假如与其他线路绕同样的圈数时被判定为错误线路而无法强化其上车过程确认或者完全佐证其非该条线路？
     * 要不就在这里干一下，先把当前款式的叶子们心态放平
     */
    public void setModeDependMostMatch() {
        // Changes nothing when A_ROUND is nonzero. A relaxed count of 0 means there are no rides,
        // and INTEGRITY is then 0 as well.
        if (modeRoundNum.get(RoundMode.A_ROUND) == 0) {
            if (getRelaxRoundNum() != 0) {
                mode = RoundMode.HALF_ROUND;
            } else {
                mode = RoundMode.INTEGRITY;
            }
        }
    }


    public static void beginWithStrictMode() {
        mode = RoundMode.A_ROUND;
    }

}
