/*
 * Exercises MaterialDialog built through its Builder. Text lands in the expected views, a positive
 * tap calls onPositive and closes, and a negative tap closes without that callback. A list item
 * tap reports index and text, and a single-choice list closes only when its callback returns true.
 * Each dialog is shown, then the main looper is idled before its views are read or clicked.
 */
package com.qcloud.qclib.materialdesign.dialogs

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.qcloud.qclib.R
import com.qcloud.qclib.materialdesign.enums.DialogAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MaterialDialogTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Runs pending main-thread work so the shown dialog's views are in place.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun buttonsCallBackThenClose() {
        val actions = ArrayList<DialogAction>()
        val dialog = MaterialDialog.Builder(activity)
            .title("提示")
            .content("确定退出登录？")
            .negativeText(R.string.btn_cancel)
            .positiveText(R.string.btn_ok)
            .onPositive { _, which -> actions.add(which) }
            .show()
        idle()
        assertEquals("确定退出登录？", dialog.findViewById<TextView>(R.id.md_content).text.toString())
        // The positive label comes from the R.string.btn_ok resource, not from literal text.
        assertEquals("确定", dialog.findViewById<TextView>(R.id.md_positive).text.toString())

        dialog.findViewById<View>(R.id.md_positive).performClick()
        assertEquals(listOf(DialogAction.POSITIVE), actions)
        assertFalse(dialog.isShowing)

        // 取消没有回调也会关闭
        val other = MaterialDialog.Builder(activity).content("再试").negativeText("取消").onPositive { _, which -> actions.add(which) }.show()
        idle()
        other.findViewById<View>(R.id.md_negative).performClick()
        // Still one action: the negative tap did not reach the onPositive handler.
        assertEquals(1, actions.size)
        assertFalse(other.isShowing)
    }

    @Test
    fun itemTapGivesIndexAndText() {
        var picked = ""
        val dialog = MaterialDialog.Builder(activity)
            .title("请选择")
            .items(listOf("男", "女"))
            .itemsCallback { _, _, which, text -> picked = "$which $text" }
            .show()
        idle()
        val items = dialog.findViewById<LinearLayout>(R.id.md_items)
        items.getChildAt(1).performClick()

        assertEquals("1 女", picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun singleChoiceClosesOnlyWhenCallbackAgrees() {
        var accept = false
        val picks = ArrayList<Int>()
        val dialog = MaterialDialog.Builder(activity)
            .items("是", "否")
            .itemsCallbackSingleChoice(0) { _, _, which, _ -> picks.add(which); accept }
            .show()
        idle()
        val items = dialog.findViewById<LinearLayout>(R.id.md_items)
        // The callback returns accept, still false here, so the tap checks the radio button but
        // leaves the dialog open.
        items.getChildAt(1).performClick()
        assertTrue(dialog.isShowing)
        assertTrue((items.getChildAt(1) as RadioButton).isChecked)

        accept = true
        items.getChildAt(0).performClick()
        // Both taps reached the callback; only the second, returning true, closed the dialog.
        assertEquals(listOf(1, 0), picks)
        assertFalse(dialog.isShowing)
    }
}
