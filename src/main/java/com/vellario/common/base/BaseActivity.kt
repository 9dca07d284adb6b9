/*
 * Base activity that ties each screen to a ViewModel of type VM. onCreate sets up window
 * transitions and the layout, registers the activity with the app manager, and creates the
 * ViewModel. It then reads the stored user type, watches the ViewModel's bus events, and calls
 * bindData before initViewAndData. The class also switches fragments inside a container, dials
 * phone numbers after a confirm dialog and the CALL_PHONE permission, and keeps a single loading
 * dialog that onStop dismisses.
 */
package com.vellario.common.base

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.transition.Slide
import android.view.Window

import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.R
import com.vellario.common.compatible.BaseViewModel
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.widget.dialog.LoadingDialog

import io.reactivex.disposables.Disposable

import timber.log.Timber

import com.qcloud.qclib.R as QclibR

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {

    // Callers read these both as properties and in getter form (getMViewModel(), isRunning(),
    // getUserType()): the functions below serve the getter form.
    @get:JvmName("viewModel") var mViewModel: VM? = null
    /**
     * Holds the fragment last shown by replaceFragment; it is hidden before the next one is shown.
     */
    var mCurrFragment: BaseFragment<*>? = null
    @get:JvmName("running") var isRunning = false
    @get:JvmName("userTypeValue") var userType = 1
    private var loadingDialog: LoadingDialog? = null

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected abstract fun initViewAndData()

    protected abstract fun initViewModel(): Class<VM>?

    fun getMViewModel(): VM? = mViewModel

    fun isRunning(): Boolean = isRunning

    fun getUserType(): Int = userType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //设置转场动画 API大于等于21（5.0）时起作用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // requestFeature has to run before setContentView, which is why the transitions are
            // set up ahead of the layout.
            this.window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
            val explode = Explode()
            explode.duration = 500
            this.window.enterTransition = explode

            val slide = Slide()
            slide.duration = 500
            this.window.exitTransition = slide
        }

        setContentView(getLayoutId())

        //添加Activity到堆栈
        BaseApplication.mAppManager?.addActivity(this)
        Timber.i("当前加入Activity: $this")

        // initViewModel must return a non-null class, or the !! throws a NullPointerException.
        // ViewModelProviders scopes the instance to this activity, so it outlives configuration
        // changes.
        mViewModel = ViewModelProviders.of(this).get(initViewModel()!!)
        isRunning = true

        userType = SharedUtil.getInt("user_type", 1)

        //监听事件总栈
        mViewModel?.busEvent?.observe(this, Observer { event ->
            if (event.type == -400) {
                // An event of type -400 closes every tracked activity and routes to the user-type
                // selection screen; events of other types are ignored here.
                Timber.e("登录过期")
                BaseApplication.mAppManager?.killAllActivity()
                ARouter.getInstance().build("/app/SelectUserTypeActivity")
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
            }
        })

        // Calling bindData first means an override already has mViewModel set and finishes before
        // initViewAndData runs.
        bindData()
        initViewAndData()
    }

    /**
     * 解决字体大小问题, 禁止系统字体放大
     */
    override fun getResources(): Resources {
        // This runs on every resource lookup and each time applies a fresh default Configuration
        // to the shared Resources.
        val resources = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()
        resources.updateConfiguration(configuration, resources.displayMetrics)

        return resources
    }

    protected open fun bindData() {}

    /** Fragment缓存池  */
    private val fragments = ArrayList<BaseFragment<*>>()

    fun addFragment(fragment: BaseFragment<*>?) {
        // Null fragments and fragments already cached are skipped, so the pool holds each instance
        // once.
        if( fragment != null && !fragments.contains(fragment) )
            fragments.add(fragment)
    }

    /** 将Fragment移出缓存池  */
    fun remove(fragment: BaseFragment<*>?) {
        if( fragments.contains(fragment) )
            fragments.remove(fragment)
    }

    /**
     * 切换Fragment
     *
     * @param toFragment 需要切换的Fragment的实例
     */
    protected open fun replaceFragment(toFragment: BaseFragment<*>?, @IdRes containerId: Int, isAnim: Boolean) {
        // A null target only logs a warning and leaves the current fragment on screen.
        if (toFragment == null) {
            Timber.w("将要替换的fragment不存在")
            return
        }
        // Passes on the library's left-right animations, which are used only when isAnim is true.
        replaceFragment(toFragment, containerId, isAnim, QclibR.anim.left_right_in, QclibR.anim.left_right_out)
    }

    /**
     * 切换Fragment
     *
     * @param toFragment 将要显示的Fragment实例
     * @param containerId  布局的id（R.id.xxx）
     * @param isAnim true为平移渐变动画, false无动画
     * @param inAnim 进入时的动画资源ID
     * @param outAnim 退出时的动画资源ID
     */
    protected open fun replaceFragment(toFragment: BaseFragment<*>, @IdRes containerId: Int, isAnim: Boolean,
                                  @AnimRes inAnim: Int, @AnimRes outAnim: Int) {
        val transaction = supportFragmentManager.beginTransaction()

        //添加动画
        if (isAnim) {
            transaction.setCustomAnimations(inAnim, outAnim)
        }

        val simpleName = toFragment.javaClass.simpleName

        //先隐藏已显示的Fragment
        if (mCurrFragment != null) {
            // Hiding the old fragment instead of removing it keeps its view and state for a later
            // switch back.
            transaction.hide(mCurrFragment!!)
        }

        // A fragment is added only once, tagged with its simple class name; later switches to it
        // just show it again.
        if (!toFragment.isAdded) {
            transaction.add(containerId, toFragment, simpleName)
        } else {
            transaction.show(toFragment)
        }

        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, but the change can be lost if that state is later restored.
        transaction.commitAllowingStateLoss()

        //更新当前显示的Fragment
        mCurrFragment = toFragment
    }

    override fun onStop() {
        super.onStop()
        // Dismissing here keeps the loading dialog from outliving the visible screen.
        stopLoadingDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        //结束Activity&从List队列中移除
        BaseApplication.mAppManager?.killActivity(this)
        isRunning = false

        fragments.clear()
    }

    /**
     * 拨打电话（弹窗确认后申请权限并直接拨打）
     *
     * @param tel 电话号码
     */
    fun callTel(tel: String) {
        MaterialDialog.Builder(this)
            .titleColorRes(R.color.colorTitle)
            .contentColorRes(R.color.colorTitle)
            .content(tel)
            .negativeText(R.string.btn_cancel)
            .positiveText(R.string.btn_call)
            .onPositive { dialog, which ->
                doCall(tel)
            }
            .show()
    }

    private fun doCall(tel: String) {
        // The call starts only when the permission result is true; a refusal or an error shows a
        // toast instead.
        PermissionsManager(this as AppCompatActivity).request(Manifest.permission.CALL_PHONE)
            .subscribe(object : io.reactivex.Observer<Boolean> {

                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Boolean) {
                    if (t) {
                        val intent = Intent(Intent.ACTION_CALL)
                        // ACTION_CALL dials without a further user step, which is why the
                        // CALL_PHONE grant is needed first.
                        intent.data = Uri.parse("tel:" + tel)
                        startActivity(intent)
                    } else {
                        QToast.show(this@BaseActivity, R.string.toast_permission_refuse)
                    }
                }

                override fun onError(e: Throwable) {
                    QToast.show(this@BaseActivity, e.message)
                }

                override fun onComplete() {}
            })
    }


    fun startLoadingDialog() {
        // Only one dialog instance is kept; if it is already showing, it is dismissed and then
        // shown again with no message.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        } else if (loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
        loadingDialog?.withMessage(null)
        loadingDialog?.show()
    }

    fun startLoadingDialog(message: String) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        } else if (loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
        // The dialog works the same way as the no-argument form, but is shown with the given
        // message.
        loadingDialog?.withMessage(message)
        loadingDialog?.show()
    }

    fun stopLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog?.dismiss()
            }
        }
        // Dropping the reference means the next startLoadingDialog builds a new dialog.
        loadingDialog = null
    }

}
