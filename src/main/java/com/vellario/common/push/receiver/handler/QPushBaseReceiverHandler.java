package com.vellario.common.push.receiver.handler;

import android.content.Context;
import android.content.Intent;

/**
 * 接收器处理器的基类：intent 与本处理器匹配时取出消息并交给监听
 *
 * @param <T> 广播里带的消息类型
 */
public abstract class QPushBaseReceiverHandler<T> implements QPushReceiverHandler {

    private final Context mContext;

    private final QPushReceiverListener mListener;

    public QPushBaseReceiverHandler(Context context, QPushReceiverListener listener) {
        mContext = context;
        mListener = listener;
    }

    public Context context() {
        return mContext;
    }

    public QPushReceiverListener qcwReceiverListener() {
        return mListener;
    }

    /**
     * intent 中 method 附加值，指明要调用哪个回调
     */
    public String getIntentMethod(Intent intent) {
        return intent.getStringExtra("method");
    }

    /**
     * 不匹配时返回 false，交给下一个处理器
     */
    @Override
    public boolean sendMessage(Intent intent) {
        if (!messageMatch(intent)) {
            return false;
        }
        sendMessage(getMessage(intent));
        return true;
    }

    public abstract T getMessage(Intent intent);

    public abstract void sendMessage(T message);
}
