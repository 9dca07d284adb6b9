/*
 * Runs a complaint form for one waybill: the user picks a complaint type from a list loaded
 * through ComplaintVMImpl, types text, attaches pictures and submits. initViewAndData reads the
 * intent extras, wires the views in initView and starts an automatic refresh, which calls
 * loadComplaint. bindData subscribes to the view model's LiveData, so load, upload, submit and
 * error results all come back through those observers. Pictures come from the camera or the album
 * through onActivityResult, are uploaded by the view model, and the returned beans are added to
 * the picture grid. check fills complaintId, content and images just before submit sends them.
 */
package com.vellario.common.ui.waybill.widget

import android.content.Intent
import android.os.Build
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellario.common.R
import com.vellario.common.adapters.ComplaintTypeAdapter
import com.vellario.common.adapters.UploadPictureAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.ComplaintTypeBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.ui.activity.WaterCameraActivity
import com.vellario.common.ui.activity.WaterCameraLowActivity
import com.vellario.common.ui.waybill.viewmodel.impl.ComplaintVMImpl
import com.vellario.common.widgets.pop.SelectPicturePop
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.adapter.recyclerview.RecyclerViewUtil
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.bigimage.ImagePreview
import com.qcloud.qclib.imageselect.ui.PhotoPickerActivity
import com.qcloud.qclib.refresh.PullRefreshLayout
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.EmptyLayout

import java.util.ArrayList

class ComplaintActivity : BaseActivity<ComplaintVMImpl>() {

    /**
     * Lists the complaint types and tracks which one is selected. check reads the selection
     * through selectItemId.
     */
    private var mAdapter: ComplaintTypeAdapter? = null
    /**
     * Holds the pictures that have finished uploading. Their ids are sent on submit and their urls
     * are used for preview.
     */
    private var mPicAdapter: UploadPictureAdapter? = null

    /**
     * These three fields are written only by check(), right before submit, so they stay stale
     * until the next submit tap.
     */
    private var complaintId: String = ""
    private var content: String = ""
    private var images: String = ""

    /**
     * Created lazily on the first tap of the upload button, then reused.
     */
    private var mPicturePop: SelectPicturePop? = null

    /**
     * Taken from the CAR_NUM extra and passed on to the camera screen.
     */
    private var carNum = ""
    /**
     * Path of the last photo taken with the camera. The upload and toast observers delete this
     * file.
     */
    private var picturePath = ""

    companion object {
        /**
         * Request codes that onActivityResult uses to tell camera results from album results.
         */
        private const val TAKE_WATER_PICTURE = 0x83
        private const val SELECT_PICTURE = 0x8D
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_waybill_complaint
    }

    override fun initViewModel(): Class<ComplaintVMImpl> {
        return ComplaintVMImpl::class.java
    }

    override fun initViewAndData() {
        // A missing extra becomes an empty string rather than null. The id is set before the auto
        // refresh runs loadComplaint.
        mViewModel?.waybillId = intent.getStringExtra("WAYBILL_ID") ?: ""
        carNum = intent.getStringExtra("CAR_NUM") ?: ""
        // initView must run first so that the refresh listener is attached before autoRefresh
        // fires it.
        initView()

        findViewById<PullRefreshLayout>(R.id.pull_refresh).autoRefresh()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listComplaintType?.observe(this, object : Observer<List<ComplaintTypeBean>> {
            override fun onChanged(t: List<ComplaintTypeBean>) {
                // The spinner is stopped for any result. An empty list replaces the type list with
                // the empty layout and a message.
                findViewById<PullRefreshLayout>(R.id.pull_refresh).finishRefresh()
                if (!t.isNullOrEmpty()) {
                    findViewById<EmptyLayout>(R.id.layout_empty).showContent()
                    mAdapter?.replaceList(t)
                } else {
                    loadError("投诉内容为空")
                }
            }
        })
        // A submit result always shows its message, but the screen closes only when isHandle is
        // true. Otherwise the form stays open so the user can try again.
        mViewModel?.submitRes?.observe(this, object : Observer<LoadResBean> {
            override fun onChanged(t: LoadResBean) {
                stopLoadingDialog()
                QToast.show(this@ComplaintActivity, t.message)
                if (t.isHandle) {
                    finish()
                }
            }
        })

        // Uploaded beans are appended to the end of the grid, so earlier pictures are kept. The
        // local camera file is then removed.
        mViewModel?.uploadRes?.observe(this, object : Observer<List<UploadFileBean>> {
            override fun onChanged(t: List<UploadFileBean>) {
                stopLoadingDialog()
                mPicAdapter?.addListAtEnd(t)

                FileUtil.deleteFile(picturePath)
            }
        })
        // isHandle splits error handling. When true it is a list load failure, so refreshing ends
        // and the empty layout shows the message. When false only the loading dialog is closed and
        // a toast is shown.
        mViewModel?.errorValue?.observe(this, object : Observer<LoadResBean> {
            override fun onChanged(t: LoadResBean) {
                if (t.isHandle) {
                    findViewById<PullRefreshLayout>(R.id.pull_refresh).finishRefresh()
                    loadError(t.message ?: "")
                } else {
                    stopLoadingDialog()
                    QToast.show(this@ComplaintActivity, t.message)
                }
            }
        })
        // Also deletes the pending camera file, so a photo whose upload reported a toast is not
        // kept on disk.
        mViewModel?.toastValue?.observe(this, object : Observer<String> {
            override fun onChanged(t: String) {
                stopLoadingDialog()
                QToast.show(this@ComplaintActivity, t)

                FileUtil.deleteFile(picturePath)
            }
        })
    }

    private fun initView() {
        findViewById<PullRefreshLayout>(R.id.pull_refresh)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mViewModel?.loadComplaint()
                }
            })

        mAdapter = ComplaintTypeAdapter(this)
        findViewById<RecyclerView>(R.id.list_complaint_type).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list_complaint_type).adapter = mAdapter
        // refreshSelect records the tapped row, and that selection becomes selectItemId for check.
        mAdapter?.onItemClickListener =
            object : android.widget.AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: android.widget.AdapterView<*>?, view: android.view.View?,
                    position: Int, id: Long
                ) {
                    mAdapter?.refreshSelect(position)
                }
            }

        mPicAdapter = UploadPictureAdapter(this)
        // Two-column grid. The decoration below is also given the span count 2, to match.
        findViewById<RecyclerView>(R.id.list_picture).layoutManager =
            GridLayoutManager(this, 2)
        RecyclerViewUtil.addGirdItemDecoration(
            findViewById(R.id.list_picture),
            2,
            R.dimen.layout_margin,
            false
        )
        findViewById<RecyclerView>(R.id.list_picture).adapter = mPicAdapter
        mPicAdapter?.onHolderClick = object : CommonRecyclerAdapter.OnHolderClickListener<UploadFileBean> {
            override fun onHolderClick(v: View, t: UploadFileBean, position: Int) {
                // The delete icon removes only that entry. Tapping the picture opens a preview of
                // all urls, starting at the tapped index. A null url becomes an empty entry so the
                // indexes still line up.
                if (v.id == R.id.iv_delete) {
                    mPicAdapter?.remove(position)
                } else if (v.id == R.id.iv_picture) {
                    //显示大图
                    val previews: ArrayList<String> = ArrayList()
                    for (bean in mPicAdapter!!.mList) {
                        previews.add(bean.url ?: "")
                    }
                    ImagePreview.getInstance()
                        .setContext(this@ComplaintActivity)
                        .setImageList(previews)
                        .setIndex(position)
                        .setShowCloseButton(false)
                        .setEnableDragClose(true)
                        .setShowDownButton(false)
                        .setShowIndicator(true)
                        .start()
                }
            }
        }
        findViewById<AppCompatTextView>(R.id.btn_upload_picture)
            .setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mPicturePop == null) {
                    initSelectPicturePop()
                }
                // Re-checked because initSelectPicturePop may not have produced a popup.
                if (mPicturePop != null) {
                    mPicturePop?.showAtLocation(this@ComplaintActivity.findViewById<AppCompatTextView>(R.id.btn_upload_picture),android.view.Gravity.BOTTOM, 0, 0)
                }
            }
        })
        findViewById<AppCompatTextView>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (check()) {
                    startLoadingDialog()
                    mViewModel?.submit(complaintId, content, images)
                }
            }
        })
        findViewById<EmptyLayout>(R.id.layout_empty).showContent()
    }

    private fun initSelectPicturePop() {
        mPicturePop =
            SelectPicturePop(this).apply {
                setOnPopWindowViewClick (object : BasePopupWindow.OnPopWindowViewClick{
                    override fun onViewClick(v: View) {
                        when (v.id) {
                            // The popup's camera button leads to takePicture and its album button
                            // to showSelectPicture. Their results both return through
                            // onActivityResult.
                            com.vellario.common.R.id.btn_camera ->this@ComplaintActivity.takePicture()
                            com.vellario.common.R.id.btn_album -> this@ComplaintActivity.showSelectPicture()
                        }
                    }
                })
        }
    }

    private fun takePicture() {
        // Devices at API 21 or higher use WaterCameraActivity, and older ones use
        // WaterCameraLowActivity. Both receive carNum and the same request code.
        if (Build.VERSION.SDK_INT >= 21) {
            WaterCameraActivity.openActivity(this, carNum, TAKE_WATER_PICTURE)
        } else {
            WaterCameraLowActivity.openActivity(this, carNum, TAKE_WATER_PICTURE)
        }
    }

    private fun showSelectPicture() {
        // Opens the picker with up to 9 photos and nothing preselected each time. Earlier grid
        // items are not passed in, so they do not count toward the 9.
        startActivityForResult(
            PhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(null)
                .maxChooseCount(9)
                .selectedPhotos(ArrayList())
                .pauseOnScroll(false)
                .build(), SELECT_PICTURE
        )
    }

    /**
     * Checks the type first and then the text, stopping at the first failure with a toast. Only
     * when both pass are the submit fields filled.
     */
    private fun check(): Boolean {
        content = findViewById<AppCompatEditText>(R.id.et_content).text?.toString() ?: ""
        if (StringUtil.isBlank(mAdapter?.selectItemId)) {
            QToast.show(this, "请选择投诉类型")
            return false
        }
        if (StringUtil.isBlank(content)) {
            QToast.show(this, "请输入投诉内容")
            return false
        }
        if (mPicAdapter != null) {
            // Joins the uploaded ids with semicolons. For example, ids "a" and "b" become "a;b". A
            // null id is added as an empty entry.
            val ids = ArrayList<String>()
            for (bean in mPicAdapter!!.mList) {
                ids.add(bean.id ?: "")
            }
            images = StringUtil.combineList(ids, ";")
        }
        // Read again after the blank check, so this is the same non-blank id.
        complaintId = mAdapter?.selectItemId ?: ""
        return true
    }

    /**
     * Shows the message in the empty layout in place of the list.
     */
    private fun loadError(errMsg: String) {
        findViewById<EmptyLayout>(R.id.layout_empty).setEmptyText(errMsg)
        findViewById<EmptyLayout>(R.id.layout_empty).showEmpty()
    }

    //处理取消和选择
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data, as on cancel, is ignored, and resultCode is not checked.
        if (data != null) {
            if (requestCode == SELECT_PICTURE) {
                // An empty selection shows a failure toast instead of starting an upload.
                val photos: ArrayList<String> = PhotoPickerActivity.getSelectedPhotos(data)
                if (photos.isNotEmpty()) {
                    startLoadingDialog()
                    mViewModel?.uploadPicture(photos)
                } else {
                    QToast.show(this, R.string.toast_get_picture_failure)
                }
            } else if (requestCode == TAKE_WATER_PICTURE) {
                // The camera screen returns the saved path in FILE_PATH. The path is stored so the
                // file can be deleted after its upload result arrives.
                val path = data.getStringExtra("FILE_PATH") ?: ""
                if (StringUtil.isNotBlank(path)) {
                    picturePath = path
                    val list = arrayListOf<String>()
                    list.add(picturePath)
                    startLoadingDialog()
                    mViewModel?.uploadPicture(list)
                } else {
                    QToast.show(this, R.string.toast_take_picture_failure)
                }
            }
        }
    }
}
