package com.obvara.kechengbiao.yimilan.message;

/**
 * Integer codes for teacher-side message intents.
 */
public class IntentType {
   public final static int TEACHER_PUBLISH_HOMEWORK = 0; //教师 发布作业
   public final static int TEACHER_CALL_HOMEWORK = 1; //教师 催交作业
   public final static int TEACHER_CLICK_A_LIKE = 2; //教师 赞
}
