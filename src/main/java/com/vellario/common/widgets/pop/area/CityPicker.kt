/*
 * Shows a bottom popup where the user drills down through three levels of AreaBean lists, from
 * province to city to area, and reports the chosen three. One RecyclerView is shared by all three
 * adapters. Picking an item fills the next level's list from that item's children and swaps in
 * that level's adapter, while the tab buttons let the user jump back. Province data comes from
 * outside: the popup starts in a loading state, retry calls onLoadDataListener, and the caller
 * answers with replaceProvince or loadError. show dims the host window and the dismiss listener
 * restores full alpha.
 */
package com.vellario.common.widgets.pop.area

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellario.common.R
import com.vellario.common.adapters.CityAdapter
import com.vellario.common.beans.AreaBean
import com.qcloud.qclib.widget.customview.EmptyLayout

/**
 * 省市区地址选择弹窗
 */
class CityPicker(private val mContext: Context) {
	/**
	 * Tab indices compared against tabIndex; INDEX_INVALID falls into the else branch of
	 * updateTabsStyle, which leaves only the province tab visible.
	 */
	companion object {
		private const val INDEX_TAB_PROVINCE = 0
		private const val INDEX_TAB_CITY = 1
		private const val INDEX_TAB_AREA = 2
		private const val INDEX_INVALID = -1
	}

	private var mPopWindow: PopupWindow? = null

	private var mLayoutEmpty: EmptyLayout? = null
	private var mBtnProvince: AppCompatTextView? = null
	private var mBtnCity: AppCompatTextView? = null
	private var mBtnArea: AppCompatTextView? = null
	private var mTvTitle: AppCompatTextView? = null
	private var mListData: RecyclerView? = null
	private var mLine: View? = null

	private var mProvinceAdapter: CityAdapter? = null
	private var mCityAdapter: CityAdapter? = null
	private var mAreaAdapter: CityAdapter? = null

	var onLoadDataListener: OnLoadDataListener? = null

	var onCityItemListener: OnCityItemClickListener? = null

	/**
	 * Backing lists for each level; their emptiness decides tab visibility in updateTabVisible.
	 */
	private val provinceList = ArrayList<AreaBean>()
	private val cityList = ArrayList<AreaBean>()
	private val areaList = ArrayList<AreaBean>()

	private var mPopView: View? = null
	/**
	 * Current selections passed to onSelect; choosing a province clears city and area.
	 */
	private var currProvince: AreaBean? = null
	private var currCity: AreaBean? = null
	private var currArea: AreaBean? = null

	/**
	 * Read by updateIndicator only when its posted runnable runs, so the value at that moment
	 * wins.
	 */
	private var tabIndex: Int = 0

	val isShow: Boolean
		get() = mPopWindow?.isShowing ?: false

	/**
	 * The whole view tree and all adapters are built once here, so mContext must already be an
	 * Activity for the later alpha changes.
	 */
	init {
		initCityPickerPop()
	}

	/**
	 * 初始化弹窗及其控件
	 */
	private fun initCityPickerPop() {
		tabIndex = INDEX_TAB_PROVINCE
		mPopView = LayoutInflater.from(mContext).inflate(R.layout.pop_select_address, LinearLayout(mContext), false)
		mPopWindow = PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, mContext.resources.getDimensionPixelOffset(R.dimen.margin_40))
		mPopWindow?.animationStyle = R.style.AnimationPopupWindow_bottom_to_up
		mPopWindow?.setBackgroundDrawable(ColorDrawable())
		mPopWindow?.isTouchable = true
		mPopWindow?.isOutsideTouchable = false
		mPopWindow?.isFocusable = true
		// Runs on every dismissal, so the window alpha is restored whichever path closed the
		// popup.
		mPopWindow?.setOnDismissListener { setPopWindowBgAlpha(1f) }

		mTvTitle = mPopView?.findViewById(R.id.tv_title)
		mListData = mPopView?.findViewById(R.id.list_content)
		mListData?.layoutManager = LinearLayoutManager(mContext)
		mBtnProvince = mPopView?.findViewById(R.id.tv_province)
		mBtnCity = mPopView?.findViewById(R.id.tv_city)
		mBtnArea = mPopView?.findViewById(R.id.tv_area)
		mLine = mPopView?.findViewById(R.id.line)
		mLayoutEmpty = mPopView?.findViewById(R.id.layout_info)
		// Close button ends the flow without a selection and reports onCancel.
		mPopView?.findViewById<AppCompatImageView>(R.id.iv_close)?.setOnClickListener {
			dismiss()
			setPopWindowBgAlpha(1f)
			onCityItemListener?.onCancel()
		}

		// Tab clicks only swap the adapter back; selections already made and the lists below are
		// kept.
		mBtnProvince?.setOnClickListener {
			tabIndex = INDEX_TAB_PROVINCE
			mListData?.adapter = mProvinceAdapter
			updateTabVisible()
			updateIndicator()
		}
		mBtnCity?.setOnClickListener {
			tabIndex = INDEX_TAB_CITY
			mListData?.adapter = mCityAdapter
			updateTabVisible()
			updateIndicator()
		}
		mBtnArea?.setOnClickListener {
			tabIndex = INDEX_TAB_AREA
			mListData?.adapter = mAreaAdapter
			updateTabVisible()
			updateIndicator()
		}

		mProvinceAdapter = CityAdapter(mContext)
		mProvinceAdapter?.setOnItemClickListener { _, _, position, _ ->
			currProvince = mProvinceAdapter!!.mList[position]
			mBtnProvince?.text = currProvince?.name
			mBtnCity?.setText(R.string.hint_please_select)

			mProvinceAdapter?.refreshSelect(position)
			tabIndex = INDEX_TAB_CITY
			currCity = null
			currArea = null
			// Area data is cleared first so areas of a previously chosen city cannot remain under
			// a new province.
			areaList.clear()
			mAreaAdapter?.replaceList(areaList)
			mBtnArea?.setText(R.string.hint_please_select)
			cityList.clear()
			// A province without children leaves cityList empty, so the city tab shows the hint
			// over a blank list.
			if (currProvince?.children != null) {
				cityList.addAll(currProvince!!.children!!)
			}
			mCityAdapter?.replaceList(cityList)
			mListData?.adapter = mCityAdapter

			updateTabsStyle(tabIndex)
			updateIndicator()
		}
		mListData?.adapter = mProvinceAdapter

		mCityAdapter = CityAdapter(mContext)
		// Mirrors the province handler one level down: fills areaList from the city's children and
		// moves to the area tab.
		mCityAdapter?.setOnItemClickListener { _, _, position, _ ->
			currCity = mCityAdapter!!.mList[position]
			mBtnCity?.text = currCity?.name
			mBtnArea?.setText(R.string.hint_please_select)

			mCityAdapter?.refreshSelect(position)
			tabIndex = INDEX_TAB_AREA
			areaList.clear()
			if (currCity?.children != null) {
				areaList.addAll(currCity!!.children!!)
			}
			mAreaAdapter?.replaceList(areaList)
			mListData?.adapter = mAreaAdapter

			updateTabsStyle(tabIndex)
			updateIndicator()
		}

		mAreaAdapter = CityAdapter(mContext)
		// Choosing an area finishes the flow: the popup closes, then the full selection is handed
		// to onCityItemListener.
		mAreaAdapter?.setOnItemClickListener { _, _, position, _ ->
			currArea = mAreaAdapter!!.mList[position]
			mBtnArea?.text = currArea?.name

			mAreaAdapter?.refreshSelect(position)

			updateTabsStyle(tabIndex)
			updateIndicator()
			dismiss()
			setPopWindowBgAlpha(1f)

			onCityItemListener?.onSelect(currProvince, currCity, currArea)
		}

		// Initial state: the indicator goes to the province tab after layout, and only that tab is
		// shown.
		updateIndicator()
		updateTabsStyle(INDEX_INVALID)

		// Stays in loading until replaceProvince or loadError switches the state.
		mLayoutEmpty?.showLoading()
		mLayoutEmpty?.setRetryListener {
			mLayoutEmpty?.showLoading()
			onLoadDataListener?.onLoad()
		}
	}

	private fun updateIndicator() {
		// Posting defers the animation until after layout, so the tabs' x and measuredWidth are
		// known.
		mPopView?.post {
			when (tabIndex) {
				INDEX_TAB_PROVINCE -> tabSelectedIndicatorAnimation(mBtnProvince).start()
				INDEX_TAB_CITY -> tabSelectedIndicatorAnimation(mBtnCity).start()
				INDEX_TAB_AREA -> tabSelectedIndicatorAnimation(mBtnArea).start()
			}
		}
	}

	/**
	 * 指示器动画
	 */
	private fun tabSelectedIndicatorAnimation(tab: AppCompatTextView?): AnimatorSet {
		// Slides the line from its current X to the tab's X while resizing its width to the tab's
		// measured width; for example, a line at x 0 with width 0 moving to a city tab at x 120
		// with width 80 ends at x 120 and width 80.
		val animator = ObjectAnimator.ofFloat(mLine, "X", mLine?.x ?: 0f, tab?.x ?: 0f)
		val layoutParams = mLine?.layoutParams
		val animator2 = ValueAnimator.ofInt(layoutParams?.width ?: 0, tab?.measuredWidth ?: 0)
		animator2.addUpdateListener {
			layoutParams?.width = it.animatedValue as Int
			layoutParams?.height = 6
			mLine?.layoutParams = layoutParams
		}
		val animationSet = AnimatorSet()
		animationSet.interpolator = FastOutSlowInInterpolator()
		animationSet.playTogether(animator, animator2)
		return animationSet
	}

	/**
	 * Dims the window on every call, even when the popup is already showing, and anchors it at the
	 * bottom.
	 */
	fun show() {
		setPopWindowBgAlpha(0.3f)
		if (!isShow) {
			mPopWindow?.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0)
		}
	}

	fun dismiss() {
		if (isShow) {
			mPopWindow?.dismiss()
		}
	}

	/**
	 * 加载完成,载入数据
	 *
	 * @param list 数据源
	 */
	fun replaceProvince(list: List<AreaBean>) {
		// An empty list shows the empty state and keeps any earlier provinceList and adapter
		// contents.
		if (list.isNotEmpty()) {
			mLayoutEmpty?.showContent()
			provinceList.clear()
			provinceList.addAll(list)
			mProvinceAdapter?.replaceList(list)
		} else {
			mLayoutEmpty?.setEmptyText("列表为空")
			mLayoutEmpty?.showEmpty()
		}
	}

	fun loadError(errMsg: String) {
		mLayoutEmpty?.setErrorText(errMsg)
		mLayoutEmpty?.showError()
	}

	fun setTitle(title: String) {
		mTvTitle?.text = title
	}

	/**
	 * 设置背景透明度
	 *
	 * @param alpha alpha
	 */
	private fun setPopWindowBgAlpha(alpha: Float) {
		// The cast throws if mContext is not an Activity; the attributes are assigned back so the
		// new alpha is applied.
		val lp = (mContext as Activity).window.attributes
		lp.alpha = alpha
		this.mContext.window.attributes = lp
	}

	/**
	 * Hides each tab whose level list is empty; for example, an empty cityList hides the city tab.
	 */
	private fun updateTabVisible() {
		mBtnProvince?.visibility = if (provinceList.isEmpty()) View.GONE else View.VISIBLE
		mBtnCity?.visibility = if (cityList.isEmpty()) View.GONE else View.VISIBLE
		mBtnArea?.visibility = if (areaList.isEmpty()) View.GONE else View.VISIBLE
	}

	/**
	 * The parameter shadows the field; the current tab gets colorText, earlier tabs get
	 * colorTitle, and later tabs are hidden.
	 */
	private fun updateTabsStyle(tabIndex: Int) {
		when (tabIndex) {
			INDEX_TAB_AREA -> {
				mBtnProvince?.setTextColor(ContextCompat.getColor(mContext, R.color.colorTitle))
				mBtnCity?.setTextColor(ContextCompat.getColor(mContext, R.color.colorTitle))
				mBtnArea?.setTextColor(ContextCompat.getColor(mContext, R.color.colorText))
				mBtnProvince?.visibility = View.VISIBLE
				mBtnCity?.visibility = View.VISIBLE
				mBtnArea?.visibility = View.VISIBLE
			}
			INDEX_TAB_CITY -> {
				mBtnProvince?.setTextColor(ContextCompat.getColor(mContext, R.color.colorTitle))
				mBtnCity?.setTextColor(ContextCompat.getColor(mContext, R.color.colorText))
				mBtnProvince?.visibility = View.VISIBLE
				mBtnCity?.visibility = View.VISIBLE
				mBtnArea?.visibility = View.GONE
			}
			else -> {
				mBtnProvince?.setTextColor(ContextCompat.getColor(mContext, R.color.colorText))
				mBtnProvince?.visibility = View.VISIBLE
				mBtnCity?.visibility = View.GONE
				mBtnArea?.visibility = View.GONE
			}
		}
	}

	interface OnLoadDataListener {
		fun onLoad()
	}
}
