/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat): call settings (bit rates, frame rate,
 * resolution). Kept as set; the stand-in carries no media for them to shape.
 */
package com.hyphenate.chat;

public class EMCallOptions {
    int minVideoKbps;
    int maxVideoKbps;
    int maxVideoFrameRate;
    private int audioSampleRate;
    int videoWidth;
    int videoHeight;
    boolean fixedVideoResolution;
    boolean sendPushIfOffline;

    public void setMinVideoKbps(int kbps) {
        minVideoKbps = kbps;
    }

    public void setMaxVideoKbps(int kbps) {
        maxVideoKbps = kbps;
    }

    public void setMaxVideoFrameRate(int rate) {
        maxVideoFrameRate = rate;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(int rate) {
        audioSampleRate = rate;
    }

    public void setVideoResolution(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void enableFixedVideoResolution(boolean enable) {
        fixedVideoResolution = enable;
    }

    public void setIsSendPushIfOffline(boolean send) {
        sendPushIfOffline = send;
    }
}
