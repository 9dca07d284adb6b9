/*
 * Shows a CustomBanner of two strings in an activity, moves its ViewPager to the second page and
 * clicks that page's view. It expects the click listener to get that page's position and item.
 * createView builds a bare TextView for each page and updateUi fills it with the item, which is
 * how the test finds the page by its text.
 */
package com.qcloud.qclib.widget.customview.banner

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/**
 * 轮播：每条数据一页，点一页回传那一页的数据
 */
@RunWith(RobolectricTestRunner::class)
class CustomBannerTest {

    @Test
    fun clickingAPageGivesItsItem() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = CustomBanner<String>(activity)
        activity.setContentView(banner)
        banner.setPages(object : ViewCreator<String> {
            override fun createView(context: Context, position: Int): View = TextView(context)

            override fun updateUi(context: Context, view: View, position: Int, data: String) {
                (view as TextView).text = data
            }
        })
        var clicked: String? = null
        banner.setOnPageClickListener(object : OnPageClickListener<String> {
            override fun onPageClick(position: Int, t: String) {
                clicked = "$position:$t"
            }
        })
        banner.replaceData(listOf("甲", "乙"))
        // The banner's first child is its ViewPager.
        val pager = banner.getChildAt(0) as ViewPager
        pager.currentItem = 1
        // Drains the main looper so the pager has handled the page change before its children are
        // searched.
        ShadowLooper.idleMainLooper()
        // The page is found by its text, so the test does not rely on the order in which the pager
        // added its children.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) as TextView }.first { it.text == "乙" }
        page.performClick()
        // The callback gets position 1 together with that page's item.
        assertEquals("1:乙", clicked)
    }
}
