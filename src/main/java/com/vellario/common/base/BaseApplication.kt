package com.vellario.common.base

import android.app.Application
import android.content.Context
import android.view.Gravity

import androidx.multidex.MultiDex

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.vellario.common.R
import com.vellario.common.compatible.AppManager
import com.qcloud.qclib.toast.ToastConfig
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.utils.TokenUtil

open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set first so anything the later steps trigger can already read the instance from the
        // companion.
        mApplication = this
        mAppManager = AppManager.getInstance()
        initRouter()
        ToastConfig.getInstance()
                .setShowGravity_2(Gravity.CENTER)
                .setToastBg(R.drawable.toast_bg)
                .setTextSize_2(16f)
                .apply()
        // 创建通知通道
        createNotifyChannel()
    }

    private fun initRouter() {
        // ARouter only applies openLog and openDebug when they are called before init.
        ARouter.openLog()
        ARouter.openDebug()
        // ARouter finds the route tables by scanning the APK's dex, which this host lacks: the root
        // table of each module in the build (ARouter's own, with its interceptor service, too)
        // hands its groups over before init.
        val groups = HashMap<String, Class<out IRouteGroup>>()
        for (module in arrayOf("arouterapi", "app", "common", "chat", "client", "dispatch", "receive", "staff")) {
            val root = runCatching { Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$$module") }.getOrNull()
            (root?.newInstance() as IRouteRoot?)?.loadInto(groups)
        }
        groups.forEach { (name, group) -> LogisticsCenter.addRouteGroupDynamic(name, group.newInstance()) }
        ARouter.init(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load on older platforms.
        MultiDex.install(this)
    }

    companion object {
        var mAppManager: AppManager? = null

        // Callers also ask getMAppManager(); this serves them under another JVM name.
        @JvmName("appManagerOf")
        fun getMAppManager(): AppManager? = mAppManager
        var mApplication: BaseApplication? = null
        var notifyNum: Int = 0

        val isLogin: Boolean
            @JvmName("loggedIn") get() = StringUtil.isNotBlank(TokenUtil.getToken())

        // Callers ask both as a property and as a function.
        fun isLogin(): Boolean = isLogin

        val userType: Int
            get() = SharedUtil.getInt("user_type", -1)
    }


}
