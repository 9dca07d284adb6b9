/*
 * Drives the login screen: it collects account, password, phone and verification-code input,
 * passes each edit to the LoginVMImpl view model, and reacts to the LiveData results that model
 * publishes. Input reaches the model through text watchers and the radio group, while loading
 * state, picture codes, SMS results, login success, registration prompts and fleet invites come
 * back through observers set up in bindData. A successful login goes to a main screen chosen by
 * user type. Driver logins may first show a fleet invite dialog, whose answer is sent back through
 * the model. A 60-second countdown on the SMS button is started after a code is sent and stopped
 * on completion or in onStop.
 */
package com.vellario.tms.ui.user.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.RadioGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.beans.IsHasCarrierBean
import com.vellario.common.enums.ProtocolType
import com.vellario.common.push.QPushPushManager
import com.vellario.tms.R
import com.vellario.tms.ui.main.widget.MainActivity
import com.vellario.tms.ui.mine.widget.UploadDriverLicenseActivity
import com.vellario.tms.ui.user.viewmodel.impl.LoginVMImpl
import com.vellario.tms.widgets.dialog.BindCarrierDialog
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.BitmapUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.utils.SystemBarUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login.*

import timber.log.Timber

/**
 *
 * Describe：登录界面
 */
class LoginActivity : BaseActivity<LoginVMImpl>() {

    /**
     * 1 普通用户， 2 司机
     */
    private var userClassify = 1

    /**
     * 登录方式，密码登录为0，验证码登录为1
     */
    private var loginType = 0

    /**
     * 获取验证码的线程
     */
    private var mGetCodeThread: DisposableSubscriber<Long>? = null

    /**
     * 绑定车队的对话框
     */
    private var mBindCarrierDialog: BindCarrierDialog? = null

    /**
     * 图片验证码 显示的 动画 对象
     */
    private var mDrawableAnimation: AnimationDrawable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initViewModel(): Class<LoginVMImpl> {
        return LoginVMImpl::class.java
    }

    /**
     * On Android 7.0 and above the status bar is set up here, before super.onCreate; older
     * versions are handled in initViewAndData instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        //  7.0以上 处理沉浸式状态栏 显示 状态栏 字体的颜色为黑色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Reflection sets DecorView's private semi-transparent status bar colour to
                // transparent. If the class or field is missing, the exception is only logged and
                // the window flags below are still applied.
                val decorViewClazz = Class.forName("com.android.internal.policy.DecorView")
                val field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor")
                field.isAccessible = true
                field.setInt(window.decorView, Color.TRANSPARENT)  //改为透明
            } catch (e: Exception) {
                Timber.e("设置7.0沉浸式状态栏失败")
            }

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
                // This assignment replaces the one before it, so the decor view ends up with the
                // light-status-bar and layout-fullscreen flags, which give dark status bar text
                // over the layout.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun initViewAndData() {

        // Below 7.0, the screen uses a transparent, light-mode status bar where dark status bar
        // text is supported; otherwise the back button's top margin is set to 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //  7.0 以下的 Android 处理沉浸式状态栏的文字颜色
            if (SystemBarUtil.isSupportStatusBarDarkFont()) {
                //  支持将状态栏文字颜色改变
                SystemBarUtil.transparencyStatusBar(this)
                SystemBarUtil.setStatusBarLightMode(this, true, true)

            } else {
                //  不支持 沉浸式改变文字颜色 ，则处理状态栏 头部高度
                val topLp: ConstraintLayout.LayoutParams? = iv_back.layoutParams as ConstraintLayout.LayoutParams?
                topLp?.topMargin = 0
                iv_back.layoutParams = topLp
            }

        }

        // If the extra is absent, the default is 1, the ordinary user. Both values are copied into
        // the view model before initView sets the register buttons and listeners.
        userClassify = intent.getIntExtra("USER_CLASSIFY", 1)
        mViewModel?.userClassify = userClassify
        mViewModel?.loginType = loginType

        initView()

    }

    override fun onResume() {
        super.onResume()
        // A new picture code is requested on every resume, so returning from registration or
        // another screen always shows a fresh image.
        mViewModel?.getPicCode()
    }

    override fun bindData() {

        //  显示 或者隐藏 正在加载的 dialog
        mViewModel?.showLoading?.observe(this, Observer {
            // Only true and false are handled; the loading dialog follows the view model's flag.
            when (it) {

                true -> startLoadingDialog()
                false -> stopLoadingDialog()
            }
        })

        //  显示业务处理结果 的 错误提示
        mViewModel?.toastValue?.observe(this, Observer {
            QToast.show(this, it)
        })

        //  加载图形验证码
        mViewModel?.loadPicCode?.observe(this, Observer {
            // isRunning guards every view update, so results that arrive while the screen is
            // closing do not touch views. Here true swaps the image for the animated loading
            // indicator and false swaps it back.
            if (isRunning()) {
                if (it) {
                    iv_loading.visibility = View.VISIBLE
                    iv_pic_code.visibility = View.GONE
                    mDrawableAnimation?.start()

                } else {
                    mDrawableAnimation?.stop()
                    iv_loading.visibility = View.GONE
                    iv_pic_code.visibility = View.VISIBLE

                }
            }
        })
        //  刷新图形验证码
        mViewModel?.refreshPicCode?.observe(this, Observer {
            if (isRunning()) {
                if (it.isHandle()) {
                    if (StringUtil.isNotBlank(it.getMessage())) {
                        // On success the message carries the picture code as a Base64 string,
                        // which is decoded into a bitmap. A blank message falls back to the
                        // no-data image.
                        iv_pic_code.setImageBitmap(BitmapUtil.base64ToBitmap(it.getMessage()))
                    } else {
                        //  用一张图片替代吧
                        iv_pic_code.setImageResource(R.mipmap.icon_no_data)
                    }

                } else {
                    QToast.show(this, it.getMessage())
                    //  用一张图片替代吧
                    iv_pic_code.setImageResource(R.mipmap.icon_no_data)
                }
            }
        })

        //  获取短信验证码
        mViewModel?.getCodeRes?.observe(this, Observer {
            if (isRunning()) {
                if (it.isHandle()) {
                    QToast.show(this, it.getMessage())
                    //  开启定时器
                    startTimer()

                } else {
                    // When sending the SMS code fails, a new picture code is requested, so the
                    // user must enter the new one before trying again.
                    QToast.show(this, it.getMessage())
                    //  刷新图形验证码
                    mViewModel?.getPicCode()

                }
            }
        })

        //  登录成功
        mViewModel?.loginSuccess?.observe(this, Observer {
            if (isRunning()) {
                // User types 1, 2 and 3 all open MainActivity at tab 0; types 4 to 7 open their
                // role's main screen through ARouter with START_TAB 0. Any other value matches no
                // branch, yet finishLogin still runs and the screen closes with no navigation.
                when (it.userType) {
                    1,
                    3 -> {
                        MainActivity.openActivity(this, 0)
                    }
                    2 -> {
                        //  转运营角色
                        MainActivity.openActivity(this, 0)
                    }
                    4 -> {
                        //  转调度角色
                        ARouter.getInstance().build("/dispatch/DispatchMainActivity")
                                .withInt("START_TAB", 0)
                                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                                .navigation()

                    }
                    5 -> {
                        //  转收单角色
                        ARouter.getInstance().build("/receive/ReceiveMainActivity")
                                .withInt("START_TAB", 0)
                                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                                .navigation()

                    }
                    6 -> {
                        // 转揽件角色
                        ARouter.getInstance().build("/staff/StaffMainActivity")
                                .withInt("START_TAB", 0)
                                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                                .navigation()
                    }
                    7 -> {
                        // 货主角色
                        ARouter.getInstance().build("/client/ClientMainActivity")
                                .withInt("START_TAB", 0)
                                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                                .navigation()
                    }
                }
                finishLogin()
            }
        })
        //  需要注册
        mViewModel?.toRegister?.observe(this, Observer {
            // load 1 opens registration as type 1 and load 2 as type 2; any other value is
            // ignored. The register buttons below always open type 0.
            when (it.load) {
                //  普通登录 或者 验证码登录
                1 -> {
                    RegisterActivity.openActivity(this, 1)
                }
                //  司机登录
                2 -> {
                    RegisterActivity.openActivity(this, 2)

                }
            }
        })
        //  设置推送的别名
        mViewModel?.targetValue?.observe(this, Observer {
            setPushAlias(it)
        })
        //  是否存在车队的回调
        mViewModel?.isHasCarrier_2?.observe(this, Observer {
            // A non-blank carrierId means an invite was found and the dialog is shown. Otherwise
            // login ends at MainActivity.
            if (StringUtil.isNotBlank(it.carrierId)) {
                //  显示车队的邀请
                showBindCarrierDialog(it)
            } else {
                //  说明未成功解析到车队的邀请数据
                MainActivity.openActivity(this, 0)
                finishLogin()
            }
        })

        //  邀请的处理
        mViewModel?.inviteRes?.observe(this, Observer {
            // The loading dialog was started by the invite dialog's confirm or refuse button, so
            // it is stopped here before branching.
            stopLoadingDialog()
            if (it.isSuccess) {
                // When the invite succeeds but the driver has no stored information, the license
                // upload screen opens and finishLogin is not called, so the login screen stays in
                // the back stack.
                if (it.hasInfo) {
                    //  已添加司机信息
                    MainActivity.openActivity(this, 0)
                    finishLogin()
                } else {
                    //  没有司机的信息
                    UploadDriverLicenseActivity.openActivity(this, true)
                }
            } else {
                MainActivity.openActivity(this, 0)
                finishLogin()
            }
        })
    }

    /**
     * Describe： 初始化布局 和 处理事件
     */
    private fun initView() {

        val aty: LoginActivity = this
        // Any classification other than 1 hides both register buttons.
        if (userClassify != 1) {
            //  如果只是司机登录
            btn_register.visibility = View.GONE
            btn_register_2.visibility = View.GONE
        } else {
            //  普通用户登录
            btn_register.visibility = View.VISIBLE
            btn_register_2.visibility = View.VISIBLE
        }

        //  初始化 加载的动画
        mDrawableAnimation = iv_loading.drawable as AnimationDrawable

        //  切换 密码登录和短信登录
        rg_login.setOnCheckedChangeListener { _: RadioGroup, i: Int ->
            if (i == R.id.btn_verify_code) {
                //  短信登录
                loginType = 1
                // Any checked id other than btn_verify_code counts as password login. The matching
                // input layout is shown, and the new type is sent to the view model.
                layout_login_by_account.visibility = View.GONE
                layout_login_by_phone.visibility = View.VISIBLE
            } else {
                //  密码登录
                loginType = 0
                layout_login_by_account.visibility = View.VISIBLE
                layout_login_by_phone.visibility = View.GONE
            }
            mViewModel?.loginType = loginType
        }

        //  打开 隐私政策
        btn_privacy_policy.setOnClickListener {
            //  打开隐私协议
            ARouter.getInstance().build("/common/ProtocolActivity")
                    .withInt("TYPE", ProtocolType.REGISTER.key)
                    .withTransition(R.anim.left_right_in,
                            R.anim.left_right_out)
                    .navigation()
        }

        //  打开 运输协议须知
        btn_transport_agreement.setOnClickListener {
            ARouter.getInstance().build("/common/ProtocolActivity")
                    .withInt("TYPE", ProtocolType.NEED_KNOW.key)
                    .withTransition(R.anim.left_right_in,
                            R.anim.left_right_out)
                    .navigation()

        }

        //  登录
        btn_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Login is blocked until the agreement checkbox is ticked; otherwise a toast asks
                // the user to accept the terms and the view model is not called.
                if(!aty.checkbox.isChecked){
                    QToast.show(
                            aty,
                            "请先阅读并同意示例平台《用户协议与隐私政策》及《运输协议须知》"
                    )
                    return
                }
                mViewModel?.login()
            }
        })

        //  去注册
        btn_register.setOnClickListener {
            RegisterActivity.openActivity(this@LoginActivity, 0)
        }
        btn_register_2.setOnClickListener {
            RegisterActivity.openActivity(this@LoginActivity, 0)
        }

        //   忘记密码 去找回密码
        btn_forget_password.setOnClickListener {
            ForgetPasswordActivity.openActivity(this)
        }

        //  获取 图形验证码
        iv_pic_code.setOnClickListener {
            mViewModel?.getPicCode()
        }

        //  获取 短信验证码
        btn_get_code.setOnClickListener {
            mViewModel?.getCode()
        }

        //  返回
        iv_back.setOnClickListener {
            finish()
        }

        //--------------------------------------------------
        //  输入框改变监听

        //  账号输入框
        et_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each watcher copies the full field text into the view model after every edit,
                // turning a null Editable into an empty string. The model therefore holds the
                // current inputs whenever login or getCode is called.
                mViewModel?.account = s?.toString() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        //  密码输入框
        et_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mViewModel?.password = s?.toString() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        //  手机号输入框
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mViewModel?.phone = s?.toString() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        //  图形验证码输入框
        et_pic_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mViewModel?.picCode = s?.toString() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        //  短信验证码输入框
        et_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mViewModel?.smsCode = s?.toString() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Describe： 开启定时器
     */
    private fun startTimer() {
        //  如果已经开启定时器，则不再重复开启
        if (mGetCodeThread != null && !mGetCodeThread!!.isDisposed) {
            Timber.e("getCodeThread has init ")
            return
        }
        // The button stays disabled for the whole countdown. The guard above keeps a second
        // successful SMS response from starting a parallel timer while one is still active.
        btn_get_code.isEnabled = false
        //  开启定时器
        mGetCodeThread = object : DisposableSubscriber<Long>() {
            override fun onNext(aLong: Long?) {
                if (aLong != null) {

                    // interval emits 0, 1, 2 and so on, one second apart, and take(60) stops after
                    // 60 values. The label therefore reads 60 after the first second and 1 after
                    // the sixtieth, and then onComplete runs.
                    btn_get_code.setText(String.format(getString(R.string.btn_get_code_after), 60 - aLong))
                }

            }

            override fun onError(t: Throwable) {
                // On error the button is re-enabled and its label restored, but the subscriber is
                // not disposed here.
                btn_get_code.isEnabled = true
                btn_get_code.setText(getString(R.string.btn_get_code))
            }

            override fun onComplete() {
                stopTimer()
            }

        }
        // Ticks are produced on the io scheduler and delivered on the main thread, because onNext
        // changes the button text.
        Flowable.interval(1, TimeUnit.SECONDS)
                .take(60)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetCodeThread!!)

    }

    /**
     * Describe：停止 计时
     */
    private fun stopTimer() {
        // The button is reset whether or not a timer is running. Disposing the subscriber makes
        // the guard in startTimer let the next countdown start.
        btn_get_code.isEnabled = true
        btn_get_code.setText(getString(R.string.btn_get_code))
        if (mGetCodeThread != null && !mGetCodeThread!!.isDisposed) {
            mGetCodeThread?.dispose()
        }

    }

    /**
     * @description 设置推送的别名
     *
     * @param: [target]
     */
    private fun setPushAlias(target: String) {
        // The target value from the view model becomes the alias in QPushPushManager, so pushes
        // can be addressed to this login.
        QPushPushManager.getInstance().setAlias(this, target)
    }

    /**
     * @description 展示车队的邀请
     *
     * @param: [bean]
     */
    private fun showBindCarrierDialog(bean: IsHasCarrierBean) {
        // One dialog instance is created lazily and reused. Its text and click listener are
        // replaced on each call, so the listener always holds the latest bean.
        if (null == mBindCarrierDialog) {
            mBindCarrierDialog = BindCarrierDialog(this)
        }
        // A null carrier name is shown as "admin".
        mBindCarrierDialog?.setContent(bean.carrierName ?: "admin")
        mBindCarrierDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                when (view.id) {
                    // Confirm and refuse set the bean's status to 1 or 2 and send it with the same
                    // code through handleInvite. The reply arrives in the inviteRes observer,
                    // which stops the loading dialog started here.
                    com.vellario.staff.R.id.btn_confirm -> {
                        //  同意，退出到主页面，并且给服务器返回 同意的参数
                        startLoadingDialog()
                        bean.status = 1
                        mViewModel?.handleInvite(bean, 1)
                    }
                    com.vellario.chat.R.id.btn_refuse -> {
                        //  不同意，退出到主页面，并且给服务器返回 不同意的参数
                        startLoadingDialog()
                        bean.status = 2
                        mViewModel?.handleInvite(bean, 2)

                    }

                    // Closing the dialog sends nothing to the server and goes straight to
                    // MainActivity.
                    com.vellario.chat.R.id.iv_close -> {
                        //  不处理，说明不需要判断是否要添加司机信息，直接去主页面就好
                        MainActivity.openActivity(this@LoginActivity, 0)
                        finishLogin()
                    }
                }
            }
        })
        mBindCarrierDialog?.show()
    }


    /**
     * @description 结束登录，关闭选择用户类型界面和登录界面
     */
    private fun finishLogin() {
        //  关闭登录 跳过来的界面
        BaseApplication.mAppManager?.killActivity(SelectUserTypeActivity::class.java)
        // SelectUserTypeActivity is closed through the application's activity manager before this
        // screen finishes, so pressing back from the main screen does not return to either one.
        finish()
    }

    companion object {
        /**
         * Describe：打开登录界面
         *
         * @param context 上下文
         * @param userClassify 用户分类
         */

        fun openActivity(context: Context, userClassify: Int) {
            val intent = Intent(context, LoginActivity::class.java)
            // The key must match the one read in initViewAndData; an absent extra falls back to
            // classification 1.
            intent.putExtra("USER_CLASSIFY", userClassify)
            context.startActivity(intent)
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen ends the countdown and re-enables the SMS button, and the loading
        // animation is stopped; onResume then loads a fresh picture code.
        stopTimer()
        mDrawableAnimation?.stop()
    }

}
