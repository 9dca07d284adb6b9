/*
 * Lists the user's cars in a pull-to-refresh list and routes each car's buttons to edit,
 * insurance, picture and unbind actions. autoRefresh in onResume leads into loadData, and the view
 * model's listValue and errorValue are passed to loadSuccess and loadError from BasePullActivity.
 * replaceList swaps the adapter's contents wholesale. Unbinding asks for confirmation, calls the
 * view model, and refreshes the list only when the result is handled.
 */
package com.vellario.tms.ui.mine.widget

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.chat.R
import com.vellario.common.beans.CarBean
import com.vellario.common.ui.activity.BasePullActivity
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.tms.adapters.MyCarAdapter
import com.vellario.tms.ui.mine.viewmodel.impl.MyCarVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.toast.QToast

import androidx.lifecycle.Observer

/**
 * @ClassName: MyCarActivity
 * @Description: 车辆信息
 */
class MyCarActivity : BasePullActivity<MyCarVMImpl, CarBean>(), CommonRecyclerAdapter.OnHolderClickListener<CarBean> {

    companion object {
        fun openActivity(context: Context) {
            context.startActivity(Intent(context, MyCarActivity::class.java))
        }
    }

    private var mAdapter: MyCarAdapter? = null



    override fun initViewModel(): Class<MyCarVMImpl> {
        return MyCarVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume means changes made in the bind, edit, insurance or picture
        // screens appear on return, without needing result callbacks.
        mPullRefresh?.autoRefresh()
    }

    /**
     * isPush is not passed on, so refresh and load-more make the same view model call.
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
            // The handled flag travels with the message so loadError can treat the two cases
            // differently.
            loadError(it.message, it.isHandle)
        })
        // Result of unBind: the message is always toasted, and only a handled result triggers a
        // refresh so the unbound car drops out of the list.
        mViewModel?.unBindValue?.observe(this, Observer {
            QToast.show(this, it.message)
            stopLoadingDialog()
            if (it.isHandle) {
                mPullRefresh?.autoRefresh()
            }
        })
    }

    private fun initView() {
        mToolbar?.setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener {
            override fun onBtnClick(view: View) {
                // The right toolbar icon opens the bind screen with false; any other toolbar
                // button finishes this screen.
                if (view.id == R.id.iv_right) {
                    BindCarActivity.openActivity(this@MyCarActivity, false)
                } else {
                    finish()
                }
            }
        })
        mAdapter = MyCarAdapter(this).apply {
            setOnHolderClick(this@MyCarActivity)
        }
        // mAdapter was assigned on the line above, so the non-null assertion holds here.
        initPullView(false, LinearLayoutManager(this), mAdapter!!)
    }

    override fun onHolderClick(view: View, t: CarBean, position: Int) {
        when (view.id) {
            com.vellario.tms.R.id.btn_update_driving_license -> {
                // A null car id becomes an empty string for each of the screens opened below.
                UpdateCarInfoActivity.openActivity(this, t.id ?: "")
            }
            com.vellario.tms.R.id.btn_update_insurance -> {
                CarInsuranceActivity.openActivity(this, t.id ?: "",t.policyInsuranceImg)
            }
            com.vellario.tms.R.id.btn_update_picture -> {
                CarPictureActivity.openActivity(this, t.id ?: "",t.bodyDetailsImgs)
            }
            com.vellario.tms.R.id.iv_delete -> {
                showDeleteDialog(t)
            }
        }
    }

    private fun showDeleteDialog(t: CarBean) {
        MaterialDialog.Builder(this)
            .titleColorRes(com.vellario.tms.R.color.colorTitle)
            .contentColorRes(com.vellario.tms.R.color.colorSubTitle)
            .title(com.vellario.tms.R.string.tip_un_bind)
            .content(com.vellario.tms.R.string.tip_un_bind_car)
            .negativeText(com.vellario.tms.R.string.btn_click_error)
            .positiveText(com.vellario.tms.R.string.btn_ok)
            .onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    // Set only on the positive button, so choosing the negative button sends no
                    // unbind request.
                    mViewModel?.unBind(t.id ?: "")
                    startLoadingDialog()
                }
            })
            .show()
    }

    override fun replaceList(list: List<CarBean>) {
        // Replaces rather than appends, matching a load that delivers the whole list at once.
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<CarBean>) {
    }

    override fun getLayoutId(): Int {
        return com.vellario.tms.R.layout.activity_my_car
    }

    override fun getTitleRes(): Int {
        return com.vellario.tms.R.string.title_my_car
    }
}
