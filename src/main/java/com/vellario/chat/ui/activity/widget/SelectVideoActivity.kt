/*
 * Shows a grid of the device's videos with an extra first cell for recording a new one, and
 * returns the chosen video's file path and duration to the caller as the "path" and "dur" extras.
 * initView loads the video list from MediaStore, attaches the adapter, and adds a scroll listener
 * that pauses thumbnail work plus a layout listener that sets the cell height. Grid position 0 is
 * the record cell, and every other position maps to mList at position minus one. Recording goes
 * through a permission request, then RecorderVideoActivity, then onActivityResult, which sends the
 * same kind of result. The ImageResizer is set up in initView and its cache is released in
 * onDestroy.
 */
package com.vellario.chat.ui.activity.widget

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActionBar
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.hyphenate.util.DateUtils
import com.hyphenate.util.TextFormater
import com.vellario.chat.R
import com.vellario.chat.beans.VideoEntity
import com.vellario.chat.ui.activity.BaseChatActivity
import com.vellario.chat.ui.activity.viewmodel.impl.SelectVideoVMImpl
import com.vellario.chat.utils.ImageCache
import com.vellario.chat.utils.ImageResizer
import com.vellario.chat.utils.VideoUtil
import com.vellario.chat.widgets.RecyclingImageView
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.em_image_grid_fragment.*

import timber.log.Timber

class SelectVideoActivity : BaseChatActivity<SelectVideoVMImpl>(), AdapterView.OnItemClickListener {

    private var mAdapter: VideoAdapter? = null

    private var mImageResizer: ImageResizer? = null

    /**
     * Filled once by getVideoFile before the adapter is attached; the video at index i appears at
     * grid position i + 1.
     */
    private var mList: MutableList<VideoEntity> = mutableListOf()

    /**
     * Sizes in pixels from dimension resources, used to work out the column count and as the
     * resizer's starting image size.
     */
    private var mImageThumbSize: Int = 0
    private var mImageThumbSpacing: Int = 0

    override fun getLayoutId() = R.layout.em_image_grid_fragment

    override fun initViewModel() = SelectVideoVMImpl::class.java

    override fun initViewAndData() {
        initView()
    }

    override fun onResume() {
        super.onResume()
        mImageResizer?.setExitTasksEarly(false)
        // Rebinding every visible cell calls loadImage again, so thumbnails are requested again
        // when the screen returns.
        mAdapter?.notifyDataSetChanged()
    }

    private fun initView() {
        mImageThumbSize = resources.getDimensionPixelSize(R.dimen.image_thumbnail_size)
        mImageThumbSpacing = resources.getDimensionPixelSize(R.dimen.image_thumbnail_spacing)

        // Runs before the adapter is created so the grid's first getCount already includes every
        // video.
        getVideoFile()

        mAdapter = VideoAdapter(this)
        gridView!!.adapter = mAdapter
        gridView!!.onItemClickListener = this
        gridView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
                // A fling pauses thumbnail work only when hasHoneycomb returns false; any other
                // scroll state resumes the work.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (!VideoUtil.hasHoneycomb()) {
                        mImageResizer?.setPauseWork(true)
                    }
                } else {
                    mImageResizer?.setPauseWork(false)
                }
            }

            override fun onScroll(
                absListView: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }
        })
        gridView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The Int division already drops the remainder, so Math.floor leaves the value
                // unchanged. For example, width 1080 with thumb 100 and spacing 8 gives 1080 / 108
                // = 10 columns.
                val numColumns = Math.floor(
                    (gridView!!.width / (mImageThumbSize + mImageThumbSpacing)).toDouble())
                        .toInt()
                // The count is 0 while the grid is unmeasured or narrower than one cell, so the
                // listener stays registered and tries again on the next layout pass.
                if (numColumns > 0) {
                    // Continuing the example, 1080 / 10 - 8 = 100, so cells become 100 px tall and
                    // match the column width.
                    val columnWidth = gridView!!.width / numColumns - mImageThumbSpacing
                    mAdapter?.setItemHeight(columnWidth)

                    gridView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }

        })
        val cacheParams = ImageCache.ImageCacheParams()
        // Gives the thumbnail memory cache a quarter of the memory the cache allows.
        cacheParams.setMemCacheSizePercent(0.25f)

        // This is created after the adapter and listeners, and every call goes through a safe
        // call, so calls made before this point do nothing.
        mImageResizer = ImageResizer(this, mImageThumbSize)
        mImageResizer?.setLoadingImage(R.mipmap.em_empty_photo)
        mImageResizer?.addImageCache(supportFragmentManager, cacheParams)
    }


    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        // Stops thumbnail decoding, because the screen is about to launch another activity or
        // finish.
        mImageResizer?.setPauseWork(true)
        if (position == 0) {
            requestRecoer()
        } else {
            // Subtracts one for the record cell at position 0.
            val videoEntity = mList[position - 1]
            // Adds the extras to this activity's own launch intent and returns that intent as the
            // result.
            setResult(
                Activity.RESULT_OK,
                intent.putExtra("path", videoEntity.filePath).putExtra("dur", videoEntity.duration)
            )
            finish()
        }
    }


    /**
     * Asks for audio, storage and camera permissions together. A true result opens the recorder
     * with CODE_RECOVERD_VIDEO, and false shows a refusal toast. Errors and completion are
     * ignored.
     */
    private fun requestRecoer() {
        PermissionsManager(this).request(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
            .subscribe(object : Observer<Boolean> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Boolean) {
                    if (t) {
                        Timber.e(getString(R.string.toast_permission_open))
                        val intent1 = Intent()
                        intent1.setClass(this@SelectVideoActivity, RecorderVideoActivity::class.java)
                        startActivityForResult(intent1, CODE_RECOVERD_VIDEO)
                    } else {
                        QToast.show(this@SelectVideoActivity, R.string.toast_permission_refuse)
                    }
                }

                override fun onError(e: Throwable) {
                }
            })
    }


    /**
     * Reads every external video, sorted by display name, and looks up each column by name.
     */
    private fun getVideoFile() {
        val cursor = contentResolver
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DISPLAY_NAME)
        // A null cursor or an empty result leaves mList empty, so the grid shows only the record
        // cell.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val _id = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID))
                val title = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE))
                val path = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
                val duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))
                // The size is read as a Long and converted with toInt, which keeps only the low 32
                // bits.
                val size = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)).toInt()
                val item = VideoEntity()
                item.id = _id
                item.title = title
                item.filePath = path
                item.duration = duration
                item.size = size
                mList.add(item)
            } while (cursor.moveToNext())
        }
        cursor?.close()
    }


    /**
     * Only an OK result with data for the record request is handled; any other result leaves this
     * screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_RECOVERD_VIDEO) {
                // The recorder returns a content Uri, which is queried for just the file path and
                // the duration.
                val uri = data.getParcelableExtra<Uri>("uri")
                val projection = arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION)
                val cursor = contentResolver.query(uri, projection, null, null, null)
                var duration: Int = 0
                var filePath: String? = null
                // With no cursor or no row, the path stays null and the duration stays 0, and
                // these are still returned as RESULT_OK.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
                        duration = cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))
                    }
                    cursor.close()
                }
                setResult(Activity.RESULT_OK, intent.putExtra("path", filePath).putExtra("dur", duration))
                finish()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Closes and clears the thumbnail cache the resizer added in initView.
        mImageResizer?.closeCache()
        mImageResizer?.clearCache()
    }


    /**
     * Inner class, so it reads the activity's mList and mImageResizer directly.
     */
    private inner class VideoAdapter(private val mContext: Context) : BaseAdapter() {

        /**
         * Stays 0 until the first layout pass calls setItemHeight. Every image view shares the one
         * params object.
         */
        private var mItemHeight: Int = 0
        private var mImageViewLayoutParams: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT
            )


        override fun getCount(): Int {
            // Adds one for the record cell at the front.
            return mList.size + 1
        }

        override fun getItem(position: Int): Any? {
            // Position 0 has no VideoEntity, so it returns null.
            return if (position == 0) null else mList[position - 1]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
            val view: View
            val holder: ViewHolder

            if (convertView == null) {
                holder = ViewHolder()
                // Inflated with the container as parent but not attached, so the grid can place
                // the view itself.
                view = LayoutInflater.from(mContext).inflate(R.layout.em_choose_griditem, container, false)
                holder.imageView = view.findViewById(R.id.imageView)
                holder.icon = view.findViewById(R.id.video_icon)
                holder.tvDur = view.findViewById(R.id.chatting_length_iv)
                holder.tvSize = view.findViewById(R.id.chatting_size_iv)
                holder.imageView?.layoutParams = mImageViewLayoutParams
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            /** 修复动态设置的高没起作用 */
            if (holder.imageView?.layoutParams?.height != mItemHeight) {
                holder.imageView?.layoutParams = mImageViewLayoutParams
            }
            val videoStr = mContext.resources.getString(R.string.Video_footage)


            // The record cell hides the duration row and play icon and uses the size label for its
            // caption.
            if (position == 0) {
                holder.icon?.visibility = View.GONE
                holder.tvDur?.visibility = View.GONE
                holder.tvSize?.text = videoStr
                holder.imageView?.setImageResource(R.mipmap.em_video_record)
                holder.imageView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            } else {

                holder.imageView?.scaleType = ImageView.ScaleType.CENTER_CROP
                holder.icon?.visibility = View.VISIBLE
                val item = mList[position - 1]
                holder.tvDur?.visibility = View.VISIBLE
                holder.tvDur?.text = DateUtils.toTime(item.duration)
                holder.tvSize?.text = TextFormater.getDataSize(item.size)
                // Sets the placeholder first so a recycled cell does not show the previous video's
                // thumbnail while the new one loads.
                holder.imageView?.setImageResource(R.mipmap.em_empty_photo)
                mImageResizer?.loadImage(item.filePath, holder.imageView)
            }
            return view
        }


        /**
         * Sets the item height. Useful for when we know the column width so the height can be
         * set to match.
         */
        fun setItemHeight(height: Int) {

            // Skips the work when the height is unchanged, so repeated layout passes do not redraw
            // the grid.
            if (height == mItemHeight) {
                return
            }

            mItemHeight = height

            // Builds a new object instead of changing the shared one, which lets getView spot
            // stale cells by their height.
            mImageViewLayoutParams = RelativeLayout.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                mItemHeight
            )

            // Thumbnails are then decoded to match the new cell height.
            mImageResizer?.setImageSize(height)

            notifyDataSetChanged()
        }

        private inner class ViewHolder {
            var imageView: RecyclingImageView? = null
            var icon: AppCompatImageView? = null
            var tvDur: AppCompatTextView? = null
            var tvSize: AppCompatTextView? = null
        }
    }

    companion object {
        /**
         * Request code used when starting the recorder and checked in onActivityResult.
         */
        const val CODE_RECOVERD_VIDEO = 100
    }
}
