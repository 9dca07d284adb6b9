/*
 * Serializable pair of car number and address, both starting as empty strings.
 */
package com.vellario.common.beans

import java.io.Serializable

class WaterMarkInfoBean:Serializable {
    var carNumber = ""
    var address = ""
}
