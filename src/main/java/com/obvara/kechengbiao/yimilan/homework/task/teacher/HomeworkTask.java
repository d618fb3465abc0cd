/*
 * Wraps the teacher-side homework, question and textbook endpoints as Bolts tasks. Most public
 * methods build a form-parameter map on a background thread, post it through HttpClientUtils to a
 * fixed or mode-selected path and return the parsed result type. Several chain a continueWith step
 * that writes successful results (code 1) into local DAOs; where a lastUpdatedTime is kept, it
 * moves forward only after that local write succeeds, so a failed save makes the next sync ask
 * again from the old point. Removing a homework, whether the server flags it as deleted or the
 * teacher deletes it, goes through one private helper that clears three local tables. Attachment
 * upload compresses and sends images one at a time and reports the batch outcome as code 1 or -3.
 */
package com.obvara.kechengbiao.yimilan.homework.task.teacher;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.album.utils.PictureUtils;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.KnowledgeUtils;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL.URLTYPE;
import com.obvara.kechengbiao.yimilan.databases.ChapterDao;
import com.obvara.kechengbiao.yimilan.databases.HomeworkQuestionStatisticsDao;
import com.obvara.kechengbiao.yimilan.databases.HomewrokCorrectingDao;
import com.obvara.kechengbiao.yimilan.databases.QuestionCollectDao;
import com.obvara.kechengbiao.yimilan.databases.TeacherHomeworkDao;
import com.obvara.kechengbiao.yimilan.databases.TimestampDao;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.AttachmentListResult;
import com.obvara.kechengbiao.yimilan.entity.AttachmentResult;
import com.obvara.kechengbiao.yimilan.entity.BookVersionResult;
import com.obvara.kechengbiao.yimilan.entity.ChapterResult;
import com.obvara.kechengbiao.yimilan.entity.ChoiceQuestionTotalListResult;
import com.obvara.kechengbiao.yimilan.entity.ChoiceQuestionTotalResult;
import com.obvara.kechengbiao.yimilan.entity.HomeworkQuestionStatisticsListResult;
import com.obvara.kechengbiao.yimilan.entity.HomeworkStudentSubmitInfoResult;
import com.obvara.kechengbiao.yimilan.entity.HomewrokCorrectingListResult;
import com.obvara.kechengbiao.yimilan.entity.QuestionCollectListResult;
import com.obvara.kechengbiao.yimilan.entity.QuestionResult;
import com.obvara.kechengbiao.yimilan.entity.QuestionSingleResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.entity.TeacherHomeWork;
import com.obvara.kechengbiao.yimilan.entity.TeacherHomeWorkListResult;
import com.obvara.kechengbiao.yimilan.entity.TeacherSubjectResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;
import com.obvara.kechengbiao.yimilan.task.AttachmentTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Holds no fields, so instances are interchangeable; each call creates its own DAO objects and
 * request map, and nothing is shared between tasks except the stored timestamps and local tables
 * the DAOs and TimeStampUtil touch.
 */
public class HomeworkTask {

    /**
     * Fetches the textbook versions for one section/subject; no local caching, the parsed result
     * is handed straight to the caller.
     */
    public Task<BookVersionResult> GetBookVersionList(final String sectionSubject) {
        return Task.callInBackground(new Callable<BookVersionResult>() {
            @Override
            public BookVersionResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("sectionSubject", sectionSubject);

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/bookversion/getBookVersionList", params,
                        BookVersionResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Incremental chapter sync for one book: the request carries the last timestamp stored for
     * this endpoint and book, and the continuation saves the returned chapters before recording
     * the new timestamp.
     */
    public Task<ChapterResult> GetChapterList(final String bookId,final String sectionSubject) {
        return Task.callInBackground(new Callable<ChapterResult>() {
            @Override
            public ChapterResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("bookId", bookId);
                params.put("sectionSubject", sectionSubject);
                // The timestamp is keyed by both the endpoint path and bookId, so each book keeps
                // its own sync point; the same two keys must be used when it is written back
                // below.
                String lastUpdatedTime = new TimestampDao().getTimestamp("mapi/bookversion/getChapterList",bookId);
                params.put("lastUpdatedTime", lastUpdatedTime);

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/bookversion/getChapterList", params,
                        ChapterResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<ChapterResult, ChapterResult>() {
            // continueWith runs whether the background call succeeded or threw; on failure
            // task.getResult() is null, so the null check below skips all local writes and the
            // method yields null.
            @Override
            public ChapterResult then(Task<ChapterResult> task) throws Exception {
                if(task.getResult() != null && task.getResult().code == 1){
                    ChapterDao chapterDao = new ChapterDao();
                    // bookId must parse as a long here; a non-numeric id throws
                    // NumberFormatException inside the continuation, which faults the returned
                    // task instead of returning the result.
                    boolean res = chapterDao.addBookChapter(Long.parseLong(bookId),task.getResult().chapterList);
                    if(res){
                        // Written only when addBookChapter reports success, so a failed local save
                        // leaves the old timestamp and the next call re-requests the same changes.
                        new TimestampDao().setTimestamp("mapi/bookversion/getChapterList",bookId,task.getResult().timestamp);
                        // The chapter-ability key joins sectionSubject and bookId with an
                        // underscore, e.g. "s" and "12" give "s_12"; it is overwritten with an
                        // empty string whenever this book's chapters change.
                        TimeStampUtil.setChapterAbilityTimestamp(sectionSubject+"_"+bookId,"");
                    }
                }

                // The server result is returned unchanged even when the local save failed, so
                // callers cannot tell from this value whether chapters reached the database.
                return task.getResult();
            }
        });
    }

    /**
     * Asks the server to pick questions automatically; the Long counts and difficulty pass through
     * String.valueOf, so a null argument is sent as the text "null" rather than left out.
     */
    public Task<QuestionResult> AutoMakeoutQuestion(final int questionFrom,final Long difficulty, final Long objCount,
                                                    final Long subCount, final String questionParamMaps, final String sectionSubject) {
        return Task.callInBackground(new Callable<QuestionResult>() {
            @Override
            public QuestionResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("difficulty", String.valueOf(difficulty));
                params.put("objCount", String.valueOf(objCount));
                params.put("subCount", String.valueOf(subCount));
                params.put("questionParamMaps", questionParamMaps);
                params.put("sectionSubject", sectionSubject);
                // Default path; questionFrom 2 swaps it for the knowledge-point path and adds the
                // region id from KnowledgeUtils, every other value keeps this path.
                String url = "mapi/makeoutquestion/v2/autoMakeoutQuestion";
                // questions taken from knowledge points
                if(questionFrom == 2){
                    url = "mapi/know/autoMakeoutQuestion";
                    params.put("regionId", KnowledgeUtils.getKEY_AreaId());
                }
                return HttpClientUtils.postForm(URLTYPE.YML, url, params,
                        QuestionResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Requests one replacement question; chapterId doubles as the knowledge-point id when
     * questionFrom is 2, and is sent under the key knowId or chapterId accordingly.
     */
    public Task<QuestionSingleResult> ChangeQuestion(final int questionFrom,final Long chapterId,final String difficulty,
                                                 final String questionType,final String sectionSubject, final Long questionId) {
        return Task.callInBackground(new Callable<QuestionSingleResult>() {
            @Override
            public QuestionSingleResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("difficulty", String.valueOf(difficulty));
                params.put("questionType", String.valueOf(questionType));
                params.put("sectionSubject", sectionSubject);
                params.put("questionId", String.valueOf(questionId));
                String url = "mapi/makeoutquestion/changeAQuestion";
                // questions taken from knowledge points
                if(questionFrom == 2){
                    url = "mapi/know/changeAQuestion";
                    params.put("regionId", KnowledgeUtils.getKEY_AreaId());
                    // Only this branch sends regionId; the chapter branch below sends neither
                    // regionId nor knowId.
                    params.put("knowId", String.valueOf(chapterId));
                }else{
                    params.put("chapterId", String.valueOf(chapterId));
                }
                return HttpClientUtils.postForm(URLTYPE.YML, url, params,
                        QuestionSingleResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Publishes a new homework to the classes listed in classIds with the question mapping in
     * questionMaps; all strings are sent as given, without validation here.
     */
    public Task<StringResult> addHomework(final String name, final String deadLine,final String publishedTime,
                                      final String classIds, final String questionMaps,final String sectionSubject) {
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("deadLine", deadLine);
                // A blank publishedTime is left out of the request entirely rather than sent as an
                // empty field.
                if(StringUtils.isNotBlank(publishedTime))
                {
                    params.put("publishedTime", publishedTime);
                }
                params.put("classIds", classIds);
                params.put("questionMaps", questionMaps);
                params.put("sectionSubject", sectionSubject);

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/homework/arrangeHomework", params,
                        StringResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Incremental sync of the teacher's homework list using the timestamp kept in TimeStampUtil;
     * the list reaches the app only through TeacherHomeworkDao, because the continuation always
     * returns null as the task result.
     */
    public Task<TeacherHomeWorkListResult> GetHomeWorksByTeacherId() {
        return Task.callInBackground(new Callable<TeacherHomeWorkListResult>() {
            @Override
            public TeacherHomeWorkListResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("lastUpdatedTime", TimeStampUtil.getTeacherHomeworkListTimestamp());

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/homework/getHomeWorksByTeacherId", params,
                        TeacherHomeWorkListResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<TeacherHomeWorkListResult, TeacherHomeWorkListResult>() {
            @Override
            public TeacherHomeWorkListResult then(Task<TeacherHomeWorkListResult> task) throws Exception {
                // A faulted request yields a null result here, so nothing is stored and the
                // timestamp stays put.
                TeacherHomeWorkListResult result = task.getResult();
                if (result != null && result.code == 1) {
                    List<TeacherHomeWork> list = task.getResult().getData();
                    // An empty or null list neither touches the database nor advances the
                    // timestamp.
                    if(list != null && list.size()>0)
                    {
                        List<TeacherHomeWork> templist = new ArrayList<TeacherHomeWork>();
                        for(int i = 0;i<list.size();i++)
                        {
                            // Items flagged as deleted are purged locally along with their
                            // statistics and corrections and kept out of templist; e.g. three
                            // items with one flagged give one purge and two items passed to
                            // addHomeWorks.
                            if(list.get(i).getIsDeleted())
                            {
                                deletedData(list.get(i).getId());
                            }else{
                                templist.add(list.get(i));
                            }
                        }
                        TeacherHomeworkDao teacherHomeworkDao = new TeacherHomeworkDao();
                        // The timestamp advances only if the remaining items were stored; if all
                        // items were deleted, templist is empty and whether the timestamp moves
                        // depends on what addHomeWorks returns for an empty list.
                        if(teacherHomeworkDao.addHomeWorks(templist))
                        {
                            TimeStampUtil.setTeacherHomeworkListTimestamp(result.timestamp);
                        }
                    }
                }
                // Callers waiting on this task get null even on success and must read the homework
                // list from the local store.
                return null;
            }
        });
    }

    /**
     * Removes every local trace of one homework: the homework row, its per-question statistics and
     * its correction records; used both for server-flagged deletions and after a successful
     * delHomework.
     */
    private void deletedData(long homeworkId) {
        TeacherHomeworkDao teacherHomeworkDao = new TeacherHomeworkDao();
        teacherHomeworkDao.deleteData(homeworkId);
        HomeworkQuestionStatisticsDao homeworkQuestionStatisticsDao = new HomeworkQuestionStatisticsDao();
        homeworkQuestionStatisticsDao.deleteData(homeworkId);
        HomewrokCorrectingDao homewrokCorrectingDao = new HomewrokCorrectingDao();
        homewrokCorrectingDao.deletedData(homeworkId);
    }

    /**
     * Fetches per-question statistics of one homework for one class and caches them; the server
     * result is returned as received.
     */
    public Task<HomeworkQuestionStatisticsListResult> getHomeworkQuestionStatistics(final Long homeworkId, final Long classId) {
        return Task.callInBackground(new Callable<HomeworkQuestionStatisticsListResult>() {
            @Override
            public HomeworkQuestionStatisticsListResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("homeworkId", String.valueOf(homeworkId));
                params.put("classId", String.valueOf(classId));

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/homework/getHomeworkStatisticsForTeacher", params,
                        HomeworkQuestionStatisticsListResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<HomeworkQuestionStatisticsListResult, HomeworkQuestionStatisticsListResult>() {
            @Override
            public HomeworkQuestionStatisticsListResult then(Task<HomeworkQuestionStatisticsListResult> task) throws Exception {
                // The extra task null check is redundant with Bolts but harmless; only code 1
                // results with a non-empty data list are written.
                if (task != null && task.getResult() != null && task.getResult().code == 1) {
                    if(task.getResult().getData()!=null && task.getResult().getData().size()>0)
                    {
                        HomeworkQuestionStatisticsDao teacherHomeworkDao = new HomeworkQuestionStatisticsDao();
                        // No timestamp is kept for statistics, so every call re-fetches the full
                        // set and passes it to the DAO's add.
                        teacherHomeworkDao.add(task.getResult().getData());
                    }
                }
                return task.getResult();
            }
        });
    }

    /**
     * Fetches submission status of each student for one homework in one class; nothing is cached.
     */
    public Task<HomeworkStudentSubmitInfoResult> GetStudentsByHomeworkId(final Long homeworkId, final Long classId) {
        return Task.callInBackground(new Callable<HomeworkStudentSubmitInfoResult>() {
            @Override
            public HomeworkStudentSubmitInfoResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("homeworkId", String.valueOf(homeworkId));
                params.put("classId", String.valueOf(classId));

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/homework/getStudentsByHomeworkId", params,
                        HomeworkStudentSubmitInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Fetches the subjective-answer correction results; unlike the other syncs the caller supplies
     * lastUpdatedTime, and the result is not saved here.
     */
    public Task<HomewrokCorrectingListResult> GetHomeworkSubCorrect(final Long homeworkId, final Long classId, final String lastUpdatedTime) {
        return Task.callInBackground(new Callable<HomewrokCorrectingListResult>() {
            @Override
            public HomewrokCorrectingListResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("homeworkId", String.valueOf(homeworkId));
                params.put("classId", String.valueOf(classId));
                params.put("lastUpdatedTime", lastUpdatedTime);

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/homework/getAllSubResult", params,
                        HomewrokCorrectingListResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Submits a teacher's correction of one student's answer to question number no, with any
     * attachment ids the teacher added.
     */
    public Task<ResultUtils> ApprovalHomework(final Long classId,final Long homeworkId,final Long studentId,final int no,final long doHomeworkId
            ,final String attachmentsIds,final String doQuestionResult,final String rightRate) {
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("classId", String.valueOf(classId));
                params.put("homeworkId", String.valueOf(homeworkId));
                params.put("studentId", String.valueOf(studentId));
                params.put("no", String.valueOf(no));
                params.put("doHomeworkId", String.valueOf(doHomeworkId));
                // String.valueOf on a String argument sends the text "null" when attachmentsIds or
                // doQuestionResult is null.
                params.put("attachmentsIds", String.valueOf(attachmentsIds));
                params.put("doQuestionResult", String.valueOf(doQuestionResult));
                // doQuestionResult must not be null or equals throws; rightRate is sent only for
                // the value "2" and ignored otherwise.
                if(doQuestionResult.equals("2"))
                {
                    params.put("rightRate", rightRate);
                }
                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/approvalhomework/approvalHomework", params,
                        ResultUtils.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Uploads the teacher's new images in the given list and returns the same list, updated in
     * place, wrapped in a result with code 1 on full success or -3 on the first failed upload.
     */
    public Task<AttachmentListResult> uploadTeacherAttachment(final List<Attachment> list){
        return Task.callInBackground(new Callable<AttachmentListResult>() {
            @Override
            public AttachmentListResult call() throws Exception {
                // Starts true so an empty list, or one with no new items, reports success with
                // nothing uploaded.
                boolean uploadOK= true;
                for(int i = 0;i<list.size();i++)
                {
                    Attachment item = list.get(i);
                    // Only items with isAdd 1 are sent; other entries stay in the list unchanged.
                    if (item.getIsAdd() == 1) {
                        // The item's url is replaced with the compressed copy before uploading, so
                        // it keeps the compressed path even if the upload then fails.
                        item.setUrl(PictureUtils.compressImage(item.getUrl(),PictureUtils.default_jpegQuality,PictureUtils.maxImageHeight));
                        AttachmentResult result = AttachmentTask.handSingleAttachment(item);
                        if(result.code == 1)
                        {
                            // The local entry is swapped for the server's attachment data, which
                            // carries the server-side fields, at the same index so list order
                            // matches the caller's order.
                            list.set(i,result.getData());
                            // isAdd is set back to 1 on the returned entry, so callers can still
                            // recognise which items were added during this session.
                            list.get(i).setIsAdd(1);
                        }else{
                            uploadOK = false;
                            // Stops at the first failure; items after it are neither compressed
                            // nor uploaded, while those before it already hold server data.
                            break;
                        }
                    }
                }
                // The result is built locally rather than parsed from a response, so only code and
                // data are set by this method.
                AttachmentListResult resultUtils = new AttachmentListResult();
                resultUtils.setData(list);
                if(uploadOK)
                {
                    resultUtils.code = 1;
                }else{
                    resultUtils.code = -3;
                }
                return resultUtils;
            }
        });
    }

    /**
     * Copies an existing homework from classId to the classes listed in classIds; classIds goes
     * through String.valueOf, so null is sent as "null".
     */
    public Task<StringResult> ArrangeHomeworkToOtherClass(final Long classId,final Long homeworkId,final String classIds) {
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("classId", String.valueOf(classId));
                params.put("homeworkId", String.valueOf(homeworkId));
                params.put("classIds", String.valueOf(classIds));

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/homework/arrangeHomeworkToOtherClass", params,
                        StringResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Sends a teacher praise for one student's submission, identified by class, homework, student
     * and submission id.
     */
    public Task<ResultUtils> PraiseDoHomework(final Long classId,final Long homeworkId,final Long studentId,final long doHomeworkId) {
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("classId", String.valueOf(classId));
                params.put("homeworkId", String.valueOf(homeworkId));
                params.put("studentId", String.valueOf(studentId));
                params.put("doHomeworkId", String.valueOf(doHomeworkId));

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/approvalhomework/teacherPraise", params,
                        ResultUtils.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Fetches class statistics of a single question, selected by its number no within the
     * homework.
     */
    public Task<ChoiceQuestionTotalResult> getClassQuestionSingleStatisticsInfo(final Long classId,final Long homeworkId,final int no){
        return Task.callInBackground(new Callable<ChoiceQuestionTotalResult>() {
            @Override
            public ChoiceQuestionTotalResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("classId", String.valueOf(classId));
                params.put("homeworkId", String.valueOf(homeworkId));
                params.put("no", String.valueOf(no));

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/homeworkquestions/getClassQuestionStatisticsInfo", params,
                        ChoiceQuestionTotalResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Fetches class statistics for all questions of the homework at once, the list counterpart of
     * the single-question call above.
     */
    public Task<ChoiceQuestionTotalListResult> getClassQuestionStatisticsInfo(final Long classId,final Long homeworkId){
        return Task.callInBackground(new Callable<ChoiceQuestionTotalListResult>() {
            @Override
            public ChoiceQuestionTotalListResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("classId", String.valueOf(classId));
                params.put("homeworkId", String.valueOf(homeworkId));

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/homeworkquestions/getClassStatisticsInfo", params,
                        ChoiceQuestionTotalListResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Changes the deadline of one homework for one class; deadline is sent as the caller formats
     * it.
     */
    public Task<ResultUtils> updateHomeworkDeadline(final Long classId,final Long homeworkId,final String deadline){
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("classId", String.valueOf(classId));
                params.put("homeworkId", String.valueOf(homeworkId));
                params.put("deadline", deadline);

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/homework/updateHomeworkDeadline", params,
                        ChoiceQuestionTotalListResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Sends a reminder request for one homework in one class; only the two ids are posted.
     */
    public Task<ResultUtils> expeditingHomework(final Long classId,final Long homeworkId){
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("classId", String.valueOf(classId));
                params.put("homeworkId", String.valueOf(homeworkId));

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/homework/expeditingHomework", params,
                        ChoiceQuestionTotalListResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Incremental sync of the teacher's collected questions, following the same timestamp rule as
     * the homework list but returning the result to the caller.
     */
    public Task<QuestionCollectListResult> getTeacherQuestionCollect(){
        return Task.callInBackground(new Callable<QuestionCollectListResult>() {
            @Override
            public QuestionCollectListResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                String lastUpdatedTime = TimeStampUtil.getTeacherCollectTimestamp();
                // With no stored timestamp the field is omitted, so the first sync sends an empty
                // parameter map.
                if(StringUtils.isNotBlank(lastUpdatedTime))
                {
                    params.put("lastUpdatedTime", lastUpdatedTime);
                }
                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/questionstorage/getQuestionStorage", params,
                        QuestionCollectListResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<QuestionCollectListResult, QuestionCollectListResult>() {
            @Override
            public QuestionCollectListResult then(Task<QuestionCollectListResult> task) throws Exception {
                // Only code 1 results touch the local store or the timestamp; failures pass
                // through unchanged.
                if (task != null && task.getResult() != null && task.getResult().code == 1) {
                    if(task.getResult().getData() != null){
                        QuestionCollectDao questionCollectDao = new QuestionCollectDao();
                        // A null data list skips the DAO but still advances the timestamp below.
                        boolean res = questionCollectDao.addList(task.getResult().getData());
                        if(!res)
                        {
                            // A failed local save turns a server success into code -3 with an
                            // explanatory message and returns early, so the timestamp is not
                            // advanced and the next call asks again.
                            task.getResult().code = -3;
                            task.getResult().msg = "已经上传，但是存入本地失败，请刷新页面!";
                            return task.getResult();
                        }
                    }

                    // Reached only when the save succeeded or there was nothing to save.
                    TimeStampUtil.setTeacherCollectTimestamp(task.getResult().timestamp);
                }
                return task.getResult();
            }
        });
    }

    /**
     * Loads one page of questions from a chapter, knowledge point or question storage, chosen by
     * type, with optional filters where -1 means "no filter".
     */
    public Task<QuestionResult> getQuestionByChapterIdOrCollectId(final int type,final long id,final int pageIndex,final int pageSize,
                                                                  final String sectionSubject, final int difficulty, final String questionType,final int isCollect,
                                                                  final int isMakeout){
        return Task.callInBackground(new Callable<QuestionResult>() {
            @Override
            public QuestionResult call() throws Exception {
                // Kept when type matches none of the three branches; then no id parameter is added
                // at all.
                String url = "mapi/makeoutquestion/v2/manualMakeoutQuestion";
                Map<String, String> params = new HashMap<>();
                // The chapter and knowledge branches switch to a vtemp path when App.ISRD() is
                // true; the storage branch sets the same path either way.
                if(type == 55)// by chapter
                {
                    params.put("chapterId", String.valueOf(id));
                    if(App.ISRD()){
                        url = "mapi/makeoutquestion/vtemp/manualMakeoutQuestion";
                    }
                }else if(type == 84)// by knowledge point
                {
                    params.put("knowId", String.valueOf(id));
                    params.put("regionId", KnowledgeUtils.getKEY_AreaId());
                    url = "mapi/know/manualMakeoutQuestion";
                    if(App.ISRD()){
                        url = "mapi/know/vtemp/manualMakeoutQuestion";
                    }
                }else if(type == 78)// by question storage
                {
                    params.put("storageId", String.valueOf(id));
                    url = "mapi/questionstorage/getQuestionListByStorageId";
                    if(App.ISRD()){
                        url = "mapi/questionstorage/getQuestionListByStorageId";
                    }
                }
                // Paging and subject are always sent, whatever the source type.
                params.put("pageIndex", String.valueOf(pageIndex));
                params.put("pageSize", String.valueOf(pageSize));
                params.put("sectionSubject", sectionSubject);
                // Example: type 84, difficulty -1, questionType "3", isMakeout -1, isCollect 0
                // sends knowId, regionId, pageIndex, pageSize, sectionSubject, questionType and
                // isCollect to the knowledge-point path.
                if(difficulty != -1)
                {
                    params.put("difficulty", String.valueOf(difficulty));
                }
                // questionType is compared as a string, so it must not be null; "-1" leaves the
                // filter out.
                if(!questionType.equals("-1"))
                {
                    params.put("questionType", String.valueOf(questionType));
                }
                if(isMakeout != -1)
                {
                    params.put("isMakeout", String.valueOf(isMakeout));
                }
                if(isCollect != -1)
                {
                    params.put("isCollect", String.valueOf(isCollect));
                }

                return HttpClientUtils.postForm(URLTYPE.YML, url, params,
                        QuestionResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Saves a question whose content and explanation may reference uploaded picture attachments,
     * sending the id lists as the caller formatted them.
     */
    public Task<QuestionSingleResult> savePicQuestion(final String content,final String picAttachmentIdsStr,final String knowIdsStr,final String teacherId,
                                                      final int difficulty,final String sectionSubject, final String questionType,final String rightAnswer,
                                                      final String parseAttachmentIdsStr,final String parse){
        return Task.callInBackground(new Callable<QuestionSingleResult>() {
            @Override
            public QuestionSingleResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("content", content);
                params.put("picAttachmentIdsStr", picAttachmentIdsStr);
                // The knowledge-point ids are optional and omitted when blank; every other field
                // is always sent, null strings included.
                if(StringUtils.isNotBlank(knowIdsStr))
                {
                    params.put("knowIdsStr", knowIdsStr);
                }
                params.put("teacherId", teacherId);
                params.put("difficulty", String.valueOf(difficulty));
                params.put("sectionSubject", sectionSubject);
                // optionCount is fixed at 4 for every saved question regardless of questionType.
                params.put("optionCount", "4");

                params.put("questionType", questionType);
                params.put("rightAnswer", rightAnswer);
                params.put("parseAttachmentIdsStr", parseAttachmentIdsStr);
                params.put("parse", parse);

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/makeoutquestion/savePicQuestion", params,
                        QuestionSingleResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Adds the given questions to a storage; the subject comes from the logged-in user, so
     * getLoginInfo must return a non-null login before this runs.
     */
    public Task<ResultUtils> collectQuestions(final String questionIds,final String storageId){
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("questionIds", questionIds);
                params.put("storageId", storageId);
                // Read inside the background call, so it reflects the login state when the task
                // runs, not when the method was called.
                params.put("sectionSubject", UserUtils.getLoginInfo().getSectionSubject());

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/questionstorage/v2/collectQuestion", params,
                        ResultUtils.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Removes the listed questions using the all-storage delete path, also sending storageId.
     */
    public Task<ResultUtils> deleteCollectQuestions(final String questionIds,final String storageId){
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("questionIds", questionIds);
                params.put("storageId", storageId);

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/questionstorage/deleteQuestionsInAllStorage", params,
                        ResultUtils.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Posts to the same path as deleteCollectQuestions, but sends the ids under the key questionId
     * and no storageId.
     */
    public Task<ResultUtils> clearCollectQuestions(final String questionIds){
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("questionId", questionIds);

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/questionstorage/deleteQuestionsInAllStorage", params,
                        ResultUtils.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Removes questions from one specific storage; storageId is a primitive and always converted
     * to its decimal text.
     */
    public Task<ResultUtils> deleteStorageQuestions(final String questionIds,final long storageId){
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("questionIds", questionIds);
                params.put("storageId", String.valueOf(storageId));

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/questionstorage/deleteStorageQuestions", params,
                        ResultUtils.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Fetches the textbook the teacher has chosen for the given section/subject.
     */
    public Task<TeacherSubjectResult> getTeacherSubject(final String sectionSubject){
        return Task.callInBackground(new Callable<TeacherSubjectResult>() {
            @Override
            public TeacherSubjectResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("sectionSubject", sectionSubject);

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/bookversion/getTeacherBook", params,
                        TeacherSubjectResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Saves the teacher's textbook choice for a section/subject; all five strings are sent as
     * given.
     */
    public Task<ResultUtils> saveTeacherSubject(final String sectionSubject,final String bookId,final String bookName,
                                                  final String bookVersionId,final String bookVersionName){
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("sectionSubject", sectionSubject);
                params.put("bookId", bookId);
                params.put("bookVersionId", bookVersionId);
                params.put("bookVersionName", bookVersionName);
                params.put("bookName", bookName);

                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/bookversion/saveBook", params,
                        TeacherSubjectResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Deletes a homework for one class on the server and, only after the server confirms with code
     * 1, clears the local copies through deletedData.
     */
    public Task<StringResult> delHomework(final long homeworkId,final long classId) {
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("homeworkId",""+homeworkId);
                params.put("classId",""+classId);
                return HttpClientUtils.postForm(URLTYPE.YML, "mapi/homework/delete", params,
                        StringResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<StringResult, StringResult>() {
            @Override
            public StringResult then(Task<StringResult> task) throws Exception {
                // A faulted request gives null here, so local data is kept and the caller receives
                // null.
                StringResult result = task.getResult();
                if (result != null && result.code == 1) {
                    // Removal uses homeworkId only, so local rows for that homework are cleared
                    // regardless of which class the delete targeted.
                    deletedData(homeworkId);
                }
                return result;
            }
        });
    }

}
