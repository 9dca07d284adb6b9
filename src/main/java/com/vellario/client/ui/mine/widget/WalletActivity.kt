/*
 * Shows the wallet screen with a transparent status bar, set up one of two ways by Android
 * version, and a toolbar background that fades in as the app bar collapses. It also shows a
 * vertical list driven by WalletDetailAdapter. onCreate prepares the window before the base class
 * runs, then initViewAndData wires the app bar listener and the list.
 */
package com.vellario.client.ui.mine.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.vellario.client.R
import com.vellario.client.adapters.WalletDetailAdapter
import com.vellario.client.ui.mine.viewmodel.impl.WalletVMImpl
import com.vellario.common.base.BaseActivity
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.qcloud.qclib.utils.SystemBarUtil

import timber.log.Timber

class WalletActivity : BaseActivity<WalletVMImpl>() {

    companion object {
        /**
         * Starts this screen from any Context, with no extras in the Intent.
         */
        fun openActivity(context: Context) {
            val intent = Intent(context, WalletActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Created in initWalletDetail and null until then.
     */
    private var mAdapter: WalletDetailAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_client_my_wallet
    }

    override fun initViewModel(): Class<WalletVMImpl> {
        return WalletVMImpl::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 24 and newer, reflection sets DecorView's mSemiTransparentStatusBarColor to
        // transparent and the translucent-status flag is added, all before super.onCreate. If the
        // class or field is missing, the exception is only logged and the flag is still added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val decorViewClazz =
                    Class.forName("com.android.internal.policy.DecorView")
                val field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor")
                field.isAccessible = true
                field.setInt(window.decorView, Color.TRANSPARENT)//改为透明
            } catch (e: Exception) {
                Timber.e("设置7.0沉浸式状态栏失败")
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        super.onCreate(savedInstanceState)
    }

    override fun initViewAndData() {
        // Below API 24 the reflection in onCreate is skipped and SystemBarUtil is used instead, so
        // each device takes exactly one path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            SystemBarUtil.transparencyStatusBar(this)
        }

        initAppBar()
        initWalletDetail()
    }

    private fun initAppBar() {
        findViewById<AppBarLayout>(R.id.layout_bar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                // i is 0 when the bar is fully expanded and falls to -totalScrollRange when it is
                // collapsed, so offsetRatio runs from 0 to 1. Example: an opaque colorPrimary with
                // the bar 150 px into a 300 px range gives alpha 127 in the same RGB.
                val offset = Math.abs(i * 1f)
                val offsetRatio= offset / appBarLayout.totalScrollRange
                val color = ContextCompat.getColor(this@WalletActivity, R.color.colorPrimary)
                val mRed = Color.red(color)
                val mGreen = Color.green(color)
                val mBlue = Color.blue(color)
                val mAlpha = (Color.alpha(color) * offsetRatio).toInt()
                val newColor = Color.argb(mAlpha, mRed, mGreen, mBlue)
                findViewById<CustomToolbar>(R.id.toolbar).setBackgroundColor(newColor)
            }

        })
    }

    private fun initWalletDetail() {
        mAdapter = WalletDetailAdapter(this)
        findViewById<RecyclerView>(R.id.list_detail).run {
            layoutManager = LinearLayoutManager(this@WalletActivity)
            adapter = mAdapter
        }
    }
}
