/*
 * Stand-in for EaseUI (com.hyphenate.easeui.model): posts a notification for a new chat message, with
 * the title, text, icon and launch intent the app's info provider gives (a tap opens that intent), and
 * vibrates or plays the notification tone as the app's settings allow.
 */
package com.hyphenate.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.HashSet;
import java.util.Set;

public class EaseNotifier {
    public interface EaseNotificationInfoProvider {
        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }

    static final String CHANNEL_ID = "chat_message";
    static final int NOTIFY_ID = 341;

    private final Context context;
    private final NotificationManager manager;
    private EaseNotificationInfoProvider infoProvider;
    private final Set<String> fromUsers = new HashSet<>();
    private int notifyNum;
    private long lastToneTime;

    public EaseNotifier(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        infoProvider = provider;
    }

    private EaseUI.EaseSettingsProvider settings() {
        return EaseUI.getInstance().getSettingsProvider();
    }

    public synchronized void notify(EMMessage message) {
        if (settings() != null && !settings().isMsgNotifyAllowed(message)) return;
        notifyNum++;
        fromUsers.add(message.getFrom());
        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        String text = message.getFrom() + ": " + EaseCommonUtils.getMessageDigest(message, context);
        int icon = context.getApplicationInfo().icon;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String latest = "";
        if (infoProvider != null) {
            title = infoProvider.getTitle(message);
            text = infoProvider.getDisplayedText(message);
            icon = infoProvider.getSmallIcon(message);
            intent = infoProvider.getLaunchIntent(message);
            latest = infoProvider.getLatestText(message, fromUsers.size(), notifyNum);
        }
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setTicker(text)
                .setContentText(latest == null || latest.isEmpty() ? text : latest)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(NOTIFY_ID, builder.build());
    }

    /** At most once a second; for message null (a notice with no message) the settings are not asked. */
    public synchronized void vibrateAndPlayTone(EMMessage message) {
        // Both this stub and EaseUI skip calls that come less than a second apart, but this stub
        // never looks at the phone's ringer mode, while EaseUI skips vibration and tone in silent
        // mode.
        if (System.currentTimeMillis() - lastToneTime < 1000) return;
        lastToneTime = System.currentTimeMillis();
        EaseUI.EaseSettingsProvider s = message == null ? null : settings();
        if (s != null && !s.isMsgNotifyAllowed(message)) return;
        if (s == null || s.isMsgVibrateAllowed(message)) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 180, 80, 120}, -1);
        }
        if (s == null || s.isMsgSoundAllowed(message)) {
            android.media.Ringtone tone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (tone != null) tone.play();
        }
    }

    /** The chat is in view: its notifications go. */
    public synchronized void reset() {
        notifyNum = 0;
        fromUsers.clear();
        manager.cancel(NOTIFY_ID);
    }
}
