package com.vellario.tms.service

import cn.jpush.android.service.JCommonService

/**
 * @className: 推送服务
 */
class JPushService : JCommonService() {

}
