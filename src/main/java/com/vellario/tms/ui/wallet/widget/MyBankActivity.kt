/*
 * Shows the user's bank cards as a pull-to-refresh list of strings, with a toolbar add button that
 * opens the bind-card screen. initViewAndData sets up the toolbar and adapter first, then starts a
 * refresh. loadData forwards to the view model. bindData routes the view model's list LiveData
 * into loadSuccess and its error LiveData into loadError, and the adapter's contents are replaced
 * through replaceList.
 */
package com.vellario.tms.ui.wallet.widget

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.common.ui.activity.BasePullActivity
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.tms.R
import com.vellario.tms.adapters.MyBankAdapter
import com.vellario.tms.ui.wallet.viewmodel.impl.MyBandVMImpl
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean

/**
 * 我的银行卡
 */
class MyBankActivity : BasePullActivity<MyBandVMImpl, String>() {

    /**
     * Created in initView. Until then it is null, and the safe calls on it do nothing.
     */
    private var mAdapter:MyBankAdapter?=null

    override fun initViewModel(): Class<MyBandVMImpl> {
        return MyBandVMImpl::class.java
    }

    /**
     * isPush is ignored, so every load asks the view model for the whole list.
     */
    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData()

    }

    override fun initViewAndData() {
        super.initViewAndData()
        initView()
        // Runs after initView, so the pull view and adapter already exist when the refresh starts.
        mPullRefresh?.autoRefresh()
    }

    override fun bindData() {
        super.bindData()
        // Both observers are bound to this activity's lifecycle, so results are only delivered
        // while it is active.
        mViewModel?.listValue?.observe(this,Observer<PageBean<String>>{
            loadSuccess(it)
        })
        mViewModel?.errorValue?.observe(this,Observer<LoadResBean>{
            loadError(it.message,it.isHandle)
        })
    }

    private fun initView(){
        mToolbar?.setRightIcon(R.mipmap.icon_add_bank)
        mToolbar?.setOnBtnClickListener(object :CustomToolbar.OnBtnClickListener{
            override fun onBtnClick(view: View) {
                // The id is compared against the chat module's R class. Any other toolbar button
                // closes the screen.
                if(view.id == com.vellario.chat.R.id.iv_right){//绑定银行卡
                    BindBankActivity.openActivity(this@MyBankActivity)
                }else{
                    finish()
                }
            }

        })

        mAdapter = MyBankAdapter(this)
        // The adapter built above is handed to the pull view here.
        initPullView(false,LinearLayoutManager(this),mAdapter)
    }

    override fun addListAtEnd(list: List<String>) {
        //添加
    }

    /**
     * Each refresh swaps the whole adapter contents for the new list.
     */
    override fun replaceList(list: List<String>) {
        //刷新
        mAdapter?.replaceList(list as MutableList<String>)
    }

    override fun getTitleRes(): Int {
        return R.string.title_my_bank
    }

    companion object{
        /**
         * Starts the screen with no extras.
         */
        fun openActivity(context: Context){
            val intent = Intent(context,MyBankActivity::class.java)
            context.startActivity(intent)
        }
    }
}
