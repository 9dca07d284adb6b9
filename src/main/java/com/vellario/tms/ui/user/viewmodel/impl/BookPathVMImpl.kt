/*
 * Loads the province list for frequent routes from the carrier module and publishes it through
 * provinceValue; it saves a chosen code list and reports the outcome through saveRes. When
 * isFromRegister is true the list is published exactly as received. When it is false, disposePath
 * first marks each province whose code appears in the saved routeList. Set isFromRegister before
 * calling loadData, because the callback reads it when the response arrives.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.BookPathBean
import com.vellario.common.beans.OftenProvinceBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarrierModule
import com.vellario.tms.ui.user.viewmodel.IBookPathVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.StringUtil
import org.json.JSONObject

class BookPathVMImpl:BaseViewModel(),IBookPathVM{

    private val mModule=getModule(ICarrierModule::class.java)

    val provinceValue=MutableLiveData<List<OftenProvinceBean>>()

    val saveRes=MutableLiveData<LoadResBean>()

    //是否从注册过来的
    var isFromRegister=true


    /**
    加载常用路线
     */
    override fun loadData() {
            // Both the list and the error are posted as LiveData values from the callback, so
            // observers see at most one of the two for each call.
            mModule.listOftenProvince().enqueue(object : ModuleCallback<BaseResponse<BookPathBean>>() {
                override fun onSuccess(t: BaseResponse<BookPathBean>) {
                    // A null data or a null list falls through to the elvis branch and shows a
                    // generic error. That check is why the non-null assertions below hold.
                    t.data?.list?.let {
                        if(isFromRegister){
                            provinceValue.value=t.data!!.list!!
                        }else{
                            disposePath(t.data!!)
                        }

                    }?:kotlin.run {
                        errorValue.value = LoadResBean.builder().isHandle(true).message("加载出错了").build()
                    }
                }

                override fun onError(status: Int, message: String) {
                    errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
                }

            })
    }


    /**
     * On success isHandle is true and on failure it is false, so an observer of saveRes tells the
     * two outcomes apart by that flag rather than by the message.
     */
    override fun save(codeList: String) {
        mModule.saveOftenProvince(codeList).enqueue(object :ModuleCallback<BaseResponse<JSONObject>>(){
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                saveRes.value=LoadResBean.builder().isHandle(true).message("保存成功").build()
            }

            override fun onError(status: Int, message: String) {
                saveRes.value=LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }

    /**
     * For each saved code, scans the province list and marks the first province with a matching
     * code. A null routeList marks nothing. For example, routeList ["44","11"] against codes
     * [11,44,31] selects 11 and 44 and leaves 31 unselected.
     */
    private fun disposePath(bean: BookPathBean) {
       bean.routeList?.let { list->
           list.forEach { s->
              run breakFour@{
                  bean.list!!.forEach {
                      if(StringUtil.isEquals(s,it.code)){
                          it.isSelect=true
                          return@breakFour
                      }
                  }

              }
           }
       }
        // The list is published after the marking so that observers receive the selections in a
        // single update.
        provinceValue.value=bean.list!!
    }
}
