// Stands in for the app's backend (stubs/server): the shipper's calls (workbench statistics, own tasks,
// company info and bills).
package com.vellario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.vellario.stubserver.DispatchApi.blank;
import static com.vellario.stubserver.DispatchApi.integer;
import static com.vellario.stubserver.DispatchApi.lookup;
import static com.vellario.stubserver.DispatchApi.need;
import static com.vellario.stubserver.DispatchApi.newestFirst;
import static com.vellario.stubserver.DispatchApi.now;
import static com.vellario.stubserver.DispatchApi.number;
import static com.vellario.stubserver.DispatchApi.objects;
import static com.vellario.stubserver.DispatchApi.str;

/**
 * The shipper's (货主, user_type 7) backend on the shared seed. A shipper is the client whose id is his
 * user id: the waybills, orders and tasks of that client are his. The task calls are the dispatcher's
 * (DispatchApi), limited for a shipper to his own client; the tasks he creates himself (createdBy) are
 * the ones he may edit, cancel and delete. Company details beyond the client record are in clientInfo;
 * bills in clientBills (a waybill each, reconciled) and clientPayBills (paid, with their records).
 */
final class ClientApi {

    private ClientApi() {
    }

    static final int CANCEL = 5, REFUSE = 6;

    private static boolean isShipper(Req req) {
        return integer(req.user(), "userType", 0) == 7;
    }

    private static String me(Req req) {
        return str(req.user(), "id");
    }

    private static String day(String time) {
        return time == null ? "" : time.substring(0, Math.min(10, time.length()));
    }

    private static List<JsonObject> myWaybills(Req req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : req.store.list("waybills")) if (me(req).equals(str(w, "clientId"))) out.add(w);
        return out;
    }

    // ---- workbench ----

    private static JsonArray pie(Map<String, Integer> counts) {
        JsonArray list = new JsonArray();
        counts.forEach((name, value) -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", name);
            entry.addProperty("value", value);
            list.add(entry);
        });
        return list;
    }

    /**
     * app/workbench/client (beginTime, endTime: yyyy-MM-dd, each may be blank): the shipper's waybills made
     * in those days and not cancelled or refused; the freight his bills of them charge; the waybills by
     * goods and by send point.
     */
    static Object workbench(Req req) {
        String from = req.param("beginTime"), to = req.param("endTime");
        int delivered = 0;
        double freight = 0;
        Map<String, Integer> goods = new LinkedHashMap<>(), sendPoints = new LinkedHashMap<>();
        for (JsonObject w : myWaybills(req)) {
            String day = day(str(w, "createTime"));
            int status = integer(w, "status", 0);
            if (status == CANCEL || status == REFUSE || (!blank(from) && day.compareTo(from) < 0) || (!blank(to) && day.compareTo(to) > 0)) continue;
            delivered++;
            for (JsonObject bill : req.store.list("clientBills")) if (str(w, "id").equals(str(bill, "waybillId"))) freight += number(bill, "amountPay");
            for (JsonObject item : objects(w.getAsJsonArray("items"))) goods.merge(str(item, "goodsName"), 1, Integer::sum);
            sendPoints.merge(str(w, "sendClientAddressName"), 1, Integer::sum);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("orderDeliver", delivered);
        bean.addProperty("payFreight", freight);
        bean.add("goodsTypeAndOrder", pie(goods));
        bean.add("addressAndOrder", pie(sendPoints));
        return bean;
    }

    // ---- tasks ----

    /** A task the shipper may see (his client's), or the dispatcher's any task. */
    private static JsonObject task(Req req) {
        JsonObject t = need(req, "tasks", req.required("id"), "任务不存在");
        if (isShipper(req) && !me(req).equals(str(t, "clientId"))) throw new Req.Fail(Req.ERROR, "任务不存在");
        return t;
    }

    /** A task the shipper created himself (the dispatcher's tasks are not his to change). */
    private static void mine(Req req) {
        if (isShipper(req) && !me(req).equals(str(task(req), "createdBy"))) throw new Req.Fail(Req.ERROR, "只能操作自己下达的任务");
    }

    /** app/clientTask/getListOfClient: the shipper's tasks by status (absent = all) and release day (createTime, blank = all). */
    static Object tasks(Req req) {
        String status = req.param("status"), date = req.param("createTime");
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject t : newestFirst(req.store.list("tasks"), "createTime")) {
            if (!me(req).equals(str(t, "clientId")) || (!blank(status) && !status.equals(str(t, "status")))
                    || (!blank(date) && !date.equals(day(str(t, "beginTime"))))) continue;
            JsonObject bean = DispatchApi.taskBean(req, t);
            bean.addProperty("ownAble", me(req).equals(str(t, "createdBy")));
            beans.add(bean);
        }
        return req.page(beans);
    }

    /** app/clientTask/getClientTask: the dispatcher's answer, for a shipper only on his client's tasks. */
    static Object detail(Req req) {
        task(req);
        return DispatchApi.task(req);
    }

    /**
     * app/clientTask/add and /update. A shipper sends his own IM id (or user id) as clientId: the task is
     * his client's, released now when no time is given, and created by him.
     */
    static Object saveTask(Req req) {
        if (!isShipper(req)) return DispatchApi.saveTask(req);
        String clientId = req.param("clientId");
        if (!me(req).equals(clientId) && !str(req.user(), "targetId").equals(clientId)) throw new Req.Fail(Req.ERROR, "客户不存在");
        req.set("clientId", me(req));
        if (blank(req.param("beginTime"))) req.set("beginTime", now());
        if (!blank(req.param("id"))) mine(req);
        int before = req.store.list("tasks").size();
        DispatchApi.saveTask(req);
        List<JsonObject> tasks = req.store.list("tasks");
        if (tasks.size() > before) tasks.get(tasks.size() - 1).addProperty("createdBy", me(req));
        return null;
    }

    static Object cancelTask(Req req) {
        mine(req);
        return DispatchApi.cancelTask(req);
    }

    static Object deleteTask(Req req) {
        mine(req);
        return DispatchApi.deleteTask(req);
    }

    // ---- company ----

    /** app/client/getClient: {client} of the shipper, with its details, dispatcher and type names. */
    static Object company(Req req) {
        JsonObject c = need(req, "clients", me(req), "企业信息不存在");
        JsonObject bean = new JsonObject();
        for (Map.Entry<String, JsonElement> e : c.entrySet()) bean.add(e.getKey(), e.getValue());
        JsonObject info = req.store.find("clientInfo", "id", me(req));
        if (info != null) for (Map.Entry<String, JsonElement> e : info.entrySet()) bean.add(e.getKey(), e.getValue());
        bean.addProperty("goodsTypeName", lookup(req, "goodsTypes", str(c, "goodsType")));
        bean.addProperty("clientBusinessTypeName", lookup(req, "businessTypes", str(c, "businessType")));
        bean.addProperty("staffName", str(req.store.find("users", "id", str(info, "staffId")), "name"));
        JsonObject out = new JsonObject();
        out.add("client", bean);
        return out;
    }

    // ---- bills (the bill screens compile; nothing opens them) ----

    /** BillBean of a reconciled bill: its waybill's route, car, driver and goods at the bill's price. */
    private static JsonObject billView(Req req, JsonObject bill, JsonObject w) {
        JsonObject bean = new JsonObject();
        bean.add("id", bill.get("id"));
        bean.add("orderWaybillNo", w.get("waybillNo"));
        bean.add("status", w.get("status"));
        bean.add("camionPlateNo", w.get("camionPlateNo"));
        JsonObject driver = req.store.find("users", "id", str(w, "driverId"));
        bean.addProperty("driverName", str(driver, "name"));
        bean.addProperty("driverTel", str(driver, "phone"));
        bean.add("sendSimpleAddress", w.get("sendClientAddressName"));
        bean.add("sendCheckInTime", w.get("requireSendTime"));
        double amount = number(bill, "amountPay"), count = 0;
        for (JsonObject item : objects(w.getAsJsonArray("items"))) count += number(item, item.has("sendGoodsNum") ? "sendGoodsNum" : "goodsNum");
        JsonArray items = new JsonArray();
        for (JsonObject item : objects(w.getAsJsonArray("items"))) {
            JsonObject goods = new JsonObject();
            goods.add("goodsName", item.get("goodsName"));
            goods.add("goodsUnit", item.get("goodsUnit"));
            goods.addProperty("sendGoodsNum", number(item, item.has("sendGoodsNum") ? "sendGoodsNum" : "goodsNum"));
            goods.addProperty("clientPrice", count == 0 ? 0 : Math.round(amount / count * 100) / 100.0);
            items.add(goods);
            bean.add("receiveSimpleAddress", item.get("receiveClientAddressName"));
        }
        bean.add("items", items);
        bean.addProperty("clientTotalPrice", amount);
        bean.addProperty("amountPay", amount);
        return bean;
    }

    private static List<JsonObject> bills(Req req, String payBillId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject bill : req.store.list("clientBills")) {
            JsonObject w = req.store.find("waybills", "id", str(bill, "waybillId"));
            if (w != null && me(req).equals(str(w, "clientId")) && (payBillId == null || payBillId.equals(str(bill, "payBillId")))) out.add(billView(req, bill, w));
        }
        return out;
    }

    private static JsonObject totals(Req req, List<JsonObject> all, double total) {
        JsonObject page = req.page(all);
        page.addProperty("totalPrices", total);
        page.addProperty("totalRow", all.size());
        return page;
    }

    /** app/clientBill/clientCostList: the shipper's reconciled bills, with their sum. */
    static Object costBills(Req req) {
        List<JsonObject> all = bills(req, null);
        double total = 0;
        for (JsonObject b : all) total += number(b, "amountPay");
        return totals(req, all, total);
    }

    /** app/clientBill/clientPayList: date (yyyy-MM, blank = all) -> his paid bills, with the sum paid. */
    static Object payBills(Req req) {
        String month = req.param("date") == null ? "" : req.param("date");
        List<JsonObject> all = new ArrayList<>();
        double total = 0;
        for (JsonObject pay : req.store.list("clientPayBills")) {
            if (!me(req).equals(str(pay, "clientId")) || !str(pay, "createTime").startsWith(month)) continue;
            JsonObject bean = pay.deepCopy();
            bean.remove("records");
            double amount = 0, paid = 0;
            List<JsonObject> items = bills(req, str(pay, "id"));
            for (JsonObject item : items) amount += number(item, "amountPay");
            for (JsonObject r : objects(pay.getAsJsonArray("records"))) paid += number(r, "payMoney");
            bean.addProperty("count", items.size());
            bean.addProperty("amountPay", amount);
            bean.addProperty("paidMoney", paid);
            bean.addProperty("remainderMoney", amount - paid);
            total += paid;
            all.add(bean);
        }
        return totals(req, all, total);
    }

    private static JsonObject payBill(Req req) {
        JsonObject pay = req.store.find("clientPayBills", "id", req.required("id"));
        if (pay == null || !me(req).equals(str(pay, "clientId"))) throw new Req.Fail(Req.ERROR, "账单不存在");
        return pay;
    }

    /** app/clientBill/clientBillItem: id -> {list} of the paid bill's waybills. */
    static Object payBillWaybills(Req req) {
        JsonArray list = new JsonArray();
        bills(req, str(payBill(req), "id")).forEach(list::add);
        return Req.listOf(list);
    }

    /** app/clientBill/clientBillRecord: id -> {list} of its payment records. */
    static Object payBillRecords(Req req) {
        return Req.listOf(payBill(req).getAsJsonArray("records").deepCopy());
    }
}
