package com.vellario.chat.ui.activity.viewmodel.impl

import com.vellario.chat.ui.activity.viewmodel.IVideoCallVM
import com.vellario.common.compatible.BaseViewModel

/**
 * Description: 视频通话界面视图模式实现
 */
class VideoCallVMImpl : BaseViewModel(),IVideoCallVM
