/*
 * Plain holder for one label/value display row, carrying its text, colour resources, icon flags
 * and resources, and HTML options.
 */
package com.vellario.common.beans

import com.vellario.common.R

class TagValueBean {

    var tag = ""

    var value: String? = null

    var tagColorRes = R.color.colorTitle
    var colorRes = R.color.colorSubTitle

    var isRightIcon = false
    var rightIcon = 0
    var leftIcon = 0

    var isOtherColor = false
    var isTagColor = false
    var isHtml = false
    var htmlRes = 0

    var isLeftIcon = false
}
