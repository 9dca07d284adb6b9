/*
 * Drives the base-information step of order entry: a list of three input rows (client, linked
 * task, business type) rendered by InputAdapter, each filled from a picker dialog. Tapping a row
 * asks the view model for its options. A LiveData observer then caches them in a local list,
 * closes the loading dialog and opens the matching picker. Picking a client clears the address
 * step (through an EventBus event) and the task row, and prefills the business type. Picking a
 * task overwrites the business type. The Next button validates the rows, copies them into
 * submitData and posts it to the address step.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellario.common.adapters.InputAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.ClientTaskBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.InputOrderBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.workbench.viewmodel.impl.InputOrderBaseVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * Rows are read and replaced by fixed position: 0 is client, 1 is task, 2 is business type. Taps
 * are routed by InputBean.index, so those indexes must match the positions.
 */
class InputOrderBaseFragment : BaseFragment<InputOrderBaseVMImpl>(), CommonRecyclerAdapter.OnHolderClickListener<InputBean> {
    private var mAdapter: InputAdapter? = null
    /**
     * Either supplied by refreshData or created on the first successful check; check overwrites
     * its selection fields on every Next press.
     */
    private var submitData: InputOrderBean? = null
    /**
     * Set only by the client picker, so it stays null after refreshData until the user picks a
     * client again.
     */
    private var currClient: ClientTaskBean? = null
    /**
     * Option caches; an empty list means not loaded yet, so tapping the client or business row
     * loads them once and reuses them afterwards.
     */
    private var listClient = mutableListOf<ClientTaskBean>()
    private val listTask = mutableListOf<ClientTaskBean>()
    private var currTask: ClientTaskBean? = null //！选择的关联任务
    private val listBusiness = mutableListOf<KeyValueBean>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_dispatch_input_order_base_info
    }

    override fun initViewModel(): Class<InputOrderBaseVMImpl> {
        return InputOrderBaseVMImpl::class.java
    }

    override fun initViewAndData() {
        initView()
    }


    /**
     * Passing null asks the view model for the blank default rows.
     */
    override fun beginLoad() {
        mViewModel?.initContent(null)
    }

    override fun bindData() {
        super.bindData()
        // Every emission replaces all rows, so selections shown in the adapter are lost when
        // content is rebuilt.
        mViewModel?.contentValue?.observe(this, Observer {
            mAdapter?.replaceList(it)
        })
        // Each of these observers opens its picker on every emission, so a load result always ends
        // with a dialog or an empty-list toast.
        mViewModel?.listClient?.observe(this, Observer {
            listClient.clear()
            listClient.addAll(it)
            stopLoadingDialog()
            showClientDialog()
        })
        mViewModel?.listTask?.observe(this, Observer {
            listTask.clear()
            listTask.addAll(it)
            stopLoadingDialog()
            showTaskDialog()
        })
        mViewModel?.listBusiness?.observe(this, Observer {
            listBusiness.clear()
            listBusiness.addAll(it)
            stopLoadingDialog()
            showBusinessDialog()
        })
        mViewModel?.toastValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(mContext, it)
        })
    }


    /**
     * Seeds the form from an existing order. currTask is kept so that check writes the same task
     * back unless the user picks another one.
     */
    fun refreshData(bean: InputOrderBean) {
        submitData = bean
        currTask = bean.task
        mViewModel?.initContent(bean)
    }


    private fun initView() {
        // Requires the fragment to be attached; mContext!! throws otherwise.
        mAdapter = InputAdapter(mContext!!)

        requireView().findViewById<RecyclerView>(R.id.list_content).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.list_content).adapter = mAdapter

        mAdapter?.setOnHolderClick(this)

        requireView().findViewById<AppCompatTextView>(R.id.btn_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (check()) {
                    // The address step receives the filled bean in obj_2 under the
                    // id_input_order_address event id.
                    EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_input_order_address).setObj_2(submitData).build())
                }
            }
        })

    }

    //!--点击事件--
    override fun onHolderClick(view: View, t: InputBean, position: Int) {
        when (t.index) {
            0 -> {//客户
                if (listClient.isEmpty()) {
                    // The request is made before the loading dialog is shown; the listClient
                    // observer closes it.
                    mViewModel?.getPrepareData()
                    startLoadingDialog()
                } else {
                    showClientDialog()
                }
            }
            1 -> {//任务
                // getClientId shows its own toast and returns null when no client is chosen. Tasks
                // are refetched on every tap because they depend on the selected client.
                if (getClientId() != null) {
                    startLoadingDialog()
                    mViewModel?.getTask(getClientId() ?: "")
                }
            }
            2 -> {//业务类型
                if (listBusiness.isEmpty()) {
                    startLoadingDialog()
                    mViewModel?.getBusinessType()
                } else {
                    showBusinessDialog()
                }
            }
        }
    }

    //--显示对话框---
    /***
     * 客户列表
     */
    private fun showClientDialog() {
        if (listClient.isEmpty()) {
            QToast.show(mContext, "暂无客户")
            return
        }
        val listName = mutableListOf<String>()
        listClient.forEach {
            // Null abbreviations become empty entries rather than being dropped, so the dialog
            // index `which` still maps directly into listClient.
            listName.add(it.abbr ?: "")
        }
        MaterialDialog.Builder(mContext!!)
                .titleColorRes(R.color.colorTitle)
                .title("请选择客户")
                .items(listName)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        // The chosen client's id is stored as keyStr of row 0; check and
                        // getClientId read it from there.
                        currClient = listClient[which]

                        val item = mAdapter?.getItemByIndex(0)
                        item?.value = currClient?.abbr
                        item?.keyStr = currClient?.id

                        Timber.e("clientID = ${currClient?.id}")
                        mAdapter?.replaceItem(item, 0)

                        //!清空地址信息
                        EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_input_order_clear_address).build())
                        //!清空任务名称
                        val item2 = mAdapter?.getItemByIndex(1)
                        // The task belongs to the previous client, so the row text, key, currTask
                        // and cached tasks are all reset.
                        item2?.value = ""
                        item2?.keyStr = ""
                        currTask = null
                        listTask.clear()
                        mAdapter?.replaceItem(item2, 1)
                        //!选择业务类型
                        val item3 = mAdapter?.getItemByIndex(2)
                        // The business type defaults to the client's own, and the row's click and
                        // right flags are set to true.
                        item3?.value = currClient?.businessTypeName
                        item3?.keyStr = currClient?.businessType
                        item3?.click = true
                        item3?.right = true
                        mAdapter?.replaceItem(item3, 2)
                    }
                })
                .show()

    }

    /***
     * 任务列表
     */
    private fun showTaskDialog() {
        if (listTask.isEmpty()) {
            QToast.show(mContext, "暂无可关联的任务")
            return
        }

        val listName = mutableListOf<String>()
        listTask.forEach {
            listName.add(it.name ?: "")
        }

        MaterialDialog.Builder(mContext!!)
                .titleColorRes(R.color.colorTitle)
                .title("请选择关联的任务")
                .items(listName)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        val item2 = mAdapter?.getItemByIndex(1)
                        // Choosing a task replaces the business type with the task's own and sets
                        // the row's click and right flags to false. Picking a client sets them
                        // back to true.
                        currTask = listTask[which]
                        item2?.value = listTask[which].name
                        item2?.keyStr = listTask[which].id
                        mAdapter?.replaceItem(item2, 1)
                        //!选择业务类型
                        val item3 = mAdapter?.getItemByIndex(2)
                        item3?.value = currTask?.businessTypeName
                        item3?.keyStr = currTask?.businessType
                        item3?.click = false
                        item3?.right = false
                        mAdapter?.replaceItem(item3, 2)
                    }
                })
                .show()

    }

    /**
     * 业务类型列表
     */
    private fun showBusinessDialog() {

        // Same mapping as the other pickers: null values are shown as empty strings so `which`
        // indexes listBusiness directly.
        val listName = mutableListOf<String>()
        listBusiness.forEach {
            listName.add(it.value ?: "")
        }

        MaterialDialog.Builder(mContext!!)
                .titleColorRes(R.color.colorTitle)
                .title("请选择业务类型")
                .items(listName)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        val item3 = mAdapter?.getItemByIndex(2)
                        item3?.value = listBusiness[which].value
                        // The key is converted with toString because keyStr holds strings.
                        item3?.keyStr = listBusiness[which].key.toString()
                        mAdapter?.replaceItem(item3, 2)

                    }

                })
                .show()
    }


    //--@Mark Tool---------------------------------------------------------------------------------
    private fun getClientId(): String? {
        // Returns row 0's keyStr, or null after a toast when the adapter is missing or no client
        // is chosen.
        if (mAdapter == null) {
            QToast.show(mContext, "页面初始化失败，请重新进入")
            return null
        }
        val item = mAdapter?.getItemByIndex(0)
        if (StringUtil.isBlank(item?.keyStr)) {
            QToast.show(mContext, "请先选择客户")
            return null
        }
        return item?.keyStr ?: ""
    }


    /**
     * Validation order is client, then business type; the task is optional. Only when both pass
     * are the fields written and true returned.
     */
    private fun check(): Boolean {
        if (mAdapter == null) {
            QToast.show(mContext, "无可提交内容")
            return false
        }
        val item1 = mAdapter?.getItemByIndex(0)
        if (StringUtil.isBlank(item1?.keyStr)) {
            QToast.show(mContext, "请选择客户")
            return false
        }
        val item3 = mAdapter?.getItemByIndex(2)
        if (StringUtil.isBlank(item3?.keyStr)) {
            QToast.show(mContext, "请选择业务类型")
            return false
        }
        // Created lazily so that a form never seeded by refreshData still has a bean to post.
        if (submitData == null) {
            submitData = InputOrderBean()
        }
        submitData?.run {
            // Client and business fields come from the adapter rows rather than currClient, so
            // values seeded through refreshData are kept when no new pick was made.
            clientId = item1?.keyStr
            clientName = item1?.value
            task = currTask
            businessId = item3?.keyStr
            businessName = item3?.value
            // The client's goods fields are copied only after a client was picked in this
            // fragment; otherwise whatever the seeded bean held is left unchanged.
            if (currClient != null) {
                goodsTypeOfClient = currClient?.goodsType
                goodsTypeNameOfClient = currClient?.goodsTypeName
                goodsNameOfClient = currClient?.goodsName ?: null
            }
        }
        Timber.e("task = $currTask")

        return true
    }


}
