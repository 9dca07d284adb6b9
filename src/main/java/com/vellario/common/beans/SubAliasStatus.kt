package com.vellario.common.beans

/**
 * 极光消息别名
 */
class SubAliasStatus
