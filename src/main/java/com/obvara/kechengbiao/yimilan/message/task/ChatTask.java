/*
 * Wraps the Easemob chat SDK and the app's user-info and class-roster HTTP endpoints. Group
 * methods and login call the SDK directly and either swallow failures or report them through a
 * small callback. Contact lookups run as bolts background tasks that post a form request, store
 * any successful result (code 1) in the local contact database, and fall back to that database.
 * Class rosters are synced incrementally by loadStudent, which keeps a per-class timestamp. The
 * two list methods chain after it and read contacts back from the local relationship and contact
 * tables rather than from the response.
 */
package com.obvara.kechengbiao.yimilan.message.task;

import bolts.Continuation;
import bolts.Task;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.databases.ContactClassRelationshipDao;
import com.obvara.kechengbiao.yimilan.databases.ContactDao;
import com.obvara.kechengbiao.yimilan.entity.Contact;
import com.obvara.kechengbiao.yimilan.entity.ContactClassRelationship;
import com.obvara.kechengbiao.yimilan.entity.ContactListResult;
import com.obvara.kechengbiao.yimilan.entity.ContactResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;
import com.obvara.kechengbiao.yimilan.message.application.ChatApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Holds no fields, so every call builds its own DAO instances; the static and instance methods
 * share state only through ChatApp, the SDK singletons and the local database.
 */
public class ChatTask {

//    个人设定不提醒的群组，list全量更新
public void setReceiveNotNoifyGroup(List<String> mGroupid){
    EMChatManager.getInstance().getChatOptions().setReceiveNotNoifyGroup(mGroupid);
}


//    屏蔽某个群组消息
    public void blockGroupMessage(String groupID){
        // SDK failures are printed and swallowed here and in the three group methods below, so
        // callers get no indication whether the operation took effect.
        try {
            EMGroupManager.getInstance().blockGroupMessage(groupID);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

//    取消屏蔽某个群组信息
    public void unblockGroupMessage(String groupID){
        try {
            EMGroupManager.getInstance().unblockGroupMessage(groupID);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

//    退出并删除群组
    public void deleteGroup(String groupID){
        try {
            EMGroupManager.getInstance().exitAndDeleteGroup(groupID);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

//    退出某个群聊
    public void exitGroup(String groupID){
        try {
            EMGroupManager.getInstance().exitFromGroup(groupID);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口回调
     */
    public interface Callback{
        /**
         * login calls this only after the SDK login succeeded and groups and conversations loaded
         * without an exception.
         */
        void onSuccess();
        /**
         * Carries no code or message; login calls it both for SDK login errors and for failures
         * while loading groups or conversations.
         */
        void onError();
    }


    /**
     * 登录环信，进行聊天模块的初始化工作，不返回task
     * 异步方法
     */
    public static void login(final String userName, final String password){
        // A null callback is allowed because every callback use in the three-argument overload is
        // null-checked.
        login(userName,password,null);
    }

    /**
     * 登录环信，进行聊天模块的初始化工作，不返回task
     * 异步方法，结果通过mCallback回调
     */
    public static void login(final String userName, final String password, final Callback mCallback){
        EMChatManager.getInstance().login(userName, password, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // Credentials are stored in ChatApp before local data loads, so they stay set even
                // if loading below throws and onError is reported.
                ChatApp.getInstance().setUserName(userName);
                ChatApp.getInstance().setPassword(password);
                try {
                    // Groups load before conversations; an exception from either ends here,
                    // reports onError and returns before the onSuccess call below.
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                }catch (Exception e){
                    e.printStackTrace();
                    if(mCallback != null){
                        mCallback.onError();
                    }
                    return;
                }
                if(mCallback != null){
                    mCallback.onSuccess();
                }
            }
            @Override
            public void onProgress(int progress, String status) {
            }
            @Override
            public void onError(int code, String message) {
                if(mCallback != null){
                    mCallback.onError();
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public static void logout(){
        // Delegates to ChatApp with no callback, so the caller is not told when or whether logout
        // finishes.
        ChatApp.getInstance().logout(null);
    }

    /**
     * 根据Id获取联系人的信息（首先从网络端获取并存入数据库，
     * 网络获取失败时从数据库获取，数据库中没有则再去网络端同步获取）
     * @return 返回获取值的异步task
     */
    public Task<Contact> getContact(final String userId){
        // The request runs on bolts' background pool; a response code of 1 is the only value
        // treated as success.
        return Task.callInBackground(new Callable<ContactResult>() {
            @Override
            public ContactResult call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("userId",userId);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,
                        "mapi/userinfo/getUserInfoById",
                        params,
                        ContactResult.class,
                        DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<ContactResult, Contact>() {
            @Override
            public Contact then(Task<ContactResult> task) throws Exception {
                // continueWith runs this even when the request task failed; getResult then gives
                // no ContactResult and the else branch takes over.
                ContactResult contactResult = task.getResult();
                if(contactResult != null && contactResult.code == 1 && contactResult.getContact()!= null){
                    ContactDao mContactDao = new ContactDao();
                    mContactDao.addContact(contactResult.getContact());
                    return contactResult.getContact();
                }else {
                    // With no executor given, bolts runs this continuation on the thread that
                    // finished the request, so getUserInfo's blocking database read and possible
                    // second request stay off the caller's thread.
                    return getUserInfo(userId);
                }
            }
        });
    }

    /**
     * 从网络端获取用户信息，将数据填入数据库
     * @return 异步task，结果始终为null
     */
    public Task<ContactResult> getUserInfoFromNet(final String userId){
        return Task.callInBackground(new Callable<ContactResult>() {
            @Override
            public ContactResult call() throws Exception {
                Map<String,String> params = new HashMap<>();
                params.put("userId",userId);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,
                        "mapi/userinfo/getUserInfoById",
                        params,
                        ContactResult.class,
                        DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<ContactResult, ContactResult>() {
            @Override
            public ContactResult then(Task<ContactResult> task) throws Exception {
                // The response is used only to cache the contact; callers must read the contact
                // back from the database afterwards.
                ContactResult contactResult = task.getResult();
                if(contactResult != null && contactResult.code == 1 && contactResult.getContact()!= null){
                    ContactDao mContactDao = new ContactDao();
                    mContactDao.addContact(contactResult.getContact());
                }
                return null;
            }
        });
    }

    /**
     * 在后台线程中获取用户信息（先查本地数据库，没有则去网络端获取）
     * @return 返回获取用户信息的异步task
     */
    public Task<Contact> getUserInfoFromDB(final String userId){
        return Task.callInBackground(new Callable<Contact>() {
            @Override
            public Contact call() throws Exception {
                return getUserInfo(userId);
            }
        });
    }

    /**
     * Blocks on a database read and, on a miss, on a synchronous request, which is why its callers
     * here run it inside background tasks. Returns the cached contact when present; otherwise the
     * fetched one, which is also stored; or null when the request fails or the response carries no
     * contact.
     */
    public Contact getUserInfo(String userId){
        ContactDao mContactDao = new ContactDao();
        Contact mContact = mContactDao.getContact(userId);
        if(mContact == null){
            Map<String,String> params = new HashMap<>();
            params.put("userId",userId);
            ContactResult contactResult = HttpClientUtils.postForm(YMLURL.URLTYPE.YML,
                    "mapi/userinfo/getUserInfoById",
                    params,
                    ContactResult.class,
                    DefaultHttpErrorHandler.INSTANCE);
            if(contactResult != null && contactResult.code == 1){
                mContact = contactResult.getContact();
                if(mContact != null){
                    mContactDao.addContact(mContact);
                }
            }else{
                mContact = null;
            }
        }
        return mContact;
    }


    /**
     * 获取班级中所有的人MList
     */
    public Task<List<Contact>> getStudentList(final long classId, String teacherId){
        // The response object itself is ignored; after loadStudent has run, the roster is rebuilt
        // from the class's relationship rows in the local database.
        return loadStudent(classId,teacherId).continueWith(new LContinuation<ContactListResult, List<Contact>>() {
            @Override
            public List<Contact> then2(Task<ContactListResult> task) throws Exception {
                ContactClassRelationshipDao mContactClassRelationshipDao = new ContactClassRelationshipDao();
                List<ContactClassRelationship> mRelationships = mContactClassRelationshipDao.getRelationship(classId);
                List<Contact> mlist = null;
                // Returns null, not an empty list, when the class has no relationship rows; rows
                // whose contact is missing from the contact table are skipped.
                if(mRelationships != null && mRelationships.size() != 0){
                    mlist = new ArrayList<>();

                    ContactDao mContactDao = new ContactDao();
                    for(ContactClassRelationship item : mRelationships){
                        Contact mContact = mContactDao.getContact(item.getUserId());
                        if(mContact != null){
                            mlist.add(mContact);
                        }
                    }
                }
                return mlist;
            }
        });
    }

    /**
     * 获取班级中除老师以外所有人MList
     */
    public Task<List<Contact>> getStudentListNoTeacher(final long classId, final String teacherId){
        return loadStudent(classId,teacherId).continueWith(new Continuation<ContactListResult, List<Contact>>() {
            @Override
            public List<Contact> then(Task<ContactListResult> task) throws Exception {
                ContactClassRelationshipDao mContactClassRelationshipDao = new ContactClassRelationshipDao();
                List<ContactClassRelationship> mRelationships = mContactClassRelationshipDao.getRelationship(classId);
                List<Contact> mlist = null;
                if(mRelationships != null && mRelationships.size() != 0){
                    mlist = new ArrayList<>();

                    ContactDao mContactDao = new ContactDao();
                    for(ContactClassRelationship item : mRelationships){
                        Contact mContact = mContactDao.getContact(item.getUserId());
                        // Same as getStudentList but drops the contact whose user id equals
                        // teacherId; with a null teacherId nothing is dropped, since
                        // String.equals(null) is false.
                        if(mContact != null && !mContact.getUserId().equals(teacherId)){
                            mlist.add(mContact);
                        }
                    }
                }
                return mlist;
            }
        });
    }

    /**
     * 加载一个班级ID对应的所有学生信息并存入数据库
     */

    public Task<ContactListResult> loadStudent(final long classId, final String teacherId){
        return Task.callInBackground(new Callable<ContactListResult>() {
            @Override
            public ContactListResult call() throws Exception {

                Map<String,String> params = new HashMap<>();
                params.put("classId",String.valueOf(classId));
                // Sends the last stored sync timestamp for this class so the server can answer
                // relative to it; the timestamp is advanced below only after a successful save.
                params.put("lastUpdatedTime", TimeStampUtil.getGroupStudentListTimestamp(classId));

                // This roster request goes to the PASSPORT base URL, unlike the user-info
                // requests, which use YML.
                return HttpClientUtils.postForm(YMLURL.URLTYPE.PASSPORT,
                        "mapi/classinfo/getStudentList",
                        params,
                        ContactListResult.class,
                        DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new LContinuation<ContactListResult, ContactListResult>() {
            @Override
            public ContactListResult then2(Task<ContactListResult> task) throws Exception {

                if(task != null){

                ContactListResult mcontactListResult = task.getResult();
                if(mcontactListResult != null && mcontactListResult.code == 1){
                    List<Contact> mContacts = mcontactListResult.getContacts();


                    if(mContacts != null && mContacts.size() > 0){

                        ContactDao mContactDao = new ContactDao();
                        ContactClassRelationshipDao mContactClassRelationshipDao = new ContactClassRelationshipDao();

                        // Contacts are written first and relationships second, and the server's
                        // timestamp is saved only if both writes report success; if either fails
                        // the old timestamp is kept, so the next call sends the same
                        // lastUpdatedTime again.
                        if(mContactDao.addContacts(mContacts)){
                            if(mContactClassRelationshipDao.addRelationshipDao(classId, mContacts, teacherId)){
                                TimeStampUtil.setGroupStudentListTimestamp(classId,mcontactListResult.timestamp);
                            }
                        }
                    }
                    else{
                        // A successful response with a null or empty contact list removes all
                        // relationship rows for the class, so getStudentList then returns null for
                        // it.
                        ContactClassRelationshipDao mContactClassRelationshipDao = new ContactClassRelationshipDao();
                        mContactClassRelationshipDao.deleteRelationship(classId);
                    }
                }
                }
                // Always completes with null; the two list methods read the outcome from the
                // database instead.
                return null;
            }
        });
    }

}
