/*
 * Assembles a bar chart option from tooltip, legend, color list, grid, axes, series and data zoom
 * parts through the nested Builder. The Builder creates default parts, and each setter writes into
 * one of them and returns the Builder for chaining. build then hands those same part objects to a
 * new BarOption. Because setChartType reads the legend data, setLegendData has to run before it
 * for the series to take the legend names.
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

public class BarOption {
	private ToolTip toolTip;
    private Legend legend;
    private List<String> color;
    private Grid grid;
    private XAxis xAxis;
    private YAxis yAxis;
    private Series series;
    private DataZoom dataZoom;
    
    /**
     * Leaves dataZoom null, unlike the Builder, which always creates one.
     */
    public BarOption() {
		super();
		this.toolTip = new ToolTip();
		this.legend = new Legend();
		this.color = new ArrayList<String>();
		this.grid = new Grid();
		this.xAxis = new XAxis();
		this.yAxis = new YAxis();
		this.series = new Series();
	}
    
    /**
     * Takes the Builder's part objects by reference, so setter calls made on the Builder after
     * build still change this option.
     */
    public BarOption(Builder builder) {
		super();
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
    		super();
    		this.toolTip = new ToolTip();
    		this.legend = new Legend();
    		this.color = new ArrayList<String>();
    		this.grid = new Grid();
    		this.xAxis = new XAxis();
    		this.yAxis = new YAxis();
    		this.series = new Series();
    		// Passes false here, where the line chart Builder passes true.
    		this.dataZoom = new DataZoom(false);
    	}
    	
    	public Builder setToolTipTrigger(String trigger){
    		this.toolTip.trigger = trigger;
    		return this;
    	}
    	
    	public Builder setLegendData(List<String> data){
    		this.legend.data = data;
    		return this;
    	}

    	/**
    	 * A null argument replaces the default empty list, leaving color null in the built option.
    	 */
    	public Builder setColor(List<String> color){
    		this.color = color;
    		return this;
    	}
    	
    	public Builder setxAxisLabelInterval(String interval){
    		this.xAxis.axisLabel.interval = interval;
    		return this;
    	}
    	
    	public Builder setXAxisData(List<String> list, int duration){
    		this.xAxis.setXAxisData(list, duration);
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
    	
    	/**
    	 * The series name becomes the very list set as legend data, so legend ["Load"] gives
    	 * series name ["Load"]. If legend data is null at this point, the earlier series name is
    	 * left as it was.
    	 */
    	public Builder setChartType(String type){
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
    	public BarOption build() {
    		return new BarOption(this);
        }

    	
    }

}
