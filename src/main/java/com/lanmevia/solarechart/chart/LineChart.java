/*
 * Plain public-field holder for one chart's codes, string data list, type, legend names and unit.
 */
package com.lanmevia.solarechart.chart;

import java.util.ArrayList;
import java.util.List;

public class LineChart {
	
	public int modelCode;
	public int flagNum;
	public List<String> data = new ArrayList<>();
	public String type;
	public String legendNames;
	public String unit;


}
