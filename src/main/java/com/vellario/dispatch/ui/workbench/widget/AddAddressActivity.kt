/*
 * Shows a form for adding a sending or receiving address for a client and hands the entered data
 * to its view model for submission. The view model supplies the form rows, which an InputAdapter
 * renders; tapping the rows for province, city and district opens cascading pickers. The province
 * tree is fetched on the first province tap and then kept, and each higher-level choice clears
 * every level below it. Submit validates the rows in order, copies their values into the view
 * model and locks the button until the view model's errorValue reports back, which either finishes
 * with a result or unlocks the button.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.adapters.InputAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.AreaBean
import com.vellario.common.beans.InputBean
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.workbench.viewmodel.impl.AddAddressVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.utils.ValidateUtil
import kotlinx.android.synthetic.main.activity_dispatch_add_address.*

class AddAddressActivity : BaseActivity<AddAddressVMImpl>(), CommonRecyclerAdapter.OnHolderClickListener<InputBean> {
    private var mAdapter: InputAdapter? = null
    // Only the value 2 means a receiving address; 1 or any other value gives the sending title and
    // label.
    private var type = 1
    private val listProvince = mutableListOf<AreaBean>()
    private val listCity = mutableListOf<AreaBean>()
    private val listDistrict = mutableListOf<AreaBean>()
    // Set when the chosen city has no child areas, so check() stops requiring a district code.
    private var isDistrictEmpty = false

    override fun getLayoutId(): Int = R.layout.activity_dispatch_add_address

    override fun initViewModel(): Class<AddAddressVMImpl> = AddAddressVMImpl::class.java

    override fun initViewAndData() {
        // A missing extra becomes an empty client id rather than null.
        mViewModel?.clientId = intent.getStringExtra("CLIENT_ID") ?: ""
        type = intent.getIntExtra("TYPE", type)
        mViewModel?.type = type
        // type 2 is a receiving address, otherwise a sending address
        if (type == 2) {
            toolbar.titleRes = R.string.title_add_receive_address
            tv_address_name.setText(R.string.tag_input_receive_address)
        } else {
            toolbar.titleRes = R.string.title_add_send_address
            tv_address_name.setText(R.string.tag_input_send_address)
        }
        // The adapter has to exist before initContent() so that the rows it publishes through
        // contentValue have somewhere to go.
        initView()
        mViewModel?.initContent()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.contentValue?.observe(this, object : Observer<List<InputBean>> {
            override fun onChanged(bean: List<InputBean>) {
                mAdapter?.replaceList(bean)
            }
        })
        mViewModel?.listArea?.observe(this, object : Observer<List<AreaBean>> {
            override fun onChanged(list: List<AreaBean>) {
                stopLoadingDialog()
                // A freshly loaded tree invalidates any earlier province code. The picker opens at
                // once because this load only starts from a tap on the province row.
                mViewModel?.provinceCode = ""
                listProvince.clear()
                listProvince.addAll(list)
                showProvincePop()
            }
        })
        mViewModel?.toastValue?.observe(this, object : Observer<String> {
            override fun onChanged(msg: String) {
                stopLoadingDialog()
                QToast.show(this@AddAddressActivity, msg)
            }
        })
        mViewModel?.errorValue?.observe(this, object : Observer<LoadResBean> {
            override fun onChanged(bean: LoadResBean) {
                stopLoadingDialog()
                QToast.show(this@AddAddressActivity, bean.message)
                // isHandle marks a completed save: the caller gets IS_ADD=true and the screen
                // closes. Otherwise the button is unlocked so the user can retry.
                if (bean.isHandle) {
                    val intent = Intent()
                    intent.putExtra("IS_ADD", true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    btn_submit.isEnabled = true
                }
            }
        })
    }

    private fun initView() {
        mAdapter = InputAdapter(this)
        list_content.layoutManager = LinearLayoutManager(this)
        list_content.adapter = mAdapter
        mAdapter?.setOnHolderClick(this)
        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (check()) {
                    startLoadingDialog()
                    // Blocks double submission. Only an errorValue with isHandle false turns it
                    // back on; toastValue does not.
                    btn_submit.isEnabled = false
                    mViewModel?.submit()
                }
            }
        })
    }

    override fun onHolderClick(view: View, t: InputBean, position: Int) {
        // The row's index field selects the level: 1 province, 2 city, 3 district. Other rows are
        // text inputs and are ignored here.
        when (t.index) {
            1 -> {
                // An empty list means the tree has not been fetched yet. The listArea observer
                // fills the list and shows the picker when the data arrives.
                if (listProvince.isEmpty()) {
                    startLoadingDialog()
                    mViewModel?.loadArea()
                } else {
                    showProvincePop()
                }
            }
            2 -> {
                showCityPop()
            }
            3 -> {
                showDistrictPop()
            }
        }
    }

    private fun showProvincePop() {
        // Also reached when the fetched tree is empty, so the user sees a message instead of an
        // empty dialog.
        if (listProvince.isEmpty()) {
            QToast.show(this, "暂时没有地区可选")
            return
        }
        // The names keep the order of listProvince, so the picker's `which` indexes both lists. A
        // null name shows as blank.
        val tmps = mutableListOf<String>()
        listProvince.forEach {
            tmps.add(it.name ?: "")
        }
        MaterialDialog.Builder(this)
            .titleColorRes(R.color.colorTitle)
            .title("请选择省")
            .items(tmps)
            .itemsColorRes(R.color.colorSubTitle)
            .itemsCallback(object : MaterialDialog.ListCallback {
                override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                    val bean = mAdapter?.getItemByIndex(1)
                    bean?.value = listProvince[which].name
                    // The row stores the display name as its value and the area code as its key.
                    bean?.setKeyStr(listProvince[which].value)
                    mAdapter?.replaceItem(bean, 1)
                    mViewModel?.provinceCode = listProvince[which].value ?: ""

                    // A new province makes any city and district chosen earlier invalid, so both
                    // rows and both codes are blanked. The city list is rebuilt from this
                    // province's children.
                    clearCity()
                    mViewModel?.cityCode = ""
                    listCity.clear()
                    // Null children give an empty city list, and tapping the city row then shows
                    // the no-areas message.
                    listCity.addAll(listProvince[which].children ?: mutableListOf())

                    clearDistrict()
                    mViewModel?.districtCode = ""
                    listDistrict.clear()
                }
            }).show()
    }

    private fun showCityPop() {
        if (listCity.isEmpty()) {
            QToast.show(this, "暂时没有地区可选")
            return
        }
        val tmps = mutableListOf<String>()
        listCity.forEach {
            tmps.add(it.name ?: "")
        }
        MaterialDialog.Builder(this)
            .titleColorRes(R.color.colorTitle)
            .title("请选择市")
            .items(tmps)
            .itemsColorRes(R.color.colorSubTitle)
            .itemsCallback(object : MaterialDialog.ListCallback {
                override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                    val bean = mAdapter?.getItemByIndex(2)
                    bean?.value = listCity[which].name
                    bean?.setKeyStr(listCity[which].value)
                    mAdapter?.replaceItem(bean, 2)
                    mViewModel?.cityCode = listCity[which].value ?: ""

                    clearDistrict()
                    mViewModel?.districtCode = ""
                    listDistrict.clear()
                    listDistrict.addAll(listCity[which].children ?: mutableListOf())

                    // a city without districts drops the district row, otherwise it is restored
                    val fourthBean = mAdapter?.getItemByIndex(3)
                    if (listDistrict.isEmpty()) {
                        isDistrictEmpty = true
                        if (fourthBean != null) {
                            mAdapter?.remove(fourthBean)
                        }
                    } else {
                        isDistrictEmpty = false
                        if (fourthBean == null) {
                            mAdapter?.addBeanAtList(mViewModel?.createDistrict(), 3)
                        }
                    }
                }
            }).show()
    }

    private fun showDistrictPop() {
        if (listDistrict.isEmpty()) {
            QToast.show(this, "暂时没有地区可选")
            return
        }
        val tmps = mutableListOf<String>()
        listDistrict.forEach {
            tmps.add(it.name ?: "")
        }
        MaterialDialog.Builder(this)
            .titleColorRes(R.color.colorTitle)
            .title("请选择区")
            .items(tmps)
            .itemsColorRes(R.color.colorSubTitle)
            .itemsCallback(object : MaterialDialog.ListCallback {
                override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                    val bean = mAdapter?.getItemByIndex(3)
                    bean?.value = listDistrict[which].name
                    bean?.setKeyStr(listDistrict[which].value)
                    mAdapter?.replaceItem(bean, 3)
                    // The district is the deepest level, so nothing below it needs resetting.
                    mViewModel?.districtCode = listDistrict[which].value ?: ""
                }
            }).show()
    }

    // Blanks the city row's text and key but keeps the row in the list.
    private fun clearCity() {
        val bean = mAdapter?.getItemByIndex(2)
        bean?.value = ""
        bean?.setKeyStr("")
        mAdapter?.replaceItem(bean, 2)
    }

    // Can run while the district row is removed. getItemByIndex(3) may then return nothing, and
    // the safe calls skip the update.
    private fun clearDistrict() {
        val bean = mAdapter?.getItemByIndex(3)
        bean?.value = ""
        bean?.setKeyStr("")
        mAdapter?.replaceItem(bean, 3)
    }

    // Checks the rows in order and stops at the first failure with a message. Row 0 is the name, 4
    // the detailed address, 5 the contact and 6 the phone. Province and city are read from the
    // view model codes rather than from row text.
    private fun check(): Boolean {
        val nameBean = mAdapter?.getItemByIndex(0)
        if (StringUtil.isBlank(nameBean?.value)) {
            QToast.show(this, "请输入地址名称")
            return false
        }
        if (StringUtil.isBlank(mViewModel?.provinceCode)) {
            QToast.show(this, "请选择省")
            return false
        }
        if (StringUtil.isBlank(mViewModel?.cityCode)) {
            QToast.show(this, "请选择市")
            return false
        }
        if (!isDistrictEmpty && StringUtil.isBlank(mViewModel?.districtCode)) {
            QToast.show(this, "请选择区")
            return false
        }
        val addressBean = mAdapter?.getItemByIndex(4)
        if (StringUtil.isBlank(addressBean?.value)) {
            QToast.show(this, "请输入详细地址")
            return false
        }
        val contentBean = mAdapter?.getItemByIndex(5)
        if (StringUtil.isBlank(contentBean?.value)) {
            // The contact and phone messages use the row's own hint when it has one, so they
            // follow the hints the view model set for the address type.
            QToast.show(this, contentBean?.hint ?: "请输入发货人")
            return false
        }
        val fifthBean = mAdapter?.getItemByIndex(6)
        if (StringUtil.isBlank(fifthBean?.value)) {
            QToast.show(this, fifthBean?.hint ?: "请输入发货人电话")
            return false
        }
        //检查电话是否正确
        if (!ValidateUtil.isMobilePhone(fifthBean?.value)) {
            QToast.show(this, "请输入正确的手机电话")
            return false
        }
        // The view model fields are written only after every check passes, so submit() never sees
        // a partly valid form.
        mViewModel?.name = nameBean?.value ?: ""
        mViewModel?.address = addressBean?.value ?: ""
        mViewModel?.contact = contentBean?.value ?: ""
        mViewModel?.tel = fifthBean?.value ?: ""
        return true
    }

    companion object {
        /**
         * The type is sent both as an extra and as the request code, so onActivityResult in the
         * caller can tell a sending-address result (1) from a receiving-address result (2).
         */
        fun openActivityForResult(activity: Activity, type: Int, clientId: String) {
            val intent = Intent(activity, AddAddressActivity::class.java)
            intent.putExtra("TYPE", type)
            intent.putExtra("CLIENT_ID", clientId)
            activity.startActivityForResult(intent, type)
        }
    }
}
