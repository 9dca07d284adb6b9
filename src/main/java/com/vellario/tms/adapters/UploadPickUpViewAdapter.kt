/*
 * Drives a tabbed pager with one pick-up input page per goods bean passed to replaceList. Page
 * fragments are created on first request, cached in mFrgList by position and filled with their
 * bean later on the main thread. replaceList resizes that cache to the list size and empties it,
 * so pages are rebuilt after each new list.
 */
package com.vellario.tms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.widget.InputPickUpFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class UploadPickUpViewAdapter(context: Context, fragmentManager: FragmentManager) : IndicatorFragmentPagerAdapter(fragmentManager) {
    private val inflater = LayoutInflater.from(context)
    private val list: MutableList<WaybillGoodsInfoBean> = ArrayList()
    /**
     * Holds one slot until replaceList sizes it to the bean list; page positions index straight
     * into it.
     */
    var mFrgList = Array<InputPickUpFragment?>(1) { null }

    override fun getCount(): Int {
        return list.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        val tab = (convertView ?: inflater.inflate(R.layout.tab_waybill, container, false)) as AppCompatTextView
        // Labels are the fixed prefix plus a 1-based index, so position 0 reads as number 1.
        tab.text = "送货单" + (position + 1)
        return tab
    }

    override fun getFragmentForPage(position: Int): Fragment {
        if (mFrgList[position] == null) {
            val frg = InputPickUpFragment()
            mFrgList[position] = frg
            // Fill the newly created page with its data after a short delay
            Observable.timer(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Long> {
                        override fun onNext(t: Long) {
                            // getOrNull skips the fill if the list no longer has this position
                            // when the timer fires; otherwise the page gets its bean and its
                            // 1-based number, e.g. 2 for position 1.
                            list.getOrNull(position)?.let { frg.initData(it, position + 1) }
                        }

                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onError(e: Throwable) {

                        }
                    })
        }
        return mFrgList[position]!!
    }

    fun replaceList(list: List<WaybillGoodsInfoBean>) {
        if (list.isNotEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            // Sizing the cache to the new list keeps every page position in range and drops the
            // fragments built for the old list.
            mFrgList = Array(list.size) { null }
            notifyDataSetChanged()
        }
    }
}
