/*
 * A horizontal strip of picture attachments, capped at maxSize entries, followed by extra add and
 * remove cells. notifyAdapter builds a CommonAdapter over mAnswers whose cell count and click
 * handling depend on Mode (browse, add or delete). Adding goes through a BottomDialog, then the
 * camera or gallery, then CropImageActivity, and each step is started for a result from the
 * hosting Activity. addPicFromCamera, addPicFromLocal and cropImageBack take the next step after
 * each result and share state through cameraFile and CropPath. Tapping a picture either deletes it
 * or opens ZoomImageViewActivity.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.SDCardUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.util.ArrayList;

public class AttachmentView2 extends LinearLayout implements View.OnClickListener{
    public final static int MODE_BROWSE = 0;
    public final static int MODE_ADD = 1;
    public final static int MODE_DELETE = 2;
    /**
     * Public and mutable; getCount itself switches DELETE back to ADD once the list becomes empty,
     * and clickAdd and clickDel flip between ADD and DELETE.
     */
    public int Mode = MODE_ADD;
    private CommonAdapter mAdapter;
    private HorizontalListView mListView;
    private ArrayList<Attachment> mAnswers = new ArrayList<>();
    private int maxSize= 5;//最大是5张图片
    private Context mContext;

    /**
     * Created on the first clickAdd and reused afterwards, so its three option listeners are wired
     * only once.
     */
    private BottomDialog mDialog;

    //选择照片的结果码
    public static final int RESULT_ALBUM = 100;
    /**
     * Used as request codes for startActivityForResult: RESULT_CAMERA for capture, RESULT_ALBUM
     * for the gallery pick and RESULT_CROP for cropping.
     */
    public static final int RESULT_CAMERA = 200;
    public static final int RESULT_CROP = 300;
    /**
     * Target file of the last camera capture; set by selectPicFromCamera and read by
     * addPicFromCamera.
     */
    File cameraFile;
    /**
     * Output path of the crop in progress; set by cropImageSelected, then turned into an
     * attachment and cleared by cropImageBack.
     */
    private String CropPath;

    public AttachmentView2(Context context) {
        this(context, null);
    }

    public AttachmentView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflates into this LinearLayout, so the list view must be looked up after inflation and
        // before notifyAdapter gives it an adapter.
        LayoutInflater.from(context).inflate(R.layout.attachemt_horizontal, this);
        mListView = (HorizontalListView) findViewById(R.id.m_horizontal_list_view);
        notifyAdapter();
    }

    /**
     * Creates and attaches the adapter on the first call and only notifies it afterwards; getCount
     * reads mAnswers directly, so list changes show on the next call.
     */
    public void notifyAdapter() {
        if(mAdapter == null) {
            mAdapter = new CommonAdapter<Attachment>(mContext, mAnswers, R.layout.item_answer_picture) {
                @Override
                public int getCount() {
                    // Outside browse mode, up to two cells follow the pictures: an add cell while
                    // below maxSize, and a remove cell. Example: maxSize 5 with 3 pictures gives 5
                    // cells (add at position 3, remove at 4); 5 pictures give 6 cells (remove at
                    // 5); an empty list gives a single add cell.
                    int count = 1;
                    if (Mode == MODE_BROWSE) {
                        count = mAnswers.size();
                    }
                    else {
                        if (mAnswers.size() == 0) {
                            if (Mode == MODE_DELETE) Mode = MODE_ADD;
                            count = 1;
                        } else {
                            // A maxSize of zero or less keeps the add cell at any size.
                            if(maxSize<=0){
                                count = mAnswers.size() + 2;
                            } else {
                                count = mAnswers.size() < maxSize ? mAnswers.size() + 2 : mAnswers.size() + 1;
                            }

                        }
                    }
                    return count;
                }

                @Override
                public void convert(ViewHolder holder, final Attachment picture, final int position) {
                    holder.setImageUri(R.id.item_pic, picture.getThumbnailUrl());
                    // The delete badge shows only in DELETE mode; tapping the cell then removes
                    // this entry instead of opening the browser.
                    if(Mode==MODE_DELETE){
                        holder.setVisibility(R.id.item_del, VISIBLE);
                    }else{
                        holder.setVisibility(R.id.item_del, GONE);
                    }
                    holder.setOnClick(R.id.layout_square , new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Mode == MODE_DELETE){
                                // position is fixed at bind time; notifyDataSetChanged rebinds
                                // every cell, so later taps use the shifted indices.
                                mAnswers.remove(position);
                                mAdapter.notifyDataSetChanged();
                                if(mCallback!=null){
                                    mCallback.onDel();
                                }
                            }
                            else showImageBrowser(position);
                        }
                    });
                }

                @Override
                public void convert(ViewHolder holder, final int position) {
                    final int length = mAnswers.size();
                    holder.setVisibility(R.id.item_del, GONE);
                    //没有图片的状态下
                    if (length == 0) {
                        holder.setImageResource(R.id.item_pic, R.drawable.add_photo_icon_first);
                    }
                    //已经有图片
                    else {
                        // length + 1 == getCount() means the list is full, so the only extra cell
                        // is remove; otherwise position == length is the add cell and the one
                        // after it is remove.
                        if (length + 1 == getCount()) {
                            holder.setImageResource(R.id.item_pic, R.drawable.img_answer_remove);
                        }else if (position > length) {
                            holder.setImageResource(R.id.item_pic, R.drawable.img_answer_remove);
                        } else {
                            holder.setImageResource(R.id.item_pic, R.drawable.img_answer_add);
                        }
                    }
                    holder.setOnClick(R.id.layout_square, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only an add from the empty list reports onClickAdd to the callback.
                            if (length == 0) {
                                clickAdd();
                                if (mCallback!=null)mCallback.onClickAdd();
                            }
                            //点击删除
                            else if (length + 1 == getCount()) {
                                clickDel();
                            }
                            else if(position > length){
                                clickDel();
                            }
                            //点击添加
                            else {
                                clickAdd();
                            }
                        }
                    });
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves DELETE mode before opening the picker so the delete badges disappear.
     */
    private void clickAdd(){
        if (Mode == MODE_DELETE){
            Mode = MODE_ADD;
            mAdapter.notifyDataSetChanged();
        }

        if(mDialog==null){
            // All three options dispatch to this view's onClick.
            mDialog = new BottomDialog(mContext, R.layout.dialog_select_way);
            mDialog.setViewOnClick(R.id.pic_0,this);
            mDialog.setViewOnClick(R.id.pic_1,this);
            mDialog.setViewOnClick(R.id.pic_2,this);
        }
        mDialog.show();
    }

    private void clickDel(){
        // Toggles between DELETE and ADD; BROWSE also becomes DELETE here.
        if(Mode==MODE_DELETE) Mode = MODE_ADD;
        else Mode = MODE_DELETE;
        mAdapter.notifyDataSetChanged();
    }

    public void setMode(int mode){
        // Switches to BROWSE, so getCount returns only the pictures.
        Mode = MODE_BROWSE;
        mAdapter.notifyDataSetChanged();
    }


    public void setMaxSize(int max){
        // Accepted only when larger than the current count; e.g. with 3 entries, setMaxSize(3) is
        // ignored and setMaxSize(4) applies.
        if(mAnswers.size()<max) {
            maxSize = max;
        }
    }

    public boolean addAnswer(Attachment pic){
        // Returns false without adding when the list already holds maxSize entries.
        if(mAnswers.size()<maxSize) {
            mAnswers.add(pic);
            notifyAdapter();
            return true;
        }
        return false;
    }

    public void addAnswers(ArrayList<Attachment> pics){
        if(pics==null || pics.size()==0) return;

        // Copies in order until maxSize is reached and drops the rest; e.g. with maxSize 5 and 4
        // held, only the first of three new entries is kept. The adapter is notified only if
        // something was added.
        int length = mAnswers.size();
        for(Attachment pic : pics){
            if(mAnswers.size()>= maxSize)break;
            mAnswers.add(pic);
        }
        if(length<mAnswers.size()){
            notifyAdapter();
        }
    }

    public void setAnswers(ArrayList<Attachment> pics){
        // Clears first, so a null or empty argument empties the list; that early return does not
        // call notifyAdapter.
        mAnswers.clear();
        if(pics==null || pics.size()==0) return;

        int length = mAnswers.size();
        for(Attachment pic : pics){
            if(mAnswers.size()>= maxSize)break;
            mAnswers.add(pic);
        }
        if(length<mAnswers.size()){
            notifyAdapter();
        }
    }

    @Override
    public void onClick(View v) {
        // pic_0 opens the camera and pic_1 the gallery; pic_2 only closes the dialog, which is
        // dismissed after any option.
        if(v.getId()==R.id.pic_0){
            selectPicFromCamera();
        }
        else if(v.getId()==R.id.pic_1){
            selectPicFromLocal();
        }
        else if(v.getId()==R.id.pic_2){

        }
        mDialog.dismiss();
    }

    //拍照选取照片
    public void selectPicFromCamera() {
        // Returns silently when external storage is not mounted.
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
            return;
        // A timestamped name keeps each capture in its own file. The file URI is handed to the
        // camera as EXTRA_OUTPUT so the image lands at cameraFile. mContext must be an Activity
        // for the cast below.
        cameraFile = new File(SDCardUtils.getImageCache(), "kedaibiao_" + System.currentTimeMillis() + ".jpg");
        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        ((Activity)mContext).startActivityForResult(getImageByCamera, RESULT_CAMERA);
    }


    //选择本地照片
    public void selectPicFromLocal() {
        int length = mAnswers.size();
        int count = maxSize-length;

        // Starts the picker only while below maxSize. Before API 19 it asks for any openable image
        // content; from 19 on it picks from the MediaStore external images collection.
        if(count>0) {
            Intent intent;
            if (Build.VERSION.SDK_INT < 19) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            } else {
                intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            ((Activity)mContext).startActivityForResult(intent, RESULT_ALBUM);
    }
    }

    //选择本地照片返回后处理
    public void addPicFromLocal(Intent data) {
        Uri selectedImage = data.getData();
        // Resolves the returned URI to a file path. It uses the DATA column when the resolver
        // returns a cursor, and otherwise uses the URI path as a file path.
        Cursor cursor = mContext.getContentResolver().query(selectedImage, null, null, null, null);
        String notFoundMessage = getResources().getString(R.string.cant_find_pictures);
        if (cursor != null) {
            // An empty result or a missing DATA column leaves the path null.
            String picturePath = null;
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) picturePath = cursor.getString(index);
            }
            cursor.close();
            // A null path or the literal text null counts as not found and shows a centered toast.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(mContext, notFoundMessage, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            cropImageSelected(picturePath);
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(mContext, notFoundMessage, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            cropImageSelected(file.getAbsolutePath());
        }
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyAdapter();
            }
        });
    }

    //裁图
    private void cropImageSelected(String path) {
        // Checks that the source file exists, then starts CropImageActivity with the file URI as
        // data and a new timestamped PNG under SDCardUtils.getImagePath() as output; CropPath
        // remembers that output for cropImageBack.
        Intent intent;
        intent = new Intent(mContext, CropImageActivity.class);
        File file = new File(path);
        if (!file.exists()) {
            ToastUtil.show(App.getInstance(), "文件路径：" + path + " 不存在");
        } else {
            Uri mOutUri;
            intent.setData(Uri.parse("file:///" + path));
            CropPath = SDCardUtils.getImagePath() + "/Crop_" + System.currentTimeMillis() + ".png";
            mOutUri = Uri.parse("file:///" + CropPath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutUri);
            ((Activity)mContext).startActivityForResult(intent, RESULT_CROP);
        }
    }

    //拍照返回后处理
    public void addPicFromCamera() {
        // Does nothing when no capture was started or no file was written at cameraFile.
        if (cameraFile != null && cameraFile.exists()) {
            cropImageSelected(cameraFile.getAbsolutePath());
        }
    }


    //浏览图片
    private void showImageBrowser(int position) {
        Intent intent = new Intent(mContext, ZoomImageViewActivity.class);
        intent.putExtra("showGallery", 1);
        // Builds parallel url and thumbnail arrays indexed like mAnswers; non-image entries leave
        // null slots so the indices stay aligned. The tapped entry's url goes in defaultImageUrl.
        if(mAnswers.size()>0) {
            String[] imageUrl = new String[mAnswers.size()];
            String[] thumbUrl = new String[mAnswers.size()];
            for (int i = 0; i < mAnswers.size(); i++) {
                if(mAnswers.get(i).isImage()) {
                    imageUrl[i] = mAnswers.get(i).getUrl();
                    thumbUrl[i] = mAnswers.get(i).getThumbnailUrl();
                }
            }
            intent.putExtra("imageUrl", imageUrl);
            intent.putExtra("thumbUrl", thumbUrl);
            intent.putExtra("defaultImageUrl", mAnswers.get(position).getUrl());
            mContext.startActivity(intent);
        }
    }

    public ArrayList<Attachment> getAnswers() {
        // Returns the live list, not a copy, so changes made by callers show on the next adapter
        // refresh.
        return mAnswers;
    }

    /**
     * Notified with onClickAdd when adding from an empty list, and with onDel after a picture is
     * removed in DELETE mode.
     */
    Callback mCallback;

    public interface Callback{
        void onClickAdd();
        void onDel();
    }

    //设置监听器
    public EditText setCallback(Callback callback) {
        // Stores the listener; the returned value is always null.
        mCallback = callback;
        return null;
    }

    //裁图后回调方法
    public void cropImageBack() {
        // Builds an attachment whose url is the crop path and whose thumbnail is that path's file
        // URI, appends it and refreshes on the UI thread. CropPath is cleared afterwards, so a
        // repeated call adds nothing.
        if(CropPath!=null){
            Attachment answer = new Attachment();
            answer.setUrl(CropPath);
            answer.setThumbnailUrl("file:///" + CropPath);
            answer.setIsImage(true);
            mAnswers.add(answer);
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyAdapter();
                }
            });
        }
        CropPath = null;
    }

    public void setCantTouch(){
        mListView.cantTouch();
    }
}
