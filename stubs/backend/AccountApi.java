/*
 * Backend replacement, account area: SMS code, sign-in (code, password, third-party id,
 * automatic), profile, password, dictionaries, schools, school config, version check, CSS, QQ,
 * hotline, bonus, feedback and the QNT identity.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class AccountApi {

    static void register(final BackendServer srv) {
        final Store s = srv.store;

        srv.route("mapi/userinfo/v2/getAuthCode", r -> {
            String mobile = r.str("mobile", "");
            if (!mobile.matches("1\\d{10}")) throw new BackendServer.Fail("请输入正确的手机号");
            String code = String.valueOf(1000 + s.random.nextInt(9000));
            s.smsCodes.put(mobile, code);
            System.out.println("[backend] SMS to " + mobile + ": 验证码 " + code);
            return Store.obj("holdtime", "60");
        });

        srv.route("mapi/userinfo/loginAndRegister", r -> {
            String mobile = r.str("mobile", "");
            if (!mobile.matches("1\\d{10}")) throw new BackendServer.Fail("请输入正确的手机号");
            checkCode(s, mobile, r.str("authCode", ""));
            int role = r.num("roleType", 1);
            Store.User u = null;
            for (Store.User x : s.users.values()) if (mobile.equals(x.mobile) && x.roleType == role) u = x;
            if (u == null) {
                u = newUser(s, role);
                u.mobile = mobile;
            }
            return login(s, r, u);
        });

        srv.route("mapi/userinfo/loginByPWD", r -> {
            String name = r.str("loginName", "");
            String pwd = r.str("password", "");
            int role = r.num("roleType", 1);
            for (Store.User x : s.users.values()) {
                if (x.roleType != role || !(name.equals(x.mobile) || name.equals("user" + x.id))) continue;
                if (x.password == null) throw new BackendServer.Fail("该账号还未设置密码，请用验证码登录");
                if (!x.password.equals(pwd)) break;
                return login(s, r, x);
            }
            throw new BackendServer.Fail("用户名或密码错误");
        });

        srv.route("mapi/userinfo/loginAndRegisterByOpenId", r -> {
            String openId = r.need("openId");
            int role = r.num("roleType", 1);
            Store.User u = null;
            for (Store.User x : s.users.values()) if (openId.equals(x.openId) && x.roleType == role) u = x;
            if (u == null) {
                u = newUser(s, role);
                u.openId = openId;
                u.avatar = r.str("avatar", "");
            }
            return login(s, r, u);
        });

        srv.route("mapi/userinfo/v2/autoLogin", r -> {
            Store.User u = s.userById(r.str("userId"));
            String dtoken = r.str("dtoken", "");
            if (u == null || u.dtoken == null || !u.dtoken.equals(dtoken)) throw new BackendServer.Fail("自动登录失败，请重新登录");
            return login(s, r, u);
        });

        srv.route("mapi/userinfo/getUserInfo", r -> s.userJson(r.user(), false));

        srv.route("mapi/userinfo/getUserInfoById", r -> {
            Store.User u = s.userById(r.str("userId"));
            if (u == null) throw new BackendServer.Fail("用户不存在");
            return Store.contact(u);
        });

        srv.route("mapi/userinfo/updateUserInfo", r -> {
            Store.User u = r.user();
            String userId = r.str("userId");
            if (userId != null && !userId.equals(String.valueOf(u.id))) throw new BackendServer.Fail("无权修改他人资料");
            String attachmentId = r.str("attachmentId", null);
            if (attachmentId != null) {
                Store.Attachment a = s.attachments.get(r.lng("attachmentId"));
                if (a == null) throw new BackendServer.Fail("头像上传失败，请重试");
                u.avatar = (String) s.attachmentJson(a).get("url");
                return s.userJson(u, false);
            }
            // Phone sign-in sends the name saved from a third-party sign-in, empty otherwise.
            String name = r.str("name", "");
            if (name.isEmpty()) name = u.name == null ? "" : u.name;
            String sectionId = r.str("sectionId", "");
            Store.Dict section = s.dict(sectionId);
            if (section == null || !"sections".equals(section.type)) throw new BackendServer.Fail("请选择学段");
            String subjectId = r.str("subjectId", "");
            if (u.roleType == 1) {
                Store.Dict subject = s.dict(subjectId);
                if (subject == null || !"subjects".equals(subject.type)) throw new BackendServer.Fail("请选择学科");
            }
            String schoolId = r.str("schoolId", "");
            // An empty school id is the "skip this step" of the profile screens.
            if (!schoolId.isEmpty() && s.school(schoolId) == null) throw new BackendServer.Fail("请选择学校");
            String inviterCode = r.str("inviterCode", null);
            if (inviterCode != null && u.inviterId == 0) ClassApi.bindInviter(s, u, inviterCode);
            u.name = name;
            u.gender = r.num("gender", u.gender);
            u.sectionId = sectionId;
            if (u.roleType == 1) u.subjectId = subjectId;
            u.schoolId = schoolId;
            u.isupdated = "1";
            return s.userJson(u, false);
        });

        srv.route("mapi/userinfo/changePwdByMobile", r -> {
            String mobile = r.str("mobile", "");
            String pwd = r.str("pwd", "");
            List<Store.User> owners = new ArrayList<Store.User>();
            for (Store.User x : s.users.values()) if (mobile.equals(x.mobile)) owners.add(x);
            if (owners.isEmpty()) throw new BackendServer.Fail("该手机号还未注册");
            if (pwd.isEmpty()) throw new BackendServer.Fail("请输入新密码");
            checkCode(s, mobile, r.str("authCode", ""));
            for (Store.User x : owners) x.password = pwd;
            return "密码设置成功";
        });

        srv.route("mapi/userinfo/changePwdByPwd", r -> {
            Store.User u = r.user();
            if (u.password == null || !u.password.equals(r.str("oldPwd", ""))) throw new BackendServer.Fail("原密码错误");
            String pwd = r.str("newPwd", "");
            if (pwd.isEmpty()) throw new BackendServer.Fail("请输入新密码");
            u.password = pwd;
            return null;
        });

        srv.route("mapi/userinfo/getUserExInfo", r -> {
            Store.User u = s.userById(r.str("userId"));
            if (u == null) u = r.user();
            return Store.obj("bonusTotalAmount", String.valueOf(u.bonus));
        });

        srv.route("mapi/system/qq", r -> s.seed.qq);
        srv.route("mapi/system/hotline", r -> s.seed.hotline);
        srv.route("mapi/common/getCssUrl", r -> srv.baseUrl() + "/page/question.css");

        srv.route("mapi/common/getDics", r -> Store.obj("subjects", items(s.seed.subjects), "sections", items(s.seed.sections),
                "grades", items(s.seed.grades), "errorTypes", items(s.seed.errorTypes), "regions", items(s.seed.regions),
                "paperType", items(s.seed.paperType)));

        srv.route("mapi/app/checkVersion", r -> {
            Store.Version v = s.seed.version;
            if (v.versionCode <= r.num("appVersion", 0)) return new BackendServer.Coded(2, "已是最新版本", null);
            return Store.obj("appId", 1, "createdTime", Store.now(), "appName", v.appName, "appType", r.num("appType", -1),
                    "deviceType", "android", "versionCode", v.versionCode, "versionName", v.versionName,
                    "versionReadme", v.versionReadme, "url", srv.baseUrl() + "/download/" + v.fullName, "fullName", v.fullName,
                    "downloadCount", v.downloadCount);
        });

        srv.route("mapi/school/getConfigInfo", r -> {
            Store.School sc = s.school(r.str("schoolId", ""));
            if (sc == null) throw new BackendServer.Fail("学校不存在");
            return Store.obj("schoolId", sc.id, "logo", srv.baseUrl() + "/static/logo.png",
                    "aboutMe", sc.about == null ? "" : srv.baseUrl() + "/page/" + sc.about,
                    "splashPage", "360x640|" + srv.baseUrl() + "/static/splash.png");
        });

        srv.route("mapi/school/getListByKeywords", r -> {
            String words = r.str("keywords", "");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.School sc : schoolsOf(s, r.str("sectionId", null))) if (sc.name.contains(words)) list.add(school(sc));
            return r.page(list, 15);
        });

        srv.route("mapi/school/getListByLngAndLat", r -> {
            final double lng = r.dbl("longitude", 0), lat = r.dbl("latitude", 0);
            List<Store.School> near = schoolsOf(s, r.str("sectionId", null));
            Collections.sort(near, new Comparator<Store.School>() {
                @Override
                public int compare(Store.School a, Store.School b) {
                    return Double.compare(dist(a, lng, lat), dist(b, lng, lat));
                }
            });
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.School sc : near) list.add(school(sc));
            return r.page(list, 15);
        });

        srv.route("mapi/feedback/add", r -> {
            String content = r.str("content", "");
            if (content.isEmpty()) throw new BackendServer.Fail("请输入反馈内容");
            Store.User u = r.userOrNull();
            s.feedback.add(new java.util.HashMap<String, String>(r.params));
            s.feedback.get(s.feedback.size() - 1).put("userId", u == null ? "" : String.valueOf(u.id));
            return null;
        });

        srv.route("mapi/qnt/getQNTIdentity", r -> isQnt(r.user()) ? "1" : "0");
        srv.route("mapi/qnt/setQNTIdentity", r -> {
            Store.User u = r.user();
            u.qnt = true;
            return "1";
        });
    }

    /** A QNT user: marked by setQNTIdentity, or a user of the QNT school. */
    static boolean isQnt(Store.User u) {
        return u.qnt || "308899".equals(u.schoolId);
    }

    private static void checkCode(Store s, String mobile, String code) {
        String sent = s.smsCodes.get(mobile);
        if (sent == null) throw new BackendServer.Fail("请先获取验证码");
        if (!sent.equals(code)) throw new BackendServer.Fail("验证码错误");
        s.smsCodes.remove(mobile);
    }

    private static Store.User newUser(Store s, int role) {
        Store.User u = new Store.User();
        u.id = s.newId();
        u.roleType = role == 3 ? 3 : 1;
        u.created = Store.now();
        s.users.put(u.id, u);
        if (u.roleType == 1) TeacherApi.defaultStorages(s, u);
        return u;
    }

    /** A new session: token as cookie and in data.token; the device token for automatic sign-in. */
    private static Map<String, Object> login(Store s, Req r, Store.User u) {
        u.token = s.newToken();
        if (u.dtoken == null) u.dtoken = s.newToken();
        if (u.impd == null) u.impd = Long.toHexString(s.random.nextLong());
        s.usersByToken.put(u.token, u);
        r.setCookies.add("token=" + u.token + "; Path=/");
        return s.userJson(u, true);
    }

    private static List<Map<String, Object>> items(List<Store.Dict> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Store.Dict d : list) out.add(Store.enumItem(d));
        return out;
    }

    private static List<Store.School> schoolsOf(Store s, String sectionId) {
        List<Store.School> list = new ArrayList<Store.School>();
        for (Store.School sc : s.seed.schools) if (sectionId == null || sectionId.isEmpty() || sc.sections.contains(sectionId)) list.add(sc);
        return list;
    }

    private static Map<String, Object> school(Store.School sc) {
        return Store.obj("id", sc.id, "codeType", "school", "name", sc.name, "sectionId", "", "code", "", "isDeleted", false);
    }

    private static double dist(Store.School sc, double lng, double lat) {
        return (sc.lng - lng) * (sc.lng - lng) + (sc.lat - lat) * (sc.lat - lat);
    }
}
