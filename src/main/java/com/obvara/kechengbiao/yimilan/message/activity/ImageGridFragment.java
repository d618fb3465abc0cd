/*
 * Lets the user pick a video from the device's external media store and returns it to the hosting
 * activity. onCreateView first loads every video row into mList, then builds a two-column grid of
 * text labels in the same order, so a grid position indexes mList directly. A click ends the
 * activity with the chosen file's path and duration.
 */
package com.obvara.kechengbiao.yimilan.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.obvara.kechengbiao.yimilan.message.domain.VideoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选视频：列出手机里的视频（标题和时长），点一个把它的路径 "path" 和时长 "dur"（秒）
 * 作为结果交回 ImageGridActivity 的启动者
 */
public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Filled by loadVideos and read by onItemClick; the grid's labels must keep the same order for
     * positions to match.
     */
    private final List<VideoEntity> mList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(2);
        loadVideos();
        List<String> labels = new ArrayList<>();
        for (VideoEntity video : mList) {
            // MediaStore durations are in milliseconds, so integer division gives whole seconds:
            // 95400 ms shows as 95秒.
            labels.add(video.title + "  " + (video.duration / 1000) + "秒");
        }
        gridView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        gridView.setOnItemClickListener(this);
        return gridView;
    }

    private void loadVideos() {
        mList.clear();
        // Columns are read back by index, so their order here fixes indexes 0 to 4 in the loop
        // below.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        // A null cursor leaves mList empty and the grid blank.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                VideoEntity video = new VideoEntity();
                video.ID = cursor.getInt(0);
                video.title = cursor.getString(1);
                video.filePath = cursor.getString(2);
                video.size = cursor.getInt(3);
                video.duration = cursor.getInt(4);
                mList.add(video);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoEntity video = mList.get(position);
        Intent data = new Intent();
        data.putExtra("path", video.filePath);
        // Same millisecond-to-second truncation as the label; a clip shorter than one second
        // returns 0.
        data.putExtra("dur", video.duration / 1000);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
