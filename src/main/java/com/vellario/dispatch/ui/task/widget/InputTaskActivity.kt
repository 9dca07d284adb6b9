/*
 * Lets the user enter a new dispatch task, or edit an existing one, as a list of input rows shown
 * by an InputAdapter, and then sends the collected values through the view model. A non-blank "ID"
 * extra turns on edit mode: the id is stored on submitData, the task detail is loaded and the
 * toolbar title changes. Rows are addressed by fixed index, and check() reads rows 0 to 7 into the
 * request fields. The client, business type, goods type and goods unit lists are fetched on the
 * first tap and cached in the activity. Every arrival of one of these lists opens its selection
 * dialog, and submit runs only after check() passes.
 */
package com.vellario.dispatch.ui.task.widget

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellario.common.adapters.InputAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.ClientBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.SubmitTaskBean
import com.vellario.common.beans.UnitBean
import com.vellario.common.widgets.customview.InputView
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.task.viewmodel.impl.InputTaskVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.wheelview.DateTimePicker
import java.util.Calendar

/**
 * Acts as its own holder click listener. initView registers it with the adapter, so row taps
 * arrive in onHolderClick.
 */
class InputTaskActivity : BaseActivity<InputTaskVMImpl>(), CommonRecyclerAdapter.OnHolderClickListener<InputBean> {

    companion object {
        /**
         * With a null or blank id the screen creates a new task. A non-blank id under the "ID"
         * extra opens that task for editing.
         */
        fun openActivity(context: Context, id: String? = null) {
            context.startActivity(Intent(context, InputTaskActivity::class.java).putExtra("ID", id))
        }
    }

    /**
     * Created in initView and null before that, so each use goes through safe calls. check()
     * treats a null adapter as having nothing to submit.
     */
    private var mAdapter: InputAdapter? = null
    /**
     * Built on the first tap of the begin-time row and reused on later taps.
     */
    private var mPicker: DateTimePicker? = null
    /**
     * Each cache is filled only by its LiveData observer in bindData. While a cache is empty, the
     * next tap fetches it again.
     */
    private val listClient: MutableList<ClientBean> = mutableListOf()
    private val listBusinessType: MutableList<KeyValueBean> = mutableListOf()
    private val listGoodsType: MutableList<KeyValueBean> = mutableListOf()
    var listGoodsUnit: MutableList<UnitBean> = mutableListOf()
    /**
     * The id is set here in edit mode. The other fields are written only in check(), so submit
     * must follow a check() that returned true.
     */
    private var submitData: SubmitTaskBean = SubmitTaskBean()

    override fun getLayoutId(): Int = R.layout.activity_dispatch_input_task

    override fun initViewModel(): Class<InputTaskVMImpl> = InputTaskVMImpl::class.java

    override fun initViewAndData() {
        val id = intent.getStringExtra("ID")
        if (StringUtil.isNotBlank(id)) {
            submitData.id = id
            startLoadingDialog()
            // The blank check above makes id non-null here. The loading dialog is closed later by
            // the contentValue or toastValue observer.
            mViewModel?.loadDetail(id ?: "")
            findViewById<CustomToolbar>(R.id.toolbar).setTitleRes(R.string.title_edit_task)
        } else {
            findViewById<CustomToolbar>(R.id.toolbar).setTitleRes(R.string.title_input_task)
        }
        initView()
        // Content is requested in both modes, after initView has created the adapter.
        mViewModel?.initContent(null)
    }

    override fun bindData() {
        super.bindData()
        // Each emission replaces every row, including values picked or typed earlier.
        mViewModel?.contentValue?.observe(this, object : Observer<List<InputBean>> {
            override fun onChanged(list: List<InputBean>?) {
                stopLoadingDialog()
                mAdapter?.replaceList(list)
            }
        })
        // Each of the four list observers refills its cache and then opens the matching dialog
        // right away, so the dialog follows the fetch started in onHolderClick.
        mViewModel?.listClient?.observe(this, object : Observer<List<ClientBean>> {
            override fun onChanged(list: List<ClientBean>) {
                listClient.clear()
                listClient.addAll(list)
                stopLoadingDialog()
                showClientDialog()
            }
        })
        mViewModel?.listBusinessType?.observe(this, object : Observer<List<KeyValueBean>> {
            override fun onChanged(list: List<KeyValueBean>) {
                listBusinessType.clear()
                listBusinessType.addAll(list)
                stopLoadingDialog()
                showBusinessDialog()
            }
        })
        mViewModel?.listGoodsType?.observe(this, object : Observer<List<KeyValueBean>> {
            override fun onChanged(list: List<KeyValueBean>) {
                listGoodsType.clear()
                listGoodsType.addAll(list)
                stopLoadingDialog()
                showGoodsTypeDialog()
            }
        })
        mViewModel?.listGoodsUnit?.observe(this, object : Observer<List<UnitBean>> {
            override fun onChanged(list: List<UnitBean>) {
                stopLoadingDialog()
                listGoodsUnit.clear()
                listGoodsUnit.addAll(list)
                showGoodsUnitDialog()
            }
        })
        // The message is shown either way. The screen closes only when isHandle is set, so a
        // submit that is not handled keeps the entered values.
        mViewModel?.submitRes?.observe(this, object : Observer<LoadResBean> {
            override fun onChanged(t: LoadResBean) {
                stopLoadingDialog()
                QToast.show(this@InputTaskActivity, t.message)
                if (t.isHandle) finish()
            }
        })
        // Also closes the loading dialog, so a load or submit that ends in a toast does not leave
        // it showing.
        mViewModel?.toastValue?.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                stopLoadingDialog()
                QToast.show(this@InputTaskActivity, t)
            }
        })
    }

    private fun initView() {
        mAdapter = InputAdapter(this)
        findViewById<RecyclerView>(R.id.list_content).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list_content).adapter = mAdapter
        mAdapter?.setOnHolderClick(this)
        mAdapter?.setOnInputViewFocusListener(object : InputView.OnInputViewFocusListener {
            override fun onFocus(et: EditText, hasFocus: Boolean, position: Int, t: InputBean?) {
                // Prefill an empty task name from client, goods name, total amount and unit
                if (position == 6) {
                    val itemNo = mAdapter?.getItemByIndex(6)
                    // Only runs when the field gains focus and is still blank, so a name the user
                    // already typed is never overwritten.
                    if (hasFocus && StringUtil.isBlank(itemNo?.value)) {
                        val itemClient = mAdapter?.getItemByIndex(0)
                        val itemBt = mAdapter?.getItemByIndex(3)
                        val itemGt = mAdapter?.getItemByIndex(4)
                        val itemGu = mAdapter?.getItemByIndex(5)
                        // Parts are joined with no separator in this order: the client subValue
                        // from row 0, then rows 3, 5 and 4. For example "North", "Coal", "20" and
                        // "t" give "NorthCoal20t".
                        val value = (itemClient?.subValue ?: "") +
                                (itemBt?.value ?: "") +
                                (itemGu?.value ?: "") +
                                (itemGt?.value ?: "")
                        // If every part is empty, the row is left untouched.
                        if (StringUtil.isNotBlank(value)) {
                            t?.value = value
                            mAdapter?.replaceItem(t, position)
                        }
                    }
                }
            }
        })
        findViewById<AppCompatTextView>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (check()) {
                    startLoadingDialog()
                    mViewModel?.submit(submitData)
                }
            }
        })
    }

    /**
     * Dispatches on the row's own index field, not on the adapter position. Rows 3, 5 and 6 have
     * no case here, so a tap on them does nothing in this method.
     */
    override fun onHolderClick(view: View, t: InputBean, position: Int) {
        when(t.index) {
            0 -> {
                // The first tap fetches the list, and the observer then shows the dialog. Later
                // taps reuse the cached list.
                if (listClient.isEmpty()) {
                    startLoadingDialog()
                    mViewModel?.loadClient()
                } else {
                    showClientDialog()
                }
            }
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
            7 -> {
                if (mPicker == null) {
                    initDatePicker()
                }
                // The listener is set again on every tap, so the callback writes into the row and
                // position of the current tap.
                mPicker?.setOnDateTimePickListener(object : DateTimePicker.OnYearMonthDayTimePickListener {
                    override fun onDateTimePicked(
                            year: String,
                            month: String,
                            day: String,
                            hour: String,
                            minute: String
                    ) {
                        // The picker's strings are joined as "year-month-day hour:minute" exactly
                        // as the picker returns them.
                        t.value = "$year-$month-$day $hour:$minute"
                        mAdapter?.replaceItem(t, position)
                    }


                })
                // Shown as a popup anchored to the bottom of the list view.
                mPicker?.showAtLocation(findViewById<RecyclerView>(R.id.list_content), Gravity.BOTTOM, 0, 0)
            }
        }
    }

    private fun showClientDialog() {
        // Names are built in the same order as listClient, with a null abbreviation becoming an
        // empty string. This keeps the dialog's which index pointing at the matching ClientBean.
        val list = mutableListOf<String>()
        listClient.forEach {
            list.add(it.abbr ?: "")
        }
        MaterialDialog.Builder(this)
                .titleColorRes(R.color.colorTitle)
                .title("请选择客户")
                .items(list)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        val item = listClient[which]
                        // Picking a client fills row 0: value and subValue get the short name and
                        // keyStr gets the id. It also overwrites rows 1 to 3 with the client's
                        // business type, goods type and goods name, replacing earlier picks there.
                        val itemClient = mAdapter?.getItemByIndex(0)
                        itemClient?.value = item.abbr
                        itemClient?.keyStr = item.id
                        itemClient?.subValue = item.abbr
                        mAdapter?.replaceItem(itemClient, 0)
                        val itemB = mAdapter?.getItemByIndex(1)
                        itemB?.value = item.businessTypeName
                        itemB?.keyStr = item.businessType.toString()
                        mAdapter?.replaceItem(itemB, 1)
                        val itemG = mAdapter?.getItemByIndex(2)
                        itemG?.value = item.goodsTypeName
                        itemG?.keyStr = item.goodsType.toString()
                        mAdapter?.replaceItem(itemG, 2)
                        val itemGN = mAdapter?.getItemByIndex(3)
                        itemGN?.value = item.goodsName
                        mAdapter?.replaceItem(itemGN, 3)
                    }
                })
                .show()
    }

    private fun showBusinessDialog() {
        // The same order alignment as the client dialog lets which index listBusinessType
        // directly.
        val list = mutableListOf<String>()
        listBusinessType.forEach {
            list.add(it.value ?: "")
        }
        MaterialDialog.Builder(this)
                .titleColorRes(R.color.colorTitle)
                .title("请选择业务类型")
                .items(list)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        val itemB = mAdapter?.getItemByIndex(1)
                        itemB?.value = listBusinessType[which].value
                        // The key is kept as text in keyStr, and check() later copies it to
                        // submitData.businessType.
                        itemB?.keyStr = listBusinessType[which].key.toString()
                        mAdapter?.replaceItem(itemB, 1)
                    }
                })
                .show()
    }

    private fun showGoodsTypeDialog() {
        // Index alignment with listGoodsType works the same way as in the client dialog.
        val list = mutableListOf<String>()
        listGoodsType.forEach {
            list.add(it.value ?: "")
        }
        MaterialDialog.Builder(this)
                .titleColorRes(R.color.colorTitle)
                .title("请选择货物类型")
                .items(list)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        val itemG = mAdapter?.getItemByIndex(2)
                        itemG?.value = listGoodsType[which].value
                        itemG?.keyStr = listGoodsType[which].key.toString()
                        mAdapter?.replaceItem(itemG, 2)
                    }
                })
                .show()
    }

    /**
     * Only the unit's display value is kept. Row 4 gets no keyStr, and check() submits that text
     * as goodsUnit.
     */
    private fun showGoodsUnitDialog() {
        val list = mutableListOf<String>()
        listGoodsUnit.forEach {
            list.add(it.value ?: "")
        }
        MaterialDialog.Builder(this)
                .titleColorRes(R.color.colorTitle)
                .title("请选择货物单位")
                .items(list)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        val item = mAdapter?.getItemByIndex(4)
                        item?.value = listGoodsUnit[which].value
                        mAdapter?.replaceItem(item, 4)
                    }
                })
                .show()
    }

    private fun initDatePicker() {
        val year: Int
        val month: Int
        val day: Int
        val hour: Int
        val minute: Int
        val calendar = Calendar.getInstance()
        year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so January's 0 becomes 1 for the picker.
        month = calendar.get(Calendar.MONTH) + 1
        day = calendar.get(Calendar.DATE)
        hour = calendar.get(Calendar.HOUR_OF_DAY)
        minute = calendar.get(Calendar.MINUTE)
        mPicker = DateTimePicker(this)
        // If the current year is Y, the selectable range runs from Y-1/1/1 to Y+1/12/31, and the
        // initial selection is the current moment.
        mPicker?.setDateRangeStart(year - 1, 1, 1)
        mPicker?.setDateRangeEnd(year + 1, 12, 31)
        mPicker?.setSelectedItem(year, month, day, hour, minute)
    }

    /**
     * Returns false at the first problem. Otherwise it writes the rows into submitData and returns
     * true.
     */
    private fun check(): Boolean {
        if (mAdapter == null) {
            QToast.show(this, "无可提交内容")
            return false
        }
        // The return false inside forEach is a non-local return from check(). So the scan stops at
        // the first starred row with a blank value and shows that row's hint.
        mAdapter?.mList?.forEach {
            if (it.isStar && StringUtil.isBlank(it.value)) {
                QToast.show(this, it.hint)
                return false
            }
        }
        // Rows 0 to 2 supply their keyStr and rows 3 to 7 their displayed value. A missing row or
        // value becomes an empty string.
        submitData.clientId = mAdapter?.getItemByIndex(0)?.keyStr ?: ""
        submitData.businessType = mAdapter?.getItemByIndex(1)?.keyStr ?: ""
        submitData.goodsType = mAdapter?.getItemByIndex(2)?.keyStr ?: ""
        submitData.goodsName = mAdapter?.getItemByIndex(3)?.value ?: ""
        submitData.goodsUnit = mAdapter?.getItemByIndex(4)?.value ?: ""
        submitData.taskTotalNum = mAdapter?.getItemByIndex(5)?.value ?: ""
        submitData.name = mAdapter?.getItemByIndex(6)?.value ?: ""
        submitData.beginTime = mAdapter?.getItemByIndex(7)?.value ?: ""
        return true
    }

}
