/*
 * Builds a dialog from the settings collected by Builder. onCreate binds title, content, buttons
 * and list items from those settings, hiding any part whose text is null or whose list is empty. A
 * plain list reports a tap through ListCallback. A single-choice list tracks selectedIndex and
 * reports it either on a row tap, when there is no positive button, or on a positive tap.
 * Builder.show creates and shows a new dialog on each call.
 */
package com.qcloud.qclib.materialdesign.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.qcloud.qclib.R
import com.qcloud.qclib.materialdesign.enums.DialogAction

/**
 * 提示/选择对话框：标题、内容、列表项和确定/取消按钮，由 Builder 组装。
 * 点按钮先回调再关闭；点列表项回调后关闭；单选列表在回调返回 true 时关闭。
 */
class MaterialDialog private constructor(private val builder: Builder) : Dialog(builder.context, R.style.QcMaterialDialog) {

    /** 单选列表当前选中的位置 */
    private var selectedIndex: Int = builder.selectedIndex

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cancel flags are applied on creation from the builder. Changing the builder after
        // show has no effect on them.
        setContentView(R.layout.qc_dialog_material)
        setCancelable(builder.cancelable)
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside)

        // These IDs must exist in qc_dialog_material, or the !! throws. A color resource of 0
        // keeps the layout's own color.
        bindText(findViewById(R.id.md_title)!!, builder.title, builder.titleColorRes)
        bindText(findViewById(R.id.md_content)!!, builder.content, builder.contentColorRes)
        bindButton(findViewById(R.id.md_positive)!!, builder.positiveText, DialogAction.POSITIVE)
        bindButton(findViewById(R.id.md_negative)!!, builder.negativeText, DialogAction.NEGATIVE)
        // The button bar is hidden only when neither button has text.
        findViewById<View>(R.id.md_buttons)!!.visibility =
            if (builder.positiveText == null && builder.negativeText == null) View.GONE else View.VISIBLE
        bindItems(findViewById(R.id.md_items)!!)
    }

    private fun bindText(view: TextView, text: CharSequence?, @ColorRes colorRes: Int) {
        view.text = text
        view.visibility = if (text == null) View.GONE else View.VISIBLE
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(context, colorRes))
        }
    }

    /**
     * Listeners are attached even to hidden buttons. On a positive tap, onPositive runs first and
     * the single-choice callback runs second.
     */
    private fun bindButton(view: TextView, text: CharSequence?, action: DialogAction) {
        view.text = text
        view.visibility = if (text == null) View.GONE else View.VISIBLE
        view.setOnClickListener {
            when (action) {
                DialogAction.POSITIVE -> {
                    builder.onPositive?.onClick(this, action)
                    // 有确定按钮的单选列表，在确定时回调选中项
                    val single = builder.singleChoiceCallback
                    // With nothing selected (-1) or an index out of range, the single-choice
                    // callback is skipped and the dialog closes. A false return from the callback
                    // keeps it open, even though onPositive has already run.
                    if (single != null && selectedIndex in builder.items.indices) {
                        if (!single.onSelection(this, it, selectedIndex, builder.items[selectedIndex])) {
                            return@setOnClickListener
                        }
                    }
                }
                DialogAction.NEGATIVE -> builder.onNegative?.onClick(this, action)
            }
            dismiss()
        }
    }

    /**
     * Each call appends new rows, so this runs once from onCreate. The row layouts must have a
     * TextView root. Only RadioButton rows are given a checked state.
     */
    private fun bindItems(container: LinearLayout) {
        container.visibility = if (builder.items.isEmpty()) View.GONE else View.VISIBLE
        val inflater = LayoutInflater.from(context)
        val single = builder.singleChoiceCallback != null
        val layout = if (single) R.layout.qc_dialog_item_single else R.layout.qc_dialog_item
        builder.items.forEachIndexed { which, text ->
            val itemView = inflater.inflate(layout, container, false) as TextView
            itemView.text = text
            if (builder.itemsColorRes != 0) {
                itemView.setTextColor(ContextCompat.getColor(context, builder.itemsColorRes))
            }
            if (itemView is RadioButton) {
                itemView.isChecked = which == selectedIndex
            }
            itemView.setOnClickListener { onItemClick(container, it, which, text) }
            container.addView(itemView)
        }
    }

    /**
     * A plain list calls listCallback and always closes. A single-choice list moves the selection
     * and updates every radio row to match.
     */
    private fun onItemClick(container: LinearLayout, itemView: View, which: Int, text: CharSequence) {
        val single = builder.singleChoiceCallback
        if (single == null) {
            builder.listCallback?.onSelection(this, itemView, which, text)
            dismiss()
            return
        }
        selectedIndex = which
        for (i in 0 until container.childCount) {
            (container.getChildAt(i) as? RadioButton)?.isChecked = i == which
        }
        // 没有确定按钮时，选中即回调
        if (builder.positiveText == null && single.onSelection(this, itemView, which, text)) {
            dismiss()
        }
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda.
     */
    fun interface SingleButtonCallback {
        fun onClick(dialog: MaterialDialog, which: DialogAction)
    }

    fun interface ListCallback {
        fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence)
    }

    fun interface ListCallbackSingleChoice {
        /** 返回 true 时关闭对话框 */
        fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence): Boolean
    }

    /** context 须为界面(Activity)的，调用处常传入可为空的 mContext */
    class Builder(context: Context?) {
        /**
         * A null context throws IllegalArgumentException with this message when the Builder is
         * constructed.
         */
        val context: Context = requireNotNull(context) { "MaterialDialog 需要 Context" }

        internal var title: CharSequence? = null
        internal var content: CharSequence? = null
        internal var positiveText: CharSequence? = null
        internal var negativeText: CharSequence? = null
        internal var titleColorRes = 0
        internal var contentColorRes = 0
        internal var itemsColorRes = 0
        internal var items: List<CharSequence> = emptyList()
        internal var listCallback: ListCallback? = null
        internal var singleChoiceCallback: ListCallbackSingleChoice? = null
        /**
         * -1 means no initial selection. It is read only by single-choice lists.
         */
        internal var selectedIndex = -1
        internal var onPositive: SingleButtonCallback? = null
        internal var onNegative: SingleButtonCallback? = null
        internal var cancelable = true
        internal var canceledOnTouchOutside = true

        fun title(title: CharSequence?): Builder = apply { this.title = title }

        fun title(@StringRes titleRes: Int): Builder = title(context.getText(titleRes))

        fun titleColorRes(@ColorRes colorRes: Int): Builder = apply { titleColorRes = colorRes }

        fun content(content: CharSequence?): Builder = apply { this.content = content }

        fun content(@StringRes contentRes: Int): Builder = content(context.getText(contentRes))

        fun contentColorRes(@ColorRes colorRes: Int): Builder = apply { contentColorRes = colorRes }

        fun positiveText(text: CharSequence?): Builder = apply { positiveText = text }

        fun positiveText(@StringRes textRes: Int): Builder = positiveText(context.getText(textRes))

        fun negativeText(text: CharSequence?): Builder = apply { negativeText = text }

        fun negativeText(@StringRes textRes: Int): Builder = negativeText(context.getText(textRes))

        /**
         * The collection is copied into a new list, so later changes to it are not seen.
         */
        fun items(collection: Collection<CharSequence>): Builder = apply { items = collection.toList() }

        fun items(vararg items: CharSequence): Builder = apply { this.items = items.toList() }

        fun itemsColorRes(@ColorRes colorRes: Int): Builder = apply { itemsColorRes = colorRes }

        /**
         * This and itemsCallbackSingleChoice exclude each other, and the last call wins.
         */
        fun itemsCallback(callback: ListCallback): Builder = apply {
            listCallback = callback
            singleChoiceCallback = null
        }

        /** 单选列表，selectedIndex 为起初选中的位置(-1 为不选) */
        fun itemsCallbackSingleChoice(selectedIndex: Int, callback: ListCallbackSingleChoice): Builder = apply {
            this.selectedIndex = selectedIndex
            singleChoiceCallback = callback
            listCallback = null
        }

        fun onPositive(callback: SingleButtonCallback): Builder = apply { onPositive = callback }

        fun onNegative(callback: SingleButtonCallback): Builder = apply { onNegative = callback }

        fun cancelable(cancelable: Boolean): Builder = apply { this.cancelable = cancelable }

        fun canceledOnTouchOutside(canceled: Boolean): Builder = apply { canceledOnTouchOutside = canceled }

        /**
         * The dialog keeps a reference to this builder and reads its fields in onCreate.
         */
        fun show(): MaterialDialog = MaterialDialog(this).also { it.show() }
    }
}
