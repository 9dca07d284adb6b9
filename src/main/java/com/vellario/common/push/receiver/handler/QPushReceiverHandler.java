/*
 * Contract for push handlers. QPushReceiverHandlerProxy keys handlers by processor name and stops
 * at the first sendMessage that returns true.
 */
package com.vellario.common.push.receiver.handler;

import android.content.Intent;

public interface QPushReceiverHandler {

    /**
     * 参数校验以及事件调用
     */
    boolean sendMessage(Intent intent);


    /**
     * 判断 intent 是否与该处理器匹配
     */
    boolean messageMatch(Intent intent);

    /**
     * 具体的事件名称
     */
    String getProcessorName();


}
