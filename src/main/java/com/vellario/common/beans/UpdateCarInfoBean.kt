/*
 * Groups four optional vehicle document records, each with image references and an expiry date.
 * guaVO and CarVO hold a front and back image with their ids; icVO and certificateVO hold a single
 * image.
 */
package com.vellario.common.beans

class UpdateCarInfoBean {
    var gua:guaVO?=null
    var ic:icVO?=null
    var camion:CarVO?=null
    var certificate:certificateVO?=null
    /**
     * Being inner classes, these can only be created through an existing UpdateCarInfoBean
     * instance.
     */
    inner class guaVO{
        var id:String?=null
        var leftImg:String?=null
        var rightImg:String?=null
        var leftImgId:String?=null
        var rightImgId:String?=null
        var expiringDate:String?=null
    }
    inner class icVO{
        var imgId:String?=null
        var imgUrl:String?=null
        var expiringDate:String?=null
    }
    inner class CarVO{
        var id:String?=null
        var leftImg:String?=null
        var rightImg:String?=null
        var leftImgId:String?=null
        var rightImgId:String?=null
        var expiringDate:String?=null
    }
    inner class certificateVO{
        var imgId:String?=null
        var imgUrl:String?=null
        var expiringDate:String?=null
    }
}
