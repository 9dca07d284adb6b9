/*
 * Base fragment that takes its ViewModel from initViewModel() on attach, registers itself with a
 * BaseActivity host, and inflates its layout once, keeping the view in mView. The first
 * onActivityCreated after each view creation reads user_type, then runs bindData and
 * initViewAndData, and only then allows loading. Loading is tied to userVisibleHint through
 * isCanLoadData, which both setup and setUserVisibleHint call. onDestroyView clears the flags so
 * the next view creation repeats setup. Helpers switch child fragments by hide/show, place a phone
 * call after a confirm dialog and a permission request, and manage one loading dialog.
 */
package com.vellario.common.base

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.vellario.common.compatible.BaseViewModel
import com.qcloud.qclib.R
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.widget.dialog.LoadingDialog

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import timber.log.Timber

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {
    /**
     * True from the end of setup in onActivityCreated until onDestroyView; while false,
     * isCanLoadData does nothing.
     */
    private var isInit: Boolean = false
    /**
     * Set once beginLoad has run, so stopLoad is only called for a fragment that has begun
     * loading.
     */
    private var isLoad: Boolean = false
    /**
     * Child last shown by replaceFragment, hidden when the next child is shown.
     */
    private var mCurrFragment: BaseFragment<*>? = null
    open var mContext: Context? = null
    // Callers read these both as properties and in getter form (getMViewModel(),
    // isInFragment(), getUserType()): the functions below serve the getter form.
    @get:JvmName("viewModel") var mViewModel: VM? = null
    open var mView: View? = null
    @get:JvmName("inFragment") var isInFragment = false
    /**
     * Starts at 1 and is re-read from "user_type" with default 1 during setup, unlike
     * BaseApplication.userType, which defaults to -1.
     */
    @get:JvmName("userTypeValue") var userType = 1

    private var loadingDialog: LoadingDialog? = null

    protected abstract fun initViewModel(): Class<VM>?

    fun getMViewModel(): VM? = mViewModel

    fun isInFragment(): Boolean = isInFragment

    fun getUserType(): Int = userType

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // ViewModelProviders.of(this) scopes the ViewModel to this fragment; the !! throws if
        // initViewModel() returns null.
        mViewModel = ViewModelProviders.of(this).get(initViewModel()!!)
        //添加fragment到activity
        if (activity is BaseActivity<*>) {
            (activity as BaseActivity<*>).addFragment(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isInFragment = true
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mView survives onDestroyView, so a recreated view returns the first inflated instance
        // instead of inflating again.
        if (mView == null) {
            mView = inflater.inflate(getLayoutId(), container, false)
        }
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //此处执行数据绑定初始化view和初始化数据的操作,并设为view已经初始化过了
        if (!isInit) {
            // userType is read before bindData and initViewAndData so both can use it; isInit must
            // be true before isCanLoadData, which returns early otherwise.
            userType = SharedUtil.getInt("user_type", 1)
            bindData()
            initViewAndData()
            isInit = true
            //加载数据
            isCanLoadData()
        }
    }

    protected open fun bindData() {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before setup this returns early inside isCanLoadData; the pending load then runs at the
        // end of onActivityCreated.
        isCanLoadData()
    }

    override fun onStop() {
        super.onStop()
        stopLoadingDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing both lets the next onActivityCreated redo setup and load.
        isInit = false
        isLoad = false
    }

    override fun onDetach() {
        super.onDetach()
        isInFragment = false
    }

    /**
     * 判断是否可以加载数据(只有fragment显示了数据才会去加载)
     */
    private fun isCanLoadData() {
        if (!isInit) {
            return
        }
        // beginLoad runs on every visible call, not just the first: a tab shown, hidden, then
        // shown again calls beginLoad, stopLoad, beginLoad.
        if (userVisibleHint) {
            beginLoad()
            isLoad = true
        } else {
            if (isLoad) {
                stopLoad()
            }
        }
    }

    /**
     * 开始加载数据
     * 如果有数据需要加载就在此处加载
     */
    protected abstract fun beginLoad()

    /**
     * 停止加载数据
     */
    protected open fun stopLoad() {

    }

    protected open fun replaceFragment(toFragment: BaseFragment<*>?, containerId: Int, isAnim: Boolean) {
        if (toFragment == null) {
            Timber.w("将要替换的fragment不存在")
            return
        }
        // A null target only logs a warning; otherwise the default left-right slide animations are
        // used.
        replaceFragment(toFragment, containerId, isAnim, R.anim.left_right_in, R.anim.left_right_out)
    }

    protected open fun replaceFragment(toFragment: BaseFragment<*>, containerId: Int, isAnim: Boolean, inAnim: Int, outAnim: Int) {
        val transaction = childFragmentManager.beginTransaction()
        if (isAnim) {
            transaction.setCustomAnimations(inAnim, outAnim)
        }
        // The tag is the simple class name, so two children of the same class share one tag.
        val tag = toFragment.javaClass.simpleName
        if (mCurrFragment != null) {
            transaction.hide(mCurrFragment!!)
        }
        // An already added child is shown, not added again, so it keeps its view and state.
        if (!toFragment.isAdded) {
            transaction.add(containerId, toFragment, tag)
        } else {
            transaction.show(toFragment)
        }
        // commitAllowingStateLoss lets the switch commit after state was saved, at the cost of
        // losing it on restore.
        transaction.commitAllowingStateLoss()
        mCurrFragment = toFragment
    }

    /**
     * Shows the number with cancel and call buttons; only the positive button leads to doCall.
     */
    fun callTel(tel: String) {
        MaterialDialog.Builder(mContext)
                .titleColorRes(com.vellario.common.R.color.colorTitle)
                .contentColorRes(com.vellario.common.R.color.colorTitle)
                .content(tel)
                .negativeText(com.vellario.common.R.string.btn_cancel)
                .positiveText(com.vellario.common.R.string.btn_call)
                .onPositive { dialog: MaterialDialog, which: DialogAction -> doCall(tel) }
                .show()

    }

    private fun doCall(tel: String) {
        // The host must be an AppCompatActivity, or the cast throws.
        PermissionsManager(activity as AppCompatActivity)
                .request(Manifest.permission.CALL_PHONE)
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    // t is the grant result; ACTION_CALL dials at once and needs CALL_PHONE, which
                    // is why the request comes first.
                    override fun onNext(t: Boolean) {
                        if (t) {
                            val intent = Intent(Intent.ACTION_CALL)
                            intent.data = Uri.parse("tel:$tel")
                            startActivity(intent)
                        } else {
                            QToast.show(mContext, com.vellario.common.R.string.toast_permission_refuse)
                        }
                    }

                    override fun onError(e: Throwable) {
                        QToast.show(mContext, e.message)
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Does nothing without a context; an already showing dialog is dismissed and shown again with
     * no message.
     */
    fun startLoadingDialog() {
        if(mContext ==null ){
            return
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(mContext!!)
        } else if (loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
        loadingDialog?.withMessage(null)
        loadingDialog?.show()

    }

    /**
     * Unlike the overload above, there is no mContext check, so the !! throws if this runs before
     * onCreate.
     */
    fun startLoadingDialog(message: String) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(mContext!!)
        } else if (loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
        loadingDialog?.withMessage(message)
        loadingDialog?.show()
    }

    /**
     * Nulling the field makes the next start build a fresh dialog on the current mContext; onStop
     * calls this so no dialog outlives the visible fragment.
     */
    fun stopLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog?.dismiss()
            }
        }
        loadingDialog = null
    }

    /**
     * 获取当前fragment布局文件id
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 初始化view和数据
     */
    protected abstract fun initViewAndData()


}
