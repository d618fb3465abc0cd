/*
 * Counts down once per second on a background thread, writing the remaining seconds into a
 * TextView. The view stays disabled until the countdown ends, then shows the returned label.
 */
package com.obvara.kechengbiao.yimilan.start.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

public class CounterTask extends AsyncTask<Integer,Integer,String> {

    private TextView tvTxt = null;
    private boolean isRunning = false;
    Activity activity;

    public CounterTask(Context context, TextView txt){
        tvTxt = txt;
        // The cast fails unless the context is an Activity.
        activity = (Activity) context;
    }

    @Override
    protected String doInBackground(Integer... params) {
        // params[0] is required. Starting at 60 publishes 61 ticks, from 60 down to 0, with a
        // one-second sleep after each.
        for (int i = params[0]; i >= 0;i--){
            // jump to the last tick once the activity is closing
            if(activity.isFinishing()) i = 0;
            publishProgress(i);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return "获取验证码";
    }

    @Override
    protected void onPreExecute() {
        tvTxt.setEnabled(false);
        tvTxt.setText("0 秒");
    }

    @Override
    protected void onPostExecute(String s) {
        tvTxt.setEnabled(true);
        tvTxt.setText(s);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        tvTxt.setText(values[0]+" 秒");
    }
}
