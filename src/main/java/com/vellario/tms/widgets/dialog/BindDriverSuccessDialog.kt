/*
 * Shows a non-cancelable notice after drivers are bound, listing each driver's name and phone. Its
 * three buttons each dismiss first and then pass the clicked view to onDialogBtnClickListener,
 * which decides what follows. refreshData fills the title count and the list.
 */
package com.vellario.tms.widgets.dialog

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.beans.BindDriverBean
import com.vellario.tms.R
import com.qcloud.qclib.base.CommonDialog

/**
 * 绑定司机成功提示
 */
class BindDriverSuccessDialog(context: Context) : CommonDialog(context) {

    override fun getViewId(): Int {
        return R.layout.dialog_bind_driver_success
    }

    override fun initDialog() {
        // 点击别处不消失
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // 关闭按钮
        val ivClose = findViewById<AppCompatImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
            dismiss()
            onDialogBtnClickListener?.onBtnClick(it)
        }

        val btnCheckMyDriver =
            findViewById<AppCompatTextView>(R.id.btn_check_my_driver)
        btnCheckMyDriver.setOnClickListener {
            dismiss()
            onDialogBtnClickListener?.onBtnClick(it)
        }

        val btnGoToHome =
            findViewById<AppCompatTextView>(R.id.btn_go_to_home)
        btnGoToHome.setOnClickListener {
            dismiss()
            onDialogBtnClickListener?.onBtnClick(it)
        }
    }

    /**
     * 刷新数据
     *
     * @param list 绑定的司机
     */
    fun refreshData(list: List<BindDriverBean>) {
        val tvTitle: AppCompatTextView = findViewById(R.id.tv_title)
        // The title counts the list, so an empty list gives 0 here and an empty body below.
        tvTitle.text = mContext.getString(R.string.text_bind_driver_success, list.size)

        val driversStr = StringBuffer()
        // Each driver becomes one line of name, two tabs, phone and a newline, so two drivers give
        // two lines with a trailing newline after the last.
        list.forEach { driverBean ->
            driversStr.append("${driverBean.name}\t\t${driverBean.tel}")
            driversStr.append("\n")
        }

        val tvContent: AppCompatTextView = findViewById(R.id.tv_content)
        tvContent.text = driversStr.toString()
    }
}
