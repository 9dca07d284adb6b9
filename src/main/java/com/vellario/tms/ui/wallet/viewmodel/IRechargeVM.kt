package com.vellario.tms.ui.wallet.viewmodel

/**
 * 充值
 *
 */
interface IRechargeVM {
}
