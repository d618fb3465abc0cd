/*
 * A tap on a menu button starts either the camera or the album for a result, and onActivityResult
 * reads the picture back. picked then either starts a square crop, whose answer comes back through
 * onActivityResult again, or calls back. back sets the result when there is a path, shows a toast
 * when there is none, and always finishes. cameraFile is the one piece of state that spans these
 * steps, and it is kept across a recreation of the activity.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.album.utils.PictureUtils;
import com.obvara.kechengbiao.yimilan.common.FileUtil;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * Despite its name an Activity shown as a bottom menu: take a photo or pick one from the album.
 * With the extra "CROP" the picture is then cropped square. The local path of the picture comes
 * back with result code 79 and the extra "filePath"; cancel returns RESULT_CANCELED.
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {
    public static final int RESULT_PICTURE = 79;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    private boolean crop;
    /**
     * This is the file the camera app writes into. The camera screen can outlast this activity, so
     * the path is saved in onSaveInstanceState and restored in onCreate.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);
        crop = getIntent().getBooleanExtra("CROP", false);
        // The restore happens only when a path was saved, so without one cameraFile stays null.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Any click other than the two photo buttons, on cancel or on this layout, reaches the
        // else branch of onClick and only finishes, and the caller gets RESULT_CANCELED.
        findViewById(R.id.ll_select_pic).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_take_photo) {
            cameraFile = FileUtil.getImageFilePath();
            // When there is no file to write to, the user sees the toast and the activity finishes
            // without a result.
            if (cameraFile == null) {
                back(null);
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the picture into cameraFile, so the result is
            // later read from that file and not from the returned Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, REQUEST_CAMERA);
        } else if (id == R.id.btn_pick_photo) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_ALBUM);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK answer, including a cancelled crop, finishes with no toast and no result set.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // An empty or missing file means the camera wrote nothing, which is handled like a
            // missing picture.
            if (cameraFile != null && cameraFile.length() > 0) {
                picked(Uri.fromFile(cameraFile), cameraFile.getAbsolutePath());
            } else {
                back(null);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (data != null && data.getData() != null) {
                // The content Uri becomes the crop source, and PictureUtils turns the result into
                // the local path that is returned when no crop is needed.
                picked(data.getData(), PictureUtils.getImageUrlFromActivityResult(this, data));
            } else {
                back(null);
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            // This is the answer to the crop screen started in picked, and the output Uri it
            // carries is the file given there.
            back(Crop.getOutput(data).getPath());
        }
    }

    /**
     * Crops the picture into a new file when asked to, otherwise returns its path.
     */
    private void picked(Uri source, String path) {
        if (crop) {
            File cropFile = FileUtil.getImageFilePath();
            if (cropFile == null) {
                back(null);
                return;
            }
            // The crop screen reports back to onActivityResult with Crop.REQUEST_CROP, and the
            // cropped file's path is returned from that branch.
            Crop.of(source, Uri.fromFile(cropFile)).asSquare().start(this);
        } else {
            back(path);
        }
    }

    private void back(String path) {
        // A null path shows the cant_find_pictures toast, and setResult is never called, so the
        // caller sees RESULT_CANCELED.
        if (path == null) {
            ToastUtil.show(this, getString(R.string.cant_find_pictures));
        } else {
            Intent intent = new Intent();
            intent.putExtra("filePath", path);
            setResult(RESULT_PICTURE, intent);
        }
        finish();
    }
}
