package com.vellario.tms.adapters

import android.content.Context
import android.widget.ArrayAdapter

/**
 * 下拉提示适配器（开户银行输入框），布局的根视图即文字视图
 */
class MyArrayAdapter<T>(context: Context?, resource: Int, objects: MutableList<T>) :
    ArrayAdapter<T>(context!!, resource, objects)
