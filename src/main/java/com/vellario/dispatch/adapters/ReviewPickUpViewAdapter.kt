/*
 * Shows each goods-info bean as one tab page, labelled "送货单N", whose content is an
 * InputPickUpFragment. Fragments are built lazily the first time a page is asked for and kept in
 * mFrgList by position. Each new fragment gets its bean 200 ms later on the main thread through
 * initData, so the page can be created first. replaceList swaps the data, sizes a fresh cache to
 * it and notifies the pager, and getCount follows the list.
 */
package com.vellario.dispatch.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.waybill.widget.InputPickUpFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * 送货单分页适配器，每页为一个提货信息录入页
 */
class ReviewPickUpViewAdapter(context: Context, fragmentManager: FragmentManager) :
        IndicatorFragmentPagerAdapter(fragmentManager) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val list: MutableList<WaybillGoodsInfoBean> =
        mutableListOf()
    /**
     * Holds one fragment slot per page. Each non-empty replaceList swaps in a new empty array, so
     * earlier fragments are no longer returned.
     */
    var mFrgList = arrayOfNulls<InputPickUpFragment>(1)

    override fun getCount() = list.size

    /**
     * Reuses convertView when one is given. The layout root must be an AppCompatTextView because
     * of the cast. The label is 1-based: position 0 reads "送货单1".
     */
    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        val view = convertView ?: inflater.inflate(
            R.layout.tab_dispatch_waybill,
            container, false
        )
        (view as AppCompatTextView).text = "送货单${position + 1}"

        return view
    }

    override fun getFragmentForPage(position: Int): Fragment {
        // A fragment is built only once per position; later calls return the cached one.
        if (mFrgList[position] == null) {
            val frg = InputPickUpFragment()
            mFrgList[position] = frg
            // 延迟初始化数据，等待页面创建
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Long> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onNext(t: Long) {
                            // getOrNull skips the call if the list no longer has this position
                            // when the timer fires. The page number passed is 1-based, so position
                            // 2 gets 3.
                            list.getOrNull(position)?.let { frg.initData(it, position + 1) }
                        }

                        override fun onError(e: Throwable) {}
                        override fun onComplete() {}
                    })
        }
        // Never null here, because the branch above fills the slot.
        return mFrgList[position]!!
    }

    /**
     * 更新数据
     */
    fun replaceList(list: List<WaybillGoodsInfoBean>) {
        // An empty list is ignored, so the current pages and fragments stay as they are.
        if (list.isNotEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            mFrgList = arrayOfNulls(list.size)
            notifyDataSetChanged()
        }
    }
}
