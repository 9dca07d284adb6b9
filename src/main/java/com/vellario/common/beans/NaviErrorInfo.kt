package com.vellario.common.beans

/**
 * 高德导航算路错误码说明
 */
object NaviErrorInfo {

    private val ERROR_INFO: Map<Int, String> = mapOf(
        2 to "网络超时或网络失败",
        3 to "路径规划起点经纬度不合法",
        4 to "协议解析错误",
        6 to "路径规划终点经纬度不合法",
        7 to "算路服务端编码失败",
        10 to "起点附近没有找到可行道路",
        11 to "终点附近没有找到可行道路",
        12 to "途经点附近没有找到可行道路",
        13 to "key鉴权失败",
        14 to "请求服务不存在",
        15 to "请求服务响应错误",
        16 to "无权限访问此服务",
        17 to "请求超出配额",
        18 to "请求参数非法",
        19 to "未知错误",
        20 to "起点、终点或途经点之间的距离太长",
        21 to "途经点错误"
    )

    /**
     * Returns the text for an error code, or null when the code is not listed.
     */
    @JvmStatic
    fun getError(errorCode: Int): String? = ERROR_INFO[errorCode]
}
