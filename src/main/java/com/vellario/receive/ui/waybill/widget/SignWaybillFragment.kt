/*
 * Shows one waybill's signing details: the receiver address, the bill lines, the receipt images,
 * and either a rating form or a read-only rating. newInstance puts the waybill id in the
 * arguments, and initViewAndData copies it to the view model, builds both list adapters and wires
 * up the rating form. The host then calls initData with a goods bean and its page index; this
 * fills the views and picks which panels are shown. Pressing submit sends three star scores and a
 * text to the view model. bindData observes the result and, on success, posts an event carrying
 * the page index. Every view is looked up through view!! on each access, so these members only
 * work while the fragment's view exists.
 */
package com.vellario.receive.ui.waybill.widget

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellario.common.adapters.InputSignOrderAdapter
import com.vellario.common.adapters.WaybillImageAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.EvaluationPointBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.widgets.customview.ReceiveAddressView
import com.vellario.receive.R
import com.vellario.receive.ui.waybill.viewmodel.impl.SignWaybillVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.bigimage.ImagePreview
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.ApiReplaceUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.StarView
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class SignWaybillFragment : BaseFragment<SignWaybillVMImpl>(){


    companion object {
        /**
         * The "WAYBILL_ID" key must match the key read back in initViewAndData.
         */
        fun newInstance(waybillId:String): SignWaybillFragment {
            return SignWaybillFragment().apply {
                arguments = Bundle().apply {
                    putString("WAYBILL_ID",waybillId)
                }
            }
        }
    }

    /**
     * Page index given to initData, sent with the success event so the listener can tell which
     * page was signed; it stays 0 until initData runs.
     */
    private var currIndex = 0

    /**
     * Both adapters are null until initView runs, and initData's safe calls on them do nothing
     * before that.
     */
    private var mAdapter : InputSignOrderAdapter?= null

    private var mImageAdapter: WaybillImageAdapter? = null

    // Views of the layout, looked up in the fragment's root view on each access
    private val mLayoutAddress: ReceiveAddressView get() = view!!.findViewById(R.id.layout_address)
    private val mLayoutSignContent: ConstraintLayout get() = view!!.findViewById(R.id.layout_sign_content)
    private val mLayoutEmpty: CardView get() = view!!.findViewById(R.id.layout_empty)
    private val mTvSignWarning: AppCompatTextView get() = view!!.findViewById(R.id.tv_sign_warning)
    private val mLayoutHasEvaluation: View get() = view!!.findViewById(R.id.layout_has_evaluation)
    private val mLayoutUnEvaluation: View get() = view!!.findViewById(R.id.layout_un_evaluation)
    private val mListOrder: RecyclerView get() = view!!.findViewById(R.id.list_order)
    private val mListImage: RecyclerView get() = view!!.findViewById(R.id.list_image)
    private val mTvEvaluationPoint: AppCompatTextView get() = view!!.findViewById(R.id.tv_evaluation_point)
    private val mTvInTimePoint: AppCompatTextView get() = view!!.findViewById(R.id.tv_in_time_point)
    private val mStarInTime: StarView get() = view!!.findViewById(R.id.star_in_time)
    private val mTvGoodsFullPoint: AppCompatTextView get() = view!!.findViewById(R.id.tv_goods_full_point)
    private val mStarGoodsFull: StarView get() = view!!.findViewById(R.id.star_goods_full)
    private val mTvServicePoint: AppCompatTextView get() = view!!.findViewById(R.id.tv_service_point)
    private val mStarService: StarView get() = view!!.findViewById(R.id.star_service)
    private val mBtnSubmit: AppCompatTextView get() = view!!.findViewById(R.id.btn_submit)
    private val mEtContent: AppCompatEditText get() = view!!.findViewById(R.id.et_content)
    private val mStarInTimeSee: StarView get() = view!!.findViewById(R.id.star_in_time_see)
    private val mTvInTimePointSee: AppCompatTextView get() = view!!.findViewById(R.id.tv_in_time_point_see)
    private val mStarGoodsFullSee: StarView get() = view!!.findViewById(R.id.star_goods_full_see)
    private val mTvGoodsFullPointSee: AppCompatTextView get() = view!!.findViewById(R.id.tv_goods_full_point_see)
    private val mStarServiceSee: StarView get() = view!!.findViewById(R.id.star_service_see)
    private val mTvServicePointSee: AppCompatTextView get() = view!!.findViewById(R.id.tv_service_point_see)
    private val mTvOtherDescriptionSee: AppCompatTextView get() = view!!.findViewById(R.id.tv_other_description_see)

    override fun getLayoutId(): Int = R.layout.fragment_receive_sign_waybill

    override fun initViewModel(): Class<SignWaybillVMImpl>? = SignWaybillVMImpl::class.java

    override fun initViewAndData() {
        // A missing argument leaves the view model with an empty waybill id rather than null.
        mViewModel?.orderWaybillId = arguments?.getString("WAYBILL_ID") ?: ""
        // The adapters must be created here, before the host calls initData to fill them.
        initView()
        initUnEvaluationView()
    }

    override fun bindData() {
        super.bindData()
        // The loading dialog started by the submit click is closed for every result, whether or
        // not it succeeded.
        mViewModel?.submitRes?.observe(this, Observer {

            stopLoadingDialog()

            QToast.show(mContext, it.message)

            // Only a handled result posts the success event, with currIndex as its second object.
            if(it.isHandle){
                EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_sign_waybill_success).setObj_2(currIndex).build())
            }

        })
    }


    fun initData(bean: WaybillGoodsInfoBean,index:Int){

        this.currIndex = index

        // A null order item id is stored as an empty string.
        mViewModel?.orderItemId = bean.orderItemId ?: ""

        mLayoutAddress.refreshData(bean.sendGoods,bean.receiveClientAddressName,bean.receiveAllAddress)

        // sendBillList must not be null. Each bill line takes the bean's goods unit and has see
        // set to true before the list goes to the adapter, which changes the bean's own items.
        bean.sendBillList!!.forEach {
            it.goodsUnit = bean.goodsUnit
            it.see = true
        }

        mAdapter?.replaceList(bean.sendBillList)

        mImageAdapter?.replaceList(bean.receiveImage)

        // There are four cases: own waybill and signed shows the content with the read-only
        // rating; own and unsigned shows the warning and the rating form; someone else's and
        // signed shows only the read-only rating; someone else's and unsigned shows only the empty
        // card.
        if(bean.mySelf){
            mLayoutSignContent.visibility = View.VISIBLE
            mLayoutEmpty.visibility = View.GONE

            // A waybill counts as signed when receiveBillTime is not blank.
            if(StringUtil.isNotBlank(bean.receiveBillTime)){
                mTvSignWarning.visibility = View.GONE
                mLayoutHasEvaluation.visibility = View.VISIBLE
                mLayoutUnEvaluation.visibility = View.GONE
                // If the bean has no evaluation, the read-only views keep whatever they showed
                // before.
                refreshEvaluation(bean.evaluation)
            }else{
                mTvSignWarning.visibility = View.VISIBLE
                mLayoutHasEvaluation.visibility = View.GONE
                mLayoutUnEvaluation.visibility = View.VISIBLE
            }

        }else{
            mTvSignWarning.visibility = View.GONE
            if(StringUtil.isNotBlank(bean.receiveBillTime)){
                mLayoutSignContent.visibility = View.VISIBLE
                mLayoutEmpty.visibility = View.GONE
                mLayoutHasEvaluation.visibility = View.VISIBLE
                mLayoutUnEvaluation.visibility = View.GONE
                refreshEvaluation(bean.evaluation)
            }else{
                // The two rating panels are left as they were here, since their parent content
                // layout is hidden.
                mLayoutSignContent.visibility = View.GONE
                mLayoutEmpty.visibility = View.VISIBLE
            }
        }
    }

    private fun initView(){
        // mContext!! needs the fragment to be attached when this runs.
        mAdapter = InputSignOrderAdapter(mContext!!)
        mListOrder.layoutManager = LinearLayoutManager(mContext)
        mListOrder.adapter = mAdapter

        mImageAdapter = WaybillImageAdapter(mContext!!)
        mListImage.layoutManager = LinearLayoutManager(mContext)
        mListImage.adapter = mImageAdapter

        // Tapping any image previews the whole list starting at the tapped position. A null url
        // becomes an empty string so list positions still match the preview index.
        mImageAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<UploadFileBean>{
            override fun onHolderClick(view: View, t: UploadFileBean, position: Int) {
                val images = arrayListOf<String>()
                mImageAdapter!!.mList.forEach {
                    images.add(it.url ?: "")
                }
                ImagePreview
                    .instance
                    .setContext(mContext!!)
                    .setImageList(images)
                    .setIndex(position)
                    .setShowCloseButton(false)
                    .setEnableDragClose(true)
                    .setShowDownButton(false)
                    .setShowIndicator(true)
                    .start()
            }

        })
    }

    private fun initUnEvaluationView() {
        // The summary score starts at 0.0 and is formatted as HTML from the string resource.
        mTvEvaluationPoint.text = ApiReplaceUtil.fromHtml(getString(R.string.text_evaluation_point, 0.0))
        // Each star row starts at 5. Its listener cuts the Float mark down to an Int for the
        // label, so 3.5 shows as 3.
        mTvInTimePoint.text = getString(R.string.text_point, 5)
        mStarInTime.mark = 5.0
        mStarInTime.setOnStartChangeListener(object : StarView.OnStarChangeListener {
            override fun onStarChange(mark: Float) {
                mTvInTimePoint.text = getString(R.string.text_point, mark.toInt())
            }
        })
        mTvGoodsFullPoint.text = getString(R.string.text_point, 5)
        mStarGoodsFull.mark = 5.0
        mStarGoodsFull.setOnStartChangeListener(object : StarView.OnStarChangeListener {
            override fun onStarChange(mark: Float) {
                mTvGoodsFullPoint.text = getString(R.string.text_point, mark.toInt())
            }
        })

        mTvServicePoint.text = getString(R.string.text_point, 5)
        mStarService.mark = 5.0
        mStarService.setOnStartChangeListener(object : StarView.OnStarChangeListener {
            override fun onStarChange(mark: Float) {
                mTvServicePoint.text = getString(R.string.text_point, mark.toInt())
            }
        })

        mBtnSubmit.setOnClickListener {
            // Each score is cut to an Int and capped at 5, so 4.7 sends 4 and 6.0 sends 5. No
            // lower bound is applied.
            var inTime = mStarInTime.mark.toInt()
            if (inTime > 5) {
                inTime = 5
            }
            var goodsFull = mStarGoodsFull.mark.toInt()
            if (goodsFull > 5) {
                goodsFull = 5
            }
            var service = mStarService.mark.toInt()
            if (service > 5) {
                service = 5
            }
            // An empty or null input field sends an empty string as the comment.
            val content = mEtContent.text?.toString() ?: ""
            // Logs the submitted values at error level.
            Timber.e("评价内容: " + "inTime = $inTime, goodsFull = $goodsFull, service = $service, content = $content")
            // This dialog is closed by the submitRes observer in bindData once the view model
            // reports a result.
            startLoadingDialog()
            mViewModel?.submit(inTime,goodsFull,service,content)
        }
    }

    /**
     * A null evaluation leaves all read-only views unchanged.
     */
    private fun refreshEvaluation(evaluation: EvaluationPointBean?) {
        evaluation?.let {
            // Writes to the same summary view that initUnEvaluationView set to 0.0, replacing that
            // text with the saved score.
            mTvEvaluationPoint.text = ApiReplaceUtil.fromHtml(getString(R.string.text_evaluation_point, it.score))

            // Each saved score is turned into a Double for the star's mark, and the same Int is
            // used in the point label, for punctuality, completeness and service.
            mStarInTimeSee.mark = it.timely.toDouble()
            mTvInTimePointSee.text = getString(R.string.text_point, it.timely)

            mStarGoodsFullSee.mark = it.integrity.toDouble()
            mTvGoodsFullPointSee.text = getString(R.string.text_point, it.integrity)

            mStarServiceSee.mark = it.quality.toDouble()
            mTvServicePointSee.text = getString(R.string.text_point, it.quality)

            // Shows the other comments entered by the signer as plain text.
            mTvOtherDescriptionSee.text = it.content
        }
    }

    override fun beginLoad() {

    }
}
