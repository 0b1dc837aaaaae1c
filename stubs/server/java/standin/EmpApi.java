// Stand-in for the company's server (the app's own server can't be had): the HTTP API under <server>/emp.
// Every reply is computed from the data file and from what clients sent; success is errcode "0".
// After /passport/login, calls carry the access_token it handed out (header "access_token", or
// "Authorization: Bearer <token>", or query/cookie access_token); a missing, unknown or expired token answers
// errcode 42001, which the app turns into a logout.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class EmpApi implements HttpHandler {
    static final String EXPIRED = "42001";

    private final Store store;
    private final String xmppHost;
    private final int xmppPort;

    EmpApi(Store store, String xmppHost, int xmppPort) {
        this.store = store;
        this.xmppHost = xmppHost;
        this.xmppPort = xmppPort;
    }

    /** Paths that answer without a login. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList(
            "/passport/getsetting", "/passport/securitysetting/get", "/passport/login", "/captcha",
            "/api/lang/client/detail", "/api/media/get", "/api/media/getopen"));

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Http.Req req = Http.read(ex);
            String path = req.path;
            // The client's update check and its package, beside /emp.
            if (path.equals("/client/updateCheck")) {
                Http.json(ex, 200, updateCheck(ex));
                return;
            }
            if (path.startsWith("/client/download/")) {
                Http.send(ex, 200, "application/vnd.android.package-archive", clientPackage());
                return;
            }
            // The company's OA server's phone list (caller ID), beside /emp: the app asks it at the address without /emp.
            if (path.equals("/api/hrm/phoneList/getPhoneList")) {
                JsonObject reply;
                synchronized (store) {
                    reply = phoneList(req.p("em_auth_code"));
                }
                Http.json(ex, 200, reply);
                return;
            }
            if (!path.startsWith("/emp/") && !path.equals("/emp")) {
                Http.json(ex, 404, J.err("404", "no such path: " + path));
                return;
            }
            path = path.substring(4);
            while (path.endsWith("/") && path.length() > 1) path = path.substring(0, path.length() - 1);
            String user = null;
            if (!OPEN.contains(path)) {
                Store.Session s = store.session(token(req));
                if (s == null || s.expires <= System.currentTimeMillis()) {
                    Http.json(ex, 200, J.err(EXPIRED, "登录已过期，请重新登录"));
                    return;
                }
                user = s.userId;
            }
            if (path.equals("/captcha")) {
                String code = String.format("%04d", (int) (Math.random() * 10000));
                synchronized (store) {
                    store.captchas.put(req.p("key"), code);
                    store.lastCaptcha = code;
                }
                Http.send(ex, 200, "image/png", Captcha.png(code));
                return;
            }
            if (path.equals("/api/media/get") || path.equals("/api/media/getopen")) {
                Store.Media m;
                synchronized (store) {
                    m = store.media.get(req.p("media_id"));
                }
                if (m == null) {
                    Http.json(ex, 404, J.err("404", "no such media"));
                } else {
                    Http.send(ex, 200, m.type, m.bytes);
                }
                return;
            }
            JsonObject reply;
            synchronized (store) {
                reply = route(path, req, user);
            }
            Http.json(ex, 200, reply);
        } catch (RuntimeException e) {
            Http.json(ex, 500, J.err("500", String.valueOf(e)));
        }
    }

    private static String token(Http.Req req) {
        String t = req.headers.getFirst("access_token");
        if (t == null) t = req.headers.getFirst("emaccesstoken");
        if (t == null) {
            String auth = req.headers.getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) t = auth.substring(7);
        }
        if (t == null && !req.p("access_token").isEmpty()) t = req.p("access_token");
        if (t == null) {
            String cookie = req.headers.getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && (kv[0].equals("access_token") || kv[0].equals("emaccesstoken"))) t = kv[1];
                }
            }
        }
        return t;
    }

    private JsonObject route(String path, Http.Req req, String u) {
        switch (path) {
            case "/passport/getsetting": return getSetting();
            case "/passport/securitysetting/get": return securitySetting();
            case "/passport/login": return login(req);
            case "/api/passport/logout": store.logout(token(req)); return J.ok();
            case "/api/passport/getinit": return getInit(u);
            case "/api/lang/client/detail": return langDetail(req.p("lang_tag"));
            case "/api/lang/client/select": return langSelect(u, req.p("lang_tag"));
            case "/api/theme/client/get": return themeGet(u);
            case "/api/theme/client/select": return themeSelect(u, req.p("id"));
            case "/api/msg/gettoken": case "/api/reconnect": return msgToken(u, token(req));
            case "/api/im/gettoken": return imToken(u);
            case "/api/tenant/joinlist": return joinList();
            case "/api/tenant/get": return tenantGet();
            case "/api/tenant/managelist": return manageList(u);
            case "/api/baseuser/get": return baseUserGet(req.p("id"));
            case "/api/baseuser/search": return search(req.p("keyword"));
            case "/api/baseuser/simplelist": return simpleList();
            case "/api/msg/userinfo/simplelist": return userInfos(J.list(req.params, "userlist"));
            case "/api/baseuser/attend/get": return attention(u);
            case "/api/baseuser/contacts/delete": return contactsDelete(u, J.list(req.params, "base_user_ids"));
            case "/api/baseuser/update": return baseUserUpdate(u, req);
            case "/api/baseuser/updatepassword": return updatePassword(u, req.p("old_pwd"), req.p("new_pwd"));
            case "/api/user/client/list": return userList(req);
            case "/api/user/client/subordinate": return subordinates(u, req);
            case "/api/department/client/list": return deptList(req, false, u);
            case "/api/department/client/mydept": return deptList(req, true, u);
            case "/api/department/client/child": return deptChild(req, u);
            case "/api/group/client/list": return commonGroups(u, req);
            case "/api/group/client/get": return commonGroup(req);
            case "/api/group/share/get": return groupShare(u, req.p("group_id"));
            case "/api/phrase/get": return phrases();
            case "/api/msg/extend/list": return J.put(J.ok(), "extendlist", J.a(store.data, "msg_extends"));
            case "/api/msg/ding/create": return dingCreate(u, req);
            case "/api/agent/client/link/msg": return linkMsg(u, req);
            case "/api/agent/client/link/share": return linkShare(u, req);
            case "/api/agent/client/link/count": return linkCount(u, req);
            case "/api/integrate/client/url/open": return integrate(u, req);
            case "/api/redpacket/gettoken": return redPacket(u);
            case "/api/video/getchannelkey": return channelKey(u, req.p("channel_name"));
            case "/api/video/chat/call/save": return callSave(u, req);
            case "/api/video/chat/integration/getmeetingtoken": return meetingToken(u);
            case "/api/media/upload": return upload(u, req);
            case "/api/media/share": return mediaShare(u, req);
            case "/api/media/cloudDisk": return cloudDisk(u, req.p("media_id"));
            case "/api/face/library": return J.put(J.ok(), "face_hasset", "1".equals(J.s(store.users.get(u), "face_hasset")) ? "1" : "0");
            case "/api/task/client/report": return taskReport(u, req);
            default: return J.err("404", "no such path: /emp" + path);
        }
    }

    // ------------------------------------------------------------ passport

    private JsonObject getSetting() {
        // A server older than 7 (E6) answers this path with errorno "005": its users log in with the older app.
        if (J.num(J.s(J.o(store.data, "server"), "version").split("\\.")[0], 7) < 7) {
            return J.obj("errorno", "005", "errmsg", "server version " + J.s(J.o(store.data, "server"), "version"));
        }
        JsonObject settings = J.o(store.data, "settings");
        JsonObject r = J.ok();
        for (java.util.Map.Entry<String, JsonElement> e : settings.entrySet()) r.add(e.getKey(), e.getValue().deepCopy());
        if (store.loginKeys != null) J.o(r, "login_info").addProperty("login_public_key", store.publicKey());
        JsonArray langs = new JsonArray();
        for (JsonElement e : J.a(store.data, "languages")) {
            JsonObject l = e.getAsJsonObject();
            langs.add(J.obj("lang_tag", J.s(l, "lang_tag"), "lang_name", J.s(l, "lang_name"),
                    "isdefault", J.s(l, "isdefault"), "showorder", J.s(l, "showorder")));
        }
        r.add("langlist", langs);
        r.addProperty("server_version", J.s(J.o(store.data, "server"), "version"));
        return r;
    }

    private JsonObject securitySetting() {
        return J.put(J.ok(), "publicKey", store.loginKeys != null ? store.publicKey()
                : J.s(J.o(J.o(store.data, "settings"), "login_info"), "login_public_key"));
    }

    private JsonObject login(Http.Req req) {
        JsonObject settings = J.o(store.data, "settings");
        if (!req.p("sms_code").isEmpty()) return J.err("106", "本服务器未开通短信登录");
        if ("1".equals(J.s(settings, "enable_login_captcha"))) {
            String expected = store.captchas.remove(req.p("key"));
            if (expected == null || !expected.equalsIgnoreCase(req.p("captcha_text").trim())) return J.err("103", "验证码错误");
        }
        // With login_info.enable_encrypt "1" the account and password come RSA-encrypted with the key getsetting handed out.
        JsonObject u = store.userByLogin(store.decryptLogin(req.p("loginid")));
        if (u == null) return J.err("101", "用户不存在");
        if (!J.s(u, "password").equals(store.decryptLogin(req.p("password")))) return J.err("102", "密码错误");
        String id = J.s(u, "id");
        Store.Session s = store.login(id);
        JsonObject r = J.ok();
        r.addProperty("access_token", s.token);
        r.addProperty("expires_in", String.valueOf(store.ttlMs / 1000));
        r.addProperty("operationLogId", store.newId("log"));
        r.addProperty("base_user_id", id);
        r.addProperty("base_user_name", J.s(u, "name"));
        r.addProperty("base_nick_name", J.s(u, "nick_name"));
        r.addProperty("gender", J.s(u, "gender"));
        r.addProperty("mobile", J.s(u, "mobile"));
        r.addProperty("email", J.s(u, "email"));
        r.addProperty("birthday", J.s(u, "birthday"));
        r.addProperty("avatar", store.avatar(u).toString());
        r.addProperty("work_cond_icon", J.s(u, "work_cond_icon"));
        r.addProperty("work_cond_txt", J.s(u, "work_cond_txt"));
        r.addProperty("face_login", "1".equals(J.s(u, "face_login")) ? "1" : "0");
        r.addProperty("face_hasset", "1".equals(J.s(u, "face_hasset")) ? "1" : "0");
        r.addProperty("face_biopsy", "0");
        r.addProperty("enable_msg", J.s(J.o(J.o(store.data, "init"), "config_info"), "enable_msg"));
        r.addProperty("enable_redpacket", J.s(J.o(J.o(store.data, "init"), "config_info"), "enable_redpacket"));
        addXmpp(r, id, s.token);
        return r;
    }

    /** Where and as whom the app logs into XMPP: the access token is the password. */
    private void addXmpp(JsonObject r, String id, String token) {
        r.addProperty("ryudid", store.ryudid);
        r.addProperty("msg_userid", id + "|" + store.ryudid);
        r.addProperty("msg_token", token);
        r.addProperty("xmpp_host", xmppHost);
        r.addProperty("xmpp_port", String.valueOf(xmppPort));
        r.addProperty("xmpp_domain", store.domain);
    }

    /** The newest client of the data file ("client": version, notes), to be fetched from this server. */
    private JsonObject updateCheck(HttpExchange ex) {
        JsonObject client = J.o(store.data, "client");
        JsonObject r = J.ok();
        r.addProperty("version", J.s(client, "version"));
        if (!J.s(client, "version").isEmpty()) {
            r.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/client/download/emobile-" + J.s(client, "version") + ".apk");
        }
        r.addProperty("log", J.s(client, "notes"));
        return r;
    }

    /** The client package: a zip holding the version and the notes of the data file's client. */
    private byte[] clientPackage() throws IOException {
        JsonObject client = J.o(store.data, "client");
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
            zip.write((J.s(client, "version") + "\n" + J.s(client, "notes") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private JsonObject msgToken(String u, String token) {
        JsonObject r = J.ok();
        r.addProperty("token", token);
        r.addProperty("userid", u + "|" + store.ryudid);
        addXmpp(r, u, token);
        return r;
    }

    private JsonObject imToken(String u) {
        return J.put(J.put(J.put(J.put(J.put(J.ok(), "uid", u), "cid", store.corpid), "gcid", store.tenantId),
                "imAppKey", J.s(J.o(store.data, "server"), "im_app_key")), "imTicketStr", store.randomHex(12));
    }

    private JsonObject getInit(String u) {
        JsonObject init = J.o(store.data, "init");
        JsonObject user = store.users.get(u);
        JsonObject r = J.ok();
        r.add("sys_info", J.obj("errcode", "0", "sysid", store.tenantId, "sysurl", ""));
        r.add("hrm_info", J.obj("errcode", "0", "hrm_setting", J.o(init, "hrm_setting").deepCopy()));
        r.add("mine_info", J.o(init, "mine_info").deepCopy());
        JsonObject ui = J.obj("base_user_id", u, "base_user_name", J.s(user, "name"), "base_nick_name", J.s(user, "nick_name"),
                "gender", J.s(user, "gender"), "mobile", J.s(user, "mobile"), "email", J.s(user, "email"),
                "birthday", J.s(user, "birthday"), "avatar", store.avatar(user).toString(),
                "work_cond_icon", J.s(user, "work_cond_icon"), "work_cond_txt", J.s(user, "work_cond_txt"));
        r.add("user_info", ui);
        JsonArray top = init.has("top_apps") ? J.a(init, "top_apps").deepCopy() : new JsonArray();
        r.add("top_info", J.obj("errcode", "0", "version", "1", "tenantlist", J.el(java.util.Collections.singletonList(
                J.obj("tenant_id", store.tenantId, "tenant_corpid", store.corpid, "toplist", top)))));
        r.add("undisturb_info", J.obj("errcode", "0", "version", "1", "tenantlist", J.el(java.util.Collections.singletonList(
                J.obj("tenant_id", store.tenantId, "undisturblist", new JsonArray())))));
        JsonObject config = J.o(J.o(store.data, "settings"), "config_info").deepCopy();
        for (java.util.Map.Entry<String, JsonElement> e : J.o(init, "config_info").entrySet()) config.add(e.getKey(), e.getValue().deepCopy());
        r.add("config_info", config);
        r.add("client_info", J.obj("update_check_android", J.s(J.o(store.data, "settings"), "update_check_android")));
        JsonObject msg = J.o(init, "msg_info").deepCopy();
        msg.addProperty("errcode", "0");
        r.add("msg_info", msg);
        r.add("watermark_setting", J.o(init, "watermark_setting").deepCopy());
        r.add("search_info", J.o(init, "search_info").deepCopy());
        if (init.has("task_info")) r.add("task_info", J.o(init, "task_info").deepCopy());
        return r;
    }

    // ------------------------------------------------------------ languages and themes

    private JsonObject language(String tag) {
        for (JsonElement e : J.a(store.data, "languages")) {
            if (J.s(e.getAsJsonObject(), "lang_tag").equalsIgnoreCase(tag)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject langDetail(String tag) {
        JsonObject l = language(tag);
        if (l == null) return J.err("110", "不支持的语言: " + tag);
        JsonObject r = J.ok();
        r.addProperty("lang_tag", J.s(l, "lang_tag"));
        r.addProperty("version", J.s(l, "version"));
        r.add("lang_detail", J.o(l, "detail").deepCopy());
        return r;
    }

    private JsonObject langSelect(String u, String tag) {
        JsonObject l = language(tag);
        if (l == null) return J.err("110", "不支持的语言: " + tag);
        store.userLang.put(u, J.s(l, "lang_tag"));
        return J.ok();
    }

    /** The default "theme", then each of "themes": only what it changes, the rest (its navlist) from the default. */
    private List<JsonObject> themes() {
        JsonObject base = J.o(store.data, "theme");
        List<JsonObject> list = new ArrayList<>();
        list.add(base);
        if (store.data.has("themes")) {
            for (JsonElement e : J.a(store.data, "themes")) {
                JsonObject t = base.deepCopy();
                for (java.util.Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) t.add(f.getKey(), f.getValue().deepCopy());
                list.add(t);
            }
        }
        return list;
    }

    private JsonObject themeGet(String u) {
        List<JsonObject> themes = themes();
        String selected = store.userTheme.getOrDefault(u, J.s(themes.get(0), "theme_id"));
        JsonObject r = J.ok();
        r.addProperty("version", J.s(themes.get(0), "version"));
        JsonArray list = new JsonArray();
        for (JsonObject theme : themes) {
            String id = J.s(theme, "theme_id");
            list.add(J.obj("theme_id", id, "selected", String.valueOf(id.equals(selected)), "isdefault", theme == themes.get(0) ? "1" : "0",
                    "status", "1", "issys", "1", "client_type", "3", "corpid", store.corpid, "theme_name", J.s(theme, "theme_name")));
            if (id.equals(selected)) r.add("theme", theme.deepCopy());
        }
        r.add("tenantlist", J.el(java.util.Collections.singletonList(J.obj("tenant_id", store.tenantId, "tenant_name", store.tenantName,
                "themelist", list, "corpid", store.corpid))));
        return r;
    }

    private JsonObject themeSelect(String u, String id) {
        for (JsonObject theme : themes()) {
            if (id.equals(J.s(theme, "theme_id"))) {
                store.userTheme.put(u, id);
                return J.ok();
            }
        }
        return J.err("111", "主题不存在");
    }

    // ------------------------------------------------------------ company and people

    private JsonObject tenantView() {
        JsonObject company = J.o(store.data, "company");
        return J.obj("id", store.tenantId, "tenant_id", store.tenantId, "tenant_name", store.tenantName, "corpid", store.corpid,
                "logo", J.obj("media_id", J.s(company, "logo_media"), "default", J.s(company, "logo_default")));
    }

    private JsonObject joinList() {
        JsonObject r = J.ok();
        r.addProperty("main_tenant_id", store.tenantId);
        r.add("tenantlist", J.el(java.util.Collections.singletonList(tenantView())));
        return r;
    }

    private JsonObject tenantGet() {
        JsonObject r = J.ok();
        JsonObject t = tenantView();
        for (java.util.Map.Entry<String, JsonElement> e : t.entrySet()) r.add(e.getKey(), e.getValue());
        r.add("tenant", tenantView());
        r.addProperty("user_count", String.valueOf(store.users.size()));
        return r;
    }

    /** A user who reports to nobody manages the company. */
    private JsonObject manageList(String u) {
        JsonArray list = new JsonArray();
        if (J.s(store.users.get(u), "superior").isEmpty()) list.add(tenantView());
        return J.put(J.ok(), "tenantlist", list);
    }

    private JsonArray views(Iterable<JsonObject> users) {
        JsonArray a = new JsonArray();
        for (JsonObject u : users) a.add(store.userView(u));
        return a;
    }

    private JsonObject baseUserGet(String id) {
        JsonObject u = store.user(id);
        if (u == null) return J.err("101", "用户不存在");
        JsonObject r = J.ok();
        JsonObject v = store.userView(u);
        for (java.util.Map.Entry<String, JsonElement> e : v.entrySet()) r.add(e.getKey(), e.getValue());
        r.addProperty("main_tenant_id", store.tenantId);
        r.add("userlist", J.el(java.util.Collections.singletonList(v)));
        return r;
    }

    private JsonObject search(String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (!k.isEmpty()) {
            for (JsonObject u : store.users.values()) {
                JsonObject view = store.userView(u);
                for (String f : new String[]{"name", "english_name", "loginid", "mobile", "position", "nick_name", "name_simple_pingyin", "name_full_pingyin"}) {
                    if (J.s(u.has(f) ? u : view, f).toLowerCase(Locale.ROOT).contains(k)) {
                        found.add(u);
                        break;
                    }
                }
            }
        }
        // Search hits name their departments as a path of names, the user's own department last.
        JsonArray hits = views(found);
        for (int i = 0; i < hits.size(); i++) {
            List<String> depts = J.list(found.get(i), "departments");
            hits.get(i).getAsJsonObject().add("deptlist", J.el(depts.isEmpty() ? new ArrayList<String>() : store.deptPath(depts.get(0))));
        }
        return J.put(J.ok(), "userlist", hits);
    }

    private JsonObject simpleList() {
        JsonObject r = J.ok();
        r.add("userlist", views(store.users.values()));
        r.addProperty("version", String.valueOf(store.users.hashCode()));
        return r;
    }

    private JsonObject userInfos(List<String> ids) {
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids) {
            JsonObject u = store.user(id);
            if (u != null) found.add(u);
        }
        JsonArray a = views(found);
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("dialog_url", "");
            o.addProperty("agentid", "");
            o.addProperty("count_type", "");
            o.addProperty("count_cycle", "");
            o.addProperty("count_clear_type", "");
        }
        return J.put(J.ok(), "userlist", a);
    }

    private JsonObject attention(String u) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : store.attention.getOrDefault(u, new LinkedHashSet<String>())) {
            JsonObject x = store.user(id);
            if (x != null) list.add(x);
        }
        JsonArray a = views(list);
        return J.put(J.put(J.ok(), "attendlist", a), "userlist", a.deepCopy());
    }

    private JsonObject contactsDelete(String u, List<String> ids) {
        java.util.Set<String> set = store.frequent.get(u);
        int removed = 0;
        for (String id : ids) {
            if (set != null && set.remove(store.userId(id))) removed++;
        }
        if (removed == 0) return J.err("116", "不是常用联系人");
        return J.put(J.ok(), "removed", String.valueOf(removed));
    }

    private JsonObject baseUserUpdate(String u, Http.Req req) {
        JsonObject user = store.users.get(u);
        String[][] fields = {{"base_user_name", "name"}, {"gender", "gender"}, {"base_nick_name", "nick_name"},
                {"email", "email"}, {"birthday", "birthday"}};
        if (req.params.has("base_user_name") && req.p("base_user_name").trim().isEmpty()) return J.err("107", "姓名不能为空");
        for (String[] f : fields) {
            if (req.params.has(f[0]) && !req.params.get(f[0]).isJsonNull()) user.addProperty(f[1], req.p(f[0]));
        }
        if (req.params.has("avatar")) {
            String media = req.params.get("avatar").isJsonNull() ? "" : req.p("avatar");
            JsonObject asJson = J.parseObj(media);
            if (asJson != null) media = J.s(asJson, "media_id");
            if (!media.isEmpty() && !store.media.containsKey(media)) return J.err("108", "头像文件不存在");
            user.addProperty("avatar_media", media);
        }
        JsonObject r = J.ok();
        r.add("user_info", store.userView(user));
        r.addProperty("avatar", store.avatar(user).toString());
        return r;
    }

    private JsonObject updatePassword(String u, String oldPwd, String newPwd) {
        JsonObject user = store.users.get(u);
        if (!J.s(user, "password").equals(oldPwd)) return J.err("105", "旧密码错误");
        if (newPwd.isEmpty()) return J.err("109", "新密码不能为空");
        user.addProperty("password", newPwd);
        return J.ok();
    }

    private JsonObject checkCorp(Http.Req req) {
        String c = req.p("corpid");
        if (!c.isEmpty() && !c.equals(store.corpid)) return J.err("104", "企业不存在: " + c);
        return null;
    }

    private JsonObject userList(Http.Req req) {
        JsonObject bad = checkCorp(req);
        if (bad != null) return bad;
        String dept = req.p("department_id");
        if (dept.isEmpty()) dept = req.p("deptid");
        List<JsonObject> list;
        if (dept.isEmpty()) {
            list = new ArrayList<>(store.users.values());
        } else {
            if (!store.depts.containsKey(dept)) return J.err("112", "部门不存在: " + dept);
            list = store.usersIn(dept, "1".equals(req.p("fetch_child")));
        }
        return J.put(J.ok(), "userlist", views(list));
    }

    private JsonObject subordinates(String u, Http.Req req) {
        JsonObject bad = checkCorp(req);
        if (bad != null) return bad;
        String of = req.p("userid").isEmpty() ? u : store.userId(req.p("userid"));
        List<JsonObject> list = new ArrayList<>();
        for (String id : store.subordinates(of)) list.add(store.users.get(id));
        return J.put(J.ok(), "userlist", views(list));
    }

    private JsonObject deptWithUsers(JsonObject d) {
        JsonObject v = store.deptView(d);
        v.add("userlist", views(store.usersIn(J.s(d, "id"), false)));
        return v;
    }

    private JsonObject deptList(Http.Req req, boolean mine, String u) {
        JsonObject bad = checkCorp(req);
        if (bad != null) return bad;
        JsonArray a = new JsonArray();
        List<String> my = J.list(store.users.get(u), "departments");
        for (JsonObject d : store.depts.values()) {
            if (mine && !my.contains(J.s(d, "id"))) continue;
            a.add(mine || "1".equals(req.p("fetch_user")) ? deptWithUsers(d) : store.deptView(d));
        }
        return J.put(J.ok(), "department", a);
    }

    private JsonObject deptChild(Http.Req req, String u) {
        JsonObject bad = checkCorp(req);
        if (bad != null) return bad;
        String id = req.p("deptid");
        JsonArray depts = new JsonArray();
        JsonArray users = new JsonArray();
        if (id.isEmpty()) {
            if ("1".equals(req.p("fetch_mine"))) {
                for (String d : J.list(store.users.get(u), "departments")) {
                    if (store.depts.containsKey(d)) depts.add(store.deptView(store.depts.get(d)));
                }
            } else {
                for (JsonObject d : store.depts.values()) {
                    if (!store.depts.containsKey(J.s(d, "parentid"))) depts.add(store.deptView(d));
                }
            }
        } else {
            if (!store.depts.containsKey(id)) return J.err("112", "部门不存在: " + id);
            for (JsonObject d : store.childDepts(id)) depts.add(store.deptView(d));
            users = views(store.usersIn(id, false));
        }
        JsonObject r = J.ok();
        r.add("department", depts);
        r.add("userlist", users);
        return r;
    }

    private JsonObject commonGroupView(JsonObject g) {
        List<JsonObject> members = new ArrayList<>();
        for (String id : J.list(g, "members")) {
            JsonObject x = store.user(id);
            if (x != null) members.add(x);
        }
        JsonArray deps = new JsonArray();
        Set<String> all = new LinkedHashSet<>();
        for (JsonObject m : members) all.add(J.s(m, "id"));
        for (String d : J.list(g, "departments")) {
            if (!store.depts.containsKey(d)) continue;
            JsonObject dv = deptWithUsers(store.depts.get(d));
            deps.add(dv);
            for (JsonObject x : store.usersIn(d, true)) all.add(J.s(x, "id"));
        }
        int on = 0;
        for (String id : all) if (store.online(id)) on++;
        JsonObject r = J.obj("groupid", J.s(g, "id"), "group_name", J.s(g, "name"),
                "total_count", String.valueOf(all.size()), "inline_count", String.valueOf(on));
        r.add("group_user", J.obj("department", deps, "userlist", views(members)));
        return r;
    }

    private JsonObject commonGroups(String u, Http.Req req) {
        JsonObject bad = checkCorp(req);
        if (bad != null) return bad;
        JsonArray common = new JsonArray();
        JsonArray owned = new JsonArray();
        for (JsonElement e : J.a(store.data, "common_groups")) {
            JsonObject g = e.getAsJsonObject();
            String owner = J.s(g, "owner");
            if (owner.isEmpty()) common.add(commonGroupView(g));
            else if (owner.equals(u)) owned.add(commonGroupView(g));
        }
        return J.put(J.put(J.ok(), "commonlist", common), "ownedlist", owned);
    }

    private JsonObject commonGroup(Http.Req req) {
        JsonObject bad = checkCorp(req);
        if (bad != null) return bad;
        for (JsonElement e : J.a(store.data, "common_groups")) {
            JsonObject g = e.getAsJsonObject();
            if (J.s(g, "id").equals(req.p("groupid"))) {
                JsonObject v = commonGroupView(g);
                JsonObject r = J.ok();
                r.add("userlist", J.o(v, "group_user").get("userlist"));
                r.add("department", J.o(v, "group_user").get("department"));
                r.addProperty("group_name", J.s(v, "group_name"));
                return r;
            }
        }
        return J.err("113", "群组不存在");
    }

    /**
     * A discussion group's share card (what its QR code holds and what is forwarded to invite people): share_info is a
     * JSON text. Only members get it, and only while the group lets people join by QR code (isDRCodeAddGroupUser).
     */
    private JsonObject groupShare(String u, String groupId) {
        Store.Group g;
        synchronized (store) {
            g = store.groups.get(groupId);
            if (g == null) return J.err("113", "群组不存在");
            if (!g.members.contains(u)) return J.err("114", "不是群成员");
            if ("0".equals(g.flags.get("isDRCodeAddGroupUser"))) return J.err("115", "群未开启扫码入群");
            JsonObject info = J.obj("content", store.name(u) + "邀请你加入群聊「" + g.name + "」", "desc", g.members.size() + "人",
                    "sharetype", "group", "sharetypename", "群聊", "groupId", g.id, "group_name", g.name, "inviter", u);
            return J.put(J.ok(), "share_info", info.toString());
        }
    }

    private JsonObject phrases() {
        return J.put(J.ok(), "phraselist", J.a(store.data, "phrases").deepCopy());
    }

    // ------------------------------------------------------------ ding, agents, media, calls

    private JsonObject dingCreate(String u, Http.Req req) {
        String content = req.p("msg_content");
        if (content.trim().isEmpty()) return J.err("120", "内容不能为空");
        List<String> to = new ArrayList<>();
        for (String id : J.list(req.params, "touserids")) {
            String x = store.userId(id);
            if (x.isEmpty()) return J.err("101", "用户不存在: " + id);
            if (!x.equals(u) && !to.contains(x)) to.add(x);
        }
        if (to.isEmpty()) return J.err("121", "请选择接收人");
        Store.Ding d = new Store.Ding();
        d.id = store.newId("ding");
        d.sender = u;
        d.content = content;
        d.msgType = req.p("msg_type").isEmpty() ? "1" : req.p("msg_type");
        d.sendType = req.p("send_type").isEmpty() ? "1" : req.p("send_type");
        d.time = "2".equals(d.sendType) ? J.time(req.p("send_time"), store.now()) : store.now();
        d.receivers.addAll(to);
        store.dings.put(d.id, d);
        Store.Presence p = store.presence;
        if (p != null) {
            JsonObject note = store.dingView(d);
            for (String r : to) p.notify(r, "ding", note.toString());
            // The sender's own sessions are told as well: the ding is in the sender's ding list too.
            p.notify(u, "ding", note.toString());
        }
        return J.put(J.ok(), "dingid", d.id);
    }

    private String authCode(String u) {
        String ts = String.valueOf(System.currentTimeMillis());
        return u + "_" + ts + "_" + sha1(salt() + u + "_" + ts) + "_zh";
    }

    private String salt() {
        return J.s(J.o(store.data, "server"), "auth_code_salt");
    }

    private JsonObject linkMsg(String u, Http.Req req) {
        String link = req.p("linkurl");
        if (link.isEmpty()) {
            String agent = req.p("agentid");
            // Neither a link nor an app: the company's meeting invitation page, when the data file has one.
            if (agent.isEmpty() && !J.s(J.o(store.data, "agent_links"), "meeting_invite").isEmpty()) agent = J.s(J.o(store.data, "agent_links"), "meeting_invite");
            if (agent.isEmpty()) return J.err("130", "缺少链接");
            link = J.s(J.o(store.data, "agent_links"), "base_url") + "/" + agent;
        }
        String url = link + (link.contains("?") ? "&" : "?") + "em_auth_code=" + authCode(u);
        JsonObject r = J.ok();
        r.addProperty("tourl", url);
        r.add("toheaders", J.obj("em_auth_code", authCode(u)));
        return r;
    }

    private JsonObject linkShare(String u, Http.Req req) {
        List<String> to = J.list(req.params, "sharetouserids");
        if (to.isEmpty()) return J.err("121", "请选择接收人");
        for (String id : to) if (store.userId(id).isEmpty()) return J.err("101", "用户不存在: " + id);
        Store.Presence p = store.presence;
        if (p != null) for (String id : to) p.notify(store.userId(id), "share", req.params.toString());
        return J.ok();
    }

    /** Unread messages from the agent's account ("a_<agentid>") in the user's conversations. */
    /** The user's unread count of an app account: its unread messages and the user's open items there (data "agent_todo"). */
    private JsonObject linkCount(String u, Http.Req req) {
        String key = Store.privateKey(u, "a_" + req.p("agentid"));
        Store.Conv c = store.convs.containsKey(u) ? store.convs.get(u).get(key) : null;
        int todo = J.num(J.s(J.o(J.o(store.data, "agent_todo"), req.p("agentid")), u), 0);
        return J.put(J.ok(), "count", String.valueOf((c == null ? 0 : c.unread) + todo));
    }

    private JsonObject integrate(String u, Http.Req req) {
        String url = J.s(J.o(store.data, "integrate_urls"), req.p("url_type"));
        if (url.isEmpty()) return J.err("131", "未配置集成页面");
        return J.put(J.ok(), "tourl", url + (url.contains("?") ? "&" : "?") + "em_auth_code=" + authCode(u));
    }

    private JsonObject redPacket(String u) {
        if (!"true".equals(J.s(J.o(J.o(store.data, "init"), "config_info"), "enable_redpacket"))) return J.err("403", "未开通消息红包");
        JsonObject r = J.ok();
        r.addProperty("redpacket_token", store.randomHex(12));
        r.addProperty("custom_id", u + "|" + store.ryudid);
        r.addProperty("custom_name", J.s(store.users.get(u), "name"));
        return r;
    }

    private JsonObject channelKey(String u, String channel) {
        if (channel.isEmpty()) return J.err("140", "缺少频道");
        return J.put(J.ok(), "channel_key", sha1(salt() + channel + ":" + u));
    }

    private JsonObject callSave(String u, Http.Req req) {
        if (req.p("call_id").isEmpty()) return J.err("141", "缺少通话标识");
        JsonObject c = req.params.deepCopy();
        c.addProperty("saved_by", u);
        store.calls.add(c);
        return J.ok();
    }

    private JsonObject upload(String u, Http.Req req) {
        if (req.files.isEmpty()) return J.err("150", "没有文件");
        Http.Part part = req.files.values().iterator().next();
        String type = part.type == null || part.type.contains("*") ? guessType(part.fileName) : part.type;
        Store.Media m = store.addMedia(part.fileName, type, part.bytes, u);
        JsonObject r = J.ok();
        r.addProperty("media_id", m.id);
        r.addProperty("fileid", m.id);
        r.addProperty("file_name", m.name);
        r.addProperty("file_size", String.valueOf(m.bytes.length));
        return r;
    }

    private static String guessType(String name) {
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".amr")) return "audio/amr";
        return "application/octet-stream";
    }

    private JsonObject mediaShare(String u, Http.Req req) {
        List<String> ids = J.list(req.params, "media_ids");
        if (ids.isEmpty()) return J.err("150", "没有文件");
        for (String id : ids) if (!store.media.containsKey(id)) return J.err("151", "文件不存在: " + id);
        int targets = 0;
        for (String id : J.list(req.params, "touserids")) if (!store.userId(id).isEmpty()) targets++;
        for (String id : J.list(req.params, "togroupids")) if (store.groups.containsKey(id)) targets++;
        if (targets == 0) return J.err("121", "请选择接收人");
        return J.put(J.ok(), "fileid", ids.get(0));
    }

    private JsonObject cloudDisk(String u, String mediaId) {
        Store.Media m = store.media.get(mediaId);
        if (m == null) return J.err("151", "文件不存在: " + mediaId);
        Store.Media copy = store.addMedia(m.name, m.type, m.bytes, u);
        return J.put(J.ok(), "fileid", copy.id);
    }

    /** em_auth_code is "<userId>_<ms>_<sha1(salt + userId + "_" + ms)>_<lang>", as ActivityUtil.getAuthCode makes it. */
    private JsonObject phoneList(String code) {
        String[] p = code.split("_");
        if (p.length < 3 || store.user(p[0]) == null || !sha1(salt() + p[0] + "_" + p[1]).equalsIgnoreCase(p[2])) {
            return J.err(EXPIRED, "认证失败");
        }
        JsonArray a = new JsonArray();
        for (JsonObject u : store.users.values()) {
            List<String> names = new ArrayList<>();
            for (JsonElement d : store.deptList(u)) names.add(J.s(d.getAsJsonObject(), "name"));
            a.add(J.obj("mobile", J.s(u, "mobile"), "base_user_name", J.s(u, "name"), "deptlist", String.join(",", names)));
        }
        return J.put(J.ok(), "data", a);
    }

    private JsonObject taskReport(String u, Http.Req req) {
        if (req.p("client_id").isEmpty()) return J.err("160", "缺少任务");
        JsonObject c = req.params.deepCopy();
        c.addProperty("user", u);
        store.taskReports.add(c);
        JsonObject r = J.ok();
        // What the data file has the server ask of the client after this task's report (report_action).
        for (JsonElement t : J.a(J.o(J.o(store.data, "init"), "task_info"), "tasklist")) {
            if (t.isJsonObject() && req.p("client_id").equals(J.s(t.getAsJsonObject(), "task_id"))) {
                for (java.util.Map.Entry<String, JsonElement> e : J.o(t.getAsJsonObject(), "report_action").entrySet()) r.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return r;
    }

    /** The meeting SDK's keys from the data file (video_meeting) and a token for the user; 104 when the company has none. */
    private JsonObject meetingToken(String u) {
        JsonObject meeting = J.o(store.data, "video_meeting");
        if (J.s(meeting, "appkey").isEmpty()) return J.put(J.err("104", "本服务器未开通云视讯会议"), "msg", "本服务器未开通云视讯会议");
        JsonObject r = J.ok();
        r.addProperty("token", sha1(salt() + "meeting:" + u));
        r.addProperty("appkey", J.s(meeting, "appkey"));
        r.addProperty("appsecret", J.s(meeting, "appsecret"));
        return r;
    }

    static String sha1(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
