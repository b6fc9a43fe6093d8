/*
 * Stand-in for the monitoring server: the device calls. Device categories (collectors with the
 * kinds of device behind them), adding a collector by its serial number (only the ones the
 * factory knows, Store.collectors; an SN already in this station comes back under "old"),
 * device lists with their states, real-time values and logs (Readings), the device tree of the
 * edit screen, editing and deleting devices.
 */
package standin.cloud;

import static standin.cloud.CloudServer.fail;
import static standin.cloud.CloudServer.ok;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DeviceCalls {

    /** {id, name, collector id it sits behind ("" for collectors), the codes of its values}. */
    static final String[][] CATEGORIES = {
            {"10", "WiFi collector", "", "Power DayEnergy"},
            {"11", "GPRS collector", "", "Power DayEnergy"},
            {"12", "ECIQ cabinet", "", "Power DayEnergy"},
            {"20", "String inverter", "10 11", "Power DayEnergy PvVoltage PvCurrent GridVoltage GridFrequency Temperature"},
            {"21", "Hybrid inverter", "10 11", "Power DayEnergy PvVoltage PvCurrent GridVoltage GridFrequency Temperature"},
            {"22", "Energy meter", "10 11", "GridVoltage GridFrequency"},
            {"30", "UPS module", "12", "Power DayEnergy LoadRate InputVoltage OutputVoltage"},
            {"31", "Battery pack", "12", "BatteryLevel BatteryVoltage"},
            {"32", "Environment sensor", "12", "Temperature Humidity"},
    };

    private final CloudServer s;
    private final Store st;
    private final Readings rd;

    DeviceCalls(CloudServer s) {
        this.s = s;
        this.st = s.store;
        this.rd = new Readings(st);
    }

    static String[] category(int id) {
        for (String[] c : CATEGORIES) {
            if (c[0].equals(String.valueOf(id))) {
                return c;
            }
        }
        return null;
    }

    /** Whether a category fits a device: a collector kind at the top, a kind its collector takes below
     *  (a top device with nothing behind it may take any kind, see device/edit.do). */
    private boolean fits(int categoryId, Store.Device parent) {
        String[] c = category(categoryId);
        if (c == null) {
            return false;
        }
        return parent == null ? c[2].isEmpty() : (" " + c[2] + " ").contains(" " + parent.categoryId + " ");
    }

    static int collectorCategory(Store.Collector c) {
        return c.sn.startsWith("ECIQ") ? 12 : c.netType == 2 ? 11 : 10;
    }

    private static int subCategory(int collectorCategory, int index) {
        return collectorCategory == 12 ? 30 + index % 3 : 20;
    }

    private Store.Station own(int stationId, CloudServer.Req r) {
        Store.Station station = st.stations.get(stationId);
        return station != null && station.owner == r.user.id ? station : null;
    }

    private Store.Device visibleDevice(CloudServer.Req r) {
        Store.Device d = st.devices.get(r.getInt("deviceId", -1));
        return d != null && st.canSee(r.user, st.stations.get(d.stationId)) ? d : null;
    }

    private Store.Device ownDevice(CloudServer.Req r) {
        Store.Device d = st.devices.get(r.getInt("deviceId", -1));
        return d != null && own(d.stationId, r) != null ? d : null;
    }

    private Store.Device bySn(String sn) {
        for (Store.Device d : st.devices.values()) {
            if (d.sn.equalsIgnoreCase(sn)) {
                return d;
            }
        }
        return null;
    }

    void register() {
        s.route("/common/ajax/device/categorys.do", r -> {
            List<Object> normal = new ArrayList<>(), collector = new ArrayList<>();
            for (String[] c : CATEGORIES) {
                if (c[2].isEmpty()) {
                    List<Object> subs = new ArrayList<>();
                    for (String[] sub : CATEGORIES) {
                        if ((" " + sub[2] + " ").contains(" " + c[0] + " ")) {
                            subs.add(named(sub));
                        }
                    }
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("info", named(c));
                    m.put("subs", subs);
                    collector.add(m);
                } else {
                    normal.add(named(c));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("normal", normal);
            data.put("collector", collector);
            return ok(data);
        });
        s.route("/common/ajax/device/getTypes.do", r -> {
            List<Object> list = new ArrayList<>();
            for (String[] c : CATEGORIES) {
                List<Object> schemas = new ArrayList<>();
                int order = 1;
                for (String code : c[3].split(" ")) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", c[0] + order);
                    m.put("order", String.valueOf(order++));
                    m.put("title", code);
                    m.put("type", 2);
                    m.put("unit", "");
                    schemas.add(m);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", Integer.parseInt(c[0]));
                m.put("name", c[1]);
                m.put("template", Integer.parseInt(c[0]));
                m.put("schemas", schemas);
                list.add(m);
            }
            return ok(list);
        });
        s.route("/common/ajax/device/info/bySn.do", this::lookUp);
        s.route("/common/ajax/device/info/add.do", this::add);
        s.route("/common/ajax/device/getList.do", r -> {
            Store.Station station = st.stations.get(r.getInt("stationId", -1));
            if (!st.canSee(r.user, station)) {
                return fail(10003, "No such station");
            }
            int parent = "subDevices".equals(r.get("groupCode")) ? r.getInt("parentId", -1) : 0;
            List<Object> list = new ArrayList<>();
            for (Store.Device d : st.devicesOf(station.id, parent)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", d.id);
                m.put("name", d.name);
                m.put("sn", d.sn);
                m.put("netType", d.netType);
                m.put("schemas", rd.now(d));
                list.add(m);
            }
            return ok(list);
        });
        s.route("/common/ajax/device/getReal.do", r -> {
            Store.Device d = visibleDevice(r);
            if (d == null) {
                return fail(10003, "No such device");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", d.id);
            m.put("name", d.name);
            m.put("sn", d.sn);
            m.put("version", d.version);
            m.put("schemas", rd.now(d));
            return ok(m);
        });
        s.route("/common/ajax/device/getLog.do", r -> {
            Store.Device d = visibleDevice(r);
            return d == null ? fail(10003, "No such device") : ok(rd.log(d, LocalDate.parse(r.get("date"))));
        });
        s.route("/common/ajax/device/tree.do", r -> {
            Store.Station station = st.stations.get(r.getInt("stationId", -1));
            if (!st.canSee(r.user, station)) {
                return fail(10003, "No such station");
            }
            List<Object> privates = new ArrayList<>();
            for (Store.Device d : st.devicesOf(station.id, 0)) {
                List<Object> subs = new ArrayList<>();
                for (Store.Device sub : st.devicesOf(station.id, d.id)) {
                    subs.add(node(sub));
                }
                Map<String, Object> m = node(d);
                m.put("subDevices", subs);
                privates.add(m);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("privates", privates);
            return ok(data);
        });
        s.route("/common/ajax/device/del.do", r -> {
            Store.Device d = ownDevice(r);
            if (d == null) {
                return fail(10003, "Only the station's owner can delete its devices");
            }
            st.deleteDevice(d);
            return ok(null);
        });
        s.route("/common/ajax/device/edit.do", r -> {
            Store.Device d = ownDevice(r);
            if (d == null) {
                return fail(10003, "Only the station's owner can edit its devices");
            }
            int category = r.getInt("categoryId", -1);
            boolean alone = d.parentId == 0 && st.devicesOf(d.stationId, d.id).isEmpty();
            if (r.get("deviceName").isEmpty() || !(alone ? category(category) != null : fits(category, st.devices.get(d.parentId)))) {
                return fail(10001, "Enter a name and a type that fits the device");
            }
            d.name = r.get("deviceName");
            d.categoryId = category;
            return ok(null);
        });
        s.route("/common/ajax/device/category/edit.do", r -> {
            JsonArray list = new Gson().fromJson(r.get("devices"), JsonArray.class);
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                Store.Device d = st.devices.get(o.get("deviceId").getAsInt());
                int category = o.get("categoryId").getAsInt();
                if (d == null || own(d.stationId, r) == null || !fits(category, st.devices.get(d.parentId))) {
                    return fail(10001, "A device or type that does not fit");
                }
                d.categoryId = category;
            }
            return ok(null);
        });
        s.route("/common/ajax/device/check.do", r -> {
            Store.Collector c = st.collectors.get(r.get("sn").toUpperCase());
            if (c == null) {
                return fail(20007, "Unknown collector serial number: " + r.get("sn"));
            }
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < c.subSns.size(); i++) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("deviceName", subName(subCategory(collectorCategory(c), i), i + 1));
                m.put("remoteId", c.subSns.get(i));
                m.put("remoteSn", c.subSns.get(i));
                m.put("address", String.valueOf(i + 1));
                list.add(m);
            }
            return ok(list);
        });
        s.route("/common/ajax/device/add.do", r ->
                addBySn(r, java.util.Collections.singletonList(r.get("deviceSn")), r.getInt("deviceType", 0)));
        s.route("/common/ajax/device/multi/add.do", r -> {
            List<String> sns = new ArrayList<>();
            for (JsonElement e : new Gson().fromJson(r.get("devices"), JsonArray.class)) {
                sns.add(e.isJsonObject() ? e.getAsJsonObject().get("deviceSn").getAsString() : e.getAsString());
            }
            return addBySn(r, sns, r.getInt("categoryId", 0));
        });
        s.route("/common/ajax/device/modify.do", r -> {          // devices: [{"deviceId":..}], one categoryId
            int category = r.getInt("categoryId", -1);
            for (JsonElement e : new Gson().fromJson(r.get("devices"), JsonArray.class)) {
                Store.Device d = st.devices.get(e.isJsonObject() ? e.getAsJsonObject().get("deviceId").getAsInt() : e.getAsInt());
                if (d == null || own(d.stationId, r) == null || d.stationId != r.getInt("stationId", -1)
                        || !fits(category, st.devices.get(d.parentId))) {
                    return fail(10001, "A device or type that does not fit");
                }
                d.categoryId = category;
            }
            return ok(null);
        });
        s.route("/common/ajax/device/base/info.do", r -> {
            Store.Device d = visibleDevice(r);
            if (d == null) {
                return fail(10003, "No such device");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("deviceId", d.id);
            m.put("categoryId", d.categoryId);
            m.put("deviceName", d.name);
            m.put("remoteSn", d.sn);
            m.put("schemas", new ArrayList<>());
            return ok(m);
        });
    }

    /** Puts a known collector and the devices behind it into a station; raises its alarm, if any. */
    Store.Device create(Store.Collector c, Store.Station station, int category) {
        long now = System.currentTimeMillis();
        Store.Device top = new Store.Device();
        top.id = st.nextId++;
        top.stationId = station.id;
        top.sn = c.sn;
        top.name = c.sn;
        top.netType = c.netType;
        top.version = c.version;
        top.state = c.state;
        top.signal = c.signal;
        top.addedAt = now;
        top.categoryId = category;
        st.devices.put(top.id, top);
        for (int i = 0; i < c.subSns.size(); i++) {
            Store.Device d = new Store.Device();
            d.id = st.nextId++;
            d.stationId = station.id;
            d.parentId = top.id;
            d.sn = c.subSns.get(i);
            d.addr = i + 1;
            d.netType = c.netType;
            d.version = c.version;
            d.state = c.state;
            d.signal = c.signal;
            d.addedAt = now;
            d.categoryId = subCategory(top.categoryId, i);
            d.name = subName(d.categoryId, i + 1);
            st.devices.put(d.id, d);
        }
        if (c.state == 1) {
            Store.Alarm a = new Store.Alarm();
            a.id = st.nextId++;
            a.deviceId = top.id;
            a.stationId = station.id;
            a.desc = c.alarmDesc;
            a.start = now - 30 * 60000L;
            st.alarms.add(a);
        }
        return top;
    }

    /** device/add.do and device/multi/add.do: collectors by SN, with the category given or their own. */
    private Object addBySn(CloudServer.Req r, List<String> sns, int category) {
        Store.Station station = own(r.getInt("stationId", -1), r);
        if (station == null) {
            return fail(10003, "Devices can be added only to your own station");
        }
        List<Object> added = new ArrayList<>();
        for (String sn : sns) {
            Store.Collector c = st.collectors.get(sn.trim().toUpperCase());
            if (c == null || bySn(c.sn) != null) {
                return fail(20007, (c == null ? "Unknown collector serial number: " : "Already added: ") + sn);
            }
        }
        for (String sn : sns) {
            Store.Collector c = st.collectors.get(sn.trim().toUpperCase());
            Store.Device top = create(c, station, fits(category, null) ? category : collectorCategory(c));
            for (Store.Device d : st.devicesOf(station.id, top.id)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("parentDeviceId", top.id);
                m.put("deviceCategoryId", d.categoryId);
                m.put("deviceName", d.name);
                m.put("id", d.id);
                m.put("stationId", station.id);
                m.put("version", d.version);
                added.add(m);
            }
        }
        return ok(added);
    }

    private static Map<String, Object> named(String[] c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", Integer.parseInt(c[0]));
        m.put("categoryName", c[1]);
        return m;
    }

    private static Map<String, Object> node(Store.Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("deviceId", d.id);
        m.put("categoryId", d.categoryId);
        m.put("deviceName", d.name);
        m.put("show", true);
        return m;
    }

    private static Map<String, Object> info(Store.Device d, String sn, String name, int category, int stationId, String version) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d == null ? 0 : d.id);
        m.put("remoteSn", sn);
        m.put("remoteId", sn);
        m.put("deviceName", name);
        m.put("deviceCategoryId", category);
        m.put("stationId", stationId);
        m.put("version", version);
        return m;
    }

    private static String subName(int category, int index) {
        return category(category)[1] + " " + index;
    }

    /** info/bySn.do: what a collector SN brings: new (info, subs) or already in this station (old). */
    private Object lookUp(CloudServer.Req r) {
        Store.Station station = own(r.getInt("stationId", -1), r);
        if (station == null) {
            return fail(10003, "Devices can be added only to your own station");
        }
        String sn = r.get("deviceSn");
        Store.Collector c = st.collectors.get(sn.toUpperCase());
        if (c == null) {
            return fail(20007, "Unknown collector serial number: " + sn);
        }
        Store.Device known = bySn(c.sn);
        if (known != null && known.stationId != station.id) {
            return fail(10003, "This collector is already added to another station");
        }
        Map<String, Object> old = new LinkedHashMap<>();
        List<Object> oldSubs = new ArrayList<>(), subs = new ArrayList<>();
        Map<String, Object> data = new LinkedHashMap<>();
        if (known != null) {
            old.put("info", info(known, known.sn, known.name, known.categoryId, station.id, known.version));
            for (Store.Device sub : st.devicesOf(station.id, known.id)) {
                Map<String, Object> m = info(sub, sub.sn, sub.name, sub.categoryId, station.id, sub.version);
                m.put("deviceAddr", sub.addr);
                oldSubs.add(m);
            }
        } else {
            int cat = collectorCategory(c);
            data.put("info", info(null, c.sn, c.sn, cat, station.id, c.version));
            for (int i = 0; i < c.subSns.size(); i++) {
                int subCat = subCategory(cat, i);
                Map<String, Object> m = info(null, c.subSns.get(i), subName(subCat, i + 1), subCat, station.id, c.version);
                m.put("deviceAddr", i + 1);
                subs.add(m);
            }
        }
        old.put("subs", oldSubs);
        data.put("subs", subs);
        data.put("old", old);
        return ok(data);
    }

    /** info/add.do: adds the collector and its devices (devices.info, .subs) or updates them (devices.old). */
    private Object add(CloudServer.Req r) {
        JsonObject body = r.json();
        Store.Station station = own(body.get("stationId").getAsInt(), r);
        if (station == null) {
            return fail(10003, "Devices can be added only to your own station");
        }
        JsonObject devices = body.getAsJsonObject("devices");
        JsonObject old = devices.has("old") && devices.get("old").isJsonObject() ? devices.getAsJsonObject("old") : null;
        boolean isNew = devices.has("info") && devices.get("info").isJsonObject();
        JsonObject info = isNew ? devices.getAsJsonObject("info")
                : old != null && old.has("info") && old.get("info").isJsonObject() ? old.getAsJsonObject("info") : null;
        if (info == null) {
            return fail(10001, "No collector given");
        }
        String sn = info.get("remoteSn").getAsString();
        Store.Collector c = st.collectors.get(sn.toUpperCase());
        Store.Device top = bySn(sn);
        if (c == null || (isNew && top != null) || (!isNew && (top == null || top.stationId != station.id))) {
            return fail(10003, c == null ? "Unknown collector serial number: " + sn : "This collector is already added");
        }
        JsonArray subs = isNew ? devices.getAsJsonArray("subs") : old.getAsJsonArray("subs");
        if (isNew) {
            top = create(c, station, collectorCategory(c));
        }
        String name = info.has("deviceName") ? info.get("deviceName").getAsString().trim() : "";
        top.name = name.isEmpty() ? (top.name == null ? c.sn : top.name) : name;
        if (info.has("deviceCategoryId") && fits(info.get("deviceCategoryId").getAsInt(), null)) {
            top.categoryId = info.get("deviceCategoryId").getAsInt();
        }
        for (JsonElement e : subs == null ? new JsonArray() : subs) {
            JsonObject o = e.getAsJsonObject();
            Store.Device d = o.has("remoteSn") ? bySn(o.get("remoteSn").getAsString()) : null;
            if (d == null || d.parentId != top.id) {
                continue;
            }
            if (o.has("deviceCategoryId") && fits(o.get("deviceCategoryId").getAsInt(), top)) {
                d.categoryId = o.get("deviceCategoryId").getAsInt();
            }
            if (o.has("deviceName") && !o.get("deviceName").getAsString().trim().isEmpty()) {
                d.name = o.get("deviceName").getAsString().trim();
            }
        }
        return ok(null);
    }
}
