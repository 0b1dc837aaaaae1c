// Stand-in for the company's server (the app's own server can't be had): what its XMPP service answers to the
// app's IQs (com/zalmevel/platform/xmpp/iq). Each IQ is <query xmlns="NS">JSON</query>; the answer is an IQ result
// with <query xmlns="NS">JSON</query> (object or array) built here from the data and the state clients made.
// Both namespace prefixes the app uses (http://zalmevel.com.cn/... and http://chat-vendor.example/...) reach the
// same logic; it is chosen by the path after the host, and for /group, /group/tag, /group/notice and /ding by "method".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ImLogic {
    static final String[] PREFIXES = {"http://zalmevel.com.cn", "http://chat-vendor.example"};
    static final String[] PATHS = {"/getConversation", "/history", "/history/search", "/chat/search", "/group", "/group/tag",
            "/group/notice", "/getMsgRead", "/getMsgReadInfo", "/uniteMsg", "/ding", "/pushKitMessage", "/status", "/isOnline",
            "/sessionClose", "/pushRegister", "/pushUnregister", "/pushSetting", "/userpushSetting", "/auxiliaryaccount",
            "/serverFun", "/deleteConversation", "/setConversationTop", "/deleteHistoryMsg"};

    /** A request the server refuses; its text goes into the IQ error. */
    static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private final Store store;

    ImLogic(Store store) {
        this.store = store;
    }

    static String path(String namespace) {
        for (String p : PREFIXES) if (namespace.startsWith(p)) return namespace.substring(p.length());
        return namespace;
    }

    /** The answer to one IQ from the user (a bare id); body is the text inside <query>. */
    JsonElement answer(String user, String namespace, String body) {
        String path = path(namespace);
        JsonElement parsed = J.parse(body == null || body.trim().isEmpty() ? "{}" : body);
        JsonObject q = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        synchronized (store) {
            switch (path) {
                case "/getConversation": return conversations(user, q);
                case "/history": return history(user, q);
                case "/history/search": return historySearch(user, q);
                case "/chat/search": return chatSearch(user, q);
                case "/group": return group(user, q);
                case "/group/tag": return tags(user, q);
                case "/group/notice": return notices(user, q);
                case "/getMsgRead": return readCounts(user, parsed != null && parsed.isJsonArray() ? J.split(parsed.toString()) : J.split(body));
                case "/getMsgReadInfo": return readInfo(user, J.list(q, "msgids"));
                case "/uniteMsg": return unite(user, q);
                case "/ding": return ding(user, q);
                case "/pushKitMessage": return voipPush(user, q);
                case "/status": return status(J.split(body));
                case "/isOnline": return J.obj("isOnline", String.valueOf(desktop(user) > 0), "count", String.valueOf(desktop(user)));
                case "/sessionClose": return closeDesktop(user);
                case "/pushRegister": return pushRegister(user, q);
                case "/pushUnregister": store.pushRegistrations.remove(user); return J.obj("result", "success");
                case "/pushSetting": return pushSetting(user, q);
                case "/userpushSetting": return appPush(user, q);
                case "/auxiliaryaccount": return auxiliary(user, q);
                case "/serverFun": return J.o(store.data, "server_functions").deepCopy();
                case "/deleteConversation": return deleteConversation(user, J.s(q, "targetid"));
                case "/setConversationTop": return setTop(user, J.s(q, "targetid"), J.s(q, "istop"));
                case "/deleteHistoryMsg": return deleteMessage(user, J.s(q, "msgid"));
                default: throw new Refused("unknown namespace " + namespace);
            }
        }
    }

    // ------------------------------------------------------------ conversations and history

    private JsonObject conversations(String user, JsonObject q) {
        long since = J.time(J.s(q, "lasttime"), 0);
        int size = J.num(J.s(q, "pageSize"), 100);
        Map<String, Store.Msg> last = new LinkedHashMap<>();
        for (Store.Msg m : store.messages) {
            if (store.participates(user, m)) last.put(m.conv, m);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, Store.Msg> e : last.entrySet()) {
            Store.Msg m = e.getValue();
            Store.Conv c = store.conv(user, e.getKey());
            if (m.time <= since) continue;
            boolean group = m.group != null;
            Store.Group g = group ? store.groups.get(m.group) : null;
            JsonObject row = J.obj("targetid", e.getKey(), "targettype", group ? "1" : "0", "lasttime", String.valueOf(m.time),
                    "msgcontent", summary(m), "sendId", m.from, "unreadcount", String.valueOf(c.unread), "istop", c.top ? "1" : "0",
                    "groupIconUrl", g == null ? "" : g.icon, "isdel", c.deleted ? "1" : "0", "msgid", m.msgid,
                    "targetname", g == null ? store.name(m.from.equals(user) ? m.to : m.from) : g.name);
            rows.add(row);
        }
        Store.Ding latest = null;
        int unconfirmed = 0;
        for (Store.Ding d : store.dings.values()) {
            if (!d.receivers.contains(user)) continue;
            latest = d;
            if (!d.confirmed.contains(user)) unconfirmed++;
        }
        if (latest != null && latest.time > since) {
            Store.Conv c = store.conv(user, "bing_" + user);
            rows.add(J.obj("targetid", "bing_" + user, "targettype", "0", "lasttime", String.valueOf(latest.time),
                    "msgcontent", latest.content, "sendId", latest.sender, "unreadcount", String.valueOf(unconfirmed),
                    "istop", c.top ? "1" : "0", "groupIconUrl", "", "isdel", c.deleted ? "1" : "0", "msgid", latest.id, "targetname", ""));
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(J.s(o, "lasttime"))).reversed());
        JsonArray a = new JsonArray();
        for (int i = 0; i < rows.size() && i < size; i++) a.add(rows.get(i));
        return J.obj("userid", user, "conversations", a);
    }

    /** Text shown for the last message: its content, or its kind in brackets when it has no text. */
    private static String summary(Store.Msg m) {
        if (!m.text.isEmpty() && !m.text.startsWith("{")) return m.text;
        return "[" + m.objectName + "]";
    }

    private String key(String user, JsonObject q) {
        String key = store.convKeyFor(user, J.s(q, "targetId"));
        if (key == null) throw new Refused("unknown target " + J.s(q, "targetId"));
        Store.Group g = store.groups.get(key);
        if (g != null && !g.members.contains(user)) {
            boolean had = false;
            for (Store.Msg m : store.messages) if (m.conv.equals(key) && store.participates(user, m)) had = true;
            if (!had) throw new Refused("not a member of " + key);
        }
        return key;
    }

    private JsonObject history(String user, JsonObject q) {
        String key = key(user, q);
        long before = J.time(J.s(q, "lastTime"), Long.MAX_VALUE);
        if (before <= 0) before = Long.MAX_VALUE;
        int size = Math.max(1, J.num(J.s(q, "pageSize"), 20));
        List<Store.Msg> all = store.conversation(user, key);
        JsonArray a = new JsonArray();
        long oldest = before == Long.MAX_VALUE ? 0 : before;
        for (int i = all.size() - 1; i >= 0 && a.size() < size; i--) {
            Store.Msg m = all.get(i);
            if (m.time >= before) continue;
            a.add(store.historyView(user, m));
            oldest = m.time;
        }
        return J.obj("history", a, "lastTime", String.valueOf(oldest), "targetId", key);
    }

    private JsonObject historySearch(String user, JsonObject q) {
        String key = key(user, q);
        String keyword = J.s(q, "keyword").toLowerCase(Locale.ROOT);
        List<String> types = J.split(J.s(q, "msgType"));
        long end = J.time(J.s(q, "endTime"), Long.MAX_VALUE);
        // An end given as "yyyy-MM-dd HH:mm:ss" names a whole second: all of that second is up to it.
        if (end != Long.MAX_VALUE && !J.s(q, "endTime").trim().matches("\\d+")) end += 999;
        long start = J.time(J.s(q, "startTime"), Long.MIN_VALUE);
        boolean ascending = q.has("startTime") && "1".equals(J.s(q, "orderType"));
        List<Store.Msg> hits = new ArrayList<>();
        for (Store.Msg m : store.conversation(user, key)) {
            if (m.time > end || m.time < start) continue;
            if (!types.isEmpty() && !types.contains(m.objectName)) continue;
            if (!keyword.isEmpty() && !m.text.toLowerCase(Locale.ROOT).contains(keyword)) continue;
            hits.add(m);
        }
        if (!ascending) Collections.reverse(hits);
        return page(user, hits, q, "searchedHistory");
    }

    private JsonObject page(String user, List<Store.Msg> hits, JsonObject q, String field) {
        int size = Math.max(1, J.num(J.s(q, "pageSize"), 20));
        int number = Math.max(1, J.num(J.s(q, "pageNumber"), 1));
        JsonArray a = new JsonArray();
        for (int i = (number - 1) * size; i < hits.size() && a.size() < size; i++) a.add(store.historyView(user, hits.get(i)));
        return J.obj(field, a, "totalCount", String.valueOf(hits.size()), "pageNumber", String.valueOf(number));
    }

    private JsonObject chatSearch(String user, JsonObject q) {
        String keyword = J.s(q, "keyword").toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) throw new Refused("empty keyword");
        Map<String, int[]> counts = new LinkedHashMap<>();
        Map<String, Store.Msg> latest = new LinkedHashMap<>();
        for (Store.Msg m : store.messages) {
            if (!store.participates(user, m) || !m.text.toLowerCase(Locale.ROOT).contains(keyword)) continue;
            counts.computeIfAbsent(m.conv, k -> new int[1])[0]++;
            latest.remove(m.conv);
            latest.put(m.conv, m);
        }
        List<String> keys = new ArrayList<>(latest.keySet());
        Collections.reverse(keys);
        int size = Math.max(1, J.num(J.s(q, "pageSize"), 10));
        int number = Math.max(1, J.num(J.s(q, "pageNumber"), 1));
        JsonObject chat = new JsonObject();
        for (int i = (number - 1) * size; i < keys.size() && chat.size() < size; i++) {
            String k = keys.get(i);
            Store.Msg m = latest.get(k);
            Store.Group g = m.group == null ? null : store.groups.get(m.group);
            JsonObject row = J.obj("targetId", g == null ? k.replace(',', '-') : g.id, "targetType", g == null ? "1" : "2",
                    "msgCount", String.valueOf(counts.get(k)[0]), "groupName", g == null ? "" : g.name,
                    "groupIconUrl", g == null ? "" : g.icon, "lasttime", String.valueOf(m.time));
            chat.add(k, row);
        }
        return J.obj("chatMessage", chat, "totalCount", String.valueOf(keys.size()));
    }

    // ------------------------------------------------------------ groups

    private Store.Group group(String id, String user, boolean mustBeMember) {
        Store.Group g = store.groups.get(id);
        if (g == null) throw new Refused("no such group " + id);
        if (mustBeMember && !g.members.contains(user)) throw new Refused("not a member of " + id);
        return g;
    }

    private static boolean manages(Store.Group g, String user) {
        return g.admin.equals(user) || g.managers.contains(user);
    }

    private List<String> members(JsonObject q, String field) {
        List<String> r = new ArrayList<>();
        for (String m : J.list(q, field)) {
            String id = store.userId(m);
            if (id.isEmpty()) throw new Refused("unknown user " + m);
            if (!r.contains(id)) r.add(id);
        }
        return r;
    }

    private JsonObject group(String user, JsonObject q) {
        String method = J.s(q, "method");
        String id = J.s(q, "groupId");
        int limit = J.num(J.s(J.o(store.data, "server_functions"), "group_limit"), 200);
        Store.Group g;
        switch (method) {
            case "createGroup": {
                List<String> members = members(q, "members");
                if (!members.contains(user)) members.add(0, user);
                if (members.size() < 2) throw new Refused("a group needs at least two members");
                if (members.size() > limit) throw new Refused("more than " + limit + " members");
                String name = J.s(q, "groupName").trim();
                if (name.isEmpty()) {
                    List<String> names = new ArrayList<>();
                    for (String m : members) names.add(store.name(m));
                    name = String.join("、", names);
                }
                g = new Store.Group(store.newId("g"), name, user, store.now());
                g.members.addAll(members);
                g.icon = J.s(q, "groupIconUrl");
                if (!J.s(q, "seeHistoryMsg").isEmpty()) g.flags.put("seeHistoryMsg", J.s(q, "seeHistoryMsg"));
                if (!J.s(q, "isDisableWords").isEmpty()) g.flags.put("isDisableWords", J.s(q, "isDisableWords"));
                if (!J.s(q, "isDisableMsgRead").isEmpty()) g.flags.put("isDisableMsgRead", J.s(q, "isDisableMsgRead"));
                store.groups.put(g.id, g);
                return done(g);
            }
            case "addGroupUsers": {
                g = group(id, user, true);
                if ("1".equals(g.flags.get("isDisableAddUser")) && !manages(g, user)) throw new Refused("only managers add members");
                if ("0".equals(g.flags.get("isCommonMembersAddGroupUser")) && !manages(g, user)) throw new Refused("only managers add members");
                for (String m : members(q, "members")) {
                    if (!g.members.contains(m)) {
                        g.members.add(m);
                        g.joinedAt.put(m, store.now());
                    }
                }
                if (g.members.size() > limit) throw new Refused("more than " + limit + " members");
                return done(g);
            }
            case "deleteGroupUsers": {
                g = group(id, user, true);
                if (!manages(g, user)) throw new Refused("only managers remove members");
                for (String m : members(q, "members")) {
                    if (m.equals(g.admin)) throw new Refused("the owner can't be removed");
                    g.members.remove(m);
                    g.managers.remove(m);
                }
                return done(g);
            }
            case "changeGroupAdmin": {
                g = group(id, user, true);
                if (!g.admin.equals(user)) throw new Refused("only the owner hands the group over");
                String to = store.userId(J.s(q, "admins"));
                if (!g.members.contains(to)) throw new Refused("the new owner must be a member");
                g.admin = to;
                g.managers.remove(to);
                return done(g);
            }
            case "setGroupIcon":
                g = group(id, user, true);
                g.icon = J.s(q, "groupIconUrl");
                return done(g);
            case "changeGroupName": {
                g = group(id, user, true);
                String name = J.s(q, "groupName").trim();
                if (name.isEmpty()) throw new Refused("empty group name");
                g.name = name;
                return done(g);
            }
            case "setManager": case "cancelManagers": {
                g = group(id, user, true);
                if (!g.admin.equals(user)) throw new Refused("only the owner sets managers");
                for (String m : members(q, "groupManagers")) {
                    if (method.equals("setManager")) {
                        if (!g.members.contains(m)) throw new Refused("managers must be members");
                        if (!g.managers.contains(m) && !m.equals(g.admin)) g.managers.add(m);
                    } else {
                        g.managers.remove(m);
                    }
                }
                return done(g);
            }
            case "deleteGroup":
                g = group(id, user, true);
                if (!g.admin.equals(user)) throw new Refused("only the owner disbands the group");
                store.groups.remove(g.id);
                return J.obj("groupId", g.id, "result", "success");
            case "exitGroup":
                g = group(id, user, true);
                g.members.remove(user);
                g.managers.remove(user);
                if (g.members.isEmpty()) {
                    store.groups.remove(g.id);
                } else if (g.admin.equals(user)) {
                    g.admin = g.managers.isEmpty() ? g.members.get(0) : g.managers.remove(0);
                }
                return J.obj("groupId", g.id, "result", "success");
            case "setCommonMembersAddGroupUser":
                return flag(user, id, "isCommonMembersAddGroupUser", J.s(q, "isCommonMembersAddGroupUser"));
            case "setQRCodeAddGroupUser":
                return flag(user, id, "isDRCodeAddGroupUser", J.s(q, "isDRCodeAddGroupUser"));
            case "seeHistoryMsg":
                return flag(user, id, "seeHistoryMsg", J.s(q, "value"));
            case "setDisableMsgRead":
                return flag(user, id, "isDisableMsgRead", J.s(q, "isDisableMsgRead"));
            case "setDisableWords":
                return flag(user, id, "isDisableWords", J.s(q, "isDisableWords"));
            case "getAllGroups":
                return allGroups(user, q);
            case "":
                g = group(id, user, true);
                return store.groupView(g);
            default:
                throw new Refused("unknown group method " + method);
        }
    }

    private JsonObject done(Store.Group g) {
        JsonObject o = store.groupView(g);
        o.addProperty("result", "success");
        return o;
    }

    private JsonObject flag(String user, String id, String name, String value) {
        Store.Group g = group(id, user, true);
        if (!manages(g, user)) throw new Refused("only managers change " + name);
        if (value.isEmpty()) throw new Refused("missing " + name);
        g.flags.put(name, value);
        return done(g);
    }

    private JsonObject allGroups(String user, JsonObject q) {
        List<Store.Group> found = new ArrayList<>();
        Map<String, String> containing = new LinkedHashMap<>();
        if (q.has("groupMembers")) {
            Set<String> want = new LinkedHashSet<>();
            for (String m : J.list(q, "groupMembers")) want.add(store.userId(m));
            want.add(user);
            for (Store.Group g : store.groupsOf(user)) {
                if (new LinkedHashSet<>(g.members).equals(want)) found.add(g);
            }
        } else {
            String name = J.s(q, "groupName").toLowerCase(Locale.ROOT);
            for (Store.Group g : store.groupsOf(user)) {
                if (name.isEmpty() || g.name.toLowerCase(Locale.ROOT).contains(name)) {
                    found.add(g);
                    continue;
                }
                List<String> hits = new ArrayList<>();
                for (String m : g.members) if (store.name(m).toLowerCase(Locale.ROOT).contains(name)) hits.add(store.name(m));
                if (!hits.isEmpty()) {
                    found.add(g);
                    containing.put(g.id, String.join(",", hits));
                }
            }
        }
        int size = Math.max(1, J.num(J.s(q, "pageSize"), 10));
        int number = Math.max(1, J.num(J.s(q, "pageNumber"), 1));
        JsonArray a = new JsonArray();
        for (int i = (number - 1) * size; i < found.size() && a.size() < size; i++) {
            Store.Group g = found.get(i);
            Store.Msg last = null;
            for (Store.Msg m : store.messages) if (g.id.equals(m.group)) last = m;
            JsonObject o = store.groupView(g);
            o.addProperty("lasttime", String.valueOf(last == null ? g.created : last.time));
            o.addProperty("msgContent", last == null ? "" : summary(last));
            o.addProperty("groupContainMember", containing.getOrDefault(g.id, ""));
            a.add(o);
        }
        return J.obj("allGroups", a, "totalCount", String.valueOf(found.size()));
    }

    private JsonObject tags(String user, JsonObject q) {
        String method = J.s(q, "method");
        String id = J.s(q, "groupId");
        if (method.isEmpty() && id.isEmpty()) {
            JsonObject all = new JsonObject();
            for (Store.Group g : store.groupsOf(user)) {
                Set<String> t = g.tags.get(user);
                if (t != null && !t.isEmpty()) all.add(g.id, J.el(new ArrayList<>(t)));
            }
            return J.obj("tags", all);
        }
        Store.Group g = group(id, user, true);
        LinkedHashSet<String> t = g.tags.computeIfAbsent(user, k -> new LinkedHashSet<>());
        switch (method) {
            case "": break;
            case "setTagValue":
                if (J.s(q, "tagValue").trim().isEmpty()) throw new Refused("empty tag");
                t.add(J.s(q, "tagValue").trim());
                break;
            case "setTagValues":
                t.clear();
                t.addAll(J.list(q, "tagValues"));
                break;
            case "deleteGroupTag":
                if (!t.remove(J.s(q, "tagValue").trim())) throw new Refused("no such tag");
                break;
            case "delGroupAllTags":
                t.clear();
                break;
            default:
                throw new Refused("unknown tag method " + method);
        }
        return J.obj("groupId", g.id, "tagValues", new ArrayList<>(t), "result", "success");
    }

    private JsonObject notices(String user, JsonObject q) {
        String method = J.s(q, "method");
        if (method.equals("saveGroupNotice")) {
            JsonObject d = J.parseObj(J.s(q, "data"));
            if (d == null) d = J.o(q, "data");
            Store.Group g = group(J.s(d, "groupId"), user, true);
            String content = J.s(d, "content").trim();
            if (content.isEmpty()) throw new Refused("empty notice");
            JsonObject n = J.obj("noticeid", store.newId("n"), "groupId", g.id, "content", content,
                    "operate_date", J.date(store.now()), "sendid", user);
            g.notices.add(0, n);
            JsonObject r = n.deepCopy();
            r.addProperty("result", "success");
            return r;
        }
        if (method.equals("getGroupNoticeList") || method.isEmpty()) {
            Store.Group g = group(J.s(q, "groupId"), user, true);
            JsonArray a = new JsonArray();
            for (JsonObject n : g.notices) a.add(n.deepCopy());
            return J.obj("groupId", g.id, "groupNoticeList", a);
        }
        throw new Refused("unknown notice method " + method);
    }

    // ------------------------------------------------------------ read state, merged messages, dings

    private JsonObject readCounts(String user, List<String> ids) {
        JsonObject r = new JsonObject();
        for (String id : ids) {
            Store.Msg m = store.messagesById.get(id);
            if (m != null && store.participates(user, m)) r.addProperty(id, String.valueOf(m.recipients.size() - m.readBy.size()));
        }
        return r;
    }

    private JsonObject readInfo(String user, List<String> ids) {
        JsonObject r = new JsonObject();
        for (String id : ids) {
            Store.Msg m = store.messagesById.get(id);
            if (m == null || !store.participates(user, m)) continue;
            List<String> unread = new ArrayList<>();
            for (String x : m.recipients) if (!m.readBy.contains(x)) unread.add(x);
            r.add(id, J.obj("read", store.sortedIds(m.readBy), "unread", unread));
        }
        return r;
    }

    private JsonObject unite(String user, JsonObject q) {
        if (q.has("uniteMsgId")) {
            List<String> ids = store.unite.get(J.s(q, "uniteMsgId"));
            if (ids == null) throw new Refused("no such merged message");
            JsonArray a = new JsonArray();
            for (String id : ids) {
                Store.Msg m = store.messagesById.get(id);
                if (m != null) a.add(store.historyView(user, m));
            }
            return J.obj("uniteMsgId", J.s(q, "uniteMsgId"), "history", a);
        }
        List<String> ids = J.list(q, "msgIds");
        if (ids.isEmpty()) throw new Refused("no messages");
        int max = J.num(J.s(J.o(store.data, "server_functions"), "unite_count"), 100);
        if (ids.size() > max) throw new Refused("more than " + max + " messages");
        for (String id : ids) {
            Store.Msg m = store.messagesById.get(id);
            if (m == null || !store.participates(user, m)) throw new Refused("unknown message " + id);
        }
        String uid = store.newId("unite");
        store.unite.put(uid, new ArrayList<>(ids));
        return J.obj("uniteMsgId", uid, "result", "success");
    }

    private JsonObject ding(String user, JsonObject q) {
        String method = J.s(q, "method");
        Store.Ding d = store.dings.get(J.s(q, "dingId"));
        if (d == null) throw new Refused("no such ding " + J.s(q, "dingId"));
        boolean receiver = d.receivers.contains(user);
        if (!receiver && !d.sender.equals(user)) throw new Refused("not part of ding " + d.id);
        switch (method) {
            case "confirm":
                if (!receiver) throw new Refused("only receivers confirm");
                d.confirmed.add(user);
                JsonObject confirmed = store.dingView(d);
                confirmed.addProperty("success", "1");
                return confirmed;
            case "reply": {
                String content = J.s(q, "content").trim();
                if (content.isEmpty()) throw new Refused("empty reply");
                long t = store.now();
                JsonObject r = J.obj("dingId", d.id, "userId", user, "sendId", user, "content", content,
                        "operateDate", J.date(t), "time", String.valueOf(t), "type", "0");
                d.replies.add(r);
                Store.Presence p = store.presence;
                if (p != null) {
                    for (String x : d.receivers) if (!x.equals(user)) p.notify(x, "ding_reply", r.toString());
                    if (!d.sender.equals(user)) p.notify(d.sender, "ding_reply", r.toString());
                }
                JsonObject ok = r.deepCopy();
                ok.addProperty("result", "success");
                ok.addProperty("success", "1");
                return ok;
            }
            case "getDingConfirmDetail":
                return store.dingView(d);
            case "getDingReplyDetail": case "": {
                long before = J.time(J.s(q, "lastTime"), Long.MAX_VALUE);
                int size = Math.max(1, J.num(J.s(q, "pageSize"), 10));
                JsonArray a = new JsonArray();
                for (int i = d.replies.size() - 1; i >= 0 && a.size() < size; i--) {
                    JsonObject r = d.replies.get(i);
                    if (Long.parseLong(J.s(r, "time")) < before) a.add(r.deepCopy());
                }
                JsonObject r = J.obj("dingReplyCount", d.replies.size(), "dingReplyList", a);
                return r;
            }
            default:
                throw new Refused("unknown ding method " + method);
        }
    }

    // ------------------------------------------------------------ presence, pushes, settings

    private JsonObject voipPush(String user, JsonObject q) {
        String alert = J.s(q, "alert");
        List<String> sent = new ArrayList<>();
        for (String to : J.list(q, "userList")) {
            if (to.endsWith("_pc")) continue;
            String id = store.userId(to);
            if (id.isEmpty()) throw new Refused("unknown user " + to);
            Store.Presence p = store.presence;
            if (p != null) p.notify(id, "voip", J.obj("alert", alert, "from", user).toString());
            sent.add(id);
        }
        return J.obj("result", "success", "userList", sent);
    }

    private JsonArray status(List<String> ids) {
        List<String> on = new ArrayList<>();
        List<String> off = new ArrayList<>();
        Store.Presence p = store.presence;
        for (String raw : ids) {
            String id = store.userId(raw);
            if (id.isEmpty()) continue;
            List<String> res = p == null ? Collections.<String>emptyList() : p.resources(id);
            if (res.isEmpty()) {
                off.add(id);
                continue;
            }
            boolean pc = false;
            for (String r : res) if (r.startsWith("pc/")) pc = true;
            on.add(id + (pc ? "/pc" : "/mobile"));
        }
        JsonArray a = new JsonArray();
        a.add(J.obj("onlineUsers", on));
        a.add(J.obj("offlineUsers", off));
        return a;
    }

    private int desktop(String user) {
        Store.Presence p = store.presence;
        int n = 0;
        if (p != null) for (String r : p.resources(user)) if (r.startsWith("pc/")) n++;
        return n;
    }

    private JsonObject closeDesktop(String user) {
        Store.Presence p = store.presence;
        int n = p == null ? 0 : p.closeDesktop(user);
        return J.obj("result", "success", "closed", String.valueOf(n));
    }

    private JsonObject pushRegister(String user, JsonObject q) {
        if (J.s(q, "deviceid").isEmpty()) throw new Refused("missing deviceid");
        store.pushRegistrations.put(user, q.deepCopy());
        return J.obj("result", "success", "type", J.s(q, "type"));
    }

    private JsonObject pushSetting(String user, JsonObject q) {
        Map<String, String> values = store.pushValues.computeIfAbsent(user, k -> new LinkedHashMap<>());
        String target = J.s(q, "targetType") + ":" + J.s(q, "targetId");
        if (q.has("pushValue")) {
            values.put(target, J.s(q, "pushValue"));
            return J.obj("result", "success", "targetId", J.s(q, "targetId"), "pushValue", J.s(q, "pushValue"));
        }
        if (J.s(q, "targetId").isEmpty()) {
            JsonArray a = new JsonArray();
            for (Map.Entry<String, String> e : values.entrySet()) {
                String[] tt = e.getKey().split(":", 2);
                a.add(J.obj("targetType", tt[0], "targetId", tt[1], "pushValue", e.getValue()));
            }
            return J.obj("pushSettings", a, "isPush", store.appPush.getOrDefault(user, "1"));
        }
        return J.obj("targetId", J.s(q, "targetId"), "pushValue", values.getOrDefault(target, "1"));
    }

    private JsonObject appPush(String user, JsonObject q) {
        String v = J.s(q, "isPush");
        if (!v.equals("0") && !v.equals("1")) throw new Refused("isPush must be 0 or 1");
        store.appPush.put(user, v);
        return J.obj("result", "success", "isPush", v);
    }

    /** Accounts whose data names this user as their main account ("main_user"). */
    private JsonObject auxiliary(String user, JsonObject q) {
        JsonArray a = new JsonArray();
        for (JsonObject u : store.users.values()) {
            if (user.equals(J.s(u, "main_user"))) a.add(J.obj("id", J.s(u, "id"), "name", J.s(u, "name")));
        }
        return J.obj("type", J.s(q, "type"), "accounts", a);
    }

    private JsonObject deleteConversation(String user, String target) {
        String key = store.convKeyFor(user, target);
        if (key == null) throw new Refused("unknown target " + target);
        Store.Conv c = store.conv(user, key);
        c.deleted = true;
        c.unread = 0;
        return J.obj("result", "success", "targetid", key);
    }

    private JsonObject setTop(String user, String target, String top) {
        String key = store.convKeyFor(user, target);
        if (key == null) throw new Refused("unknown target " + target);
        store.conv(user, key).top = "1".equals(top) || "true".equalsIgnoreCase(top);
        return J.obj("result", "success", "targetid", key, "istop", store.conv(user, key).top ? "1" : "0");
    }

    private JsonObject deleteMessage(String user, String msgid) {
        Store.Msg m = store.messagesById.get(msgid);
        if (m == null || !store.participates(user, m)) throw new Refused("unknown message " + msgid);
        m.hiddenFor.add(user);
        return J.obj("result", "success", "msgid", msgid);
    }
}
