package com.vellario.tms.ui.mine.widget

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.beans.CarrierBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.activity.BasePullActivity
import com.vellario.tms.R
import com.vellario.tms.adapters.MyCarrierAdapter
import com.vellario.tms.ui.mine.viewmodel.impl.MyCarrierVMImpl
import com.vellario.tms.widgets.dialog.BindCarrierDialog
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.toast.QToast

/**
 * 我的承运商
 */
class MyCarrierActivity
    : BasePullActivity<MyCarrierVMImpl, CarrierBean>() {

    companion object {
        fun openActivity(context: Context) {
            context.startActivity(Intent(context, MyCarrierActivity::class.java))
        }
    }

    private var mAdapter: MyCarrierAdapter? = null
    private var mBindCarrierDialog: BindCarrierDialog? = null

    override fun initViewModel(): Class<MyCarrierVMImpl> {
        return MyCarrierVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        initView()
        // initView runs first so the adapter exists when the first refreshed list reaches
        // replaceList. mAdapter is nullable there, so an earlier list would be dropped without
        // error.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        // isPush is ignored, so every load fetches the whole carrier list again.
        mViewModel?.loadData()
    }

    override fun bindData() {
        super.bindData()

        mViewModel?.listValue?.observe(this, Observer {
            loadSuccess(it)
        })

        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })

        // Unbind and invite results are handled the same way. Each shows the message, closes the
        // loading dialog opened around handleInvite, and reloads only when bean.isHandle is true.
        mViewModel?.unBindValue?.observe(this,
            Observer { bean ->
                QToast.show(this@MyCarrierActivity, bean.message)
                stopLoadingDialog()
                if (bean.isHandle) {
                    mPullRefresh?.autoRefresh()
                }
            })

        mViewModel?.inviteRes?.observe(this,
            Observer { bean ->
                QToast.show(this@MyCarrierActivity, bean.message)
                stopLoadingDialog()
                if (bean.isHandle) {
                    mPullRefresh?.autoRefresh()
                }
            })
    }

    private fun initView() {
        val adapter = MyCarrierAdapter(this)
        adapter.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<CarrierBean> {
            override fun onHolderClick(view: View, t: CarrierBean, position: Int) {
                when (view.id) {
                    R.id.btn_invite -> {
                        showBindCarrierDialog(t)
                    }

                    R.id.iv_delete -> {
                        showDelete(t)
                    }

                    R.id.iv_call -> {
                        // Carriers without a tel fall back to the shared contact number.
                        callTel(t.tel ?: AppConstants.CONTACT_TEL)
                    }
                }
            }
        })
        mAdapter = adapter
        initPullView(false, LinearLayoutManager(this), mAdapter)
    }

    private fun showDelete(bean: CarrierBean) {
        MaterialDialog.Builder(this)
            .titleColorRes(R.color.colorTitle)
            .contentColorRes(R.color.colorSubTitle)
            .title(R.string.tip_un_bind)
            .content(getString(R.string.tip_un_bind_carrier, bean.name, bean.name))
            .negativeText(R.string.btn_click_error)
            .positiveText(R.string.btn_ok)
            .onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    // The unbind confirmation sends code 3. The bind dialog sends 1 for confirm
                    // and 2 for cancel. A null id is passed on as an empty string.
                    mViewModel?.handleInvite(bean.id ?: "", 3)
                    startLoadingDialog()
                }
            })
            .show()
    }

    private fun showBindCarrierDialog(bean: CarrierBean) {
        // The dialog is built once and reused. Tip, content and listener are set again before each
        // show, so the buttons act on the carrier just tapped.
        if (mBindCarrierDialog == null) {
            mBindCarrierDialog =
                BindCarrierDialog(this)
        }

        mBindCarrierDialog?.setTip(R.string.tip_bind_carrier)
        mBindCarrierDialog?.setContent(bean.name ?: "admin")
        mBindCarrierDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
                override fun onBtnClick(view: View) {
                    when (view.id) {
                        com.vellario.staff.R.id.btn_confirm -> {
                            startLoadingDialog()
                            mViewModel?.handleInvite(bean.id ?: "",
                                1)
                        }
                        R.id.btn_refuse -> {
                            startLoadingDialog()
                            mViewModel?.handleInvite(bean.id ?: "",
                                2)
                        }
                    }
                }
            })
        mBindCarrierDialog?.show()
    }

    override fun replaceList(list: List<CarrierBean>) {
        mAdapter?.replaceList(list)
    }

    // Left empty because whole-list reloads never append anything.
    override fun addListAtEnd(list: List<CarrierBean>) {

    }

    override fun getTitleRes(): Int {
        return R.string.title_my_carrier
    }
}
