/*
 * Holds the request paths of a server API as string constants, grouped by feature: user center and
 * login, classes, homework, error books, notes, question storage, exercises, invitations and small
 * lookups. No value holds a scheme or host, so a base address has to be put in front of a path
 * before a request can be made. Each path sits under a mapi segment. Some operations have a plain
 * route and a v2 or vtemp route, each kept in its own constant. The class has no state and needs
 * no call order.
 */
package com.obvara.kechengbiao.yimilan.common;

/**
 * Holds only static final members, so adding an endpoint means adding one constant here, and every
 * reader sees the same value.
 */
public class YMLURL {

	/**
	 * Two categories, PASSPORT and YML. None of the path constants below refers to either value,
	 * so this class does not record which category a path belongs to.
	 */
	public static enum URLTYPE {
		/**
		 * Adding or reordering values changes their ordinals; at present PASSPORT is 0 and YML is
		 * 1.
		 */
		PASSPORT, YML
	}

	//*******************平台间通信接口
	/**
	 * 获取banner图
	 */
	public static final String GET_BANNER_LIST = "mapi/banner/getBannerList";

	/**
	 * 版本检测
	 */
	public static final String VERSION_CHECK = "mapi/app/checkVersion";
	/**
	 * 获取校版信息
	 */
	public static final String GET_CONFIG_INFO = "mapi/school/getConfigInfo";

	/**
	 * 获取验证码
	 */
	public static final String PASSPORT_VALIDATE_CODE = "mapi/userinfo/getAuthCode";

	/**
	 * 用户中心的登陆isRegister = 1 且 authCode，否则是密码登陆
	 */
	public static final String LOGIN_OR_REGISTER = "mapi/userinfo/loginAndRegister";

	/**
	 * 用户中心的验证码注册
	 */
	public static final String BYAUTHCODE_REGISTER = "mapi/userinfo/add";

	/**
	 * 用户中心的验证码登陆
	 */
	public static final String BYAUTHCODE_LOGIN = "mapi/userinfo/login";

	/**
	 * 用户中心的密码登陆
	 */
	public static final String LOGIN_BY_PWD = "mapi/userinfo/loginByPWD";

	/**
	 * 用户中心的根据openId登陆或注册
	 */
	public static final String LOGIN_AND_REGISTER_BY_OPEN_ID = "mapi/userinfo/loginAndRegisterByOpenId";

	/**
	 * 用户中心的自动登陆
	 */
	public static final String AUTO_LOGIN = "mapi/userinfo/v2/autoLogin";

	/**
	 * 用户中心的注册或登陆------暂不想废弃
	 */
	public static final String GET_AUTH_CODE = "mapi/userinfo/v2/getAuthCode";

	/**
	 * 用户中心的修改密码
	 */
	public static final String CHANGE_PWD_BY_MOBILE = "mapi/userinfo/changePwdByMobile";
	/**
	 * 用户中心的修改密码
	 */
	public static final String CHANGE_PWD_BY_PWD = "mapi/userinfo/changePwdByPwd";
	
	

	/**
	 * 获取推荐班课
	 */
	public static final String RECOMANND_CLASS = "mapi/searchclass/getRecommendClass";

	/**
	 * 获取课程表
	 */
	public static final String Classs_List = "mapi/classinfo/getListByTeacherId";

	/**
	 * 搜索班课
	 */
	public static final String SEARCH_CLASS = "mapi/searchclass/searchClass";

	/**
	 * 创建班课
	 */
	public static final String ADD_CLASS = "mapi/classinfo/add";

	/**
	 * 更新班课
	 */
	public static final String UPDATE_CLASS = "mapi/classinfo/update";

	/**
	 * 加入班课
	 */
	public static final String JOIN_CLASS = "mapi/classinfo/join";

	/**
	 * 班课详情
	 */
	public static final String GET_CLASS_BY_NUMBER = "mapi/classinfo/getByClassNo";

	/**
	 * 解散班课
	 */
	public static final String QUIT_CLASS_TEACHER = "mapi/classinfo/dissolve";

	/**
	 * 退出班课
	 */
	public static final String QUIT_CLASS_STUDENT = "mapi/classinfo/quit";

	/**
	 * 班课学生列表
	 */
	public static final String CLASS_STUDENT_LIST = "mapi/classinfo/getStudentList";

	/**
	 * 获取老师姓名，性别
	 */
	public static final String TEACHER_LIST = "mapi/student/getTeacherList";

	/**
	 * 获取学生姓名
	 */
	public static final String STUDENT_LIST = "mapi/teacher/getStudentList";

	/**
	 * 错题订正
	 */
	public static final String ERROR_CORRECTING = "mapi/errorcorrection/add";
	
	/**
	 * 错题订正待审：
	 */
	public static final String ERROR_CORRECTING_AUDIT = "mapi/question/audit";

	/**
	 * 关联课程查询,获取教材课程表
	 */
	public static final String GET_TEACHER_BOOK = "mapi/bookversion/getTeacherBook";
	/**
	 * 获取知识点列表
	 */
	public static final String ERROR_BOOK_GET_ALL_KNOWS = "mapi/know/getKnowList";

	/**
	 * 根据知识点id去获取该知识点下的所有错题
	 */
	public static final String ERROR_BOOK_GET_QUESTION_S = "mapi/errbook/getQuestionListByKnowId";

	/**
	 * 错题记录（更多）获取与错题有关系的知识点
	 */
	public static final String ERROR_BOOK_QUESTION_KNOW = "mapi/errbook/getErrorQuestionKnows";

	/**
	 * 设置错题掌握状态，有两种，1是掌握，2是待检测
	 */
	public static final String ERROR_BOOK_SET_IS_OK = "mapi/errbook/setErrorQuestionOk";

	/**
	 * 用户中心获取信息
	 */
	public static final String GET_INFO = "mapi/userinfo/getUserInfo";
	/**
	 * 修改用户中心的信息
	 */
	public static final String UPDATA_INFO = "mapi/userinfo/updateUserInfo";
	/**
	 * 根据知识点id获取笔记列表（新版）
	 */
	public static final String GET_NOTE_LIST = "mapi/studentNote/getList";
	/**
	 * 获取所有有笔记的知识点
	 */
	public static final String GET_ALL_QNT_KNOW = "mapi/studentNote/getListByUser";
	/**
	 * 手动笔记
	 */

	public static final String HAND_NOTE = "mapi/studentNote/add";

	/**
	 * 添加附件
	 */
	public static final String COMMON_FILE_ADD = "mapi/attachment/add";

	/**
	 * 添加作业
	 */
	public static final String HOMEWORK_ADD = "mapi/homework/arrangeHomework";

	/**
	 * 拍照搜题
	 */
	public static final String HOMEWORK_ADDBYPHOTO = "mapi/makeoutquestion/savePicQuestion";
	/**
	 * 获取班课单元内容
	 */
	public static final String HOMEWORK_CHAPTER_LIST = "mapi/bookversion/getChapterList";
	/**
	 * 根据教师用户id去获取作业列表,参数是teacherId,classId,count,index
	 */
	public static final String HOMEWORK_TEACHER_List = "mapi/homework/getHomeWorksByTeacherId";
	/**
	 * 学生获取作业列表,参数是studentId,count,index
	 */
	public static final String HOMEWORK_LIST_STUDENT = "mapi/homework/getStudentHomeWorksByClassId";
	/**
	 * 学生提交作业 HOMEWORK_HAND_BY_STUDENT2为第一版删除了 timeSpent字段
	 */
	public static final String HOMEWORK_HAND_BY_STUDENT = "mapi/homework/submitHomework";
	/**
	 * The v2 segment makes this a separate route from HOMEWORK_HAND_BY_STUDENT even though the
	 * rest of the path is the same. Moving a caller from one constant to the other therefore
	 * changes which server route receives the submitted homework.
	 */
	public static final String HOMEWORK_HAND_BY_STUDENT2 = "mapi/homework/v2/submitHomework";
	/**
	 * 根据提交权限
	 */
	public static final String HOMEWORK_TEACHER_CORRECTING = "mapi/homework/getAllSubResult";
	/**
	 * 获取班课基本信息
	 */
	public static final String HOMEWORK_GET_CLASS_INFO = "mapi/classinfo/get";
	
	/**
	 * 获取全部班课内容
	 */
	public static final String HOMEWORK_GET_GLOBAL_STATISTICS_INFO = "mapi/homeworkquestions/getTikuStatisticsInfo";
	/**
	 * 教师根据学科、版本获取课程表
	 */
	public static final String HOMEWORK_BOOKVERSION_LIST = "mapi/bookversion/getBookVersionList";
	/**
	 * 根据学生用户id获取班课列表
	 */
	public static final String HOMEWORK_STUDENT_CLASS_LIST = "mapi/classinfo/getListByStudentId";
	/**
	 * 根据用户id去获取排行榜列表,参数是userId,classId,rankingType,index
	 */
	public static final String HOMEWORK_RANKING_LIST = "mapi/rankinglist/getRankingList";
	/**
	 * 学生获取作业题目列表
	 */
	public static final String HOMEWORK_RECEIVE_QUESTIONS = "mapi/homework/getQuestionsByHomeworkId";
	/**
	 * 学生获取作业题目结果列表,订正使用,参数是homeworkId,results(subQuestionResult子作业的结果对象，包括题ID,题的结果)
	 */
	public static final String HOMEWORK_GET_QUESTION_WITH_RESOLVED = "mapi/homework/getQuestionsWithAnswerByHomeworkId";
	/**
	 * 获取学生作业答题结果信息,参数是homeworkId,studentId
	 */
	public static final String HOMEWORK_STUDENT_DO_QUESTION_RESULT = "mapi/homework/getStudentDoQuestionResult";
	/**
	 * 根据知识点自动出题
	 */
	public static final String HOMEWORK_KNOW_QUESTION_AUTO = "mapi/know/autoMakeoutQuestion";
	/**
	 * 更换知识点列表中的题目:参数是知识点id,学科id ,题目id列表（exampleId）
	 */
	public static final String HOMEWORK_QUESTION_CHANGEBYKNOW = "mapi/know/changeAQuestion"; // 参数是知识点id,父题目，子题号
	/**
	 * 获取教师点赞:type(1为获取点赞，2为发送点赞)
	 */
	public static final String HOMEWORK_TEACHER_TEACHERPRAISE = "mapi/approvalhomework/teacherPraise";
	/**
	 * 布置作业到其他班课
	 */
	public static final String HOMEWORK_TEACHER_ARRANGEHOMEWORKTOOTHERCLASS = "mapi/homework/arrangeHomeworkToOtherClass";

	/**
	 * 自动出题:参数是题目类型(单题0还是多题1)，题目难度，题目数量，学科
	 */
	public static final String HOMEWORK_QUESTION_AUTO = "mapi/makeoutquestion/v2/autoMakeoutQuestion"; // 参数是题目类型（单题0还是多题1），题目难度，题目数量，学科
	/**
	 * 更换当前题目:需要转成json字符串，题目
	 */
	public static final String HOMEWORK_QUESTION_CHANGE = "mapi/makeoutquestion/changeAQuestion";
	/**
	 * 教师获取基本信息，老师完成作业
	 */
	public static final String HOMEWORK_TEACHER_CLASSQUESTONTOTAL = "mapi/homeworkquestions/getClassStatisticsInfo";
	/**
	 * 班课题目统计信息,单题人数等
	 */
	public static final String HOMEWORK_TEACHER_SINGLEQUESTONTOTAL = "mapi/homeworkquestions/getClassQuestionStatisticsInfo";
	/**
	 * 发送赞
	 */
	public static final String SEND_PARISE = "mapi/questioneval/add";
	/**
	 * 获取分享列表
	 */
	public static final String GET_SHARE_RESULT = "mapi/classshare/getShareList";
	/**
	 * 拍照编辑提交 提交判分结果
	 */
	public static final String DO_EXERCISE_SUBMIT = "mapi/exercise/submit";
	/**
	 * 教师获取本次作业统计列表,参数是：count,index
	 */
	public static final String HOMEWORK_TEACHER_HOMEWORKSTATISTICS = "mapi/homework/getHomeworkStatisticsForTeacher"; // 参数是：count,
																														// index,
	/**
	 * 催交作业
	 */
	public static final String HOMEWORK_TEACHER_EXPEDITINGHOMEWORK = "mapi/homework/expeditingHomework";
	/**
	 * 教师更新截止时间
	 */
	public static final String HOMEWORK_TEACHER_UPDATEDEADLINE = "mapi/homework/updateHomeworkDeadline";
	/**
	 * 根据章节获取题目
	 */
	public static final String HOMEWORK_TEACHER_GETQUESTIONBYCHAPTER = "mapi/makeoutquestion/v2/manualMakeoutQuestion";
	
	/**
	 * 根据章节获取题目rd
	 */
	public static final String HOMEWORK_TEACHER_GETQUESTIONBYCHAPTER_RD = "mapi/makeoutquestion/vtemp/manualMakeoutQuestion";
	/**
	 * 根据知识点获取题目
	 */
	public static final String HOMEWORK_TEACHER_GETQUESTIONBYKNOWLEDGE = "mapi/know/manualMakeoutQuestion";
	/**
	 * 根据知识点获取题目rd
	 */
	public static final String HOMEWORK_TEACHER_GETQUESTIONBYKNOWLEDGE_RD = "mapi/know/vtemp/manualMakeoutQuestion";
	/**
	 * 获取题目收集列表
	 */
	public static final String HOMEWORK_TEACHER_QUESTIONCOLLECTLIST = "mapi/questionstorage/getQuestionStorage";
	/**
	 * 获取收藏题ID
	 */
	public static final String HOMEWORK_TEACHER_GETQUESTIONBYCOLLECT = "mapi/questionstorage/getQuestionListByStorageId";
	/**
	 * 收藏题目
	 */
	public static final String HOMEWORK_TEACHER_COLLECTQUESTIONLIST = "mapi/questionstorage/v2/collectQuestion";
	/**
	 * 删除收藏题目
	 */
	public static final String HOMEWORK_TEACHER_DELETECOLLECTQUESTIONLIST = "mapi/questionstorage/deleteQuestionsInAllStorage";

	/**
	 * 题目收集添加
	 */
	public static final String SEND_TITLE_SET = "mapi/questionstorage/addQuestionStorage";
	/**
	 * 题目收集修改
	 */
	public static final String UPDATE_TITLE_SET = "mapi/questionstorage/updateQuestionStorage";
	/**
	 * 题目收集删除
	 */
	public static final String DELE_TITLE_SET = "mapi/questionstorage/deleteQuestionStorage";

	/**
	 * Sits beside HOMEWORK_TEACHER_DELETECOLLECTQUESTIONLIST, which targets
	 * deleteQuestionsInAllStorage under the same questionstorage prefix. The two are distinct
	 * routes, so one cannot stand in for the other.
	 */
	public static final String DELETE_STORAGE_QUESTIONS = "mapi/questionstorage/deleteStorageQuestions";

	/**
	 * Forms a pair with GET_PAPER_QUESTIONS. Both use the paper segment: this one lists papers,
	 * and the next one reads the questions of a paper.
	 */
	public static final String GET_PAPER_LIST = "mapi/paper/getPaperList";

	public static final String GET_PAPER_QUESTIONS = "mapi/paper/getPaperQuestions";

	/**
	 * 学生删除作业
	 */
	public static final String DEL_HOMEWORK = "mapi/homework/delete";

	/**
	 * 根据用户邀请码获取用户邀请的成功好友记录、数量、可领取的领果果量
	 */
	public static final String GET_INVITED_FRIENDS = "mapi/invite/getMyRecords";

	/**
	 * 获取邀请、被邀请好友的奖励
	 */
	public static final String GET_BONUS_NUMBER = "mapi/userinfo/getUserExInfo";

	/**
	 * 获取当前K图片的token地址
	 */
	public static final String GET_QNT_IMAGE_URL = "mapi/qnt/getQNTImageUrl";

	/**
	 * 该知识点下的笔记列表
	 */
	public static final String GET_QNT_KNOW = "mapi/qnt/getQNTKnowList";

	/**
	 * Read half of a get/set pair under the qnt segment. It shares that segment with
	 * GET_QNT_IMAGE_URL and GET_QNT_KNOW.
	 */
	public static final String getQNTIdentity = "/mapi/qnt/getQNTIdentity";

	/**
	 * Write half of the pair begun by getQNTIdentity. Both names use lower camel case where the
	 * other constants are upper case, so a search by upper-case name will not find them.
	 */
	public static final String setQNTIdentity = "/mapi/qnt/setQNTIdentity";

	/**
	 * 获取8d邀请地址
	 */
	public static final String GET_SHARE_INFO = "mapi/invite/getShareInfo";

	/**
	 * Placed under the homework segment rather than userinfo, although its name describes a
	 * teacher check. The shown code records no parameters for it.
	 */
	public static final String CHECK_TEACHER = "mapi/homework/checkTeacher";
	/**
	 * 聊天 根据用户Id获取用户信息用户信息
	 */
	public static final String CHAT_GET_USER_INFO = "mapi/userinfo/getUserInfoById";

	/**
	 * css
	 */
	public static final String CSS_URL = "mapi/common/getCssUrl";

	/***
	 * get dics
	 */
	public static final String DICS = "mapi/common/getDics";

	/**
	 * 绑定邀请码
	 */
	public static final String BINDING_INVITATION_CODE = "mapi/invite/addRecord";

	/***
	 * 获取市场电话
	 */
	public static final String GET_PHONE = "mapi/system/hotline";
	/***
	 * 获取市场qq
	 */
	public static final String GET_QQ = "mapi/system/qq";

	/**
	 *   零碎接口
	 */
	public static final String SCHOOL_KEYWORDS = "mapi/school/getListByKeywords";
	/**
	 * Counterpart of SCHOOL_KEYWORDS in the same school segment. It queries by LngAndLat instead
	 * of by keywords.
	 */
	public static final String SCHOOL_LNGANDLAT = "mapi/school/getListByLngAndLat";
	/**
	 * From here through SAVE_TIPTYPE, every constant targets the exercise segment. This line and
	 * the next form the chapter-level and know-level pair of ability queries.
	 */
	public static final String GET_CHAPTER_ABLITY = "mapi/exercise/getChapterAbility";
	public static final String GET_KNOW_ABLITY = "mapi/exercise/getKnowAbility";
	public static final String GET_EXERCISE_QUESTION_DETAIL = "mapi/exercise/getExerciseQuestionDetail";
	public static final String GET_EXERCISE_REPORT = "mapi/exercise/getExerciseReport";
	public static final String EXERCISE_GET_INFO = "mapi/exercise/studentExercise";
	/**
	 * Three question-generation routes follow: from errors, by chapter and by know. They are
	 * separate from the homework generators, which sit under the makeoutquestion and know
	 * segments.
	 */
	public static final String ERROR_MAKE_OUT_QUESTION = "mapi/exercise/errorMakeoutQuestion";
	public static final String CHAPTER_MAKEUT_QUESTION = "mapi/exercise/chapterMakeoutQuestion";
	public static final String KNOW_MAKEOUT_QUESTION = "mapi/exercise/knowMakeoutQuestion";
	public static final String GET_ERROR_QUESTION_INFO = "mapi/exercise/getErrorQuestionInfo";
	/**
	 * Tip type is read and saved through a get/save pair. The two strings are independent, so each
	 * one can be changed without touching the other.
	 */
	public static final String GET_TIPTYPE = "mapi/exercise/getTipType";
	public static final String SAVE_TIPTYPE = "mapi/exercise/saveTipType";
	/**
	 * Uses the bookversion segment rather than exercise. It is the write route next to
	 * GET_TEACHER_BOOK and HOMEWORK_BOOKVERSION_LIST, which read from that same segment.
	 */
	public static final String SAVE_BOOK = "mapi/bookversion/saveBook";

	/**
	 * Feedback submission route. Unlike most constants here, its name is in mixed case.
	 */
	public static final String FeedBack_add = "mapi/feedback/add";
	/**
	 * Homework sharing route under homeworkshare. It is separate from GET_SHARE_RESULT, which
	 * reads the classshare list, and from GET_SHARE_INFO, which sits under invite.
	 */
	public static final String GET_SHARE_HOMEWORK = "mapi/homeworkshare/shareHomework";
	/**
	 * 学生点赞->使用同一个接口
	 */
	public static final String HOMEWORK_ZAN = "mapi/rankinglist/studentPraise";

}
