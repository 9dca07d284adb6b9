package com.vellario.dispatch.ui.workbench.viewmodel

/**
 * Marker interface with no members for the order-input success view model.
 */
interface IInputOrderSuccessVM
