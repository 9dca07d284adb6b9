package com.vellario.tms.ui.wallet.viewmodel

/**
 * 提现
 *
 */
interface IWithdrawVM {
}
