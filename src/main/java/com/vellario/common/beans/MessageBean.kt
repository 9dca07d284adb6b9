package com.vellario.common.beans

/**
 * 消息
 */
class MessageBean {
    var type: Int = 0                  //消息类型
    var title: String? = null          //标题
    var createTime: String? = null     //时间
    var relateId: String? = null       //关联ID(运单ID等)
    var content: ContentBean? = null   //消息内容
    var isPickUpCheck: Boolean = false //收运复核是否已完成(类型17)
    var plateNo: String? = null        //车牌号(类型17)

    /**
     * 消息内容
     */
    class ContentBean {
        var content: String? = null    //内容文字
    }
}
