/*
 * Collects one or more drivers (name and phone) in a list and submits them through
 * BindDriverVMImpl for binding. initViewAndData reads the launch flags, picks which "bind myself"
 * view to show, wires the toolbar, agreement checkbox and protocol link, builds the list, and asks
 * the view model for a first blank driver. bindData observes the view model's LiveData: each blank
 * driver it emits is appended to the adapter, a successful bind opens the success dialog, and an
 * error shows a toast. check() must pass before a row is added or the list is submitted, and
 * submitting also needs the agreement box checked; isFromRegister changes where back and the
 * dialog buttons lead.
 */
package com.vellario.tms.ui.mine.widget

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.beans.BindDriverBean
import com.vellario.common.enums.ProtocolType
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.tms.R
import com.vellario.tms.adapters.BindDriverAdapter
import com.vellario.tms.ui.main.widget.MainActivity
import com.vellario.tms.ui.mine.viewmodel.impl.BindDriverVMImpl
import com.vellario.tms.widgets.dialog.BindDriverSuccessDialog
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.utils.ValidateUtil

/**
 * 绑定司机页面
 */
class BindDriverActivity : BaseActivity<BindDriverVMImpl>() {

    /**
     * Holds the driver rows; its mList is both what check() validates and what submit hands to the
     * view model.
     */
    private var mAdapter: BindDriverAdapter? = null
    /**
     * Read from IS_ONESELF; passed to the adapter and decides whether the label or the animated
     * button is shown.
     */
    private var isOneself = false
    /**
     * Read from IS_FROM_REGISTER; when true, back and the success dialog buttons open MainActivity
     * instead of only finishing.
     */
    private var isFromRegister = false
    /**
     * Created on first click of btn_bind_me and reused afterwards.
     */
    private var bindMySelfDialog: TipDialog? = null
    private var bindSuccessDialog: BindDriverSuccessDialog? = null
    /**
     * Mirrors the agreement checkbox; starts false, so submit is refused until the box is ticked.
     */
    private var isAgree = false

    companion object {
        /**
         * The extra keys must match the ones read in initViewAndData, and a missing extra reads as
         * false there.
         */
        fun openActivity(context: Context, size: Int, isOneself: Boolean, isFromRegister: Boolean) {
            val intent = Intent(context, BindDriverActivity::class.java)
            intent.putExtra("SIZE", size)
            intent.putExtra("IS_ONESELF", isOneself)
            intent.putExtra("IS_FROM_REGISTER", isFromRegister)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_bind_driver

    override fun initViewModel(): Class<BindDriverVMImpl> = BindDriverVMImpl::class.java

    override fun initViewAndData() {

        isOneself = intent.getBooleanExtra("IS_ONESELF", false)
        isFromRegister = intent.getBooleanExtra("IS_FROM_REGISTER", false)

        // Exactly one of tv_bind_me and btn_bind_me ends up visible.
        if (isOneself) {
            findViewById<AppCompatTextView>(R.id.tv_bind_me)?.visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.btn_bind_me)?.visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.tv_bind_me)?.visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.btn_bind_me)?.visibility = View.VISIBLE
            //加载gif图动画示意图
            GlideUtil.loadGifForResource(
                this, findViewById<AppCompatImageView>(R.id.btn_bind_me)!!,
                R.mipmap.gif_bind_myself, R.mipmap.gif_bind_myself
            )
        }

        // The toolbar button takes the same route as the hardware back key.
        findViewById<CustomToolbar>(R.id.toolbar)?.setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener {
            override fun onBtnClick(view: View) {
                onBackClick()
            }
        })

        //承运人协议
        findViewById<AppCompatCheckBox>(R.id.cb_agree)?.setOnCheckedChangeListener { button, isChecked ->
            isAgree = isChecked
        }
        // Opens the protocol screen through its ARouter path, passing the driver-and-carrier type
        // key so that screen knows which text to show.
        findViewById<AppCompatTextView>(R.id.tv_carrier_agreement)?.setOnClickListener {
            ARouter.getInstance()
                .build("/common/ProtocolActivity")
                .withInt("TYPE", ProtocolType.DRIVER_AND_CARRIER.key)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }

        // The list is set up first so that the adapter is in place for the blank driver appended
        // by the emptyDriver observer.
        initList()
        //添加一个空白司机
        mViewModel?.addEmptyDriver()
    }

    override fun bindData() {
        mViewModel?.emptyDriver?.observe(this, object : Observer<BindDriverBean> {
            override fun onChanged(bean: BindDriverBean) {
                // Each emitted bean becomes a new last row, whether from the initial call or from
                // btn_add.
                mAdapter?.addBeanAtEnd(bean)
            }
        })
        mViewModel?.bindDriverSuccess?.observe(this, object : Observer<List<BindDriverBean>> {
            override fun onChanged(list: List<BindDriverBean>) {
                // Closes the loading dialog opened by the submit click before showing the result.
                stopLoadingDialog()
                showBindSuccessDialog(list)
            }
        })
        mViewModel?.getErrorValue()?.observe(this, object : Observer<LoadResBean> {
            override fun onChanged(bean: LoadResBean) {
                // The error path also closes the loading dialog, so a failed submit does not leave
                // it spinning.
                QToast.show(this@BindDriverActivity, bean.message)
                stopLoadingDialog()
            }
        })
    }

    private fun initList() {

        // isOneself is handed to the adapter so its rows can behave accordingly.
        mAdapter = BindDriverAdapter(this, isOneself)
        findViewById<RecyclerView>(R.id.list_driver)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list_driver)?.adapter = mAdapter
        mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<BindDriverBean> {
            override fun onHolderClick(view: View, t: BindDriverBean, position: Int) {
                when (view.id) {
                    R.id.iv_remove -> {
                        //移除一个item
                        mAdapter?.remove(position)
                        // Refreshes every row so later rows are rebound at their shifted
                        // positions; removing position 1 of 3 leaves two rows, the old third now
                        // at 1.
                        mAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })
        findViewById<AppCompatTextView>(R.id.btn_add)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //添加司机
                if (check()) {
                    // A new blank row is added only when every existing row is valid, so the user
                    // fills one row before getting another.
                    mViewModel?.addEmptyDriver()
                }
            }
        })
        findViewById<AppCompatImageView>(R.id.btn_bind_me)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //绑定自己为司机
                if (bindMySelfDialog == null) {
                    initBindMeDialog()
                }
                bindMySelfDialog?.show()
            }
        })
        findViewById<AppCompatTextView>(R.id.btn_submit)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //提交司机
                if (check()) {
                    // Validation runs first, so a row error is reported even when the agreement is
                    // also unchecked.
                    if (isAgree) {
                        startLoadingDialog()
                        // Submits the adapter's own list, including rows added and edited in
                        // place.
                        mViewModel?.bindDriver(mAdapter!!.mList)
                    } else {
                        QToast.show(this@BindDriverActivity, "请先同意《司机与承运人协议》")
                    }
                }
            }
        })
    }

    private fun initBindMeDialog() {
        bindMySelfDialog = TipDialog(this)
        bindMySelfDialog?.setTitleRes(R.string.tip_bind_driver_with_me_title)
        bindMySelfDialog?.setTipRes(R.string.tip_bind_driver_with_me_content)
        bindMySelfDialog?.setCancelBtn(R.string.btn_click_error)
        bindMySelfDialog?.setConfirmBtn(R.string.btn_ok_and_upload_driver_license)
        bindMySelfDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                when (view.id) {
                    // Only the confirm button is handled here; it opens the screen for binding the
                    // current user as a driver.
                    com.vellario.staff.R.id.btn_confirm -> {
                        BindMyselfToDriverActivity.openActivity(this@BindDriverActivity)
                    }
                }
            }
        })
    }

    private fun showBindSuccessDialog(list: List<BindDriverBean>) {
        // The dialog is created once, but it gets fresh data and a fresh listener on every
        // success.
        if (bindSuccessDialog == null) {
            bindSuccessDialog = BindDriverSuccessDialog(this)
        }
        bindSuccessDialog?.refreshData(list)
        bindSuccessDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                when (view.id) {
                    com.vellario.chat.R.id.iv_close -> {
                        //关闭弹窗
                        if (isFromRegister) {
                            MainActivity.openActivity(this@BindDriverActivity, 3)
                        }
                        finish()
                    }
                    R.id.btn_check_my_driver -> {
                        // From registration it opens MainActivity with 0 and then
                        // MyDriverActivity; otherwise finishing returns to the previous screen.
                        if (isFromRegister) {
                            MainActivity.openActivity(this@BindDriverActivity, 0)
                            MyDriverActivity.openActivity(this@BindDriverActivity)
                        }
                        finish()
                    }
                    R.id.btn_go_to_home -> {
                        // Any open MyDriverActivity is closed through the app manager before
                        // MainActivity is opened, and this screen finishes.
                        BaseApplication.mAppManager?.killActivity(MyDriverActivity::class.java)
                        MainActivity.openActivity(this@BindDriverActivity, 0)
                        finish()
                    }
                }
            }
        })
        bindSuccessDialog?.show()
    }

    /**
     * 检查
     * @return true 全部校验通过，false，有没通过的
     */
    private fun check(): Boolean {
        // A missing adapter or an empty list counts as failure, which also covers the case where
        // every row was removed.
        if (mAdapter == null || mAdapter!!.mList.isEmpty()) {
            QToast.show(this, "请先添加司机")
            return false
        }
        // Stops at the first bad row; for rows [valid, blank name] the second row shows "请先填写司机资料"
        // and the method returns false.
        for (b in mAdapter!!.mList) {
            if (StringUtil.isBlank(b.name) || StringUtil.isBlank(b.tel)) {
                QToast.show(this, "请先填写司机资料")
                return false
            } else {
                // The phone format is checked only after both name and phone are non-blank, so a
                // blank phone never reaches this message.
                if (!ValidateUtil.isMobilePhone(b.tel)) {
                    QToast.show(this, "请输入正确的手机号码")
                    return false
                }
            }
        }
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the down event of the back key is consumed; returning true stops the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            onBackClick()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun onBackClick() {
        // From registration, back opens MainActivity with 3 and does not finish this screen;
        // otherwise it only finishes.
        if (isFromRegister) {
            MainActivity.openActivity(this, 3)
        } else {
            finish()
        }
    }
}
