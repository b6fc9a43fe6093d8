/*
 * Stand-in for the monitoring server (the host behind SolarAPI): the state it keeps in memory.
 * Users, friends, sessions, stations with their share links, devices and their alarms, and the
 * known collector serial numbers a device can be added by.
 */
package standin.cloud;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Store {

    static class User {
        int id;
        String name, password, mobile, email, nickName;
        boolean emailValidated;
        int failures;                                  // wrong passwords since the last good login
        int languageId = 2;
        String emailCode, resetCode, pendingEmail;     // codes "mailed" to the user
        String mailed;                                 // the last code mailed
        final Set<String> clientIds = new LinkedHashSet<>();
        final Set<Integer> friends = new LinkedHashSet<>();
        final Set<Integer> requestsFrom = new LinkedHashSet<>();   // friend requests to this user
    }

    static class Session {
        String id;
        Integer userId;
        String captcha;
        int languageId = 2;
    }

    static class Station {
        int id, owner, systemType, template;
        String name, address, longitude, latitude, areaId, timeZone, created;
        long createdAt;
        boolean group;             // made as a group (user/group/add.do)
        final Map<Integer, String> schemas = new LinkedHashMap<>();   // template property id -> value
    }

    /** A station (sub) attached to another (super): a share asked for, then accepted. */
    static class Link {
        int superId, subId;
        boolean accepted;
        Link(int superId, int subId) { this.superId = superId; this.subId = subId; }
    }

    static class Device {
        int id, stationId, parentId, categoryId, netType, addr;
        String sn, name, version;
        int state, signal;         // state: 0 normal, 1 alarm, 2 offline; signal 1-5
        long addedAt;
    }

    static class Alarm {
        int id, deviceId, stationId;
        String desc;
        long start, end;           // end 0 while the alarm is active
    }

    /** A collector the factory knows: its serial number, network, state and the devices behind it. */
    static class Collector {
        String sn, version = "V1.02";
        int netType = 1, state, signal = 4;
        String alarmDesc;
        final List<String> subSns = new ArrayList<>();
    }

    int nextId = 100;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<Integer, Station> stations = new LinkedHashMap<>();
    final List<Link> links = new ArrayList<>();
    final Map<Integer, Device> devices = new LinkedHashMap<>();
    final List<Alarm> alarms = new ArrayList<>();
    final Map<String, Collector> collectors = new LinkedHashMap<>();
    String lastCaptcha;
    int versionCode = 1;
    String versionName = "1.0";
    boolean versionForce;
    final List<String[]> scans = new ArrayList<>();   // qrcode scans reported: {qrcodeId, tscode, user}

    Store() {
        collector("WIFI00000001", 1, 0, null, 2);
        collector("WIFI00000002", 1, 0, null, 1);
        collector("GPRS00000003", 2, 1, "Grid overvoltage", 1);
        collector("WIFI00000004", 1, 2, null, 1);
        collector("ECIQ00000005", 2, 0, null, 3);
    }

    Collector collector(String sn, int netType, int state, String alarmDesc, int subs) {
        Collector c = new Collector();
        c.sn = sn;
        c.netType = netType;
        c.state = state;
        c.alarmDesc = alarmDesc;
        c.signal = 2 + (sn.hashCode() & 3);
        for (int i = 1; i <= subs; i++) {
            c.subSns.add(sn + "-" + i);
        }
        collectors.put(sn, c);
        return c;
    }

    User user(String name) {
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    User addUser(String name, String password) {
        User u = new User();
        u.id = nextId++;
        u.name = name;
        u.password = password;
        u.nickName = name;
        u.mobile = "";
        u.email = "";
        users.put(u.id, u);
        return u;
    }

    /** A station with the defaults a new one gets; the caller fills in what was sent. */
    Station newStation(int owner, int systemType, String name) {
        Station s = new Station();
        s.id = nextId++;
        s.owner = owner;
        s.systemType = systemType;
        s.template = systemType == 1 ? 1 : 2;
        s.name = name;
        s.address = "";
        s.longitude = "0";
        s.latitude = "0";
        s.areaId = "";
        s.timeZone = "Asia/Shanghai";
        s.createdAt = System.currentTimeMillis();
        s.created = format("yyyy-MM-dd HH:mm:ss", s.createdAt);
        stations.put(s.id, s);
        return s;
    }

    Link link(int superId, int subId) {
        for (Link l : links) {
            if (l.superId == superId && l.subId == subId) {
                return l;
            }
        }
        return null;
    }

    /** Own stations first, then the ones shared into them (accepted links), of one type or all (0). */
    List<Station> stationsOf(User u, int systemType) {
        List<Station> list = new ArrayList<>();
        for (Station s : stations.values()) {
            if (s.owner == u.id && (systemType == 0 || s.systemType == systemType)) {
                list.add(s);
            }
        }
        for (Link l : links) {
            Station sup = stations.get(l.superId), sub = stations.get(l.subId);
            if (l.accepted && sup != null && sub != null && sup.owner == u.id && sub.owner != u.id
                    && !list.contains(sub) && (systemType == 0 || sub.systemType == systemType)) {
                list.add(sub);
            }
        }
        return list;
    }

    /** A station the user may see: own, or shared into one of the user's stations. */
    boolean canSee(User u, Station s) {
        return s != null && stationsOf(u, 0).contains(s);
    }

    List<Device> devicesOf(int stationId, int parentId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.stationId == stationId && (parentId < 0 || d.parentId == parentId)) {
                list.add(d);
            }
        }
        return list;
    }

    void deleteDevice(Device d) {
        for (Device sub : devicesOf(d.stationId, d.id)) {
            deleteDevice(sub);
        }
        devices.remove(d.id);
        alarms.removeIf(a -> a.deviceId == d.id);
    }

    void deleteStation(Station s) {
        for (Device d : devicesOf(s.id, -1)) {
            deleteDevice(d);
        }
        links.removeIf(l -> l.superId == s.id || l.subId == s.id);
        stations.remove(s.id);
    }

    static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
