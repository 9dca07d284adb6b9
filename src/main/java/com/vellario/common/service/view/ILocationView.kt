/*
 * Callback telling the view whether location tracking should run.
 */
package com.vellario.common.service.view

interface ILocationView {

    fun doLocation(isDo: Boolean)

}
