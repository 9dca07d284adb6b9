// Stands in for the app's backend (stubs/server): the carrier's and driver's waybill work (workbench,
// inquiries and quotes, lists, accept and refuse, agreement, arrival time, check-ins, pick-up and sign
// documents, abnormalities, consignor evaluation, receipts) and the driver's location uploads.
package com.vellario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Works on the seeded waybills (WaybillApi's records). A waybill's life as the driver sees it: 0 to
 * receive (accept or refuse: 6), 1 to pick up (check in, then the pick-up documents; they wait for the
 * dispatcher's review, DispatchApi.staffAudit), 2 transporting (the driver confirms the agreement that
 * the review settled; arrival check-in), 3 to sign (a sign document per goods item; the last one
 * finishes it), 4 finished (evaluate the consignor, receipts). The list bean's operate flags say which
 * of these the user may do now.
 */
final class CarrierWaybillApi {

    private static final List<Integer> TRANSPORTING = Arrays.asList(1, 2, 3);

    private CarrierWaybillApi() {
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String id(JsonObject user) {
        return user.get("id").getAsString();
    }

    private static int status(JsonObject w) {
        return w.get("status").getAsInt();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean drives(JsonObject w, JsonObject user) {
        int type = user.get("userType").getAsInt();
        return (type == 2 || type == 3) && id(user).equals(w.get("driverId").getAsString());
    }

    /** Picked up and not yet signed: its position is tracked and reported to the freight platform. */
    private static boolean reporting(JsonObject w) {
        return status(w) == 2 || status(w) == 3 || DispatchApi.pickUpToReview(w);
    }

    /** The waybill of the request's id param that the user drives. */
    private static JsonObject driven(Req req, String param) {
        JsonObject w = req.store.find("waybills", "id", req.required(param));
        if (w == null) throw new Req.Fail(Req.ERROR, "运单不存在");
        if (!drives(w, req.user())) throw new Req.Fail(Req.ERROR, "无权操作该运单");
        return w;
    }

    /** Adds a progress step (getTrackInfo) done by the user. */
    private static void step(JsonObject w, JsonObject user, int type, String name, String warning, String image) {
        JsonObject step = new JsonObject();
        step.addProperty("type", type);
        step.addProperty("name", name);
        step.addProperty("time", now());
        step.add("userName", user.get("name"));
        if (warning != null) step.addProperty("warning", warning);
        if (image != null) step.addProperty("imgs", image);
        w.getAsJsonArray("steps").add(step);
    }

    /** What the user may do with the waybill now (WaybillOperateBean). */
    private static JsonObject operate(JsonObject w, JsonObject user) {
        boolean driver = drives(w, user);
        int s = status(w);
        boolean submitted = DispatchApi.pickUpToReview(w);
        JsonObject o = new JsonObject();
        o.addProperty("orderTakingAble", driver && s == 0);
        o.addProperty("orderRejectAble", driver && s == 0);
        o.addProperty("sendCheckInAble", driver && s == 1 && !submitted && !w.has("sendCheckIn"));
        o.addProperty("addSendBillAble", driver && s == 1 && !submitted);
        o.addProperty("waitForAudit", s == 1 && submitted);
        o.addProperty("driverAuditAble", driver && (s == 2 || s == 3) && !w.has("driverConfirmAgreementTime"));
        o.addProperty("setExpectTimeAble", driver && s == 2);
        o.addProperty("upAbnormalAble", driver && TRANSPORTING.contains(s));
        o.addProperty("receiveCheckInAble", driver && s == 2 && !w.has("receiveCheckIn"));
        o.addProperty("addReceiveBillAble", driver && s == 3);
        o.addProperty("viewEvaluationAble", w.has("sendEvaluateDriver"));
        o.addProperty("viewEvaluationDriverAble", w.has("driverEvaluateSend"));
        o.addProperty("complainAble", driver && s == 4);
        return o;
    }

    /** The list bean: the dispatcher's (route ends, payable price, warnings) with the dispatcher to contact and the user's operate flags. */
    static JsonObject bean(Req req, JsonObject w) {
        JsonObject bean = DispatchApi.waybillBean(req, w);
        JsonObject staff = req.store.find("users", "id", w.get("dispatcherId").getAsString());
        bean.add("staffId", staff.get("targetId"));
        bean.add("staffName", staff.get("name"));
        bean.add("staffTel", staff.get("phone"));
        bean.add("operate", operate(w, req.user()));
        return bean;
    }

    // ---- workbench, inquiries, lists ----

    /** The waybills in a user's list: his own as driver, or his fleet's as carrier (otherOrder). */
    private static List<JsonObject> listed(Req req, boolean fleet, List<Integer> statuses) {
        String me = id(req.user());
        return req.store.list("waybills").stream()
                .filter(w -> me.equals(w.get(fleet ? "carrierId" : "driverId").getAsString()) && statuses.contains(status(w)))
                .sorted((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()))
                .collect(Collectors.toList());
    }

    /** app/workbench/driver: open inquiries, waybills to receive and the in-transit cards (CarrierWorkbenchBean). */
    static Object workbench(Req req) {
        // 承运人看车队的运单，司机（及承运人兼司机）看自己开的
        boolean fleet = req.user().get("userType").getAsInt() == 1;
        String me = id(req.user());
        JsonObject bean = new JsonObject();
        bean.addProperty("enquiryPriceNum", req.store.list("inquiries").stream()
                .filter(q -> me.equals(q.get("userId").getAsString()) && q.get("status").getAsInt() == 2).count());
        bean.addProperty("waitForOrderNum", listed(req, fleet, Arrays.asList(0)).size());
        JsonArray list = new JsonArray();
        for (JsonObject w : listed(req, fleet, TRANSPORTING)) list.add(bean(req, w));
        bean.add("list", list);
        return bean;
    }

    /** app/enquiryPrice/enquiryPriceList: the user's inquiries of status type (2 to quote, 1 quoted, 0 ended). */
    static Object inquiries(Req req) {
        String me = id(req.user());
        int status = req.intParam("type", 2);
        return req.page(req.store.list("inquiries").stream()
                .filter(q -> me.equals(q.get("userId").getAsString()) && q.get("status").getAsInt() == status)
                .collect(Collectors.toList()));
    }

    /** app/enquiryPrice/enquiryPrice: the unit price of an open inquiry; it is then quoted. */
    static Object quote(Req req) {
        JsonObject q = req.store.find("inquiries", "id", req.required("id"));
        if (q == null || !id(req.user()).equals(q.get("userId").getAsString())) throw new Req.Fail(Req.ERROR, "询价不存在");
        if (q.get("status").getAsInt() != 2) throw new Req.Fail(Req.ERROR, "该询价已报价或已结束");
        double price;
        try {
            price = Double.parseDouble(req.param("price"));
        } catch (RuntimeException e) {
            price = 0;
        }
        if (price <= 0) throw new Req.Fail(Req.ERROR, "请输入报价");
        q.addProperty("quotedPrice", price);
        q.addProperty("quoteTime", now());
        q.addProperty("status", 1);
        return null;
    }

    /** The area names of the codes in the filter params, e.g. 440300 gives 深圳市. */
    private static String areaName(Req req, String param) {
        String code = req.param(param);
        if (blank(code)) return null;
        List<JsonObject> level = req.store.list("areas");
        while (!level.isEmpty()) {
            List<JsonObject> next = new ArrayList<>();
            for (JsonObject area : level) {
                if (code.equals(area.get("value").getAsString())) return area.get("name").getAsString();
                if (area.has("children")) area.getAsJsonArray("children").forEach(c -> next.add(c.getAsJsonObject()));
            }
            level = next;
        }
        return code;
    }

    private static boolean inArea(Req req, String address, String prefix) {
        for (String level : new String[]{"Province", "City", "District"}) {
            String name = areaName(req, prefix + level);
            if (name != null && !address.contains(name)) return false;
        }
        return true;
    }

    /** Whether the waybill's send and receive addresses lie in the filter's areas (sendProvince ... receiveDistrict). */
    static boolean inAreas(Req req, JsonObject w) {
        return inArea(req, w.get("sendAllAddress").getAsString(), "send") && inArea(req, w.get("receiveAllAddress").getAsString(), "receive");
    }

    /**
     * app/orderWaybill/getListOfDriver: type 0 to receive, 1 in transit (to pick up, transporting, to
     * sign), 2 finished; the user's own (otherOrder false) or his fleet's; the filter's send and receive
     * areas and its dates (created on or between).
     */
    static Object list(Req req) {
        List<Integer> statuses;
        switch (req.intParam("type", 0)) {
            case 0: statuses = Arrays.asList(0); break;
            case 1: statuses = TRANSPORTING; break;
            default: statuses = Arrays.asList(4);
        }
        String from = req.param("startDate"), to = req.param("endDate");
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject w : listed(req, "true".equals(req.param("otherOrder")), statuses)) {
            String day = w.get("createTime").getAsString().substring(0, 10);
            if (!blank(from) && day.compareTo(from) < 0 || !blank(to) && day.compareTo(to) > 0) continue;
            if (!inAreas(req, w)) continue;
            beans.add(bean(req, w));
        }
        return req.page(beans);
    }

    // ---- the driver's actions ----

    /** app/orderWaybill/orderTaking: the driver accepts; the waybill is to be picked up. */
    static Object take(Req req) {
        JsonObject w = driven(req, "id");
        if (status(w) != 0) throw new Req.Fail(Req.ERROR, "该运单已不能接单");
        w.addProperty("status", 1);
        step(w, req.user(), 0, "司机接单", null, null);
        return null;
    }

    /** app/orderWaybill/orderReject: the driver refuses; it leaves his lists. */
    static Object reject(Req req) {
        JsonObject w = driven(req, "id");
        if (status(w) != 0) throw new Req.Fail(Req.ERROR, "该运单已不能拒单");
        w.addProperty("status", 6);
        w.addProperty("rejectTime", now());
        step(w, req.user(), 0, "司机拒单", null, null);
        return null;
    }

    /** app/orderWaybill/driverConfirmAgreement: after the dispatcher's audit the driver confirms the agreement. */
    static Object confirmAgreement(Req req) {
        JsonObject w = driven(req, "id");
        if (!operate(w, req.user()).get("driverAuditAble").getAsBoolean()) throw new Req.Fail(Req.ERROR, "该运单无需确认协议");
        w.addProperty("driverConfirmAgreementTime", now());
        step(w, req.user(), 0, "司机确认运输协议", null, null);
        return null;
    }

    /** app/orderWaybill/setExpectTime (the driver's and the dispatcher's): the expected arrival of a picked-up waybill, not in the past. */
    static Object expectTime(Req req) {
        JsonObject w = req.store.find("waybills", "id", req.required("id"));
        if (w == null || !WaybillApi.isMine(w, req.user())) throw new Req.Fail(Req.ERROR, "运单不存在");
        if (!reporting(w)) throw new Req.Fail(Req.ERROR, "提货后才能设置预计到达时间");
        Date time;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(req.required("expectTime"));
        } catch (ParseException e) {
            throw new Req.Fail(Req.ERROR, "时间格式不正确");
        }
        if (time.before(new Date())) throw new Req.Fail(Req.ERROR, "预计到达时间不能早于当前时间");
        w.addProperty("expectTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(time));
        return null;
    }

    /**
     * app/orderWaybill/sendCheckIn (at the shipper, to pick up) and receiveCheckIn (at the receiver,
     * transporting; then it is to sign): the place and photo, kept with their time and shown as a step.
     */
    static Object checkIn(Req req, boolean receive) {
        JsonObject w = driven(req, "id");
        String field = receive ? "receiveCheckIn" : "sendCheckIn";
        if (status(w) != (receive ? 2 : 1) || w.has(field) || DispatchApi.pickUpToReview(w)) throw new Req.Fail(Req.ERROR, "当前不能签到");
        String address = req.param("address"), image = req.param("image");
        if (blank(address)) throw new Req.Fail(Req.ERROR, "定位失败，请重新定位");
        if (blank(image)) throw new Req.Fail(Req.ERROR, "请上传图片");
        JsonObject checkIn = new JsonObject();
        checkIn.addProperty("address", address);
        checkIn.addProperty("image", image);
        checkIn.addProperty("time", now());
        w.add(field, checkIn);
        step(w, req.user(), 0, receive ? "到达签到" : "提货签到", address, image);
        if (receive) w.addProperty("status", 3);
        return null;
    }

    /** The waybill's item of an order item id. */
    private static JsonObject item(JsonObject w, String itemId) {
        for (JsonElement e : w.getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(itemId)) return e.getAsJsonObject();
        }
        throw new Req.Fail(Req.ERROR, "货物不属于该运单");
    }

    /** The picture ids of a "a;b" list; at least two. */
    private static JsonArray pictures(String ids, String what) {
        JsonArray list = new JsonArray();
        for (String id : (ids == null ? "" : ids).split(";")) if (!blank(id)) list.add(id.trim());
        if (list.size() < 2) throw new Req.Fail(Req.ERROR, what + "请至少上传2张图片");
        return list;
    }

    private static double number(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsDouble() : 0;
    }

    /** Adds the driver's position to the waybill's track. */
    private static void track(JsonObject w, double latitude, double longitude) {
        if (latitude == 0 && longitude == 0) return;
        JsonObject point = new JsonObject();
        point.addProperty("latitude", latitude);
        point.addProperty("longitude", longitude);
        point.addProperty("createTime", now());
        if (!w.has("track")) w.add("track", new JsonArray());
        w.getAsJsonArray("track").add(point);
    }

    /**
     * app/orderWaybill/addSendBill, jsonStr = SubmitWaybillBean: per delivery note (order item) its
     * goods-ticket numbers and amounts and at least two photos; then it waits for the dispatcher's review.
     */
    static Object addSendBill(Req req) {
        JsonObject in = JsonParser.parseString(req.required("jsonStr")).getAsJsonObject();
        JsonObject w = req.store.find("waybills", "id", in.get("id").getAsString());
        if (w == null || !drives(w, req.user())) throw new Req.Fail(Req.ERROR, "无权操作该运单");
        if (status(w) != 1 || DispatchApi.pickUpToReview(w)) throw new Req.Fail(Req.ERROR, "该运单已不能上传提货单");
        JsonArray ids = in.getAsJsonArray("orderItemIds");
        if (ids.size() == 0) throw new Req.Fail(Req.ERROR, "请填写送货单");
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            String note = "送货单" + (i + 1);
            JsonArray bills = new JsonArray();
            double total = 0;
            for (JsonElement e : in.getAsJsonArray("sendBillList").get(i).getAsJsonArray()) {
                JsonObject bill = e.getAsJsonObject();
                String no = bill.has("sendBillNo") ? bill.get("sendBillNo").getAsString() : "";
                if (blank(no)) throw new Req.Fail(Req.ERROR, note + "请填写货票号码");
                if (number(bill, "sendGoodsNum") <= 0) throw new Req.Fail(Req.ERROR, note + "请填写提货数量");
                JsonObject kept = new JsonObject();
                kept.addProperty("sendBillNo", no.trim());
                kept.addProperty("sendGoodsNum", number(bill, "sendGoodsNum"));
                bills.add(kept);
                total += number(bill, "sendGoodsNum");
                numbers.add(no.trim());
            }
            if (bills.size() == 0) throw new Req.Fail(Req.ERROR, note + "请填写货票号码");
            JsonArray images = pictures(in.getAsJsonArray("images").get(i).getAsString(), note);
            JsonObject item = item(w, ids.get(i).getAsString());
            item.add("sendBills", bills);
            item.add("sendImages", images);
            item.addProperty("sendGoodsNum", total);
        }
        w.addProperty("pickUpTime", now());
        track(w, number(in, "latitude"), number(in, "longitude"));
        JsonObject first = item(w, ids.get(0).getAsString());
        step(w, req.user(), 1, "上传提货单", "货票号码：" + String.join("、", numbers), first.getAsJsonArray("sendImages").get(0).getAsString());
        return null;
    }

    /**
     * app/orderWaybill/addReceiveBill, jsonStr = SubmitWaybillBean of one goods item: the signed and
     * damaged amounts per goods ticket and at least two photos; the last item signed finishes the waybill.
     */
    static Object addReceiveBill(Req req) {
        JsonObject in = JsonParser.parseString(req.required("jsonStr")).getAsJsonObject();
        JsonObject w = req.store.find("waybills", "id", in.get("id").getAsString());
        if (w == null || !drives(w, req.user())) throw new Req.Fail(Req.ERROR, "无权操作该运单");
        if (status(w) != 3) throw new Req.Fail(Req.ERROR, "到达签到后才能上传签收单");
        JsonObject item = item(w, in.getAsJsonArray("orderItemIds").get(0).getAsString());
        if (item.has("driverReceiveBillTime")) throw new Req.Fail(Req.ERROR, "该货物已签收");
        JsonArray signed = in.getAsJsonArray("sendBillList").get(0).getAsJsonArray();
        JsonArray images = pictures(in.getAsJsonArray("images").get(0).getAsString(), "签收单");
        JsonArray bills = item.has("sendBills") ? item.getAsJsonArray("sendBills") : new JsonArray();
        double received = 0, damaged = 0;
        for (int i = 0; i < signed.size(); i++) {
            JsonObject bill = signed.get(i).getAsJsonObject();
            if (number(bill, "receiveGoodsNum") <= 0) throw new Req.Fail(Req.ERROR, "请输入签收数量");
            received += number(bill, "receiveGoodsNum");
            damaged += number(bill, "damageGoodsNum");
            if (i < bills.size()) {
                bills.get(i).getAsJsonObject().addProperty("receiveGoodsNum", number(bill, "receiveGoodsNum"));
                bills.get(i).getAsJsonObject().addProperty("damageGoodsNum", number(bill, "damageGoodsNum"));
            }
        }
        String time = now();
        item.addProperty("receiveGoodsNum", received);
        item.addProperty("damageGoodsNum", damaged);
        item.add("receiveImages", images);
        item.addProperty("receiveBillTime", time);
        item.addProperty("driverReceiveBillTime", time);
        step(w, req.user(), 2, "收货签收", item.get("receiveClientAddressName").getAsString() + "签收" + received + item.get("goodsUnit").getAsString(), images.get(0).getAsString());
        boolean all = true;
        for (JsonElement e : w.getAsJsonArray("items")) all &= e.getAsJsonObject().has("driverReceiveBillTime");
        if (all) {
            w.addProperty("status", 4);
            w.addProperty("finishTime", time);
            w.addProperty("driverReceiveBillTime", time);
        }
        return null;
    }

    /** app/common/getAbnormal: the abnormality types (AbnormalBean). */
    static Object abnormalTypes(Req req) {
        JsonArray list = new JsonArray();
        req.store.list("abnormalTypes").forEach(list::add);
        return Req.listOf(list);
    }

    /** app/orderWaybill/addAbnormal: an abnormality of a waybill in transit, kept and shown as a progress step. */
    static Object addAbnormal(Req req) {
        JsonObject w = req.store.find("waybills", "waybillNo", req.required("waybillNo"));
        if (w == null || !drives(w, req.user())) throw new Req.Fail(Req.ERROR, "无权操作该运单");
        if (!TRANSPORTING.contains(status(w))) throw new Req.Fail(Req.ERROR, "该运单不在运输中");
        String type = req.param("type");
        if (blank(type) || req.store.find("abnormalTypes", "value", type) == null) throw new Req.Fail(Req.ERROR, "请选择异常类型");
        String content = req.param("content");
        if (blank(content)) throw new Req.Fail(Req.ERROR, "请输入异常说明");
        JsonArray images = new JsonArray();
        for (String image : (req.param("images") == null ? "" : req.param("images")).split(";")) if (!blank(image)) images.add(image);
        JsonObject abnormal = new JsonObject();
        abnormal.addProperty("id", "ab" + (req.store.list("abnormals").size() + 1));
        abnormal.add("orderWaybillId", w.get("id"));
        abnormal.add("waybillNo", w.get("waybillNo"));
        abnormal.addProperty("type", type);
        abnormal.addProperty("content", content);
        abnormal.add("images", images);
        abnormal.add("userId", req.user().get("id"));
        abnormal.addProperty("createTime", now());
        req.store.add("abnormals", abnormal);
        step(w, req.user(), 0, "异常上报", type + "：" + content, images.size() > 0 ? images.get(0).getAsString() : null);
        return null;
    }

    /** app/driver/evaluateSend: the driver's stars (1-5) and comment on the consignor of a finished waybill. */
    static Object evaluateSend(Req req) {
        JsonObject w = driven(req, "orderWaybillId");
        if (status(w) != 4) throw new Req.Fail(Req.ERROR, "运单完成后才能评价");
        if (w.has("driverEvaluateSend")) throw new Req.Fail(Req.ERROR, "已评价过该运单");
        JsonObject evaluation = new JsonObject();
        double sum = 0;
        for (String field : new String[]{"loadingTimely", "goodsCompliance", "solveTimely"}) {
            int stars = req.intParam(field, 0);
            if (stars < 1 || stars > 5) throw new Req.Fail(Req.ERROR, "请为每一项评分");
            evaluation.addProperty(field, stars);
            sum += stars;
        }
        evaluation.addProperty("score", Math.round(sum / 3 * 10) / 10.0);
        evaluation.addProperty("content", req.param("content") == null ? "" : req.param("content"));
        w.add("driverEvaluateSend", evaluation);
        return null;
    }

    /** app/orderWaybill/getOrderWaybillReceiptList: each receipt type with the waybill's photos of it (TransportBillBean). */
    static Object receipts(Req req) {
        JsonObject w = req.store.find("waybills", "id", req.required("orderWaybillId"));
        if (w == null || !WaybillApi.isMine(w, req.user())) throw new Req.Fail(Req.ERROR, "运单不存在");
        JsonObject kept = w.has("receipts") ? w.getAsJsonObject("receipts") : new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject type : req.store.list("receiptTypes")) {
            JsonObject bean = type.deepCopy();
            bean.add("images", FileApi.files(kept.get(type.get("type").getAsString())));
            list.add(bean);
        }
        return Req.listOf(list);
    }

    /** app/orderWaybill/saveOrderWaybillReceipt, jsonStr = [{type, images: "a;b"}]: the receipts of a finished waybill. */
    static Object saveReceipts(Req req) {
        JsonObject w = driven(req, "orderWaybillId");
        if (status(w) != 4) throw new Req.Fail(Req.ERROR, "运单完成后才能回收单据");
        JsonObject kept = new JsonObject();
        for (JsonElement e : JsonParser.parseString(req.required("jsonStr")).getAsJsonArray()) {
            JsonObject receipt = e.getAsJsonObject();
            String type = receipt.get("type").getAsString();
            if (req.store.find("receiptTypes", "type", type) == null) throw new Req.Fail(Req.ERROR, "单据类型不存在");
            JsonArray images = new JsonArray();
            for (String image : receipt.get("images").getAsString().split(";")) if (!blank(image)) images.add(image);
            kept.add(type, images);
        }
        w.add("receipts", kept);
        return null;
    }

    // ---- the location service ----

    private static List<JsonObject> reportingOfDriver(Req req) {
        return req.store.list("waybills").stream().filter(w -> drives(w, req.user()) && reporting(w)).collect(Collectors.toList());
    }

    /** app/orderWaybill/getTransitWaybillIdOfDriver: the ids of the driver's waybills on the road. */
    static Object transitIds(Req req) {
        JsonArray list = new JsonArray();
        reportingOfDriver(req).forEach(w -> list.add(w.get("id")));
        return Req.listOf(list);
    }

    /** app/orderWaybill/addTrack: the position (latitudes, longitude) added to the track of each of the ids (";"). */
    static Object addTrack(Req req) {
        double latitude = Double.parseDouble(req.required("latitudes")), longitude = Double.parseDouble(req.required("longitude"));
        for (String id : req.required("orderWaybillId").split(";")) {
            JsonObject w = req.store.find("waybills", "id", id);
            // 已签收或不是他的运单不再记轨迹
            if (w != null && drives(w, req.user()) && reporting(w)) track(w, latitude, longitude);
        }
        return null;
    }

    /** app/appVersion/logErr: a log line the app sends when the freight platform refuses a call, kept with its time. */
    static Object logError(Req req) {
        JsonObject log = new JsonObject();
        log.add("userId", req.user().get("id"));
        log.addProperty("str", req.required("str"));
        log.addProperty("createTime", now());
        req.store.add("errorLogs", log);
        return null;
    }

    /** app/orderWaybill/getOrderWaybillNo: the numbers of the driver's waybills still reported to the freight platform (WaybillDto). */
    static Object reportingNos(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject w : reportingOfDriver(req)) {
            JsonObject dto = new JsonObject();
            dto.add("wayBillNo", w.get("waybillNo"));
            JsonObject operate = operate(w, req.user());
            dto.add("addSendBillAble", operate.get("addSendBillAble"));
            dto.add("sendCheckInAble", operate.get("sendCheckInAble"));
            list.add(dto);
        }
        return Req.listOf(list);
    }
}
