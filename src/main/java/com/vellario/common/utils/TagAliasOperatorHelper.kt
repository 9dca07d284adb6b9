package com.vellario.common.utils

import android.content.Context
import cn.jpush.android.api.JPushInterface
import timber.log.Timber

/**
 * 极光别名操作：结果由极光回调给 JPushMessageReceiver 的 onAliasOperatorResult
 */
class TagAliasOperatorHelper private constructor() {

    /**
     * action：[ACTION_SET] 设置别名，[ACTION_DELETE] 删除别名；aliasAction 为 true 时才是别名操作
     */
    class TagAliasBean {
        var action: Int = 0
        var alias: String? = null
        var aliasAction: Boolean = false

        override fun toString(): String = "TagAliasBean{action=$action, alias=$alias, aliasAction=$aliasAction}"
    }

    fun handleAction(context: Context, sequence: Int, bean: TagAliasBean) {
        if (!bean.aliasAction) {
            Timber.w("不支持的标签操作: $bean")
            return
        }
        when (bean.action) {
            ACTION_SET -> JPushInterface.setAlias(context, sequence, bean.alias)
            ACTION_DELETE -> JPushInterface.deleteAlias(context, sequence)
            else -> Timber.w("不支持的别名操作: $bean")
        }
    }

    companion object {
        const val ACTION_SET = 2
        const val ACTION_DELETE = 3

        private val helper by lazy { TagAliasOperatorHelper() }

        fun getInstance(): TagAliasOperatorHelper = helper
    }
}
