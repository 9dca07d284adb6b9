package com.vellario.tms.ui.wallet.viewmodel

/**
 * 钱包协议
 *
 * */
interface IWalletAgreementVM {
}
