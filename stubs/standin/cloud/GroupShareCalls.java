/*
 * Stand-in for the monitoring server: groups, share requests and the sharing of stations.
 *
 * A share links two stations: stationShare(friendId, selfId) asks to attach this station (the
 * sub, selfId) to a friend's station (the super, friendId) and the link is "Processing" until the
 * super's owner accepts it ("Accepted") or refuses it (gone). An accepted sub shows in the super
 * owner's station list with own:false. A group is a station of the user's that is made a group
 * (group/add.do) or has stations attached.
 *
 * The calls the person screens make (SolarAPI methods getUserGroup .. refuseRequest). Parameters
 * are read from the query or the form alike; replies not named here are {status, msg}.
 *
 *   getUserGroup(cb)                       GET  /common/ajax/user/group/list.do   (no parameters)
 *       -> JsonMyGroup  data:[{base:{stationId:int, stationName, systemType:int}}]
 *   getGroupEdit(systemType, stationId, name, cb)
 *                                          POST /common/ajax/user/group/edit.do
 *       systemType, stationId, groupName   (renames the group; msg is shown)
 *   addGroup(type, name, cb)               POST /common/ajax/user/group/add.do
 *       systemType (1 PV, 3 UPS), groupName   (msg is shown)
 *   getGroupInfor(superId, cb)             GET  /common/ajax/user/group/info.do
 *       superId
 *       -> JsonGroupInfo  data:[{stationId:int, stationName, ownerName, systemType:int, isSelf:bool}]
 *          (the stations attached to the group; isSelf = the session user owns it)
 *   cancelGroupCollect(stationId, systemType, superId, cb)
 *                                          POST /common/ajax/user/group/cancel.do
 *       subId (= stationId), systemType, superId   (detaches the station from the group)
 *   getShareRequest(cb)                    GET  /common/ajax/user/share/request/list.do (none)
 *       -> JsonShareRequest  data:[{stationId:int, stationName,
 *                                   subStations:[{stationId:int, stationName, userName}]}]
 *          (each own station with stations waiting to be attached to it)
 *   acceptedRequest(subId, superId, groupId, cb)
 *                                          POST /common/ajax/user/share/request/accept.do
 *       subId, superId, groupId            (groupId is the super again, as the app sends it)
 *   refuseRequest(subId, superId, cb)      POST /common/ajax/user/share/request/refuse.do
 *       subId, superId
 *
 * Station sharing (in SolarAPI): station/shares.do, station/attached/ask.do and abandom.do.
 */
package standin.cloud;

import static standin.cloud.CloudServer.fail;
import static standin.cloud.CloudServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GroupShareCalls {
    private final CloudServer s;
    private final Store st;

    GroupShareCalls(CloudServer s) {
        this.s = s;
        this.st = s.store;
    }

    private Store.Station own(CloudServer.Req r, String key) {
        Store.Station station = st.stations.get(r.getInt(key, -1));
        return station != null && station.owner == r.user.id ? station : null;
    }

    private static Map<String, Object> done(String msg) {
        return CloudServer.reply(0, msg, null);
    }

    void register() {
        s.route("/common/ajax/user/group/list.do", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Station g : st.stations.values()) {
                if (g.owner == r.user.id && (g.group || hasSubs(g))) {
                    Map<String, Object> base = new LinkedHashMap<>();
                    base.put("stationId", g.id);
                    base.put("stationName", g.name);
                    base.put("systemType", g.systemType);
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("base", base);
                    list.add(row);
                }
            }
            return ok(list);
        });
        s.route("/common/ajax/user/group/add.do", r -> {
            int type = r.getInt("systemType", 0);
            String name = r.get("groupName");
            if ((type != 1 && type != 3) || name.isEmpty()) {
                return fail(10001, "Enter the group's name");
            }
            st.newStation(r.user.id, type, name).group = true;
            return done("Group added");
        });
        s.route("/common/ajax/user/group/edit.do", r -> {
            Store.Station g = own(r, "stationId");
            if (g == null) {
                return fail(10003, "No such group");
            }
            if (r.get("groupName").isEmpty()) {
                return fail(10001, "Enter the group's name");
            }
            g.name = r.get("groupName");
            return done("Group renamed");
        });
        s.route("/common/ajax/user/group/info.do", r -> {
            Store.Station g = st.stations.get(r.getInt("superId", -1));
            if (g == null || (g.owner != r.user.id && !st.canSee(r.user, g))) {
                return fail(10003, "No such group");
            }
            List<Object> list = new ArrayList<>();
            for (Store.Link l : st.links) {
                Store.Station sub = st.stations.get(l.subId);
                if (l.superId == g.id && l.accepted && sub != null) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("stationId", sub.id);
                    m.put("stationName", sub.name);
                    m.put("ownerName", st.users.get(sub.owner).name);
                    m.put("systemType", sub.systemType);
                    m.put("isSelf", sub.owner == r.user.id);
                    list.add(m);
                }
            }
            return ok(list);
        });
        s.route("/common/ajax/user/group/cancel.do", r -> detach(r, r.getInt("superId", -1), r.getInt("subId", -1)));
        s.route("/common/ajax/user/share/request/list.do", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Station sup : st.stations.values()) {
                if (sup.owner != r.user.id) {
                    continue;
                }
                List<Object> subs = new ArrayList<>();
                for (Store.Link l : st.links) {
                    Store.Station sub = st.stations.get(l.subId);
                    if (l.superId == sup.id && !l.accepted && sub != null) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("stationId", sub.id);
                        m.put("stationName", sub.name);
                        m.put("userName", st.users.get(sub.owner).name);
                        subs.add(m);
                    }
                }
                if (!subs.isEmpty()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("stationId", sup.id);
                    m.put("stationName", sup.name);
                    m.put("subStations", subs);
                    list.add(m);
                }
            }
            return ok(list);
        });
        s.route("/common/ajax/user/share/request/accept.do", r -> {
            Store.Link l = request(r);
            if (l == null) {
                return fail(10003, "No such request");
            }
            l.accepted = true;
            return done("Accepted");
        });
        s.route("/common/ajax/user/share/request/refuse.do", r -> {
            Store.Link l = request(r);
            if (l == null) {
                return fail(10003, "No such request");
            }
            st.links.remove(l);
            return done("Refused");
        });

        // ---- station sharing ----
        s.route("/common/ajax/station/shares.do", r -> {
            Store.Station sub = own(r, "stationId");
            if (sub == null) {
                return fail(10003, "No such station");
            }
            List<Object> accepted = new ArrayList<>(), processing = new ArrayList<>();
            for (Store.Link l : st.links) {
                Store.Station sup = st.stations.get(l.superId);
                if (l.subId == sub.id && sup != null) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("stationId", sup.id);
                    m.put("stationName", sup.name);
                    m.put("ownerName", st.users.get(sup.owner).name);
                    (l.accepted ? accepted : processing).add(m);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("Accepted", accepted);
            data.put("Processing", processing);
            return ok(data);
        });
        s.route("/common/ajax/station/attached/ask.do", r -> {
            Store.Station sub = own(r, "selfId");
            Store.Station sup = st.stations.get(r.getInt("friendId", -1));
            if (sub == null || sup == null || !r.user.friends.contains(sup.owner)) {
                return fail(10003, "You can share only your own station with a friend's station");
            }
            if (st.link(sup.id, sub.id) != null) {
                return fail(10003, "Already shared");
            }
            st.links.add(new Store.Link(sup.id, sub.id));
            return done("Share request sent");
        });
        s.route("/common/ajax/station/attached/abandom.do", r -> {
            int subId = r.getInt("subId", -1);
            if (r.params.containsKey("superId")) {
                return detach(r, r.getInt("superId", -1), subId);
            }
            // leaving a station shared with me: detach it from all my stations
            boolean any = st.links.removeIf(l -> l.subId == subId && st.stations.get(l.superId) != null
                    && st.stations.get(l.superId).owner == r.user.id);
            return any ? done("Cancelled") : fail(10003, "Not a station shared with you");
        });
    }

    private boolean hasSubs(Store.Station g) {
        for (Store.Link l : st.links) {
            if (l.superId == g.id && l.accepted) {
                return true;
            }
        }
        return false;
    }

    /** A waiting link to one of the user's stations, named by subId and superId. */
    private Store.Link request(CloudServer.Req r) {
        Store.Link l = st.link(r.getInt("superId", -1), r.getInt("subId", -1));
        return l == null || l.accepted || st.stations.get(l.superId).owner != r.user.id ? null : l;
    }

    /** Removes a link; the owner of either end may. */
    private Object detach(CloudServer.Req r, int superId, int subId) {
        Store.Link l = st.link(superId, subId);
        if (l == null || (st.stations.get(superId).owner != r.user.id && st.stations.get(subId).owner != r.user.id)) {
            return fail(10003, "No such share");
        }
        st.links.remove(l);
        return done("Cancelled");
    }
}
