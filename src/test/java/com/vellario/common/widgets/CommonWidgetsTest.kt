/*
 * Builds the common widgets on a bare activity and checks how they follow their attributes and
 * input. It covers CustomToolbar's title, buttons and user info, and InputPasswordPop's six-digit
 * key pad. Attributes come from Robolectric attribute sets. The second test writes the user type
 * and name through SharedUtil, and later a token through TokenUtil, to drive the toolbar's user
 * info.
 */
package com.vellario.common.widgets

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import com.vellario.common.R
import com.vellario.common.widgets.pop.InputPasswordPop
import com.vellario.common.widgets.toolbar.CustomToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonWidgetsTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun toolbarTitleAndButtonsFollowAttributesAndBackClosesScreen() {
        // Title and right button text come from string resources; is_back false hides the back
        // button.
        val attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title_text, "@string/btn_edit")
                .addAttribute(R.attr.is_back, "false")
                .addAttribute(R.attr.is_right_btn, "true")
                .addAttribute(R.attr.right_btn, "@string/btn_ok")
                .build()
        val edit = CustomToolbar(activity, attrs)
        assertEquals("编辑", edit.text(R.id.tv_title))
        assertFalse(edit.shown(R.id.btn_back))
        assertTrue(edit.shown(R.id.btn_right))
        assertEquals("确定", edit.text(R.id.btn_right))
        assertFalse(edit.shown(R.id.iv_right))

        // 不写属性：标题是应用名，有返回键，没设监听时点返回关闭页面
        val plain = CustomToolbar(activity, Robolectric.buildAttributeSet().build())
        // With no attributes, the title falls back to the app name.
        assertEquals("运输管理", plain.text(R.id.tv_title))
        assertTrue(plain.shown(R.id.btn_back))
        assertFalse(plain.shown(R.id.btn_right))
        plain.findViewById<View>(R.id.btn_back).performClick()
        // With no listener set, back finishes the host activity, so this check comes last in the
        // test.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun toolbarShowsRoleAndNameOnlyWhenLoggedIn() {
        // Role 4 and a name are stored while no token is saved, so the role tag shows but the name
        // stays empty.
        SharedUtil.writeInt("user_type", 4)
        SharedUtil.writeString("user_name", "张三")
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.is_user_info, "true").build()

        val loggedOut = CustomToolbar(activity, attrs)
        assertTrue(loggedOut.shown(R.id.layout_user_info))
        assertEquals("调度员", loggedOut.text(R.id.tv_user_tag))
        assertEquals("", loggedOut.text(R.id.tv_user_name))

        // Once a token exists, showUserInfo must be called again to fill in the name.
        TokenUtil.saveToken("t-1")
        loggedOut.showUserInfo()
        assertEquals("张三", loggedOut.text(R.id.tv_user_name))
    }

    @Test
    fun passwordPopHandsOverSixDigitsAfterDeletes() {
        val entered = ArrayList<String>()
        val pop = InputPasswordPop(activity)
        pop.onFinishListener = object : InputPasswordPop.OnFinishListener {
            override fun onFinish(password: String) {
                entered.add(password)
            }

            override fun onForgetClick() {}
        }
        pop.showAtLocation(activity.window.decorView, 0, 0, 0)
        val keys = pop.contentView
        fun tap(id: Int) = keys.findViewById<View>(id).performClick()

        // Three digits fill three slots; delete clears the third, so the later digits continue
        // from there and the code becomes 123450.
        listOf(R.id.btn_one, R.id.btn_two, R.id.btn_nine).forEach { tap(it) }
        assertEquals("9", keys.text(R.id.tv_third_num))
        tap(R.id.btn_delete)
        assertEquals("", keys.text(R.id.tv_third_num))
        listOf(R.id.btn_three, R.id.btn_four, R.id.btn_five).forEach { tap(it) }
        // Five digits hand nothing over.
        assertTrue(entered.isEmpty())
        tap(R.id.btn_zero)

        // 输满六位交出密码，弹窗关闭并清空
        assertEquals(listOf("123450"), entered)
        assertFalse(pop.isShowing)
        // After handing over, the pop closes and its slots are emptied.
        assertEquals("", keys.text(R.id.tv_first_num))
    }
}
