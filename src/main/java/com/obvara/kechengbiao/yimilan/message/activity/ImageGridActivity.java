/*
 * Hosts an ImageGridFragment as the whole content of the screen, and turns on strict mode first
 * when the app runs in test mode.
 */
package com.obvara.kechengbiao.yimilan.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.message.util.Utils;

/**
 * ImageGridActivity继承FragmentActivity
 */
public class ImageGridActivity extends FragmentActivity {
    private static final String TAG = "ImageGridActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Strict mode is switched on before super.onCreate, so the checks also cover the base
        // class's own creation work.
        if (App.isTest()) {
            Utils.enableStrictMode();
        }
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager brings back the earlier fragment under this tag.
        // Looking it up first keeps a second grid from being added on top.
        Fragment fragment = fm.findFragmentByTag(ImageGridActivity.TAG);

        if (null == fragment) {
            fm.beginTransaction()
                    .add(android.R.id.content, new ImageGridFragment(), ImageGridActivity.TAG)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
