/*
 * Stand-in for the monitoring server: the station calls. The station list and its filters,
 * templates, the dictionaries (time zones, currency symbols), the area tree, creating and editing
 * solar (systemType 1, template 1, code "230001") and UPS stations (systemType 3, template 2, code
 * "230002" = cabinet), base and real-time data, the day/month/year/total energy series and the
 * deletion of stations. The figures come from the station's devices (Readings).
 *
 * The area tree: each pickable area is a leaf; its areaCode is the key the app looks up in its
 * asset sys-area-location.json ({"<areaCode>":{"timezone","longitude","latitude"}}), with the
 * values of AREAS below.
 */
package standin.cloud;

import static standin.cloud.CloudServer.fail;
import static standin.cloud.CloudServer.ok;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

class StationCalls {

    /** {id, parent id, name, areaCode, time zone, longitude, latitude}; leaves are the pickable areas. */
    static final String[][] AREAS = {
            {"1", "", "China", "CN", "", "", ""},
            {"11", "1", "Beijing", "CN-BJ", "", "", ""},
            {"111", "11", "Dongcheng", "CN-BJ-DC", "Asia/Shanghai", "116.416357", "39.928353"},
            {"112", "11", "Haidian", "CN-BJ-HD", "Asia/Shanghai", "116.298056", "39.959912"},
            {"12", "1", "Guangdong", "CN-GD", "", "", ""},
            {"121", "12", "Guangzhou", "CN-GD-GZ", "Asia/Shanghai", "113.264385", "23.129112"},
            {"122", "12", "Shenzhen", "CN-GD-SZ", "Asia/Shanghai", "114.057868", "22.543099"},
            {"2", "", "Germany", "DE", "", "", ""},
            {"21", "2", "Bavaria", "DE-BY", "", "", ""},
            {"211", "21", "Munich", "DE-BY-MUC", "Europe/Berlin", "11.581981", "48.135125"},
            {"22", "2", "Berlin", "DE-BE", "", "", ""},
            {"221", "22", "Berlin", "DE-BE-BER", "Europe/Berlin", "13.404954", "52.520008"},
            {"3", "", "United States", "US", "", "", ""},
            {"31", "3", "California", "US-CA", "", "", ""},
            {"311", "31", "Los Angeles", "US-CA-LA", "America/Los_Angeles", "-118.243683", "34.052235"},
            {"312", "31", "San Francisco", "US-CA-SF", "America/Los_Angeles", "-122.419416", "37.774929"},
            {"32", "3", "New York", "US-NY", "", "", ""},
            {"321", "32", "New York City", "US-NY-NYC", "America/New_York", "-74.005974", "40.712776"},
            {"4", "", "Australia", "AU", "", "", ""},
            {"41", "4", "New South Wales", "AU-NSW", "", "", ""},
            {"411", "41", "Sydney", "AU-NSW-SYD", "Australia/Sydney", "151.209296", "-33.868820"},
    };

    /** The time zone dictionary (sys_timezone): values are these ids, labels add the UTC offset. */
    static final String[] ZONES = ("Pacific/Midway Pacific/Honolulu America/Anchorage America/Los_Angeles"
            + " America/Tijuana America/Phoenix America/Denver America/Chihuahua America/Chicago America/Mexico_City"
            + " America/Regina America/Guatemala America/New_York America/Bogota America/Lima"
            + " America/Indiana/Indianapolis America/Caracas America/Halifax America/Santiago America/La_Paz"
            + " America/Manaus America/St_Johns America/Sao_Paulo America/Argentina/Buenos_Aires America/Godthab"
            + " America/Montevideo Atlantic/South_Georgia Atlantic/Azores Atlantic/Cape_Verde Africa/Casablanca"
            + " Europe/London Europe/Dublin Europe/Lisbon Atlantic/Reykjavik Africa/Lagos Europe/Amsterdam"
            + " Europe/Berlin Europe/Rome Europe/Madrid Europe/Paris Europe/Vienna Europe/Brussels Europe/Stockholm"
            + " Europe/Warsaw Europe/Prague Europe/Budapest Africa/Algiers Europe/Athens Europe/Bucharest"
            + " Europe/Helsinki Europe/Kiev Africa/Cairo Africa/Johannesburg Asia/Jerusalem Asia/Beirut"
            + " Europe/Istanbul Asia/Amman Europe/Minsk Asia/Baghdad Asia/Kuwait Asia/Riyadh Africa/Nairobi"
            + " Europe/Moscow Asia/Tehran Asia/Dubai Asia/Baku Asia/Tbilisi Asia/Yerevan Asia/Kabul Asia/Karachi"
            + " Asia/Tashkent Asia/Yekaterinburg Asia/Kolkata Asia/Colombo Asia/Kathmandu Asia/Almaty Asia/Dhaka"
            + " Asia/Yangon Asia/Bangkok Asia/Jakarta Asia/Ho_Chi_Minh Asia/Novosibirsk Asia/Krasnoyarsk"
            + " Asia/Shanghai Asia/Hong_Kong Asia/Taipei Asia/Singapore Asia/Kuala_Lumpur Asia/Manila Australia/Perth"
            + " Asia/Irkutsk Asia/Ulaanbaatar Asia/Tokyo Asia/Seoul Asia/Yakutsk Australia/Adelaide Australia/Darwin"
            + " Australia/Brisbane Australia/Sydney Australia/Melbourne Australia/Hobart Pacific/Guam"
            + " Asia/Vladivostok Asia/Magadan Pacific/Noumea Pacific/Auckland Pacific/Fiji Pacific/Tongatapu").split(" ");

    /** sys_currencysymbol: {value, text}. */
    static final String[][] CURRENCIES = {{"CNY", "¥"}, {"USD", "$"}, {"EUR", "€"}, {"GBP", "£"},
            {"AUD", "A$"}, {"INR", "₹"}, {"JPY", "JP¥"}};

    /** Solar template properties: {id, order, code, title, type, unit}. */
    static final String[][] SOLAR_PROPS = {
            {"1", "1", "Capacity", "Installed capacity", "6", "kW"},
            {"2", "2", "CurrencySymbol", "Currency", "3", ""},
            {"3", "3", "ElectricityPrice", "Electricity price", "6", "/kWh"}};

    private final CloudServer s;
    private final Store st;
    private final Readings rd;

    StationCalls(CloudServer s) {
        this.s = s;
        this.st = s.store;
        this.rd = new Readings(st);
    }

    static String[] area(String id) {
        for (String[] a : AREAS) {
            if (a[0].equals(id)) {
                return a;
            }
        }
        return null;
    }

    static String country(String areaId) {
        String[] a = area(areaId);
        while (a != null && !a[1].isEmpty()) {
            a = area(a[1]);
        }
        return a == null ? "" : a[2];
    }

    static String templateCode(Store.Station station) {
        return station.systemType == 3 ? "230002" : "230001";
    }

    private Store.Station visible(CloudServer.Req r) {
        Store.Station station = st.stations.get(r.getInt("stationId", -1));
        return st.canSee(r.user, station) ? station : null;
    }

    private List<Object> propSchemas(Store.Station station) {
        List<Object> list = new ArrayList<>();
        if (station.systemType != 1) {
            return list;
        }
        for (String[] p : SOLAR_PROPS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", p[2]);
            m.put("unit", p[5]);
            m.put("name", p[3]);
            m.put("order", Integer.parseInt(p[1]));
            m.put("id", Integer.parseInt(p[0]));
            String v = station.schemas.get(Integer.parseInt(p[0]));
            m.put("value", v == null ? "" : v);
            list.add(m);
        }
        return list;
    }

    void register() {
        s.route("/common/ajax/station/filter/list.do", r -> {
            int type = r.getInt("systemType", 0);
            List<Object> list = new ArrayList<>();
            for (Store.Station station : st.stationsOf(r.user, type)) {
                Map<String, Object> base = new LinkedHashMap<>();
                base.put("stationId", station.id);
                base.put("stationName", station.name);
                base.put("address", station.address);
                base.put("country", country(station.areaId));
                base.put("createdDateTime", station.created);
                base.put("deviceCounts", String.valueOf(st.devicesOf(station.id, -1).size()));
                base.put("own", station.owner == r.user.id);
                base.put("latitude", station.latitude);
                base.put("longitude", station.longitude);
                base.put("username", st.users.get(station.owner).name);
                base.put("stationTemplateId", station.template);
                base.put("systemType", station.systemType);
                base.put("systemTypeEnum", station.systemType == 1 ? "Solar" : "PE");
                base.put("stationTemplateCode", templateCode(station));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("base", base);
                row.put("schemas", propSchemas(station));
                list.add(row);
            }
            return ok(list);
        });
        s.route("/common/ajax/station/templates/detail.do", r -> {
            List<Object> list = new ArrayList<>();
            Map<String, Object> t = new LinkedHashMap<>();
            List<Object> props = new ArrayList<>();
            if (r.getInt("systemType", 1) == 3) {
                t.put("id", 2);
                t.put("name", "UPS cabinet");
            } else {
                t.put("id", 1);
                t.put("name", "Solar PV plant");
                for (String[] p : SOLAR_PROPS) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", Integer.parseInt(p[0]));
                    m.put("order", Integer.parseInt(p[1]));
                    m.put("title", p[3]);
                    m.put("type", Integer.parseInt(p[4]));
                    m.put("unit", p[5]);
                    props.add(m);
                }
            }
            t.put("schemas", props);
            list.add(t);
            return ok(list);
        });
        s.route("/common/ajax/dictionary/list.do", r -> {
            List<Object> list = new ArrayList<>();
            if ("sys_timezone".equals(r.get("key"))) {
                for (String z : ZONES) {
                    int off = TimeZone.getTimeZone(z).getRawOffset() / 60000;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("value", z);
                    m.put("label", String.format("(UTC%s%02d:%02d) %s", off < 0 ? "-" : "+",
                            Math.abs(off) / 60, Math.abs(off) % 60, z));
                    list.add(m);
                }
            }
            return ok(list);
        });
        s.route("/common/ajax/dictionary.do", r -> {
            List<Object> list = new ArrayList<>();
            if ("sys_currencysymbol".equals(r.get("key"))) {
                for (String[] c : CURRENCIES) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("value", c[0]);
                    m.put("text", c[1]);
                    list.add(m);
                }
            }
            return ok(list);
        });
        s.route("/common/ajax/station/area/tree.do", r -> ok(areaTree("", "")));
        s.route("/common/ajax/station/info/modify.do", this::modify);
        s.route("/common/ajax/station/del.do", r -> {
            Store.Station station = st.stations.get(r.getInt("stationId", -1));
            if (station == null || station.owner != r.user.id) {
                return fail(10003, "Only the owner can delete a station");
            }
            st.deleteStation(station);
            return ok(null);
        });
        s.route("/common/ajax/station/baseinfo.do", r -> {
            Store.Station station = visible(r);
            if (station == null) {
                return fail(10003, "No such station");
            }
            String[] a = area(station.areaId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", station.id);
            m.put("name", station.name);
            m.put("owner", st.users.get(station.owner).name);
            m.put("number", String.valueOf(st.devicesOf(station.id, -1).size()));
            m.put("createTime", station.created);
            m.put("country", country(station.areaId));
            m.put("address", station.address);
            m.put("latitude", station.latitude);
            m.put("longitude", station.longitude);
            m.put("system", station.systemType);
            m.put("template", station.template);
            m.put("templateCode", Integer.parseInt(templateCode(station)));
            m.put("areaName", a == null ? "" : a[2]);
            m.put("areaId", station.areaId);
            m.put("timeZone", station.timeZone);
            m.put("schemas", propSchemas(station));
            return ok(m);
        });
        s.route("/common/ajax/station/schemas/edit.do", r -> {
            Store.Station station = st.stations.get(r.getInt("stationId", -1));
            if (station == null || station.owner != r.user.id) {
                return fail(10003, "Only the owner can edit a station");
            }
            for (String[] p : SOLAR_PROPS) {
                String v = r.params.get("params[sche_" + p[0] + "]");
                if (v != null && station.systemType == 1) {
                    station.schemas.put(Integer.parseInt(p[0]), v.trim());
                }
            }
            return ok(null);
        });
        s.route("/common/ajax/station/getReal.do", r -> {
            Store.Station station = visible(r);
            return station == null ? fail(10003, "No such station") : ok(rd.stationReal(station));
        });
        s.route("/common/ajax/station/getLines.do", r -> {
            Store.Station station = visible(r);
            if (station == null) {
                return fail(10003, "No such station");
            }
            return ok(rd.stationLines(station, LocalDate.parse(r.get("date"))));
        });
        Map<String, Object> emptyLists = Collections.singletonMap("lists", new ArrayList<>());
        s.routeWithFailData("/ajax/energy/daily/plant.do", r -> energy(r, 'd'), emptyLists);
        s.routeWithFailData("/ajax/energy/monthly/plant.do", r -> energy(r, 'm'), emptyLists);
        s.routeWithFailData("/ajax/energy/annually/station.do", r -> energy(r, 'y'), emptyLists);
    }

    private List<Object> areaTree(String parent, String parentName) {
        List<Object> list = new ArrayList<>();
        int order = 1;
        for (String[] a : AREAS) {
            if (a[1].equals(parent)) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("id", a[0]);
                info.put("areaName", a[2]);
                info.put("areaCode", a[3]);
                Map<String, Object> node = new LinkedHashMap<>();
                node.put("info", info);
                node.put("subs", areaTree(a[0], a[2]));
                node.put("superName", parentName);
                node.put("orderSn", String.valueOf(order++));
                list.add(node);
            }
        }
        return list;
    }

    /** Create (stationId empty) or edit a solar (systemType 1) or UPS (3) station. */
    private Object modify(CloudServer.Req r) {
        int type = r.getInt("systemType", 0);
        String id = r.get("stationId").isEmpty() ? r.get("params[stationId]") : r.get("stationId");
        String name = r.get("params[stationName]");
        if (type != 1 && type != 3) {
            return fail(10001, "Unknown station type");
        }
        if (name.length() < 2) {
            return fail(10001, "The station's name needs at least 2 characters");
        }
        String[] a = area(r.get("params[areaId]"));
        if (a == null || a[4].isEmpty()) {
            return fail(10001, "Choose the station's area");
        }
        String zone = r.get("params[timeZone]");
        if (!java.util.Arrays.asList(ZONES).contains(zone)) {
            zone = a[4];
        }
        Map<Integer, String> values = new LinkedHashMap<>();
        if (type == 1) {
            JsonElement parsed = new Gson().fromJson(r.get("params[schemas]").isEmpty() ? "[]"
                    : r.get("params[schemas]"), JsonElement.class);
            JsonArray schemas = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
            for (JsonElement e : schemas) {
                JsonObject o = e.getAsJsonObject();
                values.put(o.get("id").getAsInt(), o.get("value").getAsString().trim());
            }
            for (String[] p : SOLAR_PROPS) {
                String v = values.get(Integer.parseInt(p[0]));
                if (v == null || v.isEmpty()) {
                    return fail(10001, "Enter " + p[3]);
                }
                if ("6".equals(p[4])) {
                    try {
                        if (Double.parseDouble(v) < 0) {
                            return fail(10001, p[3] + " must not be negative");
                        }
                    } catch (NumberFormatException e) {
                        return fail(10001, p[3] + " must be a number");
                    }
                }
            }
        }
        Store.Station station;
        if (id.isEmpty()) {
            station = st.newStation(r.user.id, type, name);
        } else {
            station = st.stations.get(Integer.parseInt(id));
            if (station == null || station.owner != r.user.id || station.systemType != type) {
                return fail(10003, "Only the owner can edit a station");
            }
            station.name = name;
        }
        station.template = type == 1 ? 1 : 2;
        station.address = r.get("params[address]");
        station.longitude = r.get("params[longitude]").isEmpty() ? a[5] : r.get("params[longitude]");
        station.latitude = r.get("params[latitude]").isEmpty() ? a[6] : r.get("params[latitude]");
        station.areaId = a[0];
        station.timeZone = zone;
        station.schemas.putAll(values);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("stationId", station.id);
        data.put("templateId", station.template);
        return ok(data);
    }

    /** Energy by day of a month ('d', date yyyy-MM), month of a year ('m', yyyy) or year ('y'). */
    private Object energy(CloudServer.Req r, char by) {
        Store.Station station = visible(r);
        if (station == null) {
            return CloudServer.reply(10003, "No such station", Collections.singletonMap("lists", new ArrayList<>()));
        }
        LocalDate today = rd.today(station);
        List<double[]> points = new ArrayList<>();          // {x, kWh}
        if (by == 'd') {
            YearMonth month = YearMonth.parse(r.get("date"));
            for (int d = 1; d <= month.lengthOfMonth() && !month.atDay(d).isAfter(today); d++) {
                points.add(new double[]{d, rd.stationDayEnergy(station, month.atDay(d))});
            }
        } else if (by == 'm') {
            int year = Integer.parseInt(r.get("date"));
            for (int m = 1; m <= 12 && !YearMonth.of(year, m).atDay(1).isAfter(today); m++) {
                double sum = 0;
                YearMonth month = YearMonth.of(year, m);
                for (int d = 1; d <= month.lengthOfMonth() && !month.atDay(d).isAfter(today); d++) {
                    sum += rd.stationDayEnergy(station, month.atDay(d));
                }
                points.add(new double[]{m, sum});
            }
        } else {
            int first = rd.day(station, station.createdAt).getYear();
            for (int y = first; y <= today.getYear(); y++) {
                double sum = 0;
                for (LocalDate d = LocalDate.of(y, 1, 1); d.getYear() == y && !d.isAfter(today); d = d.plusDays(1)) {
                    sum += rd.stationDayEnergy(station, d);
                }
                points.add(new double[]{y, sum});
            }
        }
        List<Object> lists = new ArrayList<>();
        double total = 0, max = -1, min = Double.MAX_VALUE;
        int maxAt = 0, minAt = 0;
        for (double[] p : points) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("date", (int) p[0]);
            m.put("value", Readings.num(p[1]));
            lists.add(m);
            total += p[1];
            if (p[1] > max) { max = p[1]; maxAt = (int) p[0]; }
            if (p[1] < min) { min = p[1]; minAt = (int) p[0]; }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("lists", lists);
        data.put("total", Readings.num(total));
        data.put("count", String.valueOf(points.size()));
        data.put("average", Readings.num(points.isEmpty() ? 0 : total / points.size()));
        data.put("maxValue", Readings.num(Math.max(max, 0)));
        data.put("maxDate", String.valueOf(maxAt));
        data.put("minValue", Readings.num(points.isEmpty() ? 0 : min));
        data.put("minDate", String.valueOf(minAt));
        return ok(data);
    }
}
