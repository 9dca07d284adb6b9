/*
 * Empty interface with no members; CheckExampleVMImpl implements it without adding any.
 */
package com.vellario.common.ui.waybill.viewmodel

interface ICheckExampleVM {
}
