/*
 * Empty interface with no members; DetailVMImpl implements it without adding any.
 */
package com.vellario.common.ui.waybill.viewmodel

interface IDetailVM {
}
