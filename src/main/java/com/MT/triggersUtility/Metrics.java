package com.MT.triggersUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.bstats.charts.CustomChart;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's usage statistics, handed on to bStats (org.bstats.bukkit.Metrics). bStats reads
 * plugins/bStats/config.yml, where server owners can turn it off.
 */
public class Metrics {

	private final org.bstats.bukkit.Metrics metrics;
	private final List<CustomChart> charts = new ArrayList<>();

	public Metrics(JavaPlugin plugin, int pluginId) {
		// Building the bStats object is what starts its collection; pluginId is the id bStats has
		// for this plug-in.
		this.metrics = new org.bstats.bukkit.Metrics(plugin, pluginId);
	}

	public void addCustomChart(CustomChart chart) {
		metrics.addCustomChart(chart);
		// Also kept here, so getCharts can list every chart that was registered.
		charts.add(chart);
	}

	/**
	 * The charts added, in order; bStats computes each one's value when it collects data.
	 */
	public List<CustomChart> getCharts() {
		// The live list, not a copy; adding to it directly does not register the chart with
		// bStats.
		return charts;
	}

	/**
	 * A pie of several values per server, e.g. device name to count.
	 */
	public static class AdvancedPie extends org.bstats.charts.AdvancedPie {
		public AdvancedPie(String chartId, Callable<Map<String, Integer>> callable) {
			super(chartId, callable);
		}
	}

	/**
	 * One number per server, drawn as a line over time.
	 */
	public static class SingleLineChart extends org.bstats.charts.SingleLineChart {
		public SingleLineChart(String chartId, Callable<Integer> callable) {
			super(chartId, callable);
		}
	}

}
