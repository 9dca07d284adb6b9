/*
 * Stand-in for the QR scanner library (com.qcloud.zxing), which is not served here (the camera is a
 * device). Instead of a camera preview it shows an empty frame; the code it "reads" is the one a run
 * or a test sets with setScanResult (null = the scan fails). Each set code is read once, by the
 * fragment that is showing or the next one to show, and handed to the callback on the main thread.
 */
package com.qcloud.zxing.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qcloud.zxing.callback.AnalyzeCallback;

public class CaptureFragment extends Fragment {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static CaptureFragment showing;
    private static boolean pending;
    private static String pendingCode;

    /** 设定下一次扫描读到的内容；null 表示扫描失败 */
    public static synchronized void setScanResult(String code) {
        pending = true;
        pendingCode = code;
        if (showing != null) {
            showing.postScan();
        }
    }

    private AnalyzeCallback callback;

    public void setAnalyzeCallback(AnalyzeCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        synchronized (CaptureFragment.class) {
            showing = this;
            if (pending) {
                postScan();
            }
        }
    }

    @Override
    public void onPause() {
        synchronized (CaptureFragment.class) {
            if (showing == this) {
                showing = null;
            }
        }
        super.onPause();
    }

    private void postScan() {
        handler.post(() -> {
            String code;
            synchronized (CaptureFragment.class) {
                if (!pending || showing != this) {
                    return;
                }
                pending = false;
                code = pendingCode;
            }
            if (callback == null) {
                return;
            }
            if (code == null) {
                callback.onAnalyzeFailed();
            } else {
                callback.onAnalyzeSuccess(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), code);
            }
        });
    }
}
