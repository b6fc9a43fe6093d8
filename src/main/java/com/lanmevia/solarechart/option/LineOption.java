/*
 * Assembles a line chart option through the nested Builder. The Builder creates default tooltip,
 * legend, color, grid, axis, series and data zoom parts, and chained setters fill them in. build
 * then passes those same objects to a new LineOption. Beyond the bar version, it can give the
 * series an area style and an area fill color. setLegendData must come before setChartType if the
 * series should take the legend names.
 */
package com.lanmevia.solarechart.option;

import com.lanmevia.solarechart.attribute.DataZoom;
import com.lanmevia.solarechart.attribute.Grid;
import com.lanmevia.solarechart.attribute.Legend;
import com.lanmevia.solarechart.attribute.Series;
import com.lanmevia.solarechart.attribute.ToolTip;
import com.lanmevia.solarechart.attribute.XAxis;
import com.lanmevia.solarechart.attribute.YAxis;

import java.util.ArrayList;
import java.util.List;

public class LineOption {
	private ToolTip toolTip;
	private Legend legend;
	private List<String> color;
	private Grid grid;
	private XAxis xAxis;
	private YAxis yAxis;
	private Series series;
	private DataZoom dataZoom;
	
	/**
	 * Leaves every part null; only the Builder path fills them in.
	 */
	public LineOption() {
	}
    
    /**
     * Shares, rather than copies, the Builder's parts, so later Builder calls also change this
     * option.
     */
    public LineOption(Builder builder) {
    	this.toolTip = builder.toolTip;
    	this.legend = builder.legend;
    	this.color = builder.color;
    	this.grid = builder.grid;
    	this.xAxis = builder.xAxis;
    	this.yAxis = builder.yAxis;
    	this.series = builder.series;
    	this.dataZoom = builder.dataZoom;
    }
    
    public static class Builder {
    	private ToolTip toolTip;
    	private Legend legend;
    	private List<String> color;
    	private Grid grid;
    	private XAxis xAxis;
    	private YAxis yAxis;
    	private Series series;
    	private DataZoom dataZoom;
    	
    	public Builder() {
    		this.toolTip = new ToolTip();
    		this.legend = new Legend();
    		this.color = new ArrayList<String>();
    		this.grid = new Grid();
    		this.xAxis = new XAxis();
    		this.yAxis = new YAxis();
    		this.series = new Series();
    		// Data zoom is created with true here, where the bar Builder passes false.
    		this.dataZoom = new DataZoom(true);
    	}
    	
    	public Builder setToolTipTrigger(String trigger){
    		this.toolTip.trigger = trigger;
    		return this;
    	}
    	
    	public Builder setLegendData(List<String> data){
    		this.legend.data = data;
    		return this;
    	}

    	public Builder setColor(List<String> color){
    		this.color = color;
    		return this;
    	}
    	
    	public Builder setxAxisLabelInterval(String interval){
    		this.xAxis.axisLabel.interval = interval;
    		return this;
    	}
    	
    	public Builder setXAxisData(List<String> list, int time){
    		this.xAxis.setXAxisData(list, time);
    		return this;
    	}
    	
    	public Builder setXAxisData(List<String> list){
    		this.xAxis.setXAxisData(list);
    		return this;
    	}
    	
    	public Builder setYAxisName(String name){
    		this.yAxis.name = name;
    		return this;
    	}
    	
    	public Builder setYAxisLabelFormatter(String formatter){
    		this.yAxis.axisLabel.formatter = formatter;
    		return this;
    	}
    	
    	public Builder setChartType(String type){
    		// Copies only the list reference, so the series name and the legend data then point to
    		// the same list. Null legend data leaves the name untouched.
    		if (this.legend.data != null) {
				this.series.name = this.legend.data;
			}
    		this.series.type = type;
    		return this;
    	}
    	
    	public Builder setSeriesData(List<String> data){
    		this.series.data = data;
    		return this;
    	}

    	public Builder setSeriesAreaStyle(){
    		this.series.setAreaStyle();
    		return this;
    	}
    	
    	public Builder setSeriesAreaStyleColor(String color){
    		// Creates the area style on demand, so a color can be set without first calling
    		// setSeriesAreaStyle. An existing style is kept and only its color changes.
    		if (this.series.areaStyle == null) {
				this.series.setAreaStyle();
			}
    		this.series.areaStyle.normal.color = color;
    		return this;
    	}

    	public LineOption build() {
    		return new LineOption(this);
        }
    	
    }
}
