/*
 * Wraps the exercise server endpoints as Bolts tasks, and keeps local exercise, chapter and
 * knowledge-point data up to date from them. Each public method builds a form map and posts it to
 * a mapi/exercise path inside Task.callInBackground, so callers never block the UI thread. Some
 * methods add a continueWith step that writes the reply into the local DAOs. Continuations given
 * without an executor run on Bolts' immediate executor, normally the background thread that
 * finished the post. getChapterAbility and getKnowAbility send a stored lastUpdatedTime and save
 * the server's new timestamp, so each call fetches only changes since the last sync.
 */
package com.obvara.kechengbiao.yimilan.exercise.task;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.LogUtils;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.databases.ChapterDao;
import com.obvara.kechengbiao.yimilan.databases.DicsDao;
import com.obvara.kechengbiao.yimilan.databases.ExerciseInfoDao;
import com.obvara.kechengbiao.yimilan.databases.KnowDao;
import com.obvara.kechengbiao.yimilan.entity.Chapter;
import com.obvara.kechengbiao.yimilan.entity.ChapterAbilityListResult;
import com.obvara.kechengbiao.yimilan.entity.ChapterAbilitynfo;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.ExerciseInfo;
import com.obvara.kechengbiao.yimilan.entity.ExerciseInfoResult;
import com.obvara.kechengbiao.yimilan.entity.ExerciseQuestionResult;
import com.obvara.kechengbiao.yimilan.entity.ExerciseReportDetailResult;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.entity.KnowAbilityInfo;
import com.obvara.kechengbiao.yimilan.entity.KnowAbilityResult;
import com.obvara.kechengbiao.yimilan.entity.QuestionResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ExerciseTask {

    /**
     * Reads the dictionary table off the UI thread. Gives the entry's code value, or null when no
     * entry has that id.
     */
    public Task<String> getSectionCode(final String SectionId) {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                DicsDao dicsDao = new DicsDao();
                EnumItem enumItem = dicsDao.queryById(SectionId);
                if (enumItem != null) {
                    return enumItem.getCodeValue();
                }
                return null;
            }
        });
    }

    /**
     * Prefers fresh server data and falls back to the cached ExerciseInfo for the same section
     * subject.
     */
    public Task<ExerciseInfo> getExerciseInfo(final String sectionSubject) {
        return Task.callInBackground(new Callable<ExerciseInfoResult>() {
            @Override
            public ExerciseInfoResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("sectionSubject", sectionSubject);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/exercise/studentExercise",
                        params, ExerciseInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new LContinuation<ExerciseInfoResult, ExerciseInfo>() {
            @Override
            public ExerciseInfo then2(Task<ExerciseInfoResult> task) throws Exception {
                ExerciseInfoDao dao = new ExerciseInfoDao();
                // The cached copy is returned whenever there is no result, the code is not 1, or
                // the data is null.
                if (task != null && task.getResult() != null) {
                    ExerciseInfoResult result = task.getResult();
                    if (result.code == 1) {
                        ExerciseInfo data = result.getData();
                        if (data != null) {
                            // The section subject is stamped on before storing, so the fallback
                            // lookup by sectionSubject can find this record later.
                            data.sectionSubject = sectionSubject;
                            dao.addExerciseInfo(data);
                            return data;
                        }
                    }
                }
                return dao.getExerciseInfo(sectionSubject);
            }
        });
    }

    /**
     * Syncs chapter ability levels for one book and returns the raw server result whatever
     * happened locally.
     */
    public Task<ChapterAbilityListResult> getChapterAbility(final String bookId, final String sectionSubject) {
        return Task.callInBackground(new Callable<ChapterAbilityListResult>() {
            @Override
            public ChapterAbilityListResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("sectionSubject", sectionSubject);
                params.put("bookId", bookId);
                params.put("lastUpdatedTime", TimeStampUtil.getChapterAbilityTimestamp(sectionSubject + "_" + bookId));
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/exercise/getChapterAbility", params, ChapterAbilityListResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<ChapterAbilityListResult, ChapterAbilityListResult>() {
            @Override
            public ChapterAbilityListResult then(Task<ChapterAbilityListResult> task) throws Exception {
                // Local chapters are touched only when the code is 1 and data is present.
                if (task.getResult().getData() != null && task.getResult().code == 1) {

                    ChapterDao chapterDao = new ChapterDao();
                    // bookId must parse as a long. A non-numeric value throws here and faults the
                    // task.
                    List<Chapter> chapters = chapterDao.getChapterList(Long.valueOf(bookId));
                    List<ChapterAbilitynfo> chapterAbilityListResults = task.getResult().getData();

                    List<Chapter> tempList = new ArrayList<>();
                    // Each server entry is matched to local chapters by comparing the chapter id
                    // as text. For example, chapter id 7 becomes "7" and matches chapterId "7".
                    // There is no break, so a chapter named twice in the reply is added to
                    // tempList twice.
                    for (int i = 0; i < chapterAbilityListResults.size(); i++) {
                        for (int j = 0; j < chapters.size(); j++) {
                            if (("" + chapters.get(j).getId()).equals(chapterAbilityListResults.get(i).getChapterId())) {
                                tempList.add(getUpDateData(chapterAbilityListResults, chapters, j, i));
                            }
                        }
                    }
                    // Nothing is saved when no chapter matched. A failed save is only logged with
                    // the server msg.
                    if (tempList.size() > 0) {
                        boolean flag = chapterDao.saveAllChapters(tempList);
                        if (!flag) {
                            LogUtils.e("ExerciseTask----->getChapterAbility", task.getResult().msg);
                        }
                    }
                    // The sync timestamp moves forward even when the save failed or nothing
                    // matched.
                    TimeStampUtil.setChapterAbilityTimestamp(sectionSubject + "_" + bookId, task.getResult().timestamp);
                }
                return task.getResult();
            }
        });
    }

    /**
     * Copies the ability fields onto the chapter object held in the list and returns that same
     * object. Here j indexes the chapters and i the server entries.
     */
    private Chapter getUpDateData(List<ChapterAbilitynfo> chapterAbilityListResults, List<Chapter> chapters, int j, int i) {
        Chapter chapter = chapters.get(j);
        chapter.setLevelName(chapterAbilityListResults.get(i).getLevelName());
        chapter.setLevels((long) chapterAbilityListResults.get(i).getLevels());
        chapter.setPreValue(chapterAbilityListResults.get(i).getPreValue());
        chapter.setCurrentValue(chapterAbilityListResults.get(i).getCurrentValue());
        return chapter;
    }

    /**
     * Stores the consolidate-error count for the section subject when the reply succeeds, then
     * reports the cached record.
     */
    public Task<ExerciseInfo> getConsolidateErrorCount(final String sectionSubject) {
        return Task.callInBackground(new Callable<ExerciseInfoResult>() {
            @Override
            public ExerciseInfoResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("sectionSubject", sectionSubject);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/exercise/getErrorQuestionInfo", params, ExerciseInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<ExerciseInfoResult, ExerciseInfo>() {

            @Override
            public ExerciseInfo then(Task<ExerciseInfoResult> task) throws Exception {
                ExerciseInfoResult result = task.getResult();
                ExerciseInfoDao exerciseInfoDao = new ExerciseInfoDao();
                if (result != null && result.code == 1) {
                    ExerciseInfo info = result.getData();
                    if (info != null) {
                        info.sectionSubject = (sectionSubject);
                        exerciseInfoDao.addConsolidateErrorCount(info);
                    }
                }
                // The result always comes from a fresh read of the local record. If the request
                // fails, the caller gets whatever was stored earlier, or the DAO's answer for no
                // record.
                return exerciseInfoDao.getExerciseInfo(sectionSubject);
            }
        });
    }

    /**
     * Syncs knowledge-point ability levels for a section subject and returns the raw server
     * result.
     */
    public Task<KnowAbilityResult> getKnowAbility(final String sectionSubject) {
        return Task.callInBackground(new Callable<KnowAbilityResult>() {
            @Override
            public KnowAbilityResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("sectionSubject", sectionSubject);
                params.put("lastUpdatedTime", TimeStampUtil.getKnowAbilityTimestamp(sectionSubject));
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/exercise/getKnowAbility", params, KnowAbilityResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<KnowAbilityResult, KnowAbilityResult>() {
            @Override
            public KnowAbilityResult then(Task<KnowAbilityResult> task) throws Exception {
                // Only code 1 updates local knowledge points. Other codes pass the result through
                // unchanged.
                if (task.getResult().code == 1) {
                    KnowDao knowDao = new KnowDao();
                    List<Know> knowList = knowDao.getKnows(sectionSubject);
                    List<KnowAbilityInfo> knowAbilityList = task.getResult().getData();
                    List<Know> tempList = new ArrayList<>();
                    for (int i = 0; i < knowAbilityList.size(); i++) {
                        for (int j = 0; j < knowList.size(); j++) {
                            // The break stops at the first matching Know, so each server entry
                            // updates at most one local point.
                            if (("" + knowList.get(j).getId()).equals(knowAbilityList.get(i).getKnowId())) {
                                tempList.add(getUpdateKnowData(knowList, knowAbilityList, j, i));
                                break;
                            }
                        }
                    }
                    if (tempList.size() > 0) {
                        // The timestamp advances only when the update succeeds. After a failure,
                        // or when nothing matched, the next call asks again from the old
                        // timestamp.
                        if (knowDao.updateKnows(tempList))
                            TimeStampUtil.setKnowAbilityTimestamp(sectionSubject, task.getResult().timestamp);
                        else
                            LogUtils.e("ExerciseTask->Sql-------->", "存储失败");
                    }
                }
                return task.getResult();
            }
        });
    }

    /**
     * Note the index roles: i picks from knowList and j from the ability list. The caller passes
     * its inner index first, so the pair lines up.
     */
    private Know getUpdateKnowData(List<Know> knowList, List<KnowAbilityInfo> knowAbilityList, int i, int j) {
        Know know = knowList.get(i);
        know.setLevelName(knowAbilityList.get(j).getLevelName());
        // The ability level is cast to long to fit the Know's levels field.
        know.setLevels((long) knowAbilityList.get(j).getLevels());
        know.setPreValue(knowAbilityList.get(j).getPreValue());
        know.setCurrentValue(knowAbilityList.get(j).getCurrentValue());
        return know;
    }

    /**
     * Asks the server for an exercise built from wrong answers on one knowledge point. The reply
     * is returned unchecked, so the caller must test its code.
     */
    public Task<ExerciseQuestionResult> getErrorMakeOutQuestion(final String sectionSubject, final long knowId, final String exerciseName) {
        return Task.callInBackground(new Callable<ExerciseQuestionResult>() {
            @Override
            public ExerciseQuestionResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("sectionSubject", sectionSubject);
                params.put("knowId", "" + knowId);
                params.put("exerciseName", exerciseName);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/exercise/errorMakeoutQuestion", params, ExerciseQuestionResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Posts an answered exercise. Numbers are sent as decimal text and submitParams is passed as
     * given, with no local storage.
     */
    public Task<StringResult> submitExercise(final long exerciseId, final int submitType, final String sectionSubject, final String submitParams, final int totalUsedTime) {
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("exerciseId", "" + exerciseId);
                params.put("submitType", "" + submitType);
                params.put("sectionSubject", sectionSubject);
                params.put("submitParams", submitParams);
                params.put("totalUsedTime", "" + totalUsedTime);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/exercise/submit", params, StringResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Fetches the report for one student's exercise. The result is returned without any code
     * check.
     */
    public Task<ExerciseReportDetailResult> getExerciseReport(final String studentId, final long exerciseId) {
        return Task.callInBackground(new Callable<ExerciseReportDetailResult>() {
            @Override
            public ExerciseReportDetailResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("studentId", studentId);
                params.put("exerciseId", "" + exerciseId);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/exercise/getExerciseReport", params, ExerciseReportDetailResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Same request as getErrorMakeOutQuestion plus regionId, sent to the knowledge-point endpoint.
     * TrainingKnowTreeHolder uses it to start a practice.
     */
    public Task<ExerciseQuestionResult> knowMakeoutQuestion(final String sectionSubject, final long knowId, final String regionId, final String exerciseName) {
        return Task.callInBackground(new Callable<ExerciseQuestionResult>() {
            @Override
            public ExerciseQuestionResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("sectionSubject", sectionSubject);
                params.put("knowId", "" + knowId);
                params.put("regionId", regionId);
                params.put("exerciseName", exerciseName);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/exercise/knowMakeoutQuestion", params, ExerciseQuestionResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Builds an exercise for a chapter instead of a knowledge point. The chapter id is sent as
     * text.
     */
    public Task<ExerciseQuestionResult> chapterMakeoutQuestion(final String sectionSubject, final long chapterId, final String exerciseName) {
        return Task.callInBackground(new Callable<ExerciseQuestionResult>() {
            @Override
            public ExerciseQuestionResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("sectionSubject", sectionSubject);
                params.put("chapterId", "" + chapterId);
                params.put("exerciseName", exerciseName);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/exercise/chapterMakeoutQuestion", params, ExerciseQuestionResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Saves the student's tip type on the server. The reply type is ResultUtils, unlike the other
     * calls.
     */
    public Task<ResultUtils> saveTipType(final String studentId, final String tipType) {
        return Task.callInBackground(new Callable<ResultUtils>() {
            @Override
            public ResultUtils call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("studentId", studentId);
                params.put("tipType", tipType);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/exercise/saveTipType", params, ResultUtils.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Reads the student's stored tip type back as a StringResult.
     */
    public Task<StringResult> getTipType(final String studentId) {
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("studentId", studentId);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/exercise/getTipType", params, StringResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * Fetches question details for a finished exercise by its id, with no local caching.
     */
    public Task<QuestionResult> getExerciseResult(final long exerciseId) {
        return Task.callInBackground(new Callable<QuestionResult>() {
            @Override
            public QuestionResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("exerciseId", "" + exerciseId);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/exercise/getExerciseQuestionDetail", params, QuestionResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }
}
