/*
 * Contract for loading frequent routes and saving the chosen route codes.
 */
package com.vellario.tms.ui.user.viewmodel

interface IBookPathVM{

    /**
    常用路线选择页面加载常用路线
     */
    fun loadData()

    /**
    保存常用路线
     */
    fun save(codeList:String)
}
