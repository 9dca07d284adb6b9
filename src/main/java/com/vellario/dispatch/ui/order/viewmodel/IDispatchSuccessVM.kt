/*
 * Marker contract for the dispatch success view model.
 */
package com.vellario.dispatch.ui.order.viewmodel

interface IDispatchSuccessVM
