/*
 * Adds the one "staff" group route to the supplied map, resolving "/staff/StaffMainActivity" to
 * StaffMainActivity with "/staff/staffmainactivity" and the group "staff" stored in its RouteMeta.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.vellario.staff.ui.main.widget.StaffMainActivity;

import java.util.Map;

public class ARouter$$Group$$staff implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/staff/StaffMainActivity", RouteMeta.build(RouteType.ACTIVITY, StaffMainActivity.class, "/staff/staffmainactivity", "staff", null, -1, Integer.MIN_VALUE));
  }
}
