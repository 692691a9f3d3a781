/*
 * Turns a chart descriptor and its data into a JavaScript snippet that draws the chart, and stores
 * that snippet on the Tapestry request cycle. Each public create method takes either a
 * CategoryDataset or PieDataset directly, or an IDataset of KeyValue rows. For IDataset input,
 * parseDataset or parsePieDataset converts the rows first and then delegates to the typed
 * overload. The typed overload calls a ...ScriptString builder, which picks the .swf file name
 * from the 3D flag or the row count and calls the matching ...Data builder to render a dom4j graph
 * XML document. That XML is flattened to one line, embedded in the script, and set as the
 * CHART_SCRIPT_STR attribute. The shown methods share only read access to the static path, the
 * error text and the color table.
 */
package com.sylaza.web.v4.tapestry.component.chart;

import com.valvalio.common.data.IDataset;
import com.valvalio.common.util.Utility;
import com.valvalio.web.util.BaseUtil;
import com.sylaza.web.lang.Lang;
import com.sylaza.web.v4.tapestry.component.chart.data.CategoryDataset;
import com.sylaza.web.v4.tapestry.component.chart.data.PieDataset;
import com.sylaza.web.v4.tapestry.component.chart.info.AreaChart;
import com.sylaza.web.v4.tapestry.component.chart.info.BarChart;
import com.sylaza.web.v4.tapestry.component.chart.info.ColumnChart;
import com.sylaza.web.v4.tapestry.component.chart.info.ColumnLineChart;
import com.sylaza.web.v4.tapestry.component.chart.info.DoughnutChart;
import com.sylaza.web.v4.tapestry.component.chart.info.KeyValue;
import com.sylaza.web.v4.tapestry.component.chart.info.LineChart;
import com.sylaza.web.v4.tapestry.component.chart.info.PieChart;
import com.sylaza.web.v4.tapestry.component.chart.info.StackedBarChart;
import com.sylaza.web.v4.tapestry.component.chart.info.StackedColumnChart;

import org.apache.tapestry.IRequestCycle;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ChartManager
{
                
    public static String CHART_SCRIPT_STR = "";
        
    /**
     * Relative folder of the chart files. Each script builder appends a file name plus query
     * string to it, for example "v4/component/charts/" + "FCF_Pie2D.swf?ChartNoDataText=NO
     * DATA.........", and passes the whole string to BaseUtil.combineResourceFilePath.
     */
    private static String FLASH_CHARTS_PATH = "v4/component/charts/";

    /**
     * Looked up through Lang.get once, when the class is initialized, so every later data error in
     * the builders reports this same text instead of doing a lookup per call.
     */
    private static final String DATA_ERROR = Lang.get("web.v4.tapestry.component.chart.data-error");

    /** 颜色列表 */
    private static String[] FLASH_CHARTS_COLOR = 
    {
        "AFD8F8",
        "F6BD0F",
        "8BBA00",
        "FF8E46",
        "008E8E",
        "D64646",
        "8E468E",
        "588526",
        "B3AA00",
        "008ED6",
        "9D080D",
        "A186BE"
    };

    /**
     * Builds the graph XML for a bar chart. Dataset rows become categories and columns become
     * series. The layout switches on the row count, the same test createBarChartDataScriptString
     * uses to pick the single- or multi-series file, so the two tests must stay in step or
     * multi-series XML would reach a single-series file.
     */
    private static String createBarChartData(BarChart chart, CategoryDataset dataset) throws Exception
    {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("graph");
        // Caption and axis names come straight from the chart object. The remaining root
        // attributes are fixed display settings, identical for every bar chart.
        root.addAttribute("caption", chart.getTitle());
        root.addAttribute("xAxisName", chart.getHorizontalTitle());
        root.addAttribute("yAxisName", chart.getVerticalTitle());
        root.addAttribute("borderColor", "FFFFFF");
        root.addAttribute("borderThickness", "0");
        root.addAttribute("bgColor", "FFFFFF");
        root.addAttribute("bgAlpha", "0");
        root.addAttribute("canvasBorderThickness", "0");
        root.addAttribute("baseFontSize", "12");
        root.addAttribute("formatNumberScale", "0");
        root.addAttribute("decimalPrecision", "2");
        root.addAttribute("showBarShadow", "1");
        root.addAttribute("showAlternateVGridColor", "1");
        root.addAttribute("showNames", "1");

        // count is the number of columns, which become series in the multi-row layout or
        // individual bars in the single-row one. rowCount is the number of rows, which become
        // categories.
        int count = dataset.getColumnCount();
        int rowCount = dataset.getRowCount();
        
        try {
            // With two or more rows the XML has one categories block and one dataset per column.
            // For example, 3 rows and 2 columns give 3 category elements and 2 dataset elements of
            // 3 set elements each, with dataset j holding getValue(0, j), getValue(1, j) and
            // getValue(2, j) in that order.
            if(rowCount > 1){
            	Element cates = root.addElement("categories");
            	for(int i=0;i<rowCount;i++){
            		Element cate = cates.addElement("category");
            		cate.addAttribute("name", dataset.getRowKey(i).toString());
            	}
            	
            	for (int j = 0; j < count; j++) {
            		Element ds = root.addElement("dataset");
            		ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());
            		// Colors cycle through the 12-entry table by column index, so column 12 reuses
            		// the first entry and column 13 the second (13 % 12 = 1).
            		ds.addAttribute("color", FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length]);
            		ds.addAttribute("showAreaBorder", "0");
                    
                    for(int k=0;k<rowCount;k++){
                    	Element set = ds.addElement("set");
                    	// A null cell value makes toString throw, which the catch below handles
                    	// like any other data error.
                    	set.addAttribute("value", dataset.getValue(k, j).toString());
                    }
                }
            	
            } else {
            	// Otherwise each column becomes a flat set element named by its column key, with
            	// its value taken from row 0. No categories or dataset elements are written in
            	// this layout.
            	for (int i = 0; i < count; i++) {
                    Element set = root.addElement("set");
                    // The column key is cast to String here rather than converted with toString as
                    // in the multi-row path. In this layout every column key must therefore be a
                    // String, or a ClassCastException goes to the catch.
                    set.addAttribute("name", (String)dataset.getColumnKey(i));
                    set.addAttribute("value", dataset.getValue(0, i).toString());
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            Utility.error(DATA_ERROR);
        }
        
        // The graph element is serialized without the XML declaration, and a line break in an
        // attribute becomes &#10;, so the text stays on one line. Double quotes become single
        // quotes because the script builder puts this text inside a double-quoted JavaScript
        // literal. The same line ends every XML builder in this class.
        return doc.getRootElement().asXML().replaceAll("\r?\n|\r", "&#10;").replaceAll("\"", "'");
        
    }

    /**
     * Builds the stacked bar XML. Unlike the bar builder it has no single-row branch: categories
     * and one dataset per column are always written, so a one-row dataset yields one category and
     * one set per series.
     */
    private static String createStackedBarChartData(StackedBarChart chart, CategoryDataset dataset) throws Exception
    {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("graph");
        root.addAttribute("caption", chart.getTitle());
        root.addAttribute("xAxisName", chart.getHorizontalTitle());
        root.addAttribute("yAxisName", chart.getVerticalTitle());
        root.addAttribute("formatNumberScale", "0");
        root.addAttribute("decimalPrecision", "2");
        root.addAttribute("borderColor", "FFFFFF");
        root.addAttribute("borderThickness", "0");
        root.addAttribute("bgColor", "FFFFFF");
        root.addAttribute("bgAlpha", "50");
        root.addAttribute("canvasBorderThickness", "0");
        root.addAttribute("baseFontSize", "12");
        root.addAttribute("showBarShadow", "1");
        root.addAttribute("showValues", "0");
        

        int count = dataset.getColumnCount();
        int rowCount = dataset.getRowCount();
        
        try {
        	// The categories block is written even when rowCount is 0, in which case it stays
        	// empty and every dataset gets no set elements.
        	Element cates = root.addElement("categories");
        	for(int i=0;i<rowCount;i++){
        		Element cate = cates.addElement("category");
        		cate.addAttribute("name", dataset.getRowKey(i).toString());
        	}
        	
        	// As in the bar builder, dataset j holds column j's values for every row in row order,
        	// and takes color j modulo the table length.
        	for (int j = 0; j < count; j++) {
        		Element ds = root.addElement("dataset");
        		ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());
        		ds.addAttribute("color", FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length]);
                
                for(int k=0;k<rowCount;k++){
                	Element set = ds.addElement("set");
                	set.addAttribute("value", dataset.getValue(k, j).toString());
                }
            }
        } catch(Exception e) {
        	e.printStackTrace();
        	Utility.error(DATA_ERROR);
        }
        
        return doc.getRootElement().asXML().replaceAll("\r?\n|\r", "&#10;").replaceAll("\"", "'");
        
    }

    /**
     * Produces the same categories/dataset structure and root attributes as
     * createStackedBarChartData. Only the chart file picked by
     * createStackedColumnChartDataScriptString, 2D or 3D, differs.
     */
    private static String createStackedColumnChartData(StackedColumnChart chart, CategoryDataset dataset) throws Exception
    {
    	Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("graph");
        root.addAttribute("caption", chart.getTitle());
        root.addAttribute("xAxisName", chart.getHorizontalTitle());
        root.addAttribute("yAxisName", chart.getVerticalTitle());
        root.addAttribute("formatNumberScale", "0");
        root.addAttribute("decimalPrecision", "2");
        root.addAttribute("borderColor", "FFFFFF");
        root.addAttribute("borderThickness", "0");
        root.addAttribute("bgColor", "FFFFFF");
        root.addAttribute("bgAlpha", "50");
        root.addAttribute("canvasBorderThickness", "0");
        root.addAttribute("baseFontSize", "12");
        root.addAttribute("showBarShadow", "1");
        root.addAttribute("showValues", "0");
        

        int count = dataset.getColumnCount();
        int rowCount = dataset.getRowCount();
        
        try {
        	Element cates = root.addElement("categories");
        	for(int i=0;i<rowCount;i++){
        		Element cate = cates.addElement("category");
        		cate.addAttribute("name", dataset.getRowKey(i).toString());
        	}
        	
        	for (int j = 0; j < count; j++) {
        		Element ds = root.addElement("dataset");
        		ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());
        		ds.addAttribute("color", FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length]);
                
                for(int k=0;k<rowCount;k++){
                	Element set = ds.addElement("set");
                	set.addAttribute("value", dataset.getValue(k, j).toString());
                }
            }
        } catch(Exception e) {
        	e.printStackTrace();
        	Utility.error(DATA_ERROR);
        }
        
        return doc.getRootElement().asXML().replaceAll("\r?\n|\r", "&#10;").replaceAll("\"", "'");
    }

    /**
     * Builds dual-axis XML in which every column is a series. There is no single-row branch, so
     * categories are always written, even for one row.
     */
    private static String createColumnLineChartData(ColumnLineChart chart, CategoryDataset dataset) throws Exception
    {
    	Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("graph");
        root.addAttribute("caption", chart.getTitle());
        root.addAttribute("xAxisName", chart.getHorizontalTitle());
        root.addAttribute("yAxisName", chart.getVerticalTitle());
        root.addAttribute("formatNumberScale", "0");
        root.addAttribute("decimalPrecision", "2");
        root.addAttribute("borderColor", "FFFFFF");
        root.addAttribute("borderThickness", "0");
        root.addAttribute("bgColor", "FFFFFF");
        root.addAttribute("bgAlpha", "50");
        root.addAttribute("canvasBorderThickness", "0");
        root.addAttribute("baseFontSize", "12");
        root.addAttribute("showBarShadow", "1");
        root.addAttribute("showValues", "0");
        

        int count = dataset.getColumnCount();
        int rowCount = dataset.getRowCount();
        
        try {
        	Element cates = root.addElement("categories");
        	for(int i=0;i<rowCount;i++){
        		Element cate = cates.addElement("category");
        		cate.addAttribute("name", dataset.getRowKey(i).toString());
        	}
        	
        	for (int j = 0; j < count; j++) {
        		Element ds = root.addElement("dataset");
        		ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());
        		ds.addAttribute("color", FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length]);
                
        		// 最后一条用于绘制折线图
            	if (j == count - 1) {
            		// Only the last column's dataset gets parentYAxis S. With 3 columns that is j
            		// = 2, and with a single column that one series is the last. Reordering the
            		// dataset's columns changes which series receives this attribute.
            		ds.addAttribute("parentYAxis", "S");
				}
        		
                for(int k=0;k<rowCount;k++){
                	Element set = ds.addElement("set");
                	set.addAttribute("value", dataset.getValue(k, j).toString());
                }
            }
        } catch(Exception e) {
        	e.printStackTrace();
        	Utility.error(DATA_ERROR);
        }
        
        return doc.getRootElement().asXML().replaceAll("\r?\n|\r", "&#10;").replaceAll("\"", "'");
    }

    /**
     * Builds area chart XML with the same row-count switch as the bar builder. It must agree with
     * the rowCount > 1 test in createAreaChartDataScriptString, which picks FCF_MSArea2D or
     * FCF_Area2D.
     */
    private static String createAreaChartData(AreaChart chart, CategoryDataset dataset) throws Exception
    {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("graph");
        root.addAttribute("caption", chart.getTitle());
        root.addAttribute("xAxisName", chart.getHorizontalTitle());
        root.addAttribute("yAxisName", chart.getVerticalTitle());
        root.addAttribute("borderColor", "FFFFFF");
        root.addAttribute("borderThickness", "0");
        root.addAttribute("bgColor", "FFFFFF");
        root.addAttribute("areaAlpha", "50");
        root.addAttribute("canvasBorderThickness", "0");
        root.addAttribute("baseFontSize", "12");
        root.addAttribute("formatNumberScale", "0");
        root.addAttribute("decimalPrecision", "2");
        root.addAttribute("showNames", "1");

        int count = dataset.getColumnCount();
        int rowCount = dataset.getRowCount();
        
        try {
            if(rowCount > 1){
            	Element cates = root.addElement("categories");
            	for(int i=0;i<rowCount;i++){
            		Element cate = cates.addElement("category");
            		cate.addAttribute("name", dataset.getRowKey(i).toString());
            	}
            	
            	for (int j = 0; j < count; j++) {
            		
            		Element ds = root.addElement("dataset");
            		
            		// The series color is read once so that the fill and the area border share it.
            		// For example, column 2 uses "8BBA00" for both color and areaBorderColor.
            		String color = FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length];
            		
            		ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());
            		ds.addAttribute("color", color);
            		ds.addAttribute("showAreaBorder", "1");
            		ds.addAttribute("areaBorderThickness", "2");
            		ds.addAttribute("areaBorderColor", color);
                    
                    for(int k=0;k<rowCount;k++){
                    	Element set = ds.addElement("set");
                    	set.addAttribute("value", dataset.getValue(k, j).toString());
                    }
                }
            	
            } else {
            	// Single-row layout as in the bar builder: one set per column with row 0's value,
            	// and column keys must be Strings because of the cast.
            	for (int i = 0; i < count; i++) {
                    Element set = root.addElement("set");
                    set.addAttribute("name", (String)dataset.getColumnKey(i));
                    set.addAttribute("value", dataset.getValue(0, i).toString());
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            Utility.error(DATA_ERROR);
        }
        
        return doc.getRootElement().asXML().replaceAll("\r?\n|\r", "&#10;").replaceAll("\"", "'");
    }

    /**
     * Builds column chart XML identical in structure and root attributes to createBarChartData.
     * The 2D/3D difference lives only in the file name chosen by
     * createColumnChartDataScriptString.
     */
    private static String createColumnChartData(ColumnChart chart, CategoryDataset dataset) throws Exception
    {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("graph");
        root.addAttribute("caption", chart.getTitle());
        root.addAttribute("xAxisName", chart.getHorizontalTitle());
        root.addAttribute("yAxisName", chart.getVerticalTitle());
        root.addAttribute("borderColor", "FFFFFF");
        root.addAttribute("borderThickness", "0");
        root.addAttribute("bgColor", "FFFFFF");
        root.addAttribute("bgAlpha", "0");
        root.addAttribute("canvasBorderThickness", "0");
        root.addAttribute("baseFontSize", "12");
        root.addAttribute("formatNumberScale", "0");
        root.addAttribute("decimalPrecision", "2");
        root.addAttribute("showBarShadow", "1");
        root.addAttribute("showAlternateVGridColor", "1");
        root.addAttribute("showNames", "1");

        int count = dataset.getColumnCount();
        int rowCount = dataset.getRowCount();
        
        try {
            if(rowCount > 1){
            	Element cates = root.addElement("categories");
            	for(int i=0;i<rowCount;i++){
            		Element cate = cates.addElement("category");
            		cate.addAttribute("name", dataset.getRowKey(i).toString());
            	}
            	
            	for (int j = 0; j < count; j++) {
            		Element ds = root.addElement("dataset");
            		ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());
            		ds.addAttribute("color", FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length]);
                    
                    for(int k=0;k<rowCount;k++){
                    	Element set = ds.addElement("set");
                    	set.addAttribute("value", dataset.getValue(k, j).toString());
                    }
                }
            	
            } else {
            	for (int i = 0; i < count; i++) {
                    Element set = root.addElement("set");
                    set.addAttribute("name", (String)dataset.getColumnKey(i));
                    set.addAttribute("value", dataset.getValue(0, i).toString());
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            Utility.error(DATA_ERROR);
        }
        
        return doc.getRootElement().asXML().replaceAll("\r?\n|\r", "&#10;").replaceAll("\"", "'");
    }

    /**
     * Builds pie XML from a PieDataset: one set element per item, named by its key and valued by
     * its value, in item order, with no axis names. There is no try/catch here, so a non-String
     * key (ClassCastException) or a null value (NullPointerException from toString) propagates to
     * the caller.
     */
    private static String createPieChartData(PieChart chart, PieDataset dataset) throws Exception
    {
    	Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("graph");
        root.addAttribute("caption", chart.getTitle());
        root.addAttribute("borderColor", "FFFFFF");
        root.addAttribute("borderThickness", "0");
        root.addAttribute("bgColor", "FFFFFF");
        root.addAttribute("bgAlpha", "0");
        root.addAttribute("canvasBorderThickness", "0");
        root.addAttribute("baseFontSize", "12");
        root.addAttribute("showNames", "1");
        root.addAttribute("formatNumberScale", "0");
        root.addAttribute("decimalPrecision", "2");
        

        // With zero items the graph element carries only its attributes and no set elements.
        int count = dataset.getItemCount();
        for (int i = 0; i < count; i++) {
        	Element set = root.addElement("set");
            set.addAttribute("name", (String)dataset.getKey(i));
            set.addAttribute("value", dataset.getValue(i).toString());
        }
        
        return doc.getRootElement().asXML().replaceAll("\r?\n|\r", "&#10;").replaceAll("\"", "'");
        
    }
    
    /**
     * Emits exactly the same XML as createPieChartData for the same dataset. The doughnut form
     * comes only from the FCF_Doughnut2D file chosen by its script builder.
     */
    private static String createDoughnutChartData(DoughnutChart chart, PieDataset dataset) throws Exception
    {
    	Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("graph");
        root.addAttribute("caption", chart.getTitle());
        root.addAttribute("borderColor", "FFFFFF");
        root.addAttribute("borderThickness", "0");
        root.addAttribute("bgColor", "FFFFFF");
        root.addAttribute("bgAlpha", "0");
        root.addAttribute("canvasBorderThickness", "0");
        root.addAttribute("baseFontSize", "12");
        root.addAttribute("showNames", "1");
        root.addAttribute("formatNumberScale", "0");
        root.addAttribute("decimalPrecision", "2");
        

        int count = dataset.getItemCount();
        for (int i = 0; i < count; i++) {
        	Element set = root.addElement("set");
            set.addAttribute("name", (String)dataset.getKey(i));
            set.addAttribute("value", dataset.getValue(i).toString());
        }
        
        return doc.getRootElement().asXML().replaceAll("\r?\n|\r", "&#10;").replaceAll("\"", "'");
        
    }

    /**
     * Builds line chart XML with the bar builder's row-count switch, mirrored by the FCF_MSLine /
     * FCF_Line choice in createLineChartDataScriptString.
     */
    private static String createLineChartData(LineChart chart, CategoryDataset dataset) throws Exception
    {
    	Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("graph");
        root.addAttribute("caption", chart.getTitle());
        root.addAttribute("xAxisName", chart.getHorizontalTitle());
        root.addAttribute("yAxisName", chart.getVerticalTitle());
        root.addAttribute("borderColor", "FFFFFF");
        root.addAttribute("borderThickness", "0");
        root.addAttribute("bgColor", "FFFFFF");
        root.addAttribute("bgAlpha", "0");
        root.addAttribute("canvasBorderThickness", "0");
        root.addAttribute("baseFontSize", "12");
        root.addAttribute("formatNumberScale", "0");
        root.addAttribute("decimalPrecision", "2");
        root.addAttribute("showBarShadow", "1");
        root.addAttribute("showAlternateVGridColor", "1");
        root.addAttribute("showNames", "1");

        int count = dataset.getColumnCount();
        int rowCount = dataset.getRowCount();
        
        try {
        	if(rowCount > 1){
        		Element cates = root.addElement("categories");
        		for(int i=0;i<rowCount;i++){
        			Element cate = cates.addElement("category");
        			cate.addAttribute("name", dataset.getRowKey(i).toString());
        		}
            	
        		for (int j = 0; j < count; j++) {
        			
        			String color = FLASH_CHARTS_COLOR[j % FLASH_CHARTS_COLOR.length];
        			
            		Element ds = root.addElement("dataset");
            		ds.addAttribute("seriesname", dataset.getColumnKey(j).toString());
            		ds.addAttribute("color", color);
            		// Anchor border and anchor fill use the series color so each point marker
            		// matches its line.
            		ds.addAttribute("anchorBorderColor", color);
                    ds.addAttribute("anchorBgColor", color);
            		
                    for(int k=0;k<rowCount;k++){
                    	Element set = ds.addElement("set");
                    	set.addAttribute("value", dataset.getValue(k, j).toString());
                    }
                }
            	
        	} else {
            	for (int i = 0; i < count; i++) {
            		// In the single-row layout the column key is read once and used both as the
            		// point name and as its hoverText. As in the other single-row paths, it must
            		// be a String.
            		String k = (String)dataset.getColumnKey(i);
                    Element set = root.addElement("set");
                    set.addAttribute("name", k);
                    set.addAttribute("value", dataset.getValue(0, i).toString());
                    set.addAttribute("hoverText", k);
                }
            }
        } catch(Exception e) {
        	e.printStackTrace();
        	Utility.error(DATA_ERROR);
        }
        
        return doc.getRootElement().asXML().replaceAll("\r?\n|\r", "&#10;").replaceAll("\"", "'");
        
    }

    /** 条形图 */
    private static String createBarChartDataScriptString(BarChart chart, CategoryDataset dataset) throws Exception
    {
        int rowCount = dataset.getRowCount();
    	// The row count picks the multi-series file (MS prefix) or the single-series file,
    	// mirroring the rowCount > 1 test in createBarChartData. For example, 1 row gives
    	// FCF_Bar2D.swf and 4 rows give FCF_MSBar2D.swf, each followed by the same query string.
    	String chartType = (rowCount > 1 ? "FCF_MSBar2D" : "FCF_Bar2D") + ".swf?ChartNoDataText=NO DATA........."; 
        String dataStr = createBarChartData(chart, dataset);
        
        // The flattened XML goes inside a double-quoted JavaScript string literal. The script's
        // statements are joined with CRLF.
        String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
        // The emitted script uses domID, chartWidth and chartHeight without declaring them, so
        // whatever runs it must already define these names. The first argument is the result of
        // BaseUtil.combineResourceFilePath for the folder plus file name.
        scriptStr += ("var chart=Wade.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n");
        scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
        // setDataXML must come after the first line, which declares dataStr. render(domID) comes
        // last, after the menu parameter and the data are set.
        scriptStr += "chart.setDataXML(dataStr);\r\n";
        scriptStr += "chart.render(domID);";
        
        return scriptStr;
    }

    /** 堆积条形图 */
    private static String createStackedBarChartDataScriptString(StackedBarChart chart, CategoryDataset dataset) throws Exception
    {
        // Stacked bars always use one fixed file. Neither the row count nor a 3D flag is
        // consulted.
        String chartType = "FCF_StackedBar2D.swf?ChartNoDataText=NO DATA........."; 
        
        String dataStr = createStackedBarChartData(chart, dataset);
        
        String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
        scriptStr += ("var chart=Wade.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n");
        scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
        scriptStr += "chart.setDataXML(dataStr);\r\n";
        scriptStr += "chart.render(domID);";
        
        return scriptStr;

    }

    /** 堆积柱形图 */
    private static String createStackedColumnChartDataScriptString(StackedColumnChart chart, CategoryDataset dataset) throws Exception
    {
        // Only the 3D flag picks the file here. The row count plays no part because
        // createStackedColumnChartData always writes categories and series.
        String chartType = (chart.isChart3D() ? "FCF_StackedColumn3D" : "FCF_StackedColumn2D") + ".swf?ChartNoDataText=NO DATA........."; 
        
        String dataStr = createStackedColumnChartData(chart, dataset);
        
        String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
        scriptStr += ("var chart=Wade.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n");
        scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
        scriptStr += "chart.setDataXML(dataStr);\r\n";
        scriptStr += "chart.render(domID);";
        
        return scriptStr;
    }

    /** 柱状折线混合图 */
    private static String createColumnLineChartDataScriptString(ColumnLineChart chart, CategoryDataset dataset) throws Exception
    {
        // The 3D flag alone picks between the two dual-axis files. The XML always holds categories
        // and one dataset per column, with the last one marked for the secondary axis.
        String chartType = (chart.isChart3D() ? "FCF_MSColumn3DLineDY" : "FCF_MSColumn2DLineDY") + ".swf?ChartNoDataText=NO DATA........."; 
        
        String dataStr = createColumnLineChartData(chart, dataset);
        
        String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
        scriptStr += ("var chart=Wade.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n");
        scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
        scriptStr += "chart.setDataXML(dataStr);\r\n";
        scriptStr += "chart.render(domID);";
        
        return scriptStr;
    }

    /** 面积图 */
    private static String createAreaChartDataScriptString(AreaChart chart, CategoryDataset dataset) throws Exception
    {
        // The row count picks FCF_MSArea2D or FCF_Area2D. There is no 3D variant, so isChart3D is
        // not read.
        int rowCount = dataset.getRowCount();
        String chartType = (rowCount > 1 ? "FCF_MSArea2D" : "FCF_Area2D") + ".swf?ChartNoDataText=NO DATA........."; 
        String dataStr = createAreaChartData(chart, dataset);
        
        String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
        scriptStr += ("var chart=Wade.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n");
        scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
        scriptStr += "chart.setDataXML(dataStr);\r\n";
        scriptStr += "chart.render(domID);";
        
        return scriptStr;
    }

    /** 柱状图 */
    private static String createColumnChartDataScriptString(ColumnChart chart, CategoryDataset dataset) throws Exception
    {
    	// Two independent choices pick the file: the 3D flag selects 3D or 2D, and rowCount > 1
    	// selects the multi-series form. For example, a 3D chart with 1 row gives FCF_Column3D,
    	// and a 2D chart with 5 rows gives FCF_MSColumn2D.
    	String swfName = null;
    	int rowCount = dataset.getRowCount();
        if (chart.isChart3D()) {
            swfName = rowCount > 1 ? "FCF_MSColumn3D" : "FCF_Column3D";
        } else {
            swfName = rowCount > 1 ? "FCF_MSColumn2D" : "FCF_Column2D";
        }
        
        String chartType = swfName + ".swf?ChartNoDataText=NO DATA.........";
        
        String dataStr = createColumnChartData(chart, dataset);
        String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
        scriptStr += ("var chart=Wade.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n");
        scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
        scriptStr += "chart.setDataXML(dataStr);\r\n";
        scriptStr += "chart.render(domID);";
        
        return scriptStr;
    }

    /** 饼图 */
    private static String createPieChartDataScriptString(PieChart chart, PieDataset dataset) throws Exception
    {
        // The 3D flag picks FCF_Pie3D or FCF_Pie2D. The row count has no meaning for a PieDataset.
        String chartType = (chart.isChart3D() ? "FCF_Pie3D" : "FCF_Pie2D") + ".swf?ChartNoDataText=NO DATA........."; 
        
        String dataStr = createPieChartData(chart, dataset);
        
        String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
        scriptStr += ("var chart=Wade.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n");
        scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
        scriptStr += "chart.setDataXML(dataStr);\r\n";
        scriptStr += "chart.render(domID);";
        
        return scriptStr;
    }
    
    /** 圆环图 */
    private static String createDoughnutChartDataScriptString(DoughnutChart chart, PieDataset dataset) throws Exception
    {
        // Always the 2D doughnut file; isChart3D is not consulted.
        String chartType = "FCF_Doughnut2D.swf?ChartNoDataText=NO DATA........."; 
        
        String dataStr = createDoughnutChartData(chart, dataset);
        
        String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
        scriptStr += ("var chart=Wade.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID, chartWidth, chartHeight);\r\n");
        scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
        scriptStr += "chart.setDataXML(dataStr);\r\n";
        scriptStr += "chart.render(domID);";
        
        return scriptStr;
    }

    /** 折线图 */
    private static String createLineChartDataScriptString(LineChart chart, CategoryDataset dataset) throws Exception
    {
        // The row count picks FCF_MSLine or FCF_Line, matching the layout chosen in
        // createLineChartData. There is no 3D variant.
        int rowCount = dataset.getRowCount();
    	String chartType = (rowCount > 1 ? "FCF_MSLine" : "FCF_Line") + ".swf?ChartNoDataText=NO DATA........."; 
        
        String dataStr = createLineChartData(chart, dataset);
        
        String scriptStr = "var dataStr=\"" + dataStr + "\";\r\n";
        scriptStr += ("var chart=Wade.chart(\"" + BaseUtil.combineResourceFilePath(FLASH_CHARTS_PATH + chartType, true, false) + "\",domID,chartWidth, chartHeight);\r\n");
        scriptStr += "chart.addParam(\"menu\", \"false\");\r\n";
        scriptStr += "chart.setDataXML(dataStr);\r\n";
        scriptStr += "chart.render(domID);";
        
        return scriptStr;
    }

    /** 条形图 */
    public static void createBarChart(IRequestCycle cycle, BarChart chart, CategoryDataset dataset) throws Exception
    {
        // The whole script is built before setAttribute runs, so if a builder throws, nothing is
        // stored. Storing under the fixed key CHART_SCRIPT_STR means a second chart created in the
        // same cycle replaces the first one's script.
        cycle.setAttribute("CHART_SCRIPT_STR", createBarChartDataScriptString(chart, dataset));
    }

    /** 堆积条形图 */
    public static void createStackedBarChart(IRequestCycle cycle, StackedBarChart chart, CategoryDataset dataset) throws Exception
    {
        // Same store-under-CHART_SCRIPT_STR pattern, using the stacked bar script builder.
        cycle.setAttribute("CHART_SCRIPT_STR", createStackedBarChartDataScriptString(chart, dataset));
    }

    /** 堆积柱形图  */
    public static void createStackedColumnChart(IRequestCycle cycle, StackedColumnChart chart, CategoryDataset dataset) throws Exception
    {
    	// Same pattern with the stacked column builder, whose file depends on the 3D flag.
    	cycle.setAttribute("CHART_SCRIPT_STR", createStackedColumnChartDataScriptString(chart, dataset));
    }

    /** 混合图 */ 
    public static void createColumnLineChart(IRequestCycle cycle, ColumnLineChart chart, CategoryDataset dataset) throws Exception
    {
    	// Same pattern with the column-line builder.
    	cycle.setAttribute("CHART_SCRIPT_STR", createColumnLineChartDataScriptString(chart, dataset));
    }

    /** 面积图 */
    public static void createAreaChart(IRequestCycle cycle, AreaChart chart, CategoryDataset dataset) throws Exception
    {
        // Same pattern with the area builder, whose file depends on the row count.
        cycle.setAttribute("CHART_SCRIPT_STR", createAreaChartDataScriptString(chart, dataset));
    }

    /** 柱状图   */
    public static void createColumnChart(IRequestCycle cycle, ColumnChart chart, CategoryDataset dataset) throws Exception
    {
        // Same pattern with the column builder, whose file depends on both the 3D flag and the row
        // count.
        cycle.setAttribute("CHART_SCRIPT_STR", createColumnChartDataScriptString(chart, dataset));
    }

    /** 饼图 */
    public static void createPieChart(IRequestCycle cycle, PieChart chart, PieDataset dataset) throws Exception
    {
        // Same pattern with the pie builder.
        cycle.setAttribute("CHART_SCRIPT_STR", createPieChartDataScriptString(chart, dataset));
    }
    
    /** 圆环图 */
    public static void createDoughnutChart(IRequestCycle cycle, DoughnutChart chart, PieDataset dataset) throws Exception
    {
        // Same pattern with the doughnut builder.
        cycle.setAttribute("CHART_SCRIPT_STR", createDoughnutChartDataScriptString(chart, dataset));
    }

    /** 折线图 */
    public static void createLineChart(IRequestCycle cycle, LineChart chart, CategoryDataset dataset) throws Exception
    {
        // Same pattern with the line builder.
        cycle.setAttribute("CHART_SCRIPT_STR", createLineChartDataScriptString(chart, dataset));
    }

    
    /** 饼图 */
    public static void createPieChart(IRequestCycle cycle, PieChart chart, IDataset dataset) throws Exception
    {
        // Converts the KeyValue rows with parsePieDataset. Because the result's static type is
        // PieDataset, overload resolution sends the call to the typed createPieChart above.
        createPieChart(cycle, chart, parsePieDataset(dataset));
    }
    
    /** 圆环图 */
    public static void createDoughnutChart(IRequestCycle cycle, DoughnutChart chart, IDataset dataset) throws Exception
    {
        // Converts with parsePieDataset and delegates to the PieDataset overload of
        // createDoughnutChart.
        createDoughnutChart(cycle, chart, parsePieDataset(dataset));
    }

    /** 数据集转换 */
    private static PieDataset parsePieDataset(IDataset dataset)
    {
    	// Collects the pie items in row order. The result is returned even when one of the errors
    	// below was reported, so its content depends on how far the rows were read.
    	PieDataset piedataset = new PieDataset();
        
    	// An empty dataset is reported with the data-null message through Utility.error before any
    	// row is read.
    	if (dataset.size() == 0) Utility.error(Lang.get("web.v4.tapestry.component.chart.data-null"));
        
        // Only the first row's type is tested. Every row is then cast to KeyValue, so a later row
        // of another type raises ClassCastException here, which this method does not catch.
        if (dataset.get(0) instanceof KeyValue) {
        	for(Object row: dataset) {
        		KeyValue kv = (KeyValue)row;
        		// Each row's getKey and getValue become one pie item. The key is later cast to
        		// String in the data builders, so it must be a String there.
        		piedataset.addValue(kv.getKey(), kv.getValue());
        	}
        } else {
        	// A first row that is not a KeyValue is reported with the data-unknown message, and no
        	// item is added.
        	Utility.error(Lang.get("web.v4.tapestry.component.chart.data-unknown"));
        }
        
        return piedataset;
    }

    /** 面积图 */
    public static void createAreaChart(IRequestCycle cycle, AreaChart chart, IDataset dataset) throws Exception
    {
        // Converts with parseDataset and delegates to the CategoryDataset overload of
        // createAreaChart.
        createAreaChart(cycle, chart, parseDataset(dataset));
    }
    
    /** 条形图 */
    public static void createBarChart(IRequestCycle cycle, BarChart chart, IDataset dataset) throws Exception
    {
        // Converts with parseDataset and delegates to the CategoryDataset overload of
        // createBarChart.
        createBarChart(cycle, chart, parseDataset(dataset));
    }

    /** 堆积条形图  */
    public static void createStackedBarChart(IRequestCycle cycle, StackedBarChart chart, IDataset dataset) throws Exception
    {
        // Converts with parseDataset and delegates to the CategoryDataset overload of
        // createStackedBarChart.
        createStackedBarChart(cycle, chart, parseDataset(dataset));
    }

    /** 堆积柱形图  */
    public static void createStackedColumnChart(IRequestCycle cycle, StackedColumnChart chart, IDataset dataset) throws Exception
    {
        // Converts with parseDataset and delegates to the CategoryDataset overload of
        // createStackedColumnChart.
        createStackedColumnChart(cycle, chart, parseDataset(dataset));
    }

    /** 混合图  */
    public static void createColumnLineChart(IRequestCycle cycle, ColumnLineChart chart, IDataset dataset) throws Exception
    {
        // Converts with parseDataset and delegates to the CategoryDataset overload of
        // createColumnLineChart.
        createColumnLineChart(cycle, chart, parseDataset(dataset));
    }

    /** 柱状图 */
    public static void createColumnChart(IRequestCycle cycle, ColumnChart chart, IDataset dataset) throws Exception
    {
        // Converts with parseDataset and delegates to the CategoryDataset overload of
        // createColumnChart.
        createColumnChart(cycle, chart, parseDataset(dataset));
    }

    /** 折线图 */
    public static void createLineChart(IRequestCycle cycle, LineChart chart, IDataset dataset) throws Exception
    {
    	// Converts with parseDataset and delegates to the CategoryDataset overload of
    	// createLineChart.
    	createLineChart(cycle, chart, parseDataset(dataset));
    }
    
    /** 数据集转换 */
    private static CategoryDataset parseDataset(IDataset dataset)
    {
        // Fills a CategoryDataset from KeyValue rows with the same checks as parsePieDataset: the
        // data-null message for an empty input, and the data-unknown message when the first row is
        // not a KeyValue.
        CategoryDataset catedataset = new CategoryDataset();
        
        if (dataset.size() == 0) Utility.error(Lang.get("web.v4.tapestry.component.chart.data-null"));
        
        // As in parsePieDataset, only the first row is type-checked. Every later row must also be
        // a KeyValue or the cast throws ClassCastException out of this method.
        if (dataset.get(0) instanceof KeyValue) {
            for(Object row: dataset) {
                KeyValue kv = (KeyValue)row;
                // Each row supplies a value and two keys, passed to CategoryDataset.addValue as
                // value, getKey1, getKey2 in that order. The order of the KeyValue rows fixes the
                // order in which categories and series are added.
                catedataset.addValue(kv.getValue(), kv.getKey1(), kv.getKey2());
            }
        } else {
            Utility.error(Lang.get("web.v4.tapestry.component.chart.data-unknown"));
        }
        
        return catedataset;
    }
}
