/*
 * Builds a teacher's homework question from text and photos, with a question type, a correct
 * answer, a difficulty, a knowledge point and an optional analysis, and saves it to the server.
 * Choices are kept as view state, mostly 0/1 tags on the option and type buttons, and are read
 * back only when saving. Saving runs as a chain: upload the question images, then the analysis
 * images, then derive the type and answer, then send the question. On success the chain either
 * stores the question locally or, when opened for collecting, just closes the page.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.album.utils.PictureUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.ArtificialQuestionDao;
import com.obvara.kechengbiao.yimilan.databases.QuestionDao;
import com.obvara.kechengbiao.yimilan.entity.ArtificialQuestion;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.AttachmentListResult;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.QuestionSingleResult;
import com.obvara.kechengbiao.yimilan.homework.activity.KnowledgeTreeActivity;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.obvara.kechengbiao.yimilan.widgets.AttachmentView2;

import java.util.ArrayList;
import java.util.List;

public class TeacherAddHomeworkByPhoto extends BaseActivity implements View.OnClickListener {
    private String TAG = "拍照出题页";
    TextView tv_box;
    TextView tv_question_level1, tv_question_level2, tv_question_level3;
    List<TextView> lsButton;
    TextView tv_content,tv_words;
    LinearLayout ll_answer;
    RelativeLayout ll_know;
    TextView tv_knowledge;
    EditText tv_parse_content;
    AttachmentView2 attachment,m_parse_attachment_view;
    /**
     * Read from the intent extra "isCollection", defaulting to false. It picks the title and
     * button label, and decides whether a saved question is also written to the local databases.
     */
    private boolean isCollection;//是否是收藏进入的页面
    Question questionCollection;
    /**
     * Sent as the difficulty when saving. It starts at 2, and refRadioButtonState sets it to 1, 2
     * or 3 when a level button is tapped.
     */
    int difficulty = 2;
    HomeworkTask homeworkTask = new HomeworkTask();
    String knowledgeId= "";
    String knowledgeName="";
    /**
     * Both lists are filled only when saving, from the question and analysis attachment views.
     * realSave reads both lists, so it runs only after onClick and parseAttachment have assigned
     * them.
     */
    List<Attachment> listAttachment,parseAttachments;
    /**
     * answer_type and tv_answerType are parallel arrays. The id at index i belongs to the view at
     * index i, and setAnswerType relies on that order.
     */
    int[] answer_type=null;
    TextView[] tv_answerType=null;
    TextView tv_a,tv_b,tv_c,tv_d,tv_answerquestions,tv_multiselect,tv_singleChoose;
    private String questionType="";
    private String rightAnswer="";
    /**
     * Which attachment view receives the next picture: 0 for the question images, 1 for the
     * analysis images. The add callbacks set it, and onActivityResult reads it to route the
     * returned picture.
     */
    private int currentAttachmentViewNum=0;
    /**
     * Option views in A to D order. getQuestionInfo turns an index into an answer letter, so
     * reordering this array changes the saved answers.
     */
    private TextView[] answers =null;
    /**
     * Id of the selected question-type button. toggleAnswerOption only reacts when this is the
     * single-choice or multiple-choice id.
     */
    private int chooseType = R.id.tv_singlechoose;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        TagName = TAG;
        super.onBeforeCreate(savedInstanceState);
        setContentView(R.layout.activiyt_teacher_homework_photo);
        // Read here, before onEndCreate calls initControl, so the title and button label can
        // depend on it.
        isCollection = this.getIntent().getBooleanExtra("isCollection", false);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        initControl();
    }

    private void initControl() {
        showPreImage();
        attachment = (AttachmentView2) findViewById(R.id.m_attachment_view);
        attachment.setCallback(new AttachmentView2.Callback() {
            @Override
            public void onDel() {

            }

            @Override
            public void onClickAdd() {
                // Picks the question view as the target before its picker starts, so the picture
                // returned to onActivityResult lands here.
                currentAttachmentViewNum=0;
            }
        });


        tv_box = (TextView) findViewById(R.id.tv_box);
        tv_box.setOnClickListener(this);
        tv_question_level1 = (TextView) findViewById(R.id.tv_question_level1);
        tv_question_level2 = (TextView) findViewById(R.id.tv_question_level2);
        tv_question_level3 = (TextView) findViewById(R.id.tv_question_level3);
        tv_question_level1.setOnClickListener(this);
        tv_question_level2.setOnClickListener(this);
        tv_question_level3.setOnClickListener(this);
        lsButton = new ArrayList<TextView>();
        lsButton.add(tv_question_level1);
        lsButton.add(tv_question_level2);
        lsButton.add(tv_question_level3);
        tv_words = (TextView) findViewById(R.id.tv_words);
        tv_content = (TextView) findViewById(R.id.tv_content);

        tv_knowledge = (TextView) findViewById(R.id.tv_knowledge);
        tv_knowledge.setOnClickListener(this);
        ll_know = (RelativeLayout) findViewById(R.id.ll_know);
        ll_know.setOnClickListener(this);

        ll_answer = (LinearLayout) findViewById(R.id.ll_question_answer);
        // The order here must match tv_answerType on the next lines: question-and-answer, single
        // choice, multiple choice.
        answer_type = new int[]{R.id.tv_answer_questions,R.id.tv_singlechoose,R.id.tv_multiselect};
        // Must run before tv_answerType is built, because it assigns the three type views that the
        // array captures.
        initQuestionSorts();
        tv_answerType = new TextView[]{tv_answerquestions,tv_singleChoose,tv_multiselect};

        tv_parse_content=(EditText)findViewById(R.id.tv_parse_content);
        m_parse_attachment_view=(AttachmentView2)findViewById(R.id.m_parse_attachment_view);
        m_parse_attachment_view.setCallback(new AttachmentView2.Callback() {
            @Override
            public void onDel() {

            }

            @Override
            public void onClickAdd() {
                // Same routing as the question view, but targets the analysis attachment view with
                // value 1.
                currentAttachmentViewNum=1;
            }
        });
        ll_parse_tip=findViewById(R.id.ll_parse_tip);
        ll_parse_tip.setOnClickListener(this);
        iv_parse_tip=findViewById(R.id.iv_parse_tip);
        ll_parse=findViewById(R.id.ll_parse);

        // Only the title and the save button text differ between the two modes. The save chain
        // checks isCollection again at the end.
        if (isCollection) {
            setTitle("拍照收藏");
            tv_box.setText("保存收藏");
        } else {
            setTitle(getString(R.string.title_question_photo));
            tv_box.setText("保存并出题");
        }
    }

    private void initQuestionSorts() {
        tv_a = (TextView) findViewById(R.id.tv_a);
        tv_b = (TextView) findViewById(R.id.tv_b);
        tv_c = (TextView) findViewById(R.id.tv_c);
        tv_d = (TextView) findViewById(R.id.tv_d);
        tv_answerquestions = (TextView) findViewById(R.id.tv_answer_questions);
        tv_multiselect = (TextView) findViewById(R.id.tv_multiselect);
        tv_singleChoose = (TextView) findViewById(R.id.tv_singlechoose);

        tv_a.setOnClickListener(this);
        tv_b.setOnClickListener(this);
        tv_c.setOnClickListener(this);
        tv_d.setOnClickListener(this);

        // A tag of 1 means selected and 0 means not. Every selection rule in this page is stored
        // this way, and getQuestionInfo reads these tags.
        tv_a.setTag(0);
        tv_b.setTag(0);
        tv_c.setTag(0);
        tv_d.setTag(0);


        tv_answerquestions.setOnClickListener(this);
        tv_multiselect.setOnClickListener(this);
        tv_singleChoose.setOnClickListener(this);

        // Question-and-answer starts selected by tag, so the A to D options and the words line are
        // hidden just below.
        tv_answerquestions.setTag(1);
        tv_singleChoose.setTag(0);
        tv_multiselect.setTag(0);

        answers=new TextView[]{tv_a,tv_b,tv_c,tv_d};
        ll_answer.setVisibility(View.GONE);
        tv_words.setVisibility(View.GONE);
    }

    /**
     * 切换题目类型
     */
    private void resetChooseQuestion(int id) {
        // Records the chosen type for toggleAnswerOption, then repaints the three type buttons.
        chooseType = id;
        setAnswerType(id);
    }

    private void setAnswerType(int id) {
        // Exactly one type button ends up highlighted and tagged 1: the one whose id matches. The
        // other two are reset to 0.
        for(int i=0;i<answer_type.length;i++){
            if(id==answer_type[i]){
                tv_answerType[i].setTextColor(getResources().getColor(R.color.white));
                tv_answerType[i].setBackgroundResource(R.drawable.btn_question_tag_bg_pressed);
                tv_answerType[i].setTag(1);
            }else{
                tv_answerType[i].setTextColor(getResources().getColor(R.color.btn_question_tag_color));
                tv_answerType[i].setBackgroundResource(R.drawable.btn_question_tag_bg);
                tv_answerType[i].setTag(0);
            }

        }
    }

    /**
     * 设置问题的答案
     */
    private void toggleAnswerOption(int id) {
       // In question-and-answer mode, or with any other chooseType, an option tap changes nothing.
       if (chooseType == R.id.tv_singlechoose){
           resetSingleAnswer1(id);
       } else if (chooseType == R.id.tv_multiselect) {
           resetMutipliAnswer(id);
       }
    }

    /**
     * 多选题目状态刷新
     */
    private void resetMutipliAnswer(int id) {
        TextView currentTextView = (TextView) findViewById(id);
        // Flips one option between selected and unselected without touching the others. Several
        // options can therefore be tagged 1 at once.
        if ((Integer)currentTextView.getTag()==0) {
            //选中
            currentTextView.setTextColor(getResources().getColor(R.color.white));
            currentTextView.setBackgroundResource(R.drawable.btn_question_tag_bg_pressed);
            currentTextView.setTag(1);
        } else {
            currentTextView.setTextColor(getResources().getColor(R.color.btn_question_tag_color));
            currentTextView.setBackgroundResource(R.drawable.btn_question_tag_bg);
            currentTextView.setTag(0);
        }
    }

    private void resetSingleAnswer1(int id){
        // Highlights the tapped option and clears all the others, so exactly one option carries
        // tag 1 after a single-choice tap.
        for(int i=0;i<answers.length;i++){
            if(id==answers[i].getId()){
                answers[i].setTextColor(getResources().getColor(R.color.white));
                answers[i].setBackgroundResource(R.drawable.btn_question_tag_bg_pressed);
                answers[i].setTag(1);
            }else{
                answers[i].setTextColor(getResources().getColor(R.color.btn_question_tag_color));
                answers[i].setBackgroundResource(R.drawable.btn_question_tag_bg);
                answers[i].setTag(0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success, the request code tells which picture action returned: album, camera or crop.
        // currentAttachmentViewNum picks the view that handles it.
        if (resultCode == RESULT_OK) {
            //从相册取
            if (requestCode == AttachmentView2.RESULT_ALBUM) {
                if(currentAttachmentViewNum==0){
                attachment.addPicFromLocal(data);}
                else
                    m_parse_attachment_view.addPicFromLocal(data);
            }
            //拍照
            else if (requestCode == AttachmentView2.RESULT_CAMERA) {
                if(currentAttachmentViewNum==0){
                    attachment.addPicFromCamera();}
                else
                    m_parse_attachment_view.addPicFromCamera();
            }
            else if (requestCode == AttachmentView2.RESULT_CROP) {
                if(currentAttachmentViewNum==0){
                    attachment.cropImageBack();}
                else
                m_parse_attachment_view.cropImageBack();
            }
        } else if (resultCode == 80) {
            knowledgeId = data.getStringExtra("knowledgeId");
            knowledgeName = data.getStringExtra("knowledgeName");
            tv_knowledge.setText(knowledgeName);
        }
    }

    /**
     * 点击保存：上传题目图片、解析图片和题目信息
     */
    @Override
    public void onClick(View v) {
        // Saving starts here. Question images are uploaded first, then parseAttachment continues
        // the chain.
        if (v.getId() == R.id.tv_box) {
            listAttachment = attachment.getAnswers();

            // Saving needs at least one question image or non-blank content text. Otherwise a
            // toast is shown and nothing is uploaded.
            if (!(listAttachment.size() > 0 ||!StringUtils.isBlank(tv_content.getText().toString()))) {
                ToastUtil.show(TeacherAddHomeworkByPhoto.this, "请输入题目内容或者上传题目图片！");
                return;
            } else if (listAttachment.size() > 0) {
                    loadingDialog.setLoadingText("正在上传题目图片");
                    loadingDialog.show();
                    // Before upload, each attachment is renamed, its file is replaced by a
                    // compressed copy, and it is marked as added with isAdd 1.
                    for (int i = 0; i < listAttachment.size(); i++) {
                        Attachment attachment = listAttachment.get(i);
                        // The new display name is the current time in milliseconds plus the
                        // extension from the last dot in the URL. For example, ".../p.png" becomes
                        // "<millis>.png".
                        attachment.setDisplayName(System.currentTimeMillis() + listAttachment.get(i).getUrl().substring(listAttachment.get(i).getUrl().lastIndexOf(".")));
                        attachment.setUrl(PictureUtils.compressImage(attachment.getUrl(), PictureUtils.default_jpegQuality, PictureUtils.maxImageHeight));
                        attachment.setIsAdd(1);//添加标识
                    }
                    // The continuation runs on the UI thread so it can touch the dialog and show
                    // toasts. On code 1 the dialog stays open and the chain moves on to the
                    // analysis images.
                    homeworkTask.uploadTeacherAttachment(listAttachment).continueWith(new Continuation<AttachmentListResult, Object>() {
                        @Override
                        public Object then(Task<AttachmentListResult> task) throws Exception {
                            if (task.getResult().code == 1) {
                                parseAttachment();
                            } else {
                                loadingDialog.dismiss();
                                ToastUtil.show(App.getInstance(), "上传题目失败");
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
            }
            else{
               // With no question images but some text, the question upload is skipped and the
               // chain goes straight to the analysis step.
               parseAttachment();
            }
        } else if (v.getId() == R.id.tv_question_level0 || v.getId() == R.id.tv_question_level1 || v.getId() == R.id.tv_question_level2 || v.getId() == R.id.tv_question_level3) {//设置题目难度
            // Any difficulty button goes through refRadioButtonState, which repaints the group and
            // sets difficulty.
            refRadioButtonState((TextView) v);
        } else if (v.getId() == R.id.ll_know || v.getId() == R.id.tv_knowledge) {
            Intent intent = new Intent(TeacherAddHomeworkByPhoto.this, KnowledgeTreeActivity.class);
            // The chosen knowledge point comes back through onActivityResult with result code 80.
            startActivityForResult(intent, 73);
        }
        else if(v.getId()==R.id.tv_singlechoose||v.getId()==R.id.tv_multiselect){
            // Switching to single or multiple choice resets the options so only A is selected and
            // tagged 1. The options and words line are then shown.
            tv_a.setTextColor(getResources().getColor(R.color.white));
            tv_a.setBackgroundResource(R.drawable.btn_question_tag_bg_pressed);
            tv_b.setTextColor(getResources().getColor(R.color.btn_question_tag_color));
            tv_b.setBackgroundResource(R.drawable.btn_question_tag_bg);
            tv_c.setTextColor(getResources().getColor(R.color.btn_question_tag_color));
            tv_c.setBackgroundResource(R.drawable.btn_question_tag_bg);
            tv_d.setTextColor(getResources().getColor(R.color.btn_question_tag_color));
            tv_d.setBackgroundResource(R.drawable.btn_question_tag_bg);
            tv_a.setTag(1);
            tv_b.setTag(0);
            tv_c.setTag(0);
            tv_d.setTag(0);

            ll_answer.setVisibility(View.VISIBLE);
            tv_words.setVisibility(View.VISIBLE);
            resetChooseQuestion(v.getId());
        }
        else if(v.getId()==R.id.tv_answer_questions){
            // Question-and-answer hides the options. Their tags are left as they are, but
            // getQuestionInfo ignores them for this type.
            ll_answer.setVisibility(View.GONE);
            tv_words.setVisibility(View.GONE);
            resetChooseQuestion(v.getId());
         }
        else if(v.getId()==R.id.tv_a||v.getId()==R.id.tv_b||v.getId()==R.id.tv_c||v.getId()==R.id.tv_d){
            toggleAnswerOption(v.getId());
        }
        else if(v.getId()==R.id.ll_parse_tip){
            // Toggles the analysis section, and turns the arrow 180 degrees while the section is
            // open.
            if(ll_parse.getVisibility()==View.GONE){
                ll_parse.setVisibility(View.VISIBLE);
                iv_parse_tip.setRotation(180);
            }else{
                ll_parse.setVisibility(View.GONE);
                iv_parse_tip.setRotation(0);
            }
        }
    }

    View iv_parse_tip;
    View ll_parse;
    View ll_parse_tip;
    private void parseAttachment() {
        // Second step of the save chain. Analysis images get the same rename, compress and mark
        // treatment as the question images before upload.
        parseAttachments = m_parse_attachment_view.getAnswers();
        if (parseAttachments.size() > 0) {
            loadingDialog.setLoadingText("正在上传解析图片");
            loadingDialog.show();
            for (int i = 0; i < parseAttachments.size(); i++) {
                Attachment attachment = parseAttachments.get(i);
                attachment.setDisplayName(System.currentTimeMillis() + parseAttachments.get(i).getUrl().substring(parseAttachments.get(i).getUrl().lastIndexOf(".")));
                attachment.setUrl(PictureUtils.compressImage(attachment.getUrl(), PictureUtils.default_jpegQuality, PictureUtils.maxImageHeight));
                attachment.setIsAdd(1);//添加标识
            }
            homeworkTask.uploadTeacherAttachment(parseAttachments).continueWith(new Continuation<AttachmentListResult, Object>() {
                @Override
                public Object then(Task<AttachmentListResult> task) throws Exception {
                    // getQuestionInfo must run before realSave, because realSave sends the
                    // questionType and rightAnswer that it computes.
                    if (task.getResult().code == 1) {
                        getQuestionInfo();
                        realSave();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.show(App.getInstance(), "上传题目失败");
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
        else{
            getQuestionInfo();
            realSave();
        }
    }

    /**
     * 获取问题的答案
     */
    private void getQuestionInfo() {
        // The type tags are checked in order: question-and-answer first, then single, then
        // multiple. The chosen type is sent as "2", "0" or "1".
        if((Integer)tv_answerquestions.getTag()==1){//问答题目
          questionType = String.valueOf(2);
            rightAnswer="";
        }
        else{
            //单选
            if((Integer)tv_singleChoose.getTag()==1){
                questionType = String.valueOf(0);
                rightAnswer ="";
               // The letter starts at 'A' and moves up one for each unselected option before the
               // first selected one. For example, with C selected the answer is "C". With no
               // option selected it stays empty.
               char str='A';
                for(char i=0;i<answers.length;i++){
                    if((Integer)answers[i].getTag()==1){
                        rightAnswer= String.valueOf(str);
                        break;
                    }else
                        str++;
                }
            }
            //多选
            else if((Integer)tv_multiselect.getTag()==1){
                questionType = String.valueOf(1);
                char str='A';
                rightAnswer ="";
                // Each selected option adds a comma and its letter. For example, with B and D
                // selected this builds ",B,D".
                for(int i=0;i<answers.length;i++){
                    if((Integer)answers[i].getTag()==1){
                        rightAnswer+=","+ str;
                    }
                    str++;
                }
                // Drops the leading comma, so ",B,D" becomes "B,D". An empty answer is left empty.
                if(rightAnswer.length()>0){
                    rightAnswer =rightAnswer.substring(1,rightAnswer.length());
                }
            }
        }
    }

    private void realSave() {
        String attchments = "";
        // Joins the ids of the question attachments with commas and trims the trailing comma. For
        // example, ids 5 and 9 give "5,9", and no attachments give "".
        for (Attachment temp : listAttachment) {
            attchments += temp.getId() + ",";
        }
        if (attchments.length() > 0) {
            attchments = attchments.substring(0, attchments.length() - 1);
        }
        String parse_attachments="";
        for(Attachment temp:parseAttachments){
            parse_attachments+=temp.getId()+",";
        }
        if(parse_attachments.length()>0)  {
            parse_attachments=parse_attachments.substring(0, parse_attachments.length() - 1);
        }

        String content = tv_content.getText().toString();

        String parse_content=tv_parse_content.getText().toString();
        loadingDialog.setLoadingText("正在上传题目信息");
        // The server gets the content, both id lists, the knowledge id, the user id, the
        // difficulty, the login's section subject, the type, the answer and the analysis text.
        homeworkTask.savePicQuestion(content, attchments, knowledgeId, App.getUserId_2(),
                difficulty, UserUtils.getLoginInfo().getSectionSubject(), questionType, rightAnswer,parse_attachments,parse_content).
                continueWith(new Continuation<QuestionSingleResult, Object>() {
                    @Override
                    public Object then(Task<QuestionSingleResult> task) throws Exception {
                        // A null result, or a code other than 1, falls through to dismiss the
                        // dialog without any message.
                        if (task.getResult() != null) {
                            if (task.getResult().code == 1) {
                                questionCollection = task.getResult().getData();
                                // Code 1 with no question data shows the server's msg and leaves
                                // the page open.
                                if (questionCollection == null) {
                                    ToastUtil.show(TeacherAddHomeworkByPhoto.this, task.getResult().msg);
                                } else {
                                    // Outside collecting, the returned question is stored locally
                                    // first. The page closes only if that write succeeds.
                                    if (!isCollection) {

                                        List<Question> ls = new ArrayList<>();
                                        ls.add(questionCollection);
                                        QuestionDao dao = new QuestionDao();
                                        if (dao.addOrUpdateQuestions(ls)) {
                                            ArtificialQuestionDao artificialQuestionDao = new ArtificialQuestionDao();
                                            ArtificialQuestion question = new ArtificialQuestion();
                                            // Records the new question's id with the current time
                                            // as a manually created question.
                                            question.setId(task.getResult().getData().getId());
                                            question.setCreateTime(System.currentTimeMillis());
                                            artificialQuestionDao.add(question);
                                            setResult(RESULT_OK);
                                            finish();
                                            ToastUtil.show(TeacherAddHomeworkByPhoto.this, "题目上传完成！");
                                        } else {
                                            ToastUtil.show(TeacherAddHomeworkByPhoto.this, "题目已经上传到服务器，但是存入本地数据库失败！");
                                        }
                                    } else {
                                        // In collecting mode, nothing is written locally; the page
                                        // reports RESULT_OK and closes.
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                }

                            }
                        }
                        // Reached on every outcome of the save, so the loading dialog is always
                        // closed here.
                        loadingDialog.dismiss();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void refRadioButtonState(TextView currentButton) {
        // Every other level button is painted unselected. The tapped one is then painted selected,
        // and its identity decides difficulty, from 1 for level1 to 3 for level3.
        for (TextView textView : lsButton) {
            if (textView.getId() != currentButton.getId()) {
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_question_tag_bg));
                textView.setTextColor(getResources().getColor(R.color.gray_words));
            }
        }
        currentButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_question_tag_bg_pressed));
        currentButton.setTextColor(getResources().getColor(R.color.white));
        if (currentButton == tv_question_level1) {
            difficulty = 1;
        } else if (currentButton == tv_question_level2) {
            difficulty = 2;
        } else if (currentButton == tv_question_level3) {
            difficulty = 3;
        }
    }

}
