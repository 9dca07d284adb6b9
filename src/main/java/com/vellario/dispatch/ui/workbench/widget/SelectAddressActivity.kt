/*
 * Shows a client's saved addresses, filtered by keyword and by province, city and district, and
 * returns the tapped address to the caller. Each filter control only writes a field on the view
 * model (name or an area code) and then calls pull_refresh.autoRefresh(). The refresh listener
 * calls loadData(), and the listAddress observer fills the adapter, so the fields must be set
 * before the refresh starts. The province list is fetched from the view model on the first tap,
 * while the city and district lists are built from the chosen parent's children.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.AddressBean
import com.vellario.common.beans.AreaBean
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.SelectAddressAdapter
import com.vellario.dispatch.ui.workbench.viewmodel.impl.SelectAddressVMImpl
import com.vellario.dispatch.widgets.pop.SelectAreaPop
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.KeyBoardUtil
import com.qcloud.qclib.utils.StringUtil

import kotlinx.android.synthetic.main.activity_dispatch_select_address.*

/**
 * 功能：选择地址
 */
class SelectAddressActivity : BaseActivity<SelectAddressVMImpl>() {
    private var type = 1                     // 1 发件地址列表  2 收件地址列表
    private var mAdapter: SelectAddressAdapter? = null
    private var mProvincePop: SelectAreaPop? = null
    private var mCityPop: SelectAreaPop? = null
    private var mAreaPop: SelectAreaPop? = null
    // Each list, once filled, holds an initAllValue() placeholder at index 0 followed by the real
    // areas. An empty listProvince means provinces have not been fetched yet.
    private val listProvince: MutableList<AreaBean> = ArrayList()
    private val listCity: MutableList<AreaBean> = ArrayList()
    private val listDistrict: MutableList<AreaBean> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_dispatch_select_address
    }

    override fun initViewModel(): Class<SelectAddressVMImpl> {
        return SelectAddressVMImpl::class.java
    }

    override fun initViewAndData() {
        // CLIENT_ID is a required extra: `!!` throws NullPointerException when it is missing.
        mViewModel?.clientId = intent.getStringExtra("CLIENT_ID")!!
        // If TYPE is absent, the default 1 stays in effect.
        type = intent.getIntExtra("TYPE", type)
        mViewModel?.type = type
        if (type == 2)
            et_keyword.setHint(R.string.hint_input_receive_address_name)
        else
            et_keyword.setHint(R.string.hint_input_send_address_name)
        initView()
        initSearch()
        pull_refresh.autoRefresh()
    }

    override fun bindData() {
        super.bindData()

        // Ends the refresh spinner first. A non-empty result replaces the adapter rows, and an
        // empty one shows the no-data empty view through loadError(true, ...).
        mViewModel?.listAddress?.observe(this, Observer<List<AddressBean>> { result ->
            pull_refresh.finishRefresh()
            if (result.isNotEmpty()) {
                layout_empty.showContent()
                mAdapter?.replaceList(result)
            } else
                loadError(true, getString(R.string.tip_no_data))
        })

        // Fires after loadArea(). It resets the province filter and rebuilds listProvince with the
        // placeholder first, so 3 returned provinces give 4 entries, then opens the popup.
        mViewModel?.listArea?.observe(this, Observer<List<AreaBean>> { result ->
            stopLoadingDialog()
            // 显示省份列表
            tv_province.text = ""
            mViewModel?.provinceCode = ""
            listProvince.clear()
            listProvince.add(initAllValue())
            listProvince.addAll(result)
            showProvincePop()
        })

        // Errors from either load arrive here. isHandle picks the empty view or a toast.
        mViewModel?.getErrorValue()?.observe(this, Observer<LoadResBean> { bean ->
            loadError(bean.isHandle(), bean.message)
        })
    }

    private fun initView() {
        toolbar.setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener {
            override fun onBtnClick(view: View) {
                // 1 右侧按钮  2 返回
                if (view.id == R.id.iv_right) {
                    // An empty clientId is passed only when the view model is null.
                    AddAddressActivity.openActivityForResult(this@SelectAddressActivity, type, mViewModel?.clientId
                            ?: "")
                } else {
                    finish()
                }
            }
        })

        // 下拉刷新
        pull_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel?.loadData()
            }
        })

        // 显示列表
        mAdapter = SelectAddressAdapter(this)
        list_content.layoutManager = LinearLayoutManager(this)
        list_content.adapter = mAdapter
        mAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes the adapter's current mList directly. The bean goes back under
                // SELECT_ADDRESS with RESULT_OK, and the activity closes.
                var bean = mAdapter!!.mList[position]
                var intent = Intent()
                intent.putExtra("SELECT_ADDRESS", bean)
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        // 显示内容布局
        layout_empty.showContent()

        // 显示省份下拉列表
        tv_province.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // First tap: clears all three lists and codes and requests areas, and the popup
                // opens from the listArea observer. Later taps reuse the cached province list.
                if (listProvince.isEmpty()) {
                    startLoadingDialog()
                    listProvince.clear()
                    listCity.clear()
                    listDistrict.clear()
                    mViewModel?.provinceCode = ""
                    mViewModel?.cityCode = ""
                    mViewModel?.districtCode = ""
                    mViewModel?.loadArea()
                } else {
                    showProvincePop()
                }
            }
        })

        // 显示城市下拉列表
        tv_city.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showCityPop()
            }
        })

        // 显示区域下拉列表
        tv_area.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showDistrictPop()
            }
        })
    }

    // 初始化搜索
    private fun initSearch() {
        et_keyword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only stores the keyword on each change. The list reloads only on the keyboard
                // search action or the search button.
                mViewModel?.name = s?.toString() ?: ""
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        // 软键盘搜索点击事件
        et_keyword.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // 点击了软键盘搜索
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        ((event != null) && (event!!.keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    KeyBoardUtil.hideKeybord(this@SelectAddressActivity, et_keyword)
                    pull_refresh.autoRefresh() // 下拉刷新
                }
                // Returning false leaves the editor action to the default handling as well.
                return false
            }
        })

        // 搜索
        btn_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                KeyBoardUtil.hideKeybord(this@SelectAddressActivity, et_keyword)
                pull_refresh.autoRefresh() // 下拉刷新
            }
        })
    }

    // 显示省份下拉列表
    private fun showProvincePop() {
        // Guards the pop-up when nothing has been loaded.
        if (listProvince.isEmpty()) {
            QToast.show(this, "暂时没有地区可选")
            return
        }

        // 显示下拉列表
        if (mProvincePop == null)
            // Created once, with tv_province's width at that moment. Later shows reuse it.
            mProvincePop = SelectAreaPop(this, tv_province.width, listProvince)
        // The listener is reassigned on every show, so it always points at the current lists.
        mProvincePop?.onItemClickListener = (object : SelectAreaPop.OnItemClickListener {
            override fun onItemClick(position: Int, bean: AreaBean) {
                // 显示当前选中的地区名称
                tv_province.text = bean.getName()
                mViewModel?.provinceCode = bean.getValue() ?: ""

                tv_city.setText("")
                mViewModel?.cityCode = ""
                listCity.clear()
                listCity.add(initAllValue())
                // The placeholder has empty children, so choosing it leaves listCity holding only
                // the placeholder.
                listCity.addAll(bean.getChildren() ?: ArrayList<AreaBean>())
                // Only refreshes an existing popup. If none exists yet, showCityPop() builds it
                // from listCity later.
                mCityPop?.refreshList(listCity)

                tv_area.setText("")
                mViewModel?.districtCode = ""
                listDistrict.clear()
                mAreaPop?.refreshList(listDistrict)
                pull_refresh.autoRefresh() // 下拉刷新
            }
        })
        mProvincePop?.showAsDropDown(tv_province)
    }

    // 显示城市下拉列表
    private fun showCityPop() {
        // Empty until a province has been chosen.
        if (listCity.isEmpty()) {
            QToast.show(this, "暂时没有地区可选")
            return
        }

        if (mCityPop == null)
            mCityPop = SelectAreaPop(this, tv_city.width, listCity)
        mCityPop?.onItemClickListener = (object : SelectAreaPop.OnItemClickListener {
            override fun onItemClick(position: Int, bean: AreaBean) {
                // 显示当前选中的地区名称
                tv_city.text = bean.getName()
                // Picking a city clears the district code and rebuilds listDistrict from this
                // city's children.
                mViewModel?.cityCode = bean.getValue() ?: ""
                mViewModel?.districtCode = ""

                tv_area.setText("")
                listDistrict.clear()
                listDistrict.add(initAllValue())
                listDistrict.addAll(bean.getChildren() ?: ArrayList<AreaBean>())
                mAreaPop?.refreshList(listDistrict)
                pull_refresh.autoRefresh() // 下拉刷新
            }
        })
        mCityPop?.showAsDropDown(tv_city)
    }

    // 显示区域下拉列表
    private fun showDistrictPop() {
        // Empty until a city is chosen, and emptied again whenever the province changes.
        if (listDistrict.isEmpty()) {
            QToast.show(this, "暂时没有地区可选")
            return
        }

        if (mAreaPop == null)
            mAreaPop = SelectAreaPop(this, tv_area.width, listDistrict)
        mAreaPop?.onItemClickListener = (object : SelectAreaPop.OnItemClickListener {
            override fun onItemClick(position: Int, bean: AreaBean) {
                // 显示当前选中的地区名称
                tv_area.text = bean.getName()
                mViewModel?.districtCode = bean.getValue() ?: ""
                pull_refresh.autoRefresh() // 下拉刷新
            }
        })
        mAreaPop?.showAsDropDown(tv_area)
    }

    // Builds the leading entry of each area list. Its value is the same empty code the filters are
    // reset to, and its children are empty, so choosing it clears that level and leaves no
    // sub-areas below it.
    private fun initAllValue(): AreaBean {
        val bean = AreaBean()
        bean.setName("全部")
        bean.setChildren(ArrayList())
        bean.setValue("")
        return bean
    }

    // 加载错误
    private fun loadError(isHandle: Boolean, message: String) {
        // true: the message is shown in the empty layout, with the no-network image when the text
        // matches the network-failure message. false: the loading dialog is dismissed and the
        // message is toasted.
        if (isHandle) {
            pull_refresh.finishRefresh()
            if (StringUtil.isEquals(message, "网络请求失败"))
                layout_empty.setEmptyImage(R.mipmap.icon_no_net)
            else
                layout_empty.setEmptyImage(R.mipmap.icon_no_data)
            layout_empty.setEmptyText(message)
            layout_empty.showEmpty()
        } else {
            stopLoadingDialog()
            QToast.show(this, message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Neither requestCode nor resultCode is checked. Any returned intent is handled.
        if (data == null)
            return

        // A missing IS_ADD counts as true. That resets all area filters and text and reloads the
        // list, but the cached listProvince is kept.
        var isAdd = data.getBooleanExtra("IS_ADD", true)
        if (isAdd) {
            tv_province.setText("")
            mViewModel?.provinceCode = ""

            tv_city.setText("")
            listCity.clear()
            mViewModel?.cityCode = ""

            tv_area.setText("")
            listDistrict.clear()
            mViewModel?.districtCode = ""
            pull_refresh.autoRefresh() // 下拉刷新
        }
    }

    override fun onStop() {
        super.onStop()

        // Open popups are dismissed whenever the activity stops.
        if ((mProvincePop != null) && mProvincePop!!.isShowing)
            mProvincePop!!.dismiss()

        if ((mCityPop != null) && mCityPop!!.isShowing)
            mCityPop!!.dismiss()

        if ((mAreaPop != null) && mAreaPop!!.isShowing)
            mAreaPop!!.dismiss()
    }

    companion object {
        // 打开活动
        fun openActivityForResult(activity: Activity, clientId: String, type: Int) {
            var intent = Intent(activity, SelectAddressActivity::class.java)
            intent.putExtra("CLIENT_ID", clientId)
            intent.putExtra("TYPE", type)
            // The type (1 or 2) doubles as the request code, so the caller can tell sender from
            // receiver results.
            activity.startActivityForResult(intent, type)
        }
    }
}
