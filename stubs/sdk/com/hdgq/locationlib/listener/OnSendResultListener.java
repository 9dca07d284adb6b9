/*
 * Stand-in for the freight-platform location SDK (com.hdgq.locationlib), which is not served here:
 * the answer to send, with the notes that failed.
 */
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnSendResultListener {
    void onSuccess(List<ShippingNoteInfo> list);

    void onFailure(String errorCode, String errorMsg, List<ShippingNoteInfo> failed);
}
