/*
 * In-memory state of the backend replacement: the seed (seed.json on the class path) and what the
 * requests create, with the JSON shapes the app's entities read (field names as its gson reads them).
 */
package backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

final class Store {

    // ---- seed shapes (also the models of what the seed holds) ----

    static class Seed {
        String qq, hotline, notice;
        Version version;
        Map<String, Double> bonus;
        List<Dict> sections, subjects, grades, errorTypes, regions, paperType;
        List<School> schools;
        List<BookVersion> bookVersions;
        List<Chapter> chapters;
        List<Know> knows;
        List<Question> questions;
        List<Paper> papers;
        List<Banner> banners;
        List<QntKnow> qntKnows;
        Map<String, List<Map<String, String>>> share;
        Map<String, String> pages;
        List<User> users;
    }

    static class Version {
        int versionCode;
        String versionName, appName, versionReadme, fullName;
        int downloadCount;
    }

    /** A dictionary entry; code is the one-character codeValue. */
    static class Dict {
        String id, name, code, sectionId, type;
    }

    static class School {
        String id, name, about;
        List<String> sections;
        double lng, lat;
    }

    static class BookVersion {
        long versionId;
        String versionName, sectionSubject;
        List<Book> bookList;
    }

    static class Book {
        long id;
        String name;
    }

    static class Chapter {
        long id, parentId, bookId;
        String name;
        int level, orderNo;
        String sectionSubject;
    }

    static class Know {
        long id, parentId;
        String name, sectionSubject;
        int level, orderNo;
    }

    static class Question {
        long id, chapterId, knowId;
        String ss, type, content, answer, parse, difficulty;
        double probability;
        int from;
        long ownerId;
        List<Long> attachmentIds = new ArrayList<Long>();
        List<Long> parseAttachmentIds = new ArrayList<Long>();
        boolean audited;
    }

    static class Paper {
        long id;
        String name, sectionSubject, regionId, paperType;
        List<Long> questionIds;
    }

    static class Banner {
        long id;
        int roletype;
        String picurl, href, title;
    }

    static class QntKnow {
        long id, parentId;
        String name, sectionSubject, img;
        int level;
    }

    // ---- what requests create ----

    static class User {
        long id;
        String mobile, password, openId;
        int roleType;
        String name = "", avatar = "";
        int gender = 1;
        String schoolId = "", sectionId = "", subjectId = "", gradeId = "";
        String isupdated = "0";
        String token, dtoken, impd;
        boolean qnt;
        long inviterId;
        double bonus;
        String tipType = "1";
        String created;
        /** sectionSubject -> bookId, bookName, bookVersionId, bookVersionName (teacher's book). */
        Map<String, String[]> books = new HashMap<String, String[]>();
        /** bonus kind -> day it was last given. */
        Map<String, String> bonusDays = new HashMap<String, String>();
    }

    static class ClassRoom {
        long id, teacherId;
        String code, gradeId, subjectId, tag, name, created, updated;
        boolean allowJoin = true, deleted;
        /** studentId -> membership; a member who left stays with active false. */
        Map<Long, Member> members = new LinkedHashMap<Long, Member>();
    }

    static class Member {
        long studentId;
        boolean active;
        String joined;
    }

    static class Attachment {
        long id, userId;
        String displayName, suffix, isApproval, created;
        boolean isImage;
        double voiceLength;
        byte[] bytes;
    }

    /** A homework as published to one class (each class gets its own id). */
    static class Homework {
        long id, classId, teacherId;
        String name, sectionSubject, publishedTime, deadline, created;
        List<HwQuestion> questions = new ArrayList<HwQuestion>();
        boolean deleted;
        int reminders;
        /** studentId -> submission, in submitting order. */
        Map<Long, Submission> subs = new LinkedHashMap<Long, Submission>();
        /** "fromStudent:toStudent" praises among classmates. */
        Set<String> praises = new HashSet<String>();
    }

    static class HwQuestion {
        long questionId, chapterId, knowId;
        int no, questionFrom;
        String questionType;
    }

    /** A student's submitted homework (the app's doHomework). */
    static class Submission {
        long id, studentId;
        String submitTime;
        int usedTime, order;
        boolean praised;
        List<Answer> answers = new ArrayList<Answer>();
    }

    /** One answered question; result "-1" awaiting the teacher, "0" wrong, "1" right, "2" partly right. */
    static class Answer {
        long id, questionId;
        int no, questionFrom;
        boolean answered;
        String questionType, myAnswer = "", result;
        double rightRate;
        List<Long> attachmentIds = new ArrayList<Long>();
    }

    /** A teacher's question storage; type 0 collected, 1 own photo questions, 2 made by the teacher. */
    static class Storage {
        long id, teacherId;
        String name;
        int type;
        List<Long> questionIds = new ArrayList<Long>();
        boolean deleted;
    }

    static class Exercise {
        long id, studentId;
        String sectionSubject, name, submitTime;
        int submitType, usedTime;
        List<Long> questionIds = new ArrayList<Long>();
        List<Answer> answers;
    }

    /** A question in a student's error book; isOk 0 still wrong, 1 cleared. */
    static class ErrEntry {
        long questionId, knowId;
        String sectionSubject, time;
        int isOk;
    }

    static class Note {
        long attachmentId, studentId, knowId, doHomeworkId, homeworkId;
    }

    final BackendServer srv;
    final Seed seed;
    final Random random = new Random();
    private long lastClock;
    /** Ids go on across the servers of one process: the chat stores on this device outlive a server. */
    private static long nextId = 100000;

    final Map<String, Dict> dicts = new HashMap<String, Dict>();
    final Map<Long, Question> questions = new LinkedHashMap<Long, Question>();
    final Map<Long, Chapter> chapters = new LinkedHashMap<Long, Chapter>();
    final Map<Long, Know> knows = new LinkedHashMap<Long, Know>();
    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<String, User> usersByToken = new HashMap<String, User>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final Map<Long, ClassRoom> classes = new LinkedHashMap<Long, ClassRoom>();
    final Map<Long, Attachment> attachments = new HashMap<Long, Attachment>();
    final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    final Map<Long, Homework> homeworks = new LinkedHashMap<Long, Homework>();
    final Map<Long, Storage> storages = new LinkedHashMap<Long, Storage>();
    final Map<Long, Exercise> exercises = new LinkedHashMap<Long, Exercise>();
    /** studentId -> questionId -> entry. */
    final Map<Long, Map<Long, ErrEntry>> errorBook = new HashMap<Long, Map<Long, ErrEntry>>();
    /** studentId -> "c"+chapterId / "k"+knowId -> {previous, current} mastery in percent. */
    final Map<Long, Map<String, double[]>> abilities = new HashMap<Long, Map<String, double[]>>();
    final List<Note> notes = new ArrayList<Note>();

    Store(BackendServer srv) {
        this.srv = srv;
        Reader in = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"), java.nio.charset.StandardCharsets.UTF_8);
        seed = new Gson().fromJson(in, Seed.class);
        putDicts("sections", seed.sections);
        putDicts("subjects", seed.subjects);
        putDicts("grades", seed.grades);
        putDicts("errorTypes", seed.errorTypes);
        putDicts("regions", seed.regions);
        putDicts("paperType", seed.paperType);
        Map<Long, String> bookSs = new HashMap<Long, String>();
        for (BookVersion v : seed.bookVersions) for (Book b : v.bookList) bookSs.put(b.id, v.sectionSubject);
        Map<String, Integer> order = new HashMap<String, Integer>();
        for (Chapter c : seed.chapters) {
            c.sectionSubject = bookSs.get(c.bookId);
            c.orderNo = inc(order, "c" + c.bookId + ":" + c.parentId);
            chapters.put(c.id, c);
        }
        for (Chapter c : seed.chapters) c.level = depth(c.id, chapters, null);
        for (Know k : seed.knows) {
            k.orderNo = inc(order, "k" + k.sectionSubject + ":" + k.parentId);
            knows.put(k.id, k);
        }
        for (Know k : seed.knows) k.level = depth(k.id, null, knows);
        for (Question q : seed.questions) questions.put(q.id, q);
        Map<Long, QntKnow> qk = new HashMap<Long, QntKnow>();
        for (QntKnow k : seed.qntKnows) qk.put(k.id, k);
        for (QntKnow k : seed.qntKnows) {
            int level = 1;
            for (QntKnow p = qk.get(k.parentId); p != null; p = qk.get(p.parentId)) level++;
            k.level = level;
        }
        for (User u : seed.users) {
            u.id = newId();
            u.created = now();
            u.isupdated = "1";
            users.put(u.id, u);
        }
        for (User u : seed.users) if (u.roleType == 1) TeacherApi.defaultStorages(this, u);
    }

    private void putDicts(String type, List<Dict> list) {
        for (Dict d : list) {
            d.type = type;
            dicts.put(d.id, d);
        }
    }

    private static int inc(Map<String, Integer> m, String key) {
        Integer n = m.get(key);
        n = n == null ? 1 : n + 1;
        m.put(key, n);
        return n;
    }

    private static int depth(long id, Map<Long, Chapter> cs, Map<Long, Know> ks) {
        int d = 0;
        while (id != 0 && d < 20) {
            d++;
            id = cs != null ? (cs.containsKey(id) ? cs.get(id).parentId : 0) : (ks.containsKey(id) ? ks.get(id).parentId : 0);
        }
        return d;
    }

    // ---- clock, ids, time ----

    /** The sync clock sent as every answer's timestamp. */
    long clock() {
        long now = System.currentTimeMillis();
        lastClock = Math.max(now, lastClock + 1);
        return lastClock;
    }

    long newId() {
        synchronized (Store.class) {
            return ++nextId;
        }
    }

    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Parses yyyy-MM-dd HH:mm[:ss]; null when unreadable. */
    static Date parseTime(String s) {
        if (s == null) return null;
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                return f.parse(s.trim());
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    static boolean passed(String time) {
        Date d = parseTime(time);
        return d != null && !d.after(new Date());
    }

    // ---- lookups ----

    Dict dict(String id) {
        return id == null ? null : dicts.get(id);
    }

    String dictName(String id) {
        Dict d = dict(id);
        return d == null ? "" : d.name;
    }

    /** Section codeValue + subject codeValue, e.g. "22" for 初中数学; "" when either is unknown. */
    String sectionSubject(String sectionId, String subjectId) {
        Dict sec = dict(sectionId), sub = dict(subjectId);
        return sec == null || sub == null ? "" : sec.code + sub.code;
    }

    School school(String id) {
        for (School s : seed.schools) if (s.id.equals(id)) return s;
        return null;
    }

    User userById(String id) {
        try {
            return id == null ? null : users.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Question question(long id) {
        return questions.get(id);
    }

    /** Active members of a class, in joining order. */
    List<User> students(ClassRoom c) {
        List<User> list = new ArrayList<User>();
        for (Member m : c.members.values()) if (m.active && users.containsKey(m.studentId)) list.add(users.get(m.studentId));
        return list;
    }

    /** The homework of a class its students see: not deleted, publishing time reached; oldest first. */
    List<Homework> visibleHomeworks(long classId) {
        List<Homework> list = new ArrayList<Homework>();
        for (Homework hw : homeworks.values()) {
            if (hw.classId == classId && !hw.deleted && (hw.publishedTime == null || passed(hw.publishedTime))) list.add(hw);
        }
        return list;
    }

    /** The ids of a chapter and all chapters below it. */
    Set<Long> chapterTree(long id) {
        Set<Long> ids = new LinkedHashSet<Long>();
        ids.add(id);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Chapter c : chapters.values()) if (ids.contains(c.parentId) && ids.add(c.id)) grew = true;
        }
        return ids;
    }

    Set<Long> knowTree(long id) {
        Set<Long> ids = new LinkedHashSet<Long>();
        ids.add(id);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Know k : knows.values()) if (ids.contains(k.parentId) && ids.add(k.id)) grew = true;
        }
        return ids;
    }

    /** Gives the user a bonus of this kind once a day; answers the amount given ("0.0" if none). */
    String bonus(User u, String kind) {
        Double amount = seed.bonus.get(kind);
        if (amount == null || today().equals(u.bonusDays.get(kind))) return "0.0";
        u.bonusDays.put(kind, today());
        u.bonus += amount;
        return String.valueOf(amount);
    }

    String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : srv.baseUrl() + path;
    }

    // ---- JSON shapes ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** EnumItem: codeType -> the app's code, code -> its codeValue. */
    static Map<String, Object> enumItem(Dict d) {
        return obj("id", d.id, "codeType", d.type, "name", d.name, "sectionId", d.sectionId == null ? "" : d.sectionId,
                "code", d.code == null ? "" : d.code, "isDeleted", false);
    }

    /** UserInfo; with the session fields (token, dtoken) only on sign-in answers. */
    Map<String, Object> userJson(User u, boolean session) {
        Map<String, Object> m = obj("userid", String.valueOf(u.id), "id", String.valueOf(u.id), "impd", u.impd,
                "nickName", u.name, "status", 1, "sourceType", u.password != null ? 2 : u.openId != null && u.mobile == null ? 3 : 1,
                "loginName", u.mobile != null ? u.mobile : "user" + u.id, "randomName", "用户" + u.id, "orderCount", 0,
                "wallet", String.valueOf(u.bonus), "gender", u.gender, "name", u.name, "mobile", u.mobile == null ? "" : u.mobile,
                "avatar", u.avatar, "schoolId", u.schoolId, "sectionId", u.sectionId, "subjectId", u.subjectId,
                "gradeId", u.gradeId, "schoolName", school(u.schoolId) == null ? "" : school(u.schoolId).name,
                "sectionName", dictName(u.sectionId), "subjectName", dictName(u.subjectId), "gradeName", dictName(u.gradeId),
                "sectionSubject", sectionSubject(u.sectionId, u.subjectId), "isupdated", u.isupdated, "roleType", u.roleType);
        if (session) {
            m.put("token", u.token);
            m.put("dtoken", u.dtoken);
        }
        return m;
    }

    /** Contact (chat address book entry). */
    static Map<String, Object> contact(User u) {
        return obj("userId", String.valueOf(u.id), "name", u.name, "avatar", u.avatar, "roleType", u.roleType);
    }

    Map<String, Object> attachmentJson(Attachment a) {
        String url = srv.baseUrl() + "/files/" + a.id + a.suffix;
        return obj("id", a.id, "sourceId", 0, "userid", a.userId, "sourceName", "", "displayName", a.displayName,
                "bucket", "", "key", String.valueOf(a.id), "suffix", a.suffix, "isImage", a.isImage, "url", url,
                "thumbnailUrl", url, "voicelength", a.voiceLength, "isApproval", a.isApproval, "isDeleted", false);
    }

    List<Map<String, Object>> attachmentList(List<Long> ids) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (ids != null) for (Long id : ids) if (attachments.containsKey(id)) list.add(attachmentJson(attachments.get(id)));
        return list;
    }

    static String difficultName(String d) {
        return "1".equals(d) ? "容易" : "3".equals(d) ? "困难" : "中等";
    }

    /**
     * Question as the app's entity reads it. Right answer and parse only with withAnswer; the
     * counters (rightRate, usedTimes, totalCount) come from what the students answered.
     */
    Map<String, Object> questionJson(Question q, User viewer, boolean withAnswer) {
        double[] st = stats().get(q.id);
        int used = 0;
        boolean out = false;
        for (Homework hw : homeworks.values()) {
            if (hw.deleted) continue;
            for (HwQuestion hq : hw.questions) {
                if (hq.questionId != q.id) continue;
                used++;
                if (viewer != null && hw.teacherId == viewer.id) out = true;
            }
        }
        boolean collected = false;
        if (viewer != null) {
            for (Storage st2 : storages.values()) {
                if (!st2.deleted && st2.type != 1 && st2.teacherId == viewer.id && st2.questionIds.contains(q.id)) collected = true;
            }
        }
        boolean objective = !"2".equals(q.type);
        return obj("id", q.id, "questionType", q.type, "difficulty", q.difficulty, "difficultName", difficultName(q.difficulty),
                "rightRate", st == null || st[0] == 0 ? 0.0 : Math.round(st[1] / st[0] * 10) / 10.0,
                "isCollect", collected ? 1 : 0, "isOut", out ? 1 : 0, "groupInfo", "", "hot", used > 1 ? "1" : "0",
                "sectionSubject", q.ss, "content", q.content, "rightAnswer", withAnswer ? q.answer : "",
                "parse", withAnswer ? q.parse : "", "chapterId", q.chapterId, "questionFrom", q.from,
                "optionCount", objective ? 4 : 0, "no", 0, "usedTimes", used, "knowId", q.knowId, "mathJaxFlag", "0,0,0",
                "probability", q.probability, "totalCount", st == null ? 0 : (long) st[0],
                "attachmentList", attachmentList(q.attachmentIds),
                "parseAttachmentList", withAnswer ? attachmentList(q.parseAttachmentIds) : new ArrayList<Object>());
    }

    private Map<Long, double[]> stats;

    /** Marks the answer statistics stale (after grading). */
    void graded() {
        stats = null;
    }

    /** questionId -> {graded answers, sum of credit in percent, right answers}, over homework and exercise. */
    Map<Long, double[]> stats() {
        if (stats == null) {
            stats = new TreeMap<Long, double[]>();
            for (Homework hw : homeworks.values()) {
                for (Submission sub : hw.subs.values()) for (Answer a : sub.answers) count(a.questionId, a.result, a.rightRate);
            }
            for (Exercise e : exercises.values()) {
                if (e.answers != null) for (Answer a : e.answers) count(a.questionId, a.result, a.rightRate);
            }
        }
        return stats;
    }

    private void count(long qid, String result, double rate) {
        if (result == null || result.equals("-1")) return;
        double[] st = stats.get(qid);
        if (st == null) stats.put(qid, st = new double[3]);
        st[0]++;
        st[1] += credit(result, rate);
        if (result.equals("1")) st[2]++;
    }

    /** Credit in percent of a graded answer: right 100, partly right its rate, wrong 0. */
    static double credit(String result, double rate) {
        return "1".equals(result) ? 100 : "2".equals(result) ? rate : 0;
    }

    /** Grades an objective answer against the right one ("A,C" = "C,A"); "0" when unanswered. */
    static String gradeChoice(Question q, String answer) {
        if (answer == null || answer.trim().isEmpty()) return "0";
        return sortedLetters(answer).equals(sortedLetters(q.answer)) ? "1" : "0";
    }

    static String sortedLetters(String s) {
        List<String> parts = new ArrayList<String>();
        for (String p : s.split(",")) if (!p.trim().isEmpty()) parts.add(p.trim().toUpperCase());
        java.util.Collections.sort(parts);
        StringBuilder b = new StringBuilder();
        for (String p : parts) b.append(b.length() > 0 ? "," : "").append(p);
        return b.toString();
    }
}
