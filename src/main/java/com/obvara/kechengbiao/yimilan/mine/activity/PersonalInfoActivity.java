/*
 * Shows and edits the user's profile: avatar, name, gender, section, school and, except when
 * App.AppType is 3, subject. At startup GetUserInfo fetches the profile and caches it through
 * UserUtils, then InitInfo fills the views and records a snapshot. GetDics loads the subject and
 * section dictionaries that the selection dialogs use. Saving runs IsInput, then updataUserInfo,
 * then a second GetInfo call that refreshes the cache and clears book caches before the screen
 * closes. Gender is held only in Integer tags on ll_women and ll_man, and IsChange compares the
 * labels against the snapshot to decide whether leaving needs a save prompt.
 */
package com.obvara.kechengbiao.yimilan.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.album.utils.PictureUtils;
import com.obvara.kechengbiao.yimilan.common.AvatarImageLoadingListener;
import com.obvara.kechengbiao.yimilan.common.BookUtils;
import com.obvara.kechengbiao.yimilan.common.DictUtils;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.ArtificialQuestionDao;
import com.obvara.kechengbiao.yimilan.databases.DicsDao;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.AttachmentResult;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.UserBaseInfo;
import com.obvara.kechengbiao.yimilan.entity.UserInfo;
import com.obvara.kechengbiao.yimilan.entity.UserInfoResult;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.obvara.kechengbiao.yimilan.start.activity.ChooseSchoolActivity;
import com.obvara.kechengbiao.yimilan.start.service.LocationService;
import com.obvara.kechengbiao.yimilan.start.task.PassportTask;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.task.AttachmentTask;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;
import com.obvara.kechengbiao.yimilan.widgets.CircleImageView;
import com.obvara.kechengbiao.yimilan.widgets.SelectCommonSingleDialog;
import com.obvara.kechengbiao.yimilan.widgets.SelectPicPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Handed to the base activity's TagName in onCreate.
     */
    private static final String TAG = "个人信息";
    private CircleImageView profile_image;
    private RelativeLayout ll_school;
    private RelativeLayout ll_section;
    private RelativeLayout ll_subject;
    
    private TextView tv_section_content;
    private TextView tv_school_content;
    private TextView tv_subject_content;
    
    private RelativeLayout ll_sex;
    private LinearLayout ll_women, ll_name;
    private LinearLayout ll_man;
    
    private TextView tv_name, tv_phone_number;
    private ImageView iv_man, iv_women;
    private TextView tv_women, tv_man;
    TextView tv_section;
    
    private EditText et_name;
    /**
     * Gender as loaded by InitInfo, or -1 until then. IsChange compares it with GetSex, which also
     * returns -1 when neither option is tagged.
     */
    private int gender = -1;
    
    private UserBaseInfo UserBaseInfo;
    /**
     * Replaced by updataUIInfo with the subject dictionary, sorted by numeric code value. It is
     * the option list of the course dialog.
     */
    List<EnumItem> lsCourse = new ArrayList<EnumItem>();
    /**
     * Current subject choice. InitInfo fills its id and name from the cached login info, the
     * course dialog replaces it, and its id is the subject id sent on a type 1 save.
     */
    private EnumItem enumCourse = new EnumItem();
    /**
     * Section dictionary as read by updataUIInfo, in DAO order. It is also searched by id for a
     * missing code value after a student save.
     */
    List<EnumItem> lsSections = new ArrayList<EnumItem>();
    /**
     * Current section choice. Its id goes to ChooseSchoolActivity as "sectionId" and into both
     * update calls.
     */
    private EnumItem enumSections = new EnumItem();
    /**
     * School from the ChooseSchoolActivity result or the cached info. updataUserInfo blanks its id
     * when the school label is empty.
     */
    private EnumItem enumSchool = new EnumItem();
    /**
     * name, subject, section and school are the values InitInfo loaded. IsChange and
     * needClearCache compare the labels against them, and nothing here refreshes them after a
     * save.
     */
    private String name = "";
    private String subject = "";
    private String section = "";
    private String school = "";
    private TextView tv_sex;
    private UserInfo userInfo = new UserInfo();
    /**
     * Local path of the picture returned by SelectPicPopupWindow, used for the preview and the
     * upload.
     */
    private String imagePath = "";
    boolean hasChangeSectionSubject = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Gives the base activity this screen's tag name.
        TagName = TAG;
    }
    
    @Override
    public void onEndCreate(Bundle saveInstanceState)
    {
        setContentView(R.layout.activity_personal_info);
        super.onEndCreate(saveInstanceState);
        
        // 防止键盘自动弹起
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // init must run before setData, because setData uses ll_subject and tv_section, which init
        // looks up.
        init();
        setData();
    }
    
    /**
     * Looks up the views and registers this activity as the click listener for every tappable row.
     */
    public void init()
    {
        profile_image = (CircleImageView) findViewById(R.id.profile_image);
        profile_image.setOnClickListener(this);
        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        ll_name.setOnClickListener(this);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        tv_name = (TextView) findViewById(R.id.tv_name);
        et_name = (EditText) findViewById(R.id.et_name);
        // 选择学科
        ll_subject = (RelativeLayout) findViewById(R.id.ll_subject);
        ll_subject.setOnClickListener(this);
        tv_subject_content = (TextView) findViewById(R.id.tv_subject_content);
        // 选择学段
        tv_section = (TextView) findViewById(R.id.tv_section);
        ll_section = (RelativeLayout) findViewById(R.id.ll_section);
        ll_section.setOnClickListener(this);
        tv_section_content = (TextView) findViewById(R.id.tv_section_content);
        // 选择学校
        ll_school = (RelativeLayout) findViewById(R.id.ll_school);
        ll_school.setOnClickListener(this);
        tv_school_content = (TextView) findViewById(R.id.tv_school_content);
        // 性别
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        
        ll_women = (LinearLayout) findViewById(R.id.ll_women);
        // Tag 0 means unselected and 1 means selected. Both tags must be Integers before DoSex or
        // GetSex casts them.
        ll_women.setTag(0);
        ll_women.setOnClickListener(this);
        ll_man = (LinearLayout) findViewById(R.id.ll_man);
        ll_man.setTag(0);
        ll_man.setOnClickListener(this);
        
        iv_women = (ImageView) findViewById(R.id.iv_women);
        iv_man = (ImageView) findViewById(R.id.iv_man);
        
        tv_women = (TextView) findViewById(R.id.tv_women);
        tv_man = (TextView) findViewById(R.id.tv_man);
        // This text applies to the loading dialog that GetUserInfo shows. The avatar upload later
        // swaps in its own text.
        loadingDialog.setLoadingText("加载中...");
        
        // 启动定位
        startService(new Intent(App.getInstance(), LocationService.class));
    }
    
    /**
     * Fills the title bar and starts two loads that run side by side. GetUserInfo shows the
     * loading dialog, and whichever of the two completes first dismisses it, since the final step
     * of GetDics also calls dismiss.
     */
    public void setData()
    {
        setTitle("个人信息");
        showPreImage();
        setPreImageClick(this);
        
        // Type 3 is the student variant: the subject row is hidden and the section row is
        // relabelled. IsInput and updataUserInfo branch on the same value.
        if (App.AppType == 3)
        {
            ll_subject.setVisibility(View.GONE);
            tv_section.setText("学习阶段");
            
        }
        else
        {
            tv_section.setText("教授学段");
        }
        
        setNextButtonText("保存");
        setNextButtonClick(this);
        
        GetUserInfo();
        GetDics();
    }
    
    @Override
    public void onClick(View v)
    {
        // Dispatches by view id. The two title bar ids belong to views set up through
        // setPreImageClick and setNextButtonClick.
        int i = v.getId();
        if (i == R.id.iv_title_bar_left)
        {
            // The back arrow asks to save only when IsChange finds a difference from the loaded
            // snapshot.
            if (IsChange())
                ShowAfinalDialog();
            else
                finish();
        }
        else if (i == R.id.tv_title_bar_right)
        {
            // Save runs only after validation passes. A failed check has already shown its own
            // toast.
            if (IsInput())
            {
                updataUserInfo();
            }
        }
        else if (i == R.id.ll_subject)
        {
            showCourseDialog();
        }
        else if (i == R.id.ll_section)
        {
            showSectionsDialog();
        }
        else if (i == R.id.ll_women)
        {
            DoSex(ll_women);
        }
        else if (i == R.id.ll_man)
        {
            DoSex(ll_man);
        }
        else if (i == R.id.ll_school)
        {
            // Both the school picker and the picture picker use request code 0, so
            // onActivityResult tells their results apart by result code.
            if (enumSections != null)
            {
                Intent intent = new Intent(this, ChooseSchoolActivity.class);
                intent.putExtra("sectionId", enumSections.getId());
                startActivityForResult(intent, 0);
            }
        }
        else if (i == R.id.ll_name)
        {
            // Swaps the label for the editor, then forces the keyboard open on it.
            EditName();
            ShowSoftInput();
        }
        else if (i == R.id.profile_image)
        {
            Intent intentAlbum = new Intent(this, SelectPicPopupWindow.class);
            intentAlbum.putExtra("CROP", true);
            startActivityForResult(intentAlbum, 0);
        }
    }
    
    /**
     * Swaps the editor back to the label. On empty input only the gray hint is set, and the label
     * keeps the text it already had.
     */
    @Override
    public void EditNameSuccess()
    {
        et_name.setVisibility(View.GONE);
        tv_name.setVisibility(View.VISIBLE);
        if ("".equals(et_name.getText().toString()))
        {
            tv_name.setHint("请输入姓名");
            tv_name.setTextColor(getResources().getColor(R.color.gray_words));
        }
        else
        {
            tv_name.setText(et_name.getText().toString());
            tv_name.setTextColor(getResources().getColor(R.color.black));
        }
    }
    
    private void EditName()
    {
        tv_name.setVisibility(View.GONE);
        // The placeholder text counts as no name, so the editor starts blank instead of holding
        // the prompt.
        if ("请输入姓名".equals(tv_name.getText().toString()))
        {
            et_name.setText("");
        }
        else
        {
            et_name.setText(tv_name.getText().toString());
        }
        et_name.setVisibility(View.VISIBLE);
    }
    
    public void ShowSoftInput()
    {
        // onEndCreate set STATE_ALWAYS_HIDDEN, so this check normally passes. The editor is made
        // focusable and focused first because showSoftInput acts on the focused view.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        {
            // 手动弹出软键盘
            
            InputMethodManager inputManager = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            et_name.setFocusable(true);
            et_name.setFocusableInTouchMode(true);
            et_name.requestFocus();
            inputManager.showSoftInput(et_name, 0);
            
        }
    }
    
    private void showCourseDialog()
    {
        // Opens with the current choice passed in. OK replaces enumCourse and the label, while
        // cancelling leaves both as they were.
        SelectCommonSingleDialog dialog = new SelectCommonSingleDialog(this, lsCourse, enumCourse, new SelectCommonSingleDialog.Callback()
        {
            @Override
            public void onClickOK(EnumItem item)
            {
                enumCourse = item;
                tv_subject_content.setText(item.getName());
            }
        }, true);
        
        dialog.show();
    }
    
    private void showSectionsDialog()
    {
        SelectCommonSingleDialog dialog = new SelectCommonSingleDialog(this, lsSections, enumSections, new SelectCommonSingleDialog.Callback()
        {
            @Override
            public void onClickOK(EnumItem item)
            {
                // A new section clears the school label, because the school was picked for the
                // previous section. enumSchool keeps its old id until updataUserInfo sees the
                // empty label and blanks it.
                enumSections = item;
                tv_section_content.setText(item.getName());
                tv_school_content.setText("");
            }
        }, true);
        
        dialog.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 46 is the school picker's result and carries school_name and school_id. Both
        // branches read extras from data.
        if (resultCode == 46)
        {
            enumSchool.setName(data.getStringExtra("school_name"));
            enumSchool.setId(data.getStringExtra("school_id"));
            tv_school_content.setText(enumSchool.getName());
        }
        else if (resultCode == SelectPicPopupWindow.RESULT_PICTURE)
        {
            loadingDialog.setLoadingText("上传头像中...");
            loadingDialog.show();
            
            imagePath = data.getStringExtra("filePath");
            // Shows the local file at once, before the upload has finished.
            ImageLoaderFactory.getInstance().createImageLoader().displayImage("file:///" + imagePath, profile_image, new AvatarImageLoadingListener());
            
            AttachmentTask task = new AttachmentTask();
            Attachment item = new Attachment();
            File f = new File(imagePath);
            // The display name is the current millisecond time plus the file's suffix from its
            // first dot. For example, "a.b.jpg" keeps ".b.jpg".
            item.setDisplayName(System.currentTimeMillis() + f.getName().substring(f.getName().indexOf(".")));
            item.setUrl(imagePath);
            item.setUserid(Long.parseLong(App.getUserId_2()));
            item.setIsImage(true);
            // This replaces the path set two lines above, so the compressed copy is what gets
            // uploaded.
            item.setUrl(PictureUtils.compressAvatarImage(imagePath));
            // Upload and link run as two chained steps. Both continuations use the UI thread
            // executor, because they touch the dialog and show toasts.
            task.handSingleAttachmentTask(item).continueWith(new Continuation<AttachmentResult, Object>()
            {
                @Override
                public Object then(Task<AttachmentResult> task) throws Exception
                {
                    // The avatar is linked to the user only after the upload returns code 1. For
                    // any other code or no result the loading dialog shown above is dismissed here.
                    if (task.getResult() != null && task.getResult().code == 1)
                    {
                        PassportTask loginTask = new PassportTask();
                        // The second step attaches the uploaded attachment's id to the user as the
                        // avatar.
                        loginTask.UpdateUserAvatar(App.getUserId_2(), String.valueOf(task.getResult().getData().getId())).continueWith(new Continuation<UserInfoResult, Object>()
                        {
                            @Override
                            public Object then(Task<UserInfoResult> task) throws Exception
                            {
                                loadingDialog.dismiss();
                                if (task.getResult().code == 1)
                                {
                                    
                                    // Only the avatar field of the cached login info is updated.
                                    // The rest of the cache is not refetched.
                                    UserInfo info = UserUtils.getLoginInfo();
                                    info.setAvatar(task.getResult().getUserInfo().getAvatar());
                                    UserUtils.setBaseInfo(info);
                                    ToastUtil.show(PersonalInfoActivity.this, "头像修改完毕！");
                                }
                                else
                                {
                                    ToastUtil.show(PersonalInfoActivity.this, task.getResult().msg);
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                    else
                    {
                        loadingDialog.dismiss();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
            
        }
    }
    
    public void GetDics()
    {
        UserInfoTask dataManager = new UserInfoTask();
        // Once loadEnums completes, updataUIInfo reads the dictionaries back through DicsDao.
        // Unlike the other chains here, these continuations pass no executor.
        dataManager.loadEnums().continueWith(new Continuation<Void, Object>()
        {
            @Override
            public Object then(Task<Void> resultUtilsTask) throws Exception
            {
                updataUIInfo();
                return null;
            }
        }).continueWith(new Continuation<Object, Object>()
        {
            // continueWith also runs after a faulted task, so the dialog is dismissed even if
            // loading or sorting failed.
            @Override
            public Object then(Task<Object> objectTask) throws Exception
            {
                loadingDialog.dismiss();
                return null;
            }
        });
    }
    
    /**
     * Reads both lists from DicsDao. Only subjects are sorted, by integer code value, so codes
     * "10", "2" and "3" come out as 2, 3, 10 rather than in string order.
     */
    public void updataUIInfo()
    {
        
        DicsDao dicsDao = new DicsDao();
        lsCourse = dicsDao.query("subjects");
        Collections.sort(lsCourse, new Comparator<EnumItem>()
        {
            @Override
            public int compare(EnumItem lhs, EnumItem rhs)
            {
                // Returns 1, 0 or -1 from the parsed integers, which gives ascending numeric
                // order.
                return Integer.parseInt(lhs.getCodeValue()) > Integer.parseInt(rhs.getCodeValue()) ? 1 : (Integer.parseInt(lhs.getCodeValue()) == Integer.parseInt(rhs.getCodeValue()) ? 0 : -1);
            }
        });
        lsSections = dicsDao.query("sections");
        
    }
    
    private Boolean IsInput()
    {
        // A name is required for every app type. An empty label and the placeholder text both
        // count as missing.
        if ("".equals(tv_name.getText().toString()) || "请输入姓名".equals(tv_name.getText().toString()))
        {
            ToastUtil.show(PersonalInfoActivity.this, "请输入姓名");
            return false;
        }
        else
        {
            // Type 1 needs subject then section, type 3 needs section, and any other type needs
            // only the name. The first missing field shows its toast and returns false.
            if (App.AppType == 1)
            {
                if ("".equals(tv_subject_content.getText().toString()))
                {
                    ToastUtil.show(PersonalInfoActivity.this, "请选择教授学科");
                    return false;
                }
                else if ("".equals(tv_section_content.getText().toString()))
                {
                    ToastUtil.show(PersonalInfoActivity.this, "请选择教授学段");
                    return false;
                }
            }
            else if (App.AppType == 3)
            {
                if ("".equals(tv_section_content.getText().toString()))
                {
                    ToastUtil.show(PersonalInfoActivity.this, "请选择学习阶段");
                    return false;
                }
            }
            
        }
        return true;
    }
    
    public void updataUserInfo()
    {
        // The loading dialog is dismissed by the update continuation, or in the else branch when
        // no login info exists.
        loadingDialog.show();
        // Keeps a school id from being sent after a section change has cleared the school label.
        if (tv_school_content.getText().toString().equals(""))
        {
            enumSchool.setId("");
        }
        if (App.AppType == 1)
        {
            PassportTask loginTask = new PassportTask();
            // Gender is sent as text from GetSex, so "-1" when no option is selected.
            loginTask.UpdateInfo(App.getUserId_2(), tv_name.getText().toString(), GetSex() + "", enumCourse.getId(), enumSections.getId(), enumSchool.getId(), "").continueWith(new Continuation<UserInfoResult, Object>()
            {
                @Override
                public Object then(Task<UserInfoResult> userInfoTask) throws Exception
                {
                    loadingDialog.dismiss();
                    // A null result dismisses the dialog and leaves the screen open without a
                    // toast.
                    if (userInfoTask.getResult() != null)
                    {
                        if (userInfoTask.getResult().code == 1)
                        {
                            // ResetUserInfo refetches the profile, may clear the teacher caches
                            // and then closes the screen.
                            ResetUserInfo();
                        }
                        else
                        {
                            ToastUtil.show(PersonalInfoActivity.this, userInfoTask.getResult().msg + "");
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
        else if (App.AppType == 3)
        {
            // For the student app the update is sent only when login info exists. Otherwise the
            // loading dialog shown above is dismissed.
            if (UserUtils.getLoginInfo() != null)
            {
                PassportTask loginTask = new PassportTask();
                loginTask.UpdateInfoStudent(App.getUserId_2(), tv_name.getText().toString(), GetSex() + "", enumSections.getId(), enumSchool.getId(), "").continueWith(new Continuation<UserInfoResult, Object>()
                {
                    @Override
                    public Object then(Task<UserInfoResult> userInfoTask) throws Exception
                    {
                        loadingDialog.dismiss();
                        if (userInfoTask.getResult() != null)
                        {
                            if (userInfoTask.getResult().code == 1)
                            {
                                // When the choice came from InitInfo, which sets only id and name,
                                // the code value may be null. In that case the first lsSections
                                // entry with the same id supplies it, and the null check keeps
                                // later matches from overwriting it.
                                String sectionCode = enumSections.getCodeValue();
                                for (EnumItem sectionItem : lsSections)
                                {
                                    if (sectionCode == null && TextUtils.equals(sectionItem.getId(), enumSections.getId()))
                                        sectionCode = sectionItem.getCodeValue();
                                }
                                ConstantUtils.setSectionCode(sectionCode);
                                // resetStudentBook clears the student book caches, then refreshes
                                // the cache and closes.
                                resetStudentBook();
                            }
                            else
                            {
                                ToastUtil.show(PersonalInfoActivity.this, userInfoTask.getResult().msg + "");
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
            else
            {
                loadingDialog.dismiss();
            }
        }
        
    }
    
    /**
     * Both tags are reset to 0 first, so the inner checks always pass. The tapped option becomes
     * the only one tagged 1, and tapping it again keeps it selected rather than toggling it off.
     */
    public void DoSex(LinearLayout linearLayout)
    {
        ll_women.setTag(0);
        ll_man.setTag(0);
        if (linearLayout == ll_women)
        {
            if (((Integer) ll_women.getTag()) == 0)
            {
                ll_women.setTag(1);
                iv_women.setImageResource(R.drawable.log_woman);
                iv_man.setImageResource(R.drawable.log_man_grey);
                tv_women.setTextColor(getResources().getColor(R.color.orange));
                tv_man.setTextColor(getResources().getColor(R.color.gray_words));
            }
        }
        
        if (linearLayout == ll_man)
        {
            if (((Integer) ll_man.getTag()) == 0)
            {
                ll_man.setTag(1);
                iv_man.setImageResource(R.drawable.log_man);
                iv_women.setImageResource(R.drawable.log_woman_grey);
                tv_women.setTextColor(getResources().getColor(R.color.gray_words));
                tv_man.setTextColor(getResources().getColor(R.color.blue));
            }
        }
    }
    
    /**
     * 是否需要清空数据
     */
    private boolean needClearCache()
    {
        // Only type 1 is checked, against the snapshot from InitInfo, so a call after a save still
        // sees the values from before it. A subject change alone returns true. A section change
        // also blanks the stored paper type name and ID and the teacher collect timestamp.
        if (App.AppType == 1)
        {
            if (!subject.equals(tv_subject_content.getText().toString()))
            {
                hasChangeSectionSubject = true;
                return true;
            }
            else if (!section.equals(tv_section_content.getText().toString()))
            {
                SharedPreferencesUtils.setStringPreference(this, "paper_type_name", "");
                SharedPreferencesUtils.setStringPreference(this, "paper_type_ID", "");
                hasChangeSectionSubject = true;
                TimeStampUtil.setTeacherCollectTimestamp("");
                return true;
            }
        }
        return false;
    }
    
    private Boolean IsChange()
    {
        // Checks name, school, subject (type 1 only), section and then gender, and stops at the
        // first difference. If InitInfo never loaded info, the snapshots are "" and -1, so any
        // entered name counts as a change.
        if (!name.equals(tv_name.getText().toString()))
            return true;
        else if (!school.equals(tv_school_content.getText().toString()))
            return true;
        else if (App.AppType == 1 && !subject.equals(tv_subject_content.getText().toString()))
        {
            hasChangeSectionSubject = true;
            return true;
        }
        else if (!section.equals(tv_section_content.getText().toString()))
        {
            hasChangeSectionSubject = true;
            return true;
        }
        else if (gender != GetSex())
            return true;
        return false;
    }
    
    private void ShowAfinalDialog()
    {
        // Not cancelable, so the user must pick. Cancel closes without saving. Confirm calls
        // updataUserInfo directly, skipping IsInput, and the screen closes only if that save chain
        // reaches finish.
        final AFinalDialog dialog = new AFinalDialog(this);
        dialog.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener()
        {
            @Override
            public void OnClickCancel()
            {
                finish();
            }
        });
        dialog.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener()
        {
            @Override
            public void onClickOK()
            {
                updataUserInfo();
            }
        });
        dialog.SetTitle("提示");
        dialog.SetContent("需要保存您修改的内容吗？。。。");
        dialog.SetSure("确定保存");
        dialog.SetCancel("取消");
        dialog.setCancelable(false);
        dialog.Show(dialog);
    }
    
    public void GetUserInfo()
    {
        loadingDialog.show();
        PassportTask loginTask = new PassportTask();
        loginTask.GetInfo().continueWith(new Continuation<UserInfoResult, Object>()
        {
            @Override
            public Object then(Task<UserInfoResult> userInfoTask) throws Exception
            {
                loadingDialog.dismiss();
                if (userInfoTask.getResult() != null)
                {
                    if (userInfoTask.getResult().code == 1)
                    {
                        // On failure or no result the cache is left alone. InitInfo still runs and
                        // fills the screen from whatever login info was cached before.
                        UserUtils.setBaseInfo(userInfoTask.getResult().getUserInfo());
                    }
                }
                InitInfo();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
    
    private void ResetUserInfo()
    {
        loadingDialog.show();
        PassportTask loginTask = new PassportTask();
        loginTask.GetInfo().continueWith(new Continuation<UserInfoResult, Object>()
        {
            @Override
            public Object then(Task<UserInfoResult> userInfoTask) throws Exception
            {
                // The screen closes only when a result arrives, whether its code is 1 or not. A
                // null result leaves it open.
                if (userInfoTask.getResult() != null)
                {
                    if (userInfoTask.getResult().code == 1)
                    {
                        UserUtils.setBaseInfo(userInfoTask.getResult().getUserInfo());// 更新缓存信息
                        // Teacher caches are cleared only when the subject or section differs from
                        // what was loaded: the book id, name and version keys, the collect
                        // timestamp and the stored artificial questions.
                        if (needClearCache())
                        {
                            // 清空教材和题目缓存
                            BookUtils.setBookId("", "");
                            BookUtils.setBookName("", "");
                            BookUtils.setKeyBookVersionid("", "");
                            BookUtils.setKeyBookVersionname("", "");
                            TimeStampUtil.setTeacherCollectTimestamp("");
                            ArtificialQuestionDao artificialQuestionDao = new ArtificialQuestionDao();
                            artificialQuestionDao.clear();
                            
                        }
                    }
                    else
                    {
                        ToastUtil.show(PersonalInfoActivity.this, userInfoTask.getResult().msg + "");
                    }
                    
                    finish();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
    
    /**
     * The women tag is checked first. -1 means neither option is selected.
     */
    public int GetSex()
    {
        if (((Integer) ll_women.getTag()) == 1)
            return DictUtils.Gender_Woman;
        else if (((Integer) ll_man.getTag()) == 1)
            return DictUtils.Gender_Man;
        return -1;
    }
    
    public void InitInfo()
    {
        // Ids and names are copied only when non-empty, so a field missing from the cache keeps
        // the selection's previous value. Labels are likewise overwritten only with non-empty
        // text.
        userInfo = UserUtils.getLoginInfo();
        if (userInfo != null)
        {
            Log.e("userInfo", userInfo.toString());
            if (!TextUtils.isEmpty(userInfo.getSubjectId()))
            {
                enumCourse.setId(userInfo.getSubjectId());
            }
            if (!TextUtils.isEmpty(userInfo.getSubjectName()))
            {
                enumCourse.setName(userInfo.getSubjectName());
            }
            if (!TextUtils.isEmpty(userInfo.getSectionId()))
            {
                enumSections.setId(userInfo.getSectionId());
            }
            if (!TextUtils.isEmpty(userInfo.getSectionName()))
            {
                enumSections.setName(userInfo.getSectionName());
              
            }
            if (!TextUtils.isEmpty(userInfo.getSchoolId()))
            {
                enumSchool.setId(userInfo.getSchoolId());
            }
            if (!TextUtils.isEmpty(userInfo.getSchoolName()))
            {
                enumSchool.setName(userInfo.getSchoolName());
            }
            name = userInfo.getName();
            subject = userInfo.getSubjectName();
            section = userInfo.getSectionName();
            school = userInfo.getSchoolName();
            
            if (!TextUtils.isEmpty(userInfo.getAvatar()))
            {
                ImageLoaderFactory.getInstance().createImageLoader().displayImage(userInfo.getAvatar(), profile_image, new AvatarImageLoadingListener());
            }
            if (!TextUtils.isEmpty(name))
            {
                tv_name.setText(name);
            }
            if (!TextUtils.isEmpty(userInfo.getMobile()))
            {
                tv_phone_number.setText(userInfo.getMobile());
            }
            
            if (!TextUtils.isEmpty(school))
            {
                tv_school_content.setText(school);
            }
            if (!TextUtils.isEmpty(subject))
            {
                tv_subject_content.setText(subject);
            }
            if (!TextUtils.isEmpty(section))
            {
                tv_section_content.setText(section);
            }
            
            // Any gender other than Gender_Woman selects the man option, including an unset value.
            // If that value also differs from Gender_Man, IsChange reports a change before the
            // user edits anything, because GetSex returns Gender_Man.
            if (userInfo.getGender() == DictUtils.Gender_Woman)
            {
                DoSex(ll_women);
                ll_women.setTag(1);
            }
            else
            {
                DoSex(ll_man);
                ll_man.setTag(1);
            }
            gender = userInfo.getGender();
        }
    }
    
    @Override
    public void MyBackKey()
    {
        // The base handler runs first, then the same save check as the title bar back arrow.
        super.MyBackKey();
        if (IsChange())
            ShowAfinalDialog();
        else
            finish();
    }
    
    /**
     * 重置学生端
     * 
     */
    private void resetStudentBook()
    {
        // The cache is refreshed only after clearStudentCaches reports true. Unlike ResetUserInfo,
        // the screen closes whatever the result.
        loadingDialog.show();
        PassportTask loginTask = new PassportTask();
        loginTask.GetInfo().continueWith(new Continuation<UserInfoResult, Object>()
        {
            @Override
            public Object then(Task<UserInfoResult> userInfoTask) throws Exception
            {
                if (userInfoTask.getResult() != null)
                {
                    if (userInfoTask.getResult().code == 1)
                    {
                        if (clearStudentCaches())
                        {
                            UserUtils.setBaseInfo(userInfoTask.getResult().getUserInfo());// 更新缓存信息
                        }
                        else
                        {
                            ToastUtil.show(PersonalInfoActivity.this, userInfoTask.getResult().msg);
                        }
                    }
                }
                finish();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
    
    /**
     * For each subject code value, blanks the book id, name, version id and version name under two
     * keys built by prefixing "2" and "3". For example, code "7" gives keys "27" and "37". It
     * always returns true.
     */
    private boolean clearStudentCaches()
    {
        DicsDao dicsDao = new DicsDao();
        List<EnumItem> list = dicsDao.query("subjects");
        
        for (int i = 0; i < list.size(); i++)
        {
            String sectionSubject1 = "2" + list.get(i).getCodeValue();
            String sectionSubject2 = "3" + list.get(i).getCodeValue();
            
            BookUtils.setBookId("", sectionSubject1);
            BookUtils.setBookId("", sectionSubject2);
            
            BookUtils.setBookName("", sectionSubject1);
            BookUtils.setBookName("", sectionSubject2);
            
            BookUtils.setKeyBookVersionid("", sectionSubject1);
            BookUtils.setKeyBookVersionid("", sectionSubject2);
            
            BookUtils.setKeyBookVersionname("", sectionSubject1);
            BookUtils.setKeyBookVersionname("", sectionSubject2);
        }
        
        return true;
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is routed through the base activity's dis method, and its result is
		// returned.
		return super.dis(ev);
	}
    
}
