/*
 * Declares no members; WalletVMImpl implements it without adding any.
 */
package com.vellario.client.ui.mine.viewmodel

interface IWalletVM {
}
