/*
 * Holds one bus's GPS records and turns them into the inputs for line matching. The constructor
 * takes the records and the shared index, route and similarity objects. init() must run before the
 * rate helpers or the unit list are read. It cleans the records in place and looks each remaining
 * point up in the plane index. The result is a list of BusLineUnit that lines up index by index
 * with the cleaned records. After that it builds the three helpers, which receive this object.
 */
package com.calridex.bus.line.matching.data;

import com.calridex.bus.line.matching.index.BusLineUnit;
import com.calridex.bus.line.matching.index.PlaneIndexManager;
import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgementFactory;
import com.calridex.bus.line.matching.rate.routes.compare.OffDiffFactory;
import com.calridex.bus.line.matching.rate.routes.rate.CRRates;
import com.calridex.bus.line.matching.rate.routes.similarity.SimilarityFactory;
import com.calridex.data.RawBusData;
import com.calridex.route.tool.route.RoutesManager;

import java.util.ArrayList;
import java.util.List;

public class ABus {
    /**
     * Stays empty until init() copies it from the first record.
     */
    private String busId = "";
    private String rawLineId = "";
    //所有数据
    private List<RawBusData> busDataList;
    // 清洗前的原始数据副本
    private List<RawBusData> unchangedBusData;
    //每个数据点对应的lineIndex
    private List<BusLineUnit> busLineUnitList;

    //方格指数数据管理器 为了提高效率使用静态的 类结构体全局数据
    private static PlaneIndexManager planeIndexManager;
    //线路客户端数据管理器 为了提高效率使用静态的 类结构体全局数据
    private static RoutesManager routesManager;
    //静态计算的类保存静态
    private static SimilarityFactory similarityFactory;
    // index下标关键 需一一对应 busDataList(cleaned) - busLineUnitList

    private OffDiffFactory offDiffFactory;    //offSpeed
    private CRRates crRates;                //ratePart
    private BusOffJudgementFactory busOffJudgementFactory;    //ratePart

    //直接从构造函数读取数据
    public ABus(List<RawBusData> busDataList,
                PlaneIndexManager planeIndexManager,
                RoutesManager routesManager,
                SimilarityFactory similarityFactory) {

        // Only the reference is stored, so the in-place cleaning in init() also changes the
        // caller's list.
        this.busDataList = busDataList;
        // Taken before cleaning, so it keeps every raw record; new ArrayList copies the
        // references, not the RawBusData objects.
        this.unchangedBusData = new ArrayList<>(busDataList);//浅复制
        //为了减少静态结构重复赋值多判断了一步
        if (ABus.planeIndexManager == null) ABus.planeIndexManager = planeIndexManager;
        if (ABus.routesManager == null) ABus.routesManager = routesManager;
        if (ABus.similarityFactory == null) ABus.similarityFactory = similarityFactory;
    }

    public void init() {
        //初始化 busLine abstract data 从此开始运算
        RawBusData fstLine = busDataList.get(0);
        this.busId = fstLine.busId;
        this.rawLineId = fstLine.lineId;

        // Cleaning must come before readPlaneIndex so that unit i belongs to cleaned point i.
        DataCleaner.cleanRawData(this.busDataList);
        busLineUnitList = readPlaneIndex();

        // The helpers are created last and get this object once both lists are filled.
        this.crRates = new CRRates(this);
        // similarityFactory 在构造之外初始化
        this.busOffJudgementFactory = new BusOffJudgementFactory(this);
        this.offDiffFactory = new OffDiffFactory(this);

    }

    //根据planeIndex和点位生成对应上落车点
    private List<BusLineUnit> readPlaneIndex() {
        List<BusLineUnit> busLineUnitList = new ArrayList<>();
        for (RawBusData busData : busDataList) {
            // Needs the static PlaneIndexManager to be set and its init() already called.
            BusLineUnit unit = planeIndexManager.getPoint(busData.gpsPoint.lon, busData.gpsPoint.lat);
            busLineUnitList.add(unit);
        }
        return busLineUnitList;
    }

    public String getBusId() {
        return busId;
    }

    public String getRawLineId() {
        return rawLineId;
    }

    /**
     * Returns the live list, which holds cleaned data only after init().
     */
    public List<RawBusData> getBusDataList() {
        return busDataList;
    }

    public List<RawBusData> getUnchangedBusData() {
        return unchangedBusData;
    }

    public BusOffJudgementFactory getBusOffJudgementFactory() {
        return busOffJudgementFactory;
    }

    public CRRates getCrRates() {
        return crRates;
    }

    public OffDiffFactory getOffDiffFactory() {
        return offDiffFactory;
    }

    public static SimilarityFactory getSimilarityFactory() {
        return similarityFactory;
    }

    public static PlaneIndexManager getPlaneIndexManager() {
        return planeIndexManager;
    }

    public static RoutesManager getRoutesManager() {
        return routesManager;
    }

    /**
     * Null until init() has run.
     */
    public List<BusLineUnit> getBusLineUnitList() {
        return busLineUnitList;
    }
    //set
    public static void setStaticStruct(PlaneIndexManager planeIndexManager,
                                       RoutesManager routesManager,
                                       SimilarityFactory similarityFactory) {
        // Overwrites without the null checks used in the constructor, which changes the shared
        // objects for all instances.
        ABus.planeIndexManager = planeIndexManager;
        ABus.routesManager = routesManager;
        ABus.similarityFactory = similarityFactory;
    }

}
