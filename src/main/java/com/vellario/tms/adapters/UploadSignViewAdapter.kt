/*
 * Drives a tabbed pager with one sign-off input page per goods bean from replaceList. Each page
 * fragment is built once per position from the same waybill id and code and the optional vehicle,
 * driver and address values given to the constructor. It is then cached in mFrgList and given its
 * bean on the main thread after a 200 ms timer. replaceList ignores an empty list; otherwise it
 * swaps the beans and resets the cache so pages are rebuilt.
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
import com.vellario.tms.ui.waybill.widget.InputSignFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class UploadSignViewAdapter
(
        context: Context,
        fragmentManager: FragmentManager,
        private val waybillId: String,
        private val waybillCode: String,
        private val vehicleNumber: String? = null,
        private val driverName: String? = null,
        private val shippingAddress: String? = null
) : IndicatorFragmentPagerAdapter(fragmentManager) {
    private val inflater = LayoutInflater.from(context)
    private val list: MutableList<WaybillGoodsInfoBean> = ArrayList()
    // A single empty slot until replaceList resizes it to match the bean count.
    private var mFrgList = Array<InputSignFragment?>(1) { null }

    override fun getCount(): Int {
        return list.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        val tab = (convertView ?: inflater.inflate(R.layout.tab_waybill, container, false)) as AppCompatTextView
        // Labels are the fixed prefix plus position + 1, e.g. position 2 shows 3.
        tab.text = "签收单" + (position + 1)
        return tab
    }

    override fun getFragmentForPage(position: Int): Fragment {
        if (mFrgList[position] == null) {
            val frg = InputSignFragment.newInstance(waybillId, waybillCode, vehicleNumber, driverName, shippingAddress)
            mFrgList[position] = frg
            // Fill the newly created page with its data after a short delay
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Long> {
                        override fun onNext(t: Long) {
                            // The second argument is the total bean count, not the page number, so
                            // with three beans every page receives 3; getOrNull skips the call if
                            // the position has left the list.
                            list.getOrNull(position)?.let { frg.initData(it, list.size) }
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
            // Fresh nulls make the next request for each position build a new fragment.
            mFrgList = Array(list.size) { null }
            notifyDataSetChanged()
        }
    }
}
