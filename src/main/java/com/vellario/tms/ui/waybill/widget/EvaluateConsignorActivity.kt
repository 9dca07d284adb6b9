/*
 * Lets the user rate a consignor on three star scales (loading, compliance, settlement) plus an
 * optional comment for one waybill id. openActivity passes the id and three display strings as
 * extras. initViewAndData stores the id in the view model and fills the address header from the
 * other extras before wiring the stars. On submit the star marks become whole numbers and go to
 * EvaluateConsignorVMImpl. Its errorValue stream closes the loading dialog and may finish the
 * screen.
 */
package com.vellario.tms.ui.waybill.widget

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.vellario.common.base.BaseActivity
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.viewmodel.impl.EvaluateConsignorVMImpl
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.widget.customview.StarView
import kotlinx.android.synthetic.main.activity_evaluate_consignor.*
import timber.log.Timber

class EvaluateConsignorActivity : BaseActivity<EvaluateConsignorVMImpl>() {


    companion object {
        fun openActivity(
            context: Context,
            id: String,
            content: String?,
            addressName: String?,
            address: String?
        ) {
            // content, addressName and address may be null; initData supplies a default only for
            // addressName.
            val intent = Intent(context, EvaluateConsignorActivity::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("CONTENT", content)
            intent.putExtra("ADDRESS_NAME", addressName)
            intent.putExtra("ADDRESS", address)
            context.startActivity(intent)
        }
    }

    override fun initViewModel() = EvaluateConsignorVMImpl::class.java

    override fun initViewAndData() {
        mViewModel?.id = intent?.getStringExtra("ID") ?: ""

        initData()

        initView()
    }

    override fun bindData() {
        super.bindData()

        // Same result handling as the complaint screen: the dialog closes, the message is toasted,
        // and the screen finishes only when isHandle is true.
        mViewModel?.errorValue?.observe(this, Observer<LoadResBean> {
            stopLoadingDialog()

            QToast.show(this, it.message)

            if (it.isHandle) finish()
        })

    }

    private fun initData() {
        val content = intent.getStringExtra("CONTENT")
        // A missing "ADDRESS_NAME" extra falls back to a fixed label, while content and address
        // are passed on even if null.
        val addressName = intent.getStringExtra("ADDRESS_NAME") ?: "发货地址"
        val address = intent.getStringExtra("ADDRESS")
        layout_address.refreshData(R.mipmap.icon_send, content, addressName, address)
    }

    private fun initView() {
        // Each scale starts at 5, with the label and star mark set to match. Each listener
        // rewrites its label with the truncated mark, so a mark of 3.5 shows as 3.
        tv_loading_point.text = getString(R.string.text_point, 5)
        star_loading.setMark(5.0)
        star_loading.setOnStartChangeListener(object : StarView.OnStarChangeListener {
            override fun onStarChange(mark: Float) {
                tv_loading_point.text = getString(R.string.text_point, mark.toInt())
            }

        })

        tv_compliance_point.text = getString(R.string.text_point, 5)
        star_compliance.setMark(5.0)
        star_compliance.setOnStartChangeListener(object : StarView.OnStarChangeListener {
            override fun onStarChange(mark: Float) {
                tv_compliance_point.text = getString(R.string.text_point, mark.toInt())
            }

        })

        tv_settlement_point.text = getString(R.string.text_point, 5)
        star_settlement.setMark(5.0)
        star_settlement.setOnStartChangeListener(object : StarView.OnStarChangeListener {
            override fun onStarChange(mark: Float) {
                tv_settlement_point.text = getString(R.string.text_point, mark.toInt())
            }

        })

        btn_submit.setOnClickListener {
            // Ratings are capped at five stars
            val loading = star_loading.mark.toInt().let { if (it > 5) 5 else it }
            // toInt truncates before the cap, so 4.9 is sent as 4 and a mark of 7.0 is sent as 5.
            val compliance = star_compliance.mark.toInt().let { if (it > 5) 5 else it }
            val settlement = star_settlement.mark.toInt().let { if (it > 5) 5 else it }
            // Unlike the complaint screen, the comment is not checked, so an empty string is
            // submitted when the field is blank.
            val content = et_content.text?.toString() ?: ""

            // Logs the three scores and the full comment text at error level on every submit.
            Timber.e("评价内容: loading = $loading, compliance = $compliance, settlement = $settlement, content = $content")

            // The dialog stays up until the errorValue observer receives a result from submit.
            startLoadingDialog()
            mViewModel?.submit(loading, compliance, settlement, content)
        }
    }

    override fun getLayoutId() = R.layout.activity_evaluate_consignor
}
