/*
 * Groups settings-page work: a version check against the server and a local cache wipe, both run
 * as Bolts background tasks, plus a recursive file-delete helper. checkVersion records the check
 * time and derives the app version and type from the installed package, then delegates to
 * checkNewVersion, which posts them. wipeCache clears stored class data through local DAOs in
 * dependency order: the answers of each homework first, then each class's reports and homework,
 * then the class list. It resets the matching timestamps only after their deletes report success.
 */
package com.obvara.kechengbiao.yimilan.mine.task;

import android.text.TextUtils;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.ChannelUtils;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.VersionUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.databases.AnswerDao;
import com.obvara.kechengbiao.yimilan.databases.HomeWorkDao;
import com.obvara.kechengbiao.yimilan.databases.HomeworkReportDao;
import com.obvara.kechengbiao.yimilan.databases.StudentClassDao;
import com.obvara.kechengbiao.yimilan.databases.TimestampDao;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.entity.StudentClass;
import com.obvara.kechengbiao.yimilan.entity.VersionInfoResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class MineTask {


    public Task<VersionInfoResult> checkNewVersion(final String appVersion, final int appType){
        return Task.callInBackground(new Callable<VersionInfoResult>() {
            @Override
            public VersionInfoResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("appVersion", appVersion);
                params.put("appType", "" + appType);
                params.put("deviceType", "android");
                // Only when App.ISQNT() is true is the channel name read from the UMENG_CHANNEL
                // setting and sent as target.
                if(App.ISQNT()) {
                    params.put("target", ChannelUtils.getChannelName("UMENG_CHANNEL"));
                }

                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/app/checkVersion", params, VersionInfoResult.class,
                        DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

    /**
     * 检查版本
     */
    public Task<VersionInfoResult> checkVersion(){
        // The check time is saved before the request is sent, so it is recorded whether or not the
        // request succeeds.
        VersionUtils.setCheckVersionDate(App.getInstance(), System.currentTimeMillis());
        String appVersion = VersionUtils.getVersionCode(App.getInstance());
        int appType = -1;
        String packageName = App.getInstance().getPackageName();
        // Package names are matched by substring, with student checked first. A name containing
        // "student" gives 3, one containing "teacher" gives 1, and a name with neither sends -1.
        if (packageName.contains("student")){
            appType =3;
        }else if(packageName.contains("teacher")){
            appType =1;
        }
        return checkNewVersion(appVersion,appType);

    }

    /**
     * 清除缓存
     */
    public Task<Boolean> wipeCache(){
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Nothing is deleted unless App.AppType is 3 and a user id is set; the task still
                // returns true.
                if (App.AppType == 3&& !TextUtils.isEmpty(App.getUserId_2())){
                    // 清空数据库
                    StudentClassDao studentClassDao = new StudentClassDao();
                    List<StudentClass> studentClassList =studentClassDao.getStudentClassAll();
                    //清空作业产生的垃圾
                    if(studentClassList!=null&&studentClassList.size()>0){
                        HomeWorkDao classWorkDao = new HomeWorkDao();
                        TimestampDao timestampDao = new TimestampDao();
                        AnswerDao answerDao = new AnswerDao();
                        HomeworkReportDao homeworkReportDao = new HomeworkReportDao();
                        // For each class, the answers of every homework are removed before that
                        // class's homework rows, because the homework ids come from the rows about
                        // to be deleted.
                        for(StudentClass studentClass:studentClassList){
                            List<HomeWork> homeWorkList = classWorkDao
                                    .getAllHomeWorkList(studentClass.getClassId());
                            if(homeWorkList!=null&&homeWorkList.size()>0){
                                for(int i =0;i<homeWorkList.size();i++){
                                    answerDao.deleteData(homeWorkList.get(i).getHomeworkId());
                                }
                            }

                            //删除作业报告
                            homeworkReportDao.deleteData(studentClass.getClassId());
                            //删除作业包
                            boolean deleted=classWorkDao.deleteData(studentClass.getClassId());
                            // The class's homework timestamp is dropped only when the homework
                            // delete reports success, so a failed delete keeps the timestamp
                            // alongside the rows that remain.
                            if(deleted){
                                //删除时间戳
                                timestampDao.deleteClassWork(studentClass.getClassId());
                            }
                        }
                    }
                    //清空班级
                    boolean cleared=studentClassDao.clearClassInfo();
                    //删除班级列表时间戳
                    if(cleared){
                        // The class-list timestamp is reset to an empty string only after the
                        // class table was cleared.
                        TimeStampUtil.setStudentClassListTimeStamp("");

                    }
                }

                // Returns true whether or not anything was deleted; an exception thrown by a DAO
                // faults the task instead.
                return true;
            }
        });
    }

    /**
     * Deletes a file, or a directory together with everything under it, depth-first. A path that
     * does not exist is ignored, and failed deletes are not reported.
     */
    public void DeleteFile(File file) {
        if (file.exists()) {//判断文件是否存在
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                // listFiles returns null when the directory cannot be listed; in that case, as for
                // an empty directory, a plain delete is attempted.
                if(files==null||files.length==0){
                    file.delete();
                    return;
                }
                for (File file1 : files) {//遍历目录下所有的文件
                    DeleteFile(file1);//把每个文件用这个方法进行迭代
                }
                file.delete();//删除文件夹
            }
        }

    }
}
