/*
 * Shows the conversation list with pull-to-refresh and a keyword search. Each resume triggers an
 * automatic refresh, and loadData hands the work to ConversationVMImpl. The fragment observes
 * listValue to fill the adapter or show the no-data state, and refreshList to redraw rows once
 * contact profiles are saved. Typing, the search button and the keyboard search action all run the
 * adapter's filter over the keyword, and tapping a row opens the chat route for that
 * conversation's id. The view model's isRunning flag is switched on at setup and off in onDestroy.
 */
package com.vellario.chat.ui.fragment.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.hyphenate.chat.EMConversation
import com.vellario.chat.R
import com.vellario.chat.adapters.ConversationAdapter
import com.vellario.chat.ui.fragment.viewmodel.impl.ConversationVMImpl
import com.vellario.common.ui.fragment.BasePullFragment
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.utils.KeyBoardUtil

/**
 * 功能：会话列表
 */
class ConversationFragment :
    BasePullFragment<ConversationVMImpl, EMConversation>() {
    private var mAdapter: ConversationAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_conversation_list
    }

    override fun initViewModel(): Class<ConversationVMImpl> {
        return ConversationVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // Enables reloads on new-message events; onDestroy switches it off again.
        mViewModel?.isRunning = true
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every return to the screen, so the list is rebuilt each time it becomes
        // visible.
        mPullRefresh?.autoRefresh()
    }

    override fun beginLoad() {}
    /**
     * The push flag is ignored because the view model always produces one full page.
     */
    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue
            ?.observe(this,
                Observer<PageBean<EMConversation>?> { bean ->
                    if (isInFragment()) {
                        // The refresh indicator is stopped before either branch, so it ends
                        // whether or not conversations were found.
                        mPullRefresh?.finishRefresh()
                        if (!bean!!.list.isEmpty()) {
                            mEmptyLayout?.showContent()
                            mAdapter?.initList(bean.list)
                        } else {
                            // An empty page, including one where no conversation had messages,
                            // shows the no-data tip.
                            loadError(getString(R.string.tip_no_data), true)
                        }
                    }
                })
        mViewModel?.refreshList
            ?.observe(this,
                Observer<Boolean> { aBoolean -> mAdapter?.notifyDataSetChanged() })
    }

    private fun initView() {
        mAdapter = ConversationAdapter(mContext!!)
        initPullView(false, LinearLayoutManager(mContext), mAdapter)
        mAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // The conversation id is passed as userId to the chat screen.
                val item: EMConversation = mAdapter!!.mList[position]
                ARouter.getInstance().build("/chat/ChatActivity")
                    .withString("userId", item.conversationId())
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
            }
        })
        view!!.findViewById<AppCompatEditText>(R.id.et_keyword)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Filters on every keystroke, so the visible rows follow the keyword as it is
                    // typed.
                    mAdapter?.filter?.filter(s)
                }

                override fun afterTextChanged(s: Editable) {}
            })
        view!!.findViewById<AppCompatEditText>(R.id.et_keyword)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Reacts to the keyboard's search action or a hardware search key; returning
                    // false leaves the event to the default editor handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        event != null &&
                        event.keyCode == KeyEvent.KEYCODE_SEARCH
                    ) {
                        KeyBoardUtil.hideKeybord(mContext!!, view!!.findViewById<AppCompatEditText>(R.id.et_keyword))
                        mAdapter?.filter?.filter(view!!.findViewById<AppCompatEditText>(R.id.et_keyword).getText())
                    }
                    return false
                }
            })
        view!!.findViewById<AppCompatTextView>(R.id.btn_search)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    KeyBoardUtil.hideKeybord(mContext!!, view!!.findViewById<AppCompatEditText>(R.id.et_keyword))
                    mAdapter?.filter?.filter(view!!.findViewById<AppCompatEditText>(R.id.et_keyword).getText())
                }
            })
    }

    /**
     * Left empty because the view model never reports more pages to append.
     */
    override fun addListAtEnd(list: List<EMConversation>) {}
    override fun replaceList(list: List<EMConversation>) {
        mAdapter?.replaceList(list)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the view model from reloading on new messages once this screen is gone.
        mViewModel?.isRunning = false
    }
}
