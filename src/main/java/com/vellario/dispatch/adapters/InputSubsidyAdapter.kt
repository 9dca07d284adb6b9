/*
 * Holds the subsidy entries being entered and binds each one to an InputSubsidyView, which gets
 * the entry, its position and the adapter's input listener. The refresh methods push shared choice
 * lists into every entry in place. The three totals walk the entries by type and sum their money
 * for the caller.
 */
package com.vellario.dispatch.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.SubsidyBean
import com.vellario.common.enums.SubsidyType
import com.vellario.dispatch.R
import com.vellario.dispatch.beans.InputSubsidyBean
import com.vellario.dispatch.widgets.customview.InputSubsidyView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class InputSubsidyAdapter(context: Context) : CommonRecyclerAdapter<InputSubsidyBean>(context) {

    /**
     * Handed to each row as it binds. Set it before rows bind, or rows bound earlier keep the old
     * listener until they are rebound.
     */
    var onInputSubsidyListener: InputSubsidyView.OnInputSubsidyListener? = null

    override fun getViewId(): Int {
        return R.layout.item_of_dispatch_input_subsidy
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        val layout_subsidy = holder.get<InputSubsidyView>(R.id.layout_input_subsidy)
        layout_subsidy.bindData(bean, position)
        layout_subsidy.onInputSubsidyListener = onInputSubsidyListener

        val delete = holder.get<AppCompatImageView>(R.id.iv_delete)
        // Delete taps only forward the bean and position; removing the entry is left to the
        // callback.
        delete.setOnClickListener { v ->
            onHolderClick?.onHolderClick(v, bean, position)
        }
    }

    /**
     * 更新补贴类型
     */
    fun refreshSubsidyType(list: List<KeyValueBean>) {
        for (subsidyBean in mList) {
            subsidyBean.listType.clear()
            subsidyBean.listType.addAll(list)
        }
    }

    /**
     * 更新补贴项目
     */
    fun refreshSubsidyProject(project: SubsidyBean) {
        for (subsidyBean in mList) {
            // When a project list is non-null, every entry gets that same list object, so a change
            // made through one entry shows in all of them. A null list gives each entry its own
            // new empty list.
            subsidyBean.listSubsidy = project.add ?: arrayListOf()
            subsidyBean.listDeduction = project.subtract ?: arrayListOf()
            subsidyBean.listOtherAdd = project.other_add ?: arrayListOf()
            subsidyBean.listOtherSubtract = project.other_subtract ?: arrayListOf()
        }
    }

    fun getTotalSubsidy(): Double {
        var totalSubsidy = 0.00
        mList.forEach { subsidy ->
            if (subsidy.type == SubsidyType.SUBSIDY.key)
                totalSubsidy += subsidy.money
        }
        return totalSubsidy
    }

    /**
     * Deductions are summed as positive amounts, and an empty list gives 0.0.
     */
    fun getTotalDeduction(): Double {
        var totalDeduction = 0.00
        mList.forEach { deduction ->
            if (deduction.type == SubsidyType.DEDUCTION.key)
                totalDeduction += deduction.money
        }
        return totalDeduction
    }

    fun getTotalOther(): Double {
        var totalOther = 0.00
        mList.forEach { other ->
            if (other.type == SubsidyType.OTHER_ADD.key)
                totalOther += other.money
            // Other additions raise the result and other subtractions lower it, so OTHER_ADD 10
            // and OTHER_SUBTRACT 4 give 6.0.
            if (other.type == SubsidyType.OTHER_SUBTRACT.key)
                totalOther -= other.money
        }
        return totalOther
    }
}
