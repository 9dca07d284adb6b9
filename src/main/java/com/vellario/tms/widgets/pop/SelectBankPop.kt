/*
 * A popup that slides up from the bottom and lists banks in a vertical RecyclerView backed by
 * SelectBankAdapter. On construction, init sets the size to full screen width and two fifths of
 * screen height, then wires the views. The close icon only dismisses the popup. The add icon
 * dismisses it and then opens BindBankActivity.
 */
package com.vellario.tms.widgets.pop

import android.content.Context
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellario.tms.R
import com.vellario.tms.adapters.SelectBankAdapter
import com.vellario.tms.ui.wallet.widget.BindBankActivity
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.utils.ScreenUtil

class SelectBankPop(context: Context) : BasePopupWindow(context){

    /**
     * Set in initView during construction, so it is assigned before any other member can read it.
     */
    private lateinit var mAdapter: SelectBankAdapter

    override fun getAnimId(): Int {
        return R.style.AnimationPopupWindow_bottom_to_up
    }

    init {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // For example, a screen 2000 px tall gives a popup 800 px tall, because the multiply runs
        // before the integer divide.
        this.setHeight(ScreenUtil.getScreenHeight(mContext) * 2 / 5);
        initView()
    }

    override fun getViewId(): Int {
        return R.layout.pop_select_bank;
    }

    private fun initView() {
        // mView is nullable, so each lookup uses a safe call, and the views are simply left
        // unwired when mView is null.
        var list = mView?.findViewById<RecyclerView>(R.id.list_bank)
        mAdapter = SelectBankAdapter(mContext)
        list?.layoutManager = LinearLayoutManager(mContext)
        list?.adapter = mAdapter

        // This id is resolved from com.vellario.chat.R, not this module's R.
        var close = mView?.findViewById<AppCompatImageView>(com.vellario.chat.R.id.iv_close)
        close?.setOnClickListener { dismiss() }

        var addBank = mView?.findViewById<AppCompatImageView>(R.id.iv_add_bank)
        addBank?.setOnClickListener {
            // The popup is closed before the activity starts, so it is not still showing when the
            // user comes back.
            dismiss()
            BindBankActivity.openActivity(mContext)
        }
    }

}
