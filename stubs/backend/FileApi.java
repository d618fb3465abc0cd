/*
 * Backend replacement, files: the raw upload of mapi/attachment/add (stored in memory and served
 * back by GET at the answer's url), the placeholder images under /static/, the pages of the seed
 * under /page/ and the update package under /download/ (with Content-Length).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class FileApi {

    static void register(final BackendServer srv) {
        final Store s = srv.store;

        srv.route("mapi/attachment/add", r -> {
            Store.User u = r.user();
            if (r.body.length == 0) throw new BackendServer.Fail("上传的文件为空");
            Store.Attachment a = new Store.Attachment();
            a.id = s.newId();
            a.userId = u.id;
            String name = r.header("File-Name");
            a.displayName = name == null ? "" : name;
            int dot = a.displayName.lastIndexOf('.');
            a.suffix = dot < 0 ? "" : a.displayName.substring(dot).toLowerCase();
            a.isImage = a.suffix.matches("\\.(jpg|jpeg|png|gif|bmp|webp)");
            a.isApproval = r.header("isApproval") == null ? "0" : r.header("isApproval");
            try {
                a.voiceLength = Double.parseDouble(r.header("Voice-Length"));
            } catch (Exception e) {
                a.voiceLength = 0;
            }
            a.bytes = r.body;
            a.created = Store.now();
            s.attachments.put(a.id, a);
            return s.attachmentJson(a);
        });
    }

    /** Plain GETs; false when the path names nothing. */
    static boolean serveGet(BackendServer srv, HttpExchange ex, String path) throws IOException {
        Store s = srv.store;
        if (path.startsWith("files/")) {
            String name = path.substring(6);
            int dot = name.indexOf('.');
            Store.Attachment a;
            try {
                a = s.attachments.get(Long.parseLong(dot < 0 ? name : name.substring(0, dot)));
            } catch (NumberFormatException e) {
                return false;
            }
            if (a == null) return false;
            BackendServer.send(ex, 200, a.isImage ? "image/" + a.suffix.substring(1).replace("jpg", "jpeg") : "application/octet-stream", a.bytes);
            return true;
        }
        if (path.startsWith("static/") && !path.contains("..")) {
            InputStream in = FileApi.class.getResourceAsStream("/backend/" + path);
            if (in == null) return false;
            BackendServer.send(ex, 200, "image/png", BackendServer.readAll(in));
            return true;
        }
        if (path.startsWith("page/")) {
            String page = s.seed.pages.get(path.substring(5));
            if (page == null) return false;
            BackendServer.send(ex, 200, (path.endsWith(".css") ? "text/css" : "text/html") + "; charset=utf-8", page.getBytes("UTF-8"));
            return true;
        }
        if (path.equals("download/" + s.seed.version.fullName)) {
            s.seed.version.downloadCount++;
            BackendServer.send(ex, 200, "application/vnd.android.package-archive", apk(s.seed.version));
            return true;
        }
        return false;
    }

    /** The update package: an archive naming the version it stands for. */
    private static byte[] apk(Store.Version v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        ZipEntry entry = new ZipEntry("version.txt");
        // a fixed time: every download of one version has the same bytes
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write((v.appName + " " + v.versionName + " (" + v.versionCode + ")\n" + v.versionReadme + "\n").getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}
