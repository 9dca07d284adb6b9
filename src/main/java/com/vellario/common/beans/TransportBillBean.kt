/*
 * Holds a named, typed group of uploaded images and exposes their URLs.
 */
package com.vellario.common.beans

class TransportBillBean {
    var images:MutableList<UploadFileBean> =ArrayList()
    var type:String?=null
    var name:String?=null
    val imageUrl:List<String>
    get() {
        val imgs=ArrayList<String>()
        images.forEach {
            // A null URL becomes an empty string, so the list keeps the same length and order as
            // images.
            imgs.add(it.url?:"")
        }
        return imgs
    }
}
