/*
 * Screen where a driver is rated on three star scores plus free text, then handed to the view
 * model to submit. openActivity packs the waybill id and the address fields into the intent.
 * initViewAndData gives the id to the view model before building the views, then fills the address
 * block. Submitting opens a loading dialog; the errorValue observer in bindData closes it, shows
 * the message and finishes the screen when isHandle is set.
 */
package com.vellario.staff.ui.waybill.widget

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.vellario.common.base.BaseActivity
import com.vellario.staff.R
import com.vellario.staff.ui.waybill.viewmodel.impl.EvaluateDriverVMImpl
import com.qcloud.qclib.toast.QToast
import kotlinx.android.synthetic.main.activity_evaluate_driver.*
import timber.log.Timber

/**
 * 评价司机界面
 */
class EvaluateDriverActivity : BaseActivity<EvaluateDriverVMImpl>() {

    companion object {
        /**
         * The extra keys must match the ones read in initViewAndData and initData; content,
         * addressName and address may be null.
         */
        fun openActivity(context: Context, id: String, content: String?, addressName: String?, address: String?) {
            val intent = Intent(context, EvaluateDriverActivity::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("CONTENT", content)
            intent.putExtra("ADDRESS_NAME", addressName)
            intent.putExtra("ADDRESS", address)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_evaluate_driver
    }

    override fun initViewModel(): Class<EvaluateDriverVMImpl> {
        return EvaluateDriverVMImpl::class.java
    }

    override fun initViewAndData() {
        // A missing ID becomes an empty string, so the view model always receives some id before
        // submit can be pressed.
        mViewModel?.setId(intent?.getStringExtra("ID") ?: "")

        initView()

        initData()
    }

    override fun bindData() {
        super.bindData()

        mViewModel?.errorValue?.observe(this, Observer {
            stopLoadingDialog()

            QToast.show(this, it.message)
            if (it.isHandle) finish()
        })
    }

    private fun initData() {
        var content = intent.getStringExtra("CONTENT")
        // A missing address name falls back to a fixed default label.
        var addressName = intent.getStringExtra("ADDRESS_NAME") ?: "发货地址"
        var address = intent.getStringExtra("ADDRESS")
        layout_address.refreshData(R.mipmap.icon_send, content, addressName, address)
    }

    private fun initView() {
        // All three ratings start at 5 on both the star bar and its label, so submitting without
        // touching them sends 5, 5, 5.
        var defaultPoint = 5

        tv_in_time_point.text = getString(R.string.text_point, defaultPoint)
        star_in_time.mark = defaultPoint.toDouble()
        // Keeps the label in step with the bar; the mark is truncated, so 3.7 is shown as 3.
        star_in_time.setOnStartChangeListener { mark ->
            tv_in_time_point.text = getString(R.string.text_point, mark.toInt())
        }
        tv_goods_full_point.text = getString(R.string.text_point, defaultPoint)
        star_goods_full.mark = defaultPoint.toDouble()
        star_goods_full.setOnStartChangeListener { mark ->
            tv_goods_full_point.text = getString(R.string.text_point, mark.toInt())
        }
        tv_service_point.text = getString(R.string.text_point, defaultPoint)
        star_service.mark = defaultPoint.toDouble()
        star_service.setOnStartChangeListener { mark ->
            tv_service_point.text = getString(R.string.text_point, mark.toInt())
        }

        btn_submit.setOnClickListener {
            // Each mark is truncated toward zero and capped at 5, e.g. 5.5 becomes 5; no lower
            // bound is applied.
            var inTime = star_in_time.mark.toInt()
            if (inTime > 5) inTime = 5
            var goodsFull = star_goods_full.mark.toInt()
            if (goodsFull > 5) goodsFull = 5
            var service = star_service.mark.toInt()
            if (service > 5) service = 5
            var content = et_content.text?.toString() ?: ""
            Timber.e("评价内容: inTime = $inTime, goodsFull = $goodsFull, service = $service, content = $content")

            // The dialog is closed again in the errorValue observer set up in bindData.
            startLoadingDialog()
            mViewModel?.submit(inTime, goodsFull, service, content)
        }
    }

}
