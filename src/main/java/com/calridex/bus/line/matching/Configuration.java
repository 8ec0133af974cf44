/*
 * Global run settings held in static fields. parseArgs fills a tag map from either one config-file
 * path or tag=value arguments, then sets the files, output folder, parser and task status from it.
 * settings must run after it, since it points logging at OUT_DIR and reads the sldf margins from
 * the same map. Tags not given keep the defaults written on the fields.
 */
package com.calridex.bus.line.matching;

import com.github.lorvenex.common.file.io.FileIOUtil;
import com.github.lorvenex.common.log4j.Log4JManager;
import com.calridex.bus.line.matching.log.Recorder;
import com.calridex.bus.line.matching.util.constans.Constant;
import com.calridex.bus.line.matching.util.service.status.TaskStatus;
import com.calridex.data.parser.raw.ParserFactory;
import com.calridex.data.parser.raw.ParserInput;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 参数设置类，初始化之后的变量都用static的方式，进行全局存储。
 */
public class Configuration {

	/**
	 * 在这里为可变变量设置一些比较合理的缺省值
	 */
	// 解析参数为“tag=value”的形式时，用于临时存储
	private static HashMap<String, String> tags = new HashMap<>();
	public static File JSON_FILE;
	// 输入文件与文件夹变量
	public static File RAW_INPUT_FILE;
	public static File OUTPUT_FILE = null;

	// 输出文件夹; the current directory when o is not given
	public static String OUT_DIR = "./";
	
	/**
	 * Replaced by the ds argument; hasTaskStatus records that ds was given, and it alone decides
	 * whether the run status is uploaded.
	 */
	public static TaskStatus taskStatus = new TaskStatus();
	public static boolean hasTaskStatus = false;
	
	public static ParserInput parserInput;

	public static String BUS_LINE_DIR; // 公交路徑

	public static double notOperating = 0.5; // 非服务时间值比例, 0.5-1:离散部分, 1:没有分离部分
	public static double pointPer = 0.7; // 占多大比例数量的位置记录, 0.6-1:连续部分, 1:没有分离部分

	// 没有分离出固有成分时停止分割条件
	// 根据重叠度判断构建的路线与路网的相似状况
	public static double possibleCoverRate = 0.8;
	// 最优缺省值
	public static double preferredMileage = 500;
	// 比较认可的缺省值
	public static double coverTotally = 0.95;
	// 最基本缺省值
	public static double coverBasic = 0.8;

	// 最低缺省值
	public static double loseMileage = 500;
	// 心里预期里程数
	// 少于最低轨迹数
	public static int leastPoints = 500;
	// 进行路网划分是否要判断整个地图而不是局部地图
	public static boolean serviceTime = false;

	// sldf参数
	public static double mileageHead;
	public static double mileageTail;
	// sldf参数
	public static double mileageMarginError;
	//站点里程误差
	public static double mileageMarginErrorForSta = 20;
	// sldf参数
	public static double stopTimeMarginError;
	// 合并路网平均载客率
	public static double ride = .95;
	// segment 之间是否重合 dirChangeMargin
	public static double dirChangeMargin = 20;
	
	public static double canDeleteTimePeriod = 60; // 不会因为里程而删除的时间阈值
	public static double disToPreviousError = 20; // 站点距离前一个站点距离误差
	public static double disToRouteError = 10; // 站点距离路网距离误差
	//最小时间跳变大小, 可以作为训练集的运营区间
	public static long outRouteSpan = 30 * 60 * 1000;

	public static void settings() {
		// Both properties are set before Log4JManager.resetConfig so the reloaded configuration
		// sees the current OUT_DIR.
		System.setProperty("busLineWorkDir", OUT_DIR);
		System.setProperty("log4j.configurationFile", "busLine.xml");
		Log4JManager.resetConfig();
		// A value that is not a number, such as error=abc, throws NumberFormatException.
		mileageMarginError = Double.parseDouble(tags.getOrDefault("error", "20"));
		mileageHead = Double.parseDouble(tags.getOrDefault("head", "100"));
		mileageTail = Double.parseDouble(tags.getOrDefault("tail", "100"));
		// 站点停车时间误差
		stopTimeMarginError = Double.parseDouble(tags.getOrDefault("time", "300"));
	}


	public static void parseArgs(String args[]) {
		// Exactly one argument is read as a config file path; any other count is read as tag=value
		// pairs.
		if (args.length == 1) {
			parseFile(new File(args[0]));
		} else {
			for (String temp : args) {
				String[] t = temp.split("=");
				// Pieces that don't split into exactly two parts are dropped, so a bare "debug" or
				// "a=b=c" adds nothing; a repeated tag keeps the last value.
				if (t.length == 2) tags.put(t[0], t[1]);
			}
		}
		try {
			//配置运行状态对象
			if (tags.containsKey("ds")) {
				try {
					hasTaskStatus = true;
					taskStatus = Constant.GSON.fromJson(tags.get("ds"), TaskStatus.class);
				} catch (Exception ex) {
					System.err.println(String.format("任务信息参数 %s 解析出错", tags.get("ds")));
					System.exit(-1);
				}
			}

			// j and i are required: a missing tag gives null, new File(null) throws
			// NullPointerException, and the outer catch logs it and exits with -1.
			JSON_FILE = new File(tags.get("j"));
			RAW_INPUT_FILE = new File(tags.get("i")); // 输入文件
			if (tags.containsKey("o")) {
				OUTPUT_FILE = new File(tags.get("o"));
				OUT_DIR = tags.get("o"); // 输出文件夹
			}
			if (tags.containsKey("r")) {
				// 先按数字模式解析，失败则按名称解析
				try {
					// A non-numeric r makes Integer.parseInt throw, so the value is then tried as
					// a parser name, while r=3 takes the numeric path.
					parserInput = ParserFactory.getParser(Integer.parseInt(tags.get("r")));
				} catch (Exception ex) {
					try {
						parserInput = ParserFactory.getParser(tags.get("r"));
					} catch (Exception ex2) {
						System.err.println("数据源的格式有误，无法根据参数 r=" + tags.get("r") + " 生成ParserInput");
						System.exit(-1);
					}
				}
			}

			if (tags.containsKey("debug")) {
				Calendar cl = Calendar.getInstance();
				cl.setTimeInMillis(System.currentTimeMillis());
				String temp = new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(cl.getTime());
				// Debug mode appends a minute timestamp and a separator to the output folder,
				// making a fresh output directory per run.
				OUT_DIR = OUT_DIR + temp + "/";
				OUTPUT_FILE = new File(OUT_DIR);
			}
		} catch (Exception ex) {
			Recorder.error(ex.getMessage());
			ex.printStackTrace();
			System.exit(-1);
		}
	}

	// 从配置文件读取“tag=value”形式的参数
	private static void parseFile(File file) {
		try {
			// Lines follow the same tag=value rule as arguments; on IOException the trace is
			// printed and tags keeps whatever lines were already read.
			BufferedReader reader = FileIOUtil.getBufferedReader(file);
			String aline = null;
			while ((aline = reader.readLine()) != null) {
				String temp[] = aline.split("=");
				if (temp.length == 2) tags.put(temp[0], temp[1]);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
