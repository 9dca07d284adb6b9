package com.vellario.common.push.handler;

import com.vellario.common.push.platform.QPushContext;

/**
 * 推送消息处理
 */
public interface IPushHandler {

    /**
     * 注册
     *
     * @param pushContext
     * 品牌的配置信息
     */
    void register(QPushContext pushContext, String appId, String appKey, String appSecret);

    /**
     * 取消注册
     *
     * @param pushContext
     */
    void unRegister(QPushContext pushContext);

    /**
     * 设置别名
     *
     * @param pushContext
     * @param alias
     */
    void setAlias(QPushContext pushContext, String alias);

    /**
     * 取消设置别名
     *
     * @param pushContext
     * @param alias
     */
    void unSetAlias(QPushContext pushContext, String alias);

    /**
     * 是否是当前机型
     *
     * @param pushContext
     * @return
     */
    boolean isCurrentModel(QPushContext pushContext);

    /**
     * 回收资源
     *
     * @param pushContext
     */
    void recycle(QPushContext pushContext);

    /**
     * 获取品牌名称
     *
     * @return
     */
    String getBrandName();

}
