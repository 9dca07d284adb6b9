/*
 * Pairs one task with the orders included in it; both may be null.
 */
package com.vellario.common.beans

class TaskDetailBean {
    var clientTask: TaskBean? = null
    var orderList: MutableList<TaskIncludeOrderBean>? = null
}
