/*
 * Adds the one "client" group route to the supplied map: "/client/ClientMainActivity" resolves to
 * ClientMainActivity, and the group string "client" matches the first path segment.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.vellario.client.ui.main.widget.ClientMainActivity;

import java.util.Map;

public class ARouter$$Group$$client implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/client/ClientMainActivity", RouteMeta.build(RouteType.ACTIVITY, ClientMainActivity.class, "/client/clientmainactivity", "client", null, -1, Integer.MIN_VALUE));
  }
}
