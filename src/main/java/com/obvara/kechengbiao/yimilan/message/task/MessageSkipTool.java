/*
 * Opens the screen that a tapped chat message points to, chosen by its integer directtype
 * attribute. Types 1 to 5 read a class id and a homework id from the params JSON. They refresh
 * that homework through HomeworkTask and then, on the UI thread, open the work screen or the
 * report screen according to its status. Types 10 and 15 open a web page whose relative url comes
 * from params. Attribute and JSON errors are printed and nothing opens.
 */
package com.obvara.kechengbiao.yimilan.message.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import bolts.Task;

import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.ProductUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.exercise.activity.WebActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.HomeworkReportActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.WorkActivity;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSkipTool {
    /**
     * 根据EMMessage的directtype属性跳转到对应的页面
     */
    public static void  skipTo(Context context, EMMessage mEMMessage){
        // A message without directtype yields -1, which matches no case, so nothing happens; other
        // unlisted values are ignored the same way.
        int direct_type = mEMMessage.getIntAttribute("directtype", -1);
        switch (direct_type){
            
            case 1:
                workOrReport(context, mEMMessage);
                break;
            case 2:
                workOrReport(context, mEMMessage);
                break;
            case 3:
                workOrReport(context, mEMMessage);
                break;
            case 4:
                workOrReport(context, mEMMessage);
                break;
            case 5:
                workOrReport(context, mEMMessage);
                break;
            case 10:
                toShowWeb(context, mEMMessage);
                break;
            case 15:
                toShowWeb(context, mEMMessage);
                break;
        }

    };

    private static void workOrReport(Context context, EMMessage mEMMessage) {
        try {
            JSONObject param = mEMMessage.getJSONObjectAttribute("params");
            // Ids are read as whatever JSON type they have and turned into text, so
            // {"classId":12,"homeworkId":345} gives "12" and "345", which Long.valueOf turns into
            // 12 and 345.
            String classId = String.valueOf(param.get("classId"));
            String homeworkId = String.valueOf(param.get("homeworkId"));
            final HomeworkTask mHomeworkTask = new HomeworkTask();
            // The homework is refreshed for the user id from App.getUserId_2, then handled on the
            // UI thread executor so activities start and toasts show on the main thread.
            mHomeworkTask.updateHomeWorkList(App.getUserId_2(), Long.valueOf(classId), Long.valueOf(homeworkId))
                    .continueWith(new LContinuation<HomeWork, Object>() {
                        @Override
                        public Object then2(Task<HomeWork> task) throws Exception {
                            HomeWork mHomeWork = task.getResult();//没有找到作业意味着被删除了，弹出toast就ok
                            if(mHomeWork != null){
                                Intent mIntent = new Intent();
                                mIntent.putExtra("homework",mHomeWork);
                                // Any status other than -1, 0 and -2, for example 1, falls to the
                                // last branch and opens HomeworkReportActivity; every opened
                                // screen gets the homework in the "homework" extra.
                                if (mHomeWork.getStatus() == -1 || mHomeWork.getStatus() == 0) {
                                    //状态为-1或0时进入WorkActivity
                                    mIntent.setClass(context, WorkActivity.class);
                                    context.startActivity(mIntent);
                                } else if(mHomeWork.getStatus() == -2){//被删除了，弹出toast
                                    ToastUtil.show(App.getInstance(),"该作业已被删除");
                                }else {
                                    mIntent.setClass(context, HomeworkReportActivity.class);
                                    context.startActivity(mIntent);
                                }
                            }
                            else{
                                Toast.makeText(context, "没有找到作业或作业已被删除", Toast.LENGTH_SHORT).show();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        } catch (EaseMobException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void toShowWeb(Context mContext, EMMessage mEMMessage) {
        try {
            // typename falls back to a fixed default title when the attribute is absent.
            String title = mEMMessage.getStringAttribute("typename","科代表");
            JSONObject param = mEMMessage.getJSONObjectAttribute("params");
            // param.get throws JSONException when params has no url, and the catch below absorbs
            // it; a present url is treated as relative and appended to the product base URL.
            String url = String.valueOf(param.get("url"));
            // An empty url opens nothing.
            if(!TextUtils.isEmpty(url)){
                url = ProductUtils.getProductURL()+url;
                Intent mIntent = new Intent(mContext,WebActivity.class);
                mIntent.putExtra("url", url);
                mIntent.putExtra("title", title);
                mContext.startActivity(mIntent);
            }
        } catch (EaseMobException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
