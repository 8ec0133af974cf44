/*
 * Splits one bus's time-ordered GPS points on a single route into directional rides and gives each
 * point a status, mileage and station context. getJudgedRides drives the work: judgeABus labels
 * points before the line first appears, then repeatedly lets dirEndPos pick a direction and end
 * index and judgeARide scan that span into an ADirJudge. reviseABus then merges those judges into
 * rides with joinTogether, re-judging short isolated pieces in the other direction through
 * diverseDirResult, and calSpeed fills in per-point speeds. The per-bus buffers, lastDeviceTime
 * and the ride counter are instance fields shared by these methods, so one instance must handle
 * its buses one call at a time. The static helpers hold the coordinate-box and speed tests.
 */
package com.calridex.bus.line.matching.rate.offlineUtil;

import com.calridex.bus.line.matching.Configuration;
import com.calridex.bus.line.matching.index.BusLineUnit;
import com.calridex.bus.line.matching.index.PlaneIndexManager;
import com.calridex.bus.line.matching.log.Recorder;
import com.calridex.data.OfflineJudgedBusData;
import com.calridex.data.RawBusData;
import com.calridex.route.tool.route.MileageData;
import com.calridex.route.tool.route.MileageTool;
import com.calridex.route.tool.route.Route;
import com.calridex.route.tool.route.RoutesManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

public class OfflineJudge {
    
    RoutesManager routesManager;
    BufferedWriter resultWriter;
    PlaneIndexManager planeIndexManager;

    /**
     * When false, printABus writes nothing; getJudgedRides always sets it false.
     */
    boolean writeOut = true;

    ArrayList<OfflineJudgedBusData> aBusResultData = new ArrayList<>(); //获得路线之后会被重用覆盖

    /**
     * Copies of the current bus's points and index units, kept so diverseDirResult can re-judge a
     * span without the caller's lists; judgeABus clears them once the bus is revised.
     */
    ArrayList<RawBusData> aBusRawData = new ArrayList<>();
    ArrayList<BusLineUnit> aBusBusLines = new ArrayList<>();
    
    /**
     * Rides collected by divideRides; judgeABus does not clear this list, so it keeps growing
     * across calls on the same instance.
     */
    ArrayList<ADirJudge> aBusRides = new ArrayList<>();
    /**
     * Judges appended by judgeARide, one per scanned span, and then replaced by the merged list on
     * each joinTogether pass.
     */
    ArrayList<ADirJudge> aBusdirJudges = new ArrayList<>();

    protected OfflineJudge(RoutesManager routesManager, PlaneIndexManager planeIndexManager) {
        this.routesManager = routesManager;
        this.planeIndexManager = planeIndexManager;
    }

    /**
     * Decremented by judgeARide for each complete judge whose segment coverage reaches
     * maxCoverSegRation.
     */
    int ridesNum = 2;
    /**
     * Coverage floor for counting a ride; getJudgedRides never lets it drop below
     * ADirJudge.integrityThreshold.
     */
    double maxCoverSegRation;

    /**
     * The static back-reference on ADirJudge is set before any judge is built. On success the
     * caller's two lists come back empty, and the returned list is the shared aBusRides field, not
     * a copy.
     */
    public ArrayList<ADirJudge> getJudgedRides(Route route, int ridesNum, String busId, List<RawBusData> rawBusDatas, List<BusLineUnit> busLineUnits, int startPos, int endPos, double maxCoverSegRation) {
        ADirJudge.setOfflineJudge(this);
        this.ridesNum = ridesNum;
        this.writeOut = false;
        this.maxCoverSegRation = Math.max(maxCoverSegRation, ADirJudge.integrityThreshold);
        this.judgeABus(rawBusDatas, busLineUnits, busId, route.getLineId(),startPos,endPos);
        // Must follow judgeABus, because the rides and their dirResults only exist once
        // divideRides has run.
        calSpeed();
        return aBusRides;
    }

    /**
     * Fills each ride point's speed in km/h from the route-mileage change since the previous point
     * in the same ride. The first point of each ride keeps whatever speed it already had.
     */
    public void calSpeed(){
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        for (ADirJudge dirJudge : aBusRides) {
            ArrayList<OfflineJudgedBusData> list = dirJudge.dirResults;
            for (int j = 1; j < list.size(); j++) {
                OfflineJudgedBusData last = list.get(j - 1);
                OfflineJudgedBusData pos = list.get(j);
                double dis = pos.gpsMileage - last.gpsMileage;
                long p = (pos.deviceTime - last.deviceTime) / 1000;
                double speed = 0;
                // Time is in whole seconds, and backward or zero progress gives 0. Example: 100 m
                // in 10 s gives 3.6 * 100 / 10 = 36 km/h.
                if(p>0 && dis>0){
                    speed = 3.6 * dis / p;
                }
                pos.speed = speed;
            }
            // Runs only after every speed in the ride is set.
            dirJudge.calOverSpeedMileage();
        }
    }

    /**
     * Returns false for empty input or an unknown line. On success it clears the per-bus buffers
     * and the caller's two lists, and it resets lastDeviceTime.
     */
    private boolean judgeABus(List<RawBusData> rawBusDatas, List<BusLineUnit> busLineUnits, String busId, String lineId, int start,int end) {
        //每个车 多个行驶记录
        if (rawBusDatas.size() < 1) {
            return false;
        }
        // Index i of this list always holds the result for raw point i, because judgeARide sets or
        // appends by position.
        aBusResultData = new ArrayList<>(rawBusDatas.size());
        aBusBusLines.addAll(busLineUnits);
        aBusRawData.addAll(rawBusDatas);
        Optional<Route> routeOptional = routesManager.getRoute(lineId);
        if (routeOptional.isPresent()) {
            Route route = routeOptional.get();
            // First index at or after start whose unit contains the line, or the list size if none
            // does.
            int startPos = startPos(rawBusDatas, busLineUnits, lineId,start);
            // errorStatus still runs here, so valid leading points advance lastDeviceTime. A
            // passing point is labelled OFF_ROUTE instead of 1.
            for (int j = 0; j < startPos; j++) {
                int errorStatus = errorStatus(rawBusDatas.get(j));
                OfflineJudgedBusData offlineJudgedBusData = new OfflineJudgedBusData(rawBusDatas.get(j));
                if (errorStatus == 1) {
                    offlineJudgedBusData.status = OfflineJudgedBusData.OFF_ROUTE;
                } else {
                    offlineJudgedBusData.status = errorStatus;
                }
                aBusResultData.add(offlineJudgedBusData);
            }

            int judgedCount = 0;
            int[] lastEndPos_dir = null;
            int lastStartPos = 0;
            do {
                // Returns {last index to scan, direction}. The clamp below keeps the scan from
                // passing the caller's end.
                int[] endPos_dir = dirEndPos(rawBusDatas, busLineUnits, route, startPos);//起码不超过这个段
                endPos_dir[0] = Math.min(endPos_dir[0], end);
                boolean enableEarlyBreak = lastEndPos_dir == null || lastEndPos_dir[0] != endPos_dir[0] || lastEndPos_dir[1] != endPos_dir[1];

                lastEndPos_dir = endPos_dir;
                // judgeARide returns endPos + 1 after a full scan, or the index where it broke.
                // That breaking point is removed and becomes the first point of the next ride.
                startPos = judgeARide(startPos, endPos_dir[0], aBusResultData, rawBusDatas, busLineUnits, endPos_dir[1], route, true, enableEarlyBreak);
                judgedCount++;
                // A ride that consumes no points, such as when end lies before startPos, would
                // repeat forever, so the process exits.
                if(startPos==lastStartPos){
                    Recorder.error("startPos==lastStartPos endless loop, busId: "+busId+","+startPos);
                    System.exit(-1);
                }
                lastStartPos = startPos;
            } while (startPos != rawBusDatas.size() && startPos <= end);

            // reviseABus must run before the clears below, because diverseDirResult re-judges from
            // aBusRawData, aBusBusLines and aBusResultData.
            try {
                //连接每个车的每个趟次
                this.reviseABus(aBusResultData, route);
                this.printABus(aBusResultData);
                aBusRawData.clear();
                aBusBusLines.clear();
                aBusResultData.clear();
                aBusdirJudges.clear();
            } catch (IOException e) {
                Recorder.error(busId);
                e.printStackTrace();
            }
            // Runs even after an IOException, so the next bus's first point is not compared with
            // this bus's device times.
            lastDeviceTime = 0;
            rawBusDatas.clear();
            busLineUnits.clear();

            return true;
        } else {
            return false;
        }
    }

    /**
     * One merge pass over aBusdirJudges. Each valid judge either joins the last kept judge
     * (toCmp), is kept as a new ride, or, when deleteIsolate is set and it looks isolated, is
     * demoted and kept without becoming the new toCmp. Requires a non-empty aBusdirJudges.
     */
    private ArrayList<ADirJudge> joinTogether(Route route, boolean deleteIsolate){
        ArrayList<ADirJudge> waitRevised = new ArrayList<>();
        waitRevised.add(aBusdirJudges.get(0));
        // Index in waitRevised of toCmp; isolated judges are appended without moving it.
        int pos = 0;//waitRevised last
        for (int j = 1; j < aBusdirJudges.size(); j++) {
            ADirJudge temp = aBusdirJudges.get(j);
            ADirJudge toCmp = waitRevised.get(pos);
            // Invalid judges, including those demoted on the previous pass, are left out here, so
            // a demoted judge survives only one more pass unless it sits at index 0.
            if (!temp.isValidate()){
                continue;
            }

            if (temp.isHeadTo(toCmp)) { //头尾相同
                toCmp.addDirResultToThis(temp);
            } else if (!deleteIsolate) {//如果不让删除 直接当路段处理
                waitRevised.add(temp);
                pos++;
            }else if (!temp.isIntegrity() && ((temp.mileage <= 10. || temp.mileage * 10. < toCmp.mileage) && !toCmp.isIntegrity()
                    || j + 2 < aBusdirJudges.size() && aBusdirJudges.get(j + 1).isHeadTo(toCmp) && !aBusdirJudges.get(j + 2).isHeadTo(temp)
                    || j + 2 == aBusdirJudges.size() && aBusdirJudges.get(j + 1).isHeadTo(toCmp))){ //temp独立 前后拆开
            
                // Reached when temp is not integral and is either short (mileage of at most 10, or
                // under a tenth of toCmp's, e.g. 40 against 500) with a non-integral toCmp, or
                // sits between toCmp and a following judge that heads onto toCmp.
                boolean tempFlag = false;//temp加入toCmp标志
                // A non-monotonic judge in the other direction is re-judged. The re-judged version
                // always replaces temp and its slot in aBusdirJudges; betterDir only decides
                // whether it may be merged into toCmp.
                if (!temp.isIncreasedMajor() && temp.dir != toCmp.dir) { //temp 乱跳
                    ADirJudge update = diverseDirResult(temp);
                    if(ADirJudge.betterDir(temp, update) || update.isHeadTo(toCmp) && !ADirJudge.betterDir(update, temp)){
                        temp = update;
                        if (temp.isHeadTo(toCmp)) {//加入toCmp
                            toCmp.addDirResultToThis(temp);
                            tempFlag = true;
                        }
                    }
                    temp = update;
                    aBusdirJudges.set(j,update);
                }
                
                // Not merged: its points get status 2, with stop runs set to 3, and it is marked
                // invalid so the next pass drops it.
                if (!tempFlag) {//temp独立 前后断开
                    reviseHalfRide(temp, route);
                    temp.setValidate(false);
                    waitRevised.add(temp);
                }

            } else {
                waitRevised.add(temp);
                pos++;
            }

        }
        // Writes the pass result back so the next pass iterates the merged list.
        aBusdirJudges.clear();
        aBusdirJudges.addAll(waitRevised);
        return waitRevised;
    }

    //将一辆车的方向判断结果合并为趟次
    private ArrayList<ADirJudge> divideRides(List<OfflineJudgedBusData> offlineJudgedBusDatas, Route route) {
        // Merges in two rounds, each ending when a pass leaves the count unchanged or after five
        // passes. Without deletion first, so plain head-to-tail joins happen before isolated
        // pieces are judged against their neighbours.
        ArrayList<ADirJudge> rides = new ArrayList<>();
        if (aBusdirJudges.size() == 0) {
            return rides;
        }
        ArrayList<ADirJudge> waitRevised = new ArrayList<>();
        
        int joinC;
        for(joinC = 0; joinC < 5; joinC++){//初次合并限制
            int t = waitRevised.size();
            waitRevised = joinTogether(route, false);
            if(waitRevised.size()==t){
                break;
            }
        }
        for(joinC = 0; joinC < 5; joinC++){//长距离 拆分
            int t = waitRevised.size();
            waitRevised = joinTogether(route, true);
            if(waitRevised.size()==t){
                break;
            }
        }
        

        rides.addAll(waitRevised);
        // Appends to aBusRides, which getJudgedRides returns.
        aBusRides.addAll(rides);

        waitRevised.clear(); // release
        return rides;
    }

    /**
     * Returns the judge unchanged for a single-direction route or a judge that isIncreasedMajor.
     * Otherwise it re-judges the same span in the opposite direction and returns that result if
     * betterDir accepts it, or else a fresh judge in the original direction.
     */
    private ADirJudge diverseDirResult(ADirJudge dirJudge) {
        if(dirJudge.route.getDirNum() == 1 || dirJudge.isIncreasedMajor()){
            return dirJudge;
        }
        int size = aBusdirJudges.size();
        int rawDir = dirJudge.dir;
        // Assumes directions are numbered 0 and 1.
        int dir = 1 - rawDir;
        // Keys come in insertion order, which is ascending point index, so the first and last keys
        // bound the span.
        ArrayList<Integer> pos = new ArrayList<>(dirJudge.dirResultMap.keySet());
        int startPos = pos.get(0); //起点
        int endPos = pos.get(pos.size() - 1); //终点

        if (endPos > aBusRawData.size()) {
            endPos = aBusRawData.size();
        }
        // This pass overwrites the span in aBusResultData with opposite-direction results. That is
        // why the fallback below re-judges in the original direction: it rewrites those entries
        // and yields a fresh judge.
        int renewStartPos = judgeARide(startPos, endPos, aBusResultData, aBusRawData, aBusBusLines, dir, dirJudge.route, false, true);
        if (aBusdirJudges.size() > size) {
            ADirJudge tempDirJudge = aBusdirJudges.remove(aBusdirJudges.size() - 1);
            // With statusCheck false judgeARide never breaks, so it scans the whole span and
            // returns endPos + 1.
            if(renewStartPos==endPos+1 && ADirJudge.betterDir(dirJudge, tempDirJudge)) {
                return tempDirJudge;
            }
        }
        // 按原方向重新判断
        judgeARide(startPos, endPos, aBusResultData, aBusRawData, aBusBusLines, rawDir, dirJudge.route, false, true);
        // Takes back the judge that the original-direction pass just appended, so aBusdirJudges
        // keeps its size.
        ADirJudge tempDirJudge = aBusdirJudges.remove(aBusdirJudges.size() - 1);
        return tempDirJudge;
    }
    
    /**
     * Demotes every point of the judge to status 2, then marks long stops as 3.
     */
    private void reviseHalfRide(ADirJudge dirJudge, Route route) {
        ArrayList<OfflineJudgedBusData> offlineJudgedBusDatas = dirJudge.dirResults;
        // 状态转换 [1 及格(到下一站)] -> [2 前/后不到站]
        for (OfflineJudgedBusData offlineJudgedBusData : dirJudge.dirResults) {
            offlineJudgedBusData.status = 2;
        }
        // 停车判断[3]
        reviseStopPoints(offlineJudgedBusDatas);
    }

    private void reviseABus(List<OfflineJudgedBusData> offlineJudgedBusDatas, Route route) {
        /*
         * Function: 车精细过滤修改
         * Parameter: 某辆车车的offlineJudgedBusData数据, route
         * output: offlineJudgedBusData内容中的状态修改
         */
        divideRides(offlineJudgedBusDatas, route);
    }

    /**
     * @param offlineJudgedBusDatas 按时间排列的判断结果
     * @return 里程最长递增子序列的下标
     */
    public static ArrayList<Integer> longestIncreasingSubSequences(ArrayList<OfflineJudgedBusData> offlineJudgedBusDatas) {
        // Finds the longest run of strictly increasing gpsMileage in O(n²) and returns its indices
        // in ascending order. Example: mileages [0, 50, 30, 60] give ranks [1, 2, 2, 3] and
        // indices [0, 1, 3].
        LinkedHashMap<Integer, OfflineJudgedBusData> correctPoints = new LinkedHashMap<>();
        if (offlineJudgedBusDatas.size() == 0) {
            return new ArrayList<>(correctPoints.keySet());
        }
        int[] rank = new int[offlineJudgedBusDatas.size()];
        int[] pre = new int[offlineJudgedBusDatas.size()];
        int maxAscending = 1;
        int maxIndex = 0;

        rank[0] = 1;
        pre[0] = -1;
        OfflineJudgedBusData nowResult;
        for (int j = 1; j < offlineJudgedBusDatas.size(); j++) {
            rank[j] = 1;
            pre[j] = -1;
            nowResult = offlineJudgedBusDatas.get(j);

            // A repeat of the previous mileage inherits its rank and predecessor, so it can stand
            // in for it. Example: [10, 10, 20] returns [0, 2].
            if (nowResult.gpsMileage == offlineJudgedBusDatas.get(j - 1).gpsMileage) {
                rank[j] = rank[j - 1];
                pre[j] = pre[j - 1];
            } else {
                for (int t = 0; t < j; t++) {
                    if (nowResult.gpsMileage > offlineJudgedBusDatas.get(t).gpsMileage) {
                        if (rank[j] < rank[t] + 1) {
                            rank[j] = rank[t] + 1;
                            pre[j] = t;
                        }
                    }
                }
            }

            // The strict comparison keeps the earliest index that reaches the top rank.
            if (rank[j] > maxAscending) {
                maxAscending = rank[j];
                maxIndex = j;
            }
        }

        ArrayList<Integer> tempList = new ArrayList<>();
        // Follows predecessors back from the end, so the list is reversed below.
        for (int j = maxIndex; j != -1; j = pre[j]) {
            tempList.add(j);
        }
        for (int j = tempList.size() - 1; j >= 0; j--) {
            int key = tempList.get(j);
            correctPoints.put(key, offlineJudgedBusDatas.get(key));
        }

        return new ArrayList<>(correctPoints.keySet());
    }

    /**
     * @return 扫描的序列位置
     */
    private int judgeARide(int startPos, int endPos, List<OfflineJudgedBusData> offlineJudgedBusDatas, List<RawBusData> rawBusDatas, List<BusLineUnit> busLineUnits, int dir, Route route, boolean statusCheck, boolean enableEarlyBreak) {
        // Judges points startPos..endPos in direction dir and appends one ADirJudge when any point
        // gets status SURE. With statusCheck true the scan also stops at a long time gap or an
        // implausible mileage jump.
        ADirJudge aDirJudge = new ADirJudge(route);
        int[] drawBack = new int[]{0, 0};
        int nowPos;
        double previousMileage = 0;
        RawBusData lastRawData = null;//用于计算距离上一个是否有偏差
        OfflineJudgedBusData offlineJudgedBusData;
        ArrayList<OfflineJudgedBusData> waitRevised = new ArrayList<>();
        for (nowPos = startPos; nowPos <= endPos; nowPos++) {
            RawBusData rawBusData = rawBusDatas.get(nowPos);
            offlineJudgedBusData = new OfflineJudgedBusData(rawBusData); //判断结果
            
            // Appending assumes nowPos equals the list size, which holds when judgeABus fills
            // points in order.
            if (nowPos >= offlineJudgedBusDatas.size()) {
                offlineJudgedBusDatas.add(offlineJudgedBusData);
            } else {
                offlineJudgedBusDatas.set(nowPos, offlineJudgedBusData); // 替换之前判断完成的进路
            }

            // When statusCheck is false (re-judging in diverseDirResult), every point counts as
            // valid. This keeps the device-time check from being applied twice, since it moves
            // lastDeviceTime forward.
            int errorStatus = statusCheck ? errorStatus(rawBusData) : 1;
            if (errorStatus != 1) {//数据有问题
                offlineJudgedBusData.status = errorStatus;//这里不是0
                continue;
            }

            BusLineUnit busLineUnit = busLineUnits.get(nowPos);
            // A point is off route when its unit has no segments or none for this line and
            // direction.
            if (busLineUnit.routeSegments.size() == 0 || busLineUnit.minSerialIndex(route.getLineId(), dir) == Integer.MAX_VALUE) {
                offlineJudgedBusData.status = OfflineJudgedBusData.OFF_ROUTE;
                continue;
            }else{//尝试计算路上距离
                busLineUnit.routeSegments.stream().filter(routeSegment -> routeSegment.lineId.equals(route.getLineId()) && routeSegment.dir == dir)
                        .forEach(routeSegment -> aDirJudge.addDirSegSerial(routeSegment.segmentSerial));
            }

            // The search window for the next mileage is five times the GPS distance from the last
            // on-route point, or 2000 for the first.
            double disToNext = 2000;
            if(lastRawData != null){
                double gpsDis = rawBusData.gpsPoint.GPSDistance(lastRawData.gpsPoint);
                disToNext = gpsDis * 5;
            }
            MileageData nowMileageData;
            // After more than three backward or stalled steps, the point snaps to its nearest
            // place on the route instead of searching near previousMileage.
            if(drawBack[1] > 3){
                nowMileageData = MileageTool.nearestToRoute(
                        route, dir, rawBusData.gpsPoint
                );
            }else{
                nowMileageData = MileageTool.mileageDataOnRoute(
                        route, dir, rawBusData.gpsPoint,
                        previousMileage,
                        Configuration.disToPreviousError,
                        Configuration.disToRouteError,
                        disToNext
                );
            }
            double nowMileage = nowMileageData.getMileage();

            offlineJudgedBusData.status = OfflineJudgedBusData.SURE;
            offlineJudgedBusData.lineId = route.getLineId();
            offlineJudgedBusData.dir = dir;
            offlineJudgedBusData.gpsMileage = nowMileage;
            offlineJudgedBusData.nextStationNum = route.getNextStationNum(dir, nowMileage);
            offlineJudgedBusData.previousDistance = route.previousDistance(dir, offlineJudgedBusData.nextStationNum, nowMileage);
            offlineJudgedBusData.nextDistance = route.nextDistance(dir, offlineJudgedBusData.nextStationNum, nowMileage);
            // Counts consecutive backward steps. An equal mileage only extends a streak that has
            // already started, and any forward step resets it.
            if (nowMileage < previousMileage) {//里程回退
                drawBack[1]++;
            }else if(nowMileage == previousMileage && drawBack[1]>0){
                drawBack[1]++;
            }else if(nowMileage > previousMileage) {//正常时
                drawBack[1] = 0;
            }

            if (nowMileage < previousMileage && offlineJudgedBusData.status == OfflineJudgedBusData.SURE) {//趟次接近结束
                if(offlineJudgedBusData.nextStationNum != route.getStationNum()[dir] && offlineJudgedBusData.nextStationNum!=-1 && drawBack[0]<=0){
                    drawBack[0] = 0;
                } else {
                    drawBack[0]++;
                }
            }else {
                drawBack[0] = 0;
            }

            //中断方向或退回行驶
            if (drawBack[1] <= 3 || !(nowMileage < previousMileage)) {
                // Once the backward streak passes three, further backward points skip this break
                // test.
                if (waitRevised.size() > 0) {
                    OfflineJudgedBusData last = waitRevised.get(waitRevised.size() - 1);
                    boolean changeDir = false;
                    if(nowMileage < previousMileage){
                        changeDir = tooQuickOnRoute(offlineJudgedBusData, last);
                    }
                    // A gap over Configuration.outRouteSpan, or a backward step faster than 120
                    // km/h, ends the ride.
                    boolean outOfRoute = offlineJudgedBusData.deviceTime - last.deviceTime > Configuration.outRouteSpan || changeDir;
                    // 只在状态检查时中断
                    if (statusCheck && outOfRoute) {
                        // Drops the current point from the results so the next ride re-judges it
                        // as its first point.
                        offlineJudgedBusDatas.remove(offlineJudgedBusDatas.size()-1);
                        break;
                    }
                }
            }

            // Only on-route points update previousMileage and lastRawData; error and off-route
            // points are skipped before this.
            previousMileage = nowMileage;
            lastRawData = rawBusData;
            if(offlineJudgedBusData.status == OfflineJudgedBusData.SURE){
                waitRevised.add(offlineJudgedBusData);
            }
        }

        LinkedHashMap<Integer, OfflineJudgedBusData> dirResultMap = new LinkedHashMap<>();
        for (int j = startPos; j < nowPos; j++) {
            OfflineJudgedBusData temp = offlineJudgedBusDatas.get(j);
            if (temp.status == OfflineJudgedBusData.SURE) {
                dirResultMap.put(j, temp);
            }
        }

        if (dirResultMap.size() != 0) {
            aDirJudge.dir = dir;
            aDirJudge.addResult(dirResultMap);//记录一趟次信息 比如距离等
            aBusdirJudges.add(aDirJudge);
            // Counts rides that are complete and cover enough segments.
            if(aDirJudge.integrity && aDirJudge.getCoverSegRation()>=maxCoverSegRation){
                ridesNum--;
            }
        }
        
        waitRevised.clear();

        // Either endPos + 1 or the index of the breaking point.
        return nowPos;
    }

    /**
     * Groups consecutive too-slow steps into runs and sets status 3 on every point of a run
     * lasting over Configuration.stopTimeMarginError seconds. With a 60 s margin, a run spanning
     * 70 s is marked. Requires a non-empty list.
     */
    private void reviseStopPoints(List<OfflineJudgedBusData> offlineJudgedBusDatas) {
        ArrayList<ArrayList<OfflineJudgedBusData>> stopList = new ArrayList<>();
        ArrayList<OfflineJudgedBusData> temp = new ArrayList<>();
        OfflineJudgedBusData nowData;
        OfflineJudgedBusData lastData = offlineJudgedBusDatas.get(0);
        for (int j = 1; j < offlineJudgedBusDatas.size(); j++) {
            nowData = offlineJudgedBusDatas.get(j);
            // Only the later point of each slow pair joins the run, so the first stopped point
            // keeps its status.
            if (tooSlow(nowData, lastData)) {
               temp.add(nowData);
            } else {
                if(temp.size()!=0){
                    stopList.add(temp);
                }
                temp = new ArrayList<>();
            }
            lastData = nowData;
        }
        if(temp.size()!=0){
            stopList.add(temp);
        }
        for (ArrayList<OfflineJudgedBusData> list : stopList) {
            if(list.size()==0){
                continue;
            }
            if(list.get(list.size()-1).deviceTime - list.get(0).deviceTime > Configuration.stopTimeMarginError*1000.0){
                for (OfflineJudgedBusData m : list){
                    m.status = 3;
                }
            }
        }
    }

    /**
     * For each direction, scans forward while the minimum serial after preSerial does not fall,
     * and returns the direction that reaches furthest with {that stop index - 1, direction}.
     */
    private int[] dirEndPos(List<RawBusData> rawBusDatas, List<BusLineUnit> busLineUnits, Route route, int startPos){
        int dir = 0;
        int maxPos = 0;
        // Near the end of the data it returns the last index with direction 0.
        if(route == null || startPos >= rawBusDatas.size()-1){
            return new int[]{rawBusDatas.size()-1,0};
        }
        int dirNum = route.getDirNum();
        int nowPos;
        boolean whiteAnother = false;
        int whiteAnotherStart=0;
        int whiteAnotherEnd=0;
        int whiteThisLen=0;
        int thisEndPos;
        for (int k = 0; k < dirNum; k++) {
            int preSerial = 0;
            whiteAnother = false;
            whiteAnotherEnd=0;
            whiteAnotherStart=0;
            whiteThisLen=0;
            for (nowPos = startPos; nowPos < rawBusDatas.size(); nowPos++) {
                BusLineUnit busLineUnit = busLineUnits.get(nowPos);
                // Integer.MAX_VALUE skips a point for this direction. A -1 opens a window that
                // later valid serials must outlast.
                int serial = busLineUnit.minAfterSerial(route.getLineId(), k, preSerial);
                if (serial == Integer.MAX_VALUE) {
                    continue;
                }else if(serial== -1 && !whiteAnother){
                    whiteAnother = true;
                    whiteAnotherStart = nowPos;
                }else{
                    if(whiteAnother){
                        whiteThisLen += 1;
                        if(whiteAnotherEnd==0){
                            whiteAnotherEnd = nowPos;
                        }
                        // The window counts from the -1 point to the first valid point after it.
                        // Example: -1 at 12 and valid at 15 give length 3, and the window closes
                        // after four valid points.
                        if(whiteThisLen>whiteAnotherEnd-whiteAnotherStart){
                            whiteAnother = false;
                            whiteAnotherEnd = 0;
                            whiteAnotherStart = 0;
                            whiteThisLen = 0;
                        }
                    }
                    // A falling serial ends the scan for this direction.
                    if(serial<preSerial){
                        break;
                    }else{
                        preSerial = serial;
                    }
                }
            }
            thisEndPos = nowPos;
            // If the window is still open and was not outlasted, the end is cut back to where it
            // opened.
            if(whiteAnother&&(whiteThisLen<(whiteAnotherEnd-whiteAnotherStart))){
                thisEndPos = whiteAnotherStart;
            }
            // A strict comparison, so on a tie the lower direction number wins.
            if(thisEndPos>maxPos){
                maxPos = thisEndPos;
                dir = k;
            }
        }
        // The stop index is the first point not in the ride, so subtracting one makes the bound
        // inclusive.
        return new int[]{maxPos-1, dir};
    }

    /**
     * Returns the first index from start whose unit contains the line, or busLineUnits.size() if
     * none does.
     */
    private int startPos(List<RawBusData> rawBusDatas, List<BusLineUnit> busLineUnits, String lineId, int start) {
        BusLineUnit unit;
        for (int j = start; j < busLineUnits.size(); j++) {
            unit = busLineUnits.get(j);
            if (unit.containLine(lineId)) {
                break;
            } else {
                start++;
            }
        }
        return start;
    }

    /**
     * Writes one line per result with a CRLF ending and flushes once at the end.
     */
    private void printABus(List<OfflineJudgedBusData> offlineJudgedBusDatas) throws IOException {
        if (! writeOut) {
            return;
        }
        for (OfflineJudgedBusData offlineJudgedBusData:offlineJudgedBusDatas){
            resultWriter.write(offlineJudgedBusData+"\r\n");
        }
        resultWriter.flush();
    }

    /**
     * Device time in milliseconds of the last passing point; -1 before the first bus and 0 after
     * each.
     */
    private long lastDeviceTime = -1;

    /**
     * Returns -3 outside the region box, and -2 when device time differs from receive time by more
     * than 5 minutes or goes backward. Only passing points move lastDeviceTime forward.
     */
    private int errorStatus(RawBusData busData) {
        int errorStatus = 1;
        if (! inChinaRegion(busData.gpsPoint.lon, busData.gpsPoint.lat)) {
            return OfflineJudgedBusData.GPS_ERROR;
        } else if (Math.abs(busData.deviceTime - busData.receiveTime) > 5 * 60 * 1000) {//五分钟以上
            return OfflineJudgedBusData.TIME_ERROR;
        }else if(busData.deviceTime<lastDeviceTime){
            return OfflineJudgedBusData.TIME_ERROR;
        }
        // Equal device times pass. Example: with lastDeviceTime at 1000, a point at 900 fails and
        // the value stays 1000.
        lastDeviceTime = busData.deviceTime;
        return errorStatus;
    }

    //GPS判断
    public static boolean inChinaRegion(double lon, double lat) {
        // All bounds are exclusive, so a point exactly on an edge fails.
        return lon > 73.666 && lat > 4 && lat < 53.5 && lon < 135.834;
    }
    
    //靠里程判断
    public static boolean tooQuickOnRoute(OfflineJudgedBusData nowPos, OfflineJudgedBusData previousPos) {
        // Millisecond difference truncated to whole seconds; under a second counts as zero.
        Long deltaTime = (nowPos.deviceTime - previousPos.deviceTime) / 1000;
        if (deltaTime == 0) {//可能的重传
            return false;
        }
        double dis = Math.abs(nowPos.gpsMileage - previousPos.gpsMileage);
        double speed = dis / deltaTime * 3.6;//单位为米/秒(*3.6=km/h)
        // Example: 400 m of route mileage in 10 s is 144 km/h, so this returns true. A negative
        // time gives a negative speed and returns false.
        return speed > 120.0;
    }

    /**
     * Breaks a ride after a gap of at least six whole minutes with a lower next-station number, or
     * on a 120 km/h jump unless the point clearly fell back before the previous station.
     */
    private boolean rideJudgeBreak(OfflineJudgedBusData nowPos, OfflineJudgedBusData previousPos) {
        // Integer division: a 5 min 59 s gap gives 5 and does not count.
        if((nowPos.deviceTime - previousPos.deviceTime) / 1000/60>5 && nowPos.nextStationNum < previousPos.nextStationNum){//超过5min 并退回站前
            return true;
        }
        boolean flag = tooQuickOnRoute(nowPos, previousPos);
        if(!flag){
            return false;
        }
        
        if(nowPos.gpsMileage < previousPos.gpsMileage - Configuration.disToPreviousError && nowPos.nextStationNum < previousPos.nextStationNum){//明显退回站前
            return false;
        }
        return flag;
    }

    /**
     * Uses straight-line GPS distance, not route mileage. A repeat within one second counts as
     * slow. Example: 10 m in 10 s is 3.6 km/h, which is slow.
     */
    public static boolean tooSlow(OfflineJudgedBusData nowPos, OfflineJudgedBusData previousPos) {
        Long deltaTime = (nowPos.deviceTime - previousPos.deviceTime) / 1000;
        if (deltaTime == 0) {//可能的重传
            return true;
        }
        double dis = nowPos.gpsPoint.GPSDistance(previousPos.gpsPoint);
        double speed = dis / deltaTime * 3.6;//单位为米/秒(*3.6=km/h)
        return speed < 5.0;
    }

    /**
     * Same test on raw points.
     */
    public static boolean tooSlow(RawBusData nowPos, RawBusData previousPos) {
        Long deltaTime = (nowPos.deviceTime - previousPos.deviceTime) / 1000;
        if (deltaTime == 0) {//可能的重传
            return true;
        }
        double dis = nowPos.gpsPoint.GPSDistance(previousPos.gpsPoint);
        double speed = dis / deltaTime * 3.6;//单位为米/秒(*3.6=km/h)
        return speed < 5.0;
    }
    
    public void delete() {
        
    }
}
