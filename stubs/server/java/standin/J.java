// Stand-in for the company's server (the app's own server can't be had): JSON helpers shared by its HTTP, seal and XMPP parts.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class J {
    private J() {
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JsonObject put(JsonObject o, String k, Object v) {
        o.add(k, el(v));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.add(String.valueOf(e.getKey()), el(e.getValue()));
            return o;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** The reply every app call reads first: errcode "0" on success. */
    static JsonObject ok() {
        return obj("errcode", "0", "errmsg", "ok");
    }

    static JsonObject err(String code, String msg) {
        return obj("errcode", code, "errmsg", msg);
    }

    /** A string field, "" when missing or null; numbers and booleans as their text. */
    static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject o(JsonObject o, String k) {
        if (o == null || !o.has(k) || !o.get(k).isJsonObject()) return new JsonObject();
        return o.getAsJsonObject(k);
    }

    static JsonArray a(JsonObject o, String k) {
        if (o == null || !o.has(k)) return new JsonArray();
        JsonElement e = o.get(k);
        if (e.isJsonArray()) return e.getAsJsonArray();
        if (e.isJsonPrimitive()) {
            JsonElement p = parse(e.getAsString());
            if (p != null && p.isJsonArray()) return p.getAsJsonArray();
        }
        return new JsonArray();
    }

    /** Strings of an array field; a plain string field counts as a comma-separated list. */
    static List<String> list(JsonObject o, String k) {
        List<String> r = new ArrayList<>();
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return r;
        JsonElement e = o.get(k);
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) r.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
            return r;
        }
        return split(e.getAsString());
    }

    /** "[a, b]", "a,b" or "[\"a\",\"b\"]" as a list of trimmed, unquoted strings. */
    static List<String> split(String text) {
        List<String> r = new ArrayList<>();
        if (text == null) return r;
        String t = text.trim();
        if (t.startsWith("[")) t = t.substring(1);
        if (t.endsWith("]")) t = t.substring(0, t.length() - 1);
        for (String p : t.split("[,，]")) {
            String x = p.trim();
            if (x.length() >= 2 && x.startsWith("\"") && x.endsWith("\"")) x = x.substring(1, x.length() - 1);
            if (!x.isEmpty()) r.add(x);
        }
        return r;
    }

    static JsonElement parse(String text) {
        if (text == null) return null;
        try {
            return new JsonParser().parse(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static JsonObject parseObj(String text) {
        JsonElement e = parse(text);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** "yyyy-MM-dd HH:mm:ss" (or a number of ms) as ms; fallback when empty or bad. */
    static long time(String text, long fallback) {
        if (text == null || text.trim().isEmpty()) return fallback;
        String t = text.trim();
        try {
            return Long.parseLong(t);
        } catch (NumberFormatException ignored) {
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime();
        } catch (Exception e) {
            return fallback;
        }
    }

    static int num(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
