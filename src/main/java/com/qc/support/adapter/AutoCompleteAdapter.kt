package com.qc.support.adapter

import android.content.Context
import android.widget.ArrayAdapter

/**
 * 自动完成输入框的候选列表：按输入的开头过滤的 ArrayAdapter
 */
open class AutoCompleteAdapter<T>(context: Context, resource: Int, objects: MutableList<T>) :
    ArrayAdapter<T>(context, resource, objects)
