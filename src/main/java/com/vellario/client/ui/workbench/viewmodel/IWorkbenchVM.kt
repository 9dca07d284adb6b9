/*
 * Declares the banner and statistics loading calls of the workbench view model.
 */
package com.vellario.client.ui.workbench.viewmodel

interface IWorkbenchVM{

    fun getBanner()

    fun loadData()
}
