/*
 * Program entry: reads the configuration, runs BusDispatcher over the raw input and JSON file,
 * then builds a TaskStatus with status 0 on success or 1 with the error text on any exception,
 * uploading it only when a ds argument was given.
 */
package com.calridex.bus.line.matching;

import com.github.lorvenex.common.net.http.HttpUtil;
import com.github.lorvenex.common.timer.StopWatch;
import com.calridex.bus.line.matching.log.Recorder;
import com.calridex.bus.line.matching.rate.BusDispatcher;
import com.calridex.bus.line.matching.util.constans.Constant;
import com.calridex.bus.line.matching.util.service.status.TaskStatus;

public class Solution {
	/**
	 * @Description: 公交路网匹配
	 */
	public static void main(String[] args) {
		try {
			StopWatch watch = new StopWatch();
			Configuration.parseArgs(args);
			Configuration.settings();
			// 数据内容写入阶段
			BusDispatcher busDispatcher = new BusDispatcher(Configuration.parserInput,
					Configuration.RAW_INPUT_FILE, Configuration.JSON_FILE);
			busDispatcher.work();
			TaskStatus taskStatus;
			// The field starts non-null and a ds that fails to parse ends the process, so the else
			// branch runs only if Gson returned null for the ds text.
			if (Configuration.taskStatus != null) {
				taskStatus = Configuration.taskStatus;
				Configuration.taskStatus.setStatus(0);
			} else {
				taskStatus = new TaskStatus();
				taskStatus.reset();
				taskStatus.setStatus(1);
				taskStatus.setErr_msg("任务执行成功，但解析传入的taskStatus失败，因此无法确定id");
			}
			Recorder.record(watch);
			uploadStatus(taskStatus, Configuration.hasTaskStatus);
		} catch (Exception ex) {
			TaskStatus taskStatus;
			if (Configuration.taskStatus != null) {
				taskStatus = Configuration.taskStatus;
			} else {
				taskStatus = new TaskStatus();
			}
			taskStatus.setStatus(1);
			taskStatus.setErr_msg(ex.toString());
			uploadStatus(taskStatus, Configuration.hasTaskStatus);
		}
	}

	/**
	 * @Description: 通过HTTP请求上传程序运行结果
	 * @Param [taskStatus, need] 任务对象参数，是否需要上传运行状态信息
	 */
	private static void uploadStatus(TaskStatus taskStatus, boolean need) {
		try {
			// Without ds there is no task to report, so nothing is sent or printed.
			if (!need) return;
			String taskDes = Constant.GSON.toJson(taskStatus);
			String address = "http://tasks.example:9904/task/commit" + "?taskStatus=" + taskDes;
			HttpUtil.getHttpRequest(address, null, 60 * 1000);
			System.out.println(taskDes);
		} catch (Exception ex) {
			// Upload failures are logged and swallowed, so they never change how main ends.
			Recorder.error(ex.getMessage());
		}
	}

}
