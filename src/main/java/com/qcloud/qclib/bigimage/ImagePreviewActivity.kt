/*
 * Shows full-screen images in a ViewPager, one ImageView per page, with every setting read from
 * Intent extras that ImagePreview writes. Each page has its own touch listener, which closes the
 * screen on a tap and, when enabled, on a long enough vertical drag. The save button copies the
 * current page's image on a background thread and reports the result in a toast.
 */
package com.qcloud.qclib.bigimage

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.qcloud.qclib.R
import java.io.File
import kotlin.math.abs

/**
 * ImagePreview 打开的大图页：左右滑动切换，点一下关闭；可上下拖动关闭、显示关闭按钮、保存按钮和 "当前/总数"
 */
class ImagePreviewActivity : AppCompatActivity() {

    private lateinit var images: ArrayList<String>
    private lateinit var viewPager: ViewPager
    private lateinit var tvIndicator: TextView
    private var isDragClose = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        images = intent.getStringArrayListExtra(EXTRA_IMAGES) ?: ArrayList()
        // With nothing to show, the screen closes before any view is looked up, so the lateinit
        // views stay unset.
        if (images.isEmpty()) {
            finish()
            return
        }
        isDragClose = intent.getBooleanExtra(EXTRA_DRAG_CLOSE, false)
        viewPager = findViewById(R.id.vp_image_preview)
        tvIndicator = findViewById(R.id.tv_preview_indicator)
        val btnClose = findViewById<TextView>(R.id.btn_preview_close)
        val btnDown = findViewById<TextView>(R.id.btn_preview_download)

        // The indicator stays hidden for a single image even when it is requested.
        tvIndicator.visibility = if (intent.getBooleanExtra(EXTRA_SHOW_INDICATOR, false) && images.size > 1) View.VISIBLE else View.GONE
        btnClose.visibility = if (intent.getBooleanExtra(EXTRA_SHOW_CLOSE, false)) View.VISIBLE else View.GONE
        btnDown.visibility = if (intent.getBooleanExtra(EXTRA_SHOW_DOWN, false)) View.VISIBLE else View.GONE
        btnClose.setOnClickListener { finish() }
        // Saves whichever page is showing when the button is pressed.
        btnDown.setOnClickListener { saveImage(images[viewPager.currentItem]) }

        viewPager.adapter = PreviewAdapter()
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                refreshIndicator(position)
            }
        })
        // Clamped again here: with 3 images, index 5 becomes page 2.
        val index = intent.getIntExtra(EXTRA_INDEX, 0).coerceIn(0, images.size - 1)
        viewPager.setCurrentItem(index, false)
        // Called directly because moving to the page already shown, such as 0, fires no
        // onPageSelected.
        refreshIndicator(index)
    }

    private fun refreshIndicator(position: Int) {
        // Shows the position plus one over the count: page index 0 of 3 images gives 1 and 3.
        tvIndicator.text = getString(R.string.text_preview_indicator, position + 1, images.size)
    }

    /**
     * 把图片存到应用的图片目录
     */
    private fun saveImage(url: String) {
        val context = applicationContext
        // Glide's blocking get cannot run on the main thread, so the download and copy run on a
        // new thread and only the toast goes back to the UI thread.
        Thread {
            val message = try {
                val source = Glide.with(context).asFile().load(url).submit().get()
                // Copies Glide's downloaded file to a new time-stamped file in the app's pictures
                // folder, or in internal storage when that folder is unavailable; an existing file
                // is overwritten.
                val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
                val target = File(dir, "preview_${System.currentTimeMillis()}.jpg")
                source.copyTo(target, true)
                getString(R.string.toast_preview_saved, target.absolutePath)
            } catch (e: Exception) {
                // Any failure in loading or copying ends in the failure toast instead of a crash.
                getString(R.string.toast_preview_save_failure)
            }
            runOnUiThread { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
        }.start()
    }

    private inner class PreviewAdapter : PagerAdapter() {
        override fun getCount(): Int = images.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            // A new listener per page, so each keeps its own touch-down point.
            imageView.setOnTouchListener(DragCloseListener())
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            Glide.with(this@ImagePreviewActivity).load(images[position]).into(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    /**
     * 点一下关闭；开启拖动关闭时，上下拖过屏幕高度的五分之一松手即关闭，否则弹回
     */
    private inner class DragCloseListener : View.OnTouchListener {
        private val touchSlop = ViewConfiguration.get(this@ImagePreviewActivity).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Raw screen coordinates stay fixed while the view itself is translated.
                    downX = event.rawX
                    downY = event.rawY
                }
                // Follows the finger vertically only; with drag close off, movement is ignored.
                MotionEvent.ACTION_MOVE -> if (isDragClose) {
                    v.translationY = event.rawY - downY
                }
                MotionEvent.ACTION_UP -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    when {
                        // A touch that moved less than the touch slop both ways is a tap and
                        // closes the screen, whether or not drag close is on.
                        abs(dx) < touchSlop && abs(dy) < touchSlop -> finish()
                        // The threshold is a fifth of the page height: for 2000 px, a drag beyond
                        // 400 px closes.
                        isDragClose && abs(dy) > v.height / 5f -> finish()
                        else -> v.animate().translationY(0f).setDuration(200).start()
                    }
                }
                // A cancel, as when the ViewPager takes over a horizontal swipe, puts the page
                // back.
                MotionEvent.ACTION_CANCEL -> v.animate().translationY(0f).setDuration(200).start()
            }
            // Consuming DOWN lets this listener receive the MOVE and UP that follow.
            return true
        }
    }

    companion object {
        /**
         * ImagePreview writes its extras under these same keys.
         */
        const val EXTRA_IMAGES = "PREVIEW_IMAGES"
        const val EXTRA_INDEX = "PREVIEW_INDEX"
        const val EXTRA_SHOW_CLOSE = "PREVIEW_SHOW_CLOSE"
        const val EXTRA_DRAG_CLOSE = "PREVIEW_DRAG_CLOSE"
        const val EXTRA_SHOW_DOWN = "PREVIEW_SHOW_DOWN"
        const val EXTRA_SHOW_INDICATOR = "PREVIEW_SHOW_INDICATOR"
    }
}
