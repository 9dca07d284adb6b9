/*
 * Lets the user collect vehicle condition pictures, upload them, and submit their ids through the
 * view model. Pictures come from the camera or an album picker via onActivityResult and are
 * uploaded by the view model. Results arrive through listPicture, which appends them to a
 * two-column grid. In edit mode, existing pictures are requested first and land in the same
 * observer. Submitting needs at least three items; check joins their ids into submitData before
 * submit is called, and a handled submitRes shows a dialog whose confirm button closes the screen.
 */
package com.vellario.tms.ui.mine.widget

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.vellario.common.adapters.UploadPictureAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.common.widgets.pop.SelectPicturePop
import com.vellario.tms.R
import com.vellario.tms.ui.mine.viewmodel.impl.CarPictureVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.adapter.recyclerview.RecyclerViewUtil
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.bigimage.ImagePreview
import com.qcloud.qclib.imageselect.ui.PhotoPickerActivity
import com.qcloud.qclib.imageselect.utils.ImageSelectUtil
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil

import kotlinx.android.synthetic.main.activity_car_picture.*

import timber.log.Timber

/**
 * @ClassName: CarPictureActivity
 * @Description: 车况图片
 */
class CarPictureActivity : BaseActivity<CarPictureVMImpl>() {

    companion object {

        /**
         * Request codes given to startActivityForResult so onActivityResult can tell an album
         * result from a camera result.
         */
        private const val SELECT_PICTURE = 139
        private const val TAKE_PICTURE = 129

        /**
         * The "ID" and "IS_EDIT" extras are read back in initViewAndData, where isEdit decides
         * whether existing pictures are requested on open.
         */
        fun openActivity(context: Context, id: String, isEdit: Boolean) {
            val intent = Intent(context, CarPictureActivity::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("IS_EDIT", isEdit)
            context.startActivity(intent)
        }
    }

    private var mPicAdapter: UploadPictureAdapter? = null

    private var mTipDialog: TipDialog? = null

    private var mPicturePop: SelectPicturePop? = null

    /**
     * Filled by check just before each submit, so it always reflects the grid at the moment of the
     * last successful check.
     */
    private var submitData = ""

    /**
     * 拍照得到的图片路径，上传回调后删除该图片
     */
    private var picturePath: String = ""

    override fun initViewModel(): Class<CarPictureVMImpl> {
        return CarPictureVMImpl::class.java
    }

    override fun initViewAndData() {
        // Stored on the view model before any request is started; a missing extra becomes an empty
        // string.
        mViewModel?.id = intent.getStringExtra("ID") ?: ""
        initView()
        val isEdit = intent.getBooleanExtra("IS_EDIT", false)
        if (isEdit) {
            startLoadingDialog()
            mViewModel?.getPicture()
        }
    }

    override fun bindData() {
        super.bindData()
        // Delivered pictures are appended and never replace what is already shown, so repeated
        // uploads accumulate in the grid; the camera file recorded in picturePath is then deleted.
        mViewModel?.listPicture?.observe(this, Observer {
            stopLoadingDialog()
            mPicAdapter?.addListAtEnd(it)
            FileUtil.deleteFile(picturePath)
        })
        // isHandle splits success from failure: success shows the dialog, while failure toasts the
        // message and keeps the screen open.
        mViewModel?.submitRes?.observe(this, Observer {
            stopLoadingDialog()
            if (it.isHandle) {
                showSuccessDialog()
            } else {
                QToast.show(this, it.message)
            }
        })
        mViewModel?.errorValue?.observe(this, Observer {
            QToast.show(this, it.message)
            stopLoadingDialog()
        })
        // Also stops the loading dialog, so a failed upload or submit does not leave it showing.
        mViewModel?.toastValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(this, it)
            //上传失败的文件也要删除，不然会积压
            FileUtil.deleteFile(picturePath)
        })
    }

    private fun initView() {
        mPicAdapter = UploadPictureAdapter(this)
        // The span count here and the column count of 2 given to the item decoration must stay
        // equal.
        list_image.layoutManager = GridLayoutManager(this, 2)
        RecyclerViewUtil.addGirdItemDecoration(
            list_image,
            2,
            R.dimen.layout_margin,
            false
        )
        list_image.adapter = mPicAdapter
        mPicAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<UploadFileBean> {
            override fun onHolderClick(view: View, t: UploadFileBean, position: Int) {
                // Deleting only removes the item from the adapter; nothing is sent until submit
                // rebuilds the id list.
                if (view.id == R.id.iv_delete) {
                    mPicAdapter?.remove(position)
                } else if (view.id == R.id.iv_picture) {
                    // Every item contributes a url, with null mapped to an empty string, so the
                    // list stays aligned with adapter positions and setIndex(position) opens the
                    // tapped picture.
                    val list =arrayListOf<String>()
                    mPicAdapter!!.mList.forEach{
                        list.add(it.url?:"")
                    }

                    ImagePreview
                        .getInstance()
                        .setContext(this@CarPictureActivity)
                        .setImageList(list)
                        .setIndex(position)
                        .setShowCloseButton(false)
                        .setEnableDragClose(true)
                        .setShowDownButton(false)
                        .setShowIndicator(true)
                        .start()
                }
            }
        })
        btn_upload_picture.setOnClickListener {
            // The popup is built on the first tap and reused afterwards.
            if (mPicturePop == null) {
                initSelectPicturePop()
            }
            mPicturePop?.showAtLocation(btn_upload_picture, Gravity.BOTTOM, 0, 0)
        }
        btn_submit.setOnClickListener {
            if (check()) {
                Timber.e("提交内容：$submitData")
                startLoadingDialog()
                mViewModel?.submit(submitData)
            }
        }
    }

    private fun initSelectPicturePop() {
        mPicturePop = SelectPicturePop(this).apply {
            setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
                override fun onViewClick(view: View) {
                    when (view.id) {
                        R.id.btn_camera -> {
                            takePicture()
                        }
                        R.id.btn_album -> {
                            showSelectPicture()
                        }
                    }
                }
            })
        }
    }

    private fun takePicture() {
        ImageSelectUtil.startCamera(this, TAKE_PICTURE)
    }

    private fun showSelectPicture() {
        // Each pick allows up to nine pictures and starts with none preselected; earlier picks
        // stay in the grid rather than in the picker.
        val intent = PhotoPickerActivity.IntentBuilder(this)
            //相机拍照图片存放的目录
            .cameraFileDir(null)
            //最多选择图片数量
            .maxChooseCount(9)
            //已经选中的图片
            .selectedPhotos(arrayListOf())
            .pauseOnScroll(false)
            .build()
        startActivityForResult(intent, SELECT_PICTURE)
    }

    private fun check(): Boolean {
        // Fewer than three items, or no adapter, blocks submission with a toast. Otherwise ids are
        // joined with ";", so ids a, null and c become "a;;c".
        if ((mPicAdapter?.itemCount ?: 0) < 3) {
            QToast.show(this, "请至少上传3张图片")
            return false
        }
        val list =arrayListOf<String>()
        mPicAdapter!!.mList.forEach{
            list.add(it.id?:"")
        }
        submitData = StringUtil.combineList(list,";")
        return true
    }

    private fun showSuccessDialog() {
        if (mTipDialog == null) {
            mTipDialog = TipDialog(this)
        }
        mTipDialog?.setTitleRes(R.string.tip_title)
        mTipDialog?.setTip("已成功更新车况图片")
        mTipDialog?.setConfirmBtn(R.string.btn_back)
        mTipDialog?.showCancel(false)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                if (view.id == com.vellario.staff.R.id.btn_confirm)
                    finish()
            }
        })
        mTipDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent is ignored without any toast.
        if (data != null) {
            if (requestCode == SELECT_PICTURE) {
                val photos = PhotoPickerActivity.getSelectedPhotos(data)
                if (photos.isNotEmpty()) {
                    startLoadingDialog()
                    mViewModel?.uploadPictures(photos)
                } else {
                    QToast.show(this, R.string.toast_get_picture_failure)
                }
            } else if (requestCode == TAKE_PICTURE) {
                // The camera result carries its paths under "select_result"; the whole list is
                // uploaded, but only the first path is kept in picturePath for deletion
                // afterwards.
                val photos = data.getStringArrayListExtra("select_result")
                if (photos != null && photos.isNotEmpty()) {
                    picturePath = photos[0]
                    startLoadingDialog()
                    mViewModel?.uploadPictures(photos)
                } else {
                    QToast.show(this, R.string.toast_take_picture_failure)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_car_picture
    }
}
