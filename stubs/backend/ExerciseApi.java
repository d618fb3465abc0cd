/*
 * Backend replacement, practice area: exercises by chapter, knowledge point or error book and
 * their grading and reports, mastery, the error book, knowledge trees, QNT knowledge cards and
 * notes.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ExerciseApi {

    /** Questions in an exercise made from chapters or knowledge points. */
    private static final int EXERCISE_SIZE = 5;
    private static final String[] LEVELS = {"未练习", "初学", "入门", "熟练", "精通", "掌握"};

    static void register(final BackendServer srv) {
        final Store s = srv.store;

        srv.route("mapi/exercise/studentExercise", r -> {
            Store.User u = r.student();
            String ss = r.str("sectionSubject", "");
            Map<String, Object> info = counts(s, u, ss);
            Map<Long, Double> scores = new HashMap<Long, Double>();
            for (Store.Exercise e : s.exercises.values()) {
                if (e.answers == null || !e.sectionSubject.equals(ss) || scores.containsKey(e.studentId)) continue;
                scores.put(e.studentId, score(s, e.studentId, ss));
            }
            Double mine = scores.get(u.id);
            int better = 0, lower = 0;
            if (mine != null) for (Double other : scores.values()) {
                if (other > mine) better++;
                if (other < mine) lower++;
            }
            String[] book = TeacherApi.book(s, u, ss);
            info.put("beatPercent", mine == null ? "" : String.valueOf(Math.round(lower * 100.0 / Math.max(1, scores.size() - 1))));
            info.put("content", s.seed.notice);
            info.put("maxScore", "100");
            info.put("needOpen", 0);
            info.put("ranking", mine == null ? "" : String.valueOf(better + 1));
            info.put("totalScore", mine == null ? "" : String.valueOf(mine));
            info.put("url", "");
            info.put("bookId", book == null ? "" : book[0]);
            info.put("bookName", book == null ? "" : book[1]);
            info.put("bookVersionId", book == null ? "" : book[2]);
            info.put("bookVersionName", book == null ? "" : book[3]);
            return info;
        });

        srv.route("mapi/exercise/getErrorQuestionInfo", r -> counts(s, r.student(), r.str("sectionSubject", "")));

        srv.route("mapi/exercise/getChapterAbility", r -> {
            Store.User u = r.student();
            long bookId = r.lng("bookId");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Chapter c : s.chapters.values()) if (c.bookId == bookId) list.add(ability(s, u, "c" + c.id, "chapterId"));
            return list;
        });

        srv.route("mapi/exercise/getKnowAbility", r -> {
            Store.User u = r.student();
            String ss = r.str("sectionSubject", "");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Know k : s.knows.values()) if (k.sectionSubject.equals(ss)) list.add(ability(s, u, "k" + k.id, "knowId"));
            return list;
        });

        srv.route("mapi/exercise/chapterMakeoutQuestion", r -> {
            Store.User u = r.student();
            String ss = r.str("sectionSubject", "");
            List<Store.Question> pool = TeacherApi.pool(s, null, ss, s.chapterTree(r.lng("chapterId")), false);
            return newExercise(s, u, ss, r.str("exerciseName", "章节练习"), 1, pick(s, u, pool));
        });

        srv.route("mapi/exercise/knowMakeoutQuestion", r -> {
            Store.User u = r.student();
            String ss = r.str("sectionSubject", "");
            List<Store.Question> pool = TeacherApi.pool(s, null, ss, s.knowTree(r.lng("knowId")), true);
            return newExercise(s, u, ss, r.str("exerciseName", "知识点练习"), 0, pick(s, u, pool));
        });

        srv.route("mapi/exercise/errorMakeoutQuestion", r -> {
            Store.User u = r.student();
            String ss = r.str("sectionSubject", "");
            Set<Long> knows = s.knowTree(r.lng("knowId"));
            List<Store.Question> list = new ArrayList<Store.Question>();
            for (Store.ErrEntry e : book(s, u.id).values()) {
                if (e.isOk == 0 && knows.contains(e.knowId) && s.question(e.questionId) != null) list.add(s.question(e.questionId));
            }
            return newExercise(s, u, ss, r.str("exerciseName", "错题巩固"), 3, list);
        });

        srv.route("mapi/exercise/submit", r -> {
            Store.User u = r.student();
            Store.Exercise e = s.exercises.get(r.lng("exerciseId"));
            if (e == null || e.studentId != u.id) throw new BackendServer.Fail("练习不存在");
            if (e.answers != null) throw new BackendServer.Fail("练习已提交，请勿重复提交");
            Map<Long, String> given = new HashMap<Long, String>();
            for (String item : r.str("submitParams", "").split(";")) {
                String[] f = item.split(":", -1);
                if (f.length >= 4 && !f[0].trim().isEmpty()) given.put(TeacherApi.parse(f[0]), f[3].trim());
            }
            e.answers = new ArrayList<Store.Answer>();
            List<Store.Question> questions = new ArrayList<Store.Question>();
            for (Long id : e.questionIds) {
                Store.Question q = s.question(id);
                Store.Answer a = new Store.Answer();
                a.id = s.newId();
                a.questionId = id;
                a.no = e.answers.size() + 1;
                a.questionType = q.type;
                a.questionFrom = q.from;
                a.myAnswer = given.containsKey(id) ? given.get(id) : "";
                a.answered = !a.myAnswer.isEmpty();
                // a free answer is marked right ("1") or wrong ("0") by the student
                a.result = q.type.equals("2") ? ("1".equals(a.myAnswer) ? "1" : "0") : Store.gradeChoice(q, a.myAnswer);
                if (!q.type.equals("2")) a.myAnswer = Store.sortedLetters(a.myAnswer);
                a.rightRate = a.result.equals("1") ? 100 : 0;
                e.answers.add(a);
                questions.add(q);
                if (a.result.equals("0")) addError(s, u.id, q);
                else if (e.submitType == 3 && book(s, u.id).containsKey(id)) clear(s, u.id, id, 1);
            }
            e.usedTime = r.num("totalUsedTime", 0);
            e.submitTime = Store.now();
            s.graded();
            updateAbility(s, u.id, questions);
            return s.bonus(u, "exercise");
        });

        srv.route("mapi/exercise/getExerciseReport", r -> {
            Store.Exercise e = submitted(s, r.student(), r.lng("exerciseId"));
            List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
            int right = 0;
            for (Store.Answer a : e.answers) {
                Store.Question q = s.question(a.questionId);
                if (a.result.equals("1")) right++;
                details.add(Store.obj("questionId", a.questionId, "questionFrom", a.questionFrom, "questionType", Integer.parseInt(a.questionType),
                        "no", a.no, "rightAnswer", q.answer, "myAnswer", a.myAnswer, "doQuestionResult", Integer.parseInt(a.result),
                        "sectionSubject", q.ss, "attachmentList", ""));
            }
            double rate = e.answers.isEmpty() ? 0 : Math.round(right * 1000.0 / e.answers.size()) / 10.0;
            String title = rate >= 80 ? "太棒了！" : rate >= 60 ? "继续加油！" : "还需努力！";
            String tip = rate >= 80 ? "这部分知识掌握得很好，可以挑战新的章节。" : "错题已加入错题本，记得及时巩固。";
            return Store.obj("resultDetail", details, "totalInfo", Store.obj("exerciseId", e.id, "rightCount", right,
                    "totalCount", e.answers.size(), "rightRate", rate, "totalUsedTime", e.usedTime, "submitTime", e.submitTime,
                    "tipTitle", title, "tipContent", tip));
        });

        srv.route("mapi/exercise/getExerciseQuestionDetail", r -> {
            Store.User u = r.student();
            Store.Exercise e = submitted(s, u, r.lng("exerciseId"));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Answer a : e.answers) {
                Map<String, Object> json = s.questionJson(s.question(a.questionId), u, true);
                json.put("no", a.no);
                json.put("myAnswer", a.myAnswer);
                json.put("doQuestionResult", Integer.parseInt(a.result));
                list.add(json);
            }
            return list;
        });

        srv.route("mapi/exercise/getTipType", r -> r.student().tipType);
        srv.route("mapi/exercise/saveTipType", r -> {
            Store.User u = r.student();
            String type = r.str("tipType", "");
            if (!type.matches("[1-4]")) throw new BackendServer.Fail("请选择提醒方式");
            u.tipType = type;
            return null;
        });

        srv.route("mapi/know/getKnowList", r -> {
            Store.User u = r.user();
            String ss = s.sectionSubject(u.sectionId, r.str("subjectId", ""));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Know k : s.knows.values()) if (k.sectionSubject.equals(ss)) list.add(knowJson(s, k, null));
            return list;
        });

        srv.route("mapi/errbook/getErrorQuestionKnows", r -> {
            Store.User u = r.student();
            String ss = s.sectionSubject(u.sectionId, r.str("subjectId", ""));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Know k : s.knows.values()) if (k.sectionSubject.equals(ss)) list.add(knowJson(s, k, book(s, u.id)));
            return list;
        });

        srv.route("mapi/errbook/getQuestionListByKnowId", r -> {
            Store.User u = r.student();
            int isOk = r.num("isOk", 0);
            Set<Long> knows = s.knowTree(r.lng("knowId"));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            List<Store.Answer> answers = answersOf(s, u.id);
            for (Store.ErrEntry e : book(s, u.id).values()) {
                if (e.isOk != isOk || !knows.contains(e.knowId)) continue;
                Map<String, Object> json = s.questionJson(s.question(e.questionId), u, true);
                // the answer that put the question into the book: the student's last wrong one
                for (Store.Answer a : answers) if (a.questionId == e.questionId && "0".equals(a.result)) json.put("myAnswer", a.myAnswer);
                list.add(json);
            }
            return list;
        });

        srv.route("mapi/errbook/setErrorQuestionOk", r -> {
            Store.User u = r.student();
            long id = r.lng("questionId");
            if (!book(s, u.id).containsKey(id)) throw new BackendServer.Fail("错题本中没有这道题");
            int isOk = r.num("isOK", 1);
            if (isOk < -1 || isOk > 1) throw new BackendServer.Fail("参数isOK有误");
            clear(s, u.id, id, isOk);
            return null;
        });

        srv.route("mapi/qnt/getQNTKnowList", r -> {
            if (!AccountApi.isQnt(r.user())) throw new BackendServer.Fail("暂无查看权限");
            String ss = r.str("sectionSubject", "");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.QntKnow k : s.seed.qntKnows) {
                if (k.sectionSubject.equals(ss)) {
                    list.add(Store.obj("id", k.id, "name", k.name, "parentId", k.parentId, "level", k.level,
                            "imgUrl", s.url(k.img), "imgThumbUrl", s.url(k.img), "sectionSubject", k.sectionSubject));
                }
            }
            return list;
        });

        srv.route("mapi/studentNote/getListByUser", r -> {
            Store.User u = r.student();
            Map<Long, List<Map<String, Object>>> byKnow = new LinkedHashMap<Long, List<Map<String, Object>>>();
            for (Store.Note n : s.notes) {
                Store.Attachment a = s.attachments.get(n.attachmentId);
                if (n.studentId != u.id || a == null) continue;
                if (!byKnow.containsKey(n.knowId)) byKnow.put(n.knowId, new ArrayList<Map<String, Object>>());
                byKnow.get(n.knowId).add(s.attachmentJson(a));
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map.Entry<Long, List<Map<String, Object>>> e : byKnow.entrySet()) {
                list.add(Store.obj("knowId", e.getKey(), "attachmentList", e.getValue()));
            }
            return list;
        });
    }

    static Map<Long, Store.ErrEntry> book(Store s, long studentId) {
        Map<Long, Store.ErrEntry> book = s.errorBook.get(studentId);
        if (book == null) s.errorBook.put(studentId, book = new LinkedHashMap<Long, Store.ErrEntry>());
        return book;
    }

    /** A wrong answer puts the question (back) into the student's error book. */
    static void addError(Store s, long studentId, Store.Question q) {
        Store.ErrEntry e = book(s, studentId).get(q.id);
        if (e == null) {
            e = new Store.ErrEntry();
            e.questionId = q.id;
            book(s, studentId).put(q.id, e);
        }
        e.knowId = q.knowId;
        e.sectionSubject = q.ss;
        e.isOk = 0;
        e.time = Store.now();
    }

    /** isOk 1 clears the question, 0 makes it wrong again, -1 takes it out of the book. */
    private static void clear(Store s, long studentId, long questionId, int isOk) {
        if (isOk == -1) {
            book(s, studentId).remove(questionId);
            return;
        }
        Store.ErrEntry e = book(s, studentId).get(questionId);
        e.isOk = isOk;
        e.time = Store.now();
    }

    /** Error-book counters of a subject (ExerciseInfo fields). */
    private static Map<String, Object> counts(Store s, Store.User u, String ss) {
        int todayError = 0, todayOk = 0, error = 0, ok = 0;
        for (Store.ErrEntry e : book(s, u.id).values()) {
            if (!e.sectionSubject.equals(ss)) continue;
            boolean today = e.time.startsWith(Store.today());
            if (e.isOk == 0) {
                error++;
                if (today) todayError++;
            } else {
                ok++;
                if (today) todayOk++;
            }
        }
        return Store.obj("todayErrorCount", todayError, "todayOkCount", todayOk, "totalErrorCount", error, "totalOkCount", ok);
    }

    /** A student's practice score of a subject: average credit of the exercise answers. */
    private static double score(Store s, long studentId, String ss) {
        double sum = 0;
        int n = 0;
        for (Store.Exercise e : s.exercises.values()) {
            if (e.studentId != studentId || e.answers == null || !e.sectionSubject.equals(ss)) continue;
            for (Store.Answer a : e.answers) {
                sum += Store.credit(a.result, a.rightRate);
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    /** Up to EXERCISE_SIZE questions, the ones the student has not yet answered right first. */
    private static List<Store.Question> pick(Store s, Store.User u, List<Store.Question> pool) {
        Set<Long> right = new java.util.HashSet<Long>();
        for (Store.Answer a : answersOf(s, u.id)) if ("1".equals(a.result)) right.add(a.questionId);
        Collections.shuffle(pool, s.random);
        List<Store.Question> fresh = new ArrayList<Store.Question>(), known = new ArrayList<Store.Question>();
        for (Store.Question q : pool) (right.contains(q.id) ? known : fresh).add(q);
        fresh.addAll(known);
        return fresh.subList(0, Math.min(EXERCISE_SIZE, fresh.size()));
    }

    private static Map<String, Object> newExercise(Store s, Store.User u, String ss, String name, int type, List<Store.Question> qs) {
        if (qs.isEmpty()) throw new BackendServer.Fail(type == 3 ? "该知识点下没有错题" : "该范围内暂无练习题");
        Store.Exercise e = new Store.Exercise();
        e.id = s.newId();
        e.studentId = u.id;
        e.sectionSubject = ss;
        e.name = name;
        e.submitType = type;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Question q : qs) {
            e.questionIds.add(q.id);
            Map<String, Object> json = s.questionJson(q, u, true);
            json.put("no", list.size() + 1);
            list.add(json);
        }
        s.exercises.put(e.id, e);
        return Store.obj("exerciseId", e.id, "questionVoList", list);
    }

    private static Store.Exercise submitted(Store s, Store.User u, long id) {
        Store.Exercise e = s.exercises.get(id);
        if (e == null || e.studentId != u.id) throw new BackendServer.Fail("练习不存在");
        if (e.answers == null) throw new BackendServer.Fail("练习还未提交");
        return e;
    }

    /** Know with its question count, and with the error-book counts when a book is given. */
    private static Map<String, Object> knowJson(Store s, Store.Know k, Map<Long, Store.ErrEntry> book) {
        boolean leaf = true;
        for (Store.Know o : s.knows.values()) leaf &= o.parentId != k.id;
        int error = 0, ok = 0;
        if (book != null) for (Store.ErrEntry e : book.values()) {
            if (e.knowId != k.id) continue;
            if (e.isOk == 0) error++;
            else ok++;
        }
        return Store.obj("id", k.id, "name", k.name, "level", k.level, "orderNo", k.orderNo, "parentId", k.parentId,
                "sectionSubject", k.sectionSubject, "questionCount", TeacherApi.pool(s, null, k.sectionSubject, s.knowTree(k.id), true).size(),
                "questionCountError", error, "questionCountOk", ok, "isDeleted", false, "isLeaf", leaf ? 1 : 0);
    }

    /** Every graded answer of a student: homework and exercises. */
    static List<Store.Answer> answersOf(Store s, long studentId) {
        List<Store.Answer> list = new ArrayList<Store.Answer>();
        for (Store.Homework hw : s.homeworks.values()) {
            Store.Submission sub = hw.subs.get(studentId);
            if (sub != null) for (Store.Answer a : sub.answers) if (!"-1".equals(a.result)) list.add(a);
        }
        for (Store.Exercise e : s.exercises.values()) if (e.studentId == studentId && e.answers != null) list.addAll(e.answers);
        return list;
    }

    /** Recomputes the mastery of the chapters and knowledge points (with their parents) of these questions. */
    static void updateAbility(Store s, long studentId, List<Store.Question> questions) {
        Map<String, double[]> mine = s.abilities.get(studentId);
        if (mine == null) s.abilities.put(studentId, mine = new HashMap<String, double[]>());
        List<Store.Answer> answers = answersOf(s, studentId);
        for (Store.Question q : questions) {
            for (long c = q.chapterId; c != 0 && s.chapters.containsKey(c); c = s.chapters.get(c).parentId) {
                recompute(s, mine, "c" + c, answers, s.chapterTree(c), false);
            }
            for (long k = q.knowId; k != 0 && s.knows.containsKey(k); k = s.knows.get(k).parentId) {
                recompute(s, mine, "k" + k, answers, s.knowTree(k), true);
            }
        }
    }

    private static void recompute(Store s, Map<String, double[]> mine, String key, List<Store.Answer> answers, Set<Long> nodes, boolean byKnow) {
        double sum = 0;
        int n = 0;
        for (Store.Answer a : answers) {
            Store.Question q = s.question(a.questionId);
            if (q != null && nodes.contains(byKnow ? q.knowId : q.chapterId)) {
                sum += Store.credit(a.result, a.rightRate);
                n++;
            }
        }
        if (n == 0) return;
        double[] v = mine.get(key);
        double now = Math.round(sum / n * 10) / 10.0;
        mine.put(key, new double[]{v == null ? now : v[1], now});
    }

    /** Mastery entry (ChapterAbilitynfo / KnowAbilityInfo): levels 0 (not practised) to 5. */
    private static Map<String, Object> ability(Store s, Store.User u, String key, String idName) {
        Map<String, double[]> mine = s.abilities.get(u.id);
        double[] v = mine == null ? null : mine.get(key);
        int level = v == null ? 0 : Math.min(5, 1 + (int) (v[1] / 25));
        return Store.obj(idName, key.substring(1), "levelName", LEVELS[level], "levels", level,
                "currentValue", v == null ? 0.0 : v[1], "preValue", v == null ? 0.0 : v[0]);
    }
}
