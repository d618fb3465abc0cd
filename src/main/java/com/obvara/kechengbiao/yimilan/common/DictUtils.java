/*
 * Holds shared code values for gender, user type, a WeChat client error, question types, answer
 * results, user actions and difficulty levels as public static final fields.
 */
package com.obvara.kechengbiao.yimilan.common;

public class DictUtils {
	
	public static final int Gender_Man = 1;
	/**
	 * Woman is 0, so an int gender left at its default of 0 matches Gender_Woman.
	 */
	public static final int Gender_Woman = 0;

	// 用户类型
	public static final int AppType_Teacher = 1;
	public static final int AppType_Student = 3;
	
	// 客户端不存在
	public static final int Wechat_ClientNot_Exist = 1110;
	
	//题目类型
	public static final int QuestionType_radio = 0;
	public static final int QuestionType_Muliple = 1;
	public static final int QuestionType_Answer = 2;
	
	// 题目结果
	public static final String QuestionResult_Error = "0";
	/**
	 * Result codes are Strings, so compare them with equals rather than ==.
	 */
	public static final String QuestionResult_Right = "1";
	public static final String QuestionResult_HALF = "2";
	public static final String QuestionResult_Waitting = "-1";

	// 用户结果
	public static final int User_Register = 1;
	public static final int User_Login = 2;
	
	// 难度
	public static final String Question_Difficulty1 = "1";
	/**
	 * Difficulty levels are also Strings, not ints.
	 */
	public static final String Question_Difficulty2 = "2";
	public static final String Question_Difficulty3 = "3";
	
}
