/*
 * Builds ECharts option JSON for bar, line, pie and doughnut chart components using the
 * com.github.abel533.echarts model, and finishes each method with GsonUtil.format. Each static
 * method copies the component's title, animation flag and tooltip formatter onto a new Option,
 * then builds series from the data. It fills the legend only when every series or slice has a
 * non-empty name. A null or empty string counts as absent, so its option is skipped or, for pie
 * tooltips, replaced by a default. Bar and line charts pair a category axis fed by the labels with
 * a value axis.
 */
package com.sylaza.web.v5.tapestry.component.chart.factors;

import com.sylaza.web.v5.tapestry.component.chart.BarChart;
import com.sylaza.web.v5.tapestry.component.chart.DoughnutChart;
import com.sylaza.web.v5.tapestry.component.chart.LineChart;
import com.sylaza.web.v5.tapestry.component.chart.PieChart;
import com.sylaza.web.v5.tapestry.component.chart.data.ChartData;
import com.sylaza.web.v5.tapestry.component.chart.data.ChartMultipleData;
import com.github.abel533.echarts.AxisPointer;
import com.github.abel533.echarts.Option;
import com.github.abel533.echarts.axis.CategoryAxis;
import com.github.abel533.echarts.axis.ValueAxis;
import com.github.abel533.echarts.code.FontWeight;
import com.github.abel533.echarts.code.Orient;
import com.github.abel533.echarts.code.PointerType;
import com.github.abel533.echarts.code.Position;
import com.github.abel533.echarts.code.Trigger;
import com.github.abel533.echarts.data.Data;
import com.github.abel533.echarts.json.GsonUtil;
import com.github.abel533.echarts.series.Bar;
import com.github.abel533.echarts.series.Line;
import com.github.abel533.echarts.series.Pie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * option 对象构造工厂类，根据不同图表对象产生对应的option
 */
public class OptionFactory {
	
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
		
		Option option = new Option();
		if(title != null&&!"".equals(title)){
			option.title().text(title);
		}
		if(subTitle != null&&!"".equals(subTitle)){
			option.title().subtext(subTitle);
		}
		option.animation(animation);
		// The axis trigger shows one tooltip for all bars at a category, with a shadow pointer
		// over that category band.
		option.tooltip().trigger(Trigger.axis);
		option.tooltip().axisPointer(new AxisPointer().type(PointerType.shadow));
		if(tooltipFormatter != null&&!"".equals(tooltipFormatter)){
			option.tooltip().formatter(tooltipFormatter);
		}
		
		// hasLabels records whether categories were supplied; when it is false, the loop below
		// pads the axis with blank entries to match the data.
		CategoryAxis categoryAxis = new CategoryAxis();
		boolean hasLabels = true;
		List cateData = categoryAxis.data();
		if(labels != null && !labels.isEmpty()){
			cateData.addAll(labels);
		}else{
			hasLabels = false;
		}
		
		boolean horizontal = chart.isHorizontal();
		// Horizontal bars swap the axes so values run along x and categories along y; the same
		// CategoryAxis object is used either way, so the later padding reaches whichever axis
		// holds it.
		if(horizontal){
			option.xAxis(new ValueAxis());
			option.yAxis(categoryAxis);
		}else{
			option.xAxis(categoryAxis);
			option.yAxis(new ValueAxis());
		}
		
		if(datasets != null&&!datasets.isEmpty()){
			List<String> legend = new ArrayList<String>();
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
				
				Bar bar = new Bar();
				// Only named series join the legend list, which is compared with the dataset count
				// after the loop.
				if(name != null&&!"".equals(name)){
					bar.name(name);
					legend.add(name);
				}
				if(stack != null&&!"".equals(stack)){
					bar.stack(stack);
				}
				if(data.isShowLabel()){
					bar.label().normal().show(true);
					// Position.valueOf needs the exact name of an enum constant; any other text
					// throws IllegalArgumentException and aborts the whole build.
					if(labelPosition != null&&!"".equals(labelPosition)){
						bar.label().normal().position(Position.valueOf(labelPosition));
					}
				}
				// Fill and stroke set the normal bar color and border; the highlight pair sets
				// them for the emphasis (hover) state.
				if(fillColor != null&&!"".equals(fillColor)){
					bar.itemStyle().normal().color(fillColor);
				}
				if(strokeColor != null&&!"".equals(strokeColor)){
					bar.itemStyle().normal().borderColor(strokeColor);//边线颜色
				}
				if(hightlightFill != null&&!"".equals(hightlightFill)){
					bar.itemStyle().emphasis().color(hightlightFill);
				}
				if(highlightStroke != null&&!"".equals(highlightStroke)){
					bar.itemStyle().emphasis().borderColor(highlightStroke);//边线颜色
				}
				Number[] datas = data.getData();
				if(datas != null&&datas.length > 0){
					bar.data().addAll(Arrays.asList(datas));
				}
				option.series().add(bar);
				
				// Without labels, the axis would have fewer categories than points, so it is
				// padded with empty strings up to the longest data array seen so far. Datasets of
				// 3 and then 5 values add 3 blanks and then 2 more, giving 5 categories; a shorter
				// later dataset adds nothing.
				if(!hasLabels && datas != null && datas.length > 0 && cateData.size() < datas.length){
					int cateSize = cateData.size();
					int n = datas.length-cateSize;
					for(int j=0;j<n;j++){
						cateData.add("");//补空
					}
				}
			}
			// The legend is filled only if every dataset had a non-empty name; with 3 datasets of
			// which 2 are named, no legend data is written at all.
			if(legend.size() == datasets.size()){
				option.legend().data().addAll(legend);
			}
		}
		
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
		if(title != null&&!"".equals(title)){
			option.title().text(title);
		}
		if(subTitle != null&&!"".equals(subTitle)){
			option.title().subtext(subTitle);
		}
		option.title().left(Position.center);
		option.title().x(Position.center);
		option.animation(animation);
		option.tooltip().trigger(Trigger.item);
		// Without a custom formatter, the default template puts the series name on one line, then
		// the item name, value and percentage share.
		if(tooltipFormatter != null&&!"".equals(tooltipFormatter)){
			option.tooltip().formatter(tooltipFormatter);
		}else{
			option.tooltip().formatter("{a} <br/>{b}: {c} ({d}%)");
		}
		
		if(datas != null&&!datas.isEmpty()){
			Pie pie = new Pie();
			// Radii of 50% and 70% draw a ring. Labels and label lines are hidden in the normal
			// state and appear only on emphasis, large and bold in the ring's center, so hovering
			// a slice shows its name there. avoidLabelOverlap is off so that this centered label
			// is not moved.
			pie.radius("50%", "70%");
			pie.avoidLabelOverlap(false);
			pie.label().normal().show(false);
			pie.label().normal().position(Position.center);
			pie.label().emphasis().show(true);
			pie.label().emphasis().textStyle().fontSize(30);
			pie.label().emphasis().textStyle().fontWeight(FontWeight.bold);
			pie.itemStyle().normal().label().show(false);
			pie.itemStyle().normal().labelLine().show(false);
			pie.itemStyle().emphasis().label().show(true);
			pie.itemStyle().emphasis().label().position(Position.center);
			pie.itemStyle().emphasis().label().textStyle().fontSize(30);
			pie.itemStyle().emphasis().label().textStyle().fontWeight(FontWeight.bold);
			
			List<String> legend = new ArrayList<String>();
			int size = datas.size();
			for(int i=0;i<size;i++){
				// Each entry becomes one slice from its name and value; a null or empty name still
				// creates the slice but keeps it out of the legend list, and the legend then
				// receives no data.
				ChartData data = (ChartData) datas.get(i);
				String name = data.getName();
				String color = data.getColor();
				String highlight = data.getHighlight();
				if(name != null&&!"".equals(name)){
					legend.add(name);
				}
				Data pieData = new Data(name, data.getValue());
				// Per-slice colors are set only when given; highlight sets the color on emphasis.
				if(color != null&&!"".equals(color)){
					pieData.itemStyle().normal().color(color);
				}
				if(highlight != null&&!"".equals(highlight)){
					pieData.itemStyle().emphasis().color(highlight);
				}
				pie.data().add(pieData);
			}
			option.series(pie);
			// Legend orientation and placement are set even when the legend data stays empty
			// below.
			option.legend().orient(Orient.vertical);
			option.legend().left(Position.left);
			option.legend().x(Position.left);
			if(legend.size() == datas.size()){
				option.legend().data().addAll(legend);
			}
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
		
		Option option = new Option();
		if(title != null&&!"".equals(title)){
			option.title().text(title);
		}
		if(subTitle != null&&!"".equals(subTitle)){
			option.title().subtext(subTitle);
		}
		option.animation(animation);
		option.tooltip().trigger(Trigger.axis);
		if(tooltipFormatter != null&&!"".equals(tooltipFormatter)){
			option.tooltip().formatter(tooltipFormatter);
		}
		
		// Categories go on x and values on y; unlike the bar chart, missing labels are not padded
		// with blanks here.
		CategoryAxis categoryAxis = new CategoryAxis();
		//类目起始和结束两端空白策略
		categoryAxis.boundaryGap(false);
		List cateData = categoryAxis.data();
		if(labels != null && !labels.isEmpty()){
			cateData.addAll(labels);
		}
		option.xAxis(categoryAxis);
		option.yAxis(new ValueAxis());
		if(datasets != null&&!datasets.isEmpty()){
			List<String> legend = new ArrayList<String>();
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
				
				Line line = new Line();
				if(name != null&&!"".equals(name)){
					line.name(name);
					legend.add(name);
				}
				// Lines that share a stack value are stacked, so each line plots the running total
				// of the lines stacked under it.
				if(stack != null&&!"".equals(stack)){
					line.stack(stack);
				}
				// As in the bar chart, labelPosition must be the exact name of a Position
				// constant.
				if(data.isShowLabel()){
					line.label().normal().show(true);
					if(labelPosition != null&&!"".equals(labelPosition)){
						line.label().normal().position(Position.valueOf(labelPosition));
					}
				}
				if(fillColor != null&&!"".equals(fillColor)){
					line.itemStyle().normal().color(fillColor);
				}
				if(strokeColor != null&&!"".equals(strokeColor)){
					line.itemStyle().normal().borderColor(strokeColor);//边线颜色
				}
				if(hightlightFill != null&&!"".equals(hightlightFill)){
					line.itemStyle().emphasis().color(hightlightFill);
				}
				if(highlightStroke != null&&!"".equals(highlightStroke)){
					line.itemStyle().emphasis().borderColor(highlightStroke);//边线颜色
				}
				// The no-argument areaStyle() calls set no values; they only create area styles on
				// the series and on its normal item style, so the area under each line is filled
				// with default styling.
				if(fillArea){//区域填充
					line.areaStyle();
					line.itemStyle().normal().areaStyle();
				}
				
				Number[] datas = data.getData();
				if(datas != null&&datas.length > 0){
					line.data().addAll(Arrays.asList(datas));
				}
				option.series().add(line);
			}
			// Same rule as the bar chart: any unnamed dataset leaves the legend without data.
			if(legend.size() == datasets.size()){
				option.legend().data().addAll(legend);
			}
		}
		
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
		if(title != null&&!"".equals(title)){
			option.title().text(title);
		}
		if(subTitle != null&&!"".equals(subTitle)){
			option.title().subtext(subTitle);
		}
		option.title().left(Position.center);
		option.title().x(Position.center);
		option.animation(animation);
		option.tooltip().trigger(Trigger.item);
		if(tooltipFormatter != null&&!"".equals(tooltipFormatter)){
			option.tooltip().formatter(tooltipFormatter);
		}else{
			option.tooltip().formatter("{a} <br/>{b}: {c} ({d}%)");
		}
		
		if(datas != null&&!datas.isEmpty()){
			Pie pie = new Pie();
			// A single 55% radius draws a full pie rather than a ring, and no label styling is set
			// here, unlike the doughnut chart.
			pie.radius("55%");
			
			List<String> legend = new ArrayList<String>();
			int size = datas.size();
			for(int i=0;i<size;i++){
				ChartData data = (ChartData) datas.get(i);
				String name = data.getName();
				String color = data.getColor();
				String highlight = data.getHighlight();
				// As in the doughnut chart, one unnamed slice suppresses all legend data.
				if(name != null&&!"".equals(name)){
					legend.add(name);
				}
				Data pieData = new Data(name, data.getValue());
				if(color != null&&!"".equals(color)){
					pieData.itemStyle().normal().color(color);
				}
				if(highlight != null&&!"".equals(highlight)){
					pieData.itemStyle().emphasis().color(highlight);
				}
				pie.data().add(pieData);
			}
			option.series(pie);
			option.legend().orient(Orient.vertical);
			option.legend().left("left");
			option.legend().x(Position.left);
			if(legend.size() == datas.size()){
				option.legend().data().addAll(legend);
			}
		}
		
		return GsonUtil.format(option);
	}

}
