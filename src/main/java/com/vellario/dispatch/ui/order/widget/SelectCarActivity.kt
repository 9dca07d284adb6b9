/*
 * Lets the user pick a car for one order and returns it to the caller. The caller starts it
 * through openActivityForResult, and the order id is copied into the view model before the first
 * refresh. Typing only updates the search keyword; the keyboard's search action or the search
 * button hides the keyboard and reloads the list. Tapping a row sends that CarBean back with
 * RESULT_OK and closes the screen.
 */
package com.vellario.dispatch.ui.order.widget

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.beans.CarBean
import com.vellario.common.ui.activity.BasePullActivity
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.SelectCarAdapter
import com.vellario.dispatch.ui.order.viewmodel.impl.SelectCarVMImpl
import com.qcloud.qclib.utils.KeyBoardUtil
import kotlinx.android.synthetic.main.activity_dispatch_select_car.*

/**
 * 选择车辆
 */
class SelectCarActivity: BasePullActivity<SelectCarVMImpl, CarBean>() {

  companion object {
    /**
     * Callers check this request code in onActivityResult to recognise the returned car.
     */
    const val SELECT_CAR = 1322

    fun openActivityForResult(activity: Activity, orderId: String) {
      val intent = Intent(activity, SelectCarActivity::class.java)
      intent.putExtra("ORDER_ID", orderId)
      activity.startActivityForResult(intent, SELECT_CAR)
    }
  }

  private var mAdapter: SelectCarAdapter? = null

  override fun getLayoutId() = R.layout.activity_dispatch_select_car

  override fun getTitleRes() = R.string.title_select_car

  override fun initViewModel() =  SelectCarVMImpl::class.java

  override fun loadData(isPush: Boolean) {
    mViewModel?.loadData(isPush)
  }

  override fun initViewAndData() {
    super.initViewAndData()
    // This must run before the autoRefresh below so that the first load already has the order id.
    mViewModel?.orderId = intent.getStringExtra("ORDER_ID")
    initView()
    initSearch()
    mPullRefresh?.autoRefresh()
  }

  override fun bindData() {
    super.bindData()
    mViewModel?.listValue?.observe(this, Observer {
      loadSuccess(it)
    })
    mViewModel?.errorValue?.observe(this, Observer {
      loadError(it.message, it.isHandle)
    })
  }

  private fun initView() {
    mAdapter = SelectCarAdapter(this)
    initPullView(true, LinearLayoutManager(this), mAdapter)

    mAdapter?.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, i, _  ->
      val bean = mAdapter!!.mList[i]
      val intent = Intent()
      // The result is stored under the "SELECT_CAR" key, which the caller has to read with the
      // same key.
      intent.putExtra("SELECT_CAR", bean)
      setResult(Activity.RESULT_OK, intent)
      finish()
    })
  }

  override fun replaceList(list: List<CarBean>) {
    mAdapter?.replaceList(list)
  }

  override fun addListAtEnd(list: List<CarBean>) {
    mAdapter?.addListAtEnd(list)
  }

  private fun initSearch() {
    et_keyword.addTextChangedListener(object : TextWatcher {
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The keyword changes on each keystroke, but nothing reloads until a search is triggered.
        mViewModel?.keyword = s?.toString() ?: ""
      }

      override fun afterTextChanged(s: Editable?) {
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

    })

    et_keyword.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, event ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.keyCode == KeyEvent.KEYCODE_SEARCH) {
        KeyBoardUtil.hideKeybord(this@SelectCarActivity, et_keyword)
        mPullRefresh?.autoRefresh()
      }
      // Returning false leaves the editor's default handling of the action in place.
      false
    })
    btn_search.setOnClickListener {
      KeyBoardUtil.hideKeybord(this@SelectCarActivity, et_keyword)
      mPullRefresh?.autoRefresh()
    }
  }
}
