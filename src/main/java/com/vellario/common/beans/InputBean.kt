package com.vellario.common.beans

/**
 * 表单输入项
 */
class InputBean {
    var index: Int = 0                 //表单位置，adapter按它查找
    var tag: String? = null            //标题
    var hint: String? = null           //提示
    var type: Int = 1                  //1选择文本 2输入框

    var value: String? = null          //值
    var subValue: String? = null       //附加值(如客户简称)
    var key: Int = 0                   //整型键
    var keyStr: String? = null         //字符串键(ID、编码等)
    var error: String? = null          //错误提示

    var inputType: Int = 0             //1数字 2货币 3数字字母，其它文本
    var inputLength: Int = 0           //最大长度，<=0时为255

    var isStar: Boolean = false        //是否必填
    var isRight: Boolean = false       //是否显示右箭头
    var isClick: Boolean = true        //是否可点击，默认可点

    // Callers also write the flags as star/right/click and the value and key as setValue()/setKeyStr(); these serve them
    // under other JVM names.
    var star: Boolean
        get() = isStar
        @JvmName("assignStar") set(value) {
            isStar = value
        }

    var right: Boolean
        get() = isRight
        @JvmName("assignRight") set(value) {
            isRight = value
        }

    var click: Boolean
        get() = isClick
        @JvmName("assignClick") set(value) {
            isClick = value
        }

    @JvmName("assignValue")
    fun setValue(value: String?) {
        this.value = value
    }

    @JvmName("assignKeyStr")
    fun setKeyStr(keyStr: String?) {
        this.keyStr = keyStr
    }
}
