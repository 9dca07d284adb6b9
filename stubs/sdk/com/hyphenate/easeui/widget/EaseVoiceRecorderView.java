/*
 * Stand-in for EaseUI (com.hyphenate.easeui.widget): records a voice clip while the speak button is
 * held (the device's MediaRecorder, into the chat's voice folder) and hands the file and its seconds
 * to the callback; a clip under a second is dropped.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.util.PathUtil;

import java.io.File;

public class EaseVoiceRecorderView extends FrameLayout {
    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView hint = new TextView(context);
        hint.setText("松开手指，发送语音");
        addView(hint);
        setVisibility(GONE);
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    file = new File(PathUtil.getInstance().getVoicePath(),
                            EMClient.getInstance().getCurrentUser() + System.currentTimeMillis() + ".amr");
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(file.getAbsolutePath());
                    recorder.prepare();
                    recorder.start();
                    startTime = System.currentTimeMillis();
                    setVisibility(VISIBLE);
                } catch (Exception e) {
                    recorder = null;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recorder == null) return true;
                setVisibility(GONE);
                try {
                    recorder.stop();
                } catch (RuntimeException ignored) {
                    // stopped before any audio was taken
                }
                recorder.release();
                recorder = null;
                int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
                if (event.getAction() == MotionEvent.ACTION_UP && seconds >= 1) {
                    callback.onVoiceRecordComplete(file.getAbsolutePath(), seconds);
                } else {
                    file.delete();
                }
                return true;
            // Every other action, ACTION_MOVE included, returns false and leaves the clip
            // recording. EaseUI's view answers ACTION_MOVE with true and switches its hint to
            // release-to-cancel when the finger rises above the button. It then discards a clip
            // released there, while this stub sends it.
            default:
                return false;
        }
    }
}
