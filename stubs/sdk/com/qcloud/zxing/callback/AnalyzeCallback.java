/*
 * Stand-in for the QR scanner library (com.qcloud.zxing), which is not served here: the result of
 * a scan.
 */
package com.qcloud.zxing.callback;

import android.graphics.Bitmap;

public interface AnalyzeCallback {
    void onAnalyzeSuccess(Bitmap bitmap, String result);

    void onAnalyzeFailed();
}
