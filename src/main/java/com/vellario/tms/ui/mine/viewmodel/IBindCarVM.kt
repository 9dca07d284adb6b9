/*
 * Declares the one submit call of the car-binding view model: the car licence is required, and
 * gua, transport permit and IC card may each be null.
 */
package com.vellario.tms.ui.mine.viewmodel

import com.vellario.common.beans.SubmitDrivingLicenseBean
import com.vellario.common.beans.SubmitICCardBean
import com.vellario.common.beans.SubmitTransportPermitBean

interface IBindCarVM {
    fun submit(
        car: SubmitDrivingLicenseBean,
        gua: SubmitDrivingLicenseBean?,
        transportPermit: SubmitTransportPermitBean?,
        icCard: SubmitICCardBean?
    )
}
