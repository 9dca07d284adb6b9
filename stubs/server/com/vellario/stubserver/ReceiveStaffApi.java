// Stands in for the app's backend (stubs/server): the receiver's, sender's and shipper's waybill lists,
// the receiver's sign with its evaluation and the sender's evaluation of the driver.
package com.vellario.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.vellario.stubserver.DispatchApi.array;
import static com.vellario.stubserver.DispatchApi.integer;
import static com.vellario.stubserver.DispatchApi.objects;
import static com.vellario.stubserver.DispatchApi.str;

/**
 * Works on the seeded waybills (WaybillApi's records) that name the user as receiver (5), sender (6) or
 * shipper (7). A waybill is signed once the receiver has signed every goods item with its evaluation
 * (the item's "evaluation"): then it is finished (status 4) and the lists show it as signed. Until then
 * a waybill to sign (3), or finished by the driver's sign documents, is in the "to sign" tab.
 */
final class ReceiveStaffApi {

    private ReceiveStaffApi() {
    }

    /** Every goods item signed by the receiver, with its evaluation. */
    static boolean signed(JsonObject w) {
        if (integer(w, "status", 0) != 4) return false;
        for (JsonObject item : objects(array(w, "items"))) if (!item.has("evaluation")) return false;
        return true;
    }

    /** The list tab a waybill is in: 0 to pick up, 1 transporting, 2 to sign, 3 signed, -1 none (cancelled, refused). */
    private static int tab(JsonObject w) {
        int status = integer(w, "status", 0);
        if (status <= 1) return 0;
        if (status == 2) return 1;
        if (status == 3 || status == 4 && !signed(w)) return 2;
        return status == 4 ? 3 : -1;
    }

    /** The list bean: the dispatcher's (route ends) without the carrier's freight, the dispatcher to call and the user's actions. */
    private static JsonObject bean(Req req, JsonObject w) {
        JsonObject bean = DispatchApi.waybillBean(req, w);
        for (String price : new String[]{"carrierTotalPrice", "carrierPayablePrice", "carrierPaymentMethodName"}) bean.remove(price);
        JsonObject staff = req.store.find("users", "id", str(w, "dispatcherId"));
        bean.add("staffName", staff.get("name"));
        bean.add("staffTel", staff.get("phone"));
        bean.addProperty("statusName", tab(w) == 3 ? "已签收" : tab(w) == 2 ? "待签收" : str(bean, "statusName"));
        int t = tab(w);
        JsonObject operate = new JsonObject();
        operate.addProperty("evaluateAble", t == 2 && integer(req.user(), "userType", 0) == 5);
        // the sender's signed list shows 查看评价 once he has evaluated the driver, else 评价司机
        operate.addProperty("sendEvaluateDriverAble", w.has("sendEvaluateDriver"));
        operate.addProperty("viewEvaluationAble", t == 3);
        operate.addProperty("complainAble", t == 3);
        bean.add("operate", operate);
        return bean;
    }

    /** The user's own waybills of the request's type (tab), pick-up date (requireSendTime, a day) and page, newest first. */
    private static Object list(Req req) {
        int type = req.intParam("type", 0);
        String day = req.param("requireSendTime");
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject w : DispatchApi.newestFirst(DispatchApi.myWaybills(req), "createTime")) {
            if (tab(w) != type) continue;
            if (day != null && !day.isBlank() && !String.valueOf(str(w, "requireSendTime")).startsWith(day.trim())) continue;
            beans.add(bean(req, w));
        }
        return req.page(beans);
    }

    /** app/orderWaybill/getListOfReceive: the receiver's waybills, type 1 on the way, 2 to sign, 3 signed. */
    static Object receiverList(Req req) {
        if (integer(req.user(), "userType", 0) != 5) throw new Req.Fail(Req.ERROR, "请以收货人身份登录");
        return list(req);
    }

    /** app/orderWaybill/getListOfSendAndClient: the sender's or shipper's waybills, type 0 to pick up, 1 transporting, 2 to sign, 3 signed. */
    static Object senderList(Req req) {
        int userType = integer(req.user(), "userType", 0);
        if (userType != 6 && userType != 7) throw new Req.Fail(Req.ERROR, "请以发货人或货主身份登录");
        return list(req);
    }
}
