package com.vellario.common.push.receiver

import cn.jpush.android.service.JCommonService

/**
 * Description:   极光推送Service
 */
class JPushService : JCommonService()
