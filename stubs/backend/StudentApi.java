/*
 * Backend replacement, student homework area: homework lists, questions, submission and grading,
 * reports, answers, ranking and praise among classmates.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class StudentApi {

    static void register(final BackendServer srv) {
        final Store s = srv.store;

        srv.route("mapi/homework/getStudentHomeWorksByClassId", r -> {
            Store.User u = r.student();
            Store.ClassRoom c = s.classes.get(r.lng("classId"));
            if (c == null || !c.members.containsKey(u.id)) throw new BackendServer.Fail("你不在该班级中");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Homework hw : s.homeworks.values()) {
                if (hw.classId != c.id || !Store.passed(hw.publishedTime)) continue;
                list.add(homeworkJson(hw, u, c.deleted));
            }
            Collections.reverse(list);
            return list;
        });

        srv.route("mapi/homework/getQuestionsByHomeworkId", r -> {
            Store.User u = r.student();
            Store.Homework hw = homework(s, u, r.lng("homeworkId"));
            return questions(s, hw, u, hw.subs.containsKey(u.id));
        });

        srv.route("mapi/homework/getQuestionsWithAnswerByHomeworkId", r -> {
            Store.User u = r.user();
            Store.Homework hw = u.roleType == 1 ? TeacherApi.ownHomework(s, u, r.lng("homeworkId")) : homework(s, u, r.lng("homeworkId"));
            if (u.roleType != 1 && !hw.subs.containsKey(u.id)) throw new BackendServer.Fail("提交作业后才能查看解析");
            return questions(s, hw, u, true);
        });

        srv.route("mapi/homework/v2/submitHomework", r -> {
            Store.User u = r.student();
            Store.Homework hw = homework(s, u, r.lng("homeworkId"));
            if (hw.subs.containsKey(u.id)) throw new BackendServer.Fail("作业已提交，请勿重复提交");
            Map<Integer, String[]> given = new java.util.HashMap<Integer, String[]>();
            for (String item : r.str("submitParams", "").split(";")) {
                String[] f = item.split(":", -1);
                if (f.length >= 6 && !f[1].trim().isEmpty()) given.put((int) TeacherApi.parse(f[1]), f);
            }
            Store.Submission sub = new Store.Submission();
            sub.id = s.newId();
            sub.studentId = u.id;
            sub.submitTime = Store.now();
            sub.usedTime = r.num("totalUsedTime", 0);
            sub.order = hw.subs.size() + 1;
            List<Store.Question> wrong = new ArrayList<Store.Question>(), all = new ArrayList<Store.Question>();
            List<Map<String, Object>> solutions = new ArrayList<Map<String, Object>>();
            for (Store.HwQuestion hq : hw.questions) {
                Store.Question q = s.question(hq.questionId);
                String[] f = given.get(hq.no);
                Store.Answer a = new Store.Answer();
                a.id = s.newId();
                a.questionId = hq.questionId;
                a.no = hq.no;
                a.questionFrom = hq.questionFrom;
                a.questionType = hq.questionType;
                a.myAnswer = f == null ? "" : f[4].trim();
                a.attachmentIds = f == null ? new ArrayList<Long>() : TeacherApi.ids(f[5]);
                a.answered = !a.myAnswer.isEmpty() || !a.attachmentIds.isEmpty();
                if ("2".equals(hq.questionType) || !a.answered) {
                    a.result = "-1";
                } else {
                    a.result = Store.gradeChoice(q, a.myAnswer);
                    a.myAnswer = Store.sortedLetters(a.myAnswer);
                    a.rightRate = a.result.equals("1") ? 100 : 0;
                    if (a.result.equals("0")) wrong.add(q);
                }
                sub.answers.add(a);
                all.add(q);
                solutions.add(Store.obj("id", q.id, "parse", q.parse, "rightAnswer", q.answer));
            }
            hw.subs.put(u.id, sub);
            s.graded();
            for (Store.Question q : wrong) ExerciseApi.addError(s, u.id, q);
            ExerciseApi.updateAbility(s, u.id, all);
            return Store.obj("bonusTotalAmount", s.bonus(u, "submit"), "questionlist", solutions);
        });

        srv.route("mapi/homework/getStudentHomeworkStatistics", r -> {
            Store.Homework hw = visibleTo(s, r.user(), r.lng("homeworkId"), r.lng("studentId"));
            Store.Submission sub = hw.subs.get(r.lng("studentId"));
            if (sub == null) throw new BackendServer.Fail("还未提交作业");
            int right = 0;
            for (Store.Answer a : sub.answers) if ("1".equals(a.result)) right++;
            return Store.obj("homeworkId", hw.id, "classId", hw.classId, "studentId", String.valueOf(sub.studentId),
                    "rightCount", right, "totalCount", sub.answers.size(), "rightRate", rate(sub), "rightRateOfClass", classRate(hw),
                    "submitOrder", sub.order, "submitTime", sub.submitTime, "totalUsedTime", String.valueOf(sub.usedTime));
        });

        srv.route("mapi/homework/getStudentDoQuestionResult", r -> {
            Store.Homework hw = visibleTo(s, r.user(), r.lng("homeworkId"), r.lng("studentId"));
            Store.Submission sub = hw.subs.get(r.lng("studentId"));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            if (sub == null) return list;
            for (Store.Answer a : sub.answers) {
                Store.Question q = s.question(a.questionId);
                list.add(Store.obj("homeworkId", hw.id, "no", a.no, "questionId", a.questionId, "myAnswer", a.myAnswer,
                        "doQuestionResult", Integer.parseInt(a.result), "rightAnswer", q.answer,
                        "attachmentList", s.attachmentList(a.attachmentIds), "doHomeworkId", a.id, "rightRate", a.rightRate,
                        "questionType", a.questionType, "questionFrom", a.questionFrom, "sectionSubject", q.ss, "isHanded", true,
                        "homeworkStatus", a.answered ? 0 : -1));
            }
            return list;
        });

        srv.route("mapi/homeworkquestions/getTikuStatisticsInfo", r -> {
            Store.User u = r.user();
            Store.Homework hw = u.roleType == 1 ? TeacherApi.ownHomework(s, u, r.lng("homeworkId")) : homework(s, u, r.lng("homeworkId"));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.HwQuestion hq : hw.questions) {
                double[] st = s.stats().get(hq.questionId);
                list.add(Store.obj("questionId", hq.questionId, "totalCount", st == null ? 0 : (int) st[0],
                        "totalRightRate", st == null || st[0] == 0 ? 0.0 : Math.round(st[1] / st[0] * 10) / 10.0));
            }
            return list;
        });

        srv.route("mapi/rankinglist/getRankingList", r -> {
            final Store.User u = r.user();
            Store.Homework hw = s.homeworks.get(r.lng("homeworkId"));
            if (hw == null || hw.deleted) throw new BackendServer.Fail("作业不存在或已删除");
            List<Store.Submission> subs = new ArrayList<Store.Submission>(hw.subs.values());
            if ("right_rate".equals(r.str("tag"))) {
                Collections.sort(subs, new Comparator<Store.Submission>() {
                    @Override
                    public int compare(Store.Submission a, Store.Submission b) {
                        int c = Double.compare(rate(b), rate(a));
                        return c != 0 ? c : a.order - b.order;
                    }
                });
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Submission sub : subs) {
                Store.User st = s.users.get(sub.studentId);
                int praises = 0;
                for (String p : hw.praises) if (p.endsWith(":" + st.id)) praises++;
                list.add(Store.obj("userId", st.id, "studentName", st.name, "avatar", st.avatar, "submitTime", sub.submitTime,
                        "rightRate", rate(sub), "praiseCount", praises, "isPraised", hw.praises.contains(u.id + ":" + st.id)));
            }
            return list;
        });

        srv.route("mapi/rankinglist/studentPraise", r -> {
            Store.User u = r.student();
            Store.Homework hw = homework(s, u, r.lng("homeworkId"));
            long to = r.lng("studentId");
            if (to == u.id) throw new BackendServer.Fail("不能给自己点赞");
            if (!hw.subs.containsKey(to)) throw new BackendServer.Fail("该同学还未提交作业");
            if (!hw.praises.add(u.id + ":" + to)) throw new BackendServer.Fail("你已经赞过了");
            return null;
        });

        srv.route("mapi/studentNote/getList", r -> {
            Store.Homework hw = visibleTo(s, r.user(), r.lng("homeworkId"), r.lng("studentId"));
            Store.Submission sub = hw.subs.get(r.lng("studentId"));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            if (sub == null) return list;
            for (Store.Answer a : sub.answers) {
                List<Long> ids = new ArrayList<Long>();
                for (Store.Note n : s.notes) if (n.doHomeworkId == a.id) ids.add(n.attachmentId);
                if (!ids.isEmpty()) list.add(Store.obj("doHomeworkId", a.id, "noteAttachmentList", s.attachmentList(ids)));
            }
            return list;
        });

        srv.route("mapi/studentNote/add", r -> {
            Store.User u = r.student();
            Store.Attachment a = s.attachments.get(r.lng("attachmentId"));
            if (a == null || a.userId != u.id) throw new BackendServer.Fail("笔记图片不存在");
            Store.Note n = new Store.Note();
            n.attachmentId = a.id;
            n.studentId = u.id;
            n.doHomeworkId = r.lng("dohomeworkId", 0);
            n.homeworkId = r.lng("homeworkId", 0);
            n.knowId = r.lng("knowId", 0);
            s.notes.add(n);
            return "笔记已保存";
        });
    }

    /** A homework the student can open: published to a class the student belongs or belonged to. */
    static Store.Homework homework(Store s, Store.User u, long id) {
        Store.Homework hw = s.homeworks.get(id);
        if (hw == null || hw.deleted || !Store.passed(hw.publishedTime)) throw new BackendServer.Fail("作业不存在或已删除");
        Store.ClassRoom c = s.classes.get(hw.classId);
        if (c == null || !c.members.containsKey(u.id)) throw new BackendServer.Fail("你不在该班级中");
        return hw;
    }

    /** A student's homework, for that student or the class's teacher. */
    private static Store.Homework visibleTo(Store s, Store.User u, long homeworkId, long studentId) {
        if (u.roleType == 1) return TeacherApi.ownHomework(s, u, homeworkId);
        if (u.id != studentId) throw new BackendServer.Fail("无权查看他人的作业");
        return homework(s, u, homeworkId);
    }

    /** HomeWork as a student's list shows it: status -1 to do, 0 overdue, 1 awaiting correction, 2 done. */
    static Map<String, Object> homeworkJson(Store.Homework hw, Store.User u, boolean classGone) {
        Store.Submission sub = hw.subs.get(u.id);
        int status;
        String name;
        if (sub == null) {
            status = Store.passed(hw.deadline) ? 0 : -1;
            name = status == 0 ? "已截止" : "未完成";
        } else {
            boolean late = Store.parseTime(sub.submitTime).after(Store.parseTime(hw.deadline));
            status = awaiting(sub) ? 1 : 2;
            name = (late ? "补交" : "") + (status == 1 ? "待批改" : "已完成");
        }
        return Store.obj("id", hw.id, "classId", hw.classId, "teacherId", hw.teacherId, "name", hw.name,
                "questionCount", hw.questions.size(), "submitCount", hw.subs.size(), "rightRate", sub == null ? 0.0 : rate(sub),
                "publishedTime", hw.publishedTime, "deadline", hw.deadline, "status", status, "statusName", name,
                "sectionSubject", hw.sectionSubject, "isDeleted", hw.deleted || classGone);
    }

    private static List<Map<String, Object>> questions(Store s, Store.Homework hw, Store.User u, boolean withAnswer) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.HwQuestion hq : hw.questions) {
            Map<String, Object> json = s.questionJson(s.question(hq.questionId), u, withAnswer);
            json.put("no", hq.no);
            json.put("chapterId", hq.chapterId);
            json.put("knowId", hq.knowId);
            list.add(json);
        }
        return list;
    }

    static Store.Answer answer(Store.Submission sub, int no) {
        for (Store.Answer a : sub.answers) if (a.no == no) return a;
        return null;
    }

    /** Right rate of a submission in percent: answers awaiting the teacher are left out, unanswered ones count as wrong. */
    static double rate(Store.Submission sub) {
        double credit = 0;
        int counted = 0;
        for (Store.Answer a : sub.answers) {
            if (a.answered && "-1".equals(a.result)) continue;
            counted++;
            credit += Store.credit(a.result, a.rightRate);
        }
        return counted == 0 ? 0 : Math.round(credit / counted * 10) / 10.0;
    }

    /** Average right rate of the class's submissions. */
    static double classRate(Store.Homework hw) {
        if (hw.subs.isEmpty()) return 0;
        double sum = 0;
        for (Store.Submission sub : hw.subs.values()) sum += rate(sub);
        return Math.round(sum / hw.subs.size() * 10) / 10.0;
    }

    /** True while an answered question awaits the teacher. */
    static boolean awaiting(Store.Submission sub) {
        for (Store.Answer a : sub.answers) if (a.answered && "-1".equals(a.result)) return true;
        return false;
    }
}
