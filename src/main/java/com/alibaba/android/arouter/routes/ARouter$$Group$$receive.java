/*
 * Adds the one "receive" group route, mapping "/receive/ReceiveMainActivity" to
 * ReceiveMainActivity; ARouter$$Root$$receive points the group name "receive" at this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.vellario.receive.ui.main.widget.ReceiveMainActivity;

import java.util.Map;

public class ARouter$$Group$$receive implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/receive/ReceiveMainActivity", RouteMeta.build(RouteType.ACTIVITY, ReceiveMainActivity.class, "/receive/receivemainactivity", "receive", null, -1, Integer.MIN_VALUE));
  }
}
