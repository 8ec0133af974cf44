package com.calridex.bus.line.matching.data;

import com.calridex.bus.line.matching.rate.routes.judge.schedule.RouteScheduled;
import com.calridex.bus.line.matching.rate.routes.judge.schedule.ScheduleInfo;
import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;

/*
*  bus与关联线路 的游戏规则 busDataList
*
* 正值: 正常流程判断结果
* 负值: 在正在哪个逻辑时打断
**/
public class BusLineRelation {
    /**
     * Positive values are normal decisions, negative ones mark the step where judging stopped, and
     * 0 means no candidate line.
     */
    public enum STATUS {
        //范围（-250，250）
        PRE_JUDGED(-250),

        // =0
        NO_CANDIDATE(0),

        // =-1
        NOT_OPERATING(-1),
        //无可用平面索引数据
        NO_ROUTE_PLANE_INDEX(-2),
        //主决策因 单一线路CP （包含除 排班推荐外） 平台使用
        Only_One_CoverBasic(4),
        //主决策因 单一线路POSSIBLE true     平台使用
        Only_One_Possible(5),

        //P 防护: 停车场 RP
        ParkingLot_Best_Win(6),
        //按排班线路判定 * 最优线路点多余备选线路 需优势超安全点数
        Schedule_Best_SingleAdvantage(7),
        //按排班线路判定 * 按备选线路点多于最优线路
        Schedule_Passed_Check(8),
        //PP 大于双门槛且达到效率优先点数 & 最优线路的完整度较高则选最优线路
        Schedule_Only_Best_Integrity(9),

        /**
         * Tolerance decision ranks in the positive group next to the other schedule outcomes.
         */
        Schedule_Tolerance(10),

        //没有上座位点 在异常的raw.linecode中
        Only_RawId(11),

        //无真实 异常线路号的回雁阵型
        Possible_No_Round(-10),
        //不满足pp
        Possible_Not_PointPercent_Possible(-11),
        //线路未过点 latest route = null
        Possible_Not_BestMatchingRate(-12),
        //线路满足 最大pp 平手的话就先按阈值
        Possible_PP_MatchToMost(-13),
        //没有 碾压组的 备选覆盖完整率
        Schedule_Only_Challenger_Integrity(-20),
        // 1. 按备选线路上座位点点数多于最优线路 备选覆盖完整率 碾压
        // 2.  Validation Incomplete route passing stations less
        Schedule_Preferred_Challenger(-21),
        //PP 大于双门槛 & sEntry能进行如下操作：
        //最优线路覆盖完整率 小于efficiencyPriority 点数不多余 safePoint , 覆盖完整率为0 则退出判定
        //否则 备选线路 优势high threshold > 向下高门槛  且 sEntry.size() <= challengerSafe,
        //经两线路 覆盖率 校验 中阈值, 则 线路作为最优线路 between 向上下 , 高低门槛内 找到只有一条线路满足if条件篡位
        Schedule_Preferred_confused(-23),
        /**
         * Value -26 is listed before -24 and -25; declaration order does not follow the numbers,
         * so compare by value, not ordinal.
         */
        Schedule_Confusion_Close_Totally(-26),
        //大于双门槛  并且两路完整度相近即GPS点重合度相近 (与ss保持一致)
        Schedule_Two_Empty(-24),

        //PP 大于双门槛 备选没有碾压的完整率 mostPossible1 - 排班 不等于2
        Schedule_Two_Route_Challenger_Not_CoverTotally(-25),

        //无碾压 最优线路评判
        MostPossible_Not_CoverTotally(-30),
        /**
         * Possible-only variant of the previous status, one step below in the -30 group.
         */
        MostPossible_Not_CoverTotally_Only_Possible(-31),

        //逻辑压进
        //两路完整度相近即点位重合度相近 mostPossible1 - 排班 = 2 (与ss保持一致)
        Only_Schedule(-40),
        //两路点位重合度不相近 只有一条线路大于安全阈值 (与ss保持一致)
        Only_Schedule_Two_Route_Challenger_Not_CoverTotally(-42),
        //两路点位重合度不相近 只有schedule线路大于安全阈值,并包含于mostPossible1 (与ss保持一致)
        Only_Schedule_BestWin(-43),
        //两路点位重合度不相近 只有schedule线路大于安全阈值,并未 包含于mostPossible1
        Only_Schedule_BestWin_Not_CoverTotally(-44),
        //两路点位重合度不相近 均达安全阈值-评判两线路points表现
        Only_Schedule_Two_Route(-45),

        //两路点位重合度不相近 均达非安全阈值-评判两线路points表现
        Schedule_Two_Route(-50),
        //此处为了处理特殊时间段
        Schedule_SpecialTime(-52),
        /**
         * Value -51 sits after -52 in source; both stay inside the [-59,-50] band that isSchedule
         * tests.
         */
        Schedule_Two_Route_SingleAdvantage(-51),

        //线路对比决断后最优线路与判定的线路不一致
        Most_Route_Construct_Error(-60);

        public final int value;
        STATUS(int v) {
            this.value = v;
        }
    }

    //BasicData
    private String busId;
    //原票根信息
    private String rawLineId;
    //判定线路信息
    private CoverRoute mainlyRoute;
    private CoverRoute scheduleRoute = null;
    private ScheduleInfo scheduleInfo = null;
    private RouteScheduled routeScheduled = null;

    //初值为未判定
    private STATUS status = STATUS.PRE_JUDGED;

    public BusLineRelation(String busId, String rawLineId) {
        this.busId = busId;
        this.rawLineId = rawLineId;
    }

    public STATUS getStatus() {
        return status;
    }

    public String getJudgedLine() {
        return mainlyRoute == null ? "-" : mainlyRoute.getRoute().getLineId();
    }

    public String getScheduleLineId() {
        return scheduleRoute == null ? "-" : scheduleRoute.getRoute().getLineId();
    }

    public ScheduleInfo getScheduleInfo() {
        return scheduleInfo;
    }

    public RouteScheduled getRouteScheduled() {
        return routeScheduled;
    }

    /**
     * Without a schedule result the given status and route are used; with one, its status and
     * routes replace both arguments, and occurRoute is ignored.
     */
    public void set(STATUS ustatus, CoverRoute occurRoute, RouteScheduled urouteScheduled) {
        if (urouteScheduled == null) {
            status = ustatus;
            mainlyRoute = occurRoute;
        } else {
            routeScheduled = urouteScheduled;
            status = routeScheduled.getStatus();
            // fstRD holds the judged line and sndRD the scheduled line.
            mainlyRoute = routeScheduled.fstRD.coverRoute;
            scheduleRoute = routeScheduled.sndRD.coverRoute;
            scheduleInfo = routeScheduled.getScheduleInfo();
        }

    }

    /**
     * CSV line: status value, bus id, raw line id, judged line, schedule line, with "-" for a
     * missing line.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(status.value)
                .append(",")
                .append(busId)
                .append(",")
                .append(rawLineId)
                .append(",")
                .append(getJudgedLine());
        if (scheduleRoute != null) {
            stringBuilder.append(",")
                    .append(scheduleRoute.getRoute().getLineId());
        } else {
            stringBuilder.append(",")
                    .append("-");
        }
        return stringBuilder.toString();
    }

    public boolean isSchedule(){
       // True only for the Schedule_Two_Route family, for example -50, -51, -52.
       return  -59<= status.value && status.value <=-50; //[-59,-50]
    }

}
