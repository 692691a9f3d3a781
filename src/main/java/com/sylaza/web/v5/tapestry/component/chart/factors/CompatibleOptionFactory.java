/*
 * Turns each of four chart components into a JSON options string. Each method fills an Option
 * model from the shared hmodel package and serializes it with GsonUtil.format. All four methods
 * are static and keep no state: each reads the component's getters, sets chart type, title,
 * subtitle and tooltip on a fresh Option, then adds series before formatting. Bar and line charts
 * get one series per dataset, with the labels used as x-axis categories. The pie and doughnut
 * charts get a single series of named points and share one data-label format, and the doughnut
 * alone sets an inner size.
 */
package com.sylaza.web.v5.tapestry.component.chart.factors;

import com.sylaza.web.v5.tapestry.component.chart.BarChart;
import com.sylaza.web.v5.tapestry.component.chart.DoughnutChart;
import com.sylaza.web.v5.tapestry.component.chart.LineChart;
import com.sylaza.web.v5.tapestry.component.chart.PieChart;
import com.sylaza.web.v5.tapestry.component.chart.data.ChartData;
import com.sylaza.web.v5.tapestry.component.chart.data.ChartMultipleData;
import com.sylaza.web.v5.tapestry.component.chart.hmodel.Option;
import com.sylaza.web.v5.tapestry.component.chart.hmodel.PlotOption;
import com.sylaza.web.v5.tapestry.component.chart.hmodel.Tooltip;
import com.sylaza.web.v5.tapestry.component.chart.hmodel.data.Data;
import com.sylaza.web.v5.tapestry.component.chart.hmodel.json.GsonUtil;

import java.util.Arrays;
import java.util.List;

/**
 * option 对象构造工厂类，根据不同图表对象产生对应的option
 */
public class CompatibleOptionFactory {
	
	/**
	 *  构造柱状图对应option对象
	 * @param chart
	 * @return
	 */
	public static String barChart(BarChart chart){
		String title = chart.getTitle();
		String subTitle = chart.getSubTitle();
		String tooltipFormatter = chart.getTooltipFormatter();
		boolean animation = chart.isAnimation();
		List<?> labels = chart.getLabels();
		List<?> datasets = chart.getDatasets();
		boolean horizontal = chart.isHorizontal();
		// Horizontal bars map to type "bar" and vertical ones to "column"; the same string is
		// passed to the PlotOption below, so the chart and the plot options name the same type.
		String type = horizontal ? "bar" : "column";
		
		Option option = new Option();
		option.chart().type(type);
		// The title text is always set, to an empty string when none is given, while the subtitle
		// below is added only when it is present.
		if(title != null&&!"".equals(title)){
			option.title().text(title);
		}else{
			option.title().text("");
		}
		if(subTitle != null&&!"".equals(subTitle)){
			option.subtitle().text(subTitle);
		}
		
		option.legend().backgroundColor("white");
		
		Tooltip tooltip = option.tooltip();
		// A custom formatter replaces the point format and also turns on a shared tooltip with
		// HTML rendering; without one, nothing is set on the tooltip.
		if(tooltipFormatter != null&&!"".equals(tooltipFormatter)){
			tooltip.pointFormat(tooltipFormatter);
			tooltip.shared(true);
			tooltip.useHTML(true);
		}
		
		// Each label is cast to String, so a label of any other type fails with
		// ClassCastException; null or empty labels leave the category list empty.
		List<String> cates = option.xAxis().categories();
		if(labels != null && labels.size() > 0){
			for(Object label : labels){
				cates.add((String)label);
			}
		}
		// The value axis starts at zero and gets an empty title.
		option.yAxis().min(0);
		option.yAxis().title().text("");
		
		PlotOption plotOption = new PlotOption(type);
		if(datasets != null&&!datasets.isEmpty()){
			int size = datasets.size();
			for(int i=0;i<size;i++){
				ChartMultipleData data = (ChartMultipleData) datasets.get(i);
				String name = data.getName();
				String stack = data.getStack();
				String labelPosition = data.getLabelPosition();
				String fillColor = data.getFillColor();
				String strokeColor = data.getStrokeColor();
				String hightlightFill = data.getHightlightFill();
				String highlightStroke = data.getHighlightStroke();
				
				// Stacking is a single setting on the shared PlotOption: if any one dataset has a
				// non-empty stack value, "normal" stacking applies to every series, and the stack
				// name itself is not passed on.
				if(stack != null&&!"".equals(stack)){
					plotOption.stacking("normal");
				}
				Data item = new Data();
				item.name(name);
				Number[] datas = data.getData();
				if(datas != null&&datas.length > 0){
					// Values are appended in order; a dataset with no values still becomes a
					// named, empty series.
					item.data().addAll(Arrays.asList(datas));
				}
				
				option.series().add(item);
			}
		}
		option.plotOptions(plotOption);
		
		return GsonUtil.format(option);
	}
	
	/**
	 *  构造饼图对应option对象
	 * @param chart
	 * @return
	 */
	public static String doughnutChart(DoughnutChart chart){
		String title = chart.getTitle();
		String subTitle = chart.getSubTitle();
		String tooltipFormatter = chart.getTooltipFormatter();
		boolean animation = chart.isAnimation();
		List<?> datas = chart.getDatas();
		
		Option option = new Option();
		option.chart().type("pie");
		if(title != null&&!"".equals(title)){
			option.title().text(title);
		}else{
			option.title().text("");
		}
		if(subTitle != null&&!"".equals(subTitle)){
			option.subtitle().text(subTitle);
		}
		
		Tooltip tooltip = option.tooltip();
		if(tooltipFormatter != null&&!"".equals(tooltipFormatter)){
			tooltip.pointFormat(tooltipFormatter);
		}
		
		// Data labels show the point name in bold and its share with one decimal: a value of 1 out
		// of a total of 4 shows as "25.0 %".
		PlotOption plotOption = new PlotOption("pie");
		plotOption.dataLabels().enabled(true);
		plotOption.dataLabels().format("<b>{point.name}</b>: {point.percentage:.1f} %");
		plotOption.dataLabels().color("black");
		option.plotOptions(plotOption);
		
		if(datas != null&&!datas.isEmpty()){
			// All points go into one series; colorByPoint gives each slice its own color, and the
			// 60% inner size cuts the hole of the doughnut. With null or empty data no series is
			// added, but the plot options are still written.
			Data pieData = new Data();
			
			pieData.colorByPoint(true);
			pieData.innerSize("60%");
			
			int size = datas.size();
			for(int i=0;i<size;i++){
				ChartData data = (ChartData) datas.get(i);
				String name = data.getName();
				String color = data.getColor();
				Data item = new Data();
				item.name(name);
				item.y(data.getValue());
				
				pieData.data().add(item);
			}
			option.series().add(pieData);
		}
		
		return GsonUtil.format(option);
	}
	
	/**
	 *  构造折线图对应option对象
	 * @param chart
	 * @return
	 */
	public static String lineChart(LineChart chart){
		String title = chart.getTitle();
		String subTitle = chart.getSubTitle();
		String tooltipFormatter = chart.getTooltipFormatter();
		boolean animation = chart.isAnimation();
		boolean fillArea = chart.isFillArea();
		List<?> labels = chart.getLabels();
		List<?> datasets = chart.getDatasets();
		
		// fillArea picks "area" over "line"; unlike the bar chart, no y-axis settings are made and
		// the tooltip is not made shared.
		String type = fillArea ? "area" : "line";
		
		Option option = new Option();
		option.chart().type(type);
		if(title != null&&!"".equals(title)){
			option.title().text(title);
		}else{
			option.title().text("");
		}
		if(subTitle != null&&!"".equals(subTitle)){
			option.subtitle().text(subTitle);
		}
		
		Tooltip tooltip = option.tooltip();
		if(tooltipFormatter != null&&!"".equals(tooltipFormatter)){
			tooltip.pointFormat(tooltipFormatter);
		}
		
		List<String> cates = option.xAxis().categories();
		if(labels != null && labels.size() > 0){
			for(Object label : labels){
				cates.add((String)label);
			}
		}
		
		PlotOption plotOption = new PlotOption(type);
		if(datasets != null&&!datasets.isEmpty()){
			int size = datasets.size();
			for(int i=0;i<size;i++){
				ChartMultipleData data = (ChartMultipleData) datasets.get(i);
				String name = data.getName();
				Data item = new Data();
				item.name(name);
				Number[] datas = data.getData();
				if(datas != null&&datas.length > 0){
					item.data().addAll(Arrays.asList(datas));
				}
				option.series().add(item);
			}
		}
		option.plotOptions(plotOption);
		
		return GsonUtil.format(option);
	}
	
	/**
	 *  构造饼图对应option对象
	 * @param chart
	 * @return
	 */
	public static String pieChart(PieChart chart){
		String title = chart.getTitle();
		String subTitle = chart.getSubTitle();
		String tooltipFormatter = chart.getTooltipFormatter();
		boolean animation = chart.isAnimation();
		List<?> datas = chart.getDatas();
		
		Option option = new Option();
		option.chart().type("pie");
		if(title != null&&!"".equals(title)){
			option.title().text(title);
		}else{
			option.title().text("");
		}
		if(subTitle != null&&!"".equals(subTitle)){
			option.subtitle().text(subTitle);
		}
		
		Tooltip tooltip = option.tooltip();
		if(tooltipFormatter != null&&!"".equals(tooltipFormatter)){
			tooltip.pointFormat(tooltipFormatter);
		}
		
		PlotOption plotOption = new PlotOption("pie");
		plotOption.dataLabels().enabled(true);
		plotOption.dataLabels().format("<b>{point.name}</b>: {point.percentage:.1f} %");
		plotOption.dataLabels().color("black");
		option.plotOptions(plotOption);
		
		if(datas != null&&!datas.isEmpty()){
			// Same single-series layout as the doughnut chart, but no inner size is set.
			Data pieData = new Data();
			pieData.colorByPoint(true);
			
			int size = datas.size();
			for(int i=0;i<size;i++){
				ChartData data = (ChartData) datas.get(i);
				String name = data.getName();
				String color = data.getColor();
				Data item = new Data();
				item.name(name);
				item.y(data.getValue());
				
				pieData.data().add(item);
			}
			option.series().add(pieData);
		}
		
		return GsonUtil.format(option);
	}

}
