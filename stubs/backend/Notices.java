/*
 * Backend replacement, system notifications and class groups: what the server tells users through
 * the chat replacement (com.easemob.chat), as the app's SystemMsgActivity reads it: text messages
 * from the system chat account with the attributes typename, color, directtype and params (JSON);
 * and the members of each class's chat group, which the chat replacement delivers group messages to.
 */
package backend;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Notices {
    /** The chat account of the system notifications (the app's ChatApp.SYSTEM_USER_ID). */
    static final String SYSTEM = "system";

    /** Tells each student of the class of a homework published to it now (directtype 1 opens it). */
    static void homeworkPublished(Store s, Store.ClassRoom c, Store.Homework hw) {
        if (!Store.passed(hw.publishedTime)) return;
        for (Store.User st : s.students(c)) {
            homework(st, c, hw, "作业通知", 1, c.name + "布置了新作业《" + hw.name + "》，请在" + hw.deadline + "前完成");
        }
    }

    /** Reminds the students who have not handed the homework in (directtype 2 opens it). */
    static void homeworkReminded(Store.ClassRoom c, Store.Homework hw, List<Store.User> waiting) {
        for (Store.User st : waiting) {
            homework(st, c, hw, "催交通知", 2, "老师提醒你尽快提交" + c.name + "的作业《" + hw.name + "》，截止时间" + hw.deadline);
        }
    }

    private static void homework(Store.User st, Store.ClassRoom c, Store.Homework hw, String typename, int directtype, String text) {
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setFrom(SYSTEM);
        m.setReceipt(String.valueOf(st.id));
        m.addBody(new TextMessageBody(text));
        m.setAttribute("typename", typename);
        m.setAttribute("color", 0xFF3F9FE0);
        m.setAttribute("directtype", directtype);
        m.setAttribute("params", "{\"classId\":" + c.id + ",\"homeworkId\":" + hw.id + "}");
        EMChatManager.getInstance().deliver(String.valueOf(st.id), m);
    }

    /** The chat group of a class (ClassInfo.imGroupId). */
    static String group(Store.ClassRoom c) {
        return "g" + c.id;
    }

    /** The class's group now holds its teacher and the students who have not left; none once dissolved. */
    static void groupChanged(Store s, Store.ClassRoom c) {
        Set<String> members = new HashSet<String>();
        if (!c.deleted) {
            members.add(String.valueOf(c.teacherId));
            for (Store.User st : s.students(c)) members.add(String.valueOf(st.id));
        }
        EMChatManager.getInstance().setGroupMembers(group(c), members);
    }
}
