/*
 * Fills the supplied route map with the ten activity destinations of the "common" group. Each key
 * starts with "/common/", and each RouteMeta carries the lower-cased path, the group "common" and
 * the same fixed trailing arguments. loadInto holds no state and only writes to the map that the
 * caller passes in.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.vellario.common.ui.activity.AboutUsActivity;
import com.vellario.common.ui.activity.ChangePasswordActivity;
import com.vellario.common.ui.activity.MessageCenterActivity;
import com.vellario.common.ui.activity.ProtocolActivity;
import com.vellario.common.ui.activity.SetPasswordActivity;
import com.vellario.common.ui.activity.WebActivity;
import com.vellario.common.ui.waybill.widget.CheckEvaluationActivity;
import com.vellario.common.ui.waybill.widget.ComplaintActivity;
import com.vellario.common.ui.waybill.widget.DetailActivity;
import com.vellario.common.ui.waybill.widget.DetailForClientActivity;

import java.util.Map;

public class ARouter$$Group$$common implements IRouteGroup {
  /**
   * Each put overwrites an existing entry with the same key. The ten keys here are distinct, so
   * each one keeps exactly one destination.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/common/AboutUsActivity", RouteMeta.build(RouteType.ACTIVITY, AboutUsActivity.class, "/common/aboutusactivity", "common", null, -1, Integer.MIN_VALUE));
    atlas.put("/common/ChangePasswordActivity", RouteMeta.build(RouteType.ACTIVITY, ChangePasswordActivity.class, "/common/changepasswordactivity", "common", null, -1, Integer.MIN_VALUE));
    atlas.put("/common/CheckEvaluationActivity", RouteMeta.build(RouteType.ACTIVITY, CheckEvaluationActivity.class, "/common/checkevaluationactivity", "common", null, -1, Integer.MIN_VALUE));
    atlas.put("/common/ComplaintActivity", RouteMeta.build(RouteType.ACTIVITY, ComplaintActivity.class, "/common/complaintactivity", "common", null, -1, Integer.MIN_VALUE));
    // This DetailActivity is the waybill class from the common package, a different class from the
    // DetailActivity reached through "/app/BillDetailActivity"; the import decides which one a
    // route resolves to.
    atlas.put("/common/DetailActivity", RouteMeta.build(RouteType.ACTIVITY, DetailActivity.class, "/common/detailactivity", "common", null, -1, Integer.MIN_VALUE));
    atlas.put("/common/DetailForClientActivity", RouteMeta.build(RouteType.ACTIVITY, DetailForClientActivity.class, "/common/detailforclientactivity", "common", null, -1, Integer.MIN_VALUE));
    // The key says MessageActivity but the destination is common's MessageCenterActivity. That is
    // a different class from the MessageCenterActivity registered under
    // "/app/MessageCenterActivity".
    atlas.put("/common/MessageActivity", RouteMeta.build(RouteType.ACTIVITY, MessageCenterActivity.class, "/common/messageactivity", "common", null, -1, Integer.MIN_VALUE));
    atlas.put("/common/ProtocolActivity", RouteMeta.build(RouteType.ACTIVITY, ProtocolActivity.class, "/common/protocolactivity", "common", null, -1, Integer.MIN_VALUE));
    atlas.put("/common/SetPasswordActivity", RouteMeta.build(RouteType.ACTIVITY, SetPasswordActivity.class, "/common/setpasswordactivity", "common", null, -1, Integer.MIN_VALUE));
    atlas.put("/common/WebActivity", RouteMeta.build(RouteType.ACTIVITY, WebActivity.class, "/common/webactivity", "common", null, -1, Integer.MIN_VALUE));
  }
}
