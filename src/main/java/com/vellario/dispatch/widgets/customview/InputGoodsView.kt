/*
 * Holds the editable form row for one goods entry and writes every edit straight into the bound
 * ReceiveInfoBean. bindData must run first, because it sets the bean and row position that all
 * handlers use. It also decides which fields stay editable once a task exists. Tapping type or
 * unit opens a picker built from the bean's option list. If that list is empty, the listener is
 * asked to load it, with the row position so the host knows which row asked. A tap on the switch
 * is passed to the listener.
 */
package com.vellario.dispatch.widgets.customview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View

import com.vellario.common.beans.ReceiveInfoBean
import com.vellario.dispatch.R
import com.qcloud.qclib.base.BaseLinearLayout
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.layout_dispatch_input_goods_info.view.*

class InputGoodsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BaseLinearLayout(context, attrs, defStyleAttr) {
    /**
     * 数据相关数据
     */
    private var position = 0
    // This stays null until bindData runs. The handlers use safe calls, so edits made before
    // binding are dropped and the listener receives a null bean.
    private var currBean: ReceiveInfoBean? = null
    // When this is null, load requests and switch taps do nothing.
    var onInputGoodsListener: OnInputGoodsListener? = null

    override fun getViewId(): Int = R.layout.layout_dispatch_input_goods_info

    override fun initViewAndData() {
        // The label and its arrow share this logic, so either one opens the picker, or requests
        // the options when listType is empty.
        tv_goods_type.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (currBean?.listType.isNullOrEmpty()) {
                    onInputGoodsListener?.loadGoodsType(position, currBean)
                } else {
                    showGoodsTypeDialog()
                }
            }
        })
        iv_type_right_in.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (currBean?.listType.isNullOrEmpty()) {
                    onInputGoodsListener?.loadGoodsType(position, currBean)
                } else {
                    showGoodsTypeDialog()
                }
            }
        })
        // The unit label and arrow follow the same rule, using listUnit instead of listType.
        tv_goods_unit.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (currBean?.listUnit.isNullOrEmpty()) {
                    onInputGoodsListener?.loadGoodsUnit(position, currBean)
                } else {
                    showGoodsUnitDialog()
                }
            }
        })
        iv_unit_right_in.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (currBean?.listUnit.isNullOrEmpty()) {
                    onInputGoodsListener?.loadGoodsUnit(position, currBean)
                } else {
                    showGoodsUnitDialog()
                }
            }
        })
        et_goods_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is stored as an empty string. This watcher also fires from
                // setText in bindData and writes the bound name back into the same bean.
                currBean?.goodsName = s?.toString() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        et_goods_num.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = s?.toString()
                // An empty field sets goodsNum to 0.0. Other input rejected by isMoneyStr leaves
                // goodsNum at its previous value rather than clearing it.
                if (str.isNullOrEmpty()) {
                    currBean?.goodsNum = 0.0
                } else if (StringUtil.isMoneyStr(str)) {
                    // The non-null assertion holds because an empty or null string was handled
                    // above. For example, input "12.5" stores 12.5.
                    currBean?.goodsNum = str!!.toDouble()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        iv_switch.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                onInputGoodsListener?.onSetMonitor(position, currBean)
            }
        })
    }

    /**
     * 显示货物类型弹框
     */
    private fun showGoodsTypeDialog() {
        // Null values are shown as empty strings so each dialog index still matches listType,
        // which onSelection reads back by `which`. This method is reached only when listType is
        // non-empty.
        val list = ArrayList<String>()
        currBean!!.listType.forEach {
            list.add(it.value ?: "")
        }
        MaterialDialog.Builder(mContext)
                .titleColorRes(R.color.colorTitle)
                .title("请选择货物类型")
                .items(list)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        currBean?.goodsTypeId = currBean!!.listType[which].key.toString()
                        currBean?.goodsTypeName = currBean!!.listType[which].value
                        tv_goods_type.text = currBean!!.listType[which].value
                    }
                })
                .show()
    }

    /**
     * 显示货物单位弹框
     */
    private fun showGoodsUnitDialog() {
        val list = ArrayList<String>()
        currBean!!.listUnit.forEach {
            list.add(it.value ?: "")
        }
        MaterialDialog.Builder(mContext)
                .titleColorRes(R.color.colorTitle)
                .title("请选择货物单位")
                .items(list)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        // Only the unit's value text is stored; its key is not kept.
                        val unit = currBean!!.listUnit[which].value
                        currBean?.goodsUnit = unit
                        tv_goods_unit.text = unit
                    }
                })
                .show()
    }

    /**
     * 绑定数据
     */
    fun bindData(bean: ReceiveInfoBean, position: Int) {
        // The bean is assigned before the setText calls below, so the text watchers write into the
        // new bean rather than the previous one.
        this.currBean = bean
        this.position = position

        tv_goods_type.text = bean.goodsTypeName
        et_goods_name.setText(bean.goodsName)
        tv_goods_unit.text = bean.goodsUnit
        // Zero or negative quantities show an empty field. Once the watcher is attached, that
        // empty text sets goodsNum to 0.0, so a bound -2.0 becomes 0.0.
        if (bean.goodsNum > 0.0)
            et_goods_num.setText(bean.goodsNum.toString())
        else
            et_goods_num.setText("")
        // The drawable level picks the switch image from isMain.
        iv_switch.setImageLevel(bean.isMain)
        // With a task, the name stays editable only while it is blank. For example, isHasTask true
        // and goodsName "" gives an enabled field.
        et_goods_name.isEnabled = !bean.isHasTask || StringUtil.isBlank(bean.goodsName)
        // Turning clickability off after the listeners are set means a bean with a task cannot
        // open the type picker, and the arrow is hidden.
        if (!bean.isHasTask) {
            tv_goods_type.isClickable = true
            iv_type_right_in.visibility = View.VISIBLE
        } else {
            tv_goods_type.isClickable = false
            iv_type_right_in.visibility = View.GONE
        }
        // The unit is locked in the same way as the type when a task exists.
        if (!bean.isHasTask) {
            tv_goods_unit.isClickable = true
            iv_unit_right_in.visibility = View.VISIBLE
        } else {
            tv_goods_unit.isClickable = false
            iv_unit_right_in.visibility = View.GONE
        }
    }

    /**
     * 货物输入回调
     */
    interface OnInputGoodsListener {
        /**
         * Called when listType is empty. Position is the value passed to bindData.
         */
        fun loadGoodsType(position: Int, bean: ReceiveInfoBean?)
        fun loadGoodsUnit(position: Int, bean: ReceiveInfoBean?)
        fun onSetMonitor(position: Int, bean: ReceiveInfoBean?)
    }
}
