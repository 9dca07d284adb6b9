/*
 * Single-method contract that CompanyInfoVMImpl implements to start the company-details request.
 */
package com.vellario.client.ui.mine.viewmodel

interface ICompanyInfoVM {
    fun loadData()
}
