/*
 * Holds string constants for the message code: an account-removed flag, item names for new
 * friends, groups, chat rooms and robots, three message attribute keys and one key prefix.
 */
package com.obvara.kechengbiao.yimilan.message;

public class Constant {
    public static final String ACCOUNT_REMOVED = "account_removed";
    
    // 用户名和群组常量
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";

    public static final String CHAT_ROBOT = "item_robots";

    public final static String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype"; 
	public final static String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public final static String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	
	public static final String qnt_update_time_ = "qnt_update_time_";

}
