/*
 * Wraps the class-related HTTP form posts in Bolts tasks that run on background threads. These
 * cover creating and updating classes, looking up and joining a class by number, and fetching a
 * teacher's class list. The two list fetches form an incremental cache: they send the stored
 * class-list timestamp, delete locally each returned class flagged as deleted, save the rest
 * through TeacherClassDao, and advance the timestamp only when that save succeeds. Every request
 * goes through HttpClientUtils.postForm with DefaultHttpErrorHandler, and where no id is passed
 * in, the user id comes from App.getUserId_2().
 */
package com.obvara.kechengbiao.yimilan.start.task;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.databases.TeacherClassDao;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.ClassInfoListResult;
import com.obvara.kechengbiao.yimilan.entity.ClassInfoResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ClassTask {

    /**
     * 增加班级
     */
    public Task<ClassInfoResult> AddClass(final String gradeId, final String tag, final String isDefine){
        // The Callable runs on a Bolts background thread, so App.getUserId_2() is read when the
        // request runs, not when the task is created.
        return Task.callInBackground(new Callable<ClassInfoResult>() {
            @Override
            public ClassInfoResult call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("teacherId", App.getUserId_2());
                params.put("gradeId", gradeId);
                params.put("tag", tag);
                params.put("isDefine", isDefine);
                // The parsed result is returned as is; add, update, lookup and join store nothing
                // locally.
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/classinfo/add",
                        params, ClassInfoResult.class,
                        DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * 更新班级
     */
    public Task<StringResult> UpdateClass(final String id, final String gradeId, final String tag, final String isDefine){
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                Map<String,String> params = new HashMap<>();
                // Sends the class id together with every editable field, using the same update
                // path as the two-argument overload.
                params.put("id", id);
                params.put("teacherId", App.getUserId_2());
                params.put("gradeId", gradeId);
                params.put("tag", tag);
                params.put("isDefine", isDefine);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/classinfo/update",
                        params, StringResult.class,
                        DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }
    /**
     * 更新班级（允许加入，禁止加入）
     */
    public Task<StringResult> UpdateClass(final String id, final String isAllowJoin) {
        // This overload posts only id and isAllowJoin, with no teacherId, to the same update path
        // as the fuller overload.
        return Task.callInBackground(new Callable<StringResult> (){

            @Override
            public StringResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("isAllowJoin", isAllowJoin);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/classinfo/update",
                        params, StringResult.class,
                        DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }


    /**
     * 获取班级列表(缓存机制)，验证时间戳
     */
    public synchronized Task<ClassInfoListResult> getListByTeacherId(final long teacherId){
        return Task.callInBackground(new Callable<ClassInfoListResult>() {
            @Override
            public ClassInfoListResult call() throws Exception {
                Map<String,String> params = new HashMap<>();
                // Sends the stamp saved after the last successful cache write; the stamp changes
                // only after a list has been stored.
                params.put("lastUpdatedTime", TimeStampUtil.getTeacherClassListTimeStamp());
                params.put("teacherId", String.valueOf(teacherId));
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/classinfo/getListByTeacherId",
                        params, ClassInfoListResult.class,
                        DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<ClassInfoListResult, ClassInfoListResult>() {
            @Override
            public ClassInfoListResult then(Task<ClassInfoListResult> task) throws Exception {
                // Nothing is cached when there is no result, when the code is not 1 or when the
                // data is null.
                if(task.getResult() != null ){
                    if(task.getResult().code == 1 && task.getResult().getData() != null){
                        TeacherClassDao teacherClassDao = new TeacherClassDao();
                        // The returned data is copied before filtering. For example, entries with
                        // ids 5 (deleted), 6 and 7 delete class 5 locally and pass [6, 7] to
                        // addClassInfoList.
                        List<ClassInfo> mlist = new ArrayList<ClassInfo>(task.getResult().getData());
                        List<ClassInfo> tempList = new ArrayList<ClassInfo>();
                        for (int i = 0; i < mlist.size(); i++) {
                            if(mlist.get(i).getIsDeleted()){
                                deleteData(mlist.get(i).getId());
                            }else{
                                tempList.add(mlist.get(i));
                            }
                        }

                        // The timestamp moves forward only when the save reports success.
                        // Otherwise the old stamp stays and the next call sends the same
                        // lastUpdatedTime, while the deletions done above remain.
                        if (teacherClassDao.addClassInfoList(tempList)) {
                            TimeStampUtil.setTeacherClassListTimeStamp(task.getResult().timestamp);
                        }
                    }
                }
                return null;

            }
        });
    }
    /**
     * 获取班级列表(缓存机制)
     */
    public synchronized Task<ClassInfoListResult> GetListByTeacherId(){
        // Same caching flow as getListByTeacherId, except that the teacher id comes from
        // App.getUserId_2() instead of a parameter.
        return Task.callInBackground(new Callable<ClassInfoListResult>() {
            @Override
            public ClassInfoListResult call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("lastUpdatedTime", TimeStampUtil.getTeacherClassListTimeStamp());
                params.put("teacherId", App.getUserId_2());
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/classinfo/getListByTeacherId",
                        params, ClassInfoListResult.class,
                        DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<ClassInfoListResult, ClassInfoListResult>() {
            @Override
            public ClassInfoListResult then(Task<ClassInfoListResult> task) throws Exception {
                if(task.getResult() != null ){
                    if(task.getResult().code == 1 && task.getResult().getData() != null){
                        TeacherClassDao teacherClassDao = new TeacherClassDao();
                        List<ClassInfo> mlist = new ArrayList<ClassInfo>(task.getResult().getData());
                        List<ClassInfo> tempList = new ArrayList<ClassInfo>();
                        for (int i = 0; i < mlist.size(); i++) {
                            if(mlist.get(i).getIsDeleted()){
                                deleteData(mlist.get(i).getId());
                            }else{
                                tempList.add(mlist.get(i));
                            }
                        }

                        if (teacherClassDao.addClassInfoList(tempList)) {
                            TimeStampUtil.setTeacherClassListTimeStamp(task.getResult().timestamp);
                        }
                    }
                }
                return null;

            }
        });
    }

    /**
     * 删除班级信息
     */
    private void deleteData(long classId){
        // A new DAO is created for each deleted class, so a response with several deleted classes
        // creates several DAO instances.
        TeacherClassDao teacherClassDao  = new TeacherClassDao();
        teacherClassDao.deleteClass(classId);
    }

    /**
     * 学生根据classNo获取班级信息
     */
    public Task<ClassInfoResult> GetClassByClassNo(final String classNo){
        // Uses the PASSPORT URL type rather than YML, as JoinClass does.
        return  Task.callInBackground(new Callable<ClassInfoResult>() {
            @Override
            public ClassInfoResult call() throws Exception {
                Map<String,String> params=new HashMap<>();
                params.put("classNo",classNo);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.PASSPORT,"mapi/classinfo/getByClassNo",params,
                        ClassInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * 学生加入班级
     */
    public Task<StringResult> JoinClass(final String classId){
        return Task.callInBackground(new Callable<StringResult>() {
            @Override
            public StringResult call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("classId",classId);
                // The joining student is always the current user from App.getUserId_2().
                params.put("studentId",App.getUserId_2());
                return HttpClientUtils.postForm(YMLURL.URLTYPE.PASSPORT,"mapi/classinfo/join",params,
                        StringResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }
}
