package com.vellario.tms.base

import android.os.Handler
import android.os.Looper
import com.vellario.chat.utils.ChatHelper
import com.vellario.common.base.BaseApplication
import com.vellario.common.location.TmsLocation
import com.vellario.common.push.QPushPushManager
import com.vellario.tms.R
import com.qcloud.qclib.FrameConfig
import com.qcloud.qclib.utils.SharedUtil
import com.tencent.mmkv.MMKV

class TmsApplication : BaseApplication() {

    companion object {
        lateinit var ctx: TmsApplication
    }

    override fun onCreate() {
        super.onCreate()
        FrameConfig.initSystemConfig(this, R.raw.config)
        SharedUtil.initSharedPreferences(applicationContext)
        QPushPushManager.getInstance().isLog(true)
        initLocation()
        ctx = this
        MMKV.initialize(this)
        TmsLocation.getInstance().mMainHandler = Handler(Looper.getMainLooper())
        ChatHelper.getInstance().initIM(this)
    }

    @Deprecated("废弃sdk1.0.0方法")
    private fun initLocation() {
    }
}
