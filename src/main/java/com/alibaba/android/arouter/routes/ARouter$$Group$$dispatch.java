/*
 * Adds the two "dispatch" group routes to the supplied map, one for DispatchMainActivity and one
 * for ReviewPickUpActivity, each stored with its lower-cased path and the group name "dispatch".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.vellario.dispatch.ui.main.widget.DispatchMainActivity;
import com.vellario.dispatch.ui.waybill.widget.ReviewPickUpActivity;

import java.util.Map;

public class ARouter$$Group$$dispatch implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/dispatch/DispatchMainActivity", RouteMeta.build(RouteType.ACTIVITY, DispatchMainActivity.class, "/dispatch/dispatchmainactivity", "dispatch", null, -1, Integer.MIN_VALUE));
    // ReviewPickUpActivity lives in the waybill package rather than main, yet it sits in the same
    // group because its path starts with "/dispatch/", matching the group string passed.
    atlas.put("/dispatch/ReviewPickUpActivity", RouteMeta.build(RouteType.ACTIVITY, ReviewPickUpActivity.class, "/dispatch/reviewpickupactivity", "dispatch", null, -1, Integer.MIN_VALUE));
  }
}
