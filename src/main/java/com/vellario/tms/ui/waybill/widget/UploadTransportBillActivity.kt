/*
 * Shows a waybill's transport bills, lets the user attach photos to each bill from the album or a
 * watermark camera, uploads the photos, and submits the photo ids for each bill type.
 * initViewAndData stores the waybill id in the view model and the plate number in carNum, then
 * builds the list and starts loading. When a row asks for a picture, currAdapter and currBean hold
 * that row until the view model's listPicture result arrives. Submitting runs check(), which
 * builds submitData as JSON, and only then calls the view model's submit.
 */
package com.vellario.tms.ui.waybill.widget

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.vellario.common.adapters.UploadPictureAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.TransportBillBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.ui.activity.WaterCameraActivity
import com.vellario.common.ui.activity.WaterCameraLowActivity
import com.vellario.common.widgets.pop.SelectPicturePop
import com.vellario.tms.R
import com.vellario.tms.adapters.UploadTransportBillAdapter
import com.vellario.tms.beans.SubmitTransportBillBean
import com.vellario.tms.ui.waybill.viewmodel.impl.UploadTransportBillVMImpl
import com.vellario.tms.widgets.customview.UploadTransportBillView
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.imageselect.ui.PhotoPickerActivity
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.EmptyLayout
import timber.log.Timber

class UploadTransportBillActivity : BaseActivity<UploadTransportBillVMImpl>() {

    companion object {
        /**
         * These request codes tell onActivityResult which launched screen is answering, so the two
         * values must stay distinct.
         */
        private const val TAKE_WATER_PICTURE = 126  //拍摄水印图片
        private const val SELECT_PICTURE = 136  //选择图片

        /**
         * The extra keys used here must match the ones initViewAndData reads back.
         */
        fun openActivity(context: Context, id: String, carNum: String) {
            val intent = Intent(context, UploadTransportBillActivity::class.java)
            intent.putExtra("WAYBILL_ID", id)
            intent.putExtra("CAR_NUM", carNum)
            context.startActivity(intent)
        }
    }

    /**
     * 当前操作的图片列表的适配器
     */
    private var currAdapter: UploadPictureAdapter? = null

    /**
     * 当前操作的图片实体
     */
    private var currBean: TransportBillBean? = null

    /**
     * 选择图片的悬浮窗
     */
    private var mPicturePop: SelectPicturePop? = null

    /**
     * 适配器
     */
    private var mAdapter: UploadTransportBillAdapter? = null

    /**
     * 提交内容
     */
    private var submitData: String = ""

    /**
     * 车牌号码
     */
    private var carNum: String = ""

    /**
     * 需要上传的图片路径
     */
    private var picturePath: String = ""

    override fun initViewModel(): Class<UploadTransportBillVMImpl> = UploadTransportBillVMImpl::class.java

    override fun initViewAndData() {
        // A missing extra becomes an empty string, and the id is set before loadData so the first
        // request carries it.
        mViewModel?.id = intent.getStringExtra("WAYBILL_ID") ?: ""
        carNum = intent.getStringExtra("CAR_NUM") ?: ""
        initView()
        loadData()
    }

    /**
     * 加载服务器数据
     */
    private fun loadData() {
        // The loading state stays until the list observer or the error observer replaces it.
        findViewById<EmptyLayout>(R.id.layout_empty).showLoading()
        mViewModel?.loadData()
    }

    override fun bindData() {
        super.bindData()

        /**
         * 需要提交的单据
         */
        mViewModel?.listValue?.observe(this, Observer { list ->
            if (list.isNotEmpty()) {
                findViewById<EmptyLayout>(R.id.layout_empty).showContent()
                // A non-empty result replaces the adapter's whole list rather than appending to
                // it.
                mAdapter?.replaceList(list)
            } else {
                findViewById<EmptyLayout>(R.id.layout_empty).setErrorImage(R.mipmap.icon_no_data)
                findViewById<EmptyLayout>(R.id.layout_empty).setEmptyText("暂无可提交票据")
                findViewById<EmptyLayout>(R.id.layout_empty).showEmpty()
            }
        })

        /**
         * 详情错误信息
         */
        mViewModel?.errorValue?.observe(this, Observer { bean ->
            if (bean.isHandle) {
                // The text is compared exactly, so only this message gets the no-network icon, and
                // every other handled error gets the no-data icon.
                if (StringUtil.isEquals(bean.message, "网络请求失败")) {
                    findViewById<EmptyLayout>(R.id.layout_empty).setErrorImage(R.mipmap.icon_no_net)
                } else {
                    findViewById<EmptyLayout>(R.id.layout_empty).setErrorImage(R.mipmap.icon_no_data)
                }
                findViewById<EmptyLayout>(R.id.layout_empty).setErrorText(bean.message)
                findViewById<EmptyLayout>(R.id.layout_empty).showError()
            } else {
                // Errors without isHandle come from dialog-driven actions such as upload or
                // submit, so they only close the dialog and show a toast.
                stopLoadingDialog()
                QToast.show(this, bean.message)
            }
        })

        /**
         * 图片上传结果
         */
        mViewModel?.listPicture?.observe(this, Observer { picList ->
            stopLoadingDialog()
            // Uploaded pictures are added both to the row's picture adapter for display and to the
            // bean's images, which check() later reads to get ids. If no row was chosen, both stay
            // null and nothing is added.
            currAdapter?.addListAtEnd(picList)
            currBean?.images?.addAll(picList)
            // picturePath is only set by camera results, so this removes the captured file once
            // its upload is done.
            FileUtil.deleteFile(picturePath)
        })

        /**
         * 提交结果
         */
        mViewModel?.submitRes?.observe(this, Observer { bean ->
            stopLoadingDialog()
            QToast.show(this, bean.message)

            // The page closes only when the submit result is marked handled, otherwise the user
            // stays and can try again.
            if (bean.isHandle) {
                finish()
            }
        })

        /**
         * toast消息
         */
        mViewModel?.toastValue?.observe(this, Observer { message ->
            stopLoadingDialog()
            QToast.show(this, message)
            // Upload failures arrive here as well, so the captured file is removed on failure too.
            FileUtil.deleteFile(picturePath)
        })
    }

    private fun initView() {
        mAdapter = UploadTransportBillAdapter(this)
        mAdapter?.onPictureOperateListener = (object : UploadTransportBillView.OnPictureOperateListener {
            override fun onAddPicture(position: Int, bean: TransportBillBean?, adapter: UploadPictureAdapter?) {
                // Only one target row is remembered at a time, and a later tap on another row
                // replaces it before any pending upload returns.
                currAdapter = adapter
                currBean = bean

                // The popup is built lazily on first use and then reused.
                if (mPicturePop == null) {
                    initSelectPicturePop()
                }

                mPicturePop?.showAtLocation(findViewById<RecyclerView>(R.id.list_content), Gravity.BOTTOM, 0, 0)
            }
        })

        findViewById<RecyclerView>(R.id.list_content).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list_content).adapter = mAdapter
        findViewById<EmptyLayout>(R.id.layout_empty).setRetryListener(View.OnClickListener {
            loadData()
        })

        // loadData runs right after initView and switches this to the loading state.
        findViewById<EmptyLayout>(R.id.layout_empty).showContent()

        findViewById<AppCompatTextView>(R.id.btn_submit).setOnClickListener {
            // check() writes submitData as a side effect, so it must run before submit reads that
            // value.
            if (check()) {
                startLoadingDialog()
                mViewModel?.submit(submitData)
            }
        }
    }

    /**
     * 初始化选择图片悬浮窗
     */
    private fun initSelectPicturePop() {
        mPicturePop = SelectPicturePop(this)
        mPicturePop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                when (view.id) {
                    R.id.btn_album -> showSelectPicture()
                    R.id.btn_camera -> takePicture()
                }
            }
        })
    }

    /**
     * 拍摄图片
     */
    private fun takePicture() {
        // Devices on API 21 or later use WaterCameraActivity, and older ones use the low variant.
        // Both receive carNum and reply with a FILE_PATH extra.
        if (Build.VERSION.SDK_INT >= 21) {
            WaterCameraActivity.openActivity(this, carNum, TAKE_WATER_PICTURE)
        } else {
            WaterCameraLowActivity.openActivity(this, carNum, TAKE_WATER_PICTURE)
        }
    }

    /**
     * 选择图片
     */
    private fun showSelectPicture() {
        // Up to 9 photos can be picked, starting with none preselected.
        val intent = PhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(null)
                .maxChooseCount(9)
                .selectedPhotos(ArrayList())
                .pauseOnScroll(false)
                .build()
        startActivityForResult(intent, SELECT_PICTURE)
    }

    private fun check(): Boolean {
        if (mAdapter == null) {
            QToast.show(this, "暂无可提交内容")
            return false
        }

        val list = ArrayList<SubmitTransportBillBean>()
        // Each bill in the adapter becomes one submit entry with its type and its picture ids
        // joined by ";". A picture without an id adds an empty string to the list.
        mAdapter!!.mList.forEach { transportBillBean ->
            val submitBean = SubmitTransportBillBean()
            val picList = ArrayList<String>()
            transportBillBean.images.forEach { picBean ->
                val picId = picBean.id ?: ""
                picList.add(picId)
            }

            submitBean.images = StringUtil.combineList(picList, ";")
            submitBean.type = transportBillBean.type
            list.add(submitBean)
        }

        // Once the adapter exists this always succeeds, even if no bill has pictures. An empty
        // adapter list serializes to "[]".
        submitData = Gson().toJson(list)
        Timber.e("提交内容：$submitData")
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked. Results with null data, or arriving after the screen stops
        // running, are ignored.
        if (data != null && isRunning()) {
            if (requestCode == SELECT_PICTURE) {
                // All selected album paths are sent as one upload batch.
                val fileList = PhotoPickerActivity.getSelectedPhotos(data)
                if (fileList.isNotEmpty()) {
                    startLoadingDialog()
                    mViewModel?.uploadPicture(fileList)
                } else {
                    QToast.show(this, R.string.toast_get_picture_failure)
                }
            } else if (requestCode == TAKE_WATER_PICTURE) {
                val path = data.getStringExtra("FILE_PATH") ?: ""
                if (StringUtil.isNotBlank(path)) {
                    // The path is kept so the listPicture or toast observer can delete the file
                    // after the upload finishes or fails.
                    picturePath = path
                    val fileList = ArrayList<String>()
                    fileList.add(path)
                    startLoadingDialog()
                    mViewModel?.uploadPicture(fileList)
                } else {
                    QToast.show(this, R.string.toast_take_picture_failure)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_upload_transport_bill
}
