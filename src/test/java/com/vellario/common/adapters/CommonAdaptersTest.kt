/*
 * Puts each shared list adapter into a RecyclerView inside a bare AppCompatActivity and checks the
 * rows it lays out. show() makes a new list the activity's content, attaches the adapter, fills it
 * with replaceList and idles the main looper so rows get bound. rows() then reads the laid-out
 * children in order. rows() reads the list from the latest show(), so a test that calls show()
 * again checks the new list.
 */
package com.vellario.common.adapters

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.widget.customview.StarView
import com.vellario.common.R
import com.vellario.common.beans.ComplaintTypeBean
import com.vellario.common.beans.DriverEvaluationBean
import com.vellario.common.beans.EvaluationBean
import com.vellario.common.beans.ReceiveGoodsInfoBean
import com.vellario.common.beans.WaybillProgressBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * 共用列表适配器里决定界面显示的规则：单选、按类型显示评价、收货点序号与压单、进度倒序与高亮
 */
@RunWith(RobolectricTestRunner::class)
class CommonAdaptersTest {

    /**
     * A fresh activity for each test.
     */
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Replaced on each show(); rows() and the helpers read whichever list is current.
     */
    private lateinit var list: RecyclerView

    /** 把适配器放进列表显示出来，返回各项的 View */
    private fun <T> show(adapter: CommonRecyclerAdapter<T>, items: List<T>): List<View> {
        // A new RecyclerView on each call, so repeated shows in one test never share rows.
        list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        activity.setContentView(list)
        list.adapter = adapter
        adapter.replaceList(items)
        // Idling the main looper lets the pending layout run, so childCount covers the bound rows.
        idle()
        return rows()
    }

    private fun rows(): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    private fun visible(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun complaintTypeKeepsOneSelection() {
        val adapter = ComplaintTypeAdapter(activity)
        // Three types with ids t0, t1 and t2.
        val types = listOf("货损", "延误", "态度").mapIndexed { i, name ->
            ComplaintTypeBean().apply { id = "t$i"; value = name }
        }
        show(adapter, types)

        // Selecting 1 and then 2 leaves only index 2 selected; the earlier choice is cleared.
        adapter.refreshSelect(1)
        adapter.refreshSelect(2)
        // Idles again so the rows rebind after the selection changes.
        idle()
        // The selection shows through the icon's drawable level: 1 when selected, 0 when not.
        val levels = rows().map { it.findViewById<ImageView>(R.id.iv_select).drawable.level }

        assertEquals("t2", adapter.selectItemId)
        assertEquals(listOf(0, 0, 1), levels)
        // The beans' own isSelect flags follow the selection too.
        assertEquals(listOf(false, false, true), types.map { it.isSelect })
        // -1 只清掉选中
        adapter.refreshSelect(-1)
        assertNull(adapter.selectItemId)
    }

    @Test
    fun evaluationRowShowsOnlyItsType() {
        val driver = EvaluationBean().apply {
            type = 1
            // A type 1 row carrying the driver's marks.
            this.driver = DriverEvaluationBean().apply { timely = 4; integrity = 5; quality = 3; score = 4.5 }
        }
        val consignor = EvaluationBean().apply { type = 2 }
        val waybill = EvaluationBean().apply { type = 3 }
        val rows = show(EvaluationAdapter(activity), listOf(driver, consignor, waybill))

        // For each row, lists which of the three evaluation layouts is visible.
        val shown = rows.map { row ->
            listOf(R.id.layout_driver, R.id.layout_consignor, R.id.layout_waybill).filter { visible(row, it) }
        }
        assertEquals(listOf(listOf(R.id.layout_driver), listOf(R.id.layout_consignor), listOf(R.id.layout_waybill)), shown)

        val driverView = rows[0].findViewById<View>(R.id.layout_driver)
        // The score 4.5 appears inside the 综合评分 text, and timely 4 gives both the 4分 text and a
        // star mark of 4.0.
        assertEquals("综合评分 4.5 分", text(driverView, R.id.tv_evaluation_point))
        assertEquals("4分", text(driverView, R.id.tv_in_time_point))
        assertEquals(4.0, driverView.findViewById<StarView>(R.id.star_in_time).mark.toDouble(), 0.0)
        // 没有评价内容的显示提示
        val consignorView = rows[1].findViewById<View>(R.id.layout_consignor)
        // A consignor evaluation with no content shows the tip and hides the evaluate layout.
        assertEquals(listOf(true, false), listOf(visible(consignorView, R.id.tv_tip), visible(consignorView, R.id.layout_evaluate)))
        val waybillView = rows[2].findViewById<View>(R.id.layout_waybill)
        assertEquals(listOf(true, false), listOf(visible(waybillView, R.id.tv_tip), visible(waybillView, R.id.list_evaluation)))
    }

    @Test
    fun receiveStopsShowIconOrIndexAndMonitoringForDispatcher() {
        // The user type is written to shared preferences before the adapter binds its rows.
        SharedUtil.writeInt("user_type", 4)
        val first = ReceiveGoodsInfoBean().apply { monitoringPoint = true }
        val rows = show(ReceiveGoodsInfoAdapter(activity), listOf(first, ReceiveGoodsInfoBean()))

        // With two stops and type 4, the monitoring button appears only on the stop whose
        // monitoringPoint is true.
        assertEquals(listOf(true, false), rows.map { visible(it, R.id.btn_monitoring_point) })
        // With more than one stop, each row shows the icon and hides the index.
        assertEquals(listOf(true, true), rows.map { visible(it, R.id.iv_receive) })
        assertEquals(listOf(false, false), rows.map { visible(it, R.id.tv_receive_index) })

        // 只有一个收货点：显示序号，不显示压单
        val single = show(ReceiveGoodsInfoAdapter(activity), listOf(first)).single()
        assertEquals(listOf(true, false, false), listOf(R.id.tv_receive_index, R.id.iv_receive, R.id.btn_monitoring_point).map { visible(single, it) })
        // The index is counted from 1.
        assertEquals("1", text(single, R.id.tv_receive_index))

        // 不是调度(4)时多个收货点也不显示压单
        SharedUtil.writeInt("user_type", 2)
        val driverRows = show(ReceiveGoodsInfoAdapter(activity), listOf(first, ReceiveGoodsInfoBean()))
        assertEquals(listOf(false, false), driverRows.map { visible(it, R.id.btn_monitoring_point) })
    }

    @Test
    fun progressCountsDownHighlightsLatestAndReportsPictureTap() {
        // Steps are given newest first.
        val steps = listOf(
            WaybillProgressBean().apply { name = "已签收"; imgs = "http://127.0.0.1/sign.png" },
            WaybillProgressBean().apply { name = "运输中" },
            WaybillProgressBean().apply { name = "已提货"; imgs = "http://127.0.0.1/pick.png" }
        )
        val adapter = WaybillProgressAdapter(activity)
        var tapped: WaybillProgressBean? = null
        // The listener records which bean was tapped.
        adapter.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<WaybillProgressBean> {
            override fun onHolderClick(view: View, t: WaybillProgressBean, position: Int) {
                tapped = t
            }
        })
        val rows = show(adapter, steps)

        // Indexes count down from the list size, so three steps at positions 0, 1 and 2 show 3, 2
        // and 1.
        assertEquals(listOf("3", "2", "1"), rows.map { text(it, R.id.tv_index) })
        val text = ContextCompat.getColor(activity, R.color.colorText)
        val hint = ContextCompat.getColor(activity, R.color.colorHint)
        // Only the first row, the latest step, uses the text color; the rest use the hint color.
        assertEquals(listOf(text, hint, hint), rows.map { it.findViewById<TextView>(R.id.tv_name).currentTextColor })
        // The picture view shows only for steps that have imgs.
        assertEquals(listOf(true, false, true), rows.map { visible(it, R.id.iv_picture) })

        // 点图片交给列表的监听，不再打开大图
        rows[2].findViewById<View>(R.id.iv_picture).findViewById<View>(R.id.iv_content).performClick()
        // The listener gets the third step's bean itself.
        assertSame(steps[2], tapped)
        // No activity is started by the picture tap.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
