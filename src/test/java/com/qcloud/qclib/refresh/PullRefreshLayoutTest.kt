/*
 * Drives a PullRefreshLayout wrapping a 50-row RecyclerView under Robolectric and counts how often
 * its refresh and load-more callbacks fire. The init block builds the list, makes the layout the
 * activity's content and registers a listener that only increments refreshes and loads. It then
 * drains the main looper. Each test triggers a refresh or scrolls to the end, idles the looper,
 * and checks the counters against the finish calls that reset the layout's state.
 */
package com.qcloud.qclib.refresh

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshLoadMoreListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PullRefreshLayoutTest {

    /**
     * The activity is fully set up before the layout is built, so the views get a context that
     * already has a window.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val layout = PullRefreshLayout(activity)
    private val list = RecyclerView(activity)
    private var refreshes = 0
    private var loads = 0

    init {
        list.layoutManager = LinearLayoutManager(activity)
        // Fifty rows of 100 px each give the list content to scroll through and a real end to
        // reach.
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 100 }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = "行 $position"
            }

            override fun getItemCount() = 50
        }
        layout.addView(list)
        activity.setContentView(layout)
        layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshes++
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loads++
            }
        })
        // Runs pending main-thread work so the list has been laid out before any test scrolls it.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** 往上一点再滑到底 */
    private fun scrollToEnd() {
        // Moving up first makes the following downward scroll a real movement even when the list
        // already sits at the bottom, so each call reaches the end afresh.
        list.scrollBy(0, -300)
        list.scrollBy(0, 100_000)
        idle()
    }

    @Test
    fun autoRefreshCallsOnRefreshUntilFinished() {
        layout.autoRefresh()
        // autoRefresh does not call onRefresh synchronously; the callback only arrives once the
        // looper runs.
        assertEquals(0, refreshes)
        idle()

        assertEquals(1, refreshes)
        assertTrue(layout.isRefreshing)
        layout.finishRefresh()
        assertFalse(layout.isRefreshing)
    }

    @Test
    fun loadMoreAtEndStopsWithNoMoreData() {
        scrollToEnd()
        assertEquals("加载更多要先允许", 0, loads)

        // Load-more is off by default, as the assertion above shows, so it has to be enabled
        // before the end of the list triggers it.
        layout.setEnableLoadMore(true)
        scrollToEnd()
        scrollToEnd()
        // Two scrolls give one load: reaching the end again while a load is still running does not
        // trigger another.
        assertEquals("加载中不重复触发", 1, loads)

        layout.finishLoadMore()
        scrollToEnd()
        assertEquals(2, loads)

        // After no-more-data is set, reaching the end no longer calls onLoadMore.
        layout.finishLoadMoreWithNoMoreData(true)
        scrollToEnd()
        assertEquals("没有更多数据后不再加载", 2, loads)

        // Passing false clears the no-more-data state, so the next scroll to the end loads again
        // and the count becomes 3.
        layout.finishRefreshWithNoMoreData(false)
        scrollToEnd()
        assertEquals(3, loads)
    }
}
