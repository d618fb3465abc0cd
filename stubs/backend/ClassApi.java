/*
 * Backend replacement, classes area: classes (create, rename, join, quit, dissolve, lists,
 * search), members and contacts, share texts and invitations.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ClassApi {

    static void register(final BackendServer srv) {
        final Store s = srv.store;

        srv.route("mapi/classinfo/add", r -> {
            Store.User t = r.teacher();
            Store.Dict grade = s.dict(r.str("gradeId", ""));
            if (grade == null || !"grades".equals(grade.type)) throw new BackendServer.Fail("请选择年级");
            String tag = r.str("tag", "");
            if (tag.isEmpty()) throw new BackendServer.Fail("请选择班级");
            if (s.dict(t.subjectId) == null) throw new BackendServer.Fail("请先完善个人资料");
            String name = "1".equals(r.str("isDefine")) ? tag : grade.name + tag;
            for (Store.ClassRoom c : s.classes.values()) {
                if (!c.deleted && c.teacherId == t.id && c.name.equals(name)) throw new BackendServer.Fail("该班级已存在");
            }
            Store.ClassRoom c = new Store.ClassRoom();
            c.id = s.newId();
            c.teacherId = t.id;
            c.gradeId = grade.id;
            c.subjectId = t.subjectId;
            c.tag = tag;
            c.name = name;
            c.code = newCode(s);
            c.created = c.updated = Store.now();
            s.classes.put(c.id, c);
            Notices.groupChanged(s, c);
            return classJson(s, c);
        });

        srv.route("mapi/classinfo/update", r -> {
            Store.User t = r.teacher();
            Store.ClassRoom c = ownClass(s, t, r.lng("id"));
            String allow = r.str("isAllowJoin", null);
            if (allow != null && r.str("tag") == null) {
                c.allowJoin = allow.equals("1") || allow.equalsIgnoreCase("true");
                c.updated = Store.now();
                return c.allowJoin ? "已允许新同学加入" : "已禁止新同学加入";
            }
            Store.Dict grade = s.dict(r.str("gradeId", c.gradeId));
            if (grade == null || !"grades".equals(grade.type)) throw new BackendServer.Fail("请选择年级");
            String tag = r.str("tag", "");
            if (tag.isEmpty()) throw new BackendServer.Fail("请选择班级");
            String name = "1".equals(r.str("isDefine")) ? tag : grade.name + tag;
            for (Store.ClassRoom o : s.classes.values()) {
                if (o != c && !o.deleted && o.teacherId == t.id && o.name.equals(name)) throw new BackendServer.Fail("该班级已存在");
            }
            c.gradeId = grade.id;
            c.tag = tag;
            c.name = name;
            c.updated = Store.now();
            return c.name;
        });

        srv.route("mapi/classinfo/get", r -> {
            r.user();
            Store.ClassRoom c = s.classes.get(r.lng("id"));
            if (c == null || c.deleted) throw new BackendServer.Fail("班级不存在");
            return classJson(s, c);
        });

        srv.route("mapi/classinfo/getByClassNo", r -> {
            r.user();
            String no = r.str("classNo", "");
            for (Store.ClassRoom c : s.classes.values()) if (!c.deleted && c.code.equals(no)) return classJson(s, c);
            return null;
        });

        srv.route("mapi/classinfo/getListByTeacherId", r -> {
            long teacherId = r.lng("teacherId", r.user().id);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.ClassRoom c : s.classes.values()) if (c.teacherId == teacherId) list.add(classJson(s, c));
            return list;
        });

        srv.route("mapi/classinfo/join", r -> {
            Store.User u = r.student();
            Store.ClassRoom c = s.classes.get(r.lng("classId"));
            if (c == null || c.deleted) throw new BackendServer.Fail("班级不存在");
            Store.Member m = c.members.get(u.id);
            if (m != null && m.active) throw new BackendServer.Fail("你已经是该班级的成员了");
            if (!c.allowJoin) throw new BackendServer.Fail("该班级已禁止新同学加入");
            if (m == null) {
                m = new Store.Member();
                m.studentId = u.id;
                c.members.put(u.id, m);
            }
            m.active = true;
            m.joined = Store.now();
            c.updated = Store.now();
            Notices.groupChanged(s, c);
            return "加入班级成功";
        });

        srv.route("mapi/classinfo/quit", r -> {
            Store.User u = r.user();
            Store.ClassRoom c = s.classes.get(r.lng("classId"));
            long studentId = r.lng("studentId", u.id);
            if (c == null || c.deleted) throw new BackendServer.Fail("班级不存在");
            if (u.id != studentId && u.id != c.teacherId) throw new BackendServer.Fail("无权操作该班级");
            Store.Member m = c.members.get(studentId);
            if (m == null || !m.active) throw new BackendServer.Fail("该学生不在班级中");
            m.active = false;
            c.updated = Store.now();
            Notices.groupChanged(s, c);
            return u.id == studentId ? "已退出班级" : "已将该学生移出班级";
        });

        srv.route("mapi/classinfo/dissolve", r -> {
            Store.ClassRoom c = ownClass(s, r.teacher(), r.lng("classId"));
            c.deleted = true;
            c.updated = Store.now();
            for (Store.Homework hw : s.homeworks.values()) if (hw.classId == c.id) hw.deleted = true;
            Notices.groupChanged(s, c);
            return "班级已解散";
        });

        srv.route("mapi/classinfo/getListByStudentId", r -> {
            Store.User u = r.student();
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.ClassRoom c : s.classes.values()) {
                Store.Member m = c.members.get(u.id);
                if (m != null) list.add(studentClassJson(s, c, u, c.deleted || !m.active));
            }
            return list;
        });

        srv.route("mapi/classinfo/getStudentList", r -> {
            r.user();
            Store.ClassRoom c = s.classes.get(r.lng("classId"));
            if (c == null || c.deleted) throw new BackendServer.Fail("班级不存在");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.User st : s.students(c)) list.add(Store.contact(st));
            return list;
        });

        srv.route("mapi/student/getTeacherList", r -> {
            Store.User u = r.student();
            Map<Long, Map<String, Object>> teachers = new LinkedHashMap<Long, Map<String, Object>>();
            for (Store.ClassRoom c : s.classes.values()) {
                Store.Member m = c.members.get(u.id);
                if (!c.deleted && m != null && m.active && s.users.containsKey(c.teacherId)) {
                    teachers.put(c.teacherId, Store.contact(s.users.get(c.teacherId)));
                }
            }
            return new ArrayList<Map<String, Object>>(teachers.values());
        });

        srv.route("mapi/teacher/getStudentList", r -> {
            Store.User t = r.teacher();
            Map<Long, Map<String, Object>> students = new LinkedHashMap<Long, Map<String, Object>>();
            for (Store.ClassRoom c : s.classes.values()) {
                if (c.deleted || c.teacherId != t.id) continue;
                for (Store.User st : s.students(c)) students.put(st.id, Store.contact(st));
            }
            return new ArrayList<Map<String, Object>>(students.values());
        });

        srv.route("mapi/searchclass/searchClass", r -> {
            r.user();
            String words = r.str("content", "");
            if (words.isEmpty()) throw new BackendServer.Fail("请输入班级号或老师姓名");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.ClassRoom c : s.classes.values()) {
                Store.User t = s.users.get(c.teacherId);
                if (!c.deleted && (c.code.equals(words) || c.name.contains(words) || t != null && t.name.contains(words))) {
                    list.add(searchJson(s, c));
                }
            }
            return r.page(list, 10);
        });

        srv.route("mapi/searchclass/getRecommendClass", r -> {
            Store.User u = r.user();
            List<Map<String, Object>> same = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> other = new ArrayList<Map<String, Object>>();
            for (Store.ClassRoom c : s.classes.values()) {
                Store.Member m = c.members.get(u.id);
                Store.User t = s.users.get(c.teacherId);
                if (c.deleted || !c.allowJoin || m != null && m.active || t == null) continue;
                (t.schoolId.equals(u.schoolId) ? same : other).add(searchJson(s, c));
            }
            same.addAll(other);
            return r.page(same, 10);
        });

        srv.route("mapi/classshare/getShareList", r -> {
            r.user();
            Store.ClassRoom c = s.classes.get(r.lng("classId"));
            if (c == null || c.deleted) throw new BackendServer.Fail("班级不存在");
            Store.User t = s.users.get(c.teacherId);
            return shares(s, "class", "{teacher}", t == null ? "" : t.name, "{class}", c.name, "{code}", c.code);
        });

        srv.route("mapi/homeworkshare/shareHomework", r -> {
            r.user();
            Store.Homework hw = s.homeworks.get(r.lng("homeworkId"));
            if (hw == null || hw.deleted) throw new BackendServer.Fail("作业不存在");
            Store.ClassRoom c = s.classes.get(hw.classId);
            int total = s.students(c).size();
            return shares(s, "homework", "{homework}", hw.name, "{class}", c.name, "{submit}", String.valueOf(hw.subs.size()),
                    "{total}", String.valueOf(total), "{rate}", String.valueOf(Math.round(StudentApi.classRate(hw))));
        });

        srv.route("mapi/homework/checkTeacher", r -> {
            Store.User t = r.teacher();
            for (Store.ClassRoom c : s.classes.values()) {
                if (!c.deleted && c.teacherId == t.id && s.students(c).isEmpty()) {
                    return Store.obj("code", 1, "classInfoVo", classJson(s, c));
                }
            }
            return Store.obj("code", 0);
        });

        srv.route("mapi/invite/addRecord", r -> {
            bindInviter(s, r.user(), r.need("inviteCode"));
            return "邀请码填写成功";
        });

        srv.route("mapi/invite/getMyRecords", r -> {
            Store.User u = r.user();
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.User x : s.users.values()) if (x.inviterId == u.id) list.add(Store.contact(x));
            return r.page(list, 10);
        });

        srv.route("mapi/invite/getShareInfo", r -> {
            Store.User u = r.user();
            return Store.obj("isInvited", u.inviterId != 0, "inviteShareDesc", s.seed.share.get("inviteDesc").get(0).get("description"),
                    "appDownloadUrl", srv.baseUrl() + "/page/download.html", "inviteCode", inviteCode(u),
                    "inviteShareList", shares(s, "invite", "{inviteCode}", inviteCode(u)));
        });
    }

    static Store.ClassRoom ownClass(Store s, Store.User t, long classId) {
        Store.ClassRoom c = s.classes.get(classId);
        if (c == null || c.deleted) throw new BackendServer.Fail("班级不存在");
        if (c.teacherId != t.id) throw new BackendServer.Fail("无权操作该班级");
        return c;
    }

    private static String newCode(Store s) {
        while (true) {
            String code = String.valueOf(100000 + s.random.nextInt(900000));
            boolean used = false;
            for (Store.ClassRoom c : s.classes.values()) used |= c.code.equals(code);
            if (!used) return code;
        }
    }

    /** ClassInfo (teacher side). */
    static Map<String, Object> classJson(Store s, Store.ClassRoom c) {
        Store.User t = s.users.get(c.teacherId);
        return Store.obj("id", c.id, "code", c.code, "name", c.name, "tag", c.tag, "gradeId", Long.valueOf(c.gradeId),
                "gradeName", s.dictName(c.gradeId), "teacherId", c.teacherId, "teacherName", t == null ? "" : t.name,
                "subjectId", Long.valueOf(c.subjectId), "subjectName", s.dictName(c.subjectId), "studentCount", s.students(c).size(),
                "isAllowJoin", c.allowJoin, "createdTime", c.created, "updatedTime", c.updated, "avatar", t == null ? "" : t.avatar,
                "imGroupId", Notices.group(c), "isDeleted", c.deleted);
    }

    /** StudentClass: a class as one of its students sees it, with its homework to do. */
    static Map<String, Object> studentClassJson(Store s, Store.ClassRoom c, Store.User u, boolean deleted) {
        Map<String, Object> m = classJson(s, c);
        int unsubmitted = 0;
        Store.Homework latest = null;
        for (Store.Homework hw : s.visibleHomeworks(c.id)) {
            if (!hw.subs.containsKey(u.id)) unsubmitted++;
            latest = hw;
        }
        m.put("unsubmitCount", deleted ? 0 : unsubmitted);
        m.put("latestHomeWorkId", latest == null ? 0 : latest.id);
        m.put("latestHomeWorkDes", latest == null ? "" : latest.name + ",共" + latest.questions.size() + "题");
        m.put("timestampHomework", latest == null ? "" : latest.publishedTime);
        m.put("isDeleted", deleted);
        return m;
    }

    private static Map<String, Object> searchJson(Store s, Store.ClassRoom c) {
        Store.User t = s.users.get(c.teacherId);
        Store.School school = t == null ? null : s.school(t.schoolId);
        return Store.obj("classId", c.id, "classCode", c.code, "className", c.name, "teacherName", t == null ? "" : t.name,
                "subjectName", s.dictName(c.subjectId), "schoolName", school == null ? "" : school.name,
                "avatar", t == null ? "" : t.avatar, "isAudit", school != null ? 1 : 0);
    }

    /** The three share texts (SMS, QQ, WeChat) of a kind, with the placeholders filled in. */
    static List<Map<String, Object>> shares(Store s, String kind, String... kv) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, String> tpl : s.seed.share.get(kind)) {
            String title = tpl.get("title"), text = tpl.get("description");
            for (int i = 0; i + 1 < kv.length; i += 2) {
                title = title.replace(kv[i], kv[i + 1]);
                text = text.replace(kv[i], kv[i + 1]);
            }
            list.add(Store.obj("title", title, "description", text, "directUrl", s.srv.baseUrl() + "/page/download.html",
                    "imageUrl", s.srv.baseUrl() + "/static/logo.png"));
        }
        return list;
    }

    static String inviteCode(Store.User u) {
        return Long.toString(u.id, 36).toUpperCase();
    }

    /** Binds the owner of this invite code as the user's inviter; the inviter gets the bonus. */
    static void bindInviter(Store s, Store.User u, String code) {
        if (u.inviterId != 0) throw new BackendServer.Fail("您已经填写过邀请码");
        Store.User inviter = null;
        for (Store.User x : s.users.values()) if (inviteCode(x).equalsIgnoreCase(code.trim())) inviter = x;
        if (inviter == null) throw new BackendServer.Fail("邀请码不存在");
        if (inviter == u) throw new BackendServer.Fail("不能填写自己的邀请码");
        u.inviterId = inviter.id;
        Double amount = s.seed.bonus.get("invite");
        if (amount != null) inviter.bonus += amount;
    }
}
