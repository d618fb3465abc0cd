/*
 * Decides, for each batch of new chat messages, whether and how to alert. onNewMesg drops messages
 * from muted groups and keeps the last remaining message and the count of remaining ones. It posts
 * a status-bar notification only when the helper reports no screen in front, then goes on to
 * vibrate and play the tone for that last message. lastToneTime, guarded by the synchronized tone
 * method, limits alerts to one per second.
 */
package com.obvara.kechengbiao.yimilan.message.applib.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.Collections;
import java.util.List;

/**
 * Tells the user about new chat messages. With one of the app's screens in front it only vibrates
 * and plays the notification sound; otherwise it also puts a notification in the status bar that
 * opens the app. Messages of groups set not to notify (EMChatOptions) are passed over; the sound
 * follows the ringer mode and sounds at most once a second.
 */
public class HXNotifier {
    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 341;
    /**
     * Notification channel id, used on API 26 and later.
     */
    private static final String CHANNEL_ID = "chat";

    private final Context context;
    private final HXSDKHelper helper;
    /**
     * Set on every call that passes the one-second check, even when the ringer is silent.
     */
    private long lastToneTime;

    /**
     * Package-private: created by HXSDKHelper.onInit, which passes itself as the foreground check.
     */
    HXNotifier(Context context, HXSDKHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    public void onNewMsg(EMMessage message) {
        // Wraps a single message so that both entry points share the same filtering.
        onNewMesg(Collections.singletonList(message));
    }

    public void onNewMesg(List<EMMessage> messages) {
        List<String> muted = EMChatManager.getInstance().getChatOptions().getReceiveNoNotifyGroup();
        EMMessage last = null;
        int count = 0;
        for (EMMessage message : messages) {
            // One-to-one messages are never muted; group and chat-room messages are dropped when
            // their recipient id is in the SDK's no-notify list. Three messages with one from a
            // muted group give count 2 and the last unmuted message.
            if (message.getChatType() != EMMessage.ChatType.Chat && muted.contains(message.getTo())) {
                continue;
            }
            last = message;
            count++;
        }
        // An empty list, or one in which every message is muted, gives no notification and no
        // sound.
        if (last == null) {
            return;
        }
        if (!helper.hasForegroundActivity()) {
            showNotification(last, count);
        }
        viberateAndPlayTone(last);
    }

    public synchronized void viberateAndPlayTone(EMMessage message) {
        long now = System.currentTimeMillis();
        // Calls within one second of the previous accepted one are dropped: with calls at 0 ms and
        // 600 ms only the first alerts, and a call at 1000 ms alerts again.
        if (now - lastToneTime < 1000) {
            return;
        }
        lastToneTime = now;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Without an audio service the device is treated as being in normal mode.
        int mode = audio == null ? AudioManager.RINGER_MODE_NORMAL : audio.getRingerMode();
        // Silent mode gives neither vibration nor sound, vibrate mode gives vibration only, and
        // normal mode gives both.
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Pattern: no delay, vibrate 180 ms, pause 80 ms, vibrate 120 ms; -1 plays it once
            // without repeating.
            vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
        }
        if (mode == AudioManager.RINGER_MODE_NORMAL) {
            Ringtone tone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (tone != null) {
                tone.play();
            }
        }
    }

    private void showNotification(EMMessage message, int count) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Messages without a text body show a generic line.
        String text = message.getBody() instanceof TextMessageBody
                ? ((TextMessageBody) message.getBody()).getMessage() : "[新消息]";
        Notification.Builder builder;
        // Channels are required from API 26; creating one with an existing id keeps the user's
        // settings for that channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The title shows the count when more than one message passed the filter, e.g. 收到3条新消息;
        // auto-cancel removes the notification once it is tapped.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(count > 1 ? "收到" + count + "条新消息" : "收到新消息")
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true);
        // The app's launcher intent is used, so a tap opens the app's start screen, not a
        // particular chat; without a launcher entry the notification has no tap action.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            // FLAG_IMMUTABLE is added only from API 23; with request code 0 and
            // FLAG_UPDATE_CURRENT every notification updates the same pending intent.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, flags));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
