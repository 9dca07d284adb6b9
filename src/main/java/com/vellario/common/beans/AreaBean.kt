package com.vellario.common.beans

/**
 * 省市区
 */
class AreaBean {
    var name: String? = null                 //地区名称
    var value: String? = null                //行政区划码
    var children: List<AreaBean>? = null     //下级地区
    var isSelect: Boolean = false            //是否选中

    // Callers also use getName()/setName() and the like; these serve them under other JVM names.
    @JvmName("nameOf")
    fun getName(): String? = name

    @JvmName("assignName")
    fun setName(name: String?) {
        this.name = name
    }

    @JvmName("valueOf")
    fun getValue(): String? = value

    @JvmName("assignValue")
    fun setValue(value: String?) {
        this.value = value
    }

    @JvmName("childrenOf")
    fun getChildren(): List<AreaBean>? = children

    @JvmName("assignChildren")
    fun setChildren(children: List<AreaBean>?) {
        this.children = children
    }
}
