/*
 * An uploaded image as returned after recognition, holding its id and address.
 */
package com.vellario.common.beans

/**
 * 上传识别后返回的图片
 */
class ImageBean {
    var id: String? = null             //图片ID
    var src: String? = null            //图片地址
}
