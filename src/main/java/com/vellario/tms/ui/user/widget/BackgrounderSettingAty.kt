/*
 * Shows a spinner of four options and loads the picture at the chosen index into the image view
 * through GlideUtil. The options and pictures lists are matched by index, so they must keep the
 * same length and order. At startup the RomUtil checks pick a starting index, and setting it fires
 * the selection listener, which loads the first picture without any user action.
 */
package com.vellario.tms.ui.user.widget

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.vellario.common.base.BaseActivity
import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.R
import com.vellario.tms.utils.RomUtil
import com.qcloud.qclib.image.GlideUtil

class BackgrounderSettingAty : BaseActivity<BackgrounderSettingAty.ViewModel>() {

    class ViewModel : BaseViewModel()

    override fun initViewModel(): Class<ViewModel> {
        return ViewModel::class.java
    }

    override fun initViewAndData() {
        // Returns early without setting the adapter, the listener or the starting selection when
        // the layout has no spinner.
        val spinner: Spinner = findViewById(R.id.spinner) ?: return

        val adapter = ArrayAdapter(this, R.layout.item_spinner, options)
        adapter.setDropDownViewResource(R.layout.item_spinner)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The position indexes straight into pictures, so an option with no picture at the
                // same index would throw IndexOutOfBoundsException.
                GlideUtil.loadImage(this@BackgrounderSettingAty, findViewById(R.id.image_view), pictures[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        when {
            // The checks run in order and the first true one wins; for example, a true isOppo
            // selects index 2, which loads pictures[2].
            RomUtil.isMiui() -> spinner.setSelection(1)
            RomUtil.isOppo() -> spinner.setSelection(2)
            RomUtil.isVivo() -> spinner.setSelection(3)
            else -> spinner.setSelection(0)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.aty_backgrounder
    }

    /**
     * Built lazily on first use in initViewAndData; each label's index must match its image in
     * pictures.
     */
    private val options: Array<String> by lazy {
        arrayOf("华为", "小米", "OPPO", "VIVO")
    }

    private val pictures: ArrayList<Int> by lazy {
        arrayListOf(R.mipmap.pic_hw, R.mipmap.pic_xm, R.mipmap.pic_oppo, R.mipmap.pic_vivo)
    }
}
