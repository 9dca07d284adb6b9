/*
 * Declares a view-model contract that has no methods to implement.
 */
package com.vellario.tms.ui.user.viewmodel

interface ISelectUserTypeVM{
}
