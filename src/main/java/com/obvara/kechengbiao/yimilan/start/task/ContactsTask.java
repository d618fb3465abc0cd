/*
 * Fetches a user's contacts from the server, keeps them in the local ContactDao store and returns
 * the stored list for one role: role 1 for the teacher list and role 3 for the student list. Each
 * fetch runs in the background, then a continuation writes the outcome to the database and reads
 * that role's contacts back, so a failed request still yields the previously cached contacts.
 * getContacts picks which fetch to run from App.AppType.
 */
package com.obvara.kechengbiao.yimilan.start.task;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.databases.ContactDao;
import com.obvara.kechengbiao.yimilan.entity.Contact;
import com.obvara.kechengbiao.yimilan.entity.TeacherInfoResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ContactsTask {
    /**
     * 获取老师列表
     */
    public Task<List<Contact>> getTeacherList(final String studentId) {
        return Task.callInBackground(new Callable<TeacherInfoResult>() {
            @Override
            public TeacherInfoResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("studentId", studentId);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/student/getTeacherList",
                        params, TeacherInfoResult.class,
                        DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<TeacherInfoResult, List<Contact>>() {
            @Override
            public List<Contact> then(Task<TeacherInfoResult> resultUtilsTask) throws Exception {
                // A response counts only when it is non-null with code 1. Any other outcome skips
                // the write and falls through to the cached read.
                TeacherInfoResult result = resultUtilsTask.getResult();
                ContactDao dao = null;
                if (result != null && result.code == 1) {
                    List<Contact> date = result.getData();
                    // A successful response with null data clears every stored contact of role 1
                    // and returns a new empty list instead of reading the database.
                    if (date == null) {
                        ContactDao contactDao = new ContactDao();
                        contactDao.delContacts(1);
                        return new ArrayList<>();
                    }

                    // Each contact is tagged with role 1 before being handed to
                    // addContactsClearAfter with the same role.
                    for (Contact mContact : date) {
                        mContact.setRoleType(1);
                    }
                    dao = new ContactDao();
                    dao.addContactsClearAfter(date,1);
                }
                // dao stays null when the response was not usable, so a fresh DAO is created just
                // to read the cache.
                if (dao == null) {
                    dao = new ContactDao();
                }
                return dao.getContacts(1);
            }
        });
    }

    /**
     * 获取学生列表
     */
    public Task<List<Contact>> getStudentList(final String teacherId) {
        return Task.callInBackground(new Callable<TeacherInfoResult>() {
            @Override
            public TeacherInfoResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("teacherId", teacherId);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/teacher/getStudentList",
                        params, TeacherInfoResult.class,
                        DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<TeacherInfoResult, List<Contact>>() {
            @Override
            public List<Contact> then(Task<TeacherInfoResult> resultUtilsTask) throws Exception {
                TeacherInfoResult result = resultUtilsTask.getResult();
                ContactDao dao = null;
                if (result != null && result.code == 1) {
                    // Same flow as getTeacherList, with role 3 in every place that one uses role
                    // 1.
                    List<Contact> date = result.getData();
                    if (date == null) {
                        ContactDao contactDao = new ContactDao();
                        contactDao.delContacts(3);
                        return new ArrayList<>();
                    }

                    for (Contact mContact : date) {
                        mContact.setRoleType(3);
                    }
                    dao = new ContactDao();
                    dao.addContactsClearAfter(date,3);
                }
                if (dao == null) {
                    dao = new ContactDao();
                }
                return dao.getContacts(3);
            }
        });
    }

    public Task<List<Contact>> getContacts() {
        // For example, AppType 3 fetches the teacher list for the current user (role 1) and
        // AppType 1 fetches the student list (role 3). Any other value returns null, so callers
        // must check before chaining.
        if (App.AppType == 3) {
            return getTeacherList(App.getUserId_2());
        } else if (App.AppType == 1) {
            return getStudentList(App.getUserId_2());
        } else {
            return null;
        }
    }

}
