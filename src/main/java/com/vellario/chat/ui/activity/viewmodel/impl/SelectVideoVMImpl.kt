package com.vellario.chat.ui.activity.viewmodel.impl

import com.vellario.chat.ui.activity.viewmodel.ISelectVideoVM
import com.vellario.common.compatible.BaseViewModel

/**
 * Description: 选择视频的界面视图模式实现
 */
class SelectVideoVMImpl : BaseViewModel(),ISelectVideoVM
