/*
 * Declares no members; WebVMImpl implements it, and WebActivity uses that class.
 */
package com.vellario.common.ui.activity.viewmodel

interface IWebVM {
}
