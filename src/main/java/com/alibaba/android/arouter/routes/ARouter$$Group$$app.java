/*
 * Fills the supplied route map with eleven activity destinations of the "app" group, each keyed by
 * a path so that a navigation request for that path resolves to an activity class. loadInto keeps
 * no state and returns nothing. It only writes into the map the caller passes in, so the caller
 * owns that map and decides when it is filled.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.vellario.tms.ui.bill.widget.DetailActivity;
import com.vellario.tms.ui.main.widget.MainActivity;
import com.vellario.tms.ui.mine.widget.MyCarrierActivity;
import com.vellario.tms.ui.mine.widget.MyDriverActivity;
import com.vellario.tms.ui.mine.widget.UpdateCarInfoActivity;
import com.vellario.tms.ui.mine.widget.UpdateDriverLicenseActivity;
import com.vellario.tms.ui.user.widget.LoginActivity;
import com.vellario.tms.ui.user.widget.SelectUserTypeActivity;
import com.vellario.tms.ui.wallet.widget.WalletActivity;
import com.vellario.tms.ui.workbench.widget.InquiryPriceActivity;
import com.vellario.tms.ui.workbench.widget.MessageCenterActivity;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  /**
   * Each put replaces any RouteMeta already stored under the same key. The eleven keys here are
   * distinct, so each one ends up with a single destination.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps the mixed-case path, while the RouteMeta stores its lower-case form, for
    // example "/app/BillDetailActivity" against "/app/billdetailactivity". Every entry passes the
    // same RouteType.ACTIVITY, "app", null, -1 and Integer.MIN_VALUE, so only the class and the
    // path strings vary.
    atlas.put("/app/BillDetailActivity", RouteMeta.build(RouteType.ACTIVITY, DetailActivity.class, "/app/billdetailactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/InquiryPriceActivity", RouteMeta.build(RouteType.ACTIVITY, InquiryPriceActivity.class, "/app/inquirypriceactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/LoginActivity", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/app/loginactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/MainActivity", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/app/mainactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/MessageCenterActivity", RouteMeta.build(RouteType.ACTIVITY, MessageCenterActivity.class, "/app/messagecenteractivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/MyCarrierActivity", RouteMeta.build(RouteType.ACTIVITY, MyCarrierActivity.class, "/app/mycarrieractivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/MyDriverActivity", RouteMeta.build(RouteType.ACTIVITY, MyDriverActivity.class, "/app/mydriveractivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/SelectUserTypeActivity", RouteMeta.build(RouteType.ACTIVITY, SelectUserTypeActivity.class, "/app/selectusertypeactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/UpdateDriverLicenseActivity", RouteMeta.build(RouteType.ACTIVITY, UpdateDriverLicenseActivity.class, "/app/updatedriverlicenseactivity", "app", null, -1, Integer.MIN_VALUE));
    // The key names a driving licence screen but the destination is UpdateCarInfoActivity, so
    // callers must use this exact path string; the class name gives no hint of it.
    atlas.put("/app/UpdateDrivingLicenseActivity", RouteMeta.build(RouteType.ACTIVITY, UpdateCarInfoActivity.class, "/app/updatedrivinglicenseactivity", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/WalletActivity", RouteMeta.build(RouteType.ACTIVITY, WalletActivity.class, "/app/walletactivity", "app", null, -1, Integer.MIN_VALUE));
  }
}
