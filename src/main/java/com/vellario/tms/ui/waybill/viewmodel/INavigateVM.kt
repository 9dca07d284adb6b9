/*
 * Declares an empty view-model interface with no members of its own.
 */
package com.vellario.tms.ui.waybill.viewmodel

interface INavigateVM
