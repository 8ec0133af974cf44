/*
 * Turns one bus line's GPS polylines and station lists, for up to two directions, into a mileage
 * for each station along its own polyline. construct runs the build: it counts the directions and
 * points the routes and stations arrays at the per-direction lists. It then drops consecutive
 * duplicate GPS points, accumulates breakpoint mileage and projects each station onto the line
 * through MileageTool. Out-of-order projections are then repaired and an ascending order is
 * forced, with the result written back to each BusStation. afterReadFromJson is the other entry,
 * reusing mileages already on the stations, and one of the two must run before the stationMileage
 * lookups.
 */
package com.calridex.route.tool.route;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calridex.route.tool.log.MyLogManager;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.HashMap;

//线路类，公交数据的结构化的存储
public class Route {
    int serial;//serial序列号

    @SerializedName("number")
    @Expose
    String lineId;//线路id

    @SerializedName("name")
    @Expose
    String lineName;//线路名

    @Expose
    String start1;//一行上午首班时间

    @Expose
    String end1;//一行晚上末班时间

    @Expose
    String start2;//二行上午首班时间

    @Expose
    String end2;//二行晚上末班时间

    //标示该线路是昼班还是夜班，为null时由首末班时间计算
    Boolean isDay = null;

    //白天到白天的班次
    Boolean amToam = false;

    //站点里程是否递增
    Boolean increased = true;

    //里程计算是否成功
    Boolean constructed = true;

    @Expose
    ArrayList<GPSPoint> routes1 = new ArrayList<>();//一行的GPS坐标点

    @Expose
    ArrayList<GPSPoint> routes2 = new ArrayList<>();//二行的GPS坐标点

    /**
     * construct stores routes1 and routes2 themselves here, not copies, so the duplicate removal
     * in checkBreakPoints also shortens routes1 and routes2.
     */
    ArrayList<GPSPoint>[] routes = new ArrayList[2];

    @Expose
    ArrayList<BusStation> stations1 = new ArrayList<>();//上行公交站点

    @Expose
    ArrayList<BusStation> stations2 = new ArrayList<>();//下行公交站点

    /**
     * construct stores stations1 and stations2 themselves, while afterReadFromJson stores shallow
     * copies; either way the BusStation objects are shared, so setMileage on them is visible
     * through stations1 and stations2.
     */
    ArrayList<BusStation>[] stations = new ArrayList[2];

    /**
     * Counts the non-empty GPS lists; every per-direction mileage loop only visits indices below
     * it.
     */
    int dirNum;//方向数目

    int[] stationNum = new int[2];  //站点个数

    double[] sumRouteMileage = new double[2];
    double[] sumStationsMileage = new double[2]; //上行下行总站点里程

    /**
     * Entry j is the distance along the polyline from its first point to point j, so entry 0 is
     * always 0.0.
     */
    ArrayList<Double>[] breakPointMileage = new ArrayList[2];//脊线各折点的累计里程
    /**
     * Indexed like stations[k], so stationMileage[k].get(j) belongs to stations[k].get(j).
     */
    ArrayList<Double>[] stationMileage = new ArrayList[2];//各方向按序列号存站点里程

    StringBuilder errorMessage = new StringBuilder();

    /**
     * Static, so one writer is shared by every Route; when it is null the repair steps only log
     * through MyLogManager.
     */
    static BufferedWriter errorWriter = null;

    private final String noon = "12:00";
    public static void setErrorWriter(BufferedWriter errorWriter) {
        Route.errorWriter = errorWriter;
    }

    public ArrayList<BusStation>[] getStations() {
        return stations;
    }

    public int[] getStationNum() {
        return stationNum;
    }



    /**
     * Expects a fresh instance: dirNum is incremented rather than assigned, so it counts up from
     * whatever value it held before the call.
     */
    public boolean construct(int serial){
        this.serial = serial;
        if(routes1.size() > 0){
            dirNum++;
        }
        if(routes2.size() > 0){
            dirNum++;
        }
        stationNum[0] = stations1.size();
        stationNum[1] = stations2.size();
        routes[0] = routes1;
        routes[1] = routes2;
        stations[0] = stations1;
        stations[1] = stations2;
        breakPointMileage[0] = new ArrayList<>();
        breakPointMileage[1] = new ArrayList<>();
        stationMileage[0] = new ArrayList<>();
        stationMileage[1] = new ArrayList<>();
        // Duplicates go first so that the cumulative breakpoint mileage and the station
        // projections only see distinct consecutive points.
        checkBreakPoints();
        constructed = mileageCalculate();
        return constructed;

    }

    /**
     * Rebuilds the lookup state from stations whose mileage is already set, without projecting
     * anything; dirNum is 2 only when routes2 has points.
     */
    public void afterReadFromJson(){
        if(routes2.size() != 0){
            dirNum = 2;
        }
        else{
            dirNum = 1;
        }
        isDay = getIsDay();
        stations[0] = new ArrayList<>(stations1);
        stationNum[0] = stations1.size();
        stationMileage[0] = new ArrayList<>();
        // stationMileage takes the stored mileages in list order, so the binary search in
        // getNextStationNum relies on them already being ascending.
        stations1.forEach(m->stationMileage[0].add(m.getMileage()));
        if(dirNum == 2){
            stations[1] = new ArrayList<>(stations2);
            stationNum[1] = stations2.size();
            stationMileage[1] = new ArrayList<>();
            stations2.forEach(m->stationMileage[1].add(m.getMileage()));
        }
    }

    //确认连续的两个breakpoint不相同
    private void checkBreakPoints(){
        // Covers both directions whatever dirNum is; an empty list just skips the inner loop.
        for(int k = 0; k <= 1; k++){
            ArrayList<Integer> deletePos = new ArrayList<>();
            for(int j = 1; j < routes[k].size(); j++){
                // Points count as repeated only on exact equality of both lat and lon.
                if(routes[k].get(j).lat == routes[k].get(j - 1).lat
                        && routes[k].get(j).lon == routes[k].get(j - 1).lon){
                    deletePos.add(j);
                }
            }
            if(deletePos.size() > 0){
                MyLogManager.routeErrorTrace(lineId + ":" + k + "方向" + " 脊线上GPS点重复！" + deletePos);
            }
            for(int j = 0; j < deletePos.size(); j++){
                // Each earlier removal shifts later indices left by one, so the j-th stored
                // position is reduced by j; for repeats at [2, 3], index 2 is removed twice.
                routes[k].remove(deletePos.get(j) - j);
            }
        }
    }

    /**
     * Candidate lists from MileageTool, one per station, appended for direction 0 and then
     * direction 1 in a single flat list.
     */
    ArrayList<ArrayList<MileageData>> segSerialMileage = new ArrayList<>();
    /**
     * segSerial[k].get(j) is the candidate chosen for station j, kept index-aligned with
     * stations[k] for the later re-projection.
     */
    ArrayList<MileageData>[] segSerial = new ArrayList[2];//分方向存最匹配的站点

    //带segmentserial方式匹配站点里程
    private boolean stationsMileage(){
        segSerial[0] = new ArrayList<>();
        segSerial[1] = new ArrayList<>();
        segSerialMileage = new ArrayList<>();
        try{
            for(int k = 0; k < dirNum; k++) {
                // The first station of each direction gets Integer.MIN_VALUE as its previous
                // mileage; later stations get the mileage chosen for the station before them.
                double previousMileage = Integer.MIN_VALUE;
                int preSegSerial = 0;
                for (int j = 0; j < stations[k].size(); j++) {
                    ArrayList<MileageData> nowSta = MileageTool.stationsMileageOnRoute(this, k, new GPSPoint(stations[k].get(j).lon, stations[k].get(j).lat), previousMileage);

                    //求一个最符合条件的数据加到站点里程
                    //匹配到的站点信息放入seqSerial
                    segSerialMileage.add(nowSta);
                    double nowMileage = Double.MAX_VALUE;
                    double dis = Double.MAX_VALUE;
                    int minDis = -1;
                    for (int t = 0; t < nowSta.size(); t++) {
                        MileageData mileageData = nowSta.get(t);
                        // preSegSerial is raised while scanning, so each later candidate must lie
                        // on a segment at least as far along as the current best and also be
                        // closer to win.
                        if (mileageData.segmentSerial >= preSegSerial && mileageData.dis < dis) {
                            dis = mileageData.dis;
                            preSegSerial = mileageData.segmentSerial;
                            nowMileage = mileageData.mileage;
                            minDis = t;
                            if (segSerial[k].size() <= j) {
                                segSerial[k].add(mileageData);
                            } else {
                                segSerial[k].set(j, mileageData);
                            }
                        }
                    }
                    if (minDis != -1) {
                        nowSta.get(minDis).accept = true;
                    }
                    // When no candidate qualified, the first candidate is taken, which throws if
                    // MileageTool returned none.
                    if (nowMileage == Double.MAX_VALUE) {
                        nowMileage = nowSta.get(0).mileage;
                        preSegSerial = nowSta.get(0).segmentSerial;
                        nowSta.get(0).accept = true;
                    }
                    if (nowMileage == Double.MAX_VALUE) {
                        return false;
                    }
                    previousMileage = nowMileage;
                    stationMileage[k].add(nowMileage);
                    // Covers the fallback case, where the loop above added nothing for this
                    // station, keeping segSerial[k] one entry per station.
                    if (segSerial[k].size() <= j) {
                        segSerial[k].add(nowSta.get(0));
                    }

                }
            }
        }catch (Exception ex){
            // Any exception, including the empty-candidate case, marks the whole mileage build as
            // failed.
            MyLogManager.routeErrorRecord(ex.getMessage());
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    //修正投影里程
    private void revisedStationsMileage(){
        // Used as the previous match when a gap starts before the first station, so MileageTool
        // has no lower bound from behind.
        MileageData minData = new MileageData(Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE);
        for(int k = 0; k < dirNum; k++){
            int[] rank = new int[stations[k].size()];
            int[] pre = new int[stations[k].size()];
            int maxAscending = 1;
            int maxIndex = 0;

            // Dynamic programming for the longest non-decreasing run: rank[j] is its length ending
            // at station j; for mileages [0, 500, 300, 800] the ranks are 1, 2, 2, 3.
            for(int j = 0; j < stations[k].size(); j++){//从前往后扫描最长递增子序列
                rank[j] = 1;
                pre[j] = -1;
                double tempMileage = stationMileage[k].get(j);
                for(int t = 0; t < j; t++){
                    if(tempMileage >= stationMileage[k].get(t) && rank[j] < rank[t] + 1){
                        rank[j] = rank[t] + 1;
                        pre[j] = t;
                    }
                }
                if(rank[j] > maxAscending){
                    maxAscending = rank[j];
                    maxIndex = j;
                }
            }
            // Ranks equal to the station count mean the mileages are already non-decreasing, so
            // nothing is re-projected.
            if(maxAscending == stations[k].size()){//最长递增子序列长度等于队长，里程已递增，不需要修正
                continue;
            }
            HashMap<Integer,ArrayList<Integer>> rankMap = new HashMap<>();
            for(int j = 0; j < stations[k].size(); j++){
                ArrayList<Integer> list;
                if(rankMap.containsKey(rank[j])){
                    list = rankMap.get(rank[j]);
                }
                else{
                    list = new ArrayList<>();
                    rankMap.put(rank[j],list);
                }
                list.add(j);//rank相同的点作为一个list里的元素
            }
            // A rank held by a single station marks an anchor; in the example rank 2 is shared by
            // stations 1 and 2, so the anchors are 0 and 3. Anchors come out in index order
            // because any higher-ranked station is reached through the lone station of each lower
            // rank.
            ArrayList<Integer> correctPoints = new ArrayList<>();//取rank值所对应的点数为1的，为修正的基准点
            for(int j = 1; j <= maxAscending; j++){
                //找出这些rank值所对应的二维ArrayList，如果二维ArrayList只有一个元素，则该点为正确点
                ArrayList<Integer> list = rankMap.getOrDefault(j,new ArrayList<>());
                if(list.size() == 1){
                    correctPoints.add(list.get(0));
                }
            }
            // With no anchor, this direction is left uncorrected and the next one is tried.
            if(correctPoints.size() == 0){//未找到基准点
                continue;
            }
            // Stations after the last anchor are re-projected forward, each one bounded by the
            // match of the station before it.
            int begin = correctPoints.get(correctPoints.size() - 1);
            double previousMileage = stationMileage[k].get(begin);
            double nextMileage = Integer.MAX_VALUE;

            //取最后一个基准点往后重新投影
            MileageData previousData = segSerial[k].get(begin);
            // Sentinel with no upper bound for the tail past the last anchor.
            MileageData nextData = new MileageData(Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE);
            for(int j = begin + 1; j < stations[k].size(); j++){
                MileageData nowData = MileageTool.stationsMileageOnRoute(this, k, new GPSPoint(stations[k].get(j).lon, stations[k].get(j).lat),previousData,nextData);//修正投影
                stationMileage[k].set(j,nowData.mileage);
                previousMileage = nowData.mileage;
                previousData = nowData;//前向
            }

            // Works backward over anchor pairs; the gap before the first anchor uses minData as
            // its lower end.
            for(int m = correctPoints.size() - 1; m >= 0; m--){
                int next = correctPoints.get(m);
                int previous;//本轮区间中的修正基准点
                if(m == 0){
                    previous = -1;//一直下去，没有前一个正确点
                }
                else{//在最长递增序列的元素中则上一个就是点的排序中的前一个
                    previous = correctPoints.get(m - 1);
                }
                // Adjacent anchors leave no stations between them to fix; in the example the gap
                // between anchors 0 and 3 re-projects stations 1 and 2.
                if(next > previous + 1){//有区间需要重新修正
                    nextData = segSerial[k].get(next);//后向点的匹配线路段是确定的，使用该线路段校核
                    if(previous == -1){
                        previousData = minData;
                    }
                    else{
                        previousData = segSerial[k].get(previous);
                    }
                    HashMap<Integer,MileageData>[] temp = new HashMap[2];
                    temp[0] = new HashMap<>();
                    temp[1] = new HashMap<>();
                    double[] dis = {0,0};//分别为前后向累积的投影距离
                    // Forward pass: each station is bounded below by the previous result and above
                    // by the next anchor's match.
                    for(int j = previous + 1; j < next; j++){
                        //前向
                        MileageData nowData = MileageTool.stationsMileageOnRoute(this, k, new GPSPoint(stations[k].get(j).lon, stations[k].get(j).lat),previousData,nextData);//修正投影
                        temp[0].put(j,nowData);
                        previousData = nowData;
                        dis[0] += nowData.dis;
                    }
                    nextData = segSerial[k].get(next);//后向点的匹配线路段是确定的，使用该线路段校核
                    if(previous == -1){
                        previousData = minData;
                    }
                    else{
                        previousData = segSerial[k].get(previous);
                    }
                    // Backward pass: each station is bounded above by the result after it and
                    // below by the previous anchor's match.
                    for(int j = next - 1; j > previous; j--){
                        //后向
                        MileageData nowData = MileageTool.stationsMileageOnRoute(this, k, new GPSPoint(stations[k].get(j).lon, stations[k].get(j).lat),previousData,nextData);//修正投影
                        temp[1].put(j,nowData);
                        dis[1] += nowData.dis;
                        nextData = nowData;
                    }
                    // The pass with the smaller summed projection distance wins, with ties going
                    // to the backward pass.
                    if(dis[1] <= dis[0]){//后向投影距离小于等于先向投影距离，采用后向投影
                        temp[0] = temp[1];
                    }
                    for(int j = previous + 1; j < next; j++){
                        stationMileage[k].set(j, temp[0].get(j).mileage);
                    }
                }
            }

        }
    }

    //保证站点递增(暴力修正)
    private boolean keepAscendingStationsMileage(){
        boolean flag = true;
        for(int k = 0; k < dirNum; k++){
            // A direction with no stations can't be placed, so the route is not constructed.
            if(stations[k].size() == 0){
                flag = false;
                continue;
            }
            int[] rank = new int[stations[k].size()];
            int[] pre = new int[stations[k].size()];
            rank[0] = 1;pre[0] = -1;
            int maxAscending = 1;
            int maxIndex = 0;
            // Same ranking as the revision step, but with a strict comparison, so equal mileages
            // no longer count as ascending.
            for(int j = 1; j < stations[k].size(); j++){
                rank[j] = 1;
                pre[j] = -1;
                for(int t = 0; t < j; t++){
                    if(stationMileage[k].get(j) > stationMileage[k].get(t) && rank[j] < rank[t] + 1){
                        rank[j] = rank[t] + 1;
                        pre[j] = t;
                    }
                }
                if(rank[j] > maxAscending){
                    maxAscending = rank[j];
                    maxIndex = j;
                }
            }
            // A direction that fails keeps the result false for the whole route.
            flag = flag && maxAscending == stationMileage[k].size();
            // Once a direction fails this check, increased stays false for the route.
            if(increased){
                increased = rank[rank.length - 1] == stationMileage[k].size();//如果最后一个元素的最长递增序列(字序列)长度等于数组长度，则当前点递增，不需要修正
            }
            try{
                int j = maxIndex;
                // Stations after the end of the longest run take the mileage of its last station.
                for(int t = maxIndex + 1; t < stations[k].size(); t++){
                    stationMileage[k].set(t, stationMileage[k].get(j));
                    if(errorWriter != null){
                        errorWriter.write("lineId: "+lineId+" dir:"+k+" stationOrder:"+t+" 不满足递增，进行二次修正。");
                        errorWriter.newLine();
                    }
                    MyLogManager.routeErrorRecord(lineId, k, t, "不满足递增，进行二次修正。");
                }
                // Follows pre back through the run; each station between two run members takes the
                // earlier member's mileage. For [0, 500, 300, 800], station 2 becomes 500, and the
                // return value still reports the order before this change.
                while(j != -1){
                    if(j > pre[j] + 1){
                        double mileage;
                        if(pre[j] != -1){
                            mileage = stationMileage[k].get(pre[j]);
                        }
                        else{
                            mileage = Integer.MIN_VALUE;
                        }
                        for(int t = pre[j] + 1; t < j; t++){
                            MyLogManager.routeErrorRecord(lineId, k, t, "不满足递增，进行二次修正。");
                            if(errorWriter != null){
                                errorWriter.write("lineId: "+lineId+" dir:"+k+" stationOrder:"+t+" 不满足递增，进行二次修正。");
                                errorWriter.newLine();
                            }
                            // Stations before the first run member are set to 0.0.
                            if(pre[j] == -1){
                                stationMileage[k].set(t, 0.0);
                            }
                            else{
                               stationMileage[k].set(t, mileage);
                            }
                        }
                    }
                    j = pre[j];
                }
            }catch (Exception ex){
                MyLogManager.routeErrorRecord("更新站点里程错误:   lineId "+lineId);
                ex.printStackTrace();
            }
            // The forced mileages are copied onto the BusStation objects and the last one becomes
            // the direction's total.
            for(int j = 0; j < stations[k].size(); j++){
                stations[k].get(j).setMileage(stationMileage[k].get(j));
            }
            sumStationsMileage[k] = stationMileage[k].get(stationMileage[k].size() - 1);
        }
        return flag;
    }

    //依据站点坐标和规划方向，得到具体站点里程
    private boolean mileageCalculate(){
        boolean flag = true;
        for(int k = 0; k < dirNum; k++){
            // Cumulative sum of GPS distances between consecutive breakpoints.
            breakPointMileage[k].add(0.0);
            for(int j = 1; j < routes[k].size(); j++){
                breakPointMileage[k].add(breakPointMileage[k].get(j - 1) + routes[k].get(j).GPSDistance(routes[k].get(j - 1)));
            }
            try{
                // An empty polyline makes this get(-1) throw, which fails the build.
                sumRouteMileage[k] = breakPointMileage[k].get(routes[k].size() - 1);
            }catch (Exception ex){
                MyLogManager.routeErrorRecord("计算脊线里程时出错:   lineId: "+lineId+" lineName: "+lineName);
                return false;
            }
        }
        if(!stationsMileage()){
            return false;
        }
        revisedStationsMileage();
        // The result reflects only the strict-ascending check, since revisedStationsMileage
        // reports nothing.
        flag = keepAscendingStationsMileage();
        for(int k = 0; k < dirNum; k++){
            for(int j = 0; j < stations[k].size(); j++){
                // Stores the final per-station mileage, after both repair steps, through
                // setUnrevisedMileage as well.
                stations[k].get(j).setUnrevisedMileage(stationMileage[k].get(j));
            }
        }
        return flag;
    }

    public int getDirNum() {
        return dirNum;
    }

    public String getLineId() {
        return lineId;
    }

    public double[] getSumRouteMileage() {
        return sumRouteMileage;
    }

    //获得下一站的站点序列号,输入里程，如果里程大于最后一个站点里程则返回-1
    public int getNextStationNum(int dir, double mileage){
        // Returns the 1-based number of the first station whose mileage is at least the given one,
        // or -1 when the mileage is past the last station.
        if(stationMileage[dir].size() == 0)return -1;
        int low = 0,hi = stationMileage[dir].size() - 1;
        // Narrows until low and hi are adjacent; for mileages [0, 500, 800] and mileage 600, mid 1
        // gives low 1, then station 2 at 800 qualifies and 3 is returned.
        while(low < hi - 1){
            int mid = (low + hi) / 2;
            if(stationMileage[dir].get(mid) < mileage){
                low = mid;
            }
            else{
                hi = mid;
            }
        }
        if(stationMileage[dir].get(low) >= mileage)
            return low + 1;
        else if(stationMileage[dir].get(hi) >= mileage)
            return hi + 1;
        else return -1;
    }

    //获得站点num距上一站的距离,方向0，1
    public double previousDistance(int dir, int nextStationNum, double mileage){
        // Takes the 1-based number from getNextStationNum; -1 and the first station both give 0.
        // In the example, 600 minus station 1's 500 gives 100.
        if(nextStationNum == -1)return 0;
        --nextStationNum;
        if(nextStationNum == 0) return 0;
        return mileage - stationMileage[dir].get(nextStationNum - 1);
    }

    //获得站点num距下一站的距离,方向0，1
    public double nextDistance(int dir, int nextStationNum, double mileage){
        if(nextStationNum == -1)return 0;
        --nextStationNum;
        if(nextStationNum == 0) return 0;
        // Distance still to go to the next station, e.g. 800 - 600 = 200 in the example; it is 0
        // before the first station.
        return stationMileage[dir].get(nextStationNum) - mileage;
    }

    public ArrayList<GPSPoint>[] getRoutes() {
        return routes;
    }

    public int getSerial() {
        return serial;
    }

    public String getLineName() {
        return lineName;
    }

    public String getStart1() {
        return start1;
    }

    public String getEnd1() {
        return end1;
    }

    public ArrayList<GPSPoint> getRoutes1() {
        return routes1;
    }

    public ArrayList<GPSPoint> getRoutes2() {
        return routes2;
    }

    public ArrayList<BusStation> getStations1() {
        return stations1;
    }

    public ArrayList<BusStation> getStations2() {
        return stations2;
    }

    public double[] getSumStationsMileage() {
        return sumStationsMileage;
    }

    public ArrayList<Double>[] getBreakPointMileage() {
        return breakPointMileage;
    }

    public ArrayList<Double>[] getStationMileage() {
        return stationMileage;
    }

    public ArrayList<ArrayList<MileageData>> getSegSerialMileage() {
        return segSerialMileage;
    }

    public Boolean getIsDay() {

        //在比较的时候补零
        String startTemp = start1;
        // Four-character times are zero-padded so that string order matches clock order, e.g. 6:30
        // becomes 06:30 and sorts before 22:00.
        if(start1.length() == 4) startTemp = "0" + startTemp;

        String endTemp = end1;
        if(endTemp.length() == 4) endTemp = "0" + endTemp;

        // Computed once and cached; a start before the end is a daytime line.
        if(isDay == null) {
            if (startTemp.compareTo(endTemp) < 0) {
                isDay = true;
            } else {
                // A start at or after the end with a start before noon runs past midnight from the
                // morning, so it is still daytime with amToam set.
                if(startTemp.compareTo(noon) < 0){
                    isDay = true;
                    amToam = true;
                }
                else{
                    isDay = false;
                    amToam = false;
                }
            }
        }
        return isDay;
    }

    public boolean inServiceTime(String hourMinute){
        return inServiceTime(hourMinute,start1,end1);
    }

    //判断给定时间是否在首末班时间之间
    private boolean inServiceTime(String rawTime,String startTime,String endTime){
        //在比较的时候补零
        if(startTime.length() == 4) startTime = "0" + startTime;
        if(endTime.length() == 4) endTime = "0" + endTime;
        // rawTime is compared as given, so it must already be zero-padded for the string order to
        // match clock order.
        int start = rawTime.compareTo(startTime);
        int end = rawTime.compareTo(endTime);
        boolean inServiceTime ;
        // A plain daytime line is in service strictly between its first and last departures.
        if(getIsDay() && !amToam){
            inServiceTime = start > 0 && end < 0;
        }
        else{
            // Otherwise the window wraps midnight: with start 22:00 and end 05:00, 23:30 is in
            // service and 12:00 is not.
            inServiceTime = start > 0 || end < 0;
        }
        return inServiceTime;
    }

    public String getStart2() {
        return start2;
    }

    public String getEnd2() {
        return end2;
    }

    public Boolean getIncreased() {
        return increased;
    }

    public Boolean getConstructed() {
        return constructed;
    }

    public StringBuilder getErrorMessage() {
        return errorMessage;
    }

    public static BufferedWriter getErrorWriter() {
        return errorWriter;
    }

    public Boolean getAmToam() {
        // Only when the field is null does getIsDay run first to fill it.
        if(amToam != null)
            return amToam;
        getIsDay();
        return amToam;
    }
}
