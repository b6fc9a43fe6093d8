// 概览页的当日曲线:drawPowerLines 收到 LineChart 的 JSON 文本 {legend, xAxisData, series:[{name, type, yAxisIndex, data}]}
// 每条曲线用自己的 y 轴(yAxisIndex = 序号)
var chart = echarts.init(document.getElementById('main'));
window.addEventListener('resize', function () { chart.resize(); });

function drawPowerLines(text) {
    var d = JSON.parse(text);
    var yAxis = d.series.map(function (s, i) {
        return {type: 'value', name: s.name, position: i % 2 ? 'right' : 'left', offset: Math.floor(i / 2) * 50,
            splitLine: {show: i === 0}, nameTextStyle: {align: i % 2 ? 'right' : 'left'}};
    });
    if (yAxis.length === 0) yAxis = [{type: 'value'}];
    chart.setOption({
        tooltip: {trigger: 'axis'},
        legend: {data: d.legend},
        grid: {left: 10 + Math.floor((yAxis.length - 1) / 2) * 50, right: 10 + Math.max(0, Math.floor(yAxis.length / 2) - 1) * 50, bottom: 10, containLabel: true},
        xAxis: {type: 'category', boundaryGap: false, data: d.xAxisData},
        yAxis: yAxis,
        series: d.series.map(function (s) {
            return {name: s.name, type: s.type || 'line', yAxisIndex: s.yAxisIndex, data: s.data, showSymbol: false};
        })
    }, true);
}

function clearAll() {
    chart.clear();
    chart.setOption({title: {text: TEXT.empty, left: 'center', top: 'middle', textStyle: {color: '#999', fontSize: 14}}});
}
