/*
 * Loads and shows one waybill's information. initViewAndData copies the id from the fragment
 * arguments into the view model, and beginLoad starts the request. bindData observes three values
 * on the view model: infoValue fills the address block and leaves the loading state, waybillInfo
 * fills the list, and errorValue shows an error page or a toast. newInstance is the way to supply
 * the id; without arguments the view model gets an empty id.
 */
package com.vellario.common.ui.waybill.widget

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.R
import com.vellario.common.adapters.TagRightAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.ui.waybill.viewmodel.impl.InfoVMImpl
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

import kotlinx.android.synthetic.main.fragment_waybill_info.*

/**
 * 运单信息
 */
class InfoFragment : BaseFragment<InfoVMImpl>() {
    private var mWaybillAdapter: TagRightAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_waybill_info
    }

    override fun initViewModel(): Class<InfoVMImpl>? {
        return InfoVMImpl::class.java
    }

    override fun initViewAndData() {
        // Missing arguments or a missing key give an empty id.
        mViewModel?.waybillId = arguments?.getString("WAYBILL_ID")?:""
        initView()
    }

    override fun beginLoad() {
        loadData()
    }

    override fun bindData() {
        super.bindData()
        // The observers are tied to this fragment's lifecycle.
        mViewModel?.infoValue?.observe(this, Observer {
            layout_content.showContent()
            layout_address.refreshData(
                it.sendAllAddress, it.sendClientAddressName,
                it.sendName, it.sendTel, it.items?: arrayListOf())
        })
        mViewModel?.waybillInfo?.observe(this, Observer {
            mWaybillAdapter?.replaceList(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it)
        })
    }

    private fun initView(){
        // A retry shows the loading state again and repeats the request.
        layout_content.setRetryListener {
            loadData()
        }
        // This throws if the fragment has no context yet.
        this.mWaybillAdapter = TagRightAdapter(this.mContext?:throw NullPointerException())
        list_waybill_info.layoutManager = LinearLayoutManager(mContext)
        list_waybill_info.adapter = mWaybillAdapter
    }

    private fun loadData(){
        layout_content.showLoading()
        mViewModel?.loadData()
    }

    private fun loadError(it: LoadResBean){
        // Errors arriving while isInFragment is false are dropped.
        if (isInFragment()){
            // Handled errors replace the content with an error page, while unhandled ones only
            // show a toast and leave the current layout state.
            if (it.isHandle){
                // Only this exact message selects the no-network image, and every other handled
                // error gets the no-data image.
                if (StringUtil.isEquals(it.message, "网络请求失败")) {
                    layout_content.setErrorImage(R.mipmap.icon_no_net)
                } else {
                    layout_content.setErrorImage(R.mipmap.icon_no_data)
                }
                layout_content.setErrorText(it.message)
                layout_content.showError()
            } else {
                QToast.show(mContext, it.message)
            }
        }
    }

    companion object{
        fun newInstance(waybillId: String): InfoFragment {
            val fragment = InfoFragment()
            val bundle = Bundle()
            // The key must match the one read in initViewAndData.
            bundle.putString("WAYBILL_ID", waybillId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
