/*
 * Records the driver's signing of one goods item on a waybill, then reports it with a location
 * fix. initData picks one of two modes: an editable form, or a read-only view once a receipt time
 * exists. Pressing submit runs a fixed chain. check() builds submitData, the GPS switch and
 * location permission are confirmed, and one location fix is written into submitData. The location
 * SDK is authorised once, after which stopLocationServer geocodes the route off the main thread
 * and calls submit. Pictures are uploaded through the view model, and its listPicture, submitRes
 * and toastValue observers close the loading dialog that each step opened.
 */
package com.vellario.tms.ui.waybill.widget

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeSearch
import com.google.gson.Gson
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.vellario.common.adapters.InputSignOrderAdapter
import com.vellario.common.adapters.UploadPictureAdapter
import com.vellario.common.adapters.WaybillImageAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.SubmitWaybillBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.location.TmsLocation
import com.vellario.common.ui.activity.WaterCameraActivity
import com.vellario.common.ui.activity.WaterCameraLowActivity
import com.vellario.common.ui.waybill.widget.CheckExampleActivity
import com.vellario.common.utils.LocationUtil
import com.vellario.common.widgets.pop.SelectPicturePop
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.viewmodel.impl.InputSignVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.adapter.recyclerview.RecyclerViewUtil
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.bigimage.ImagePreview
import com.qcloud.qclib.imageselect.ui.PhotoPickerActivity
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.StringUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_input_sign_info.*
import timber.log.Timber

/**
 * 录入签收信息
 */
class InputSignFragment : BaseFragment<InputSignVMImpl>() {
    /**
     * Editable sign-quantity rows; check() validates and submits its list, so it must be created
     * in initEditView before submit can be pressed.
     */
    private var mAdapter: InputSignOrderAdapter? = null
    /**
     * Read-only rows used once the item already has a receipt time; rows passed to it have their
     * see flag set to true.
     */
    private var mSeeAdapter: InputSignOrderAdapter? = null
    /**
     * Uploaded pictures in edit mode; check() reads each entry's id for submission and needs at
     * least two entries.
     */
    private var mPicAdapter: UploadPictureAdapter? = null
    private var mSeePictureAdapter: WaybillImageAdapter? = null
    private var mPicturePop: SelectPicturePop? = null
    private var mAMapLocationClient: AMapLocationClient? = null
    /**
     * The goods item last passed to initData; its carNum, serialNumber, addresses and district
     * codes feed the camera watermark and getInfo, and each is null-safe while this is still null.
     */
    private var currGoodsInfo: WaybillGoodsInfoBean? = null
    private var signNum: Int = 0
    private var waybillId = ""
    /**
     * Used as the shipping note number in getInfo and as the waybill key when the location SDK is
     * stopped.
     */
    internal var waybillCode = ""
    private var orderItemId = ""
    /**
     * Rebuilt by every successful check(), then filled with latitude and longitude by the location
     * callback before submit serialises it to JSON.
     */
    private var submitData = SubmitWaybillBean()

    /** 拍照图片路径 */
    private var picturePath = ""

    /**
     * Distinct request codes so onActivityResult can tell album results from watermark-camera
     * results.
     */
    companion object {
        /** 相册照片回调 */
        private const val SELECT_PICTURE = 0x008a

        /** 拍照水印回调 */
        private const val TAKE_WATER_PICTURE = 0x0080

        /**
         * Optional values are stored even when null; the lazy properties below turn a missing
         * value into an empty string.
         */
        fun newInstance(
            waybillId: String,
            waybillCode: String,
            vehicleNumber: String? = null,
            driverName: String? = null,
            shippingAddress: String? = null
        ): InputSignFragment = InputSignFragment().apply {
            arguments = Bundle().apply {
                putString("WAYBILL_ID", waybillId)
                putString("WAYBILL_CODE", waybillCode)
                putString("vehicleNumber", vehicleNumber)
                putString("driverName", driverName)
                putString("shippingAddress", shippingAddress)
            }
        }
    }

    /**
     * Read lazily from arguments, so the first access must happen after newInstance has set them;
     * getInfo copies these into the shipping note.
     */
    private val vehicleNumber by lazy { arguments?.getString("vehicleNumber") ?: "" }
    private val driverName by lazy { arguments?.getString("driverName") ?: "" }
    private val shippingAddress by lazy { arguments?.getString("shippingAddress") ?: "" }

    override fun initViewModel(): Class<InputSignVMImpl> {
        return InputSignVMImpl::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_input_sign_info
    }

    override fun beginLoad() {

    }

    /**
     * The ids come from arguments set by newInstance, and both list sections are built here, so
     * initData must run after this to have adapters to fill.
     */
    override fun initViewAndData() {
        waybillId = arguments?.getString("WAYBILL_ID") ?: ""
        waybillCode = arguments?.getString("WAYBILL_CODE") ?: ""
        initEditView()
        initSeeView()
        tv_check_eg.setOnClickListener {
            CheckExampleActivity.openActivity(mContext!!, 2)
        }
    }

    /**
     * Every observer closes the loading dialog opened before its request, so a success or an error
     * ends the spinner.
     */
    override fun bindData() {
        super.bindData()
        // 上传图片
        mViewModel?.listPicture?.observe(this, Observer {
            stopLoadingDialog()
            mPicAdapter?.addListAtEnd(it)
            FileUtil.deleteFile(picturePath)
        })

        // 提交
        mViewModel?.submitRes?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(mContext, it.message)
        })

        // Also deletes the camera file on failure, so a failed upload does not leave the photo on
        // disk.
        mViewModel?.toastValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(mContext, it)
            FileUtil.deleteFile(picturePath)
        })
    }

    /**
     * The host calls this with the item to show; the safe call on layout_address and the adapters
     * guards against views or adapters not yet created.
     */
    fun initData(bean: WaybillGoodsInfoBean, number: Int) {
        orderItemId = bean.orderItemId ?: ""
        signNum = number
        this.currGoodsInfo = bean
        layout_address?.refreshData(
            bean.sendGoods, bean.receiveClientAddressName, bean.receiveAllAddress
        )
        // A non-blank driverReceiveBillTime counts as already signed and shows the read-only
        // section; blank or null shows the edit form.
        if (StringUtil.isNotBlank(bean.driverReceiveBillTime)) {
            layout_edit.visibility = View.GONE
            layout_see.visibility = View.VISIBLE
            if (null != bean.sendBillList) {
                // Copies the item's goodsUnit onto every bill so each row can show units; a null
                // sendBillList skips this and the adapter gets null.
                for (sendBill in bean.sendBillList!!) {
                    sendBill.goodsUnit = bean.goodsUnit
                    sendBill.see = true
                }
            }
            mSeeAdapter?.replaceList(bean.sendBillList)
            mSeePictureAdapter?.replaceList(bean.receiveImage)
        } else {
            layout_edit.visibility = View.VISIBLE
            layout_see.visibility = View.GONE
            if (null != bean.sendBillList) {
                for (sendBill in bean.sendBillList!!) {
                    sendBill.goodsUnit = bean.goodsUnit
                }
            }
            // Existing receive images are loaded into the upload adapter, so they count toward the
            // two-picture minimum in check().
            mAdapter?.replaceList(bean.sendBillList)
            mPicAdapter?.replaceList(bean.receiveImage)
        }
    }

    private fun initEditView() {
        mAdapter = InputSignOrderAdapter(mContext!!)
        list_order.layoutManager = LinearLayoutManager(mContext)
        list_order.adapter = mAdapter

        mPicAdapter = UploadPictureAdapter(mContext!!)
        // Two-column grid with a spacing decoration of layout_margin between cells.
        list_image.layoutManager = GridLayoutManager(mContext, 2)
        RecyclerViewUtil.addGirdItemDecoration(
            list_image,
            2,
            R.dimen.layout_margin,
            false
        )
        list_image.adapter = mPicAdapter
        mPicAdapter?.setOnHolderClick(object :
            CommonRecyclerAdapter.OnHolderClickListener<UploadFileBean> {
            override fun onHolderClick(
                view: View,
                t: UploadFileBean,
                position: Int
            ) {
                // The same holder callback serves both the delete icon and the picture itself,
                // told apart by view id.
                if (view.id == R.id.iv_delete) {
                    mPicAdapter?.remove(position)
                } else if (view.id == R.id.iv_picture) {
                    // Builds the preview list from every picture's url; a null url becomes an
                    // empty string so positions still line up with position.
                    var images = arrayListOf<String>()
                    for (bean in mPicAdapter!!.mList) {
                        images.add(bean.url ?: "")
                    }
                    ImagePreview.getInstance()
                        .setContext(mContext!!)
                        .setImageList(images) //集合
                        .setIndex(position) //位置
                        .setShowCloseButton(false)
                        .setEnableDragClose(true)
                        .setShowDownButton(false)
                        .setShowIndicator(true)
                        .start()
                }
            }

        })
        // The popup is created lazily on first press and reused afterwards.
        btn_upload_picture.setOnClickListener {
            if (mPicturePop == null) {
                initSelectPicturePop()
            }
            mPicturePop?.showAtLocation(btn_upload_picture, Gravity.BOTTOM, 0, 0)
        }

        // Location and submission start only when check() passes.
        btn_submit.setOnClickListener {
            if (check())
                startLocation()
        }
    }

    /**
     * Read-only views: tapping any image opens the full-screen preview at that index.
     */
    private fun initSeeView() {
        mSeeAdapter = InputSignOrderAdapter(mContext!!)
        list_order_see.layoutManager = LinearLayoutManager(mContext)
        list_order_see.adapter = mSeeAdapter

        mSeePictureAdapter = WaybillImageAdapter(mContext!!)
        list_image_see.layoutManager = LinearLayoutManager(mContext)
        list_image_see.adapter = mSeePictureAdapter
        mSeePictureAdapter?.setOnHolderClick(object :
            CommonRecyclerAdapter.OnHolderClickListener<UploadFileBean> {
            override fun onHolderClick(
                view: View,
                t: UploadFileBean,
                position: Int
            ) {
                var images = arrayListOf<String>()
                for (bean in mSeePictureAdapter!!.mList) {
                    images.add(bean.url ?: "")
                }
                ImagePreview.getInstance()
                    .setContext(mContext!!)
                    .setImageList(images) //集合
                    .setIndex(position) //位置
                    .setShowCloseButton(false)
                    .setEnableDragClose(true)
                    .setShowDownButton(false)
                    .setShowIndicator(true)
                    .start()
            }

        })
    }

    /**
     * Routes the popup's two buttons to the camera or the album picker.
     */
    private fun initSelectPicturePop() {
        mPicturePop = SelectPicturePop(mContext!!)
        mPicturePop!!.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                when (view.id) {
                    R.id.btn_camera//拍照
                    -> takePicture()
                    R.id.btn_album//从相册选择
                    -> showSelectPicture()
                }
            }

        })
    }

    /**
     * Opens the watermark camera with the item's carNum; below API 21 (Lollipop) the low-API
     * camera activity is used instead, and nothing happens when the fragment has no activity.
     */
    private fun takePicture() {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                WaterCameraActivity.openActivity(
                    activity!!,
                    currGoodsInfo?.carNum ?: "",
                    TAKE_WATER_PICTURE
                )
            } else {
                WaterCameraLowActivity.openActivity(
                    activity!!,
                    currGoodsInfo?.carNum,
                    TAKE_WATER_PICTURE
                )
            }
        }
    }

    /**
     * Opens the album picker with no preselection and a limit of 9 photos; the chosen paths return
     * through onActivityResult under SELECT_PICTURE.
     */
    private fun showSelectPicture() {
        val intent = PhotoPickerActivity.IntentBuilder(mContext!!)
            .cameraFileDir(null)// 指定相机拍摄照片保存地址
            .maxChooseCount(9)// 最多选择照片数量
            .selectedPhotos(arrayListOf<String>())
            .pauseOnScroll(false)// 滚动列表时是否暂停加载图片
            .build()
        startActivityForResult(intent, SELECT_PICTURE)
    }

    /** 校验所有必填项并获取上传内容 */
    private fun check(): Boolean {
        if (mAdapter == null) {
            QToast.show(mContext, "暂无可提交内容")
        }
        // Every row needs a received quantity above 0 and a damage count of 0 or more; the first
        // failing row shows its message and stops the check.
        mAdapter!!.mList.forEach {
            if (it.receiveGoodsNum <= 0) {
                QToast.show(mContext, "请输入签收数量")
                return false
            }
            if (it.damageGoodsNum < 0) {
                QToast.show(mContext, "请输入货损")
                return false
            }
        }
        // At least two pictures are required, counting both existing receive images and new
        // uploads.
        if ((mPicAdapter?.itemCount ?: 0) < 2) {
            QToast.show(mContext, "请至少上传2张图片")
            return false
        }

        // Each picture's id is collected, null ids becoming empty strings, and joined with ";" as
        // the separator into one string.
        val imageList = arrayListOf<String>()
        mPicAdapter!!.mList.forEach { imageList.add(it.id ?: "") }
        val images = StringUtil.combineList(imageList, ";")
        // A new bean is made each time, so latitude and longitude from an earlier attempt are
        // cleared until the next location fix.
        submitData = SubmitWaybillBean()
        submitData.id = waybillId
        submitData.orderItemIds = arrayListOf(orderItemId)
        // The whole row list is wrapped as the single element of sendBillList, just as the order
        // item id and the joined image string are each wrapped in one-element lists.
        submitData.sendBillList = arrayListOf(mAdapter!!.mList)
        submitData.images = arrayListOf(images)
        return true
    }

    /**
     * Requests fine location; only a granted result goes on to the single location fix, and a
     * denial or an error shows the same refusal toast.
     */
    private fun requestLocationPermission() {
        PermissionsManager(activity as AppCompatActivity).request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<Any> {
                override fun onNext(any: Any) {
                    if (any as Boolean) {
                        startLoadingDialog("正在定位...")
                        getAmpLocation()
                    } else {
                        QToast.show(mContext, getString(R.string.toast_permission_refuse))
                    }
                }

                override fun onError(e: Throwable) {
                    QToast.show(mContext, getString(R.string.toast_permission_refuse))
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

            })
    }

    /**
     * When the system location switch is off, a dialog offers the GPS settings and submission
     * stops here; the user must press submit again afterwards.
     */
    private fun startLocation() {
        if (LocationUtil.isLocationEnabled(activity!!)) {
            // GPS定位处于开启状态
            requestLocationPermission()
        } else {
            // GPS定位未开启
            MaterialDialog.Builder(mContext)
                .title(R.string.tip_title)
                .titleColorRes(R.color.colorTitle)
                .content(R.string.tip_open_gps)
                .contentColorRes(R.color.colorSubTitle)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_set)
                .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                    LocationUtil.openGpsSettings(mContext!!)
                })
                .show()
        }

    }


    /**
     * Takes a single fix with isOnceLocation; any earlier client is stopped and destroyed before a
     * new one replaces it.
     */
    private fun getAmpLocation() {
        val mOption = AMapLocationClientOption()
        mOption.isOnceLocation = true
        mAMapLocationClient?.run {
            stopLocation()
            onDestroy()
        }
        mAMapLocationClient = AMapLocationClient(mContext)
        //给定位客户端对象设置定位参数
        mAMapLocationClient!!.setLocationOption(mOption)
        mAMapLocationClient?.startLocation()
        //设置定位回调监听
        mAMapLocationClient?.setLocationListener { location ->
            if (null != location && location.errorCode == 0) {
                // The location callback treats errorCode 0 as success and stores the coordinates
                // into submitData, which check() has just built.
                submitData.latitude = location.latitude
                submitData.longitude = location.longitude
                Timber.e("定位成功： latitude = ${location.latitude}, longitude = ${location.longitude}")
                startLoadingDialog("正在启动定位服务...")
                // The shared flag skips auth after its first success, so later submissions go
                // straight to stopLocationServer.
                if (SharedUtil.getBoolean("location_is_init_success", false))
                    stopLocationServer()
                else
                    initLocationServer()
            } else {
                stopLoadingDialog()
                QToast.show(mContext, "定位失败，请重新提交")
            }
        }
    }

    /**
     * Authorises the location SDK; success saves the flag and goes on to submission, while failure
     * clears the flag so the next attempt authorises again.
     */
    private fun initLocationServer() {
        //初始化定位SDK
        TmsLocation.getInstance()
            .auth("上传签收单", object : OnResultListener {
                override fun onSuccess(infoList: MutableList<ShippingNoteInfo>?) {
                    Timber.e("初始化定位成功")
                    SharedUtil.writeBoolean("location_is_init_success", true)
                    stopLocationServer()
                }

                override fun onFailure(errorCode: String?, errorMsg: String?) {
                    Timber.e("初始化定位失败： $errorCode --> $errorMsg")
                    SharedUtil.writeBoolean("location_is_init_success", false)
                    QToast.show(mContext, R.string.tip_open_location_err)
                    stopLoadingDialog()
                }

            })
    }

    /**
     * Builds the shipping note for the location SDK, looking up start and end coordinates from the
     * shipping and receiving address text. The caller runs it on the io scheduler so these lookups
     * stay off the main thread.
     */
    private fun getInfo(): ShippingNoteInfo {
        val searchAdd = GeocodeSearch(this.requireContext())
        return ShippingNoteInfo().apply {
            shippingNoteNumber = waybillCode
            // A missing goods item or serial number falls back to the fixed "0000" string.
            serialNumber = currGoodsInfo?.serialNumber ?: "0000"
            vehicleNumber = this@InputSignFragment.vehicleNumber
            driverName = this@InputSignFragment.driverName
            val list1 = searchAdd.getFromLocationName(GeocodeQuery(shippingAddress, ""))
            // Only the first geocode match is used; with no match the start coordinates stay null
            // while the address text is still sent.
            val latLonPoint1 = list1?.firstOrNull()
            startLongitude = latLonPoint1?.latLonPoint?.longitude
            startLatitude = latLonPoint1?.latLonPoint?.latitude
            startLocationText = shippingAddress
            startCountrySubdivisionCode = currGoodsInfo?.sendDistrictCode ?: ""
            val list2 = searchAdd.getFromLocationName(
                GeocodeQuery(currGoodsInfo?.receiveAllAddress, "")
            )
            val latLonPoint2 = list2?.firstOrNull()
            endLongitude = latLonPoint2?.latLonPoint?.longitude
            endLatitude = latLonPoint2?.latLonPoint?.latitude
            endLocationText = currGoodsInfo?.receiveAllAddress
            endCountrySubdivisionCode = currGoodsInfo?.receiveDistricCode ?: ""
        }
    }

    /**
     * Despite its name this submits the signing. getInfo runs in the background, submit runs on
     * the main thread, and only the last waybill also stops the SDK tracking.
     */
    private fun stopLocationServer() {
        // Stops tracking for every cached note under this shipping note number, or just this note
        // when the cache is empty. On success each note's sending is stopped and it is removed
        // from the cache.
        val sdkStopAction: (ShippingNoteInfo) -> Unit = { info ->
            startLoadingDialog()
            val cacheList = TmsLocation.getInstance().getWaybillFromCache1(info.shippingNoteNumber)
            val waybills = if (cacheList.isEmpty()) mutableListOf(info) else cacheList
            TmsLocation.getInstance()
                .stop(
                    waybillCode, info.vehicleNumber ?: "", info.driverName ?: "",
                    null, waybills, object : OnResultListener {
                        override fun onSuccess(infoList: MutableList<ShippingNoteInfo>?) {
                            Timber.e("停止定位成功")
                            stopLoadingDialog()
                            waybills.forEach {
                                TmsLocation.getInstance().run {
                                    stopSending(it)
                                    removeCache(it)
                                }
                            }
                        }

                        override fun onFailure(errorCode: String?, errorMsg: String?) {
                            Timber.e("停止定位失败 --> $errorMsg")
                            stopLoadingDialog()
                        }

                    }
                )
        }

        // The dialog opened here is closed in onNext or onError once the shipping note is built.
        startLoadingDialog()
        Observable.create<ShippingNoteInfo> { emitter ->
            emitter.onNext(getInfo())
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<ShippingNoteInfo> {
                override fun onNext(info: ShippingNoteInfo) {
                    stopLoadingDialog()
                    val activity = this@InputSignFragment.activity
                            ?: throw IllegalStateException("Activity should not be null.")

                    // Submission always happens; the SDK stop follows only when the host
                    // UploadSignActivity reports the last waybill.
                    submit(info)
                    if ((activity as UploadSignActivity).isLastWaybill())
                        sdkStopAction(info)
                }

                // Any failure while building the shipping note, geocoding included, ends with a
                // failure toast and no submission.
                override fun onError(e: Throwable) {
                    stopLoadingDialog()
                    QToast.show(requireContext(), "提交失败")
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    /**
     * Marks the note as received in the location SDK, then sends submitData as JSON through the
     * view model; the submitRes or toastValue observer closes the dialog.
     */
    private fun submit(shippingNoteInfo: ShippingNoteInfo) {
        //封装上传数据结构
        TmsLocation.getInstance().setReceived(shippingNoteInfo)
        startLoadingDialog("正在提交...")
        val submitString = Gson().toJson(submitData)
        Timber.tag("上报省平台").d("2 $submitString")
        mViewModel?.submit(submitString)
    }

    /**
     * Releases the location client when the fragment stops; the next submission creates a new one.
     */
    override fun onStop() {
        super.onStop()
        mAMapLocationClient?.run {
            stopLocation()
            onDestroy()
        }
    }

    /**
     * Both result paths open a loading dialog and upload through the view model; results with null
     * data are ignored.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null)
            if (requestCode == SELECT_PICTURE)
                // An empty selection shows the picture-failure toast instead of uploading.
                PhotoPickerActivity.getSelectedPhotos(data).run {
                    if (isNotEmpty()) {
                        startLoadingDialog()
                        mViewModel?.uploadPictures(this)
                    } else QToast.show(mContext, R.string.toast_get_picture_failure)
                }
            else if (requestCode == TAKE_WATER_PICTURE)
                (data.getStringExtra("FILE_PATH") ?: "").run {
                    // The path is kept in picturePath so the upload observers can delete the file
                    // once the upload finishes or fails.
                    if (StringUtil.isNotBlank(this)) {
                        picturePath = this
                        startLoadingDialog()
                        mViewModel?.uploadPictures(arrayListOf(this))
                    } else QToast.show(mContext, R.string.toast_take_picture_failure)
                }
    }
}
