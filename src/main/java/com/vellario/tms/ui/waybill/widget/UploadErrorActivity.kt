/*
 * Lets the user report an anomaly on a waybill by choosing an anomaly type, typing a remark,
 * attaching pictures and submitting. The anomaly types are fetched once, on the first tap, and
 * cached. Pictures come from the watermark camera or the album and are sent to the view model for
 * upload. Each upload result is added to a two-column grid, and at submit time the ids of the grid
 * items are joined with ";". Every request opens a loading dialog, and the matching LiveData
 * observer closes it.
 */
package com.vellario.tms.ui.waybill.widget

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.vellario.common.adapters.UploadPictureAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.AbnormalBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.ui.activity.WaterCameraActivity
import com.vellario.common.ui.activity.WaterCameraLowActivity
import com.vellario.common.widgets.pop.SelectPicturePop
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.viewmodel.impl.UploadErrorVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.adapter.recyclerview.RecyclerViewUtil
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.bigimage.ImagePreview
import com.qcloud.qclib.imageselect.ui.PhotoPickerActivity
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.activity_waybill_upload_error.*
import timber.log.Timber

/**
 * description：上传异常
 */
class UploadErrorActivity : BaseActivity<UploadErrorVMImpl>() {

    override fun initViewModel(): Class<UploadErrorVMImpl> = UploadErrorVMImpl::class.java

    override fun getLayoutId(): Int = R.layout.activity_waybill_upload_error

    /**
     * Holds the uploaded files. Its list is the source of both the preview URLs and the image ids
     * that are submitted.
     */
    private var mAdapter: UploadPictureAdapter? = null

    /**
     * Created on the first tap of the upload button and reused after that.
     */
    private var mPicturePop: SelectPicturePop? = null

    // 异常列表
    private val listAbnormal = arrayListOf<AbnormalBean>()

    // 运单号
    private var waybillNo: String = ""

    // 异常类型
    private var abnormalType: String = ""

    // 异常说明
    private var abnormalRemark: String = ""

    // 图片
    private var images: String = ""

    // 车牌号
    private var carNum: String = ""

    // 拍摄到的图片路径
    private var picturePath: String = ""

    /**
     * A missing extra becomes "", so the waybill and car number passed to submit and to the camera
     * are never null.
     */
    override fun initViewAndData() {
        waybillNo = intent.getStringExtra(WAYBILL_NO) ?: ""
        carNum = intent.getStringExtra(CAR_NUM) ?: ""
        initView()
    }

    override fun bindData() {
        super.bindData()

        // Adds the uploaded files to the end of the grid, then deletes the file at picturePath.
        // Only a camera result sets picturePath, so the local watermark photo is removed once its
        // upload comes back.
        mViewModel?.uploadRes?.observe(this, Observer<List<UploadFileBean>> {
            stopLoadingDialog()
            mAdapter?.addListAtEnd(it)

            // 删除拍摄到的图片
            FileUtil.deleteFile(picturePath)
        })

        // Replaces the cached types and opens the picker at once, so a single tap on the type
        // field both loads the list and shows it.
        mViewModel?.listAbnormal?.observe(this, Observer<List<AbnormalBean>> {
            stopLoadingDialog()
            listAbnormal.clear()
            listAbnormal.addAll(it)
            showAbnormalDialog()
        })

        // The message is shown either way, but the screen closes only when isHandle is true.
        // Otherwise the input stays so the user can submit again.
        mViewModel?.submitRes?.observe(this, Observer<LoadResBean> {
            stopLoadingDialog()
            QToast.show(this, it.message)
            if (it.isHandle){
                finish()
            }
        })

        // Error messages also close the loading dialog and delete the captured photo, so the local
        // file is removed whether the upload succeeds or fails.
        mViewModel?.toastValue?.observe(this, Observer<String> {
            stopLoadingDialog()
            QToast.show(this, it)

            // 删除拍摄到的图片
            FileUtil.deleteFile(picturePath)
        })
    }

    private fun initView() {
        mAdapter = UploadPictureAdapter(this)
        list_image.layoutManager = GridLayoutManager(this, 2)
        // The span count of 2 given to the decoration matches the two-column layout manager.
        RecyclerViewUtil.addGirdItemDecoration(list_image, 2, R.dimen.layout_margin, false)
        list_image.adapter = mAdapter
        mAdapter?.setOnHolderClick(object :
                CommonRecyclerAdapter.OnHolderClickListener<UploadFileBean> {
            override fun onHolderClick(view: View, t: UploadFileBean, position: Int) {
                // Removing an item from the adapter leaves its id out of the list that check()
                // joins for submission.
                if (view.id == R.id.iv_delete) {
                    mAdapter?.remove(position)
                } else if (view.id == R.id.iv_picture) {
                    // The URL list is built from every item, with "" for a null url, so the index
                    // of the tapped item points to the same picture in the preview.
                    val listUrl: ArrayList<String> = arrayListOf()
                    mAdapter!!.mList.forEach {
                        listUrl.add(it.url ?: "")
                    }
                    ImagePreview.getInstance()
                            .setContext(this@UploadErrorActivity)
                            .setImageList(listUrl)
                            .setIndex(position)
                            .setShowCloseButton(false)
                            .setEnableDragClose(true)
                            .setShowDownButton(false)
                            .setShowIndicator(true)
                            .start()
                }
            }
        })

        // 上传图片
        btn_upload_picture.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mPicturePop == null) {
                    initSelectPicturePop()
                }
                mPicturePop?.showAtLocation(btn_upload_picture, Gravity.BOTTOM, 0, 0)
            }
        })

        // 异常类型
        tv_error_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If the cache is empty, the list is fetched and the observer opens the dialog. An
                // empty server reply leaves the cache empty, so the next tap fetches again.
                if (listAbnormal.isEmpty()) {
                    startLoadingDialog()
                    mViewModel?.getAbnormal()
                } else {
                    showAbnormalDialog()
                }
            }
        })

        // 提交
        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // check() fills abnormalRemark and images as a side effect, so it must run before
                // submit reads those fields.
                if (check()) {
                    startLoadingDialog()
                    mViewModel?.submit(waybillNo, abnormalType, abnormalRemark, images)
                }
            }
        })
    }

    private fun initSelectPicturePop() {
        mPicturePop = SelectPicturePop(this)
        mPicturePop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                when (view.id) {
                    R.id.btn_camera -> takePicture()
                    R.id.btn_album -> showSelectPicture()
                }
            }
        })
    }

    /**
     * 拍摄图片
     */
    private fun takePicture() {
        // On Lollipop and newer the first camera activity is used, otherwise the older one. Both
        // are started with TAKE_WATER_PICTURE, and the result is read from the "FILE_PATH" extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WaterCameraActivity.openActivity(this, carNum, TAKE_WATER_PICTURE)
        } else {
            WaterCameraLowActivity.openActivity(this, carNum, TAKE_WATER_PICTURE)
        }
    }

    /**
     * 显示选择图片界面
     */
    private fun showSelectPicture() {
        // Opens the picker with nothing preselected and up to 9 choices. The chosen paths come
        // back under SELECT_PICTURE.
        val intent = PhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(null).maxChooseCount(9).selectedPhotos(arrayListOf())
                .pauseOnScroll(false).build()
        startActivityForResult(intent, SELECT_PICTURE)
    }

    private fun showAbnormalDialog() {
        val items = arrayListOf<String>()
        listAbnormal.forEach {
            items.add(it.value ?: "")
        }
        // The selected item's display text is stored as abnormalType, so the submit sends that
        // text, not an index or id.
        MaterialDialog.Builder(this).titleColorRes(R.color.colorTitle).title("请选择异常类型")
                .items(items).itemsColorRes(R.color.colorSubTitle)
                .itemsCallback { dialog, itemView, which, text ->
                    tv_error_type.text = text
                    abnormalType = text.toString()
                }.show()
    }

    /**
     * Returns false with a toast for the first missing field, checking the type before the remark.
     * A remark of only blanks counts as missing.
     */
    private fun check(): Boolean {
        abnormalRemark = et_error.text?.toString() ?: ""
        if (StringUtil.isBlank(abnormalType)) {
            QToast.show(this, "请选择异常类型")
            return false
        }
        if (StringUtil.isBlank(abnormalRemark)) {
            QToast.show(this, "请输入异常说明")
            return false
        }

        if (mAdapter != null) {
            // Each grid item adds its id, or "" when it has none, and the list is passed to
            // combineList with ";".
            val listImageId = arrayListOf<String>()
            mAdapter!!.mList.forEach {
                listImageId.add(it.id ?: "")
            }
            images = StringUtil.combineList(listImageId, ";")
        }

        // Logs the full submission at error level on every successful check.
        Timber.e("waybillNo = $waybillNo, abnormalType = $abnormalType, abnormalRemark = $abnormalRemark, images: $images")

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with null data, or one that arrives when the activity is not running, is
        // ignored. The result code is not checked.
        if (data != null && isRunning) {
            if (requestCode == SELECT_PICTURE) {
                val list = PhotoPickerActivity.getSelectedPhotos(data)
                // An empty selection shows a failure toast and uploads nothing.
                if (list.isNotEmpty()) {
                    startLoadingDialog()
                    mViewModel?.uploadPicture(list)
                } else {
                    QToast.show(this, R.string.toast_get_picture_failure)
                }
            } else if (requestCode == TAKE_WATER_PICTURE) {
                val path = data.getStringExtra("FILE_PATH") ?: ""
                if (StringUtil.isNotBlank(path)) {
                    // The path is kept so the upload and error observers can delete the photo
                    // afterwards.
                    picturePath = path
                    val list = arrayListOf(path)
                    startLoadingDialog()
                    mViewModel?.uploadPicture(list)
                } else {
                    QToast.show(this, R.string.toast_take_picture_failure)
                }
            }
        }
    }

    /**
     * The two request codes let onActivityResult tell the album result from the camera result.
     */
    companion object {
        private const val WAYBILL_NO = "WAYBILL_NO"
        private const val CAR_NUM = "CAR_NUM"

        private const val SELECT_PICTURE = 135

        // 拍摄水印图片
        private const val TAKE_WATER_PICTURE = 125

        /**
         * The extra keys are private, so this method is the way to supply the waybill and car
         * number that initViewAndData reads.
         */
        fun openActivity(context: Context, waybillNo: String, carNum: String) {
            val intent = Intent(context, UploadErrorActivity::class.java)
            intent.putExtra(WAYBILL_NO, waybillNo)
            intent.putExtra(CAR_NUM, carNum)
            context.startActivity(intent)
        }
    }
}
