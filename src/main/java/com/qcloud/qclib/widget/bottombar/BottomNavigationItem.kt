/*
 * Holds one tab's icon and title resource ids. The inactive icon is set only through a chaining
 * setter that returns the item.
 */
package com.qcloud.qclib.widget.bottombar

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * 底部导航的一项：选中时的图标、未选中时的图标和标题
 */
class BottomNavigationItem(@DrawableRes val activeIconRes: Int, @StringRes val titleRes: Int) {

    /** 未选中时的图标，0 时同选中图标 */
    @DrawableRes
    var inactiveIconRes: Int = 0
        private set

    fun setInactiveIconResource(@DrawableRes iconRes: Int): BottomNavigationItem {
        inactiveIconRes = iconRes
        return this
    }
}
