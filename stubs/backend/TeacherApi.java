/*
 * Backend replacement, teacher area: textbooks and chapters, the question bank (browse, draw,
 * swap, collect, photo questions, papers, banners) and the teacher's homework (publish, lists,
 * statistics, correcting, praise, deadline, reminders, delete).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class TeacherApi {

    static void register(final BackendServer srv) {
        final Store s = srv.store;

        // ---- textbooks ----

        srv.route("mapi/bookversion/getBookVersionList", r -> {
            r.user();
            String ss = r.str("sectionSubject", "");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.BookVersion v : s.seed.bookVersions) {
                if (!v.sectionSubject.equals(ss)) continue;
                List<Map<String, Object>> books = new ArrayList<Map<String, Object>>();
                for (Store.Book b : v.bookList) books.add(Store.obj("id", b.id, "name", b.name));
                list.add(Store.obj("versionId", v.versionId, "versionName", v.versionName, "bookList", books));
            }
            return list;
        });

        srv.route("mapi/bookversion/getChapterList", r -> {
            Store.User u = r.user();
            long bookId = r.lng("bookId");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Chapter c : s.chapters.values()) if (c.bookId == bookId) list.add(chapterJson(s, c, u));
            if (list.isEmpty()) throw new BackendServer.Fail("该教材暂无章节");
            return list;
        });

        srv.route("mapi/bookversion/getTeacherBook", r -> {
            String[] b = book(s, r.user(), r.str("sectionSubject", ""));
            if (b == null) throw new BackendServer.Fail("该学科暂无教材");
            return Store.obj("bookId", b[0], "bookName", b[1], "bookVersionId", b[2], "bookVersionName", b[3]);
        });

        srv.route("mapi/bookversion/saveBook", r -> {
            Store.User u = r.user();
            long bookId = r.lng("bookId");
            for (Store.BookVersion v : s.seed.bookVersions) {
                for (Store.Book b : v.bookList) {
                    if (b.id == bookId) {
                        u.books.put(v.sectionSubject, new String[]{"" + b.id, b.name, "" + v.versionId, v.versionName});
                        return null;
                    }
                }
            }
            throw new BackendServer.Fail("教材不存在");
        });

        // ---- the question bank ----

        srv.route("mapi/makeoutquestion/v2/autoMakeoutQuestion", r -> draw(s, r, false));
        srv.route("mapi/know/autoMakeoutQuestion", r -> draw(s, r, true));

        BackendServer.Route change = r -> {
            Store.User u = r.teacher();
            boolean byKnow = r.path.startsWith("mapi/know/");
            long current = r.lng("questionId");
            String type = r.str("questionType", null);
            String difficulty = r.str("difficulty", "");
            long node = byKnow ? r.lng("knowId") : r.lng("chapterId");
            List<Store.Question> pool = pool(s, u, r.str("sectionSubject", ""), byKnow ? s.knowTree(node) : s.chapterTree(node), byKnow);
            List<Store.Question> same = new ArrayList<Store.Question>(), other = new ArrayList<Store.Question>();
            for (Store.Question q : pool) {
                if (q.id == current || type != null && !q.type.equals(type)) continue;
                (q.difficulty.equals(difficulty) ? same : other).add(q);
            }
            Collections.shuffle(same, s.random);
            Collections.shuffle(other, s.random);
            same.addAll(other);
            if (same.isEmpty()) throw new BackendServer.Fail("没有可以替换的题目了");
            return s.questionJson(same.get(0), u, true);
        };
        srv.route("mapi/makeoutquestion/changeAQuestion", change);
        srv.route("mapi/know/changeAQuestion", change);

        BackendServer.Route browse = r -> {
            Store.User u = r.teacher();
            String ss = r.str("sectionSubject", "");
            List<Store.Question> found;
            if (r.str("storageId") != null) {
                Store.Storage st = storage(s, u, r.lng("storageId"));
                found = new ArrayList<Store.Question>();
                for (Long id : st.questionIds) if (s.question(id) != null) found.add(s.question(id));
            } else if (r.str("knowId") != null) {
                found = pool(s, u, ss, s.knowTree(r.lng("knowId")), true);
            } else {
                found = pool(s, u, ss, s.chapterTree(r.lng("chapterId")), false);
            }
            String difficulty = r.str("difficulty", null), type = r.str("questionType", null);
            int makeout = r.num("isMakeout", -1), collect = r.num("isCollect", -1);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Question q : found) {
                Map<String, Object> json = s.questionJson(q, u, true);
                if (difficulty != null && !q.difficulty.equals(difficulty) || type != null && !q.type.equals(type)) continue;
                if (makeout != -1 && !json.get("isOut").equals(makeout) || collect != -1 && !json.get("isCollect").equals(collect)) continue;
                list.add(json);
            }
            return r.page(list, 10);
        };
        srv.route("mapi/makeoutquestion/v2/manualMakeoutQuestion", browse);
        srv.route("mapi/makeoutquestion/vtemp/manualMakeoutQuestion", browse);
        srv.route("mapi/know/manualMakeoutQuestion", browse);
        srv.route("mapi/know/vtemp/manualMakeoutQuestion", browse);
        srv.route("mapi/questionstorage/getQuestionListByStorageId", browse);

        srv.route("mapi/makeoutquestion/savePicQuestion", r -> {
            Store.User u = r.teacher();
            List<Long> pics = ids(r.str("picAttachmentIdsStr", ""));
            String content = r.str("content", "");
            if (content.isEmpty() && pics.isEmpty()) throw new BackendServer.Fail("请输入题目内容或拍照");
            String type = r.str("questionType", "2");
            String answer = r.str("rightAnswer", "");
            if (!type.equals("2") && answer.isEmpty()) throw new BackendServer.Fail("请选择正确答案");
            Store.Question q = new Store.Question();
            q.id = s.newId();
            q.from = 1;
            q.ownerId = u.id;
            q.ss = r.str("sectionSubject", "");
            q.type = type;
            q.content = content;
            q.answer = answer;
            q.parse = r.str("parse", "");
            q.difficulty = r.str("difficulty", "2");
            q.attachmentIds = pics;
            q.parseAttachmentIds = ids(r.str("parseAttachmentIdsStr", ""));
            List<Long> knowIds = ids(r.str("knowIdsStr", ""));
            q.knowId = knowIds.isEmpty() ? 0 : knowIds.get(0);
            s.questions.put(q.id, q);
            for (Store.Storage st : s.storages.values()) if (st.teacherId == u.id && st.type == 1 && !st.deleted) st.questionIds.add(q.id);
            return s.questionJson(q, u, true);
        });

        srv.route("mapi/paper/getPaperList", r -> {
            r.user();
            String ss = r.str("sectionSubject", ""), region = r.str("regionId", ""), type = r.str("paperType", "");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Paper p : s.seed.papers) {
                if (!p.sectionSubject.equals(ss) || !region.isEmpty() && !p.regionId.equals(region) || !type.isEmpty() && !p.paperType.equals(type)) continue;
                list.add(Store.obj("id", p.id, "name", p.name, "count", p.questionIds.size()));
            }
            return r.page(list, 20);
        });

        srv.route("mapi/paper/getPaperQuestions", r -> {
            Store.User u = r.user();
            long id = r.lng("paperId");
            for (Store.Paper p : s.seed.papers) {
                if (p.id != id) continue;
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Long qid : p.questionIds) {
                    Map<String, Object> json = s.questionJson(s.question(qid), u, true);
                    json.put("no", list.size() + 1);
                    list.add(json);
                }
                return list;
            }
            throw new BackendServer.Fail("套卷不存在");
        });

        srv.route("mapi/banner/getBannerList", r -> {
            int role = r.num("roleType", 1);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Banner b : s.seed.banners) {
                if (b.roletype == role) list.add(Store.obj("id", b.id, "roletype", b.roletype, "picurl", s.url(b.picurl), "href", b.href, "title", b.title));
            }
            return list;
        });

        // ---- question storages ----

        srv.route("mapi/questionstorage/getQuestionStorage", r -> {
            Store.User u = r.teacher();
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Storage st : s.storages.values()) {
                if (st.teacherId == u.id) {
                    list.add(Store.obj("id", st.id, "name", st.name, "questionCount", String.valueOf(st.questionIds.size()),
                            "storageType", st.type, "isDeleted", st.deleted));
                }
            }
            return list;
        });

        srv.route("mapi/questionstorage/v2/collectQuestion", r -> {
            Store.Storage st = storage(s, r.teacher(), r.lng("storageId"));
            int added = 0;
            for (Long id : ids(r.str("questionIds", ""))) {
                if (s.question(id) != null && !st.questionIds.contains(id)) {
                    st.questionIds.add(id);
                    added++;
                }
            }
            if (added == 0) throw new BackendServer.Fail("题目已在该题集中");
            return null;
        });

        srv.route("mapi/questionstorage/deleteQuestionsInAllStorage", r -> {
            Store.User u = r.teacher();
            List<Long> ids = ids(r.str("questionId", "") + "," + r.str("questionIds", ""));
            for (Store.Storage st : s.storages.values()) if (st.teacherId == u.id && st.type != 1) st.questionIds.removeAll(ids);
            return null;
        });

        srv.route("mapi/questionstorage/deleteStorageQuestions", r -> {
            Store.Storage st = storage(s, r.teacher(), r.lng("storageId"));
            st.questionIds.removeAll(ids(r.str("questionIds", "")));
            return null;
        });

        srv.route("mapi/questionstorage/updateQuestionStorage", r -> {
            Store.Storage st = storage(s, r.teacher(), r.lng("id"));
            String name = r.str("name", "");
            if (name.isEmpty()) throw new BackendServer.Fail("请输入题集名称");
            st.name = name;
            return name;
        });

        srv.route("mapi/questionstorage/addQuestionStorage", r -> {
            Store.User u = r.teacher();
            String name = r.str("name", "");
            if (name.isEmpty()) throw new BackendServer.Fail("请输入题集名称");
            Store.Storage st = new Store.Storage();
            st.id = s.newId();
            st.teacherId = u.id;
            st.name = name;
            st.type = 2;
            s.storages.put(st.id, st);
            return String.valueOf(st.id);
        });

        srv.route("mapi/questionstorage/deleteQuestionStorage", r -> {
            Store.Storage st = storage(s, r.teacher(), r.lng("storageId"));
            if (st.type != 2) throw new BackendServer.Fail("默认题集不能删除");
            st.deleted = true;
            return null;
        });

        // ---- feedback on questions ----

        srv.route("mapi/errorcorrection/add", r -> {
            Store.User u = r.user();
            if (s.question(r.lng("questionId")) == null) throw new BackendServer.Fail("题目不存在");
            if (r.str("errorTypes", "").isEmpty() && r.str("description", "").isEmpty()) throw new BackendServer.Fail("请选择错误类型或填写描述");
            Map<String, String> report = new TreeMap<String, String>(r.params);
            report.put("userId", String.valueOf(u.id));
            s.reports.add(report);
            return "感谢您的纠错";
        });

        srv.route("mapi/question/audit", r -> {
            r.user();
            Store.Question q = s.question(r.lng("questionId"));
            if (q == null) throw new BackendServer.Fail("题目不存在");
            q.audited = true;
            return "已审核";
        });

        srv.route("mapi/questioneval/add", r -> {
            Store.User u = r.user();
            if (s.question(r.lng("questionId")) == null) throw new BackendServer.Fail("题目不存在");
            Map<String, String> eval = new TreeMap<String, String>(r.params);
            eval.put("userId", String.valueOf(u.id));
            s.reports.add(eval);
            return null;
        });

        // ---- the teacher's homework ----

        srv.route("mapi/homework/arrangeHomework", r -> {
            Store.User t = r.teacher();
            String name = r.str("name", "");
            if (name.isEmpty()) throw new BackendServer.Fail("请填写作业名称");
            List<Store.ClassRoom> classes = new ArrayList<Store.ClassRoom>();
            for (Long id : ids(r.str("classIds", ""))) classes.add(ClassApi.ownClass(s, t, id));
            if (classes.isEmpty()) throw new BackendServer.Fail("请选择要布置的班级");
            List<Store.HwQuestion> qs = new ArrayList<Store.HwQuestion>();
            for (String item : r.str("questionMaps", "").split(",")) {
                String[] f = item.split(":", -1);
                Store.Question q = f[0].trim().isEmpty() ? null : s.question(parse(f[0]));
                if (q == null) continue;
                Store.HwQuestion hq = new Store.HwQuestion();
                hq.questionId = q.id;
                hq.no = qs.size() + 1;
                hq.questionFrom = q.from;
                hq.questionType = q.type;
                hq.chapterId = f.length > 3 && !f[3].isEmpty() ? parse(f[3]) : q.chapterId;
                hq.knowId = f.length > 4 && !f[4].isEmpty() ? parse(f[4]) : q.knowId;
                qs.add(hq);
            }
            if (qs.isEmpty()) throw new BackendServer.Fail("请先选择题目");
            String published = r.str("publishedTime", null);
            Date pub = published == null ? new Date() : Store.parseTime(published);
            Date deadline = Store.parseTime(r.str("deadLine", ""));
            if (pub == null || deadline == null) throw new BackendServer.Fail("时间格式有误");
            if (!deadline.after(pub) || !deadline.after(new Date())) throw new BackendServer.Fail("截止时间必须晚于发布时间");
            for (Store.ClassRoom c : classes) {
                Store.Homework hw = new Store.Homework();
                hw.id = s.newId();
                hw.classId = c.id;
                hw.teacherId = t.id;
                hw.name = name;
                hw.sectionSubject = r.str("sectionSubject", s.sectionSubject(t.sectionId, t.subjectId));
                hw.publishedTime = format(pub);
                hw.deadline = format(deadline);
                hw.created = Store.now();
                hw.questions = qs;
                s.homeworks.put(hw.id, hw);
                Notices.homeworkPublished(s, c, hw);
            }
            return s.bonus(t, "publish");
        });

        srv.route("mapi/homework/arrangeHomeworkToOtherClass", r -> {
            Store.User t = r.teacher();
            Store.Homework src = ownHomework(s, t, r.lng("homeworkId"));
            int copies = 0;
            for (Long id : ids(r.str("classIds", ""))) {
                Store.ClassRoom c = ClassApi.ownClass(s, t, id);
                if (c.id == src.classId) continue;
                Store.Homework hw = new Store.Homework();
                hw.id = s.newId();
                hw.classId = c.id;
                hw.teacherId = t.id;
                hw.name = src.name;
                hw.sectionSubject = src.sectionSubject;
                hw.publishedTime = Store.now();
                hw.deadline = Store.passed(src.deadline) ? format(new Date(System.currentTimeMillis() + 86400000L)) : src.deadline;
                hw.created = Store.now();
                hw.questions = src.questions;
                s.homeworks.put(hw.id, hw);
                Notices.homeworkPublished(s, c, hw);
                copies++;
            }
            if (copies == 0) throw new BackendServer.Fail("请选择要布置的班级");
            return s.bonus(t, "publish");
        });

        srv.route("mapi/homework/getHomeWorksByTeacherId", r -> {
            Store.User t = r.teacher();
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Homework hw : s.homeworks.values()) {
                if (hw.teacherId != t.id) continue;
                Store.ClassRoom c = s.classes.get(hw.classId);
                boolean awaiting = false;
                for (Store.Submission sub : hw.subs.values()) awaiting |= StudentApi.awaiting(sub);
                list.add(Store.obj("id", hw.id, "classId", hw.classId, "className", c.name, "name", hw.name,
                        "publishedTime", hw.publishedTime, "deadline", hw.deadline, "questionCount", hw.questions.size(),
                        "rightRate", StudentApi.classRate(hw), "studentCount", s.students(c).size(), "submitCount", hw.subs.size(),
                        "isPublished", Store.passed(hw.publishedTime), "isAwaitingApproval", awaiting, "isDeleted", hw.deleted,
                        "sectionSubject", hw.sectionSubject));
            }
            return list;
        });

        srv.route("mapi/homework/getHomeworkStatisticsForTeacher", r -> {
            Store.Homework hw = ownHomework(s, r.teacher(), r.lng("homeworkId"));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.HwQuestion hq : hw.questions) {
                int right = 0, counted = 0, approved = 0;
                double credit = 0;
                for (Store.Submission sub : hw.subs.values()) {
                    Store.Answer a = StudentApi.answer(sub, hq.no);
                    if (a == null || a.answered && "-1".equals(a.result)) continue;
                    approved++;
                    counted++;
                    credit += Store.credit(a.result, a.rightRate);
                    if ("1".equals(a.result)) right++;
                }
                list.add(Store.obj("id", hw.id + "_" + hq.no, "classId", hw.classId, "homeworkId", hw.id, "questionId", hq.questionId,
                        "questionFrom", hq.questionFrom, "no", hq.no, "rightRate", counted == 0 ? 0.0 : Math.round(credit / counted * 10) / 10.0,
                        "rightCount", right, "questionType", Integer.parseInt(hq.questionType), "approvalCount", approved,
                        "submitCount", hw.subs.size()));
            }
            return list;
        });

        srv.route("mapi/homework/getStudentsByHomeworkId", r -> {
            Store.Homework hw = ownHomework(s, r.teacher(), r.lng("homeworkId"));
            List<Map<String, Object>> done = new ArrayList<Map<String, Object>>(), todo = new ArrayList<Map<String, Object>>();
            Set<Long> ids = new LinkedHashSet<Long>(hw.subs.keySet());
            for (Store.User st : s.students(s.classes.get(hw.classId))) ids.add(st.id);
            for (Long id : ids) {
                Store.User st = s.users.get(id);
                Store.Submission sub = hw.subs.get(id);
                (sub != null ? done : todo).add(Store.obj("studentId", id, "studentName", st.name,
                        "rightRate", sub == null ? 0.0 : StudentApi.rate(sub), "isSubmit", sub != null, "avatar", st.avatar,
                        "submitOrder", sub == null ? 0 : sub.order));
            }
            done.addAll(todo);
            return done;
        });

        srv.route("mapi/homework/getAllSubResult", r -> {
            Store.Homework hw = ownHomework(s, r.teacher(), r.lng("homeworkId"));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Submission sub : hw.subs.values()) {
                Store.User st = s.users.get(sub.studentId);
                for (Store.Answer a : sub.answers) {
                    if (!"2".equals(a.questionType) || !a.answered) continue;
                    list.add(Store.obj("id", a.id, "studentId", st.id, "studentName", st.name, "avatar", st.avatar,
                            "classId", hw.classId, "homeworkId", hw.id, "doHomeworkId", a.id, "questionId", a.questionId,
                            "no", a.no, "doQuestionResult", a.result, "rightRate", a.rightRate, "isPraised", sub.praised,
                            "submitOrder", sub.order, "attachmentList", s.attachmentList(a.attachmentIds)));
                }
            }
            return list;
        });

        srv.route("mapi/approvalhomework/approvalHomework", r -> {
            Store.Homework hw = ownHomework(s, r.teacher(), r.lng("homeworkId"));
            Store.Submission sub = hw.subs.get(r.lng("studentId"));
            if (sub == null) throw new BackendServer.Fail("该学生还未提交作业");
            Store.Answer a = null;
            for (Store.Answer x : sub.answers) if (x.id == r.lng("doHomeworkId", 0)) a = x;
            if (a == null) a = StudentApi.answer(sub, r.num("no", -1));
            if (a == null) throw new BackendServer.Fail("题目不存在");
            String result = r.str("doQuestionResult", "");
            if (!result.matches("[012]")) throw new BackendServer.Fail("请选择批改结果");
            double rate = result.equals("1") ? 100 : result.equals("0") ? 0 : r.dbl("rightRate", -1);
            if (rate < 0 || rate > 100) throw new BackendServer.Fail("请选择得分");
            List<Long> attachments = ids(r.str("attachmentsIds", ""));
            if (!attachments.isEmpty()) a.attachmentIds = attachments;
            a.result = result;
            a.rightRate = rate;
            s.graded();
            Store.Question q = s.question(a.questionId);
            if (q != null && !result.equals("1")) ExerciseApi.addError(s, sub.studentId, q);
            if (q != null) ExerciseApi.updateAbility(s, sub.studentId, Collections.singletonList(q));
            return null;
        });

        srv.route("mapi/approvalhomework/teacherPraise", r -> {
            Store.Homework hw = ownHomework(s, r.teacher(), r.lng("homeworkId"));
            Store.Submission sub = hw.subs.get(r.lng("studentId"));
            if (sub == null) throw new BackendServer.Fail("该学生还未提交作业");
            sub.praised = true;
            return null;
        });

        srv.route("mapi/homeworkquestions/getClassStatisticsInfo", r -> {
            Store.Homework hw = ownHomework(s, r.teacher(), r.lng("homeworkId"));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.HwQuestion hq : hw.questions) if (!"2".equals(hq.questionType)) list.add(choiceStats(hw, hq));
            return list;
        });

        srv.route("mapi/homeworkquestions/getClassQuestionStatisticsInfo", r -> {
            Store.Homework hw = ownHomework(s, r.teacher(), r.lng("homeworkId"));
            int no = r.num("no", -1);
            for (Store.HwQuestion hq : hw.questions) if (hq.no == no) return choiceStats(hw, hq);
            throw new BackendServer.Fail("题目不存在");
        });

        srv.route("mapi/homework/updateHomeworkDeadline", r -> {
            Store.Homework hw = ownHomework(s, r.teacher(), r.lng("homeworkId"));
            Date deadline = Store.parseTime(r.str("deadline", ""));
            if (deadline == null) throw new BackendServer.Fail("时间格式有误");
            if (!deadline.after(new Date())) throw new BackendServer.Fail("截止时间必须晚于当前时间");
            hw.deadline = format(deadline);
            return null;
        });

        srv.route("mapi/homework/expeditingHomework", r -> {
            Store.Homework hw = ownHomework(s, r.teacher(), r.lng("homeworkId"));
            Store.ClassRoom c = s.classes.get(hw.classId);
            List<Store.User> waiting = new ArrayList<Store.User>();
            for (Store.User st : s.students(c)) if (!hw.subs.containsKey(st.id)) waiting.add(st);
            if (waiting.isEmpty()) throw new BackendServer.Fail("全班同学都已提交");
            hw.reminders++;
            Notices.homeworkReminded(c, hw, waiting);
            return new BackendServer.Coded(1, "已提醒" + waiting.size() + "位同学尽快提交", null);
        });

        srv.route("mapi/homework/delete", r -> {
            ownHomework(s, r.teacher(), r.lng("homeworkId")).deleted = true;
            return "作业已删除";
        });
    }

    /** Every teacher has a storage for collected questions and one for own photo questions. */
    static void defaultStorages(Store s, Store.User u) {
        Store.Storage collect = new Store.Storage();
        collect.id = s.newId();
        collect.teacherId = u.id;
        collect.name = "我的收藏";
        collect.type = 0;
        s.storages.put(collect.id, collect);
        Store.Storage photo = new Store.Storage();
        photo.id = s.newId();
        photo.teacherId = u.id;
        photo.name = "拍照出题";
        photo.type = 1;
        s.storages.put(photo.id, photo);
    }

    /** The user's book of a sectionSubject (saved, else the first one): id, name, version id, version name. */
    static String[] book(Store s, Store.User u, String ss) {
        if (u.books.containsKey(ss)) return u.books.get(ss);
        for (Store.BookVersion v : s.seed.bookVersions) {
            if (v.sectionSubject.equals(ss) && !v.bookList.isEmpty()) {
                Store.Book b = v.bookList.get(0);
                return new String[]{"" + b.id, b.name, "" + v.versionId, v.versionName};
            }
        }
        return null;
    }

    static Map<String, Object> chapterJson(Store s, Store.Chapter c, Store.User viewer) {
        boolean leaf = true;
        for (Store.Chapter o : s.chapters.values()) leaf &= o.parentId != c.id;
        int count = pool(s, viewer, c.sectionSubject, s.chapterTree(c.id), false).size();
        return Store.obj("id", c.id, "parentId", c.parentId, "name", c.name, "level", c.level, "orderNo", String.valueOf(c.orderNo),
                "tutoringId", 0, "sectionSubject", c.sectionSubject, "bookId", c.bookId, "questionCount", count, "isLeaf", leaf ? 1 : 0);
    }

    /** Questions of the bank (and the viewer's own) under these chapters or knowledge points. */
    static List<Store.Question> pool(Store s, Store.User viewer, String ss, Set<Long> nodes, boolean byKnow) {
        List<Store.Question> list = new ArrayList<Store.Question>();
        for (Store.Question q : s.questions.values()) {
            if (q.from != 0 && (viewer == null || q.ownerId != viewer.id)) continue;
            if (!ss.isEmpty() && !q.ss.equals(ss)) continue;
            if (nodes.contains(byKnow ? q.knowId : q.chapterId)) list.add(q);
        }
        return list;
    }

    /**
     * Draws a homework: for each "node:count" of questionParamMaps, count questions under that
     * chapter or knowledge point, objective ones first while objCount lasts, the asked difficulty
     * first.
     */
    private static Object draw(Store s, Req r, boolean byKnow) {
        Store.User u = r.teacher();
        String ss = r.str("sectionSubject", "");
        String difficulty = r.str("difficulty", "");
        long objLeft = r.lng("objCount", 0);
        Set<Long> taken = new LinkedHashSet<Long>();
        for (String item : r.str("questionParamMaps", "").split(",")) {
            String[] f = item.split(":");
            if (f.length < 2 || f[0].trim().isEmpty()) continue;
            long node = parse(f[0]);
            int count = (int) parse(f[1]);
            List<Store.Question> pool = pool(s, u, ss, byKnow ? s.knowTree(node) : s.chapterTree(node), byKnow);
            Collections.shuffle(pool, s.random);
            for (int i = 0; i < count; i++) {
                Store.Question best = null;
                int bestScore = -1;
                for (Store.Question q : pool) {
                    if (taken.contains(q.id)) continue;
                    boolean objective = !q.type.equals("2");
                    int score = (objective == objLeft > 0 ? 2 : 0) + (q.difficulty.equals(difficulty) ? 1 : 0);
                    if (score > bestScore) {
                        best = q;
                        bestScore = score;
                    }
                }
                if (best == null) break;
                taken.add(best.id);
                if (!best.type.equals("2")) objLeft--;
            }
        }
        if (taken.isEmpty()) throw new BackendServer.Fail("所选范围内暂无题目");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Long id : taken) {
            Map<String, Object> json = s.questionJson(s.question(id), u, true);
            json.put("no", list.size() + 1);
            list.add(json);
        }
        return list;
    }

    private static Map<String, Object> choiceStats(Store.Homework hw, Store.HwQuestion hq) {
        Map<String, Integer> chosen = new TreeMap<String, Integer>();
        int right = 0;
        for (Store.Submission sub : hw.subs.values()) {
            Store.Answer a = StudentApi.answer(sub, hq.no);
            if (a == null) continue;
            if ("1".equals(a.result)) right++;
            if (a.answered) chosen.put(a.myAnswer, chosen.containsKey(a.myAnswer) ? chosen.get(a.myAnswer) + 1 : 1);
        }
        List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> e : chosen.entrySet()) options.add(Store.obj("questionResult", e.getKey(), "count", e.getValue()));
        int submitted = hw.subs.size();
        return Store.obj("no", hq.no, "questionId", hq.questionId, "submitCount", submitted, "rightCount", right,
                "rightRate", submitted == 0 ? 0.0 : Math.round(right * 1000.0 / submitted) / 10.0, "statisticsInfoList", options);
    }

    static Store.Homework ownHomework(Store s, Store.User t, long id) {
        Store.Homework hw = s.homeworks.get(id);
        if (hw == null || hw.deleted) throw new BackendServer.Fail("作业不存在或已删除");
        if (hw.teacherId != t.id) throw new BackendServer.Fail("无权操作该作业");
        return hw;
    }

    private static Store.Storage storage(Store s, Store.User t, long id) {
        Store.Storage st = s.storages.get(id);
        if (st == null || st.deleted || st.teacherId != t.id) throw new BackendServer.Fail("题集不存在");
        return st;
    }

    /** Ids of a list like "1,2", "1:3:4;2:5:6" (the part before each ':'). */
    static List<Long> ids(String list) {
        List<Long> out = new ArrayList<Long>();
        if (list == null) return out;
        for (String item : list.split("[,;]")) {
            String id = item.split(":")[0].trim();
            if (id.isEmpty() || id.equals("null")) continue;
            try {
                out.add(Long.parseLong(id));
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    static long parse(String n) {
        try {
            return Long.parseLong(n.trim());
        } catch (NumberFormatException e) {
            throw new BackendServer.Fail("参数有误：" + n);
        }
    }

    static String format(Date d) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }
}
