/*
 * Collects ping round-trip times and a failure count, then builds a text report with loss rate,
 * minimum, maximum and average.
 */
package com.brarero.fhp2.module.lantest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PingStatistic {
	private List<Double> times;
	private int failTime;
	private DecimalFormat df1 = new DecimalFormat("##0.000");

	public PingStatistic() {
		times = new ArrayList<Double>();
		failTime = 0;
	}

	public int getFailTime() {
		return failTime;
	}

	/**
	 * Clears both the samples and the failure count so one instance can be reused between runs.
	 */
	public void init() {
		times.clear();
		failTime = 0;
	}

	public void addFailTime() {
		failTime++;
	}

	public void addTimes(Double time) {
		times.add(time);
	}

	public String getStatisic() {
		// Counts packets, not milliseconds: replies plus failures.
		int totalTime = times.size() + failTime;

		String lostRateStr = "(0% 丢失)";
		if (totalTime != 0) {
			// Integer division truncates: 1 failure out of 3 packets gives 100 / 3 = 33%.
			int lostRate = failTime * 100 / totalTime;
			lostRateStr = "(" + lostRate + "% 丢失)";
		}

		String result = "Ping统计信息:\n数据包:已发送 = " + totalTime + ", 已经接收  = " + times.size() + ", 丢失 = "
				+ failTime + " " + lostRateStr + "\n";

		double maxTime = 0;
		// Replaced by the first sample. With no replies, min, max and the average print as 0.
		double minTime = times.isEmpty() ? 0 : 100000;
		double sum = 0;

		for (double time : times) {
			if (time > maxTime) {
				maxTime = time;
			}
			if (time < minTime) {
				minTime = time;
			}
			sum += time;
		}

		// Dividing only when there are samples avoids the NaN that 0 / 0 would give.
		double avg = times.isEmpty() ? 0 : sum / times.size();

		result += "最短 = " + minTime + "ms，最长 = " + maxTime + "ms，平均 = " + df1.format(avg) + "ms";
		return result;
	}

}
