/*
 * Builds each shared custom view on a bare activity and checks it against its attributes or its
 * bound bean. It covers ItemView and PathView styling, PathView's cutting of place names, and the
 * pick-up and sign inputs writing back into the SendBillBean passed to refreshData. It also covers
 * SelectAddressView's card and add button, and SeeBigImageView starting the image preview. The
 * input tests read the same bean object after setText, so each edit must land in it.
 */
package com.vellario.common.widgets.customview

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.qcloud.qclib.bigimage.ImagePreviewActivity
import com.vellario.common.R
import com.vellario.common.beans.AddressBean
import com.vellario.common.beans.SendBillBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * 共用控件的规则：属性决定的样式、路线名称截断、提货/签收录入写回、选择地址、点图看大图
 */
@RunWith(RobolectricTestRunner::class)
class CommonCustomViewsTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun itemViewTakesIconNameAndArrowFromAttributes() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.is_icon, "false")
            .addAttribute(R.attr.item_name, "@string/app_name")
            .addAttribute(R.attr.item_is_right, "false")
            .build()
        val custom = ItemView(activity, attrs)
        val plain = ItemView(activity, Robolectric.buildAttributeSet().build())

        assertEquals(listOf(false, false), listOf(custom.shown(R.id.iv_icon), custom.shown(R.id.iv_right_in)))
        assertEquals("运输管理", custom.text(R.id.tv_name))
        // 不设属性时有图标、有右箭头，名称为默认的"关于我们"
        assertEquals(listOf(true, true), listOf(plain.shown(R.id.iv_icon), plain.shown(R.id.iv_right_in)))
        assertEquals("关于我们", plain.text(R.id.tv_name))
    }

    @Test
    fun pathViewTurnsWhiteOnlyForColorValueOne() {
        // color_value 1 and 2 are compared for the same three texts.
        val white = PathView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.color_value, "1").build())
        val other = PathView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.color_value, "2").build())

        val ids = listOf(R.id.tv_begin_city, R.id.tv_content, R.id.tv_end_area)
        val whiteColor = ContextCompat.getColor(activity, R.color.white)
        // For 1, all three texts are white; for 2, the city takes the title colour and the other
        // two take the subtitle colour.
        assertEquals(ids.map { whiteColor }, ids.map { white.findViewById<TextView>(it).currentTextColor })
        assertEquals(
            listOf(R.color.colorTitle, R.color.colorSubTitle, R.color.colorSubTitle).map { ContextCompat.getColor(activity, it) },
            ids.map { other.findViewById<TextView>(it).currentTextColor }
        )
    }

    @Test
    fun pathViewCutsLongPlaceNames() {
        val path = PathView(activity)
        // Worked case: 广州市 has 3 characters, so 天河区珠江新城 is cut to 3 plus an ellipsis; 乌鲁木齐市区域 has
        // 7, so it is cut to 5 plus an ellipsis, and 天山区 fits within 5.
        path.refreshData("广州市", "天河区珠江新城", "乌鲁木齐市区域", "天山区", "钢材", "粤A12345")

        // 市名最多 5 字；区名按市名长度(1~5)截
        assertEquals(
            listOf("广州市", "天河区…", "乌鲁木齐市…", "天山区", "钢材", "粤A12345"),
            listOf(R.id.tv_begin_city, R.id.tv_begin_area, R.id.tv_end_city, R.id.tv_end_area, R.id.tv_content, R.id.tv_distance)
                .map { path.text(it) }
        )
    }

    @Test
    fun pickUpInputWritesIntoBoundBill() {
        val view = InputPickUpView(activity)
        val bill = SendBillBean().apply { sendBillNo = "TH001"; goodsUnit = "吨" }
        view.refreshData(bill)
        val number = view.findViewById<EditText>(R.id.et_order_number)
        val count = view.findViewById<EditText>(R.id.et_order_count)

        // The bill number fills its field, the count starts empty, and the tag carries the bill's
        // unit.
        assertEquals(listOf("TH001", "", "提货数量(吨)"), listOf(number.text.toString(), count.text.toString(), view.text(R.id.tv_order_count_tag)))
        number.setText("TH002")
        count.setText("12.5")
        assertEquals("TH002", bill.sendBillNo)
        // Each edit is written straight into the bound bill.
        assertEquals(12.5, bill.sendGoodsNum, 0.0)
        // 不是数目的输入记为 0
        count.setText("12a")
        // Non-numeric input sets the count to 0.0.
        assertEquals(0.0, bill.sendGoodsNum, 0.0)

        // A new bill with isSee makes both fields read-only and shows its count as 3.0.
        view.refreshData(SendBillBean().apply { isSee = true; sendGoodsNum = 3.0 })
        assertEquals(listOf(false, false), listOf(number.isEnabled, count.isEnabled))
        assertEquals("3.0", count.text.toString())
    }

    @Test
    fun signOrderShowsZeroCountsOnlyWhenReadOnly() {
        val view = InputSignOrderView(activity)
        val sign = view.findViewById<EditText>(R.id.et_sign_count)
        val damage = view.findViewById<EditText>(R.id.et_damage_count)

        view.refreshData(SendBillBean().apply { sendBillNo = "QS001"; goodsUnit = "箱"; isSee = true })
        // A read-only bill with no counts shows 0.0 in both fields.
        assertEquals(listOf("0.0", "0.0"), listOf(sign.text.toString(), damage.text.toString()))
        assertEquals(listOf(false, false), listOf(sign.isEnabled, damage.isEnabled))
        assertEquals(listOf("QS001", "签收数量(箱)", "破损数量(箱)"), listOf(R.id.tv_order_number, R.id.tag_sign, R.id.tag_damage).map { view.text(it) })

        val view2 = InputSignOrderView(activity)
        val bill = SendBillBean().apply { goodsUnit = "箱" }
        view2.refreshData(bill)
        val sign2 = view2.findViewById<EditText>(R.id.et_sign_count)
        // An editable bill leaves the sign count empty and enabled.
        assertEquals(listOf("", true), listOf(sign2.text.toString(), sign2.isEnabled))
        sign2.setText("8")
        view2.findViewById<EditText>(R.id.et_damage_count).setText("1.5")
        // The sign and damage edits land in receiveGoodsNum and damageGoodsNum.
        assertEquals(listOf(8.0, 1.5), listOf(bill.receiveGoodsNum, bill.damageGoodsNum))
    }

    @Test
    fun selectAddressShowsCardAndClearsBackToAddButton() {
        val view = SelectAddressView(activity)
        var clicks = 0
        view.onAddressClickListener = object : SelectAddressView.OnAddressClickListener {
            override fun onAddClick() {
                clicks++
            }
        }
        // Type 2 gives the receiving-address labels checked next.
        view.initBtnType(2)
        assertEquals(listOf("选择收货地址", "收货地址"), listOf(view.text(R.id.tv_add), view.text(R.id.tv_address_name)))

        view.refreshAddress(AddressBean().apply { allAddress = "广东省广州市天河区1号"; contact = "张三"; tel = "13800000001" })
        assertEquals(listOf(true, false), listOf(view.shown(R.id.layout_address), view.shown(R.id.btn_add)))
        // Contact and phone are joined by two tabs.
        assertEquals("张三\t\t13800000001", view.text(R.id.tv_contact))
        // 点已选的地址也是重新选择
        view.findViewById<View>(R.id.layout_address).performClick()
        // The card tap reaches onAddClick, the same callback the add button uses.
        assertEquals(1, clicks)

        // Clearing drops currAddress and brings back the add button.
        view.clearData()
        assertNull(view.currAddress)
        assertEquals(listOf(false, true), listOf(view.shown(R.id.layout_address), view.shown(R.id.btn_add)))
    }

    @Test
    fun tappingPictureOpensItsBigImage() {
        val view = SeeBigImageView(activity)
        view.setImage("http://127.0.0.1/file/1.png")
        view.findViewById<View>(R.id.iv_content).performClick()

        // The started intent carries the single image URL in EXTRA_IMAGES.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, started.component?.className)
        assertEquals(arrayListOf("http://127.0.0.1/file/1.png"), started.getStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES))
    }
}
