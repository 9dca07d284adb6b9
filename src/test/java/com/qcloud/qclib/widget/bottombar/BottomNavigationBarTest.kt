/*
 * Builds a three-tab BottomNavigationBar in a live activity and records each listener callback as
 * a string, so both the order and the kind of events can be compared with a list. Each tab is a
 * child view in item order, and the test reads each tab's selection state from that child's
 * isSelected.
 */
package com.qcloud.qclib.widget.bottombar

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.qcloud.qclib.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BottomNavigationBarTest {

    @Test
    fun selectingTabsMarksThemAndCallsBack() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val bar = BottomNavigationBar(activity)
        val events = ArrayList<String>()
        bar.setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int) { events.add("selected $position") }
            override fun onTabUnselected(position: Int) { events.add("unselected $position") }
            override fun onTabReselected(position: Int) { events.add("reselected $position") }
        })
        // Every tab uses the same icons; only the title resource differs. setInactiveIconResource
        // returns the item, so its result can go straight into addItem.
        val item = { title: Int -> BottomNavigationItem(R.mipmap.sup_ic_001, title).setInactiveIconResource(R.mipmap.icon_no_data) }
        // setFirstSelectedPosition is set before initialise, which creates the child views the
        // test reads afterwards.
        bar.addItem(item(R.string.btn_ok)).addItem(item(R.string.btn_cancel)).addItem(item(R.string.btn_call))
            .setFirstSelectedPosition(1)
            .initialise()

        // 起始项选中但不回调
        assertEquals(listOf(false, true, false), (0..2).map { bar.getChildAt(it).isSelected })
        // The starting selection fires no callback.
        assertEquals(emptyList<String>(), events)

        bar.getChildAt(2).performClick()
        // A second click on the tab that is already selected reports reselected, not selected.
        bar.getChildAt(2).performClick()
        // With false, the selection moves to tab 0 but no callback is recorded.
        bar.selectTab(0, false)

        assertEquals(listOf("unselected 1", "selected 2", "reselected 2"), events)
        assertEquals(listOf(true, false, false), (0..2).map { bar.getChildAt(it).isSelected })
        val title = bar.getChildAt(0).findViewById<TextView>(R.id.tv_tab_title)
        assertEquals("确定", title.text.toString())
        // The selected tab's title takes the active colour.
        assertEquals(ContextCompat.getColor(activity, R.color.qc_bottom_bar_active), title.currentTextColor)

        // 清空后重新加项不会叠加
        bar.clearAll()
        bar.addItem(item(R.string.btn_ok)).initialise()
        // clearAll removes the old child views, so only the one new tab remains.
        assertEquals(1, bar.childCount)
    }
}
