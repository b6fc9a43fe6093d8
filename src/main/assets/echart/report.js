// 图表页:日 = 功率曲线(drawPowerLines, LineChart JSON);月/年/总 = 发电量柱状图(fillMonthData, BarData JSON
// {legends, xAxisData, series:[{name, type:"bar", data, yAxisIndex}]})
var chart = echarts.init(document.getElementById('main'));
window.addEventListener('resize', function () { chart.resize(); });

function drawPowerLines(text) {
    var d = JSON.parse(text);
    chart.setOption({
        tooltip: {trigger: 'axis'},
        legend: {data: d.legend},
        grid: {left: 10, right: 20, bottom: 10, containLabel: true},
        xAxis: {type: 'category', boundaryGap: false, data: d.xAxisData},
        yAxis: {type: 'value', name: TEXT.power},
        series: d.series.map(function (s) {
            return {name: s.name, type: 'line', data: s.data, showSymbol: false, areaStyle: {opacity: 0.2}};
        })
    }, true);
}

function fillMonthData(text) {
    var d = JSON.parse(text);
    chart.setOption({
        tooltip: {trigger: 'axis'},
        legend: {data: d.legends},
        grid: {left: 10, right: 20, bottom: 10, containLabel: true},
        xAxis: {type: 'category', data: d.xAxisData},
        yAxis: {type: 'value', name: TEXT.energy},
        series: d.series.map(function (s) {
            return {name: s.name, type: 'bar', yAxisIndex: s.yAxisIndex, data: s.data};
        })
    }, true);
}

function clearAll() {
    chart.clear();
    chart.setOption({title: {text: TEXT.empty, left: 'center', top: 'middle', textStyle: {color: '#999', fontSize: 14}}});
}
