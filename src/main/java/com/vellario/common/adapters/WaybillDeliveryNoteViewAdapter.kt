/*
 * Backs a tabbed pager with one tab and one ManifestFragment per ReceiveGoodsInfoBean. Fragments
 * are created lazily and cached by position. Each new fragment receives its data 200 ms later on
 * the main thread, but only if refreshData has already stored a WaybillBean by then. replaceList
 * swaps the data and resets the fragment cache, and refreshData only stores the waybill for
 * fragments that have not yet received data.
 */
package com.vellario.common.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.vellario.common.R
import com.vellario.common.beans.ReceiveGoodsInfoBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.ui.waybill.widget.ManifestFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 运单电子单
 */
class WaybillDeliveryNoteViewAdapter(
    context: Context,
    fragmentManager: FragmentManager
) : IndicatorFragmentPagerAdapter(fragmentManager) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val list = mutableListOf<ReceiveGoodsInfoBean>()
    /**
     * Holds one slot per page. It starts with a single slot while the list is empty, and
     * replaceList resizes it to the list size.
     */
    private var mFrgList: Array<ManifestFragment?> = arrayOfNulls(1)

    override fun getCount(): Int {
        return list.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        val view = if (convertView == null) {
            inflater.inflate(R.layout.tab_common, container, false)
        } else {
            convertView
        } as AppCompatTextView
        // Tab titles are numbered from 1, so position 0 shows the suffix 1.
        view.text = "电子单${position + 1}"
        return view
    }

    override fun getFragmentForPage(position: Int): Fragment {
        // A fragment is created at most once per slot until replaceList clears the cache.
        if (mFrgList[position] == null) {
            val frg = ManifestFragment()
            mFrgList[position] = frg
            // The subscription is not stored or disposed. Only onNext does any work.
            Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: Long) {
                        // waybillInfo and the list are read when the timer fires, not when it was
                        // scheduled. If refreshData has not run by then, the fragment gets no
                        // data. If the list has shrunk, getOrNull skips the call.
                        if (waybillInfo != null) {
                            list.getOrNull(position)?.let { frg.initData(waybillInfo!!, it) }
                        }
                    }

                    override fun onError(e: Throwable) {

                    }
                })
        }
        return mFrgList[position]!!
    }

    fun replaceList(list: List<ReceiveGoodsInfoBean>) {
        // An empty list is ignored, so the existing pages and fragments stay as they are.
        if (list.isNotEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            // The new empty cache makes getFragmentForPage build fresh fragments for the new data.
            mFrgList = arrayOfNulls(list.size)
            notifyDataSetChanged()
        }
    }

    private var waybillInfo: WaybillBean? = null
    /**
     * Only stores the waybill. Fragments whose timer has already fired are not updated.
     */
    fun refreshData(info: WaybillBean) {
        waybillInfo = info
    }
}
