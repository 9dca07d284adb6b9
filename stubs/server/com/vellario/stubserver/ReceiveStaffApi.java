// Stands in for the app's backend (stubs/server): the receiver's, sender's and shipper's waybill lists,
// the receiver's sign with its evaluation and the sender's evaluation of the driver.
package com.vellario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.vellario.stubserver.DispatchApi.array;
import static com.vellario.stubserver.DispatchApi.integer;
import static com.vellario.stubserver.DispatchApi.objects;
import static com.vellario.stubserver.DispatchApi.str;

/**
 * Works on the seeded waybills (WaybillApi's records) that name the user as receiver (5), sender (6) or
 * shipper (7). A waybill is signed once every goods item is signed by its own receiver with his evaluation
 * (the item's "evaluation"): then it is finished (status 4) and the lists show it as signed. Until then
 * a waybill to sign (3), or finished by the driver's sign documents, is in the "to sign" tab. The
 * sender (or shipper) then evaluates the driver once. A waybill's page (pages/waybill-NO.html) is what
 * its QR code opens.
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

    /**
     * The list tab a waybill is in for a user type: 0 to pick up, 1 transporting (the receiver's also holds
     * those to pick up: he has no tab for them), 2 to sign, 3 signed, -1 none (cancelled, refused).
     */
    private static int tab(JsonObject w, int userType) {
        int status = integer(w, "status", 0);
        if (status == 1 && userType == 5) return 1;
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
        int t = tab(w, integer(req.user(), "userType", 0));
        bean.addProperty("statusName", t == 3 ? "已签收" : t == 2 ? "待签收" : str(bean, "statusName"));
        JsonObject operate = new JsonObject();
        operate.addProperty("evaluateAble", t == 2 && integer(req.user(), "userType", 0) == 5);
        // the sender may evaluate the driver (评价司机) until he has done so, then 查看评价
        operate.addProperty("sendEvaluateDriverAble", !w.has("sendEvaluateDriver"));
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
            if (tab(w, integer(req.user(), "userType", 0)) != type) continue;
            if (day != null && !day.isBlank() && !String.valueOf(str(w, "requireSendTime")).startsWith(day.trim())) continue;
            beans.add(bean(req, w));
        }
        return req.page(beans);
    }

    /** app/orderWaybill/getListOfReceive: the receiver's waybills, type 1 on the way (to pick up or transporting), 2 to sign, 3 signed. */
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

    /** The waybill of the request's id param, if the user (of one of the user_types) is named on it. */
    private static JsonObject mine(Req req, String param, int... userTypes) {
        JsonObject w = req.store.find("waybills", "id", req.required(param));
        if (w == null) throw new Req.Fail(Req.ERROR, "运单不存在");
        int userType = integer(req.user(), "userType", 0);
        boolean allowed = false;
        for (int t : userTypes) allowed |= t == userType;
        if (!allowed || !WaybillApi.isMine(w, req.user())) throw new Req.Fail(Req.ERROR, "无权操作该运单");
        return w;
    }

    /** A 1-5 rating of the request (a star bar left at 0 is no rating). */
    private static int rating(Req req, String param) {
        int value = req.intParam(param, 0);
        if (value < 1 || value > 5) throw new Req.Fail(Req.ERROR, "请为时效、货物完好和服务评分（1-5星）");
        return value;
    }

    /** EvaluationPointBean of the request's three ratings and comment, with their mean as the score. */
    private static JsonObject evaluation(Req req) {
        JsonObject e = new JsonObject();
        int timely = rating(req, "timely"), integrity = rating(req, "integrity"), quality = rating(req, "quality");
        e.addProperty("timely", timely);
        e.addProperty("integrity", integrity);
        e.addProperty("quality", quality);
        e.addProperty("score", Math.round((timely + integrity + quality) * 10 / 3.0) / 10.0);
        e.addProperty("content", req.param("content") == null ? "" : req.param("content"));
        return e;
    }

    /**
     * app/orderWaybill/getReceiveSignAndtEvaluation: WaybillSignInfoBean of a waybill to sign or finished,
     * per goods item its sign bills and pictures (the driver's, if any) and the receiver's evaluation once signed.
     */
    static Object signInfo(Req req) {
        JsonObject w = mine(req, "id", 5);
        if (integer(w, "status", 0) < 3 || integer(w, "status", 0) > 4) throw new Req.Fail(Req.ERROR, "运单未到签收环节");
        JsonObject bean = new JsonObject();
        for (String field : new String[]{"id", "sendProvinceName", "sendCityName", "sendDistrictName", "driverReceiveBillTime"}) bean.add(field, w.get(field));
        JsonArray list = new JsonArray();
        for (JsonObject item : objects(array(w, "items"))) {
            JsonObject i = new JsonObject();
            i.add("orderItemId", item.get("id"));
            for (String field : new String[]{"goodsUnit", "sendGoodsNum", "receiveGoodsNum", "damageGoodsNum", "receiveClientAddressName", "receiveAllAddress", "driverReceiveBillTime", "evaluation"}) i.add(field, item.get(field));
            i.add("sendGoods", item.get("goodsName"));
            i.add("sendBillList", item.has("sendBills") ? item.get("sendBills") : new JsonArray());
            i.add("receiveImage", FileApi.files(item.get("receiveImages")));
            i.addProperty("mySelf", WaybillApi.receives(req.store, w, item, req.user()));
            // 签收时间：收货人评价签收之后才有
            if (item.has("evaluation")) i.add("receiveBillTime", item.has("receiverSignTime") ? item.get("receiverSignTime") : item.get("receiveBillTime"));
            list.add(i);
        }
        bean.add("list", list);
        return bean;
    }

    /**
     * app/orderWaybill/signEvaluationAfterReceive: the receiver signs one of his goods items with his ratings (1-5)
     * and comment; once every item is signed the waybill is finished and the lists show it signed.
     */
    static Object sign(Req req) {
        JsonObject w = mine(req, "orderWaybillId", 5);
        if (integer(w, "status", 0) < 3 || integer(w, "status", 0) > 4) throw new Req.Fail(Req.ERROR, "运单未到签收环节");
        JsonObject item = null;
        for (JsonObject i : objects(array(w, "items"))) if (i.get("id").getAsString().equals(req.required("orderItemId"))) item = i;
        if (item == null) throw new Req.Fail(Req.ERROR, "货物不存在");
        if (!WaybillApi.receives(req.store, w, item, req.user())) throw new Req.Fail(Req.ERROR, "只能签收由您收货的货物");
        if (item.has("evaluation")) throw new Req.Fail(Req.ERROR, "该货物已签收");
        JsonObject evaluation = evaluation(req);
        String now = DispatchApi.now();
        item.add("evaluation", evaluation);
        item.addProperty("receiverSignTime", now);
        if (!item.has("receiveBillTime")) item.addProperty("receiveBillTime", now);
        boolean all = true;
        for (JsonObject i : objects(array(w, "items"))) all &= i.has("evaluation");
        if (all) {
            w.addProperty("status", 4);
            if (!w.has("finishTime")) w.addProperty("finishTime", now);
        }
        return null;
    }

    /** app/orderWaybill/saveEvaluationOfSend: the sender (or shipper) evaluates the driver of a signed waybill, once. */
    static Object evaluateDriver(Req req) {
        JsonObject w = mine(req, "orderWaybillId", 6, 7);
        if (!signed(w)) throw new Req.Fail(Req.ERROR, "运单签收后才能评价司机");
        if (w.has("sendEvaluateDriver")) throw new Req.Fail(Req.ERROR, "已评价过该司机");
        w.add("sendEvaluateDriver", evaluation(req));
        return null;
    }

    /** pages/waybill-NO.html: the page a waybill's QR code opens, its number, status, route and goods. */
    static byte[] page(Store store, String name) {
        if (!name.startsWith("waybill-") || !name.endsWith(".html")) return null;
        JsonObject w = store.find("waybills", "waybillNo", name.substring(8, name.length() - 5));
        if (w == null) return null;
        StringBuilder goods = new StringBuilder();
        for (JsonObject item : objects(array(w, "items"))) {
            goods.append(String.format(Locale.CHINA, "<li>%s %s%s</li>", str(item, "goodsName"), item.get("goodsNum").getAsString(), str(item, "goodsUnit")));
        }
        JsonObject view = WaybillApi.view(store, w, 5);
        String html = String.format(Locale.CHINA, "<html><head><meta charset=\"utf-8\"><title>运单%s</title></head><body><h3>运单%s</h3>"
                        + "<p>状态：%s</p><p>发货：%s</p><p>收货：%s</p><p>车辆：%s %s</p><ul>%s</ul></body></html>",
                str(w, "waybillNo"), str(w, "waybillNo"), signed(w) ? "已签收" : str(view, "statusName"), str(w, "sendAllAddress"),
                str(w, "receiveAllAddress"), str(w, "camionPlateNo"), str(view, "driverName"), goods);
        return html.getBytes(StandardCharsets.UTF_8);
    }
}
