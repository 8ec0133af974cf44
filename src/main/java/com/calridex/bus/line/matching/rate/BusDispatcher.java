package com.calridex.bus.line.matching.rate;

import com.github.lorvenex.common.file.io.FileIOUtil;
import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.data.BusLineRelation;
import com.calridex.bus.line.matching.index.PlaneIndexManager;
import com.calridex.bus.line.matching.log.Recorder;
import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgement;
import com.calridex.bus.line.matching.rate.routes.judge.ABusDecider;
import com.calridex.bus.line.matching.rate.routes.similarity.SimilarityFactory;
import com.calridex.data.RawBusData;
import com.calridex.data.parser.raw.ParserInput;
import com.calridex.route.tool.route.RoutesManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one bus data file in which records of the same bus are contiguous, and runs a per-bus
 * match for each run of records with the same busId, recording one result per bus.
 */
public class BusDispatcher {
    ParserInput parserInput;
    ABus aBus;
    File busDataFile, jsonFile;
    RoutesManager routesManager;
    Recorder recorder = new Recorder();
    PlaneIndexManager planeIndexManager;
    // 一辆公交车得到的最后结果
    BusLineRelation busLineRelation = null;
    private SimilarityFactory similarityFactory;

    public BusDispatcher(ParserInput input, File busFile, File jsonFile) {
        this.parserInput = input;
        this.busDataFile = busFile;
        this.jsonFile = jsonFile;
    }

    /**
     * Route structures are built once before any bus is processed, because every ABus shares them
     * through static state. Any exception stops the remaining buses and is logged against the
     * busId in progress; an I/O error on the bus data file is passed on to the caller.
     */
    public void work() {
        onlyRelatedWithRoutes();

        try {
            calculate();
        } catch (UncheckedIOException ex) {
            throw ex;
        } catch (Exception ex) {
            System.out.println("busId:" + busId);
            ex.printStackTrace();
            Recorder.error("busId:" + busId + "\t" + ex.getMessage());
        }
    }

    private void onlyRelatedWithRoutes() {
        routesManager = new RoutesManager(jsonFile);
        routesManager.parseJsonFile();
        planeIndexManager = new PlaneIndexManager(routesManager);
        planeIndexManager.init();
        similarityFactory = new SimilarityFactory(planeIndexManager);
        // Must run before any ABus is created, since ABus reads these shared structures
        // statically.
        ABus.setStaticStruct(planeIndexManager, routesManager, similarityFactory);
    }

    /**
     * Groups consecutive lines by busId. A bus whose records are split by another bus's records is
     * computed twice, as separate runs.
     */
    private void calculate() {
        rawBusDataList = new ArrayList<>();
        try (BufferedReader reader = FileIOUtil.getBufferedReader(busDataFile)) {
            String aline = reader.readLine();
            RawBusData rawBusData = parserInput.parseData(aline).orElse(null);
            // Skips leading lines that do not parse, up to the end of the file. If no line parses,
            // rawBusData stays null and reading its busId ends the run through work's error
            // handling.
            while (rawBusData == null && (aline = reader.readLine()) != null) {
                rawBusData = parserInput.parseData(aline).orElse(null);
            }
            // 得到第一班公交数据
            busId = rawBusData.busId;
            rawBusDataList.add(rawBusData);
            while ((aline = reader.readLine()) != null) {
                rawBusData = parserInput.parseData(aline).orElse(null);
                if (rawBusData == null) {
                    continue;
                }
                // A change of busId closes the current run. The list is cleared only after
                // calculateABus, because ABus is built from this list.
                if (!rawBusData.busId.equals(busId)) {
                    // 得到下一辆公交车数据，则计算并写入文件
                    calculateABus();
                    rawBusDataList.clear();
                    rawBusDataList.add(rawBusData);
                    busId = rawBusData.busId;
                } else {
                    rawBusDataList.add(rawBusData);
                }
            }

            // This condition always holds, so the last run is always computed, even when it is
            // empty.
            if (rawBusDataList.size() >= 0) {
                calculateABus();
                rawBusDataList.clear();
            }
            recorder.logRecord();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }


    private void record() {
        recorder.record(aBus, busLineRelation);
    }

    // 公交车数据池
    private List<RawBusData> rawBusDataList;
    private String busId;

    private void calculateABus() {
        // Round mode is reset for every bus so state from the previous bus does not carry over.
        BusOffJudgement.initRoundMode();

        // 公交车初始化
        aBus = new ABus(rawBusDataList, planeIndexManager, routesManager, similarityFactory);
        aBus.init();

        ABusDecider decider = new ABusDecider(aBus);
        busLineRelation = decider.getBusLineRelation();
        record();
    }
}
