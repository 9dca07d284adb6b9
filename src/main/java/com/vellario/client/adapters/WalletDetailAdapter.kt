/*
 * Fills a list with wallet detail rows taken directly from their layout, without reading any bean
 * data.
 */
package com.vellario.client.adapters

import android.content.Context

import com.vellario.client.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class WalletDetailAdapter(context: Context) : CommonRecyclerAdapter<String>(context) {
  override fun getViewId(): Int = R.layout.item_of_client_wallet_detail

  // Fixed row count; rows are not bound to any data
  override fun getItemCount(): Int = 3

  /**
   * The list is never read here, so each of the three rows keeps exactly what the inflated layout
   * shows.
   */
  override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

  }
}
