/*
 * Collects the pick-up entry for one waybill goods item: a list of delivery-bill rows and at least
 * two uploaded pictures. The host calls initData with the goods bean and its index, then getData
 * to check the input and build the submission. Camera or album results arrive in onActivityResult
 * and go to the view model's uploadPictures. The outcome comes back through the listPicture or
 * toastValue observers, which close the loading dialog. picturePath is shared by the camera result
 * and both observers, so the local camera file is deleted once its upload ends.
 */
package com.vellario.dispatch.ui.waybill.widget

import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.common.adapters.InputPickUpAdapter
import com.vellario.common.adapters.UploadPictureAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.InputPickUpBean
import com.vellario.common.beans.SendBillBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.ui.activity.WaterCameraActivity
import com.vellario.common.ui.activity.WaterCameraLowActivity
import com.vellario.common.ui.waybill.widget.CheckExampleActivity
import com.vellario.common.widgets.pop.SelectPicturePop
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.waybill.viewmodel.impl.InputPickUpVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.adapter.recyclerview.RecyclerViewUtil
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.bigimage.ImagePreview
import com.qcloud.qclib.imageselect.ui.PhotoPickerActivity
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.fragment_dispatch_input_pick_up.*

/*
 * @description 提货信息录入
 */
class InputPickUpFragment : BaseFragment<InputPickUpVMImpl>() {

    companion object {

        /**
         * Request codes that onActivityResult uses to tell a camera result from an album result.
         */
        private const val TAKE_WATER_PICTURE = 128
        private const val SELECT_PICTURE = 138
    }

    //当前货物信息
    private var currGoodsInfo: WaybillGoodsInfoBean? = null

    //商品列表适配器
    private var mAdapter: InputPickUpAdapter? = null

    //图片适配器
    private var mPicAdapter: UploadPictureAdapter? = null
    //选取图片弹框
    private var mPicturePop: SelectPicturePop? = null

    // One instance is reused, so orderItemId set in initData stays on the object that every
    // getData call fills and returns.
    private val submitData = InputPickUpBean()

    // Used only in toast texts, to name which delivery bill failed the check.
    private var currIndex: Int = 1

    //临时保存图片路径
    private var picturePath: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_dispatch_input_pick_up

    override fun initViewModel(): Class<InputPickUpVMImpl> = InputPickUpVMImpl::class.java

    override fun initViewAndData() {
        initView()
    }

    override fun bindData() {
        super.bindData()
        // On success the returned files are appended after the pictures already shown, then the
        // local camera file is removed.
        mViewModel?.listPicture?.observe(this, Observer<List<UploadFileBean>> { list ->
            stopLoadingDialog()
            mPicAdapter?.addListAtEnd(list)
            FileUtil.deleteFile(picturePath)
        })

        // Any toast from the view model also ends the loading dialog and deletes the local file,
        // so a failed upload does not leave the dialog open.
        mViewModel?.toastValue?.observe(this, Observer<String> {
            stopLoadingDialog()
            QToast.show(mContext, it)
            FileUtil.deleteFile(picturePath)
        })
    }

    override fun beginLoad() {

    }

    //初始化数据
    fun initData(bean: WaybillGoodsInfoBean, index: Int) {
        // Needs the view to exist, because layout_address is accessed directly and the adapters
        // are only created in initView; while they are null, the safe calls skip silently.
        currIndex = index
        currGoodsInfo = bean
        submitData.orderItemId = bean.orderItemId
        layout_address.refreshData(
            bean.goods,
            bean.receiveClientAddressName,
            bean.receiveAllAddress
        )

        // A null or empty list starts with one blank row; otherwise existing rows take the goods
        // unit and price, matching rows made by addPickUp.
        if (bean.sendBillList.isNullOrEmpty()) {
            addPickUp()
        } else {
            bean.sendBillList?.forEach { sendBillBean ->
                sendBillBean.goodsUnit = bean.goodsUnit
                sendBillBean.carrierPrice = bean.carrierPrice
            }
            mAdapter?.replaceList(bean.sendBillList)
        }
        //显示已有图片
        mPicAdapter?.replaceList(bean.sendImage)
    }

    private fun initView() {
        // mContext!! throws if the fragment is not attached.
        mAdapter = InputPickUpAdapter(mContext!!)
        list_order.layoutManager = LinearLayoutManager(mContext)
        list_order.adapter = mAdapter

        mPicAdapter = UploadPictureAdapter(mContext!!)
        list_image.layoutManager = GridLayoutManager(mContext, 2)
        RecyclerViewUtil.addGirdItemDecoration(
            list_image,
            2,
            R.dimen.layout_margin,
            false
        )
        list_image.adapter = mPicAdapter
        mPicAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<UploadFileBean>{
            override fun onHolderClick(view: View, t: UploadFileBean, position: Int) {
                // The delete icon removes that picture. Tapping the picture previews all URLs
                // starting at the tapped position; null URLs become empty strings so list indices
                // stay aligned with adapter positions.
                if(view.id == R.id.iv_delete){
                    mPicAdapter?.remove(position)
                }else if(view.id == R.id.iv_picture){
                    val list = arrayListOf<String>()
                    mPicAdapter!!.mList.forEach {
                        list.add(it.url ?: "")
                    }
                    ImagePreview.getInstance()
                        //上下文
                        .setContext(mContext!!)
                        //图片列表
                        .setImageList(
                            list
                        )
                        //需要预览图片的索引
                        .setIndex(position)
                        //设置是否显示关闭按钮
                        .setShowCloseButton(false)
                        //手势拖拽关闭图片详情
                        .setEnableDragClose(true)
                        //设置是否显示下载按钮
                        .setShowDownButton(false)
                        //设置是否显示当前图片的编号：如 2 / 4  的样式
                        .setShowIndicator(true)
                        //开始执行
                        .start()
                }
            }
        })

        btn_add_more_order.setOnClickListener {
           addPickUp()
        }

        btn_upload_picture.setOnClickListener {
            // The popup is built on first use and reused afterwards.
            if (mPicturePop == null) {
                initSelectPicturePop()
            }
            mPicturePop?.showAtLocation(btn_upload_picture, Gravity.BOTTOM, 0, 0)
        }

        tv_check_eg.setOnClickListener {
            CheckExampleActivity.openActivity(mContext!!, 1)
        }

    }

    // A new row inherits the goods unit and price; the price falls back to 0.0 when no goods info
    // has been set.
    private fun addPickUp(){
        val bean = SendBillBean()
        bean.goodsUnit = currGoodsInfo?.goodsUnit
        bean.carrierPrice = currGoodsInfo?.carrierPrice ?: 0.0
        mAdapter?.addBeanAtEnd(bean)
    }


    private fun initSelectPicturePop() {
        mPicturePop = SelectPicturePop(mContext!!)

        mPicturePop!!.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                when (view.id) {
                    R.id.btn_camera -> takePicture()
                    R.id.btn_album -> showSelectPicture()
                }
            }

        })

    }


    private fun takePicture() {
        activity?.run {
            // API 21 and above uses WaterCameraActivity with carNum defaulting to an empty string;
            // older devices use the low variant, which receives carNum as it is, possibly null.
            if (Build.VERSION.SDK_INT >= 21) {
                WaterCameraActivity.openActivity(this, currGoodsInfo?.carNum ?: "", TAKE_WATER_PICTURE)
            } else {
                WaterCameraLowActivity.openActivity(this, currGoodsInfo?.carNum, TAKE_WATER_PICTURE)
            }


        }

    }

    private fun showSelectPicture() {
        // Up to 9 photos, with nothing preselected, so earlier picks are not shown as selected.
        startActivityForResult(
            PhotoPickerActivity.IntentBuilder(mContext!!)
                .cameraFileDir(null)// 设置相机拍照后照片保存路径
                .maxChooseCount(9) // 图片选择张数的最大值
                .selectedPhotos(arrayListOf<String>()) // 当前已选中的图片path
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .build(), SELECT_PICTURE
        )
    }

    //获取提交数据
    fun getData(): InputPickUpBean? {
        // Stops at the first failed check, shows a toast and returns null. The order is: adapter
        // exists, each row has a bill number and a quantity above zero, then at least 2 pictures.
        if (mAdapter == null) {
            QToast.show(mContext, "送货单${currIndex}暂无可提交内容")
            return null
        }

        for (bean in mAdapter!!.mList) {
            if (StringUtil.isBlank(bean.sendBillNo)) {
                QToast.show(mContext, "请输入送货单${currIndex}送货单编号")
                return null
            }
            if (bean.sendGoodsNum <= 0) {
                QToast.show(mContext, "请输入送货单${currIndex}提货数量")
                return null
            }
        }

        // A null picture adapter counts as 0 pictures and fails this check.
        if ((mPicAdapter?.itemCount ?: 0) < 2) {
            QToast.show(mContext, "送货单${currIndex}请至少上传2张图片")
            return null
        }
        val list = arrayListOf<String>()
        // The picture ids are joined with ";". For example, ids x and y give "x;y"; a null id
        // becomes an empty entry between the separators.
        mPicAdapter!!.mList.forEach {
            list.add(it.id ?: "")
        }
        val picData = StringUtil.combineList(list, ";")

        // Assigns the adapter's own mList together with the joined image ids.
        submitData.sendBillList = mAdapter!!.mList
        submitData.images = picData
        return submitData
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null Intent is ignored entirely and resultCode is not checked, so any result that
        // carries data is handled.
        if (data != null) {
            when (requestCode) {
                SELECT_PICTURE -> {
                    val selectPhotos = PhotoPickerActivity.getSelectedPhotos(data)
                    if (selectPhotos.isNotEmpty()) {
                        startLoadingDialog()
                        mViewModel?.uploadPictures(selectPhotos)
                    } else {
                        QToast.show(mContext, R.string.toast_get_picture_failure)
                    }
                }

                TAKE_WATER_PICTURE -> {
                    // The camera returns its file under the "FILE_PATH" extra; a blank path shows
                    // the take-picture failure toast and nothing is uploaded.
                    val path = data.getStringExtra("FILE_PATH") ?: ""
                    if (StringUtil.isNotBlank(path)) {
                        picturePath = path
                        val photos = arrayListOf(path)
                        startLoadingDialog()
                        mViewModel?.uploadPictures(photos)
                    } else {
                        QToast.show(mContext, R.string.toast_take_picture_failure)
                    }
                }
            }
        }
    }
}
