/*
 * Marker interface that declares no members for its implementation.
 */
package com.vellario.tms.ui.workbench.viewmodel

interface IMessageCenterVM
