/*
 * Tests two behaviors of BaseActivity through small subclasses: a login-expired event posted on
 * EventBus, and fragment switching through replaceFragment. PlainActivity and PlainFragment fill
 * in the abstract hooks with an existing layout and BaseViewModel. PlainFragment also counts its
 * beginLoad calls. ChooseRoleActivity is where the test routes /app/SelectUserTypeActivity.
 */
package com.vellario.common.base

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.qcloud.qclib.beans.RxBusEvent
import com.vellario.common.R
import com.vellario.common.compatible.BaseViewModel
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** 一个最简单的页面，能切换 Fragment */
class PlainActivity : BaseActivity<BaseViewModel>() {
    override fun getLayoutId() = R.layout.pop_key_value
    override fun initViewAndData() {}
    override fun initViewModel() = BaseViewModel::class.java
    /**
     * Puts the fragment into android.R.id.content, passing false as replaceFragment's third
     * argument.
     */
    fun show(fragment: BaseFragment<*>) = replaceFragment(fragment, android.R.id.content, false)
}

class PlainFragment : BaseFragment<BaseViewModel>() {
    /**
     * Counts beginLoad calls, so a test can tell how often the fragment loaded.
     */
    var loads = 0
    override fun getLayoutId() = R.layout.pop_key_value
    override fun initViewAndData() {}
    override fun initViewModel() = BaseViewModel::class.java
    override fun beginLoad() {
        loads++
    }
}

/** 登录过期后要打开的选择身份页(测试里代替 /app/SelectUserTypeActivity) */
class ChooseRoleActivity : AppCompatActivity()

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    @Before
    fun setUp() {
        // ARouter keeps its state in statics for the whole test JVM: start it again on this
        // test's application, as BaseApplication does
        ARouter.getInstance().destroy()
        // Runs the application's onCreate again so ARouter is set up after destroy().
        RuntimeEnvironment.getApplication().onCreate()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun loginExpiredClosesEveryScreenAndOpensUserTypeChoice() {
        // Registers the route group by hand so ARouter resolves /app/SelectUserTypeActivity to
        // ChooseRoleActivity.
        ARouter.getInstance().addRouteGroup { atlas ->
            atlas["/app/SelectUserTypeActivity"] = RouteMeta.build(RouteType.ACTIVITY, ChooseRoleActivity::class.java,
                    "/app/selectusertypeactivity", "app", null, -1, Int.MIN_VALUE)
        }
        val first = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        val second = Robolectric.buildActivity(PlainActivity::class.java).setup().get()

        // 其他状态的事件不影响页面
        EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.btn_ok).build())
        idle()
        assertFalse(first.isFinishing)

        // Status -400 carrying the timeout message finishes both open screens and starts the
        // routed activity.
        EventBus.getDefault().post(RxBusEvent.newBuilder(-400).setObj("登录超时!请重新登录!").build())
        idle()
        assertTrue(first.isFinishing && second.isFinishing)
        // The started activity is read from the application's shadow, not from either screen.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ChooseRoleActivity::class.java.name, next.component?.className)
    }

    @Test
    fun switchingFragmentsShowsOneAndKeepsTheOther() {
        val activity = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        val home = PlainFragment()
        val mine = PlainFragment()

        activity.show(home)
        idle()
        activity.show(mine)
        idle()
        assertTrue(home.isHidden)
        assertFalse(mine.isHidden)
        // beginLoad ran once, when mine was first shown.
        assertEquals(1, mine.loads)

        // 切回来还是原来那个，不再新加
        activity.show(home)
        idle()
        assertFalse(home.isHidden)
        assertTrue(mine.isHidden)
        // The fragment manager still holds both fragments, in the order they were added.
        assertEquals(listOf(home, mine), activity.supportFragmentManager.fragments)
    }
}
