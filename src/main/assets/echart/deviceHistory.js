// 设备历史:drawPowerLines 收到 {days:[时间], legends:[名称], values:[数值]},画一条曲线
var chart = echarts.init(document.getElementById('main'));
window.addEventListener('resize', function () { chart.resize(); });

function drawPowerLines(text) {
    var d = JSON.parse(text);
    var name = d.legends && d.legends.length ? d.legends[0] : '';
    chart.setOption({
        tooltip: {trigger: 'axis'},
        legend: {data: [name]},
        grid: {left: 10, right: 20, bottom: 10, containLabel: true},
        xAxis: {type: 'category', boundaryGap: false, data: d.days},
        yAxis: {type: 'value'},
        series: [{name: name, type: 'line', data: d.values, showSymbol: false}]
    }, true);
}

function clearAll() {
    chart.clear();
    chart.setOption({title: {text: TEXT.empty, left: 'center', top: 'middle', textStyle: {color: '#999', fontSize: 14}}});
}
