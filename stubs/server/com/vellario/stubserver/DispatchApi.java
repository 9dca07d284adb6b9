// Stands in for the app's backend (stubs/server): the dispatcher's calls (workbench, lookups, addresses,
// orders, dispatching, tasks, clients, carriers, drivers, cars and waybills).
package com.vellario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * The dispatcher's backend, on the shared seed: waybills and orders are those of WaybillApi (people by
 * user id, a waybill's items carry its goods, addresses and pick-up bills); carriers, drivers and cars
 * have the ids of their users. An order the dispatcher publishes keeps its client, send address and items
 * (each with a receive address); an order that has a waybill is read from it. The beans the app reads are
 * built on every call, so each action shows at once. A waybill to pick up whose items hold the driver's
 * pick-up bills waits for the dispatcher's review (staffAudit), which sends it on its way.
 */
final class DispatchApi {

    private DispatchApi() {
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** Waybill statuses (WaybillStatus in the app). */
    static final int UN_RECEIVE = 0, UN_PICK_UP = 1, TRANSPORTING = 2, UN_SIGN = 3, FINISH = 4, CANCEL = 5, REFUSE = 6;

    /** Order statuses (OrderStatus in the app). */
    static final int UN_DISPATCH = 0, HAS_DISPATCH = 1, ORDER_FINISH = 2, ORDER_CANCEL = 3;

    // ---- small helpers ----

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    static int integer(JsonObject o, String field, int def) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : def;
    }

    static double number(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsDouble() : 0;
    }

    static boolean flag(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsBoolean();
    }

    static JsonArray array(JsonObject o, String field) {
        if (!o.has(field) || o.get(field).isJsonNull()) o.add(field, new JsonArray());
        return o.getAsJsonArray(field);
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject byId(Req req, String collection, String id) {
        return id == null ? null : req.store.find(collection, "id", id);
    }

    /** The record, or a failure with the message a missing record gets. */
    static JsonObject need(Req req, String collection, String id, String message) {
        JsonObject o = byId(req, collection, id);
        if (o == null) throw new Req.Fail(Req.ERROR, message);
        return o;
    }

    /** A quantity as people write it: 100 rather than 100.0. */
    static String amount(double n) {
        return n == Math.rint(n) ? String.valueOf((long) n) : String.valueOf(n);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean contains(String text, String keyword) {
        return blank(keyword) || (text != null && text.contains(keyword.trim()));
    }

    static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (keep.test(o)) out.add(o);
        return out;
    }

    /** Newest first by the given time field. */
    static List<JsonObject> newestFirst(List<JsonObject> list, String field) {
        list.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, field))).reversed());
        return list;
    }

    /** A new id and number: prefix + date + a serial kept in the store. */
    static String serial(Req req, String prefix) {
        JsonObject counters = req.store.get("_serials") == null ? new JsonObject() : req.store.get("_serials").getAsJsonObject();
        int next = integer(counters, prefix, 0) + 1;
        counters.addProperty(prefix, next);
        req.store.set("_serials", counters);
        return prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%04d", next);
    }

    static JsonObject parse(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Req.Fail(Req.ERROR, "提交的内容有误");
        }
    }

    static List<String> strings(JsonObject o, String field) {
        List<String> out = new ArrayList<>();
        if (o.has(field) && o.get(field).isJsonArray()) for (JsonElement e : o.getAsJsonArray(field)) out.add(e.isJsonNull() ? "" : e.getAsString());
        return out;
    }

    // ---- lookups ----

    /** Name of a lookup entry ({key, value}) by its key, e.g. a business type. */
    static String lookup(Req req, String collection, String key) {
        if (key == null) return null;
        for (JsonObject o : req.store.list(collection)) if (key.equals(str(o, "key"))) return str(o, "value");
        return null;
    }

    /** Name of an area by its code, searched through the province/city/district tree. */
    static String areaName(Req req, String code) {
        return code == null ? null : areaName(req.store.list("areas"), code);
    }

    private static String areaName(List<JsonObject> areas, String code) {
        for (JsonObject a : areas) {
            if (code.equals(str(a, "value"))) return str(a, "name");
            if (a.has("children")) {
                String name = areaName(objects(a.getAsJsonArray("children")), code);
                if (name != null) return name;
            }
        }
        return null;
    }

    static Object businessTypes(Req req) {
        return Req.listOf(req.store.get("businessTypes").getAsJsonArray());
    }

    static Object goodsTypes(Req req) {
        return Req.listOf(req.store.get("goodsTypes").getAsJsonArray());
    }

    static Object units(Req req) {
        return Req.listOf(req.store.get("units").getAsJsonArray());
    }

    static Object vehicleTypes(Req req) {
        return Req.listOf(req.store.get("vehicleTypes").getAsJsonArray());
    }

    static Object areas(Req req) {
        return Req.listOf(req.store.get("areas").getAsJsonArray());
    }

    static Object costTypes(Req req) {
        return req.store.get("costTypes");
    }

    // ---- clients and their addresses ----

    static JsonObject clientBean(Req req, JsonObject c) {
        JsonObject bean = new JsonObject();
        for (String f : new String[]{"id", "name", "abbr", "contact", "tel", "businessType", "goodsType", "goodsName"}) bean.addProperty(f, str(c, f));
        bean.addProperty("businessTypeName", lookup(req, "businessTypes", str(c, "businessType")));
        bean.addProperty("goodsTypeName", lookup(req, "goodsTypes", str(c, "goodsType")));
        return bean;
    }

    /** app/client/index and app/clientTask/getClientList: the dispatcher's clients. */
    static Object clients(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject c : req.store.list("clients")) list.add(clientBean(req, c));
        return Req.listOf(list);
    }

    /** app/order/getAddPrepareData: the clients an order can be published for. */
    static Object orderPrepare(Req req) {
        JsonObject bean = new JsonObject();
        bean.add("clientList", ((JsonObject) clients(req)).get("list"));
        return bean;
    }

    static String allAddress(Req req, JsonObject a) {
        StringBuilder sb = new StringBuilder();
        for (String code : new String[]{str(a, "provinceCode"), str(a, "cityCode"), str(a, "districtCode")}) {
            String name = areaName(req, code);
            if (name != null && sb.indexOf(name) < 0) sb.append(name);
        }
        return sb.append(str(a, "address")).toString();
    }

    static JsonObject addressBean(Req req, JsonObject a) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", str(a, "id"));
        bean.addProperty("name", str(a, "name"));
        bean.addProperty("province", areaName(req, str(a, "provinceCode")));
        bean.addProperty("city", areaName(req, str(a, "cityCode")));
        bean.addProperty("allAddress", allAddress(req, a));
        bean.addProperty("contact", str(a, "contact"));
        bean.addProperty("tel", str(a, "tel"));
        return bean;
    }

    /** app/order/getAddressList: a client's send (type 1) or receive (type 2) addresses, by area and name. */
    static Object addresses(Req req) {
        String clientId = req.required("clientId");
        int type = req.intParam("type", 1);
        JsonArray list = new JsonArray();
        for (JsonObject a : req.store.list("clientAddresses")) {
            if (!clientId.equals(str(a, "clientId")) || integer(a, "type", 0) != type) continue;
            if (!blank(req.param("provinceCode")) && !req.param("provinceCode").equals(str(a, "provinceCode"))) continue;
            if (!blank(req.param("cityCode")) && !req.param("cityCode").equals(str(a, "cityCode"))) continue;
            if (!blank(req.param("districtCode")) && !req.param("districtCode").equals(str(a, "districtCode"))) continue;
            if (!contains(str(a, "name"), req.param("name"))) continue;
            list.add(addressBean(req, a));
        }
        return Req.listOf(list);
    }

    /** app/clientAddress/add: keeps a new address of the client. */
    static Object addAddress(Req req) {
        String clientId = req.required("clientId");
        need(req, "clients", clientId, "客户不存在");
        JsonObject a = new JsonObject();
        a.addProperty("id", serial(req, "DZ"));
        a.addProperty("clientId", clientId);
        a.addProperty("type", req.intParam("type", 1));
        a.addProperty("name", req.required("name"));
        a.addProperty("provinceCode", req.required("provinceCode"));
        a.addProperty("cityCode", req.required("cityCode"));
        a.addProperty("districtCode", req.param("districtCode"));
        a.addProperty("address", req.required("address"));
        a.addProperty("contact", req.required("contact"));
        a.addProperty("tel", req.required("tel"));
        if (areaName(req, str(a, "cityCode")) == null) throw new Req.Fail(Req.ERROR, "所在地区有误");
        req.store.add("clientAddresses", a);
        return addressBean(req, a);
    }

    // ---- tasks ----

    static final String[] TASK_STATUS = {"待指派", "执行中", "已完成", "已作废"};

    /** TaskBean: the task with its numbers counted from its orders. */
    static JsonObject taskBean(Req req, JsonObject t) {
        JsonObject bean = new JsonObject();
        for (String f : new String[]{"id", "taskNo", "name", "clientId", "businessType", "goodsType", "goodsName", "goodsUnit", "beginTime", "createTime", "finishTime"}) {
            bean.addProperty(f, str(t, f));
        }
        JsonObject client = byId(req, "clients", str(t, "clientId"));
        bean.addProperty("clientName", str(client, "abbr"));
        bean.addProperty("clientTel", str(client, "tel"));
        bean.addProperty("clientContact", str(client, "contact"));
        bean.addProperty("businessTypeName", lookup(req, "businessTypes", str(t, "businessType")));
        bean.addProperty("goodsTypeName", lookup(req, "goodsTypes", str(t, "goodsType")));
        double total = number(t, "taskTotalNum"), allocation = 0, finish = 0;
        for (JsonObject o : req.store.list("orders")) {
            if (!String.valueOf(str(t, "id")).equals(str(o, "clientTaskId")) || integer(o, "status", 0) == ORDER_CANCEL) continue;
            double num = 0;
            for (JsonObject item : objects(array(o, "items"))) num += number(item, "goodsNum");
            allocation += num;
            if (integer(o, "status", 0) == ORDER_FINISH) finish += num;
        }
        int status = integer(t, "status", 0);
        bean.addProperty("taskTotalNum", total);
        bean.addProperty("allocationNum", allocation);
        bean.addProperty("remainAllocationNum", Math.max(0, total - allocation));
        bean.addProperty("finishNum", finish);
        bean.addProperty("remainNum", Math.max(0, total - finish));
        bean.addProperty("finishPercentage", total > 0 ? Math.round(finish * 1000 / total) / 10.0 : 0);
        bean.addProperty("status", status);
        bean.addProperty("statusName", TASK_STATUS[status]);
        return bean;
    }

    /** app/clientTask/getList: tasks, by client, newest first. */
    static Object tasks(Req req) {
        String clientId = req.param("clientId");
        List<JsonObject> tasks = newestFirst(filter(req.store.list("tasks"), t -> blank(clientId) || clientId.equals(str(t, "clientId"))), "createTime");
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject t : tasks) beans.add(taskBean(req, t));
        return req.page(beans);
    }

    /** app/clientTask/getClientTask: a task and the orders published from it. */
    static Object task(Req req) {
        JsonObject t = need(req, "tasks", req.required("id"), "任务不存在");
        JsonArray orders = new JsonArray();
        for (JsonObject o : newestFirst(filter(req.store.list("orders"), o -> str(t, "id").equals(str(o, "clientTaskId"))), "createTime")) {
            JsonObject order = orderBean(req, o);
            JsonObject bean = new JsonObject();
            for (String f : new String[]{"id", "orderNo", "goodsNum", "goodsUnit", "createTime"}) bean.add(f, order.get(f));
            bean.add("sendAddress", order.get("sendFirst"));
            bean.add("reciveAddress", order.get("reciveFirst"));
            orders.add(bean);
        }
        JsonObject detail = new JsonObject();
        detail.add("clientTask", taskBean(req, t));
        detail.add("orderList", orders);
        return detail;
    }

    /** app/clientTask/add and /update: a task is created waiting to be assigned, or edited while it still waits. */
    static Object saveTask(Req req) {
        String id = req.param("id");
        JsonObject t;
        if (blank(id)) {
            t = new JsonObject();
            String no = serial(req, "RW");
            t.addProperty("id", no);
            t.addProperty("taskNo", no);
            t.addProperty("status", 0);
            t.addProperty("createTime", now());
        } else {
            t = need(req, "tasks", id, "任务不存在");
            if (integer(t, "status", 0) != 0) throw new Req.Fail(Req.ERROR, "只有待指派的任务可以编辑");
        }
        need(req, "clients", req.required("clientId"), "客户不存在");
        for (String f : new String[]{"clientId", "name", "businessType", "goodsType", "goodsName", "goodsUnit", "beginTime"}) t.addProperty(f, req.required(f));
        try {
            t.addProperty("taskTotalNum", Double.parseDouble(req.required("taskTotalNum")));
        } catch (NumberFormatException e) {
            throw new Req.Fail(Req.ERROR, "总数量有误");
        }
        if (blank(id)) req.store.add("tasks", t);
        return null;
    }

    /** app/clientTask/cancel, /finish, /delete: each is allowed in one status only. */
    static Object cancelTask(Req req) {
        return taskStatus(req, 0, 3, "只有待指派的任务可以取消");
    }

    static Object finishTask(Req req) {
        JsonObject t = need(req, "tasks", req.required("id"), "任务不存在");
        taskStatus(req, 1, 2, "只有执行中的任务可以完成");
        t.addProperty("finishTime", now());
        return null;
    }

    static Object deleteTask(Req req) {
        JsonObject t = need(req, "tasks", req.required("id"), "任务不存在");
        if (integer(t, "status", 0) != 3) throw new Req.Fail(Req.ERROR, "只有已作废的任务可以删除");
        req.store.get("tasks").getAsJsonArray().remove(t);
        return null;
    }

    private static Object taskStatus(Req req, int from, int to, String refusal) {
        JsonObject t = need(req, "tasks", req.required("id"), "任务不存在");
        if (integer(t, "status", 0) != from) throw new Req.Fail(Req.ERROR, refusal);
        t.addProperty("status", to);
        return null;
    }

    /** app/order/getTaskList: a client's tasks that orders can still be published from. */
    static Object orderTasks(Req req) {
        String clientId = req.required("clientId");
        JsonArray list = new JsonArray();
        for (JsonObject t : req.store.list("tasks")) {
            int status = integer(t, "status", 0);
            if (!clientId.equals(str(t, "clientId")) || status > 1) continue;
            JsonObject bean = taskBean(req, t);
            JsonObject task = new JsonObject();
            for (String f : new String[]{"id", "name", "businessType", "businessTypeName", "goodsType", "goodsTypeName", "goodsName", "goodsUnit"}) task.add(f, bean.get(f));
            list.add(task);
        }
        return Req.listOf(list);
    }

    // ---- workbench ----

    /** app/workbench/staff: the counts of the dispatcher's workbench, from the same records the lists read. */
    static Object workbench(Req req) {
        String now = now();
        int order = 0, waybill = 0, confirm = 0, pickupOut = 0, receiveTime = 0;
        for (JsonObject o : myOrders(req)) if (integer(o, "status", -1) == UN_DISPATCH) order++;
        for (JsonObject w : myWaybills(req)) {
            int status = integer(w, "status", -1);
            if (status == UN_RECEIVE) waybill++;
            if (pickUpToReview(w)) confirm++;
            if (status == UN_PICK_UP && !pickUpToReview(w) && before(str(w, "requireSendTime"), now)) pickupOut++;
            if ((status == TRANSPORTING || status == UN_SIGN) && before(str(w, "requireReceiveTime"), now)) receiveTime++;
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("order", order);
        bean.addProperty("waybill", waybill);
        bean.addProperty("waitStaffConfirm", confirm);
        bean.addProperty("pickupOut", pickupOut);
        bean.addProperty("receiveTime", receiveTime);
        return bean;
    }

    static boolean before(String time, String now) {
        return time != null && time.compareTo(now) < 0;
    }

    // ---- orders ----

    static List<JsonObject> myOrders(Req req) {
        return filter(req.store.list("orders"), o -> str(req.user(), "id").equals(str(o, "dispatcherId")));
    }

    /** The city and district named in a whole address, by the area table. */
    static String[] cityAndDistrict(Req req, String address) {
        String[] found = new String[2];
        if (address == null) return found;
        for (JsonObject province : req.store.list("areas")) {
            for (JsonObject city : objects(array(province, "children"))) {
                if (!address.contains(str(city, "name"))) continue;
                found[0] = str(city, "name");
                for (JsonObject district : objects(array(city, "children"))) if (address.contains(str(district, "name"))) found[1] = str(district, "name");
            }
        }
        return found;
    }

    /**
     * OrderInfoBean (and OrderBean, a part of it): the order with its client, addresses, goods and waybill,
     * from the order's own items or else from its waybill's.
     */
    static JsonObject orderBean(Req req, JsonObject o) {
        JsonObject bean = new JsonObject();
        for (String f : new String[]{"id", "orderNo", "clientId", "clientTaskId", "businessType", "orderTime", "createTime", "requireSendTime",
                "requireReceiveTime", "requireReturnTime", "sendClientAddressId", "cancelTime", "finishTime", "orderWaybillDate"}) {
            bean.addProperty(f, str(o, f));
        }
        int status = orderStatus(req, o);
        bean.addProperty("status", status);
        JsonObject client = byId(req, "clients", str(o, "clientId"));
        bean.addProperty("clientName", str(client, "name"));
        bean.addProperty("clientAbbr", str(client, "abbr"));
        bean.addProperty("clientTaskName", str(byId(req, "tasks", str(o, "clientTaskId")), "name"));
        bean.addProperty("businessTypeName", lookup(req, "businessTypes", str(o, "businessType")));
        JsonObject waybill = byId(req, "waybills", str(o, "orderWaybillId"));
        JsonArray goods = new JsonArray();
        JsonArray items = new JsonArray();
        double num = 0;
        if (o.has("items")) {
            JsonObject send = byId(req, "clientAddresses", str(o, "sendClientAddressId"));
            bean.addProperty("sendClientAddressName", str(send, "name"));
            bean.addProperty("sendAllAddress", send == null ? null : allAddress(req, send));
            bean.addProperty("sendName", str(send, "contact"));
            bean.addProperty("sendTel", str(send, "tel"));
            bean.addProperty("sendFirst", areaName(req, str(send, "cityCode")));
            bean.addProperty("sendSecond", areaName(req, str(send, "districtCode")));
            for (JsonObject item : objects(array(o, "items"))) {
                JsonObject receive = byId(req, "clientAddresses", str(item, "receiveClientAddressId"));
                if (flag(item, "monitoringPoint") || !bean.has("reciveFirst")) {
                    bean.addProperty("reciveFirst", areaName(req, str(receive, "cityCode")));
                    bean.addProperty("reciveSecond", areaName(req, str(receive, "districtCode")));
                }
                items.add(receiveGoods(req, item, receive, waybillItem(waybill, str(item, "id"))));
            }
        } else if (waybill != null) {
            JsonObject view = WaybillApi.view(req.store, waybill, 4);
            for (String f : new String[]{"sendClientAddressName", "sendAllAddress", "sendName", "sendTel", "requireSendTime", "requireReceiveTime"}) bean.add(f, view.get(f));
            bean.add("sendFirst", view.get("sendCityName"));
            bean.add("sendSecond", view.get("sendDistrictName"));
            bean.add("orderTime", view.get("createTime"));
            bean.add("createTime", view.get("createTime"));
            String[] receive = cityAndDistrict(req, str(view, "receiveAllAddress"));
            bean.addProperty("reciveFirst", receive[0]);
            bean.addProperty("reciveSecond", receive[1]);
            bean.addProperty("sendClientAddressId", addressId(req, o, 1, str(view, "sendClientAddressName")));
            for (JsonObject item : objects(array(view, "items"))) {
                JsonObject goodsInfo = item.deepCopy();
                goodsInfo.addProperty("receiveClientAddressId", addressId(req, o, 2, str(item, "receiveClientAddressName")));
                goodsInfo.addProperty("goods", str(item, "goodsName") + amount(number(item, "goodsNum")) + str(item, "goodsUnit"));
                items.add(goodsInfo);
            }
        }
        for (JsonObject item : objects(items)) {
            if (!item.has("sendGoods")) item.add("sendGoods", item.get("goods"));
            goods.add(str(item, "goods"));
            num += number(item, "goodsNum");
            bean.addProperty("goodsUnit", str(item, "goodsUnit"));
        }
        bean.add("goodsList", goods);
        bean.addProperty("goodsNum", num);
        bean.add("items", items);
        if (waybill != null) {
            bean.addProperty("orderWaybillId", str(waybill, "id"));
            bean.addProperty("orderWaybillNo", str(waybill, "waybillNo"));
            bean.addProperty("orderWaybillStatus", integer(waybill, "status", 0));
            bean.addProperty("orderWaybillStatusName", waybillStatusName(waybill));
            bean.addProperty("camionPlateNo", str(waybill, "camionPlateNo"));
            JsonObject view = WaybillApi.view(req.store, waybill, 4);
            bean.add("driverName", view.get("driverName"));
            bean.add("carrierName", view.get("carrierName"));
            if (!bean.has("orderWaybillDate") || bean.get("orderWaybillDate").isJsonNull()) bean.add("orderWaybillDate", waybill.get("createTime"));
            if (status == ORDER_FINISH && str(o, "finishTime") == null) bean.add("finishTime", waybill.get("finishTime"));
        }
        int wStatus = waybill == null ? -1 : integer(waybill, "status", 0);
        boolean waybillStopped = wStatus == UN_RECEIVE || (wStatus == UN_PICK_UP && !pickUpToReview(waybill)) || wStatus >= CANCEL;
        bean.addProperty("cancelAble", status == UN_DISPATCH || (status == HAS_DISPATCH && waybillStopped));
        bean.addProperty("waybillAble", status == UN_DISPATCH);
        bean.addProperty("copyAble", status == ORDER_FINISH || status == ORDER_CANCEL);
        return bean;
    }

    /** The id of the order's client's address of the type (1 send, 2 receive) and name, so that a copy of the order finds it. */
    static String addressId(Req req, JsonObject o, int type, String name) {
        for (JsonObject a : req.store.list("clientAddresses")) {
            if (str(a, "clientId").equals(str(o, "clientId")) && integer(a, "type", 0) == type && str(a, "name").equals(name)) return str(a, "id");
        }
        return null;
    }

    static JsonObject receiveGoods(Req req, JsonObject item, JsonObject receive, JsonObject wItem) {
        JsonObject bean = new JsonObject();
        for (String f : new String[]{"id", "goodsType", "goodsName", "goodsUnit", "receiveClientAddressId"}) bean.addProperty(f, str(item, f));
        bean.addProperty("goodsNum", number(item, "goodsNum"));
        bean.addProperty("monitoringPoint", flag(item, "monitoringPoint"));
        bean.addProperty("goodsTypeName", lookup(req, "goodsTypes", str(item, "goodsType")));
        bean.addProperty("goods", str(item, "goodsName") + amount(number(item, "goodsNum")) + str(item, "goodsUnit"));
        bean.addProperty("receiveClientAddressName", str(receive, "name"));
        bean.addProperty("receiveName", str(receive, "contact"));
        bean.addProperty("receiveTel", str(receive, "tel"));
        bean.addProperty("receiveProvince", areaName(req, str(receive, "provinceCode")));
        bean.addProperty("receiveProvinceCode", str(receive, "provinceCode"));
        bean.addProperty("receiveCity", areaName(req, str(receive, "cityCode")));
        bean.addProperty("receiveCityCode", str(receive, "cityCode"));
        bean.addProperty("receiveDistric", areaName(req, str(receive, "districtCode")));
        bean.addProperty("receiveDistricCode", str(receive, "districtCode"));
        bean.addProperty("receiveAllAddress", receive == null ? null : allAddress(req, receive));
        if (wItem != null) {
            bean.addProperty("carrierPrice", number(wItem, "carrierPrice"));
            bean.addProperty("carrierTotalPrice", number(wItem, "carrierTotalPrice"));
        }
        return bean;
    }

    static JsonObject waybillItem(JsonObject waybill, String itemId) {
        if (waybill == null) return null;
        for (JsonObject i : objects(array(waybill, "items"))) if (String.valueOf(itemId).equals(str(i, "id"))) return i;
        return null;
    }

    /** The order's status; a dispatched order whose waybill has been finished (the last sign) is finished. */
    static int orderStatus(Req req, JsonObject o) {
        int status = integer(o, "status", 0);
        JsonObject w = byId(req, "waybills", str(o, "orderWaybillId"));
        return status == HAS_DISPATCH && w != null && integer(w, "status", 0) == FINISH ? ORDER_FINISH : status;
    }

    /**
     * The step of a dispatched order's waybill, as the dispatched tab filters them: 0 to receive, 1 received,
     * 2 at the pick-up (the driver entered the pick-up), 3 picked up and on the way, 4 at the receiver.
     */
    static int waybillStep(JsonObject w) {
        int status = integer(w, "status", -1);
        if (pickUpToReview(w)) return 2;
        return status == TRANSPORTING ? 3 : status == UN_SIGN ? 4 : status;
    }

    /** app/order/getOrderList: orders by status (0 to dispatch, 1 dispatched by waybill step, 2 finished, 3 cancelled). */
    static Object orders(Req req) {
        int orderStatus = req.intParam("orderStatus", UN_DISPATCH);
        int waybillStatus = req.intParam("wayBillStatus", -1);
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject o : myOrders(req)) {
            if (orderStatus(req, o) != orderStatus) continue;
            JsonObject w = byId(req, "waybills", str(o, "orderWaybillId"));
            if (waybillStatus >= 0 && (w == null || waybillStep(w) != waybillStatus)) continue;
            beans.add(orderBean(req, o));
        }
        return req.page(newestFirst(beans, "createTime"));
    }

    /** app/order/getOrder: {order: OrderInfoBean}. */
    static Object order(Req req) {
        JsonObject bean = new JsonObject();
        bean.add("order", orderBean(req, need(req, "orders", req.required("orderId"), "订单不存在")));
        return bean;
    }

    /** app/order/add: the order (client, task, business type, addresses, goods, times) is kept as to dispatch. */
    static Object addOrder(Req req) {
        JsonObject in = parse(req.required("jsonStr"));
        String clientId = str(in, "clientId");
        if (blank(clientId) || byId(req, "clients", clientId) == null) throw new Req.Fail(Req.ERROR, "请选择客户");
        if (blank(str(in, "businessType"))) throw new Req.Fail(Req.ERROR, "请选择业务类型");
        JsonObject send = byId(req, "clientAddresses", str(in, "sendClientAddressId"));
        if (send == null || !clientId.equals(str(send, "clientId"))) throw new Req.Fail(Req.ERROR, "请选择发货地址");
        List<String> receives = strings(in, "receiveClientAddressId");
        if (receives.isEmpty()) throw new Req.Fail(Req.ERROR, "请选择收货地址");
        for (String f : new String[]{"orderTime", "requireSendTime", "requireReceiveTime", "requireReturnTime"}) {
            if (blank(str(in, f))) throw new Req.Fail(Req.ERROR, "请选择时间要求");
        }
        String taskId = str(in, "clientTaskId");
        if (!blank(taskId)) {
            JsonObject task = byId(req, "tasks", taskId);
            if (task == null || integer(task, "status", 0) > 1) throw new Req.Fail(Req.ERROR, "关联的任务已结束");
            task.addProperty("status", 1);
        }
        List<String> types = strings(in, "goodsType"), names = strings(in, "goodsName"), units = strings(in, "goodsUnit");
        JsonArray nums = in.has("goodsNum") ? in.getAsJsonArray("goodsNum") : new JsonArray();
        String main = str(in, "receiveMainAddress");
        JsonObject o = new JsonObject();
        String no = serial(req, "DD");
        o.addProperty("id", no);
        o.addProperty("orderNo", no);
        o.addProperty("clientId", clientId);
        o.addProperty("dispatcherId", str(req.user(), "id"));
        o.addProperty("clientTaskId", blank(taskId) ? null : taskId);
        for (String f : new String[]{"businessType", "sendClientAddressId", "orderTime", "requireSendTime", "requireReceiveTime", "requireReturnTime"}) {
            o.addProperty(f, str(in, f));
        }
        o.addProperty("createTime", now());
        o.addProperty("status", UN_DISPATCH);
        JsonArray items = new JsonArray();
        for (int i = 0; i < receives.size(); i++) {
            JsonObject receive = byId(req, "clientAddresses", receives.get(i));
            if (receive == null) throw new Req.Fail(Req.ERROR, "收货地址" + (i + 1) + "不存在");
            double num = i < nums.size() ? nums.get(i).getAsDouble() : 0;
            if (i >= names.size() || blank(names.get(i)) || num <= 0) throw new Req.Fail(Req.ERROR, "请填写收货地址" + (i + 1) + "的货物");
            JsonObject item = new JsonObject();
            item.addProperty("id", no + "-" + (i + 1));
            item.addProperty("receiveClientAddressId", receives.get(i));
            item.addProperty("goodsType", i < types.size() ? types.get(i) : null);
            item.addProperty("goodsName", names.get(i));
            item.addProperty("goodsUnit", i < units.size() ? units.get(i) : null);
            item.addProperty("goodsNum", num);
            item.addProperty("monitoringPoint", receives.get(i).equals(main));
            items.add(item);
        }
        o.add("items", items);
        req.store.add("orders", o);
        JsonObject res = new JsonObject();
        res.addProperty("id", no);
        res.addProperty("orderNo", no);
        return res;
    }

    /** app/order/cancel: an order to dispatch, or one whose waybill has not been picked up, is cancelled with its waybill. */
    static Object cancelOrder(Req req) {
        JsonObject o = need(req, "orders", req.required("orderId"), "订单不存在");
        if (!flag(orderBean(req, o), "cancelAble")) throw new Req.Fail(Req.ERROR, "运单已提货，订单不能取消");
        JsonObject w = byId(req, "waybills", str(o, "orderWaybillId"));
        if (w != null && integer(w, "status", 0) < CANCEL) cancelled(req, w, "订单取消");
        o.addProperty("status", ORDER_CANCEL);
        o.addProperty("cancelTime", now());
        return null;
    }

    // ---- carriers, drivers and cars ----

    static JsonObject carBean(Req req, JsonObject car) {
        JsonObject bean = new JsonObject();
        for (String f : new String[]{"id", "carrierId", "plateNo", "carLength"}) bean.addProperty(f, str(car, f));
        bean.addProperty("vehicleType", lookup(req, "vehicleTypes", str(car, "vehicleType")));
        bean.addProperty("routeNum", integer(car, "routeNum", 0));
        bean.addProperty("subscription", flag(car, "subscription"));
        JsonObject carrier = byId(req, "carriers", str(car, "carrierId"));
        bean.addProperty("carrierName", str(carrier, "name"));
        bean.addProperty("carrierTel", str(carrier, "tel"));
        return bean;
    }

    static JsonObject driverBean(Req req, JsonObject d) {
        JsonObject bean = new JsonObject();
        for (String f : new String[]{"id", "name", "tel", "driverAge", "driverClass", "driverValidBeginDate", "driverValidEndDate"}) bean.addProperty(f, str(d, f));
        bean.addProperty("sex", integer(d, "sex", 1));
        bean.addProperty("easemobId", str(byId(req, "users", str(d, "id")), "targetId"));
        JsonArray carriers = new JsonArray();
        for (String id : strings(d, "carrierIds")) carriers.add(str(byId(req, "carriers", id), "name"));
        bean.add("carrierNameList", carriers);
        bean.addProperty("overdue", before(str(d, "driverValidEndDate"), now()));
        return bean;
    }

    static JsonObject carrierBean(JsonObject c) {
        JsonObject bean = new JsonObject();
        for (String f : new String[]{"id", "name", "tel", "headImage", "createTime"}) bean.addProperty(f, str(c, f));
        bean.addProperty("sex", integer(c, "sex", 1));
        bean.addProperty("status", 1);
        return bean;
    }

    /** app/carrier/carrierList: carriers by name or phone. */
    static Object carriers(Req req) {
        String like = req.param("like");
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject c : req.store.list("carriers")) if (contains(str(c, "name"), like) || contains(str(c, "tel"), like)) beans.add(carrierBean(c));
        return req.page(beans);
    }

    /** app/carrier/driverList: drivers by name or phone. */
    static Object drivers(Req req) {
        String like = req.param("NameOrTel");
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject d : req.store.list("drivers")) if (contains(str(d, "name"), like) || contains(str(d, "tel"), like)) beans.add(driverBean(req, d));
        return req.page(beans);
    }

    /** app/carrier/camionList: cars by plate number. */
    static Object cars(Req req) {
        return carsLike(req, req.param("searchStr"));
    }

    static Object carsLike(Req req, String like) {
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject car : req.store.list("cars")) if (contains(str(car, "plateNo"), like)) beans.add(carBean(req, car));
        return req.page(beans);
    }

    /** app/carrier/affiliationCarrier: a carrier's drivers and cars. */
    static Object carrierDetail(Req req) {
        String carrierId = need(req, "carriers", req.required("carrierId"), "承运人不存在").get("id").getAsString();
        JsonObject bean = new JsonObject();
        bean.add("driverList", carrierDrivers(req, carrierId));
        JsonArray cars = new JsonArray();
        for (JsonObject car : req.store.list("cars")) if (carrierId.equals(str(car, "carrierId"))) cars.add(carBean(req, car));
        bean.add("camionList", cars);
        return bean;
    }

    static JsonArray carrierDrivers(Req req, String carrierId) {
        JsonArray drivers = new JsonArray();
        for (JsonObject d : req.store.list("drivers")) if (strings(d, "carrierIds").contains(carrierId)) drivers.add(driverBean(req, d));
        return drivers;
    }

    // ---- dispatching ----

    /** app/orderWaybill/getCamionList: the cars an order can be dispatched to, by plate number. */
    static Object dispatchCars(Req req) {
        need(req, "orders", req.required("orderId"), "订单不存在");
        return carsLike(req, req.param("like"));
    }

    /** app/orderWaybill/getCamionInfo: the car's carrier and that carrier's drivers. */
    static Object carCarrier(Req req) {
        JsonObject car = need(req, "cars", req.required("camionId"), "车辆不存在");
        JsonObject bean = new JsonObject();
        bean.addProperty("carrierId", str(car, "carrierId"));
        bean.addProperty("carrierName", str(byId(req, "carriers", str(car, "carrierId")), "name"));
        bean.add("driverList", carrierDrivers(req, str(car, "carrierId")));
        return bean;
    }

    /** Whether a waybill not yet signed holds the value in the field (a car's plate, a driver). */
    static boolean busy(Req req, String field, String value) {
        for (JsonObject w : req.store.list("waybills")) {
            if (value.equals(str(w, field)) && integer(w, "status", -1) <= UN_SIGN) return true;
        }
        return false;
    }

    /** app/carrier/checkCamion: what speaks against the car (shown under it), none when free. */
    static Object checkCar(Req req) {
        JsonObject car = need(req, "cars", req.required("camionId"), "车辆不存在");
        JsonArray list = new JsonArray();
        if (busy(req, "camionPlateNo", str(car, "plateNo"))) list.add("该车辆有未完成的运单");
        return Req.listOf(list);
    }

    /** app/carrier/checkDriver: what speaks against the driver for the order. */
    static Object checkDriver(Req req) {
        JsonObject d = need(req, "drivers", req.required("driverId"), "司机不存在");
        need(req, "orders", req.required("orderId"), "订单不存在");
        JsonArray list = new JsonArray();
        if (busy(req, "driverId", str(d, "id"))) list.add("该司机有未完成的运单");
        if (before(str(d, "driverValidEndDate"), now())) list.add("该司机的驾驶证已过期");
        return Req.listOf(list);
    }

    /** The user whose phone a contact has, e.g. the sender of a send address. */
    static String userByPhone(Req req, String phone) {
        return str(phone == null ? null : req.store.find("users", "phone", phone), "id");
    }

    /** A progress step of a waybill, as its detail lists them. */
    static void step(Req req, JsonObject w, String name, String warning) {
        JsonObject step = new JsonObject();
        step.addProperty("type", 0);
        step.addProperty("name", name);
        step.addProperty("time", LocalDateTime.now().format(SECONDS));
        step.addProperty("userName", str(req.user(), "name"));
        if (warning != null) step.addProperty("warning", warning);
        array(w, "steps").add(step);
    }

    static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * app/orderWaybill/addWaybill: the order goes to the car, its carrier and driver as a waybill to
     * receive, with the addresses, goods and freight the other roles read from it.
     */
    static Object addWaybill(Req req) {
        JsonObject in = parse(req.required("jsonStr"));
        JsonObject o = need(req, "orders", str(in, "orderId"), "订单不存在");
        if (integer(o, "status", 0) != UN_DISPATCH || !o.has("items")) throw new Req.Fail(Req.ERROR, "该订单已调度");
        JsonObject car = byId(req, "cars", str(in, "camionId"));
        if (car == null) throw new Req.Fail(Req.ERROR, "请选择车辆");
        if (!str(car, "carrierId").equals(str(in, "carrierId"))) throw new Req.Fail(Req.ERROR, "车辆不属于该承运人");
        JsonObject d = byId(req, "drivers", str(in, "driverId"));
        if (d == null || !strings(d, "carrierIds").contains(str(car, "carrierId"))) throw new Req.Fail(Req.ERROR, "请选择该承运人的司机");
        double total = number(in, "carrierTotalPrice");
        if (total <= 0) throw new Req.Fail(Req.ERROR, "请设置运费");
        JsonObject order = orderBean(req, o);
        JsonObject send = byId(req, "clientAddresses", str(o, "sendClientAddressId"));
        String no = serial(req, "YD");
        JsonObject w = new JsonObject();
        w.addProperty("id", no);
        w.addProperty("waybillNo", no);
        w.addProperty("orderId", str(o, "id"));
        w.addProperty("status", UN_RECEIVE);
        w.addProperty("carrierId", str(car, "carrierId"));
        w.addProperty("driverId", str(d, "id"));
        w.addProperty("dispatcherId", str(req.user(), "id"));
        w.addProperty("senderId", userByPhone(req, str(send, "tel")));
        w.addProperty("clientId", str(o, "clientId"));
        w.addProperty("camionId", str(car, "id"));
        w.addProperty("camionPlateNo", str(car, "plateNo"));
        w.addProperty("camionVehicleTypeName", lookup(req, "vehicleTypes", str(car, "vehicleType")));
        w.addProperty("createTime", LocalDateTime.now().format(SECONDS));
        w.add("requireSendTime", order.get("requireSendTime"));
        w.add("requireReceiveTime", order.get("requireReceiveTime"));
        int method = integer(in, "carrierPaymentMethod", 0);
        w.addProperty("carrierPaymentMethod", method);
        w.addProperty("carrierPaymentMethodName", method == 1 ? "一口价" : "按单价计费");
        w.addProperty("carrierTotalPrice", total);
        w.add("sendClientAddressName", order.get("sendClientAddressName"));
        w.add("sendAllAddress", order.get("sendAllAddress"));
        w.addProperty("sendProvinceName", areaName(req, str(send, "provinceCode")));
        w.add("sendCityName", order.get("sendFirst"));
        w.add("sendDistrictName", order.get("sendSecond"));
        List<String> ids = strings(in, "orderItemIds");
        JsonArray prices = in.has("carrierPrices") && in.get("carrierPrices").isJsonArray() ? in.getAsJsonArray("carrierPrices") : new JsonArray();
        JsonArray totals = in.has("carrierTotalPrices") ? in.getAsJsonArray("carrierTotalPrices") : new JsonArray();
        JsonArray items = new JsonArray();
        for (JsonObject goods : objects(array(order, "items"))) {
            int i = ids.indexOf(str(goods, "id"));
            JsonObject item = new JsonObject();
            for (String f : new String[]{"id", "goodsName", "goodsUnit", "goodsNum", "receiveClientAddressName", "receiveAllAddress", "receiveName", "receiveTel"}) item.add(f, goods.get(f));
            item.addProperty("carrierPrice", i >= 0 && i < prices.size() ? prices.get(i).getAsDouble() : 0);
            item.addProperty("carrierTotalPrice", i >= 0 && i < totals.size() ? totals.get(i).getAsDouble() : 0);
            items.add(item);
            if (flag(goods, "monitoringPoint") || !w.has("receiveAllAddress")) {
                w.add("receiveAllAddress", goods.get("receiveAllAddress"));
                w.addProperty("receiverId", userByPhone(req, str(goods, "receiveTel")));
            }
        }
        w.add("items", items);
        step(req, w, "调度派单", null);
        req.store.add("waybills", w);
        o.addProperty("status", HAS_DISPATCH);
        o.addProperty("orderWaybillId", no);
        o.addProperty("orderWaybillDate", now());
        JsonObject res = new JsonObject();
        res.addProperty("waybillId", no);
        return res;
    }

    // ---- waybills ----

    static final String[] WAYBILL_STATUS = {"待接单", "待提货", "运输中", "待签收", "已完成", "已取消", "已拒绝"};

    static List<JsonObject> myWaybills(Req req) {
        return filter(req.store.list("waybills"), w -> WaybillApi.isMine(w, req.user()));
    }

    /** A waybill to pick up whose items hold the driver's pick-up bills: it waits for the dispatcher's review. */
    static boolean pickUpToReview(JsonObject w) {
        if (w == null || integer(w, "status", -1) != UN_PICK_UP) return false;
        for (JsonObject item : objects(array(w, "items"))) if (item.has("sendBills")) return true;
        return false;
    }

    static String waybillStatusName(JsonObject w) {
        if (pickUpToReview(w)) return "已签到";
        int status = integer(w, "status", 0);
        return status >= 0 && status < WAYBILL_STATUS.length ? WAYBILL_STATUS[status] : "";
    }

    /** WaybillBean as the dispatcher's lists read it (WaybillApi's view), with the actions its status allows. */
    static JsonObject waybillBean(Req req, JsonObject w) {
        JsonObject bean = WaybillApi.view(req.store, w, 4);
        int status = integer(w, "status", 0);
        bean.addProperty("statusName", waybillStatusName(w));
        bean.add("sendFirst", w.get("sendCityName"));
        bean.add("sendSecond", w.get("sendDistrictName"));
        String[] receive = cityAndDistrict(req, str(w, "receiveAllAddress"));
        bean.addProperty("reciveFirst", receive[0]);
        bean.addProperty("reciveSecond", receive[1]);
        bean.add("sendGoodsList", bean.get("goodsList"));
        bean.addProperty("easemobId", str(byId(req, "users", str(w, "driverId")), "targetId"));
        bean.addProperty("carrierPayablePrice", number(w, "carrierTotalPrice") + costs(w));
        String now = now();
        if (status == UN_PICK_UP && !pickUpToReview(w) && before(str(w, "requireSendTime"), now)) bean.addProperty("warning", "已超过要求的提货时间");
        if ((status == TRANSPORTING || status == UN_SIGN) && before(str(w, "requireReceiveTime"), now)) bean.addProperty("warning", "已超过要求的送达时间");
        JsonObject operate = new JsonObject();
        operate.addProperty("cancelAble", status == UN_RECEIVE || (status == UN_PICK_UP && !pickUpToReview(w)));
        operate.addProperty("staffAuditAble", pickUpToReview(w));
        operate.addProperty("setExpectTimeAble", status == TRANSPORTING);
        operate.addProperty("viewEvaluationAble", w.has("sendEvaluateDriver"));
        bean.add("operate", operate);
        return bean;
    }

    /** The cost adjustments confirmed at the pick-up review: subsidies and additions count up, deductions down. */
    static double costs(JsonObject w) {
        double sum = 0;
        for (JsonObject c : objects(array(w, "costList"))) sum += (integer(c, "type", 0) % 2 == 0 ? 1 : -1) * number(c, "money");
        return sum;
    }

    /** app/orderWaybill/getList: the dispatcher's waybills by tab (0 to receive, 1 to pick up, 2 on the way, 3 the rest) and keyword. */
    static Object waybills(Req req) {
        int type = req.intParam("type", 0);
        String keyword = req.param("keyword");
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject w : newestFirst(myWaybills(req), "createTime")) {
            int status = integer(w, "status", 0);
            int tab = status <= TRANSPORTING ? status : status == UN_SIGN ? 2 : 3;
            if (tab != type) continue;
            JsonObject bean = waybillBean(req, w);
            if (!blank(keyword) && !contains(str(bean, "waybillNo"), keyword) && !contains(str(bean, "camionPlateNo"), keyword)
                    && !contains(str(bean, "driverName"), keyword)) continue;
            beans.add(bean);
        }
        return req.page(beans);
    }

    static void cancelled(Req req, JsonObject w, String why) {
        w.addProperty("status", CANCEL);
        w.addProperty("cancelTime", LocalDateTime.now().format(SECONDS));
        w.addProperty("cancelUserName", str(req.user(), "name"));
        step(req, w, "运单取消", why);
    }

    static JsonObject myWaybill(Req req, String id) {
        JsonObject w = need(req, "waybills", id, "运单不存在");
        if (!WaybillApi.isMine(w, req.user())) throw new Req.Fail(Req.ERROR, "无权操作该运单");
        return w;
    }

    /** app/orderWaybill/cancel: a waybill to receive, or to pick up before the driver's pick-up, is cancelled. */
    static Object cancelWaybill(Req req) {
        JsonObject w = myWaybill(req, req.required("id"));
        if (!flag(waybillBean(req, w).getAsJsonObject("operate"), "cancelAble")) throw new Req.Fail(Req.ERROR, "该运单已不能取消");
        cancelled(req, w, "调度取消");
        return null;
    }

    static boolean fileKnown(Req req, String name) {
        return req.store.uploads.containsKey(name) || byId(req, "files", name) != null;
    }

    /**
     * app/orderWaybill/staffAudit: the dispatcher's edits of the pick-up (bills and pictures per item) and
     * the confirmed costs are kept; the waybill goes on its way.
     */
    static Object staffAudit(Req req) {
        JsonObject in = parse(req.required("jsonStr"));
        JsonObject w = myWaybill(req, str(in, "id"));
        if (!pickUpToReview(w)) throw new Req.Fail(Req.ERROR, "该运单不在待审核提货状态");
        List<String> ids = strings(in, "orderItemIds");
        JsonArray bills = in.has("sendBillList") ? in.getAsJsonArray("sendBillList") : new JsonArray();
        List<String> images = strings(in, "images");
        for (int i = 0; i < ids.size(); i++) {
            JsonObject item = waybillItem(w, ids.get(i));
            if (item == null) throw new Req.Fail(Req.ERROR, "送货单" + (i + 1) + "不属于该运单");
            if (i < bills.size()) {
                item.add("sendBills", bills.get(i));
                double sent = 0;
                for (JsonObject bill : objects(bills.get(i).getAsJsonArray())) sent += number(bill, "sendGoodsNum");
                item.addProperty("sendGoodsNum", sent);
            }
            JsonArray files = new JsonArray();
            if (i < images.size()) for (String file : images.get(i).split(";")) {
                if (blank(file)) continue;
                if (!fileKnown(req, file)) throw new Req.Fail(Req.ERROR, "图片不存在，请重新上传");
                files.add(file);
            }
            item.add("sendImages", files);
        }
        w.add("costList", in.has("costList") ? in.get("costList") : new JsonArray());
        w.addProperty("status", TRANSPORTING);
        step(req, w, "调度审核提货", null);
        return null;
    }
}
