// Stand-in for the company's server (the app's own server can't be had): its data and state.
// It reads the data file once (company, departments, users with passwords, groups, messages, settings) and keeps in
// memory what clients change while it runs: sessions, profiles, media, messages, conversations, groups, dings.
// User ids are bare ids ("1001") in every reply; ids the app sends as "1001|<ryudid>", "1001|<ryudid>@domain"
// or in another case are accepted.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class Store {
    final JsonObject data;
    final String ryudid;
    final String corpid;
    final String tenantId;
    final String tenantName;
    final String domain;
    final long ttlMs;

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, JsonObject> depts = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Media> media = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    /** The code of the captcha image served last (what the user reads off the screen). */
    volatile String lastCaptcha;
    /** The key pair logins are encrypted with when settings.login_info.enable_encrypt is "1", else null. */
    final java.security.KeyPair loginKeys;
    final List<Msg> messages = new ArrayList<>();
    final Map<String, Msg> messagesById = new HashMap<>();
    final Map<String, Map<String, Conv>> convs = new HashMap<>();
    final Map<String, Ding> dings = new LinkedHashMap<>();
    final Map<String, List<String>> unite = new HashMap<>();
    final Map<String, Set<String>> attention = new HashMap<>();
    final Map<String, Set<String>> frequent = new HashMap<>();
    final Map<String, JsonObject> pushRegistrations = new HashMap<>();
    final Map<String, String> appPush = new HashMap<>();
    final Map<String, Map<String, String>> pushValues = new HashMap<>();
    final Map<String, String> userTheme = new HashMap<>();
    final Map<String, String> userLang = new HashMap<>();
    final List<JsonObject> taskReports = new ArrayList<>();
    final List<JsonObject> calls = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong seq = new AtomicLong(System.currentTimeMillis() % 100000 * 10);
    private long lastTime;

    Store(JsonObject data) {
        this.data = data;
        JsonObject company = J.o(data, "company");
        ryudid = J.s(company, "ryudid");
        corpid = J.s(company, "corpid");
        tenantId = J.s(company, "id");
        tenantName = J.s(company, "name");
        JsonObject server = J.o(data, "server");
        domain = J.s(server, "xmpp_domain").isEmpty() ? "emp.local" : J.s(server, "xmpp_domain");
        ttlMs = J.num(J.s(server, "token_ttl_seconds"), 86400) * 1000L;
        loginKeys = "1".equals(J.s(J.o(J.o(data, "settings"), "login_info"), "enable_encrypt")) ? rsaKeys() : null;
        for (JsonElement e : J.a(data, "departments")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            depts.put(J.s(d, "id"), d);
        }
        for (JsonElement e : J.a(data, "users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.put(J.s(u, "id"), u);
        }
        for (JsonElement e : J.a(data, "discussion_groups")) {
            JsonObject g = e.getAsJsonObject();
            Group group = new Group(J.s(g, "id"), J.s(g, "name"), J.s(g, "creator"), now());
            for (String m : J.list(g, "members")) group.members.add(m);
            for (String m : J.list(g, "managers")) group.managers.add(m);
            groups.put(group.id, group);
        }
        // Messages the data file starts with (history and conversations): {"from", "to" or "group", "content"}, text messages.
        for (JsonElement e : J.a(data, "messages")) {
            JsonObject m = e.getAsJsonObject();
            String group = J.s(m, "group");
            String body = J.obj("objectName", "RC:TxtMsg", "content", J.s(m, "content"), "extra", "").toString();
            addMessage(userId(J.s(m, "from")), group.isEmpty() ? userId(J.s(m, "to")) : null, group.isEmpty() ? null : group, body, null, false);
        }
        JsonObject att = J.o(data, "attention");
        for (Map.Entry<String, JsonElement> e : att.entrySet()) {
            attention.put(e.getKey(), new LinkedHashSet<>(J.list(att, e.getKey())));
        }
        // Frequent contacts: those the data file lists for a user, then everyone the user sends a one-to-one message to.
        JsonObject freq = J.o(data, "frequent");
        for (Map.Entry<String, JsonElement> e : freq.entrySet()) {
            frequent.computeIfAbsent(e.getKey(), k -> new LinkedHashSet<>()).addAll(J.list(freq, e.getKey()));
        }
        // Pictures the data file starts with: {"media_id", "name", "color" (#rrggbb), "width", "height"}, one colour each.
        for (JsonElement e : J.a(data, "media")) {
            JsonObject m = e.getAsJsonObject();
            byte[] png = Captcha.solid(J.num(J.s(m, "width"), 64), J.num(J.s(m, "height"), 64),
                    Integer.parseInt(J.s(m, "color").replace("#", ""), 16));
            media.put(J.s(m, "media_id"), new Media(J.s(m, "media_id"), J.s(m, "name"), "image/png", png, ""));
        }
    }

    static Store load(Path file) throws IOException {
        JsonObject o = J.parseObj(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        if (o == null) throw new IOException("not a JSON object: " + file);
        return new Store(o);
    }

    /** Strictly increasing ms, so two messages never share a time and paging by time is exact. */
    synchronized long now() {
        long t = System.currentTimeMillis();
        if (t <= lastTime) t = lastTime + 1;
        lastTime = t;
        return t;
    }

    String newId(String prefix) {
        return prefix + seq.incrementAndGet();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- users

    /** The bare id for any form the app uses ("1001", "1001|demo", "1001|demo@domain/res"), or "" when unknown. */
    String userId(String any) {
        if (any == null) return "";
        String t = any.trim();
        int at = t.indexOf('@');
        if (at >= 0) t = t.substring(0, at);
        int bar = t.indexOf('|');
        if (bar >= 0) t = t.substring(0, bar);
        for (String id : users.keySet()) {
            if (id.equalsIgnoreCase(t)) return id;
        }
        return "";
    }

    JsonObject user(String any) {
        String id = userId(any);
        return id.isEmpty() ? null : users.get(id);
    }

    JsonObject userByLogin(String loginid) {
        if (loginid == null) return null;
        String t = loginid.trim();
        for (JsonObject u : users.values()) {
            if (t.equalsIgnoreCase(J.s(u, "loginid")) || t.equals(J.s(u, "mobile")) || t.equalsIgnoreCase(J.s(u, "id"))) return u;
        }
        return null;
    }

    String name(String id) {
        JsonObject u = user(id);
        return u == null ? id : J.s(u, "name");
    }

    JsonObject avatar(JsonObject u) {
        String name = J.s(u, "name");
        String shown = name.length() > 2 ? name.substring(name.length() - 2) : name;
        return J.obj("media_id", J.s(u, "avatar_media"), "show_name", shown, "show_color", J.s(u, "show_color"), "default", "");
    }

    /** Department path names from the top down, e.g. ["示例集团总部", "研发部"]. */
    List<String> deptPath(String deptId) {
        List<String> path = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        String id = deptId;
        while (depts.containsKey(id) && seen.add(id)) {
            JsonObject d = depts.get(id);
            path.add(0, J.s(d, "name"));
            id = J.s(d, "parentid");
        }
        return path;
    }

    JsonArray deptList(JsonObject u) {
        JsonArray a = new JsonArray();
        for (String d : J.list(u, "departments")) {
            if (!depts.containsKey(d)) continue;
            a.add(J.obj("id", d, "name", J.s(depts.get(d), "name"), "path", deptPath(d)));
        }
        return a;
    }

    /** Every field the app's user lists read, under each name they read it by. */
    JsonObject userView(JsonObject u) {
        String id = J.s(u, "id");
        JsonObject v = J.obj(
                "id", id, "userid", id, "base_user_id", id, "name", J.s(u, "name"), "base_user_name", J.s(u, "name"),
                "user_name", J.s(u, "name"), "base_nick_name", J.s(u, "nick_name"), "english_name", J.s(u, "english_name"),
                "name_simple_pingyin", J.s(u, "pinyin").replaceAll("(\\S)\\S*\\s*", "$1"), "name_full_pingyin", J.s(u, "pinyin").replace(" ", ""),
                "position", J.s(u, "position"), "mobile", J.s(u, "mobile"), "telephone", J.s(u, "telephone"),
                "email", J.s(u, "email"), "gender", J.s(u, "gender"), "birthday", J.s(u, "birthday"),
                "main_base_user_id", "", "main_base_user_name", "", "user_type", "1", "tenantId", tenantId, "tenant_id", tenantId,
                "tenant_name", tenantName, "inline", online(id) ? "1" : "0",
                "work_cond_icon", J.s(u, "work_cond_icon"), "work_cond_txt", J.s(u, "work_cond_txt"),
                "subcount", String.valueOf(subordinates(id).size()));
        v.add("avatar", avatar(u));
        v.addProperty("user_avatar", avatar(u).toString());
        v.add("deptlist", deptList(u));
        v.add("tenant_info", J.obj("tenant_corpid", corpid, "tenant_id", tenantId, "tenant_name", tenantName));
        return v;
    }

    List<String> subordinates(String id) {
        List<String> r = new ArrayList<>();
        for (JsonObject u : users.values()) if (id.equals(J.s(u, "superior"))) r.add(J.s(u, "id"));
        return r;
    }

    /** Users in the department and, when deep, in every department under it. */
    List<JsonObject> usersIn(String deptId, boolean deep) {
        Set<String> ds = new HashSet<>();
        ds.add(deptId);
        if (deep) ds.addAll(descendants(deptId));
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject u : users.values()) {
            for (String d : J.list(u, "departments")) {
                if (ds.contains(d)) {
                    r.add(u);
                    break;
                }
            }
        }
        return r;
    }

    Set<String> descendants(String deptId) {
        Set<String> r = new LinkedHashSet<>();
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JsonObject d : depts.values()) {
                String p = J.s(d, "parentid");
                if ((p.equals(deptId) || r.contains(p)) && r.add(J.s(d, "id"))) grew = true;
            }
        }
        return r;
    }

    List<JsonObject> childDepts(String parentId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject d : depts.values()) if (parentId.equals(J.s(d, "parentid"))) r.add(d);
        return r;
    }

    JsonObject deptView(JsonObject d) {
        String id = J.s(d, "id");
        List<JsonObject> in = usersIn(id, true);
        int on = 0;
        for (JsonObject u : in) if (online(J.s(u, "id"))) on++;
        return J.obj("id", id, "name", J.s(d, "name"), "parentid", J.s(d, "parentid"),
                "total_count", String.valueOf(in.size()), "inline_count", String.valueOf(on));
    }

    // ---------------------------------------------------------------- encrypted logins

    private static java.security.KeyPair rsaKeys() {
        try {
            java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            return g.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public key clients encrypt with: X.509, Base64. */
    String publicKey() {
        return java.util.Base64.getEncoder().encodeToString(loginKeys.getPublic().getEncoded());
    }

    /** A login field as typed: decrypted (RSA/ECB/PKCS1, Base64) when logins are encrypted; "" if it can't be. */
    String decryptLogin(String field) {
        if (loginKeys == null) return field;
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, loginKeys.getPrivate());
            return new String(c.doFinal(java.util.Base64.getMimeDecoder().decode(field)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- sessions

    static final class Session {
        final String token;
        final String userId;
        final long expires;

        Session(String token, String userId, long expires) {
            this.token = token;
            this.userId = userId;
            this.expires = expires;
        }
    }

    synchronized Session login(String userId) {
        Session s = new Session(randomHex(16), userId, System.currentTimeMillis() + ttlMs);
        sessions.put(s.token, s);
        return s;
    }

    synchronized Session session(String token) {
        return token == null ? null : sessions.get(token.trim());
    }

    synchronized void logout(String token) {
        sessions.remove(token);
    }

    /** True when the token was handed to this user and has not run out (the XMPP password check). */
    synchronized boolean tokenValidFor(String token, String userId) {
        Session s = session(token);
        return s != null && s.userId.equals(userId) && s.expires > System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- online state (filled by the XMPP part)

    interface Presence {
        /** Resources of the user's sessions now bound; those of desktop logins ("<id>_pc") start with "pc/". */
        List<String> resources(String userId);

        /** Ends the user's desktop sessions ("<id>_pc" logins); returns how many. */
        int closeDesktop(String userId);

        /** Sends a server message to every session of the user. */
        void notify(String userId, String subject, String body);
    }

    volatile Presence presence;

    boolean online(String userId) {
        Presence p = presence;
        return p != null && !p.resources(userId).isEmpty();
    }

    // ---------------------------------------------------------------- media

    static final class Media {
        final String id;
        final String name;
        final String type;
        final byte[] bytes;
        final String owner;

        Media(String id, String name, String type, byte[] bytes, String owner) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.bytes = bytes;
            this.owner = owner;
        }
    }

    synchronized Media addMedia(String name, String type, byte[] bytes, String owner) {
        Media m = new Media(newId("m"), name == null ? "" : name, type == null ? "application/octet-stream" : type, bytes, owner);
        media.put(m.id, m);
        return m;
    }

    // ---------------------------------------------------------------- groups (discussions)

    static final class Group {
        final String id;
        String name;
        String icon = "";
        final String creator;
        String admin;
        final long created;
        final List<String> members = new ArrayList<>();
        final List<String> managers = new ArrayList<>();
        final Map<String, String> flags = new LinkedHashMap<>();
        final List<JsonObject> notices = new ArrayList<>();
        final Map<String, LinkedHashSet<String>> tags = new HashMap<>();
        /** When members added after the group's start joined it. */
        final Map<String, Long> joinedAt = new HashMap<>();

        Group(String id, String name, String creator, long created) {
            this.id = id;
            this.name = name;
            this.creator = creator;
            this.admin = creator;
            this.created = created;
            flags.put("isDisableAddUser", "0");
            flags.put("isDisableMsgRead", "0");
            flags.put("isDisableWords", "0");
            flags.put("seeHistoryMsg", "0");
            flags.put("isCommonMembersAddGroupUser", "1");
            flags.put("isDRCodeAddGroupUser", "1");
        }
    }

    JsonObject groupView(Group g) {
        JsonObject o = J.obj("groupId", g.id, "groupName", g.name, "members", g.members, "admins", g.admin,
                "groupManagers", J.el(g.managers).toString(), "createUser", g.creator, "groupIconUrl", g.icon,
                "groupIconType", g.icon.isEmpty() ? "0" : "1", "groupType", "0", "groupTypeUrl", "",
                "groupMemberSize", String.valueOf(g.members.size()));
        for (Map.Entry<String, String> f : g.flags.entrySet()) o.addProperty(f.getKey(), f.getValue());
        return o;
    }

    List<Group> groupsOf(String userId) {
        List<Group> r = new ArrayList<>();
        for (Group g : groups.values()) if (g.members.contains(userId)) r.add(g);
        return r;
    }

    // ---------------------------------------------------------------- messages and conversations

    static final class Msg {
        String msgid;
        String conv;
        String from;
        String group;
        String to;
        String objectName;
        String opBody;
        String text;
        long time;
        final List<String> recipients = new ArrayList<>();
        final Set<String> readBy = new HashSet<>();
        final Set<String> hiddenFor = new HashSet<>();
    }

    static final class Conv {
        int unread;
        boolean top;
        boolean deleted;
    }

    static String privateKey(String a, String b) {
        return a.compareTo(b) <= 0 ? a + "," + b : b + "," + a;
    }

    synchronized Conv conv(String userId, String key) {
        Map<String, Conv> m = convs.get(userId);
        if (m == null) convs.put(userId, m = new LinkedHashMap<>());
        Conv c = m.get(key);
        if (c == null) m.put(key, c = new Conv());
        return c;
    }

    /**
     * Takes a chat message a user sent (to a user or to a group) and keeps it for history.
     * The body is the app's message JSON ({objectName, content, extra, msgid, ...}); plain text is kept as a text
     * message. Returns null for the app's control messages, which change state and are not history:
     * a read receipt (objectName with "MsgStatusTag", content = the read message's id), a clear-unread message to
     * oneself (objectName with "ClearUnRead", content = the conversation's target id) and other messages to oneself.
     * secret marks a private ("密聊") chat, kept in a conversation apart from the plain one.
     */
    synchronized Msg addMessage(String from, String toUser, String groupId, String body, String packetId, boolean secret) {
        JsonObject json = J.parseObj(body);
        String objectName;
        String text;
        String msgid;
        if (json == null) {
            json = J.obj("objectName", "RC:TxtMsg", "content", body == null ? "" : body, "extra", "");
        }
        objectName = J.s(json, "objectName").isEmpty() ? "RC:TxtMsg" : J.s(json, "objectName");
        json.addProperty("objectName", objectName);
        text = J.s(json, "content");
        msgid = J.s(json, "msgid");
        if (msgid.isEmpty()) {
            JsonObject extra = J.parseObj(J.s(json, "extra"));
            msgid = J.s(extra, "msg_id");
        }
        if (msgid.isEmpty()) msgid = packetId == null || packetId.isEmpty() ? newId("msg") : packetId;
        json.addProperty("msgid", msgid);

        if (objectName.equals("RC:InfoNtf") && "noti_withdraw".equals(J.s(J.parseObj(J.s(json, "extra")), "notiType"))) {
            withdraw(from, J.s(J.parseObj(J.s(json, "extra")), "withdrawId"));
            return null;
        }
        if (objectName.contains("MsgStatusTag")) {
            markRead(from, text.isEmpty() ? msgid : text);
            return null;
        }
        if (groupId == null && from.equals(toUser)) {
            if (objectName.contains("ClearUnRead")) clearUnread(from, text);
            if (objectName.contains("ConvOp")) conversationOperation(from, J.parseObj(J.s(json, "extra")));
            return null;
        }
        Msg m = new Msg();
        m.msgid = msgid;
        m.from = from;
        m.to = toUser;
        m.group = groupId;
        m.objectName = objectName;
        m.opBody = json.toString();
        m.text = text;
        m.time = now();
        if (groupId != null) {
            Group g = groups.get(groupId);
            m.conv = groupId;
            for (String member : g.members) if (!member.equals(from)) m.recipients.add(member);
        } else {
            m.conv = (secret ? "private_" : "") + privateKey(from, toUser);
            m.recipients.add(toUser);
            frequent.computeIfAbsent(from, k -> new LinkedHashSet<>()).add(toUser);
        }
        messages.add(m);
        messagesById.put(m.msgid, m);
        conv(from, m.conv).deleted = false;
        for (String r : m.recipients) {
            Conv c = conv(r, m.conv);
            c.deleted = false;
            c.unread++;
        }
        return m;
    }

    /** The user read the message: it counts as read for the sender's read counts. */
    synchronized void markRead(String reader, String msgid) {
        Msg m = messagesById.get(msgid);
        if (m != null && m.recipients.contains(reader) && m.readBy.add(reader)) {
            Conv c = conv(reader, m.conv);
            if (c.unread > 0) c.unread--;
        }
    }

    /** Target id as the app names it: "1002|demo" for a private chat, the group id, "demo|ding" for dings. */
    /**
     * The sender takes a message back: history keeps it as a withdraw notice (object name "RC:InfoNtf:withdraw:",
     * no text); the notice itself only goes out to the others.
     */
    synchronized void withdraw(String userId, String msgid) {
        Msg m = messagesById.get(msgid);
        if (m == null || !m.from.equals(userId)) return;
        m.objectName = "RC:InfoNtf:withdraw:";
        m.text = "";
        JsonObject body = J.parseObj(m.opBody);
        if (body != null) {
            body.addProperty("objectName", m.objectName);
            body.addProperty("content", "");
            m.opBody = body.toString();
        }
    }

    /** A conversation operation the user's client sends to itself: "delmsg" takes that message out of the user's history. */
    synchronized void conversationOperation(String userId, JsonObject op) {
        if (op == null || !"delmsg".equals(J.s(op, "optype"))) return;
        Msg m = messagesById.get(J.s(op, "opvalue"));
        if (m != null && participates(userId, m)) m.hiddenFor.add(userId);
    }

    synchronized void clearUnread(String userId, String target) {
        String key = convKeyFor(userId, target);
        if (key == null) return;
        conv(userId, key).unread = 0;
        for (Msg m : messages) if (m.conv.equals(key) && m.recipients.contains(userId)) m.readBy.add(userId);
    }

    /** The server's conversation key for a target the app names, or null when it names nothing known. */
    String convKeyFor(String userId, String target) {
        if (target == null) return null;
        String t = target.trim();
        if (t.endsWith("|ding") || t.startsWith("bing_")) return "bing_" + userId;
        if (t.startsWith("private_")) {
            String key = convKeyFor(userId, t.substring("private_".length()));
            return key == null ? null : "private_" + key;
        }
        if (groups.containsKey(t)) return t;
        if (t.contains(",")) {
            List<String> p = J.split(t);
            if (p.size() == 2) return privateKey(userId(p.get(0)), userId(p.get(1)));
        }
        String other = userId(t);
        return other.isEmpty() ? null : privateKey(userId, other);
    }

    boolean participates(String userId, Msg m) {
        return !m.hiddenFor.contains(userId) && (m.from.equals(userId) || m.recipients.contains(userId));
    }

    /** Entry of history[] / searchedHistory[]: what the history readers parse. */
    JsonObject historyView(String userId, Msg m) {
        int unread = m.recipients.size() - m.readBy.size();
        return J.obj("msgid", m.msgid, "fromUserId", m.from, "opBody", m.opBody, "sendTime", String.valueOf(m.time),
                "objectName", m.objectName, "targetId", m.group != null ? m.group : m.conv,
                "unreadcount", String.valueOf(Math.max(unread, 0)), "read", m.readBy.contains(userId) ? "1" : "0");
    }

    /** Messages of one conversation that the user may see, oldest first. */
    synchronized List<Msg> conversation(String userId, String key) {
        List<Msg> r = new ArrayList<>();
        Group g = groups.get(key);
        long since = 0;
        List<Msg> earlier = new ArrayList<>();
        if (g != null) {
            since = joined(g, userId);
        }
        for (Msg m : messages) {
            if (m.conv.equals(key) && participates(userId, m) && m.time >= since) r.add(m);
            else if (g != null && g.members.contains(userId) && m.conv.equals(key) && m.time < since && !m.hiddenFor.contains(userId)) earlier.add(m);
        }
        // Of what was said before a member joined, the member sees as many of the latest messages as the group's
        // seeHistoryMsg lets new members see: "-1" all of them, a count that many, "0" none.
        String see = g == null ? "0" : g.flags.getOrDefault("seeHistoryMsg", "0");
        int n = "-1".equals(see) ? earlier.size() : Math.max(0, Math.min(J.num(see, 0), earlier.size()));
        r.addAll(0, earlier.subList(earlier.size() - n, earlier.size()));
        return r;
    }

    /** When the user joined the group: when added to it, else the first message the user got from it, else the group's start. */
    private long joined(Group g, String userId) {
        Long added = g.joinedAt.get(userId);
        if (added != null) return added;
        for (Msg m : messages) if (m.conv.equals(g.id) && (m.recipients.contains(userId) || m.from.equals(userId))) return m.time;
        return g.created;
    }

    // ---------------------------------------------------------------- dings

    static final class Ding {
        String id;
        String sender;
        String content;
        String msgType;
        String sendType;
        long time;
        final List<String> receivers = new ArrayList<>();
        final Set<String> confirmed = new LinkedHashSet<>();
        final List<JsonObject> replies = new ArrayList<>();
    }

    JsonObject dingView(Ding d) {
        List<String> un = new ArrayList<>();
        for (String r : d.receivers) if (!d.confirmed.contains(r)) un.add(r);
        return J.obj("dingId", d.id, "sendId", d.sender, "userId", d.sender, "content", d.content,
                "operateDate", J.date(d.time), "unConfirmCount", String.valueOf(un.size()),
                "confirmUserIds", new ArrayList<>(d.confirmed).toString(), "unConfirmUserIds", un.toString(),
                "msg_type", d.msgType, "send_type", d.sendType);
    }

    synchronized List<String> sortedIds(Set<String> ids) {
        List<String> r = new ArrayList<>(ids);
        Collections.sort(r);
        return r;
    }
}
