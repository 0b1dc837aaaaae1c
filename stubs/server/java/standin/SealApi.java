// Stand-in for the company's server (the app's own server can't be had): the seal server API that the seal SDK's
// ICoreServiceApi calls at the host its seal settings give (QYSHostConfig host + "seal/apply/..."). Replies are
// {"code":0,"message":"...","result":{...}}. Every call must carry the signed headers QYSHostConfig.Builder makes:
// x-qys-accesstoken (the data file's seal token) and x-qys-signature = md5(token + secret + x-qys-timestamp);
// otherwise code 403 (Code.TOKEN_EXPIRED). The authorisation and its remaining count come from the data file's
// seal applications and change with the use logs the SDK sends.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SealApi implements HttpHandler {
    static final class Auth {
        String id;
        String businessId;
        String deviceNo;
        int leftCount;
        int images;
        final List<JsonObject> logs = new ArrayList<>();
    }

    private final Store store;
    private final Map<String, Auth> auths = new LinkedHashMap<>();
    private final Map<String, Boolean> completed = new LinkedHashMap<>();

    SealApi(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            Http.Req req = Http.read(ex);
            synchronized (store) {
                reply = signed(req) ? route(req) : body(403, "签名无效或令牌已过期", null);
            }
        } catch (RuntimeException e) {
            reply = body(-1, String.valueOf(e), null);
        }
        Http.json(ex, 200, reply);
    }

    private static JsonObject body(int code, String message, JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (result != null) o.add("result", result);
        return o;
    }

    private boolean signed(Http.Req req) {
        JsonObject seal = J.o(store.data, "seal");
        String token = req.headers.getFirst("x-qys-accesstoken");
        String ts = req.headers.getFirst("x-qys-timestamp");
        String sig = req.headers.getFirst("x-qys-signature");
        if (token == null || ts == null || sig == null) return false;
        return token.equals(J.s(seal, "token")) && sig.equalsIgnoreCase(md5(token + J.s(seal, "secret") + ts));
    }

    private JsonObject route(Http.Req req) {
        String path = req.path.replaceAll("/+$", "");
        if (path.endsWith("/seal/apply/auth")) return auth(req);
        if (path.endsWith("/seal/apply/use/logs")) return useLog(req);
        if (path.endsWith("/seal/apply/images")) return images(req);
        if (path.endsWith("/seal/apply/complete")) return complete(req);
        return body(-1, "no such path: " + req.path, null);
    }

    private JsonObject application(String businessId) {
        for (JsonElement e : J.a(J.o(store.data, "seal"), "applications")) {
            if (J.s(e.getAsJsonObject(), "businessId").equals(businessId)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject auth(Http.Req req) {
        String businessId = req.p("businessId");
        JsonObject app = application(businessId);
        if (app == null) return body(-1, "用印申请不存在", null);
        if (!J.s(app, "sealId").equals(req.p("sealId"))) return body(-1, "印章与申请不符", null);
        if (!J.s(app, "account").equals(req.p("account"))) return body(-1, "无权使用该印章", null);
        if (completed.containsKey(businessId)) return body(-1, "该申请已完成用印", null);
        if (req.p("deviceNo").isEmpty()) return body(-1, "缺少设备号", null);
        Auth a = null;
        for (Auth x : auths.values()) if (x.businessId.equals(businessId)) a = x;
        if (a == null) {
            a = new Auth();
            a.id = store.newId("auth");
            a.businessId = businessId;
            a.leftCount = J.num(J.s(app, "count"), 0);
            auths.put(a.id, a);
        }
        a.deviceNo = req.p("deviceNo");
        JsonObject result = new JsonObject();
        JsonObject auth = new JsonObject();
        auth.addProperty("id", a.id);
        auth.addProperty("leftCount", a.leftCount);
        result.add("auth", auth);
        result.add("seal", J.obj("name", J.s(app, "seal_name"), "bluetooth", J.s(app, "bluetooth")));
        return body(0, "success", result);
    }

    private JsonObject useLog(Http.Req req) {
        Auth a = auths.get(req.p("sealAuthId"));
        if (a == null) return body(-1, "授权不存在", null);
        int left = J.num(req.p("leftCount"), -1);
        if (left < 0 || left > a.leftCount) return body(-1, "剩余次数不正确", null);
        a.leftCount = left;
        a.logs.add(J.obj("leftCount", left, "time", J.date(store.now())));
        return body(0, "success", null);
    }

    private JsonObject images(Http.Req req) {
        Auth a = auths.get(req.p("sealAuthId"));
        if (a == null) return body(-1, "授权不存在", null);
        int n = 0;
        for (Http.Part p : req.files.values()) {
            if (p.name.startsWith("images")) {
                store.addMedia(p.fileName, "image/jpeg", p.bytes, "seal:" + a.id);
                n++;
            }
        }
        a.images += n;
        return body(0, "success", null);
    }

    private JsonObject complete(Http.Req req) {
        Auth a = auths.get(req.p("sealAuthId"));
        if (a == null || !a.businessId.equals(req.p("businessId"))) return body(-1, "授权不存在", null);
        completed.put(a.businessId, true);
        return body(0, "success", null);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
