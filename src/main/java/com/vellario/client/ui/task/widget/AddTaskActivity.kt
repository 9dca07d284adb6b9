/*
 * Drives a create-or-edit task form whose rows live in an InputAdapter and whose option pick-lists
 * are fetched from the view model only when first needed. An "ID" extra switches the screen to
 * edit mode: it starts a detail load and keeps the id in submitData. Each contentValue update
 * replaces every row. Dialog picks write back into rows 1, 2 and 4, and focusing an empty row 6
 * fills it from other rows. On submit, check() validates starred rows and copies row values into
 * submitData before it goes to the view model, and a handled result closes the screen.
 */
package com.vellario.client.ui.task.widget

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.client.R
import com.vellario.client.ui.task.viewmodel.impl.AddTaskVMImpl
import com.vellario.common.adapters.InputAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.SubmitTaskBean
import com.vellario.common.beans.UnitBean
import com.vellario.common.widgets.customview.InputView
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.activity_client_add_task.*
import timber.log.Timber

class AddTaskActivity : BaseActivity<AddTaskVMImpl>(), CommonRecyclerAdapter.OnHolderClickListener<InputBean> {

    /**
     * Created in initView, so it is null until initViewAndData has run; check() treats null as
     * nothing to submit.
     */
    private var mAdapter: InputAdapter? = null

    /**
     * Cached option lists: empty means not yet fetched, so onHolderClick requests them first and
     * otherwise opens the dialog straight from the cache.
     */
    private val listBusinessType: MutableList<KeyValueBean> = mutableListOf()
    private val listGoodsType: MutableList<KeyValueBean> = mutableListOf()
    private var listGoodsUnit: MutableList<UnitBean> = mutableListOf()
    /**
     * Keeps the id set for an edit across submits; check() overwrites every other field it sets on
     * each attempt.
     */
    private var submitData: SubmitTaskBean = SubmitTaskBean()

    override fun getLayoutId(): Int {
        return R.layout.activity_client_add_task
    }

    override fun initViewModel(): Class<AddTaskVMImpl> {
        return AddTaskVMImpl::class.java
    }

    /**
     * A blank or missing "ID" extra means a new task, so only the edit branch shows a loading
     * dialog and requests the detail. initView runs before initContent, so the adapter already
     * exists when row content is produced.
     */
    override fun initViewAndData() {
        val detailId = intent.getStringExtra("ID")
        //获取客户名字
        mViewModel?.clientName = SharedUtil.getString("user_abbr_name", "").orEmpty()
        if (StringUtil.isNotBlank(detailId)) {
            //获取任务详情
            submitData.id = detailId
            startLoadingDialog()
            mViewModel?.loadDetail(detailId.orEmpty())
            toolbar.setTitleRes(R.string.title_edit_task)
        } else {
            toolbar.setTitleRes(R.string.title_input_task)
        }
        initView()
        //初始化信息
        mViewModel?.initContent(null)
    }

    /**
     * Every observer stops the loading dialog, because each load or submit that feeds it started
     * one. The three option-list observers also open their dialog on each emission, so a tap that
     * had to fetch still ends with the choices shown. The `!!` on those lists throws if a null
     * list is posted.
     */
    override fun bindData() {
        super.bindData()
        mViewModel?.contentValue?.observe(this, Observer {
            stopLoadingDialog()
            mAdapter?.replaceList(it)
        })
        mViewModel?.listBusinessType?.observe(this, Observer {
            listBusinessType.clear()
            listBusinessType.addAll(it!!)
            stopLoadingDialog()
            showBusinessDialog()
        })
        mViewModel?.listGoodsType?.observe(this, Observer {
            listGoodsType.clear()
            listGoodsType.addAll(it!!)
            stopLoadingDialog()
            showGoodsTypeDialog()
        })
        mViewModel?.listGoodsUnit?.observe(this, Observer {
            stopLoadingDialog()
            listGoodsUnit.clear()
            listGoodsUnit.addAll(it!!)
            showGoodsUnitDialog()
        })
        // The message is shown for every result, but the screen closes only when isHandle is true,
        // so a failed submit keeps the form for another try.
        mViewModel?.submitRes?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(this, it.message)
            if (it.isHandle) {
                finish()
            }
        })
        mViewModel?.toastValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(this, it)
        })
    }

    private fun initView() {
        mAdapter = InputAdapter(this)
        list_content.layoutManager = LinearLayoutManager(this)
        list_content.adapter = mAdapter
        mAdapter?.setOnHolderClick(this)
        // Row 6 suggests a plan name the first time it gains focus while blank. Row values are
        // joined in the order client, goods name, count, unit; e.g. "C1", "Rice", "20", "bags"
        // gives "C1Rice20bags". The count comes before the unit even though the unit sits in row
        // 4.
        mAdapter?.setOnInputViewFocusListener(object : InputView.OnInputViewFocusListener {
            override fun onFocus(view: EditText, hasFocus: Boolean, position: Int, bean: InputBean?) {
                if (position == 6) {
                    //计划名称输入框
                    val planNameBean = mAdapter?.getItemByIndex(6)
                    if (hasFocus && StringUtil.isBlank(planNameBean?.value)) {
                        val clientName = mAdapter?.getItemByIndex(0)
                        val goodsName = mAdapter?.getItemByIndex(3)
                        val goodsUnit = mAdapter?.getItemByIndex(4)
                        val goodsCount = mAdapter?.getItemByIndex(5)
                        val finalResult = StringBuffer().append(clientName?.subValue ?: "")
                                .append(goodsName?.value ?: "")
                                .append(goodsCount?.value ?: "")
                                .append(goodsUnit?.value ?: "")
                                .toString()
                        // When all four source rows are empty the result is blank and row 6 stays
                        // untouched, so a later focus can try again.
                        if (StringUtil.isNotBlank(finalResult)) {
                            bean?.value = finalResult
                            mAdapter?.replaceItem(bean, position)
                        }
                    }
                }
            }
        })
        // The loading dialog is dismissed by either the submitRes or the toastValue observer.
        btn_submit.setOnClickListener {
            if (check()) {
                startLoadingDialog()
                mViewModel?.submit(submitData)
            }
        }
    }

    /**
     * Dispatch uses the bean's own index rather than the adapter position; rows with other indexes
     * do nothing on click.
     */
    override fun onHolderClick(view: View, t: InputBean, position: Int) {
        when (t.index) {
            1 -> {
                if (listBusinessType.isEmpty()) {
                    startLoadingDialog()
                    mViewModel?.loadBusiness()
                } else {
                    showBusinessDialog()
                }
            }
            2 -> {
                if (listGoodsType.isEmpty()) {
                    startLoadingDialog()
                    mViewModel?.loadGoodsType()
                } else {
                    showGoodsTypeDialog()
                }
            }
            4 -> {
                if (listGoodsUnit.isEmpty()) {
                    startLoadingDialog()
                    mViewModel?.loadGoodsUnit()
                } else {
                    showGoodsUnitDialog()
                }
            }
        }
    }

    /**
     * The dialog items follow listBusinessType in order, so `which` indexes that same list. Row 1
     * gets the display value and the key as a string; the key is what check() submits.
     */
    private fun showBusinessDialog() {
        val items: MutableList<String> = mutableListOf()
        listBusinessType.forEach {
            items.add(it.value ?: "")
        }
        MaterialDialog.Builder(this)
                .titleColorRes(R.color.colorTitle)
                .title("请选择业务类型")
                .items(items)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        val businessItem = mAdapter?.getItemByIndex(1)
                        businessItem?.value = listBusinessType[which].value
                        businessItem?.keyStr = listBusinessType[which].key.toString()
                        mAdapter?.replaceItem(businessItem, 1)
                    }
                })
                .show()
    }

    /**
     * Same flow as the business dialog, writing into row 2, whose keyStr becomes goodsType.
     */
    private fun showGoodsTypeDialog() {
        val items: MutableList<String> = mutableListOf()
        listGoodsType.forEach {
            items.add(it.value ?: "")
        }
        MaterialDialog.Builder(this)
                .titleColorRes(R.color.colorTitle)
                .title("请选择货物类型")
                .items(items)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        val goodsTypeItem = mAdapter?.getItemByIndex(2)
                        goodsTypeItem?.value = listGoodsType[which].value
                        goodsTypeItem?.keyStr = listGoodsType[which].key.toString()
                        mAdapter?.replaceItem(goodsTypeItem, 2)
                    }
                })
                .show()
    }

    /**
     * Only the display value is set here and no keyStr, because check() submits row 4's value as
     * goodsUnit.
     */
    private fun showGoodsUnitDialog() {
        val items: MutableList<String> = mutableListOf()
        listGoodsUnit.forEach {
            items.add(it.value ?: "")
        }
        MaterialDialog.Builder(this)
                .titleColorRes(R.color.colorTitle)
                .title("请选择货物单位")
                .items(items)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        val unitItem = mAdapter?.getItemByIndex(4)
                        unitItem?.value = listGoodsUnit[which].value
                        mAdapter?.replaceItem(unitItem, 4)
                    }
                })
                .show()
    }

    /**
     * Returns false on a null adapter or at the first starred row with a blank value, showing that
     * row's hint. Otherwise rows 0 to 2 contribute their keyStr and rows 3 to 6 their value.
     * beginTime comes from the view model, and submitData.id is left as set in initViewAndData.
     */
    private fun check(): Boolean {
        if (mAdapter == null) {
            QToast.show(this, "无可提交内容")
            return false
        }
        mAdapter!!.mList.forEach {
            if (it.isStar) {
                if (StringUtil.isBlank(it.value)) {
                    QToast.show(this, it.hint)
                    return false
                }
            }
        }
        submitData.clientId = mAdapter?.getItemByIndex(0)?.keyStr.orEmpty()
        submitData.businessType = mAdapter?.getItemByIndex(1)?.keyStr.orEmpty()
        submitData.goodsType = mAdapter?.getItemByIndex(2)?.keyStr.orEmpty()
        submitData.goodsName = mAdapter?.getItemByIndex(3)?.value.orEmpty()
        submitData.goodsUnit = mAdapter?.getItemByIndex(4)?.value.orEmpty()
        submitData.taskTotalNum = mAdapter?.getItemByIndex(5)?.value.orEmpty()
        submitData.name = mAdapter?.getItemByIndex(6)?.value.orEmpty()
        submitData.beginTime = mViewModel?.beginTime.orEmpty()
        Timber.e("提交内容: $submitData")
        return true
    }

    companion object {
        /**
         * A null id puts a null extra, which initViewAndData reads as blank and so opens the form
         * in create mode.
         */
        fun openActivity(context: Context, id: String? = null) {
            context.startActivity(Intent(context, AddTaskActivity::class.java).putExtra("ID", id))
        }
    }
}
