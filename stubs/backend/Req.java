/*
 * One request to the backend replacement: its form parameters (the app sends a Java null as the
 * text "null", read here like an absent value), headers, raw body and the session's user.
 */
package backend;

import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Req {
    final BackendServer srv;
    final Store s;
    final String path;
    final Map<String, String> params;
    final Headers headers;
    final byte[] body;
    final List<String> setCookies = new ArrayList<String>();

    Req(BackendServer srv, String path, Map<String, String> params, Headers headers, byte[] body) {
        this.srv = srv;
        this.s = srv.store;
        this.path = path;
        this.params = params;
        this.headers = headers;
        this.body = body;
    }

    /** The value, or null when absent or sent as "null". */
    String str(String key) {
        String v = params.get(key);
        return v == null || v.equals("null") ? null : v;
    }

    /** The value, or def when absent, "null" or blank. */
    String str(String key, String def) {
        String v = str(key);
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    /** A required value: refused when absent or blank. */
    String need(String key) {
        String v = str(key, null);
        if (v == null) throw new BackendServer.Fail("缺少参数" + key);
        return v;
    }

    long lng(String key) {
        try {
            return Long.parseLong(need(key));
        } catch (NumberFormatException e) {
            throw new BackendServer.Fail("参数" + key + "有误");
        }
    }

    long lng(String key, long def) {
        String v = str(key, null);
        if (v == null) return def;
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int num(String key, int def) {
        return (int) lng(key, def);
    }

    double dbl(String key, double def) {
        String v = str(key, null);
        if (v == null) return def;
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    /** The session token of the Cookie header, or null. */
    String token() {
        String cookie = header("Cookie");
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String p = part.trim();
            if (p.startsWith("token=")) {
                String t = p.substring(6).replace("\"", "");
                return t.isEmpty() ? null : t;
            }
        }
        return null;
    }

    /** The signed-in user, or null. */
    Store.User userOrNull() {
        String t = token();
        return t == null ? null : s.usersByToken.get(t);
    }

    /** The signed-in user; without a valid session the answer is -13 (the app signs in again). */
    Store.User user() {
        Store.User u = userOrNull();
        if (u == null) throw new BackendServer.Fail(-13, "登录已失效，请重新登录");
        return u;
    }

    Store.User teacher() {
        Store.User u = user();
        if (u.roleType != 1) throw new BackendServer.Fail("仅限老师使用");
        return u;
    }

    Store.User student() {
        Store.User u = user();
        if (u.roleType != 3) throw new BackendServer.Fail("仅限学生使用");
        return u;
    }

    /** Page of a list: pageIndex counts from 0. */
    <T> List<T> page(List<T> all, int defSize) {
        int index = Math.max(0, num("pageIndex", 0));
        int size = num("pageSize", defSize);
        if (size <= 0) size = defSize;
        int from = Math.min(all.size(), index * size);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
