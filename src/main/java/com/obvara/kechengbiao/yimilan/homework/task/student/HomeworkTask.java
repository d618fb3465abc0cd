/*
 * Wraps the student homework server calls in Bolts tasks: each network call posts a form in the
 * background, and a later continuation stores the reply through the DAOs and then often reads the
 * local database back. Most list requests are incremental. They send a lastUpdatedTime read from
 * TimeStampUtil, TimestampDao or a homework row, and they move that time forward only after a
 * successful local write, so a failed write fetches the same changes again next time. Methods such
 * as isHomeworkBadgeShow and getStudentHomeWorkListByClassId run a sync step first and then read
 * the local tables, so the data they return is whatever the sync managed to save. No state lives
 * in the class; all shared state is in the database and the stored timestamps.
 */
package com.obvara.kechengbiao.yimilan.homework.task.student;

import android.content.ContentValues;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.databases.AnswerDao;
import com.obvara.kechengbiao.yimilan.databases.DicsDao;
import com.obvara.kechengbiao.yimilan.databases.ErrorQuestionDao;
import com.obvara.kechengbiao.yimilan.databases.HomeWorkDao;
import com.obvara.kechengbiao.yimilan.databases.HomeworkReportDao;
import com.obvara.kechengbiao.yimilan.databases.KnowDao;
import com.obvara.kechengbiao.yimilan.databases.QuestionDao;
import com.obvara.kechengbiao.yimilan.databases.StudentClassDao;
import com.obvara.kechengbiao.yimilan.databases.TeacherHomeworkDao;
import com.obvara.kechengbiao.yimilan.databases.TimestampDao;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.entity.AnswerListResult;
import com.obvara.kechengbiao.yimilan.entity.ClassInfoResult;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.ErrorQuestionInfo;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.entity.HomeWorkListResult;
import com.obvara.kechengbiao.yimilan.entity.HomeworkReport;
import com.obvara.kechengbiao.yimilan.entity.HomeworkReportResult;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.entity.KnowResult;
import com.obvara.kechengbiao.yimilan.entity.QNTIdentityEntityResult;
import com.obvara.kechengbiao.yimilan.entity.QNTNoteResult;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.QuestionParse;
import com.obvara.kechengbiao.yimilan.entity.QuestionResult;
import com.obvara.kechengbiao.yimilan.entity.QuestionStatisticsResult;
import com.obvara.kechengbiao.yimilan.entity.RankingPeopleResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.entity.StudentClass;
import com.obvara.kechengbiao.yimilan.entity.StudentClassListResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Holds no fields, so any instance behaves the same, and each step makes its own DAO objects.
 */
public class HomeworkTask
{

	//拉取学生班级列表并存本地
	public Task<Void> getStudentClassList(final String studentId)
	{
		// Syncs the student's class list into the local table. Success is code 1; classes flagged
		// as deleted are purged, and the rest are saved. The task's value is always null; callers
		// chain on it and read the local table afterwards.
		return Task.callInBackground(new Callable<StudentClassListResult>()
		{
			@Override
			public StudentClassListResult call() throws Exception
			{
				Map<String, String> params = new HashMap<>();
				params.put("studentId", studentId);
				// The class-list timestamp comes from TimeStampUtil, not TimestampDao, so it is
				// stored apart from the per-class homework timestamps.
				String lastUpdatedTime = TimeStampUtil.getStudentClassListTimeStamp();
				params.put("lastUpdatedTime", lastUpdatedTime);
				return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/classinfo/getListByStudentId", params, StudentClassListResult.class, DefaultHttpErrorHandler.INSTANCE);
			}
		}).continueWith(new LContinuation<StudentClassListResult, Void>()
		{

			@Override
			public Void then2(Task<StudentClassListResult> task) throws Exception
			{
				StudentClassListResult result = task.getResult();
				// A null result or any code other than 1 leaves both the local rows and the stored
				// timestamp unchanged.
				if(result != null && result.code == 1){

                    List<StudentClass> mList = result.getData();
                    List<StudentClass> tempList = new ArrayList<>();
                    // An empty change list returns before the timestamp is touched, so the same
                    // lastUpdatedTime is sent on the next call.
                    if(mList == null || mList.size()==0){return null;}
                    // Splits the reply. For example, with classes [A, B(deleted), C], deleteDatas
                    // runs for B and tempList becomes [A, C].
                    for(int i=0;i<mList.size(); i++){
                        if(mList.get(i).getIsDeleted()){
                            deleteDatas(mList.get(i).getClassId());//删除无用的数据
                        }else{
                            tempList.add(mList.get(i));
                        }
                    }
					StudentClassDao dao = new StudentClassDao();
					// The timestamp moves forward only when addClasses reports success. If the
					// write fails, the same changes are requested again.
					if(dao.addClasses(tempList)){
						TimeStampUtil.setStudentClassListTimeStamp(result.timestamp);
					};
				}
				return null;
			}
		});
	}

    public Task<Boolean> isHomeworkBadgeShow(String studentId){
        // Refreshes the class list first, then answers from the local class table through
        // queryUndo, so the badge reflects what the refresh stored.
        return getStudentClassList(studentId).continueWith(new LContinuation<Void, Boolean>() {
            @Override
            public Boolean then2(Task<Void> task) throws Exception {
                StudentClassDao dao = new StudentClassDao();
                return dao.queryUndo();
            }
        });
    }
    //学生端班级列表
    public Task<List<StudentClass>> getStudentClasses(String studentId){
        // Same refresh-then-read order as isHomeworkBadgeShow, but returns every stored class row.
        return  getStudentClassList(studentId).continueWith(new LContinuation<Void, List<StudentClass>>() {
            @Override
            public List<StudentClass> then2(Task<Void> task) throws Exception {
                StudentClassDao dao = new StudentClassDao();
                return dao.getStudentClassAll();
            }
        });
    }

    /**
     * 把没有用到的班级像关的数据删除
     * @param classId
     */
    private void deleteDatas(long classId){
        // Purges everything stored for a class the server marked as deleted. Answers go first
        // because their homework ids come from the homework rows of that class; if the homework
        // rows were deleted first, those ids could no longer be found.
        HomeWorkDao homeWorkDao = new HomeWorkDao();
        AnswerDao answerDao = new AnswerDao();
        List<HomeWork> homeWorks = homeWorkDao.getAllHomeWorkList(classId);
        if(homeWorks!=null && homeWorks.size()>0){
            for(int i=0;i<homeWorks.size();i++){
                // Answers are keyed by homework, so each homework of the class clears its own
                // answer rows.
                answerDao.deleteData(homeWorks.get(i).getHomeworkId());
            }
        }
        homeWorkDao.deleteData(classId);
        // Drops the per-class homework timestamp along with the rows, so the class's stored sync
        // time is cleared as well.
        TimestampDao timestampDao = new TimestampDao();
        timestampDao.deleteClassWork(classId);

        StudentClassDao studentClassDao = new StudentClassDao();
        studentClassDao.deleteData(classId);

        // Reports are removed last, by class id, like the homework rows.
        HomeworkReportDao homeworkReportDao = new HomeworkReportDao();
        homeworkReportDao.deleteData(classId);
    }

	/**
	 * Syncs the class's homework list, then returns one homework by id from the local table. The
	 * network reply is not used directly; the DAO read decides the result.
	 */
	public Task<HomeWork> updateHomeWorkList(final String studentId, final long classId, final long homeworkId)
	{
	    return   getStudentHomeWorksByClassId(studentId, classId).continueWith(new LContinuation<HomeWorkListResult, HomeWork>() {
	        @Override
	        public HomeWork then2(Task<HomeWorkListResult> task) throws Exception {
	           return new HomeWorkDao().getHomeworkById(homeworkId);
	        }
	    });

    }
    //获取对应班级的最新作业消息
    public Task<HomeWorkListResult> getStudentHomeWorksByClassId(final String studentId, final long classId)
	{
		// Fetches the changed homework for one class. The timestamp key is per class; for example,
		// classId 42 gives "student_homework42", so each class syncs on its own.
		return Task.callInBackground(new Callable<HomeWorkListResult>()
		{
			@Override
			public HomeWorkListResult call() throws Exception
			{
				Map<String, String> params = new HashMap<>();
				params.put("studentId", studentId);
				params.put("classId", classId + "");
				TimestampDao dao = new TimestampDao();
				String lastUpdatedTime = dao.getTimestamp("mapi/homework/getStudentHomeWorksByClassId", "student_homework" + classId);
				params.put("lastUpdatedTime", lastUpdatedTime);
				return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/homework/getStudentHomeWorksByClassId", params, HomeWorkListResult.class, DefaultHttpErrorHandler.INSTANCE);
			}
		}).continueWith(new LContinuation<HomeWorkListResult, HomeWorkListResult>()
		{
			// The continuation's value is always null in every branch. Callers such as
			// getStudentHomeWorkListByClassId read the local table instead.
			@Override
			public HomeWorkListResult then2(Task<HomeWorkListResult> task) throws Exception
			{
				HomeWorkListResult result = task.getResult();
				if(result != null && result.code == 1){
					List<HomeWork> mDatas = result.getData();
					// An empty list skips both the write and the timestamp update.
					if(mDatas == null || mDatas.size() == 0){ return null; };
					HomeWorkDao dao = new HomeWorkDao();
					// The class timestamp is stored under the same endpoint and key pair it was
					// read with, so the next request only asks for newer homework.
					if(dao.addHomeWorks(mDatas)){
						new TimestampDao().setTimestamp("mapi/homework/getStudentHomeWorksByClassId", "student_homework" + classId, result.timestamp);
					};
				}

				return null;
			}
		});
	}
    //在数据库中作业列表，并且是对应班级的，从头开始
    public Task<List<HomeWork>> getStudentHomeWorkListByClassId(final String studentId, final long classId)
	{
		// Reads from offset 0 after the sync, i.e. the first page of this class's homework.
		return getStudentHomeWorksByClassId(studentId, classId).continueWith(new LContinuation<HomeWorkListResult, List<HomeWork>>()
		{

			@Override
			public List<HomeWork> then2(Task<HomeWorkListResult> task) throws Exception
			{
				return new HomeWorkDao().getHomeWorkList(classId,0L);
			}
		});
	}

    //在数据库中作业列表，并且是对应班级的，从offset开始
    public Task<List<HomeWork>> getStudentHomeWorkListFromDB(final long classId, final long offset)
    {
        // Local-only paging with no network step. The offset is passed straight to
        // getHomeWorkList, so later pages come from whatever the last sync stored.
        return Task.callInBackground(new Callable<List<HomeWork>>()
        {

            @Override
            public List<HomeWork> call() throws Exception {
                HomeWorkDao dao = new HomeWorkDao();
                return dao.getHomeWorkList(classId,offset);
            }
        });
    }
	//根据作业ID拉问题并存本地
	public Task<List<Question>> loadQuestionForStudent(final String studentId, final Long classId, final Long homeworkId)
	{
		// Both the DAO and the homework's refresh time are read on the calling thread, before the
		// background task starts. This lastUpdatedTime is the per-homework time that
		// updateTimeStamp writes below.
		final HomeWorkDao homeWorkDao = new HomeWorkDao();
		final String lastUpdatedTime = homeWorkDao.getRefreshTime(homeworkId);
		return Task.callInBackground(new Callable<QuestionResult>()
		{
			@Override
			public QuestionResult call() throws Exception
			{
				Map<String, String> params = new HashMap<>();
				params.put("classId", classId.toString());
				params.put("homeworkId", homeworkId.toString());
				params.put("lastUpdatedTime", lastUpdatedTime);
				return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/homework/getQuestionsByHomeworkId", params, QuestionResult.class, DefaultHttpErrorHandler.INSTANCE);
			}
		}).continueWith(new LContinuation<QuestionResult, Void>()
		{

			@Override
			public Void then2(Task<QuestionResult> task) throws Exception
			{
				QuestionResult result = task.getResult();
				if(result != null && result.code == 1)
				{
					List<Question> mQuestions = result.getData();
					if(mQuestions != null && mQuestions.size() > 0)
					{
						QuestionDao questionDao = new QuestionDao();
						// Only a successful question write advances the homework timestamp and may
						// create answer rows.
						if(questionDao.addOrUpdateQuestions(mQuestions))
						{
							homeWorkDao.updateTimeStamp(homeworkId, result.timestamp);

							AnswerDao answerDao = new AnswerDao();
							// Answer rows are created once per student and homework. The isExit
							// check keeps a repeated load from adding a second set over answers
							// already stored.
							if(!answerDao.isExit(studentId, homeworkId))
							{
								answerDao.addAnswers(mQuestions, studentId, homeworkId);
							}
						}
					}
				}
				return null;
			}
		}).continueWith(new LContinuation<Void, List<Question>>()
		{
			@Override
			public List<Question> then2(Task<Void> task) throws Exception
			{
				// Always builds the result from the local answer rows, mapped to their questions.
				// It returns null when no answer rows exist, for example when the first load never
				// got a successful reply.
				AnswerDao answerDao = new AnswerDao();
				List<Answer> answers = answerDao.getAnswersBy(studentId, homeworkId);
				List<Question> questionsByAnswer = null;
				if(answers != null && answers.size() > 0)
				{
					QuestionDao questionDao = new QuestionDao();
					questionsByAnswer = questionDao.getQuestionsByAnswer(answers);
				}
				return questionsByAnswer;
			}
		});
	}


	//获得对应answer

	public Task<Answer> getAnswer(final String studentId, final long homeworkId, final int no)
	{
		// Local read of one stored answer, chosen by student, homework and question number no.
		return Task.callInBackground(new Callable<Answer>()
		{
			@Override
			public Answer call() throws Exception
			{
				AnswerDao answerDao = new AnswerDao();
				return answerDao.getMyAnswer(studentId, homeworkId, no);
			}
		});

	}

	//获得该考试所有的answer
	public Task<List<Answer>> getAnswersFromDB(final String studentId, final Long homeworkId)
	{
		// Local read of every answer row for this student and homework, with no network step.
		return Task.callInBackground(new Callable<List<Answer>>()
		{
			@Override
			public List<Answer> call() throws Exception
			{
				AnswerDao answerDao = new AnswerDao();
				return answerDao.getAnswersBy(studentId, homeworkId);
			}
		});

	}


	public Task<Integer> saveAnswer(final ContentValues values, final String studentId, final Long homeworkId, final Integer no)
	{
		// Writes the given column values into the answer row matched by student, homework and
		// number, and returns the Integer from updateAnswer.
		return Task.callInBackground(new Callable<Integer>()
		{

			@Override
			public Integer call() throws Exception
			{
				AnswerDao dao = new AnswerDao();
				return dao.updateAnswer(values, studentId, homeworkId, no);
			}
		});
	}

	public Task<Boolean> isHaveAnswer(final String studentId, final Long homeworkId, final Integer no)
	{
		// Local check of whether the numbered question already has an answer stored.
		return Task.callInBackground(new Callable<Boolean>()
		{

			@Override
			public Boolean call() throws Exception
			{
				AnswerDao dao = new AnswerDao();
				return dao.isHaveAnswer(studentId, homeworkId, no);
			}
		});
	}


	//获取班级信息
	public Task<ClassInfoResult> getClassForHomework(final String classId)
	{
		// The class id is sent under the key "id". The reply is returned as is and nothing is
		// stored.
		return Task.callInBackground(new Callable<ClassInfoResult>()
		{
			@Override
			public ClassInfoResult call() throws Exception
			{
				Map<String, String> params = new HashMap<>();
				params.put("id", classId);
				return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/classinfo/get", params, ClassInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
			}
		});

	}

	//作业报告，失败时读本地
	public Task<HomeworkReport> getHomeworkReport(final long classId, final long homeworkId, final String studentId){
		// Fetches this student's report for one homework. If the reply fails, the report saved by
		// an earlier success is used instead.
		return Task.callInBackground(new Callable<HomeworkReportResult>()
		{
			@Override
			public HomeworkReportResult call() throws Exception
			{
				Map<String, String> params = new HashMap<>();
				params.put("classId", String.valueOf(classId));
				params.put("homeworkId", String.valueOf(homeworkId));
				params.put("studentId", studentId);
				return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/homework/getStudentHomeworkStatistics",params, HomeworkReportResult.class, DefaultHttpErrorHandler.INSTANCE);
			}
		}).continueWith(new Continuation<HomeworkReportResult, HomeworkReport>() {
			@Override
			public HomeworkReport then(Task<HomeworkReportResult> task) throws Exception {
				HomeworkReportResult result = task.getResult();
				HomeworkReport data = null;
				if(result != null && result.code == 1){
					data = result.getData();
                    HomeworkReportDao dao = new HomeworkReportDao();
                    // Tags the report with the student id before saving. The fallback lookup below
                    // is by homework id and student id, so an untagged row would not be found
                    // there.
                    data.setStudentId(studentId);
                    dao.createHomeworkReport(data);
				}else{
                    HomeworkReportDao dao = new HomeworkReportDao();
                    // The fallback runs for a null result or any non-1 code, and returns null if
                    // no report was saved before.
                    data = dao.queryHomeWorkReport(homeworkId,studentId);
                }
				return data;
			}
		});
	}

	//拉取答案
    //判断是否有QNT笔记
    public Task<ArrayList<Answer>> getStudentDoQuestionResult(final String studentId, final long classId, final long homeworkId){
        // Three steps run in order: merge the server's graded answers into local rows, then
        // optionally merge notes, then read the answers back locally. Notes are applied after the
        // answers, so they land on rows that already hold the latest results.
        return Task.callInBackground(new Callable<AnswerListResult>() {
            @Override
            public AnswerListResult call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("classId",classId+"");
                param.put("homeworkId",homeworkId+"");
                param.put("studentId", studentId);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/homework/getStudentDoQuestionResult",param,AnswerListResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new LContinuation<AnswerListResult, Void>() {
            @Override
            public Void then2(Task<AnswerListResult> task) throws Exception {
                AnswerListResult result = task.getResult();
                if(result != null && result.code == 1){
                   ArrayList<Answer> mList = result.getData();
                    // A success reply with an empty list leaves the local answers as they are.
                    if(mList.size()>0){
                        AnswerDao answerDao = new AnswerDao();
                        answerDao.createOrUpdateAnswers(mList, studentId);
                    }
                }
                return null;
            }
        }).continueWith(new LContinuation<Void, ArrayList<Answer>>() {
            @Override
            public ArrayList<Answer> then2(Task<Void> task) throws Exception {
                // The note request is only made when App.ISQNT() is true. It is sent from inside
                // the continuation, so it runs after the answer merge instead of in parallel with
                // it.
                if(App.ISQNT()){
                    Map<String, String> param2 = new HashMap<>();
                    param2.put("homeworkId",homeworkId+"");
                    param2.put("studentId",studentId);
                    QNTNoteResult result2 = HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/studentNote/getList",param2,QNTNoteResult.class,DefaultHttpErrorHandler.INSTANCE);
                    if(result2 != null && result2.code == 1){
                        List<QNTNoteResult.QNTNote> qntNotes = result2.getData();
                        if(qntNotes != null && qntNotes.size()>0){
                            new AnswerDao().updateQntNote(qntNotes);
                        }
                    }
                }
                // Whatever the two requests did, the value returned is the local answer list for
                // this student and homework.
                AnswerDao answerDao = new AnswerDao();
                return answerDao.getAnswersBy(studentId, homeworkId);
            }
        });
    }

    public Task<ArrayList<Answer>> getQNTNote(final long homeworkId, final String studentId){
        // Same note merge as the second step of getStudentDoQuestionResult, without the
        // App.ISQNT() check and without refreshing the answers first.
        return Task.callInBackground(new Callable<QNTNoteResult>() {
            @Override
            public QNTNoteResult call() throws Exception {

                Map<String, String> param2 = new HashMap<>();
                param2.put("homeworkId",homeworkId+"");
                param2.put("studentId",studentId);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/studentNote/getList",param2,QNTNoteResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<QNTNoteResult, ArrayList<Answer>>() {
            @Override
            public ArrayList<Answer> then(Task<QNTNoteResult> task) throws Exception {
                QNTNoteResult result2 = task.getResult();
                if(result2 != null && result2.code == 1){
                    List<QNTNoteResult.QNTNote> qntNotes = result2.getData();
                    if(qntNotes != null && qntNotes.size()>0){
                        new AnswerDao().updateQntNote(qntNotes);
                    }
                }
                AnswerDao answerDao = new AnswerDao();
                return answerDao.getAnswersBy(studentId, homeworkId);
            }
        });
    }


	public Task<StringResult> handQNTNote(final long attachmentId,final long dohomeworkId, final long homeworkId, final long knowId){
        // Posts one note that links an attachment to a done homework and a knowledge point.
        // Nothing is written locally; the caller gets the raw reply.
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("attachmentId",attachmentId+"");
                param.put("dohomeworkId",dohomeworkId+"");
                param.put("homeworkId",homeworkId+"");
                param.put("knowId",knowId+"");
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/studentNote/add",param, StringResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }
    //拉网络连接排行榜
    public Task<RankingPeopleResult> getRankingList(final long classId, final long homeworkId, final String tag){
        // The tag is passed through unchanged, and the ranking reply is returned uncached.
        return Task.callInBackground(new Callable<RankingPeopleResult>() {
            @Override
            public RankingPeopleResult call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("classId",classId+"");
                param.put("homeworkId",homeworkId+"");
                param.put("tag",tag);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/rankinglist/getRankingList",param, RankingPeopleResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    public Task<ResultUtils> zan(final long homeworkId, final long studentId)
    {
        // Sends a praise for one student on one homework. The student id is a long here, unlike
        // the String ids used elsewhere.
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("homeworkId", homeworkId + "");
                param.put("studentId", studentId + "");
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/rankinglist/studentPraise", param, ResultUtils.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });

    }

    //拉取问题集 学生用
    public Task<List<Question>> getQuestionWithResolvedFromNet(final long homeworkId, final long classId){
        // Uses the same per-homework refresh time as loadQuestionForStudent, so a fetch here moves
        // the timestamp that loadQuestionForStudent will send next. The task's value is always
        // null; getQuestionWithResolvedFromDB reads the stored questions instead.
        return Task.callInBackground(new Callable<QuestionResult>() {
            @Override
            public QuestionResult call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("homeworkId",homeworkId+"");
                param.put("classId",classId+"");
                String timestamp = new HomeWorkDao().getRefreshTime(homeworkId);
                param.put("lastUpdatedTime", timestamp);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/homework/getQuestionsWithAnswerByHomeworkId",param,QuestionResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<QuestionResult, List<Question>>() {
            @Override
            public List<Question> then(Task<QuestionResult> task) throws Exception {
                QuestionResult result = task.getResult();
                if(result != null && result.code == 1){
                    List<Question> questions =  result.getData();
                    //存数据库;
                    QuestionDao dao = new QuestionDao();
                    // The homework timestamp moves only if the question write succeeds.
                    if(dao.addOrUpdateQuestions(questions)){
                        HomeWorkDao homeWorkDao = new HomeWorkDao();
                        homeWorkDao.updateTimeStamp(homeworkId,result.timestamp);
                    }
                }
                return null;
            }
        });
    }

    public  Task<QuestionResult> getQuestionWithResolvedFromNetTeacher(final long homeworkId, final long classId){
        // Teacher variant of the same endpoint. It uses the teacher homework table's question
        // timestamp, and a blank value is sent as an empty string.
        return Task.callInBackground(new Callable<QuestionResult>() {
            @Override
            public QuestionResult call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("homeworkId",homeworkId+"");
                param.put("classId",classId+"");
                String timestamp = new TeacherHomeworkDao().getQuestionTimeStamp(homeworkId);

                if(StringUtils.isBlank(timestamp)){
                    param.put("lastUpdatedTime","");
                }else{
                    param.put("lastUpdatedTime",timestamp);
                }
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/homework/getQuestionsWithAnswerByHomeworkId",param,QuestionResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<QuestionResult, QuestionResult>() {
            @Override
            public QuestionResult then(Task<QuestionResult> task) throws Exception {
                QuestionResult result = task.getResult();
                if(result != null && result.code == 1){
                    List<Question> questions =  result.getData();
                    //存数据库;
                    QuestionDao dao = new QuestionDao();
                    // On a successful save, the timestamp goes into TeacherHomeworkDao, leaving
                    // the student homework timestamp as it was.
                    if(dao.addOrUpdateQuestions(questions)){
                        TeacherHomeworkDao homeWorkDao = new TeacherHomeworkDao();
                        homeWorkDao.updateQuestionTimeStamp(homeworkId,result.timestamp);
                    }
                }
                // Unlike the student variant, the caller gets the raw reply, including a failed
                // code.
                return result;
            }
        });
    }



    public Task<ArrayList<QuestionParse>> getQuestionWithResolvedFromDB(final String studentId, final long homeworkId, final  long classId){

        // Syncs questions with their worked solutions, then pairs each stored answer with its
        // question in answer order.
        return getQuestionWithResolvedFromNet(homeworkId, classId)
                .continueWith(new Continuation<List<Question>, ArrayList<QuestionParse>>() {
                    @Override
                    public ArrayList<QuestionParse> then(Task<List<Question>> task) throws Exception {

                        ArrayList<QuestionParse> mQuestionParses = new ArrayList<QuestionParse>();
                        AnswerDao answerDao = new AnswerDao();
                        List<Answer> answers = answerDao.getAnswersBy(studentId, homeworkId);
                        // No answer rows gives an empty list, not null.
                        if(answers != null && answers.size()>0)
                        {
                            QuestionDao questionDao = new QuestionDao();
                            Question question = null;
                            for(Answer answer : answers )
                            {
                                // A single missing question makes the whole result null, never a
                                // partial list. For example, with three answers where the second
                                // has no stored question, the result is null even though the first
                                // pair was built.
                                question = questionDao.getQbyA(answer);
                                if(question != null) {
                                    QuestionParse mQuestionParse = new QuestionParse();
                                    mQuestionParse.setmA(answer);
                                    mQuestionParse.setmQ(question);
                                    mQuestionParses.add(mQuestionParse);
                                }else{
                                    //有问题,清空
                                    return null;
                                }
                            }
                        }
                        return mQuestionParses;
                    }
                });
    }

    public Task<QuestionStatisticsResult> getQuestionGlobalStatistics(final long homeworkId, final long classId, final String sectionSubject)
    {
        // Returns the statistics reply as is. The section-subject value goes under the key
        // "sectionSuject" as written.
        return Task.callInBackground(new Callable<QuestionStatisticsResult>() {
            @Override
            public QuestionStatisticsResult call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("homeworkId",homeworkId+"");
                param.put("classId",classId+"");
                param.put("sectionSuject",sectionSubject);

                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/homeworkquestions/getTikuStatisticsInfo",param,QuestionStatisticsResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     *  所有知识点
     * @param subjectId
     * @return
     */
    public Task<KnowResult> getAllKnow(final String subjectId, final String timeStampKey, final String code, final String sectionName){
        // Syncs the full knowledge-point list for a subject, with its timestamp under
        // timeStampKey. On a non-empty reply it finds the section by name and builds the
        // section-subject key as the section code followed by code. For example, codeValue "A" and
        // code "B" give "AB". It then replaces the stored points under that key. The task's value
        // is always null.
        return Task.callInBackground(new Callable<KnowResult>() {
            @Override
            public KnowResult call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("subjectId",subjectId);
                TimestampDao dao2 = new TimestampDao();
                String lastUpdatedTime = dao2.getTimestamp("mapi/know/getKnowList", timeStampKey);
                param.put("lastUpdatedTime", lastUpdatedTime);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/know/getKnowList",param,KnowResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<KnowResult, KnowResult>() {
            @Override
            public KnowResult then(Task<KnowResult> task) throws Exception {
                KnowResult result = task.getResult();
                if(result != null && result.code == 1){
                    List<Know> mData = result.getData();
                    if(mData!=null && mData.size()>0){
                        DicsDao dicsDao = new DicsDao();
                        // If no section matches sectionName, nothing is replaced and the timestamp
                        // stays, so the next call fetches again.
                        List<EnumItem> sections = dicsDao.query3("sections", sectionName);
                        if(sections !=null && sections.size()>0){
                            EnumItem section = sections.get(0);
                            KnowDao knowDao = new KnowDao();
                            String sectionSubject = section.getCodeValue()+code;
                            // The delete must succeed before saving, and the save must succeed
                            // before any timestamp is touched.
                            if(knowDao.deleteKnows(sectionSubject)){
                                if(knowDao.saveAllKnows(mData)){
                                    TimestampDao dao = new TimestampDao();
                                    // Besides advancing the list timestamp, this resets the
                                    // weak-point time for this key to an empty string and clears
                                    // the error-book timestamps, so data based on the old points
                                    // is requested again in full.
                                    dao.setTimestamp("mapi/know/getKnowList", timeStampKey, result.timestamp);
                                    TimeStampUtil.setKnowAbilityTimestamp(sectionSubject, "");//更新薄弱知识点
                                    dao.clearErrorKnowTimeStamp();//重新清空错本时间戳
                                }
                            }

                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * @param subjectId
     * @return
     */
    public Task<KnowResult> getAllKnow(final String subjectId){
        // The key is built as "<login sectionId>_<subjectId>", the same form getKnowsForStudent
        // passes to the other overload, so both overloads share one list timestamp.
        final String timeStampKey = UserUtils.getLoginInfo().getSectionId()+"_"+subjectId;
        // A one-slot array lets the first continuation hand the section-subject key to the second,
        // since anonymous classes can only capture final locals. It stays null if
        // getSectionSubject yields nothing.
        final String[] sectionSubject = new String[1];
        // The list request is sent only after getSectionSubject has loaded the enums.
        return getSectionSubject(subjectId).continueWith(new Continuation<String, KnowResult>() {
            @Override
            public KnowResult then(Task<String> task) throws Exception {
                if(task!=null && !TextUtils.isEmpty(task.getResult())){
                    sectionSubject[0] = task.getResult();
                }
                Map<String, String> param = new HashMap<>();
                param.put("subjectId",subjectId);
                TimestampDao dao2 = new TimestampDao();
                String lastUpdatedTime = dao2.getTimestamp("mapi/know/getKnowList", timeStampKey);
                param.put("lastUpdatedTime", lastUpdatedTime);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/know/getKnowList",param,KnowResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<KnowResult, KnowResult>() {
            @Override
            public KnowResult then(Task<KnowResult> task) throws Exception {
                KnowResult result = task.getResult();
                if(result != null && result.code == 1){
                    List<Know> mData = result.getData();
                    if(mData!=null && mData.size()>0){
                        KnowDao knowDao = new KnowDao();
                        // 删除结果不影响保存
                        knowDao.deleteKnows(sectionSubject[0]);
                        if(knowDao.saveAllKnows(mData)){
                            TimestampDao timestampDao = new TimestampDao();
                            timestampDao.setTimestamp("mapi/know/getKnowList", timeStampKey,result.timestamp);
                            TimeStampUtil.setKnowAbilityTimestamp(sectionSubject[0], "");//更新薄弱知识点
                            timestampDao.clearErrorKnowTimeStamp();//重新清空错本时间戳
                        }
                    }
                }
                return null;
            }
        });
    }

    private Task<String> getSectionSubject(final String subjectId){
        // Loads the enum dictionaries first so DicsDao can resolve both ids. The result is the
        // section code followed by the subject code, or null if either lookup misses.
        return  new UserInfoTask().loadEnums().continueWith(new LContinuation<Void, String>() {
            @Override
            public String then2(Task<Void> task) throws Exception {
                DicsDao dicsDao =  new DicsDao();
                EnumItem subject = dicsDao.queryById(subjectId);
                EnumItem  section = dicsDao.queryById(UserUtils.getLoginInfo().getSectionId());
                if(subject!=null && section!=null){
                    return section.getCodeValue()+subject.getCodeValue();
                }
                return null;
            }
        });
    }


    /**
     * 获取薄弱知识点
     *
     * @param subjectId
     * @param isOK
     * @param code
     * @return
     */
    public Task<List<Know>> getKnowsForStudent(final String studentId, final int isOK, final String subjectId, final String code, final String sectionId, final String sectionName){
       // Three steps run in order: sync the knowledge list, then fetch error-question counts for
       // isOK, then read the points locally. The count step always runs, because getAllKnow's
       // value is always null and is ignored here.
       return getAllKnow(subjectId, sectionId + "_"+subjectId, code, sectionName).continueWith(new Continuation<KnowResult, KnowResult>() {
            @Override
            public KnowResult then(Task<KnowResult> task) throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("studentId",studentId);
                param.put("isOk",isOK+"");
                param.put("subjectId",subjectId);
                // The count timestamp is kept per section, subject and isOK. For example,
                // sectionId "7", subjectId "3" and isOK 0 give "7_3_0", so wrong and corrected
                // counts sync separately.
                String lastUpdatedTime = new TimestampDao().getTimestamp("mapi/errbook/getErrorQuestionKnows", sectionId+"_"+ subjectId+"_"+isOK);
                param.put("lastUpdatedTime", lastUpdatedTime);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/errbook/getErrorQuestionKnows",param,KnowResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<KnowResult, KnowResult>() {
            @Override
            public KnowResult then(Task<KnowResult> task) throws Exception {
                KnowResult result = task.getResult();
                if(result != null && result.code == 1){
                    List<Know> mKnows =  result.getData();
                    if(mKnows!=null && mKnows.size()>0){
                        KnowDao knowDao = new KnowDao();
                        // Counts are written per isOK, and the timestamp moves only if that update
                        // succeeds.
                        if(knowDao.updateQuestionCount(mKnows, isOK)){
                            TimestampDao dao2 = new TimestampDao();
                            dao2.setTimestamp("mapi/errbook/getErrorQuestionKnows", sectionId+"_"+ subjectId+"_"+isOK, result.timestamp);
                        }
                    }
                }
                return result;
            }
        }).continueWith(new Continuation<KnowResult, List<Know>>() {
            @Override
            public List<Know> then(Task<KnowResult> task) throws Exception {
                // Reads under the same section code plus code key that getAllKnow used when it
                // replaced the list. If no section matches sectionName, the result is null.
                DicsDao dicsDao = new DicsDao();
                List<EnumItem> sections = dicsDao.query3("sections", sectionName);
                if(sections !=null && sections.size()>0) {
                    EnumItem section = sections.get(0);
                    KnowDao knowDao = new KnowDao();
                    return knowDao.getKnows(section.getCodeValue()+code);
                }
                return null;
            }
        });
    }


    //获取错题

    /**
     *
     * @param knowId 知识点ID
     * @param isOk 0 错题 1 订正信息
     * @return
     */
    public Task<ArrayList<Question>> getErrorQuestionList(final String studentId , final int isOk, final long knowId, final String sectionSubject){

        // Fetches the questions for one knowledge point and isOk. It stores them along with link
        // rows from knowledge point to question, and falls back to those link rows when the
        // request fails.
        return Task.callInBackground(new Callable<QuestionResult>() {
            @Override
            public QuestionResult call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("studentId", studentId);
                param.put("isOk",isOk+"");
                param.put("knowId",knowId+"");
                param.put("sectionSubject",sectionSubject);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/errbook/getQuestionListByKnowId",param,QuestionResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<QuestionResult, ArrayList<Question>>() {
            @Override
            public ArrayList<Question> then(Task<QuestionResult> task) throws Exception {

                QuestionResult result = task.getResult();
                if(result != null && result.code == 1){

                    // A success reply returns the server's list even if the local save fails, and
                    // even when the list is empty.
                    ArrayList<Question> data = result.getData();
                    if(data != null && data.size()>0){
                        QuestionDao dao = new QuestionDao();
                        if(dao.addOrUpdateQuestions(data)){
                            List<ErrorQuestionInfo> mErrors = new ArrayList<ErrorQuestionInfo>();

                            int size = data.size();
                            for (int i = 0; i < size; i++) {
                                ErrorQuestionInfo info = new ErrorQuestionInfo();
                                info.setKnowId(knowId);
                                info.setQuestionId(data.get(i).getId());
                                info.setIsOK(isOk);
                                // The link id is knowId, "_" and questionId. For example, knowId 5
                                // and question 12 give "5_12", so one pair always maps to the same
                                // row id.
                                info.setId(knowId+"_"+info.getQuestionId());
                                mErrors.add(info);
                            }
                            ErrorQuestionDao errorDao = new ErrorQuestionDao();
                            errorDao.addErrorQuestions(mErrors);
                        }
                    }
                    return data;
                }else{
                    ErrorQuestionDao errorDao = new ErrorQuestionDao();
                    // The fallback reads link rows by knowId only, without filtering on isOk. It
                    // returns null when no rows exist.
                    List<ErrorQuestionInfo> mErrors = errorDao.getErrorQuestion(knowId);
                    if(mErrors != null && mErrors.size()>0){
                        QuestionDao dao = new QuestionDao();
                        return  dao.getQuestionsByError(mErrors);
                    }

                }

                return null;
            }
        });
    }

    /**
     * 计入错题本
     * @param questionId
     * @param isOK -1删除 0错  1对
     * @return
     */
    public Task<ResultUtils> setErrorQuestionIsOK(final String studentId, final long questionId, final int isOK){
        // Server-only update of one question's error-book state, with no local change. The caller
        // decides what to do with the reply.
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("studentId", studentId);
                map.put("questionId", questionId+"");
                map.put("isOK", isOK+"");
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/errbook/setErrorQuestionOk",map,ResultUtils.class,DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * 获取圈内提学习报告
     * @return
     */

    public Task<StringResult> getQNTImageUrl(final String sectionSubject, final long chapterId, final long knowId){
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("sectionSubject",sectionSubject);
                // Zero ids are sent as empty strings. For example, chapterId 0 and knowId 17 are
                // sent as "" and "17".
                param.put("chapterId",chapterId == 0 ? "" : chapterId+"");
                param.put("knowId",knowId == 0 ? "" : knowId+"");
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"mapi/qnt/getQNTImageUrl",param, StringResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    public Task<String> getSubjectName(final String sectionSubject)
    {
        // Loads the enums first, then looks up the subject by sectionSubject without its first
        // character. A null or empty sectionSubject throws here. It returns the first match's
        // name, or null.
        return new UserInfoTask().loadEnums().continueWith(new LContinuation<Void, String>() {
            @Override
            public String then2(Task<Void> task) throws Exception {
                DicsDao dicsDao = new DicsDao();
                List<EnumItem> list = dicsDao.getSubjectName(sectionSubject.substring(1));
                return list != null && list.size() > 0 ? list.get(0).getName() : null;
            }
        });
    }


    public Task<QNTIdentityEntityResult> getQNTIdentity(){
        // Posts with no parameters and returns the raw reply; nothing is stored.
        return Task.callInBackground(new Callable<QNTIdentityEntityResult>() {
            @Override
            public QNTIdentityEntityResult call() throws Exception {
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"/mapi/qnt/getQNTIdentity",null, QNTIdentityEntityResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    public Task<QNTIdentityEntityResult> setQNTIdentity(){
        // Like getQNTIdentity, this posts with no parameters and returns the reply uncached.
        return Task.callInBackground(new Callable<QNTIdentityEntityResult>() {
            @Override
            public QNTIdentityEntityResult call() throws Exception {
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,"/mapi/qnt/setQNTIdentity",null, QNTIdentityEntityResult.class,DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }
}
