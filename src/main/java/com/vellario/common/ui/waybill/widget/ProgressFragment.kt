/*
 * Shows a waybill's transport progress as a map trace, a list of progress entries and an
 * elapsed-time label. newInstance puts the waybill id into the arguments, and initViewAndData
 * copies it into the view model before any load starts. loadData puts the EmptyLayout into its
 * loading state and asks the view model for both map and progress data. The LiveData observers
 * registered in bindData then move the layout to empty, content or error and fill the list and
 * label. Tapping the time label shows or hides the info card.
 */
package com.vellario.common.ui.waybill.widget

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellario.common.R
import com.vellario.common.adapters.WaybillProgressAdapter
import com.vellario.common.beans.WaybillProgressBean
import com.vellario.common.ui.fragment.BaseMapFragment
import com.vellario.common.ui.waybill.viewmodel.impl.ProgressVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.bigimage.ImagePreview
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.EmptyLayout

class ProgressFragment :BaseMapFragment<ProgressVMImpl>() {
    override fun getLayoutId(): Int = R.layout.fragment_waybill_process
    override fun initViewModel(): Class<ProgressVMImpl> = ProgressVMImpl::class.java

    /**
     * Created in initView and null until then, so a replaceList call made before initView does
     * nothing.
     */
    private var mAdapter:WaybillProgressAdapter?=null

    override fun initViewAndData() {
        super.initViewAndData()
        // A missing argument becomes an empty id, and it must be set before beginLoad triggers the
        // view model loads.
        mViewModel?.id = arguments?.getString("WAYBILL_ID") ?: ""
        initView()
    }

    override fun beginLoad() {
        loadData()
    }

    private fun loadData(){
        // Needs the fragment view to exist, because this is called from beginLoad and also from
        // the retry listener set in initView.
        view!!.findViewById<EmptyLayout>(R.id.layout_info).showLoading()
        mViewModel?.loadMapData()
        mViewModel?.loadData()
    }

    override fun bindData() {
        super.bindData()
        // Each map emission is passed unchanged to the inherited startTraceGrasp.
        mViewModel?.mapInfo?.observe(this, Observer {
            startTraceGrasp(it)
        })
        mViewModel?.progressInfo?.observe(this, Observer {
            // An empty list shows the empty state with a fixed message, and a non-empty list
            // replaces the whole adapter contents.
            if(it.isEmpty()){
                view!!.findViewById<EmptyLayout>(R.id.layout_info).setEmptyText("暂无运输进程信息")
                view!!.findViewById<EmptyLayout>(R.id.layout_info).showEmpty()
            }else {
                view!!.findViewById<EmptyLayout>(R.id.layout_info).showContent()
                mAdapter?.replaceList(it)
            }

        })
        // Each emitted value is formatted into text_in_road and replaces the placeholder set in
        // initView.
        mViewModel?.onLoadTime?.observe(this, Observer {
            view!!.findViewById<AppCompatTextView>(R.id.tv_in_road).text = getString(R.string.text_in_road,it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it)
        })

    }

    private fun initView(){
        view!!.findViewById<EmptyLayout>(R.id.layout_info).setRetryListener(View.OnClickListener {
            loadData()
        })
        mAdapter = WaybillProgressAdapter(mContext!!)
        view!!.findViewById<RecyclerView>(R.id.list_progress).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.list_progress).adapter = mAdapter
        // Only clicks on the iv_picture view are handled. Type 1 opens CheckPickUpActivity and
        // type 2 opens CheckSignActivity, both with the waybill id. Any other type previews t.imgs
        // as one image, using an empty string when it is null.
        mAdapter?.setOnHolderClick(object :CommonRecyclerAdapter.OnHolderClickListener<WaybillProgressBean>{
            override fun onHolderClick(view: View,
                t: WaybillProgressBean,
                position: Int
            ) {
               when(view.id){
                   R.id.iv_picture ->{
                       when(t.type){
                           //提货
                           1 ->{
                               CheckPickUpActivity.openActivity(mContext!!,mViewModel?.id ?:"")
                           }
                           //签货
                           2 -> {
                               CheckSignActivity.openActivity(mContext!!,mViewModel?.id ?:"")
                           }
                           else -> {
                               ImagePreview.getInstance()
                                   .setContext(mContext!!)
                                   .setImage(t.imgs?:"")
                                   .setShowCloseButton(false)
                                   .setEnableDragClose(true)
                                   .setShowDownButton(false)
                                   .start()
                           }
                       }

                   }
               }
            }
        })
        // The placeholder stays until onLoadTime first emits.
        view!!.findViewById<AppCompatTextView>(R.id.tv_in_road).text = getString(R.string.text_in_road,"0时0分")
        // Each tap flips cv_info between VISIBLE and GONE.
        view!!.findViewById<AppCompatTextView>(R.id.tv_in_road).setOnClickListener {
            if(view!!.findViewById<CardView>(R.id.cv_info).visibility == View.VISIBLE){
                view!!.findViewById<CardView>(R.id.cv_info).visibility = View.GONE
            }else{
                view!!.findViewById<CardView>(R.id.cv_info).visibility = View.VISIBLE
            }
        }

    }


    /**
     * Does nothing once isInFragment is false. A handled error is shown inside the EmptyLayout,
     * where the image depends on an exact match of the message against one fixed string. An
     * unhandled error only shows a toast.
     */
    private fun loadError(bean:LoadResBean){
        if(isInFragment()) {
            if (bean.isHandle) {
                if (StringUtil.isEquals(bean.message,"网络请求失败")){
                    view!!.findViewById<EmptyLayout>(R.id.layout_info).setErrorImage(R.mipmap.icon_no_net)
                }else{
                    view!!.findViewById<EmptyLayout>(R.id.layout_info).setErrorImage(R.mipmap.icon_no_data)
                }
                view!!.findViewById<EmptyLayout>(R.id.layout_info).setErrorText(bean.message)
                view!!.findViewById<EmptyLayout>(R.id.layout_info).showError()
            } else {
                QToast.show(mContext, bean.message)
            }
        }
    }

    companion object{
        /**
         * Uses the same WAYBILL_ID key that initViewAndData reads back.
         */
        fun newInstance(waybillId:String):ProgressFragment{
            val fragment = ProgressFragment()
            val bundle = Bundle()
            bundle.putString("WAYBILL_ID",waybillId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
