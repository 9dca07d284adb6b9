/*
 * Checks, under Robolectric, that an IndicatorViewPager keeps a FixedIndicatorView and a ViewPager
 * in step through an IndicatorFragmentPagerAdapter. The test builds a real activity, stacks the
 * indicator above the pager, attaches a text-colour transition listener and then drives the pair
 * from both sides: it clicks a tab, moves the pager and changes the adapter's titles. After each
 * step the main looper is idled, so posted work runs before the asserts read tab selection, tab
 * colour, pager position and the adapter's current fragment.
 */
package com.qcloud.qclib.widget.viewpager.indicator

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IndicatorViewPagerTest {

    /**
     * The tab count follows the mutable titles list, so adding a title and notifying grows the
     * tabs. pages keeps one Fragment per position so that identities can be compared later.
     */
    private class TabsAdapter(fm: FragmentManager) : IndicatorFragmentPagerAdapter(fm) {
        val titles = mutableListOf("待接单", "运输中", "已签收")
        val pages = HashMap<Int, Fragment>()

        override fun getCount() = titles.size

        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
            // Reuses the recycled view when it is a TextView and otherwise creates one. This is
            // the only view type returned, which is why the test can cast every indicator child to
            // TextView.
            val tab = convertView as? TextView ?: TextView(container.context)
            tab.text = titles[position]
            return tab
        }

        /**
         * getOrPut returns the same Fragment for a position on every call, which is what makes the
         * assertSame against pages[2] meaningful.
         */
        override fun getFragmentForPage(position: Int): Fragment = pages.getOrPut(position) { Fragment() }
    }

    @Test
    fun tabsAndPagesFollowEachOther() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val indicator = FixedIndicatorView(activity)
        // Fragments are attached to a container by id, so the pager gets a unique one.
        val pager = ViewPager(activity).apply { id = View.generateViewId() }
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(indicator, LinearLayout.LayoutParams(-1, 100))
            addView(pager, LinearLayout.LayoutParams(-1, 600))
        })
        // RED is the selected colour and GRAY the unselected one, as the asserts on tab 0 before
        // and after the click show.
        indicator.onTransitionListener = OnTransitionTextListener().setColor(Color.RED, Color.GRAY)
        val indicatorViewPager = IndicatorViewPager(indicator, pager)
        val adapter = TabsAdapter(activity.supportFragmentManager)
        indicatorViewPager.adapter = adapter
        // Runs the layout and fragment work posted by attaching the adapter. Without it the tabs
        // and the first page may not exist yet.
        shadowOf(Looper.getMainLooper()).idle()

        fun tab(i: Int) = indicator.getChildAt(i) as TextView
        assertEquals(3, indicator.childCount)
        assertEquals(Color.RED, tab(0).currentTextColor)

        // 点标签翻到该页，选中的标签变色
        tab(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        // Exactly one tab is selected at a time, so clicking tab 2 also cleared tab 0.
        assertEquals(listOf(false, false, true), (0..2).map { tab(it).isSelected })
        assertEquals(Color.GRAY, tab(0).currentTextColor)
        assertSame(adapter.pages[2], adapter.currentFragment)

        // 翻页时标签跟着选中
        pager.setCurrentItem(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, indicator.currentItem)
        assertEquals(Color.RED, tab(1).currentTextColor)

        // 标题变了，标签随之重建
        adapter.titles.add("已取消")
        // No idle follows, so the asserts expect the tabs to be rebuilt synchronously, going from
        // 3 to 4.
        adapter.notifyDataSetChanged()
        assertEquals(4, indicator.childCount)
        assertEquals("已取消", tab(3).text.toString())
    }
}
