package com.vellario.chat.ui.activity.viewmodel.impl

import com.vellario.chat.ui.activity.viewmodel.ILocationVM
import com.vellario.common.compatible.BaseViewModel

/**
 * Description: 地图定位 界面视图模型实现
 */
class LocationVMImpl : BaseViewModel(),ILocationVM
