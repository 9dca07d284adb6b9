/*
 * Card for one transport bill that shows its pictures in a two-column grid. The user can delete or
 * preview a picture, and the upload tap is forwarded to onPictureOperateListener with this bill's
 * position, bean and adapter. initData binds a bill and loads bean.images into the adapter. Adding
 * the picture is left to the listener. A deletion removes the same index from both the adapter and
 * bean.images, so they stay aligned only while their orders match.
 */
package com.vellario.tms.widgets.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellario.common.adapters.UploadPictureAdapter
import com.vellario.common.beans.TransportBillBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.adapter.recyclerview.RecyclerViewUtil
import com.qcloud.qclib.base.BaseLinearLayout
import com.qcloud.qclib.bigimage.ImagePreview

/**
 * Description: 运单布局
 */
class UploadTransportBillView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    BaseLinearLayout(context, attrs, defStyleAttr) {

    override fun getViewId(): Int = R.layout.layout_upload_transport_bill

    private var mAdapter: UploadPictureAdapter? = null

    /**
     * Index of this bill within the caller's list. It is handed back so the caller knows which
     * bill to add to.
     */
    private var currPosition = 0

    private var currBean: TransportBillBean? = null

    override fun initViewAndData() {
        mAdapter = UploadPictureAdapter(mContext)

        findViewById<RecyclerView>(R.id.list_picture).layoutManager = GridLayoutManager(mContext, 2)
        // The column count of 2 must match the GridLayoutManager span above, or the spacing is
        // computed for the wrong layout.
        RecyclerViewUtil.addGirdItemDecoration(
            findViewById(R.id.list_picture),
            2,
            R.dimen.layout_margin,
            false
        )
        findViewById<RecyclerView>(R.id.list_picture).adapter = mAdapter
        mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<UploadFileBean> {
            override fun onHolderClick(view: View, t: UploadFileBean, position: Int) {
                if (view.id == R.id.iv_delete) {
                    mAdapter?.remove(position)

                    // Skips removal when the bean list is shorter. For example, null images gives
                    // size 0, and with size 2 a position of 3 is not removed.
                    if (position in 0 until (currBean?.images?.size ?: 0)) {
                        currBean?.images?.removeAt(position)
                    }
                } else if (view.id == R.id.iv_picture) {
                    // The preview needs plain URL strings. Items without a url become empty
                    // strings, so list indices still match position.
                    val list = arrayListOf<String>()
                    mAdapter!!.mList.forEach { item ->
                        val url = item.url ?: ""
                        list.add(url)
                    }
                    ImagePreview.getInstance() //设置context
                        .setContext(mContext) //设置图片数据源
                        .setImageList(list)
                        .setIndex(position) //当前预览的图像位置
                        .setShowCloseButton(false) //设置是否显示关闭按钮
                        .setEnableDragClose(true) //是否开启拖动关闭
                        .setShowDownButton(false) //设置是否显示下载按钮
                        .setShowIndicator(true) //设置是否显示缩略图
                        .start()
                }
            }

        })

        findViewById<AppCompatTextView>(R.id.btn_upload_picture).setOnClickListener(object :
            OnClickListener {
            override fun onClick(view: View) {
                // If initData has not run yet, the listener receives position 0 and a null bean.
                onPictureOperateListener?.onAddPicture(currPosition, currBean, mAdapter)
            }

        })
    }

    fun initData(position: Int, bean: TransportBillBean) {
        this.currPosition = position
        this.currBean = bean

        // The title is the upload prefix followed by the bill's name.
        val title = "上传${bean.name}"
        findViewById<AppCompatTextView>(R.id.tv_name).text = title

        mAdapter?.replaceList(bean.images)
    }

    /**
     * Assigned by the host. While it is null, the upload button does nothing.
     */
    var onPictureOperateListener: OnPictureOperateListener? = null

    /**
     * Declared as a fun interface so a Kotlin lambda can be assigned to the listener.
     */
    fun interface OnPictureOperateListener {
        fun onAddPicture(position: Int, bean: TransportBillBean?, adapter: UploadPictureAdapter?)
    }
}
