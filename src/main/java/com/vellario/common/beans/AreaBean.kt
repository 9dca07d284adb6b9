package com.vellario.common.beans

/**
 * 省市区
 *
 * Some callers still use Java-style getName()/setName() etc., so those functions exist next to
 * the properties. They carry other JVM names, so Java keeps seeing the plain property accessors.
 */
class AreaBean {
    var name: String? = null                 //地区名称
    var value: String? = null                //行政区划码
    var children: List<AreaBean>? = null     //下级地区
    var isSelect: Boolean = false            //是否选中

    @JvmName("nameOf")
    fun getName(): String? = name

    @JvmName("updateName")
    fun setName(name: String?) {
        this.name = name
    }

    @JvmName("valueOf")
    fun getValue(): String? = value

    @JvmName("updateValue")
    fun setValue(value: String?) {
        this.value = value
    }

    @JvmName("childrenOf")
    fun getChildren(): List<AreaBean>? = children

    @JvmName("updateChildren")
    fun setChildren(children: List<AreaBean>?) {
        this.children = children
    }
}
