/*
 * Provides a paged list with pull-to-refresh and load-more gestures. A subclass calls initPullView
 * with its adapter, and the gestures call loadData(true) to refresh or loadData(false) to load
 * more. The subclass reports back through loadSuccess or loadError, which end the running
 * animation and then replace the list, append to it, or show the empty layout. Both do nothing
 * once isInFragment() is false.
 */
package com.vellario.common.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import com.vellario.common.R
import com.vellario.common.base.BaseFragment
import com.vellario.common.compatible.BaseViewModel
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.refresh.PullRefreshLayout
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshLoadMoreListener
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.EmptyLayout
import kotlinx.android.synthetic.main.fragment_pull_refresh.*

/**
 *
 * 功能：上拉加载下拉刷新Fragment基类
 */
abstract class BasePullFragment<VM : BaseViewModel, T> : BaseFragment<VM>() {

    protected var mPullRefresh: PullRefreshLayout? = null
    protected var mEmptyLayout: EmptyLayout? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_pull_refresh
    }

    override fun initViewAndData() {
        // These fields are looked up by id, while the methods below use the synthetic pull_refresh
        // and layout_empty views directly.
        mPullRefresh = view?.findViewById(R.id.pull_refresh)
        mEmptyLayout = view?.findViewById(R.id.layout_empty)
    }

    /**
     * 初始化刷新列表视图
     * @param isLoadMore
     * @param layoutManager
     * @param adapter
     */
    protected fun initPullView(isLoadMore: Boolean, layoutManager: RecyclerView.LayoutManager?, adapter: CommonRecyclerAdapter<T>?) {
        // Passing false turns off load-more only; pull-to-refresh stays active.
        pull_refresh.setEnableLoadMore(isLoadMore)
        pull_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })
        list_content.layoutManager = layoutManager
        list_content.adapter = adapter
        // The list is shown at first, so the empty layout stays hidden until a result says
        // otherwise.
        layout_empty.showContent()
    }

    /**
     * 刷新成功
     * @param bean 页码
     */
    fun loadSuccess(bean: PageBean<T>, message: String? = null) {
        if (isInFragment()) {
            // An empty first page is handed to loadError with isHandle true, so the full empty
            // state is shown with the given message or the default no-data text.
            if (bean.isFirstPage()) {
                //第一页
                pull_refresh.finishRefreshWithNoMoreData(bean.getNoMore())
                if (bean.getList().isNotEmpty()) {
                    layout_empty.showContent()
                    replaceList(bean.getList())
                } else {
                    loadError(message ?: getString(R.string.tip_no_data), true)
                }
            } else {
                // Later pages are appended even when they are empty, and the no-more flag comes
                // from the page.
                pull_refresh.finishLoadMoreWithNoMoreData(bean.getNoMore())
                addListAtEnd(bean.getList())
            }
        }
    }

    /**
     * 刷新失败
     * @param message
     * @param isHandle
     */
    fun loadError(message: String, isHandle: Boolean) {
        if (isInFragment()) {
            // true shows the full-page empty state; false only shows a toast and keeps the current
            // list. Only an exact match with that message picks the no-network image.
            if (isHandle) {
                pull_refresh.finishRefresh()
                if (StringUtil.isEquals(message, "网络请求失败")) {
                    layout_empty.setEmptyImage(R.mipmap.icon_no_net)
                } else {
                    layout_empty.setEmptyImage(R.mipmap.icon_no_data)
                }
                layout_empty.setEmptyText(message)
                layout_empty.showEmpty()
            } else {
                pull_refresh.finishLoadMore()
                QToast.show(mContext, message)
            }
        }
    }

    /**
     * 加载数据
     * @param isPush
     */
    protected abstract fun loadData(isPush: Boolean)


    /**
     * 替换页面数据
     * @param list
     */
    protected abstract fun replaceList(list: List<T>)


    /**
     * 加载更多数据
     * @param list
     */
    protected abstract fun addListAtEnd(list: List<T>)
}
