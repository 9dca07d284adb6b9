/*
 * A pager adapter that gives each WaybillGoodsInfoBean one tab and one SignWaybillFragment, all
 * created for the same waybillId. Fragments are cached by position in mFrgList. replaceList swaps
 * in new data and clears that cache, so later page requests build fresh fragments. A new fragment
 * gets its item through initData after a 200 ms main-thread delay, while a cached one gets
 * initData again on every request.
 */
package com.vellario.receive.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.vellario.common.R
import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.receive.ui.waybill.widget.SignWaybillFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class SignWaybillViewAdapter(
    context: Context,
    fragmentManager: FragmentManager,
    private val waybillId: String
) : IndicatorFragmentPagerAdapter(fragmentManager) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val list = mutableListOf<WaybillGoodsInfoBean>()
    /**
     * One slot per item; each accepted replaceList replaces it with a null array of matching size.
     */
    private var mFrgList: Array<SignWaybillFragment?> = arrayOfNulls(1)

    override fun getCount(): Int {
        return list.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View? {
        val view = (convertView ?: inflater.inflate(
            R.layout.tab_common,
            container, false
        )) as AppCompatTextView
        // Labels count from 1, so position 0 shows 签收单1.
        view.text = "签收单${position + 1}"
        return view
    }

    override fun getFragmentForPage(position: Int): Fragment {
        if (mFrgList[position] == null) {
            val frg = SignWaybillFragment.newInstance(waybillId)
            mFrgList[position] = frg
            //延迟200毫秒后初始化数据
            Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onNext(t: Long) {
                        // getOrNull skips initData when a later replaceList has left fewer than
                        // position + 1 items.
                        list.getOrNull(position)?.let { frg.initData(it, position) }
                    }

                    override fun onComplete() {
                    }

                    // Timer errors are ignored, and the subscription is not kept, so it cannot be
                    // cancelled.
                    override fun onError(e: Throwable) {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                })
        } else {
            mFrgList[position]?.initData(list[position], position)
        }
        return mFrgList[position]!!
    }

    fun replaceList(list: List<WaybillGoodsInfoBean>) {
        // An empty list is ignored, so the previous items and fragments stay in place.
        if (list.isNotEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            mFrgList = arrayOfNulls(this.list.size)
            notifyDataSetChanged()
        }
    }
}
