package com.vellario.tms.ui.main.widget

import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.push.QPushPushManager
import com.vellario.tms.R
import com.vellario.tms.ui.main.viewmodel.impl.LauncherVMImpl
import com.qcloud.qclib.utils.SharedUtil

/**
 * 启动页：取平台客服电话；已登录则加载用户信息后进入所存身份的主页，否则进入身份选择
 */
class LauncherActivity : BaseActivity<LauncherVMImpl>() {

    override fun getLayoutId(): Int = R.layout.activity_launcher

    override fun initViewModel(): Class<LauncherVMImpl> = LauncherVMImpl::class.java

    override fun initViewAndData() {
        // 推送：处理链按手机品牌选定通道并注册，之后登录才能设置别名
        QPushPushManager.getInstance().register(this)
        mViewModel?.getServiceTel()
        if (BaseApplication.isLogin) {
            mViewModel?.loadUserInfo()
        } else {
            openPath("/app/SelectUserTypeActivity")
        }
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.loadUserRes?.observe(this, Observer {
            if (it?.isHandle == true) {
                openMain()
            } else if (BaseApplication.isLogin) {
                // 登录过期（-400）时 token 已清除，由 BaseActivity 转到身份选择
                openPath("/app/SelectUserTypeActivity")
            }
        })
    }

    /**
     * 与登录成功后一样，按所存的身份进入主页
     */
    private fun openMain() {
        when (SharedUtil.getInt("user_type", 1)) {
            4 -> openPath("/dispatch/DispatchMainActivity")
            5 -> openPath("/receive/ReceiveMainActivity")
            6 -> openPath("/staff/StaffMainActivity")
            7 -> openPath("/client/ClientMainActivity")
            else -> openPath("/app/MainActivity")
        }
    }

    private fun openPath(path: String) {
        ARouter.getInstance().build(path)
            .withInt("START_TAB", 0)
            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
            .navigation(this)
        finish()
    }
}
