/*
 * Lists the user's bound drivers in a pull-to-refresh list and lets them call, unbind or update
 * the licence dates of a driver. Every resume starts autoRefresh, whose loadData asks the view
 * model for the list. The listValue and errorValue observers hand results to the base class's
 * loadSuccess and loadError. Unbinding runs from a confirmation dialog to a loading dialog to the
 * unBindValue observer, which shows a toast, closes the dialog and reloads only when isHandle is
 * true. The toolbar's right icon opens the bind screen with the current driver count and whether
 * the user appears in the list.
 */
package com.vellario.tms.ui.mine.widget

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.tms.R
import com.vellario.common.beans.DriverBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.activity.BasePullActivity
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.tms.adapters.MyDriverAdapter
import com.vellario.tms.ui.mine.viewmodel.impl.MyDriverVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.toast.QToast

/**
 * 我的司机管理页面
 */
class MyDriverActivity : BasePullActivity<MyDriverVMImpl, DriverBean>(), CommonRecyclerAdapter.OnHolderClickListener<DriverBean> {
    companion object {
        fun openActivity(context: Context) {
            val intent = Intent(context, MyDriverActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var mAdapter: MyDriverAdapter? = null

    override fun initViewModel(): Class<MyDriverVMImpl>? {
        return MyDriverVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume, so coming back from the bind, licence-update or
        // bind-myself screens shows fresh data without any result callback.
        mPullRefresh?.autoRefresh()
    }

    /**
     * isPush is ignored: each load asks for the whole list, and addListAtEnd appends nothing, so
     * the adapter's content is only ever replaced.
     */
    override fun loadData(isPush: Boolean) {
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

        // Every unbind result shows its message and closes the loading dialog opened in
        // showUnBind; the list reloads only when isHandle is true, so otherwise the row stays.
        mViewModel?.unBindValue?.observe(this, Observer {
            QToast.show(this, it.message)
            stopLoadingDialog()
            if (it.isHandle) {
                mPullRefresh?.autoRefresh()
            }
        })
    }

    /**
     * 初始化页面
     */
    private fun initView() {
        mToolbar?.setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener {
            override fun onBtnClick(view: View) {
                when {
                    // The bind screen gets the adapter's item count (0 if the adapter is not yet
                    // built) and isHasOneself (false by default), with a fixed false last
                    // argument; any other toolbar button closes this page.
                    view.id == com.vellario.chat.R.id.iv_right -> BindDriverActivity.openActivity(
                        this@MyDriverActivity,
                        mAdapter?.itemCount ?: 0,
                        mAdapter?.isHasOneself ?: false,
                        false
                    )
                    else -> finish()
                }
            }
        })

        mAdapter = MyDriverAdapter(this@MyDriverActivity)
        mAdapter?.onHolderClick = this
        val layoutManager = LinearLayoutManager(this@MyDriverActivity)
        initPullView(false, layoutManager, mAdapter)
    }

    override fun onHolderClick(view: View, t: DriverBean, position: Int) {
        when (view.id) {
            // A driver without a phone number dials AppConstants.CONTACT_TEL instead.
            R.id.iv_call -> callTel(t.tel ?: AppConstants.CONTACT_TEL)
            R.id.iv_delete -> showUnBind(t)
            // A null id or validity date is passed on as an empty string.
            R.id.btn_update_driver_license -> UpdateDriverLicenseActivity.openActivity(
                this,
                t.id ?: "", t.driverValidBeginDate ?: "", t.driverValidEndDate ?: ""
            )
            R.id.tv_remark -> BindMyselfToDriverActivity.openActivity(this)
        }
    }

    /**
     * 显示解绑
     */
    private fun showUnBind(bean: DriverBean) {
        // The confirmation text differs when the row being unbound is the user themself.
        val info: Int = when {
            bean.isOneself -> {
                R.string.tip_un_bind_driver_oneself
            }
            else -> {
                R.string.tip_un_bind_driver_other
            }
        }
        MaterialDialog.Builder(this@MyDriverActivity)
            .titleColorRes(R.color.colorTitle)
            .contentColorRes(R.color.colorSubTitle)
            .title(R.string.tip_un_bind)
            .content(info)
            .negativeText(R.string.btn_click_error)
            .positiveText(R.string.btn_ok)
            .onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    // The loading dialog opened here stays up until the unBindValue observer stops
                    // it; choosing the negative button sends no request.
                    mViewModel?.unBind(bean)
                    startLoadingDialog()
                }
            }).show()
    }

    override fun replaceList(list: List<DriverBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<DriverBean>) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_driver
    }

    override fun getTitleRes(): Int {
        return R.string.title_my_driver
    }
}
