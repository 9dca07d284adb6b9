/*
 * Builds the form for adding a shipping or receiving address and sends the finished address to the
 * order module. initContent publishes seven input rows through contentValue, loadArea fills
 * listArea with region choices, and submit posts the values held in the plain string fields. Those
 * fields are not linked to the rows, so whoever drives the form must copy the entered values and
 * chosen codes into them before calling submit. Both network calls report problems through
 * errorValue, and submit reports success there too.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.AddressBean
import com.vellario.common.beans.AreaBean
import com.vellario.common.beans.InputBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IOrderModule
import com.vellario.dispatch.ui.workbench.viewmodel.IAddAddressVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ReturnDataBean

class AddAddressVMImpl : BaseViewModel(),
    IAddAddressVM {
    private val mModule = getModule(IOrderModule::class.java)

    val contentValue = MutableLiveData<List<InputBean>>()
    val listArea = MutableLiveData<List<AreaBean>>()

    /**
     * initContent reads this when it labels the last two rows, and submit sends it unchanged, so
     * set it before initContent. Any value other than 1 gets the receiver labels.
     */
    var type = 1 //1发货地址 2收货地址
    var clientId: String = ""
    var name: String = ""
    var provinceCode: String = ""
    var cityCode: String = ""
    var districtCode: String = ""
    var address: String = ""
    var contact: String = ""
    var tel: String = ""

    /**
     * Rows carry indexes 0 to 6 in list order, and the district row at index 3 comes from
     * createDistrict. contentValue is assigned once at the end, so observers get the whole list in
     * a single update.
     */
    override fun initContent() {
        val listData = mutableListOf<InputBean>()
        var bean = InputBean()
        bean.index = 0
        bean.tag = "地址名称"
        bean.value = ""
        bean.hint = "请输入地址名称"
        bean.isStar = true
        bean.type = 2
        listData.add(bean)
        bean = InputBean()
        bean.index = 1
        bean.tag = "省"
        bean.value = ""
        bean.hint = "请选择省"
        bean.isStar = true
        bean.isRight = true
        listData.add(bean)
        bean = InputBean()
        bean.index = 2
        bean.tag = "市"
        bean.value = ""
        bean.hint = "请选择市"
        bean.isStar = true
        bean.isRight = true
        listData.add(bean)
        listData.add(createDistrict())
        bean = InputBean()
        bean.index = 4
        bean.tag = "详细住址"
        bean.hint = "请输入详细住址"
        bean.value = ""
        bean.isStar = true
        bean.type = 2
        listData.add(bean)
        bean = InputBean()
        bean.index = 5
        // With type 1 the contact row is labelled as the shipper, otherwise as the receiver. The
        // hint puts the enter prompt in front of that label.
        val str = if (type == 1) "发货人" else "收货人"
        bean.tag = str
        bean.hint = "请输入$str"
        bean.value = ""
        bean.isStar = true
        bean.type = 2
        listData.add(bean)
        bean = InputBean()
        bean.index = 6
        // This local shadows the tel property, which stays unchanged here. The phone row is the
        // only one given inputType 1 and an 11-character limit.
        val tel = if (type == 1) "发货人电话" else "收货人电话"
        bean.tag = tel
        bean.hint = "请输入$tel"
        bean.value = ""
        bean.isStar = true
        bean.type = 2
        bean.inputType = 1
        bean.inputLength = 11
        listData.add(bean)
        contentValue.value = listData;
    }

    override fun createDistrict(): InputBean {
        val bean = InputBean()
        bean.index = 3
        bean.tag = "区"
        bean.value = ""
        bean.hint = "请选择区"
        bean.isStar = true
        bean.isRight = true
        return bean
    }

    override fun loadArea() {
        mModule.loadArea()
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<AreaBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<AreaBean>>) {
                    // A null data object, a null list and an empty list all count as failure and
                    // get the same fixed message, so listArea is only ever set to a non-empty
                    // list.
                    if (t.data?.list == null || t.data?.list?.isEmpty() == true) {
                        errorValue.value = LoadResBean.builder()
                            .isHandle(false)
                            .message("加载区域信息失败")
                            .build()
                        return
                    }
                    listArea.value = t.data?.list
                }

                override fun onError(status: Int, message: String) {
                    errorValue.value = LoadResBean.builder()
                        .isHandle(false)
                        .message(message)
                        .build()
                }
            })
    }

    override fun submit() {
        mModule.addAddress(
            type,
            clientId,
            name,
            provinceCode,
            cityCode,
            districtCode,
            address,
            contact,
            tel
        ).enqueue(object : ModuleCallback<BaseResponse<AddressBean>>() {
            // The returned AddressBean is not read. Success shows only as an errorValue entry with
            // isHandle true.
            override fun onSuccess(t: BaseResponse<AddressBean>) {
                errorValue.value = LoadResBean.builder()
                    .isHandle(true)
                    .message("添加成功")
                    .build()
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder()
                    .isHandle(false)
                    .message(message)
                    .build()
            }
        })
    }
}
