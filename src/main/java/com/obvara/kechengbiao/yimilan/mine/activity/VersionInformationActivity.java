/*
 * Shows the newest version name and its release notes, both taken from the launching intent. The
 * update button starts an UpdateApkTask for the download address from the same intent, and the
 * other button closes the screen.
 */
package com.obvara.kechengbiao.yimilan.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.mine.task.UpdateApkTask;

/**
 * description:版本信息界面
 */

public class VersionInformationActivity extends Activity {

    private String updateUri;
    private String version;
    private TextView tvVersion;
    private TextView tvVersionInfo;
    private String versionReadme;
    private Button btnUpdate;
    private Button btnCancel;
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_update_information);
        // The extras must be read before the views are filled. Otherwise version is still null and
        // the header reads "最新版本 vnull".
        getData();
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText("最新版本 v" + version);
        tvVersionInfo = (TextView) findViewById(R.id.tv_version_information);
        tvVersionInfo.setText(versionReadme);
        btnUpdate = (Button) findViewById(R.id.btn_update);
        btnCancel = (Button) findViewById(R.id.btn_un_update);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task for the same address.
                UpdateApkTask task = new UpdateApkTask(VersionInformationActivity.this, updateUri);
                task.execute();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The keys match those SettingsActivity puts when a version check returns code 1. A missing
     * extra gives null.
     */
    private void getData() {
        Intent intent = getIntent();
        versionReadme = intent.getStringExtra("versionReadme");
        updateUri = intent.getStringExtra("url");
        version = intent.getStringExtra("versionname");
    }

}
