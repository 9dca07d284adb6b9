/*
 * Drives a tabbed pager of pick-up order pages, with one tab and one page for each
 * WaybillGoodsInfoBean in the adapter's list. replaceList swaps in new beans and resizes the
 * fragment cache. The pager then calls getViewForTab for each tab label and getFragmentForPage for
 * each page. Fragments are created lazily and cached by position, and each one receives its bean
 * on the main thread about 200 ms after it is created.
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
import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.ui.waybill.widget.PickUpOrderFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class CheckPickUpViewAdapter(context: Context, fragmentManager: FragmentManager) :
        IndicatorFragmentPagerAdapter(fragmentManager) {

    private val inflater = LayoutInflater.from(context)
    private val list = mutableListOf<WaybillGoodsInfoBean>()
    /**
     * Fragment cache indexed by page position; replaceList rebuilds it at the list's size so every
     * index below getCount has a slot.
     */
    private var mFrgList = arrayOfNulls<PickUpOrderFragment>(1)

    override fun getCount(): Int {
        return list.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = inflater.inflate(R.layout.tab_common, container, false)
        }
        val title = view as AppCompatTextView
        // Labels are 1-based, so position 0 shows the suffix 1.
        title.text = "提货单${position + 1}"
        return title
    }

    override fun getFragmentForPage(position: Int): Fragment {
        if (mFrgList[position] == null) {
            val frg = PickUpOrderFragment()
            mFrgList[position] = frg
            // Hand the data to the new fragment once it has had time to be created
            Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Long> {
                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: Long) {
                            // The bean is read from the list when the timer fires, not when the
                            // fragment was made, and getOrNull skips the call if position is no
                            // longer in range.
                            list.getOrNull(position)?.let { frg.initData(it) }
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
            // Dropping the old cache forces new fragments, and so fresh initData calls, for every
            // page after the data changes; an empty input is ignored and the previous data stays.
            mFrgList = arrayOfNulls(list.size)
            notifyDataSetChanged()
        }
    }
}
