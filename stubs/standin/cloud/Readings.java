/*
 * Stand-in for the monitoring server: the readings its devices report, computed from what was
 * created. A solar inverter (category 20, 21) follows the sun between 06:00 and 18:00 of the
 * station's time zone, scaled by its share of the station's installed capacity and a factor per
 * day and device; a UPS module (30) follows a load curve; batteries (31) and sensors (32) report
 * levels and temperatures. A device reports from the start of the day it was added (the first
 * date it was added on in any zone, since the viewer's zone is not known); an offline one
 * (state 2) reports nothing. Energy is the sum of the 15-minute samples (power x 0.25 h), so
 * the day, month, year and total series all add up.
 */
package standin.cloud;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Readings {
    static final int STEPS = 96;                       // 15-minute samples a day

    private final Store st;

    Readings(Store st) {
        this.st = st;
    }

    static String num(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static boolean collector(Store.Device d) {
        return d.categoryId >= 10 && d.categoryId < 20;
    }

    static boolean producer(Store.Device d) {
        return d.categoryId == 20 || d.categoryId == 21 || d.categoryId == 30;
    }

    ZoneId zone(Store.Station s) {
        try {
            return ZoneId.of(s.timeZone);
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }

    LocalDate day(Store.Station s, long millis) {
        return Instant.ofEpochMilli(millis).atZone(zone(s)).toLocalDate();
    }

    /** The first date that an instant has happened on in some zone (UTC-12). */
    static LocalDate firstDay(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneOffset.ofHours(-12)).toLocalDate();
    }

    LocalDate today(Store.Station s) {
        return LocalDate.now(zone(s));
    }

    /** Samples of a date that have happened: all 96 for a past day, up to now for today. */
    int samples(Store.Station s, LocalDate date) {
        ZonedDateTime now = ZonedDateTime.now(zone(s));
        if (date.isBefore(now.toLocalDate())) {
            return STEPS;
        }
        if (date.isAfter(now.toLocalDate())) {
            return 0;
        }
        return (now.getHour() * 60 + now.getMinute()) / 15 + 1;
    }

    private double rated(Store.Device d) {
        Store.Station s = st.stations.get(d.stationId);
        if (d.categoryId == 30 || s.systemType != 1) {
            return 5;
        }
        int solar = 0;
        for (Store.Device o : st.devicesOf(s.id, -1)) {
            if (o.categoryId == 20 || o.categoryId == 21) {
                solar++;
            }
        }
        try {
            double cap = Double.parseDouble(s.schemas.get(1));
            return cap > 0 ? cap / Math.max(1, solar) : 5;
        } catch (RuntimeException e) {
            return 5;
        }
    }

    private static double factor(LocalDate date, Store.Device d) {
        return 0.7 + 0.3 * Math.floorMod(date.toEpochDay() * 31 + d.id * 17L, 100) / 100.0;
    }

    private boolean reports(Store.Device d, LocalDate date) {
        return d.state != 2 && !date.isBefore(firstDay(d.addedAt));
    }

    /** Power in kW of a device at sample i (i x 15 min) of a date; 0 for what produces nothing. */
    double power(Store.Device d, LocalDate date, int i) {
        if (!reports(d, date)) {
            return 0;
        }
        double h = i / 4.0;
        if (collector(d)) {
            double sum = 0;
            for (Store.Device sub : st.devicesOf(d.stationId, d.id)) {
                sum += power(sub, date, i);
            }
            return sum;
        }
        if (d.categoryId == 20 || d.categoryId == 21) {
            return h > 6 && h < 18 ? rated(d) * factor(date, d) * Math.sin(Math.PI * (h - 6) / 12) : 0;
        }
        if (d.categoryId == 30) {
            return rated(d) * (0.45 + 0.2 * Math.sin(2 * Math.PI * (h - 8) / 24)) * factor(date, d);
        }
        return 0;
    }

    double dayEnergy(Store.Device d, LocalDate date) {
        double sum = 0;
        for (int i = 0, n = samples(st.stations.get(d.stationId), date); i < n; i++) {
            sum += power(d, date, i) * 0.25;
        }
        return sum;
    }

    double totalEnergy(Store.Device d) {
        Store.Station s = st.stations.get(d.stationId);
        double sum = 0;
        for (LocalDate x = day(s, d.addedAt); !x.isAfter(today(s)); x = x.plusDays(1)) {
            sum += dayEnergy(d, x);
        }
        return sum;
    }

    private List<Store.Device> producers(Store.Station s) {
        List<Store.Device> list = new ArrayList<>();
        for (Store.Device d : st.devicesOf(s.id, -1)) {
            if (producer(d)) {
                list.add(d);
            }
        }
        return list;
    }

    double stationPower(Store.Station s, LocalDate date, int i) {
        double sum = 0;
        for (Store.Device d : producers(s)) {
            sum += power(d, date, i);
        }
        return sum;
    }

    double stationDayEnergy(Store.Station s, LocalDate date) {
        double sum = 0;
        for (Store.Device d : producers(s)) {
            sum += dayEnergy(d, date);
        }
        return sum;
    }

    private int nowSample(Store.Station s) {
        return samples(s, today(s)) - 1;
    }

    private static Map<String, Object> schema(int order, String code, String name, String unit, String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("order", order);
        m.put("code", code);
        m.put("name", name);
        m.put("unit", unit);
        m.put("type", code.endsWith("Status") || code.startsWith("Signal") ? 1 : 2);
        m.put("value", value);
        return m;
    }

    /** The station's tiles: power, energies and income, and loadTime. */
    List<Object> stationReal(Store.Station s) {
        LocalDate today = today(s);
        double day = stationDayEnergy(s, today), month = 0, total = 0;
        for (Store.Device d : producers(s)) {
            total += totalEnergy(d);
        }
        for (LocalDate x = today.withDayOfMonth(1); !x.isAfter(today); x = x.plusDays(1)) {
            month += stationDayEnergy(s, x);
        }
        List<Object> list = new ArrayList<>();
        list.add(schema(1, "Power", "Power", "kW", num(stationPower(s, today, nowSample(s)))));
        list.add(schema(2, "DayEnergy", "Today's energy", "kWh", num(day)));
        list.add(schema(3, "MonthEnergy", "This month's energy", "kWh", num(month)));
        list.add(schema(4, "TotalEnergy", "Total energy", "kWh", num(total)));
        if (s.systemType == 1) {
            double price;
            try {
                price = Double.parseDouble(s.schemas.get(3));
            } catch (RuntimeException e) {
                price = 0;
            }
            String unit = s.schemas.get(2) == null ? "" : s.schemas.get(2);
            list.add(schema(5, "DayIncome", "Today's income", unit, num(day * price)));
            list.add(schema(6, "TotalIncome", "Total income", unit, num(total * price)));
        } else {
            int alarm = 0, online = 0;
            for (Store.Device d : st.devicesOf(s.id, 0)) {
                alarm += d.state == 1 ? 1 : 0;
                online += d.state != 2 ? 1 : 0;
            }
            list.add(schema(5, "AlarmCount", "Devices in alarm", "", String.valueOf(alarm)));
            list.add(schema(6, "OnlineCount", "Devices online", "", String.valueOf(online)));
        }
        list.add(schema(7, "loadTime", "Updated", "", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(ZonedDateTime.now(zone(s)))));
        return list;
    }

    /** The station's curve of a date: power and the energy so far, every 15 minutes up to now. */
    List<Object> stationLines(Store.Station s, LocalDate date) {
        List<Object> list = new ArrayList<>();
        if (date.isBefore(firstDay(s.createdAt))) {
            return list;
        }
        double energy = 0;
        for (int i = 0, n = samples(s, date); i < n; i++) {
            double p = stationPower(s, date, i);
            energy += p * 0.25;
            List<Object> schemas = new ArrayList<>();
            schemas.add(schema(1, "Power", "Power(kW)", "kW", num(p)));
            schemas.add(schema(2, "DayEnergy", "Energy(kWh)", "kWh", num(energy)));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("date", String.format("%02d:%02d", i / 4, i % 4 * 15));
            m.put("schemas", schemas);
            list.add(m);
        }
        return list;
    }

    /** A device's values at sample i of a date (its real-time values when that is now). */
    List<Object> values(Store.Device d, LocalDate date, int i, boolean withState) {
        double h = i / 4.0, p = power(d, date, i);
        boolean on = reports(d, date);
        double sun = h > 6 && h < 18 ? Math.sin(Math.PI * (h - 6) / 12) : 0;
        List<Object> list = new ArrayList<>();
        if (collector(d) || producer(d)) {
            list.add(schema(1, "Power", "Power(kW)", "kW", num(p)));
            double e = 0;
            for (int k = 0; k <= i; k++) {
                e += power(d, date, k) * 0.25;
            }
            list.add(schema(2, "DayEnergy", "Today's energy(kWh)", "kWh", num(e)));
        }
        if (d.categoryId == 20 || d.categoryId == 21) {
            double v = on && sun > 0 ? 380 + 220 * sun : 0;
            list.add(schema(3, "PvVoltage", "PV voltage(V)", "V", num(v)));
            list.add(schema(4, "PvCurrent", "PV current(A)", "A", num(v > 0 ? p * 1000 / v : 0)));
            list.add(schema(5, "GridVoltage", "Grid voltage(V)", "V", num(on ? 229 + 3 * sun : 0)));
            list.add(schema(6, "GridFrequency", "Grid frequency(Hz)", "Hz", num(on ? 50 : 0)));
            list.add(schema(7, "Temperature", "Temperature(°C)", "°C", num(on ? 24 + 22 * sun : 0)));
        } else if (d.categoryId == 30) {
            list.add(schema(3, "LoadRate", "Load rate(%)", "%", num(on ? p / 5 * 100 : 0)));
            list.add(schema(4, "InputVoltage", "Input voltage(V)", "V", num(on ? 230 : 0)));
            list.add(schema(5, "OutputVoltage", "Output voltage(V)", "V", num(on ? 220 : 0)));
        } else if (d.categoryId == 31) {
            double level = 65 + 25 * Math.sin(2 * Math.PI * (h - 14) / 24);
            list.add(schema(1, "BatteryLevel", "Battery level(%)", "%", num(on ? level : 0)));
            list.add(schema(2, "BatteryVoltage", "Battery voltage(V)", "V", num(on ? 48 + level / 25 : 0)));
        } else if (d.categoryId == 32) {
            list.add(schema(1, "Temperature", "Temperature(°C)", "°C", num(on ? 22 + 6 * Math.sin(2 * Math.PI * (h - 9) / 24) : 0)));
            list.add(schema(2, "Humidity", "Humidity(%)", "%", num(on ? 50 - 10 * Math.sin(2 * Math.PI * (h - 9) / 24) : 0)));
        } else if (d.categoryId == 22) {
            list.add(schema(1, "GridVoltage", "Grid voltage(V)", "V", num(on ? 230 : 0)));
            list.add(schema(2, "GridFrequency", "Grid frequency(Hz)", "Hz", num(on ? 50 : 0)));
        }
        if (withState) {
            Store.Device top = d.parentId == 0 ? d : st.devices.get(d.parentId);
            list.add(schema(20, "CollectorStatus", "Status", "", String.valueOf(d.state)));
            list.add(schema(21, "SignalStrength", "Signal", "", String.valueOf(d.state == 2 ? 1 : top.signal)));
        }
        return list;
    }

    /** Real-time values: now, in the station's zone. */
    List<Object> now(Store.Device d) {
        Store.Station s = st.stations.get(d.stationId);
        return values(d, today(s), nowSample(s), true);
    }

    /** A device's log of a date: every 15 minutes up to now, "yyyy-MM-dd HH:mm:ss". */
    List<Object> log(Store.Device d, LocalDate date) {
        List<Object> list = new ArrayList<>();
        if (!reports(d, date)) {
            return list;
        }
        for (int i = 0, n = samples(st.stations.get(d.stationId), date); i < n; i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("date", LocalDateTime.of(date.getYear(), date.getMonth(), date.getDayOfMonth(), i / 4, i % 4 * 15)
                    .toString().replace('T', ' ') + ":00");
            m.put("schemas", values(d, date, i, false));
            list.add(m);
        }
        return list;
    }
}
