/*
 * Collects pick-up details for one waybill goods item: delivery bills in a vertical list and
 * uploaded photos in a two-column grid. The views must be built through initViewAndData before
 * initData fills them from a WaybillGoodsInfoBean, and a caller later reads data to gather bills
 * and picture ids into one InputPickUpBean. Photos come from the album picker or the watermark
 * camera, and onActivityResult hands their paths to the view model's uploadPictures. The
 * listPicture and toastValue observers then close the loading dialog, append the results or show
 * the message, and delete the last stored camera file.
 */
package com.vellario.tms.ui.waybill.widget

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
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.viewmodel.impl.InputPickUpVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.adapter.recyclerview.RecyclerViewUtil
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.bigimage.ImagePreview
import com.qcloud.qclib.imageselect.ui.PhotoPickerActivity
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil

import kotlinx.android.synthetic.main.fragment_input_pick_up_info.*

class InputPickUpFragment : BaseFragment<InputPickUpVMImpl>() {

    private var mAdapter: InputPickUpAdapter? = null
    private var mPicAdapter: UploadPictureAdapter? = null
    // Created once; the data getter fills and returns this same instance on every read.
    private val submitData = InputPickUpBean()
    // Used only in the toast text of data, so the user can tell which delivery bill lacks
    // pictures; stays 1 until initData sets it.
    private var currIndex = 1 //送货单序号

    // Only camera results set this, so after an album upload the observers delete whichever camera
    // path was stored last.
    private var picturePath = "" //拍照得到的图片地址
    private var mPicturePop: SelectPicturePop? = null
    private var currGoodsInfo : WaybillGoodsInfoBean? = null

    override fun initViewModel(): Class<InputPickUpVMImpl> {
        return InputPickUpVMImpl::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_input_pick_up_info
    }

    override fun beginLoad() {

    }

    override fun initViewAndData() {
        initView()
    }

    override fun bindData() {
        super.bindData()
        // Results are appended rather than replacing the list, so pictures loaded by initData stay
        // ahead of newly uploaded ones.
        mViewModel?.listPicture?.observe(this, Observer {
            stopLoadingDialog()
            //拿到成功之后的回调地址，保存起来
            mPicAdapter?.addListAtEnd(it)
            FileUtil.deleteFile(picturePath)
        })

        // Shown for upload messages; the local camera file is removed here too, so a photo is
        // deleted whether the upload succeeded or not.
        mViewModel?.toastValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(mContext, it)
            FileUtil.deleteFile(picturePath)
        })
    }


    // Relies on initView having run: before that both adapters are null and the safe calls skip
    // the list updates.
    fun initData(bean: WaybillGoodsInfoBean, index: Int){
        this.currIndex = index
        this.currGoodsInfo = bean

        submitData.orderItemId = bean.orderItemId
        layout_address?.refreshData(bean.goods, bean.receiveClientAddressName, bean.receiveAllAddress)
        // With no saved bills one blank bill row is added so there is something to fill in;
        // otherwise each saved bill gets the goods unit copied onto it.
        if(bean.sendBillList.isNullOrEmpty()){
            addPickUp()
        }else{
            bean.sendBillList!!.forEach { sendBill ->
                sendBill.goodsUnit = bean.goodsUnit
            }
            mAdapter?.replaceList(bean.sendBillList)
        }
        mPicAdapter?.replaceList(bean.sendImage)
    }

    /**
     *初始化界面
     */
    private fun initView(){
        //初始化送货单列表
        mAdapter = InputPickUpAdapter(mContext!!)
        list_order.layoutManager = LinearLayoutManager(mContext)
        list_order.adapter = mAdapter
        //初始化图片上传
        mPicAdapter = UploadPictureAdapter(mContext!!)
        list_image.layoutManager = GridLayoutManager(mContext, 2)
        RecyclerViewUtil.addGirdItemDecoration(list_image, 2, R.dimen.layout_margin, false)
        list_image.adapter = mPicAdapter
        mPicAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<UploadFileBean>{
            override fun onHolderClick(view: View, t: UploadFileBean, position: Int) {
                // The delete icon removes that picture; tapping the picture opens a preview of the
                // whole grid starting at that position.
                if(view.id == R.id.iv_delete){//删除图片
                    mPicAdapter?.remove(position)
                }else if(view.id == R.id.iv_picture){
                    // A null url still adds an entry, so preview indexes stay aligned with grid
                    // positions.
                    val pathList = arrayListOf<String>()
                    mPicAdapter!!.mList.forEach {
                        pathList.add(it?.url ?: "")
                    }
                    ImagePreview.getInstance()
                        .setContext(mContext!!)
                        .setImageList(pathList)
                        .setIndex(position)
                        .setShowCloseButton(false)
                        .setEnableDragClose(true)
                        .setShowDownButton(false)
                        .setShowIndicator(true)
                        .start()
                }
            }
        })
        btn_add_more_order.setOnClickListener {//继续完善送货点信息
            addPickUp()
        }
        btn_upload_picture.setOnClickListener {//上传图片
            // The picture pop-up is built on the first tap and reused afterwards.
            if(mPicturePop == null){
                initSelectPicturePop()
            }
            mPicturePop?.showAtLocation(btn_upload_picture, Gravity.BOTTOM, 0, 0)
        }
        tv_check_eg.setOnClickListener {
            CheckExampleActivity.openActivity(mContext!!, 1)
        }
    }

    /**
     * 添加送货单
     */
    private fun addPickUp(){
        val bean = SendBillBean()
        bean.goodsUnit = currGoodsInfo?.goodsUnit
        mAdapter?.addBeanAtEnd(bean)
    }

    private fun initSelectPicturePop(){
        mPicturePop = SelectPicturePop(mContext!!).apply {
            setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick{
                override fun onViewClick(view: View) {
                    when(view.id){
                        R.id.btn_album -> showSelectPicture()
                        R.id.btn_camera -> takePicture()
                    }
                }
            })
        }
    }

    /**
     * 上传运单 拍照
     */
    private fun takePicture(){
        activity?.let {
            // API 21 and above uses WaterCameraActivity, older devices the low variant; both pass
            // the car number and the TAKE_WATER_PICTURE request code that onActivityResult checks.
            if(Build.VERSION.SDK_INT >= 21){
                WaterCameraActivity.openActivity(it, currGoodsInfo?.carNum ?: "", TAKE_WATER_PICTURE)
            }else{
                WaterCameraLowActivity.openActivity(it, currGoodsInfo?.carNum, TAKE_WATER_PICTURE)
            }

        }
    }

    /**
     * 选择相册照片
     */
    private fun showSelectPicture(){
        // Starts with nothing preselected and a limit of 9, so each pick is independent of the
        // pictures already in the grid.
        startActivityForResult(PhotoPickerActivity.IntentBuilder(mContext!!)
                .cameraFileDir(null) // 设置相机拍照文件保存路径，图片选择支持拍照
                .maxChooseCount(9) // 图片选择张数的最大值
                .selectedPhotos(ArrayList()) // 当前已选中的照片
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .build(),
                SELECT_PICTURE)
    }

    // Reading this has side effects: with too few pictures it shows a toast and returns null,
    // otherwise it overwrites the bills and image ids on submitData.
    val data: InputPickUpBean? get() {
        // Elvis binds tighter than the comparison, so a null adapter counts as 0; for example, one
        // picture gives 1 < 2, showing the toast for bill 1 and returning null.
        if(mPicAdapter?.itemCount ?: 0 < 2){
            QToast.show(mContext,"送货单${currIndex}请至少上传2张图片")
            return null
        }
        val bodyList = mutableListOf<String>()
        // A picture without an id still contributes an entry, so the id count matches the picture
        // count.
        mPicAdapter!!.mList.forEach {
            bodyList.add(it?.id ?: "")
        }
        val idString = StringUtil.combineList(bodyList, ";")
        // Bills are taken from the adapter as they are when data is read, including any blank row
        // added by addPickUp.
        submitData.sendBillList = mAdapter!!.mList
        submitData.images = idString

        return submitData
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with no intent, such as a cancelled picker or camera, is ignored entirely.
        if(data == null) return
        if(requestCode == SELECT_PICTURE){//选择图片
            val pathList = PhotoPickerActivity.getSelectedPhotos(data)
            if(pathList.isNotEmpty()){
                startLoadingDialog()
                mViewModel?.uploadPictures(pathList)
            }else{
                QToast.show(mContext, R.string.toast_get_picture_failure)
            }
        }else if(requestCode == TAKE_WATER_PICTURE){
            // A blank or missing FILE_PATH is treated as a failed shot and only shows a toast.
            val resultPath = data.getStringExtra("FILE_PATH") ?: ""
            if(StringUtil.isNotBlank(resultPath)){
                // Kept so the upload observers can delete this file once the request finishes.
                this.picturePath = resultPath
                //拿到图片地址，提交请求
                val pathList = arrayListOf<String>()
                pathList.add(resultPath)
                startLoadingDialog()
                mViewModel?.uploadPictures(pathList)
            }else{
                QToast.show(mContext, R.string.toast_take_picture_failure)
            }
        }
    }

    companion object{
        /**
         * The two request codes differ, which is how onActivityResult tells album picks from
         * camera shots.
         */
        private const val SELECT_PICTURE = 137
        private const val TAKE_WATER_PICTURE = 127
    }
}
