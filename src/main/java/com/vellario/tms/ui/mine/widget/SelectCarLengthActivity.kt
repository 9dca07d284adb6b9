/*
 * Lets the user pick a vehicle length from a three-column grid loaded by the view model, or type
 * one in, and returns it to the calling activity. The carLength field holds the single current
 * choice. Tapping a grid item selects it, clears the text field and stores the item's value.
 * Typing text that passes StringUtil.isMoneyStr clears the grid selection and stores the text,
 * while any other text empties carLength. Submit finishes with RESULT_OK and the value under the
 * extra "SELECT_CAR_LENGTH" only when carLength is not blank, answering the request code
 * CODE_SELECT_CAR_LENGTH.
 */
package com.vellario.tms.ui.mine.widget

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.vellario.common.base.BaseActivity
import com.vellario.tms.R
import com.vellario.tms.adapters.CarLengthAdapter
import com.vellario.tms.ui.mine.viewmodel.impl.SelectCarLengthVMImpl
import com.qcloud.qclib.adapter.recyclerview.RecyclerViewUtil
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.KeyBoardUtil
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.activity_select_car_length.*

/**
 * 选择车长页面
 */
class SelectCarLengthActivity : BaseActivity<SelectCarLengthVMImpl>() {
    companion object {
        const val CODE_SELECT_CAR_LENGTH = 8845
        fun openActivityForResult(activity: Activity) {
            val intent = Intent(activity, SelectCarLengthActivity::class.java)
            activity.startActivityForResult(intent, CODE_SELECT_CAR_LENGTH)
        }
    }

    // An empty value means nothing is chosen, and submit then refuses with a toast.
    private var carLength: String = ""

    private var mAdapter: CarLengthAdapter? = null

    override fun initViewModel(): Class<SelectCarLengthVMImpl>? {
        return SelectCarLengthVMImpl::class.java
    }

    override fun initViewAndData() {
        initView()
        // autoRefresh runs the refresh listener set in initView, so initView must come first or
        // the first load would not start.
        pull_refresh.autoRefresh()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listData?.observe(this, Observer {
            // Each successful load ends the refresh, leaves the empty or error state and replaces
            // the whole grid.
            pull_refresh.finishRefresh()
            layout_empty.showContent()
            mAdapter?.replaceList(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            pull_refresh.finishRefresh()
            // When isHandle is true the error replaces the grid with an empty view: the no-network
            // image if the message equals the network-failure text, otherwise the no-data image.
            // When false, only a toast appears and the current grid stays.
            if (it.isHandle) {
                if (StringUtil.isEquals(it.message, "网络请求失败")) {
                    layout_empty.setErrorImage(R.mipmap.icon_no_net)
                } else {
                    layout_empty.setErrorImage(R.mipmap.icon_no_data)
                }
                layout_empty.setEmptyText(it.message)
                layout_empty.showEmpty()
            } else {
                QToast.show(this, it.message)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_car_length
    }

    /**
     * 初始化页面
     */
    private fun initView() {
        pull_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel?.loadData()
            }
        })

        mAdapter = CarLengthAdapter(this)
        list_info.layoutManager = GridLayoutManager(this@SelectCarLengthActivity, 3)
        RecyclerViewUtil.addGirdItemDecoration(list_info, 3, R.dimen.layout_margin)
        list_info.adapter = mAdapter
        mAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mAdapter?.refreshSelect(position)
                // Clearing the field fires afterTextChanged, which can reset carLength, so the
                // grid value must be stored after this line or it would be wiped.
                et_car_length.setText("")
                carLength = mAdapter?.mList?.get(position)?.value ?: ""
            }
        })

        layout_empty.showContent()

        et_car_length.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                // Typed text wins over the grid only while it passes isMoneyStr; anything else
                // blanks the choice, so a partly typed invalid value cannot be submitted.
                carLength = when {
                    StringUtil.isMoneyStr(text) -> {
                        mAdapter?.cleanSelect()
                        text
                    }
                    else -> {
                        ""
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        btn_submit.setOnClickListener {
            // The keyboard is closed before validation on every tap, whether or not the submit
            // then succeeds.
            if (KeyBoardUtil.isKeyBoardShow(this)) {
                KeyBoardUtil.hideKeybord(this, et_car_length)
            }
            when {
                StringUtil.isBlank(carLength) -> QToast.show(this, "请先选择或输入实用车长")
                else -> {
                    val intent = Intent()
                    intent.putExtra("SELECT_CAR_LENGTH", carLength)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }
}
