/*
 * Checks, under Robolectric, that a CommonRecyclerAdapter subclass keeps the right items and sends
 * matching change notices as its list is edited, and that its click listener reports a row's
 * current position. A Changes observer turns each notice into text so the whole sequence compares
 * in one assertion. The click test puts the adapter in a real RecyclerView so that there are rows
 * to click.
 */
package com.qcloud.qclib.adapter.recyclerview

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonRecyclerAdapterTest {

    /**
     * Smallest adapter that binds each string into the platform's one-line row layout, so both
     * tests can find rows by their text.
     */
    private class TextAdapter(context: Context) : CommonRecyclerAdapter<String>(context) {
        override fun getViewId(): Int = android.R.layout.simple_list_item_1

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder.setText(android.R.id.text1, mList[position])
        }
    }

    /** 记下适配器发出的变化 */
    private class Changes : RecyclerView.AdapterDataObserver() {
        val events = ArrayList<String>()
        override fun onChanged() { events.add("changed") }
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { events.add("inserted $positionStart+$itemCount") }
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { events.add("removed $positionStart+$itemCount") }
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { events.add("updated $positionStart+$itemCount") }
    }

    @Test
    fun listChangesKeepItemsAndNotify() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adapter = TextAdapter(activity)
        val changes = Changes()
        adapter.registerAdapterDataObserver(changes)

        // Trace: a,b sends changed; appending c,d gives a,b,c,d; index 1 becomes B; removing index
        // 0 leaves B,c,d and sends a removal plus an update over the three remaining rows;
        // removing d leaves B,c; x at 1 gives B,x,c.
        adapter.replaceList(listOf("a", "b"))
        adapter.addListAtEnd(listOf("c", "d"))
        adapter.replaceItem("B", 1)
        adapter.remove(0)
        adapter.remove("d")
        adapter.addBeanAtList("x", 1)

        assertEquals(listOf("B", "x", "c"), adapter.mList)
        assertEquals(3, adapter.itemCount)
        assertEquals(
            listOf("changed", "inserted 2+2", "updated 1+1", "removed 0+1", "updated 0+3", "removed 2+1", "inserted 1+1"),
            changes.events
        )
    }

    @Test
    fun itemClickGivesCurrentPosition() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        activity.setContentView(list)
        val adapter = TextAdapter(activity)
        list.adapter = adapter
        adapter.replaceList(listOf("a", "b", "c"))
        var clicked = -1
        adapter.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ -> clicked = position })
        shadowOf(Looper.getMainLooper()).idle()

        // 删掉第一项后，原来的 "c" 在第 1 位
        adapter.remove(0)
        shadowOf(Looper.getMainLooper()).idle()
        // The row is found by its text, not by child index, since the view showing c is the one a
        // user would tap after the removal.
        val c = (0 until list.childCount).map { list.getChildAt(it) }
            .first { (it.findViewById<View>(android.R.id.text1) as android.widget.TextView).text == "c" }
        c.performClick()

        // The test expects 1, not the 2 that c had when first bound, so the position must be read
        // at click time.
        assertEquals(1, clicked)
    }
}
