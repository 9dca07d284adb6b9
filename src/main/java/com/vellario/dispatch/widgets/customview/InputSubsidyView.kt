/*
 * Lets the user edit one subsidy entry in a list: a type, a direction for other adjustments, a
 * project, an amount and a remark. bindData must run first; it stores the entry and its list
 * position, which every handler then writes to. The type, direction and project dialogs change the
 * entry's fields, and the first two reset the project. The amount watcher limits input to two
 * decimals and stores the parsed value. Type, direction and amount changes report through
 * OnInputSubsidyListener; a project or remark change is stored without a callback.
 */
package com.vellario.dispatch.widgets.customview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import java.util.Locale

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.enums.SubsidyType
import com.vellario.dispatch.R
import com.vellario.dispatch.beans.InputSubsidyBean
import com.qcloud.qclib.base.BaseLinearLayout
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

/**
 *描述：录入补贴
 */
class InputSubsidyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0) : BaseLinearLayout(context, attrs, defStyleAttr) {

    /**
     * The entry being edited. It is null until bindData runs, and in that state every handler
     * except the type click does nothing to data.
     */
    private var currBean: InputSubsidyBean? = null
    /**
     * The index given to bindData, passed back unchanged in each listener call so the host can
     * find the edited entry.
     */
    private var position = 0
    var onInputSubsidyListener: OnInputSubsidyListener? = null

    override fun getViewId(): Int {
        return R.layout.layout_dispatch_input_subsidy
    }

    override fun initViewAndData() {
        // If the entry already has type options, the picker opens at once. Otherwise the host is
        // asked to load them, with the position and the entry, which may be null.
        findViewById<AppCompatTextView>(R.id.tv_subsidy_type).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (currBean != null && currBean!!.listType.isNotEmpty()) {
                    showSubsidyTypeDialog()
                } else {
                    onInputSubsidyListener?.loadSubsidyType(position, currBean)
                }
            }
        })
        findViewById<AppCompatTextView>(R.id.tv_subsidy_direction).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showSubsidyDirectionDialog()
            }
        })
        findViewById<AppCompatTextView>(R.id.tv_subsidy_project).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showSubsidyProjectDialog()
            }
        })
        findViewById<AppCompatEditText>(R.id.et_subsidy_money).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // A third decimal is cut by deleting one character. Changing the Editable runs this
            // watcher again, and that later run stores the money. For "12.345", dotIdx is 2 and 6
            // - 2 - 1 = 3 > 2, so index 5 is deleted, leaving "12.34"; the next run stores 12.34.
            // Longer pastes lose one extra digit on each run until two decimals remain.
            override fun afterTextChanged(s: Editable?) {
                var inputStr = s?.toString() ?: "0"
                if (StringUtil.isMoneyStr(inputStr)) {
                    var dotIdx = inputStr.indexOf(".")
                    if (dotIdx >= 0 && inputStr.length - dotIdx - 1 > 2) {
                        // 最多保留两位小数，删除第三位小数
                        s?.delete(dotIdx + 3, dotIdx + 4)
                    } else {
                        currBean?.money = inputStr.toDouble()
                        onInputSubsidyListener?.onMoneyChange(position, currBean)
                    }
                } else {
                    currBean?.money = 0.0
                    onInputSubsidyListener?.onMoneyChange(position, currBean)
                }
            }
        })
        findViewById<AppCompatEditText>(R.id.et_subsidy_remark).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Only the remark is updated here, with no listener call. A null Editable stores
                // an empty remark.
                currBean?.let {
                    val inputStr = s?.toString() ?: ""
                    currBean?.remark = inputStr
                }
            }
        })
    }

    /**
     * Only reached from the type click when currBean is non-null and listType is non-empty, so the
     * !! below holds. Items are labelled by each type's value, with null shown as empty, and they
     * keep listType's order, so which indexes listType directly.
     */
    private fun showSubsidyTypeDialog() {
        val codeList = ArrayList<String>()
        currBean!!.run {
            for (subsidyType in listType) {
                codeList.add(subsidyType.value ?: "")
            }
        }
        MaterialDialog.Builder(mContext).titleColorRes(R.color.colorTitle).title("请选择调整类型")
                .items(codeList).itemsColorRes(R.color.colorSubTitle).itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        var bean = currBean?.listType?.get(which)
                        // A missing key is treated as a subsidy.
                        var subType = bean?.key ?: SubsidyType.SUBSIDY.key
                        // The generic "other" type is never stored as chosen. It becomes
                        // OTHER_ADD, and the direction row is shown so the user can switch it to
                        // subtract, while the type label still shows OTHER's text.
                        if (subType == SubsidyType.OTHER.key) {
                            findViewById<LinearLayout>(R.id.layout_subsidy_direction).visibility = View.VISIBLE
                            findViewById<View>(R.id.line_subsidy_direction).visibility = View.VISIBLE
                            currBean?.type = SubsidyType.OTHER_ADD.key
                            currBean?.typeName = SubsidyType.OTHER_ADD.value
                            findViewById<AppCompatTextView>(R.id.tv_subsidy_type).setText(SubsidyType.OTHER.value)
                            findViewById<AppCompatTextView>(R.id.tv_subsidy_direction).setText(SubsidyType.OTHER_ADD.value)
                            currBean?.projectName = ""
                            findViewById<AppCompatTextView>(R.id.tv_subsidy_project).setText("")
                        } else {
                            findViewById<LinearLayout>(R.id.layout_subsidy_direction).visibility = View.GONE
                            findViewById<View>(R.id.line_subsidy_direction).visibility = View.GONE
                            currBean?.type = subType
                            currBean?.typeName = bean?.value
                            findViewById<AppCompatTextView>(R.id.tv_subsidy_type).setText(bean?.value)
                            // The project is cleared on every type change because the project list
                            // depends on the type.
                            currBean?.projectName = ""
                            findViewById<AppCompatTextView>(R.id.tv_subsidy_project).setText("")
                        }
                        onInputSubsidyListener?.onMoneyChange(position, currBean)
                    }

                }).show()
    }

    /**
     * The list order fixes the meaning of which: 0 is OTHER_ADD and 1 is OTHER_SUBTRACT. Any value
     * other than 1 falls to add.
     */
    private fun showSubsidyDirectionDialog() {
        val codeList = ArrayList<String>()
        codeList.add(SubsidyType.OTHER_ADD.value)
        codeList.add(SubsidyType.OTHER_SUBTRACT.value)
        MaterialDialog.Builder(mContext).titleColorRes(R.color.colorTitle).title("请选择调整方向")
                .items(codeList).itemsColorRes(R.color.colorSubTitle).itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        if (which == 1) {
                            currBean?.type = SubsidyType.OTHER_SUBTRACT.key
                            currBean?.typeName = SubsidyType.OTHER_SUBTRACT.value
                        } else {
                            currBean?.type = SubsidyType.OTHER_ADD.key
                            currBean?.typeName = SubsidyType.OTHER_ADD.value
                        }
                        findViewById<AppCompatTextView>(R.id.tv_subsidy_direction).setText(text)
                        // The project is cleared because add and subtract draw projects from
                        // different lists.
                        currBean?.projectName = ""
                        findViewById<AppCompatTextView>(R.id.tv_subsidy_project).setText("")
                        onInputSubsidyListener?.onMoneyChange(position, currBean)
                    }

                }).show()
    }

    /**
     * A null entry or null type falls back to OTHER, and so does a plain OTHER type. Each of these
     * stops with a toast, because projects only exist for a resolved type.
     */
    private fun showSubsidyProjectDialog() {
        var subType = currBean?.type ?: SubsidyType.OTHER.key
        if (subType == SubsidyType.OTHER.key) {
            QToast.show(mContext, "请先选择调整类型")
            return
        }
        // Each resolved type picks its own project list. An unknown type uses the subsidy list,
        // and a null list counts as empty.
        var codeList = if (subType == SubsidyType.SUBSIDY.key) {
            currBean?.listSubsidy ?: ArrayList<String>()
        } else if (subType == SubsidyType.DEDUCTION.key) {
            currBean?.listDeduction ?: ArrayList<String>()
        } else if (subType == SubsidyType.OTHER_ADD.key) {
            currBean?.listOtherAdd ?: ArrayList<String>()
        } else if (subType == SubsidyType.OTHER_SUBTRACT.key) {
            currBean?.listOtherSubtract ?: ArrayList<String>()
        } else {
            currBean?.listSubsidy ?: ArrayList<String>()
        }
        if (codeList.isEmpty()) {
            QToast.show(mContext, "暂无科目可选")
            return
        }
        MaterialDialog.Builder(mContext).titleColorRes(R.color.colorTitle).title("请选择科目")
                .items(codeList).itemsColorRes(R.color.colorSubTitle).itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        // Choosing a project stores its text and updates the label but does not
                        // call the listener.
                        currBean?.projectName = text.toString()
                        findViewById<AppCompatTextView>(R.id.tv_subsidy_project).setText(text.toString())
                    }

                }).show()
    }

    /**
     * currBean and position are set before any setText call. The amount and remark watchers fire
     * during those calls, so they write to the new entry and report the new position.
     */
    fun bindData(bean: InputSubsidyBean, position: Int) {
        this.currBean = bean
        this.position = position
        findViewById<AppCompatTextView>(R.id.tv_subsidy_type).setText(bean.typeName)
        if (bean.type == SubsidyType.OTHER_ADD.key) {
            findViewById<LinearLayout>(R.id.layout_subsidy_direction).visibility = View.VISIBLE
            findViewById<View>(R.id.line_subsidy_direction).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_subsidy_direction).setText(SubsidyType.OTHER_ADD.value)
        } else if (bean.type == SubsidyType.OTHER_SUBTRACT.key) {
            findViewById<LinearLayout>(R.id.layout_subsidy_direction).visibility = View.VISIBLE
            findViewById<View>(R.id.line_subsidy_direction).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_subsidy_direction).setText(SubsidyType.OTHER_SUBTRACT.value)
        } else if (bean.type == SubsidyType.OTHER.key) {
            // A stored OTHER type with a non-blank name is turned into OTHER_ADD here. The type
            // label keeps the name set above.
            if (StringUtil.isNotBlank(bean.typeName)) {
                findViewById<LinearLayout>(R.id.layout_subsidy_direction).visibility = View.VISIBLE
                findViewById<View>(R.id.line_subsidy_direction).visibility = View.VISIBLE
                currBean?.type = SubsidyType.OTHER_ADD.key
                currBean?.typeName = SubsidyType.OTHER_ADD.value
                findViewById<AppCompatTextView>(R.id.tv_subsidy_direction).setText(SubsidyType.OTHER_ADD.value)
            } else {
                findViewById<LinearLayout>(R.id.layout_subsidy_direction).visibility = View.GONE
                findViewById<View>(R.id.line_subsidy_direction).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_subsidy_direction).visibility = View.GONE
            findViewById<View>(R.id.line_subsidy_direction).visibility = View.GONE
        }
        // A positive amount is shown with two decimals in US format, so 12.5 shows "12.50", and
        // the watcher reads it back as 12.5. Zero or less leaves the field empty.
        if (bean.money > 0) {
            findViewById<AppCompatEditText>(R.id.et_subsidy_money).setText(String.format(Locale.US, "%.2f", bean.money))
        } else {
            findViewById<AppCompatEditText>(R.id.et_subsidy_money).setText("")
        }
        findViewById<AppCompatTextView>(R.id.tv_subsidy_project).setText(bean.projectName)
        findViewById<AppCompatEditText>(R.id.et_subsidy_remark).setText(bean.remark)
    }

    /**
     * Implemented by the host. loadSubsidyType asks it to supply type options. onMoneyChange
     * reports type, direction and amount changes; project and remark changes are not reported.
     */
    interface OnInputSubsidyListener {
        fun loadSubsidyType(position : Int, bean : InputSubsidyBean?)
        fun onMoneyChange(position : Int, bean : InputSubsidyBean?)
    }
}
