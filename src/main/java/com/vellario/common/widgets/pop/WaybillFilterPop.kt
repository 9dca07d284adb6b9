/*
 * Full-width filter panel for waybills with four selectable fields: send address, receive address,
 * begin time and end time. It also has search and clean buttons and an outside area. Tapping a
 * field only forwards the view to onPopWindowViewClick and keeps the panel open, and the refresh
 * methods let the caller write a chosen value back as that field's remark. Search closes and
 * forwards. Clean closes, resets all four remarks to the hint text and then forwards. The outside
 * view just closes.
 */
package com.vellario.common.widgets.pop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.R
import com.vellario.common.widgets.customview.ItemView
import com.qcloud.qclib.base.BasePopupWindow

/**
 * 运单筛选弹窗
 */
class WaybillFilterPop(context: Context) : BasePopupWindow(context) {

    /**
     * The field views are kept so that the refresh methods and the clean button can change their
     * remarks after construction. They stay null if mView is null at init.
     */
    private var mBtnSendAddress: ItemView? = null
    private var mBtnReceiveAddress: ItemView? = null
    private var mBtnBeginTime: ItemView? = null
    private var mBtnEndTime: ItemView? = null

    init {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    override fun getViewId(): Int {
        return R.layout.pop_waybill_filter
    }

    override fun getAnimId(): Int {
        return R.style.AnimationPopupWindow_up_to_bottom
    }

    private fun initView() {
        mBtnSendAddress = mView?.findViewById<ItemView>(R.id.btn_send_address)
        mBtnReceiveAddress = mView?.findViewById<ItemView>(R.id.btn_receive_address)
        mBtnBeginTime = mView?.findViewById<ItemView>(R.id.btn_begin_time)
        mBtnEndTime = mView?.findViewById<ItemView>(R.id.btn_end_time)

        // These four handlers never dismiss, so several fields can be picked before searching.
        mBtnSendAddress?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onPopWindowViewClick?.onViewClick(v!!)
            }
        })

        mBtnReceiveAddress?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onPopWindowViewClick?.onViewClick(v!!)
            }
        })

        mBtnBeginTime?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onPopWindowViewClick?.onViewClick(v!!)
            }
        })
        mBtnEndTime?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onPopWindowViewClick?.onViewClick(v!!)
            }
        })

        mView?.let {
            it.findViewById<AppCompatTextView>(R.id.btn_search)?.let {
                it.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dismiss()
                        onPopWindowViewClick?.onViewClick(v!!)
                    }
                })

            }
        }


        mView?.let {
            it.findViewById<AppCompatTextView>(R.id.btn_clean)?.let {
                it.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dismiss()
                        // Remarks are reset after dismiss and before the callback, so a receiver
                        // that reads these fields sees the hint text, not the earlier selections.
                        mBtnSendAddress?.setRemark(R.string.hint_please_select)
                        mBtnReceiveAddress?.setRemark(R.string.hint_please_select)
                        mBtnBeginTime?.setRemark(R.string.hint_please_select)
                        mBtnEndTime?.setRemark(R.string.hint_please_select)
                        onPopWindowViewClick?.onViewClick(v!!)
                    }
                })

            }
        }

        mView?.let {
            // A tap on this view closes the panel with no callback, so nothing is applied.
            it.findViewById<View>(R.id.iv_outside)?.let {
                it.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dismiss()
                    }
                })

            }
        }
    }

    /**
     * Does nothing if the field view was not found in the layout.
     */
    fun refreshSendAddress(value: String){
        mBtnSendAddress?.setRemark(value)
    }

    fun refreshReceiveAddress(value: String){
        mBtnReceiveAddress?.setRemark(value)
    }

    fun refreshBeginTime(value: String){
        mBtnBeginTime?.setRemark(value)
    }

    fun refreshEndTime(value: String){
        mBtnEndTime?.setRemark(value)
    }
}
