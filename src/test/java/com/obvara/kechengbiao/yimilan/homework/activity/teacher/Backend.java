/*
 * Sends form POSTs to a BackendServer over HttpURLConnection and reads each reply as a Gson
 * JsonObject envelope, so tests can act as students and teacher without the app. send() does the
 * transport: it sets the token cookie, writes the body, parses the reply and, when the server sets
 * a cookie, copies the session value into the envelope as token. post() encodes key-value pairs
 * into a form body for send(), and studentJoins() chains sign-up, profile and class joining and
 * returns that token. submit() needs the token to look up the class's homework, upload photo
 * answers and hand them in, and ok() asserts a code of 1 before passing the envelope on.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/**
 * Classmates through the backend replacement's paths, as the student app posts them from their
 * phones (sign-up, joining a class by its number, handing in, a photo uploaded first), and the
 * teacher's side for the rule tests.
 */
class Backend {

    /**
     * A student signs up and joins the class by its number, through the paths the student app
     * calls; returns the session token.
     */
    static String studentJoins(BackendServer server, String mobile, String name, String classCode) throws Exception {
        // The auth code is requested first so that server.smsCode can return it for the
        // login-and-register call; roleType 3 signs up a student, and the token comes from the
        // Set-Cookie value that send copied in.
        post(server, null, "mapi/userinfo/v2/getAuthCode", "mobile", mobile);
        String token = post(server, null, "mapi/userinfo/loginAndRegister", "mobile", mobile, "authCode", server.smsCode(mobile),
                "roleType", "3").get("token").getAsString();
        post(server, token, "mapi/userinfo/updateUserInfo", "name", name, "sectionId", "2", "gender", "1");
        // The class number is resolved to the id that the join call takes.
        long classId = post(server, token, "mapi/classinfo/getByClassNo", "classNo", classCode).getAsJsonObject("data").get("id").getAsLong();
        ok(post(server, token, "mapi/classinfo/join", "classId", "" + classId));
        return token;
    }

    /**
     * The student submits the class's latest homework as the student app does: answers by question
     * id (a null answer is a photo, uploaded first as "1_0.png").
     */
    static void submit(BackendServer server, String token, String classCode, String... answers) throws Exception {
        long classId = post(server, token, "mapi/classinfo/getByClassNo", "classNo", classCode).getAsJsonObject("data").get("id").getAsLong();
        // Takes the first homework the server lists for the class.
        String homeworkId = post(server, token, "mapi/homework/getStudentHomeWorksByClassId", "classId", "" + classId)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        StringBuilder params = new StringBuilder();
        for (JsonElement e : post(server, token, "mapi/homework/getQuestionsByHomeworkId", "classId", "" + classId, "homeworkId", homeworkId).getAsJsonArray("data")) {
            JsonObject q = e.getAsJsonObject();
            String answer = "", photos = "";
            // answers alternates question ids and answers. A question not named gets an empty
            // answer and no photo, and a null answer uploads a blank 120 by 80 RGB PNG whose
            // attachment id becomes the photo field.
            for (int i = 0; i < answers.length; i += 2) {
                if (!answers[i].equals(q.get("id").getAsString())) continue;
                if (answers[i + 1] != null) {
                    answer = answers[i + 1];
                } else {
                    BufferedImage photo = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(photo, "png", png);
                    photos = send(server, token, "mapi/attachment/add", "application/octet-stream", "1_0.png", png.toByteArray())
                            .getAsJsonObject("data").get("id").getAsString();
                }
            }
            // Each question adds one ';'-separated entry of ten ':'-separated fields in this
            // order; id 30001 answered A gives
            // 30001:no:questionFrom:questionType:A::difficulty:probability:chapterId:knowId, with
            // the server's values in place of the names.
            params.append(params.length() > 0 ? ";" : "").append(q.get("id").getAsString()).append(':').append(q.get("no").getAsString())
                    .append(':').append(q.get("questionFrom").getAsString()).append(':').append(q.get("questionType").getAsString())
                    .append(':').append(answer).append(':').append(photos).append(':').append(q.get("difficulty").getAsString())
                    .append(':').append(q.get("probability").getAsString()).append(':').append(q.get("chapterId").getAsString())
                    .append(':').append(q.get("knowId").getAsString());
        }
        ok(post(server, token, "mapi/homework/v2/submitHomework", "classId", "" + classId, "homeworkId", homeworkId,
                "submitParams", params.toString(), "totalUsedTime", "300"));
    }

    /**
     * Uses the whole envelope as the failure message and returns the envelope, so calls can be
     * chained.
     */
    static JsonObject ok(JsonObject answer) {
        assertEquals(answer.toString(), 1, answer.get("code").getAsInt());
        return answer;
    }

    /** A form POST as the app makes it, with a session token; returns the answer's envelope. */
    static JsonObject post(BackendServer server, String token, String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // Values are URL-encoded as UTF-8; keys are appended as given.
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return send(server, token, path, "application/x-www-form-urlencoded", null, form.toString().getBytes("UTF-8"));
    }

    static JsonObject send(BackendServer server, String token, String path, String type, String fileName, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // Without a token, no Cookie header is sent at all.
        if (token != null) c.setRequestProperty("Cookie", "token=" + token);
        // The file name travels in a File-Name header, set only for uploads such as the photo.
        if (fileName != null) c.setRequestProperty("File-Name", fileName);
        OutputStream out = c.getOutputStream();
        out.write(body);
        // The request body is closed before the reply is read.
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Collects the whole reply until read stops returning bytes, then parses it in one piece.
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        in.close();
        JsonObject env = new JsonParser().parse(bytes.toString("UTF-8")).getAsJsonObject();
        String session = c.getHeaderField("Set-Cookie");
        // Skips the six characters of token= and keeps the value up to the first ';', so
        // token=abc; Path=/ gives abc.
        if (session != null) env.addProperty("token", session.substring(6, session.indexOf(';')));
        return env;
    }
}
