// Stands in for the app's backend (stubs/server): waybill detail, track, agreement, documents, evaluations
// and complaints (IWaybillApi).
package com.vellario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * A seeded waybill names its people by user id (carrierId, driverId, dispatcherId, receiverId, senderId,
 * clientId): a user sees only the waybills where the field of his user_type holds his id (a
 * carrier+driver either field; a receiver also those with goods for him). Its items carry their pick-up
 * and sign bills and pictures, and the receiver of their receive point (receiveName, receiveTel; else the
 * waybill's receiver); track and steps its route and progress. view() makes the WaybillBean the app
 * reads, for any list that shares it.
 */
final class WaybillApi {

    private static final String[] STATUS = {"待接单", "待提货", "运输中", "待签收", "已完成", "已取消", "已拒绝"};

    private WaybillApi() {
    }

    /** The field of a waybill that holds the user of a user_type. */
    private static List<String> ownerFields(int userType) {
        switch (userType) {
            case 1: return Collections.singletonList("carrierId");
            case 2: return Collections.singletonList("driverId");
            case 3: return Arrays.asList("carrierId", "driverId");
            case 4: return Collections.singletonList("dispatcherId");
            case 5: return Collections.singletonList("receiverId");
            case 6: return Collections.singletonList("senderId");
            default: return Collections.singletonList("clientId");
        }
    }

    static boolean isMine(JsonObject waybill, JsonObject user) {
        String id = user.get("id").getAsString();
        for (String field : ownerFields(user.get("userType").getAsInt())) {
            if (waybill.has(field) && waybill.get(field).getAsString().equals(id)) return true;
        }
        // 收货人也看得到有他收的货物（收货点的电话是他的）的运单
        if (user.get("userType").getAsInt() != 5) return false;
        for (JsonElement item : waybill.getAsJsonArray("items")) {
            if (user.get("phone").getAsString().equals(text(item.getAsJsonObject(), "receiveTel"))) return true;
        }
        return false;
    }

    /**
     * Whether the user receives the goods item: a receiver whose phone is that of the item's receive
     * point (receiveTel), or, for an item without one, of the waybill's receiver.
     */
    static boolean receives(Store store, JsonObject waybill, JsonObject item, JsonObject user) {
        String tel = item.has("receiveTel") ? text(item, "receiveTel") : text(user(store, waybill, "receiverId"), "phone");
        return user.get("userType").getAsInt() == 5 && user.get("phone").getAsString().equals(tel);
    }

    /** The waybill of the request's id param, if the user may see it through this call. */
    private static JsonObject mine(Req req, String param, int... userTypes) {
        int userType = req.user().get("userType").getAsInt();
        JsonObject waybill = req.store.find("waybills", "id", req.required(param));
        if (waybill == null) throw new Req.Fail(Req.ERROR, "运单不存在");
        boolean allowed = userTypes.length == 0 || Arrays.stream(userTypes).anyMatch(t -> t == userType);
        if (!allowed || !isMine(waybill, req.user())) throw new Req.Fail(Req.ERROR, "无权查看该运单");
        return waybill;
    }

    private static JsonObject user(Store store, JsonObject waybill, String field) {
        return waybill.has(field) ? store.find("users", "id", waybill.get(field).getAsString()) : null;
    }

    private static String text(JsonObject o, String field) {
        return o == null || !o.has(field) || o.get(field).isJsonNull() ? null : o.get(field).getAsString();
    }

    /**
     * The WaybillBean of a waybill as a user of userType sees it: names and phones from the users it
     * names, the status name; shippers, receivers and senders do not see the carrier's freight.
     */
    static JsonObject view(Store store, JsonObject waybill, int userType) {
        JsonObject bean = waybill.deepCopy();
        bean.remove("track");
        bean.remove("steps");
        int status = waybill.get("status").getAsInt();
        bean.addProperty("statusName", status >= 0 && status < STATUS.length ? STATUS[status] : "其他");
        JsonObject carrier = user(store, waybill, "carrierId");
        JsonObject driver = user(store, waybill, "driverId");
        JsonObject sender = user(store, waybill, "senderId");
        JsonObject client = user(store, waybill, "clientId");
        JsonObject receiver = user(store, waybill, "receiverId");
        bean.addProperty("carrierName", text(carrier, "abbr"));
        bean.addProperty("carrierTel", text(carrier, "phone"));
        bean.addProperty("driverName", text(driver, "name"));
        bean.addProperty("driverTel", text(driver, "phone"));
        bean.addProperty("sendName", text(sender, "name"));
        bean.addProperty("sendTel", text(sender, "phone"));
        bean.addProperty("clientName", text(client, "abbr"));
        bean.addProperty("clientAbbr", text(client, "abbr"));
        bean.addProperty("receiveName", text(receiver, "name"));
        bean.addProperty("receiveTel", text(receiver, "phone"));
        JsonArray goods = new JsonArray();
        for (JsonElement element : bean.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            // 收货点有自己的收货人时用它的，否则是运单的收货人
            if (!item.has("receiveTel")) {
                item.addProperty("receiveName", text(receiver, "name"));
                item.addProperty("receiveTel", text(receiver, "phone"));
            }
            // 货物名称与提货数量（未提货时为运单数量），如“卫浴80件”
            double count = (item.has("sendGoodsNum") ? item.get("sendGoodsNum") : item.get("goodsNum")).getAsDouble();
            item.addProperty("sendGoods", text(item, "goodsName") + DispatchApi.amount(count) + text(item, "goodsUnit"));
            goods.add(item.get("goodsName"));
        }
        bean.add("goodsList", goods);
        if (userType >= 5) {
            for (String price : new String[]{"carrierTotalPrice", "carrierPayablePrice", "carrierPaymentMethodName"}) bean.remove(price);
        }
        return bean;
    }

    /** app/orderWaybill/getOrderWaybill*: WaybillDetailBean, each call for its own user_types. */
    static Object detail(Req req, int... userTypes) {
        JsonObject waybill = view(req.store, mine(req, "id", userTypes), req.user().get("userType").getAsInt());
        // 电子单上的二维码打开运单页（pages/waybill-NO.html）
        String qrcode = CarrierAccountApi.qrCode(StubServer.baseUrl().resolve("pages/waybill-" + text(waybill, "waybillNo") + ".html").toString());
        for (JsonElement item : waybill.getAsJsonArray("items")) item.getAsJsonObject().addProperty("qrcode", qrcode);
        JsonObject detail = new JsonObject();
        detail.add("orderWaybill", waybill);
        return detail;
    }

    /** app/orderWaybill/getTrackMap: TrackMapBean, the reported positions and the time on the road. */
    static Object trackMap(Req req) {
        JsonObject waybill = mine(req, "id");
        JsonObject bean = new JsonObject();
        bean.add("travelTime", waybill.get("travelTime"));
        bean.add("list", waybill.has("track") ? waybill.get("track") : new JsonArray());
        return bean;
    }

    /** app/orderWaybill/getTrackInfo: the progress steps, newest first, with their picture's address. */
    static Object trackInfo(Req req) {
        JsonObject waybill = mine(req, "id");
        List<JsonObject> steps = new ArrayList<>();
        for (JsonElement step : waybill.getAsJsonArray("steps")) {
            JsonObject bean = step.getAsJsonObject().deepCopy();
            if (bean.has("imgs")) bean.addProperty("imgs", FileApi.url(bean.get("imgs").getAsString()));
            steps.add(0, bean);
        }
        JsonArray list = new JsonArray();
        steps.forEach(list::add);
        return Req.listOf(list);
    }

    /** app/orderWaybill/getAgreement: the seed's transport agreement filled with this waybill's terms. */
    static Object agreement(Req req) {
        JsonObject waybill = view(req.store, mine(req, "id"), 1);
        String text = req.store.get("transportAgreement").getAsString();
        for (String field : waybill.keySet()) {
            JsonElement value = waybill.get(field);
            if (value.isJsonPrimitive()) text = text.replace("{" + field + "}", value.getAsString());
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("agreement", text);
        return bean;
    }

    /**
     * app/orderWaybill/getSendBillData and getReceiveBillData: per item (WaybillGoodsInfoBean) its bills
     * and the pick-up or sign pictures; none before the goods are picked up or signed.
     */
    static Object bills(Req req, boolean sign) {
        JsonObject source = mine(req, "id");
        JsonObject waybill = view(req.store, source, req.user().get("userType").getAsInt());
        // 司机要填的单据列出每件货物：待提货时的提货单、待签收时的签收单
        boolean toFill = text(source, "driverId").equals(text(req.user(), "id")) && source.get("status").getAsInt() == (sign ? 3 : 1);
        JsonArray list = new JsonArray();
        JsonArray items = waybill.getAsJsonArray("items");
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            if (!toFill && !item.has(sign ? "receiveImages" : "sendImages")) continue;
            JsonObject bean = item.deepCopy();
            // 分单号：运单里的第几件货，省部平台按运单号和分单号上报
            bean.addProperty("serialNumber", String.format("%04d", i + 1));
            bean.add("orderItemId", item.get("id"));
            bean.add("goods", item.get("goodsName"));
            bean.add("sendGoods", item.get("goodsName"));
            bean.add("sendBillList", item.get("sendBills"));
            bean.add("sendImage", FileApi.files(item.get("sendImages")));
            bean.add("receiveImage", FileApi.files(item.get("receiveImages")));
            list.add(bean);
        }
        if (list.size() == 0) throw new Req.Fail(Req.ERROR, sign ? "暂无签收单据" : "暂无提货单据");
        JsonObject info = new JsonObject();
        info.add("id", waybill.get("id"));
        info.add("plateNo", waybill.get("camionPlateNo"));
        info.add("driverName", waybill.get("driverName"));
        info.add("driverReceiveBillTime", waybill.get("driverReceiveBillTime"));
        info.add("list", list);
        // the dispatcher's review of the pick-up (WaybillPickUpInfoBean) also reads the driver, car and freight
        for (String field : new String[]{"driverId", "driverName", "driverTel", "carrierPaymentMethod", "carrierPaymentMethodName", "carrierTotalPrice"}) {
            info.add(field, waybill.get(field));
        }
        info.add("plateNo", waybill.get("camionPlateNo"));
        JsonObject driver = user(req.store, waybill, "driverId");
        info.add("easemobId", driver == null ? null : driver.get("targetId"));
        return info;
    }

    /** app/orderWaybill/getEvaluation: EvaluationDataBean of a finished waybill (the items' own evaluations in list). */
    static Object evaluation(Req req) {
        JsonObject waybill = mine(req, "id");
        if (waybill.get("status").getAsInt() != 4) throw new Req.Fail(Req.ERROR, "运单未完成，暂无评价");
        JsonObject bean = new JsonObject();
        bean.add("orderWaybillId", waybill.get("id"));
        bean.add("sendEvaluateDriver", waybill.get("sendEvaluateDriver"));
        bean.add("driverEvaluateSend", waybill.get("driverEvaluateSend"));
        JsonArray list = new JsonArray();
        for (JsonElement element : view(req.store, waybill, 1).getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            item.add("orderItemId", item.get("id"));
            item.addProperty("myself", receives(req.store, waybill, item, req.user()));
            list.add(item);
        }
        bean.add("list", list);
        return bean;
    }

    /** app/orderWaybill/getComplaint: the complaint types (ComplaintTypeBean). */
    static Object complaintTypes(Req req) {
        JsonArray list = new JsonArray();
        req.store.list("complaintTypes").forEach(list::add);
        return Req.listOf(list);
    }

    /** app/orderWaybill/saveComplaint: a complaint about one of the user's waybills, kept for complaintList. */
    static Object saveComplaint(Req req) {
        JsonObject waybill = mine(req, "orderWaybillId");
        JsonObject type = req.store.find("complaintTypes", "id", req.param("parameterId") == null ? "" : req.param("parameterId"));
        // 承运人和司机的投诉只有文字，其他人要选类型
        if (type == null && req.user().get("userType").getAsInt() > 3) throw new Req.Fail(Req.ERROR, "请选择投诉类型");
        JsonObject user = req.user();
        JsonObject complaint = new JsonObject();
        complaint.addProperty("id", "c" + (req.store.list("complaints").size() + 1));
        complaint.addProperty("content", req.required("content"));
        complaint.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        complaint.addProperty("state", 0);
        complaint.addProperty("stateStr", "待处理");
        if (type != null) complaint.add("type", type.get("id"));
        if (type != null) complaint.add("typeName", type.get("value"));
        String pic = req.param("pic") == null ? "" : req.param("pic");
        complaint.addProperty("pic", pic);
        JsonArray imgs = new JsonArray();
        for (String name : pic.split(";")) if (!name.isEmpty()) imgs.add(FileApi.url(name));
        complaint.add("imgs", imgs);
        complaint.add("tsrId", user.get("id"));
        complaint.add("tsrName", user.get("name"));
        complaint.add("phone", user.get("phone"));
        complaint.add("tsType", user.get("userType"));
        complaint.add("cyrId", waybill.get("carrierId"));
        complaint.add("sjId", waybill.get("driverId"));
        complaint.add("waybillNo", waybill.get("waybillNo"));
        req.store.add("complaints", complaint);
        return null;
    }

    /** app/driver/complaintList: type 1 the user's own complaints, else those about him as driver or carrier. */
    static Object complaints(Req req) {
        String id = req.user().get("id").getAsString();
        boolean own = req.intParam("type", 0) == 1;
        List<JsonObject> list = req.store.list("complaints").stream()
                .filter(c -> own ? id.equals(text(c, "tsrId")) : id.equals(text(c, "sjId")) || id.equals(text(c, "cyrId")))
                .collect(Collectors.toList());
        Collections.reverse(list);
        return req.page(list);
    }
}
