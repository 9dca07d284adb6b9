package com.vellario.common.beans

/**
 * 用户身份(是否有两重身份)，调用方只看列表条数
 */
class SenderBean
