/*
 * Backend replacement, system notifications: what the server tells users through the chat
 * replacement (com.easemob.chat), as the app's SystemMsgActivity reads it: text messages from the
 * system chat account with the attributes typename, color, directtype and params (JSON).
 */
package backend;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

final class Notices {
    /** The chat account of the system notifications (the app's ChatApp.SYSTEM_USER_ID). */
    static final String SYSTEM = "system";

    /** Tells each student of the class of a homework published to it now (directtype 1 opens it). */
    static void homeworkPublished(Store s, Store.ClassRoom c, Store.Homework hw) {
        if (!Store.passed(hw.publishedTime)) return;
        for (Store.User st : s.students(c)) {
            EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            m.setFrom(SYSTEM);
            m.setReceipt(String.valueOf(st.id));
            m.addBody(new TextMessageBody(c.name + "布置了新作业《" + hw.name + "》，请在" + hw.deadline + "前完成"));
            m.setAttribute("typename", "作业通知");
            m.setAttribute("color", 0xFF3F9FE0);
            m.setAttribute("directtype", 1);
            m.setAttribute("params", "{\"classId\":" + c.id + ",\"homeworkId\":" + hw.id + "}");
            EMChatManager.getInstance().deliver(String.valueOf(st.id), m);
        }
    }
}
