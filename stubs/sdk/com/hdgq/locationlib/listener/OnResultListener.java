/*
 * Stand-in for the freight-platform location SDK (com.hdgq.locationlib), which is not served here:
 * the answer to auth, start, stop, pause and restart.
 */
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnResultListener {
    void onSuccess(List<ShippingNoteInfo> list);

    void onFailure(String errorCode, String errorMsg);
}
