// Stands in for the app's backend (stubs/server): the carrier's and driver's account calls (registration,
// fleet invitations, bills, personal centre, wallet page, cars, drivers, licences, ID, bank card, provinces).
package com.vellario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A carrier is a user with a "carriers" record, a driver one with a "drivers" record (the same id; a
 * driver invited by a phone that no user has gets a record of his own). A driver's carrierIds are
 * the carriers he is bound to; "carrierInvites" (status 0 pending, 1 accepted, 2 refused, 3 withdrawn)
 * the invitations. "accounts" keep a user's ID card, bank card, often-used provinces and wallet.
 * Registration: the app sends no token until the bank card is bound (it keeps the one registration
 * hands out aside), so the wizard's calls belong to the account registered, or logged in with
 * unfinished steps, last (kept as "register.user"), as a session would tell the server. A user's
 * load is 1 until the ID card is given, 2 until the bank card is, then 0.
 * Bills ("carrierBills", one per waybill of the carrier): type 1 estimate, 2 to reconcile, 3
 * reconciled, 4 disputed; the collected ones ("carrierPayBills") hold their records.
 */
final class CarrierAccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] COST_STATUS = {"", "预估运费", "待对账", "已对账", "有异议"};

    private CarrierAccountApi() {
    }

    private static String str(JsonObject o, String field) {
        return o == null || !o.has(field) || o.get(field).isJsonNull() ? null : o.get(field).getAsString();
    }

    private static double num(JsonObject o, String field) {
        return o == null || !o.has(field) || o.get(field).isJsonNull() ? 0 : o.get(field).getAsDouble();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String id(Req req) {
        return req.user().get("id").getAsString();
    }

    private static JsonArray array(JsonObject o, String field) {
        if (!o.has(field) || !o.get(field).isJsonArray()) o.add(field, new JsonArray());
        return o.getAsJsonArray(field);
    }

    private static boolean contains(JsonArray array, String value) {
        return array.contains(new JsonPrimitive(value));
    }

    /** The files of ids joined by ';' or ',' (uploads of app/file/add) as [{id, url}]. */
    private static JsonArray files(String ids) {
        JsonArray names = new JsonArray();
        if (ids != null) for (String name : ids.split("[;,]")) if (!name.isBlank()) names.add(name.trim());
        return FileApi.files(names);
    }

    private static String url(String id) {
        return id == null || id.isBlank() ? null : FileApi.url(id);
    }

    private static JsonObject account(Store store, String userId) {
        JsonObject account = store.find("accounts", "id", userId);
        if (account != null) return account;
        account = new JsonObject();
        account.addProperty("id", userId);
        return store.add("accounts", account);
    }

    private static JsonObject param(Req req, JsonObject into, String... names) {
        for (String name : names) if (req.param(name) != null) into.addProperty(name, req.param(name));
        return into;
    }

    // ---- registration ----

    /** The user of the token, else the account being registered; -400 when there is none. */
    static JsonObject registrant(Req req) {
        JsonObject user = req.store.userOf(req.token);
        JsonElement registering = req.store.get("register.user");
        if (user == null && registering != null) user = req.store.find("users", "id", registering.getAsString());
        if (user == null) throw new Req.Fail(-400, "登录已失效，请重新登录");
        return user;
    }

    /** A login of a carrier whose registration is unfinished resumes the wizard for that account. */
    static void resume(Store store, JsonObject user) {
        int load = user.has("load") ? user.get("load").getAsInt() : 0;
        if (load == 1 || load == 2) store.set("register.user", user.get("id"));
    }

    /** app/register/sendCodeByRegister: mobile, picCode; only a phone no user has. */
    static Object registerSms(Req req) {
        String mobile = req.required("mobile");
        JsonElement picCode = req.store.get("picCode.register");
        if (picCode == null || !picCode.getAsString().equalsIgnoreCase(req.required("picCode").trim())) {
            throw new Req.Fail(Req.ERROR, "图形验证码错误");
        }
        if (req.store.find("users", "phone", mobile) != null) throw new Req.Fail(Req.ERROR, "该手机号已注册");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        req.store.set("sms.register." + mobile, new JsonPrimitive(code));
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", mobile);
        sms.addProperty("code", code);
        req.store.set("sms.last", sms);
        System.out.println("stub server: 短信 → " + mobile + "：您的验证码是 " + code);
        return null;
    }

    /** app/register/registerCarrier: mobile, smsCode, password -> LoginBean of the new carrier (load 1). */
    static Object register(Req req) {
        String mobile = req.required("mobile");
        JsonElement kept = req.store.get("sms.register." + mobile);
        if (kept == null || !kept.getAsString().equals(req.required("smsCode").trim())) throw new Req.Fail(Req.ERROR, "短信验证码错误");
        if (req.store.find("users", "phone", mobile) != null) throw new Req.Fail(Req.ERROR, "该手机号已注册");
        req.store.set("sms.register." + mobile, null);
        String id = "u" + (req.store.list("users").size() + 1);
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("userType", 1);
        user.addProperty("phone", mobile);
        user.addProperty("password", req.required("password"));
        user.addProperty("name", "");
        user.addProperty("abbr", "");
        user.addProperty("targetId", "tms_" + id);
        user.addProperty("load", 1);
        req.store.add("users", user);
        JsonObject carrier = new JsonObject();
        carrier.addProperty("id", id);
        carrier.addProperty("name", "");
        carrier.addProperty("tel", mobile);
        carrier.addProperty("sex", 1);
        carrier.addProperty("createTime", now());
        req.store.add("carriers", carrier);
        req.store.set("register.user", new JsonPrimitive(id));
        JsonObject bean = new JsonObject();
        bean.addProperty("id", id);
        bean.addProperty("userType", 1);
        bean.addProperty("targetId", "tms_" + id);
        bean.addProperty("load", 1);
        bean.addProperty("token", req.store.issueToken(user));
        return bean;
    }

    /** app/carrier/add: the ID card (photos and typed fields); a registration moves on to the bank card. */
    static Object idCard(Req req) {
        JsonObject user = req.user();
        JsonObject card = new JsonObject();
        card.addProperty("name", req.required("name"));
        card.addProperty("idCard", req.required("identityCard"));
        card.addProperty("gender", "0".equals(req.param("gender")) ? "女" : "男");
        param(req, card, "nation", "address", "effectiveDate", "expiryDate", "cardFrontImg", "cardBackImg", "takeCardImg");
        account(req.store, id(req)).add("idCard", card);
        if (str(user, "name") == null || str(user, "name").isEmpty()) user.addProperty("name", card.get("name").getAsString());
        JsonObject carrier = req.store.find("carriers", "id", id(req));
        if (carrier != null && (str(carrier, "name") == null || str(carrier, "name").isEmpty())) carrier.add("name", card.get("name"));
        if (user.has("load") && user.get("load").getAsInt() == 1) user.addProperty("load", 2);
        return null;
    }

    /** app/common/getBank: {list: [{id, value}]} from the seed. */
    static Object banks(Req req) {
        return Req.listOf(req.store.get("banks").getAsJsonArray());
    }

    /** app/carrier/addBank: cardHolder, bankId, bankName, depositBank, cardNo; ends a registration. */
    static Object bank(Req req) {
        if (req.store.find("banks", "id", req.required("bankId")) == null) throw new Req.Fail(Req.ERROR, "请选择正确的银行");
        if (!req.required("cardNo").matches("\\d{16,19}")) throw new Req.Fail(Req.ERROR, "银行卡号格式不正确");
        JsonObject bank = param(req, new JsonObject(), "cardHolder", "bankId", "bankName", "depositBank", "cardNo");
        account(req.store, id(req)).add("bank", bank);
        JsonObject user = req.user();
        if (user.has("load") && user.get("load").getAsInt() == 2) {
            user.addProperty("load", 0);
            // 注册到此结束：之后不带 token 的调用不再算作这个注册人的
            req.store.set("register.user", null);
        }
        return null;
    }

    /** app/carrier/getProvince: BookPathBean {routeList: the user's codes, list: the provinces}. */
    static Object provinces(Req req) {
        JsonObject bean = new JsonObject();
        bean.add("routeList", array(account(req.store, id(req)), "routeList").deepCopy());
        bean.add("list", req.store.get("provinces").deepCopy());
        return bean;
    }

    /** app/carrier/subscription: codeList, at most five province codes joined by ','. */
    static Object subscribe(Req req) {
        JsonArray codes = new JsonArray();
        String list = req.param("codeList") == null ? "" : req.param("codeList");
        for (String code : list.split(",")) {
            if (code.isBlank()) continue;
            if (req.store.find("provinces", "code", code.trim()) == null) throw new Req.Fail(Req.ERROR, "省份不存在：" + code);
            codes.add(code.trim());
        }
        if (codes.size() > 5) throw new Req.Fail(Req.ERROR, "最多选择5个省份");
        account(req.store, id(req)).add("routeList", codes);
        return null;
    }

    // ---- personal centre, QR code, wallet ----

    /** The fields of app/user/indexOfDriver (UserInfoBean) that the account work keeps. */
    static void centre(Req req, JsonObject bean) {
        String id = id(req);
        JsonObject account = account(req.store, id);
        JsonObject driver = req.store.find("drivers", "id", id);
        JsonObject carrier = req.store.find("carriers", "id", id);
        JsonObject person = driver != null ? driver : carrier;
        if (person != null && person.has("sex")) bean.add("sex", person.get("sex"));
        bean.addProperty("qrcode", qrCode("tms://user/" + id));
        bean.addProperty("balance", num(account, "balance"));
        bean.addProperty("walletStatus", (int) num(account, "walletStatus"));
        if (account.has("idCard")) bean.add("expiryDate", account.getAsJsonObject("idCard").get("expiryDate"));
        if (driver != null) bean.addProperty("validEndDate", str(driver, "driverValidEndDate"));
        if (account.has("bank")) bean.add("bankCard", account.getAsJsonObject("bank").get("cardNo"));
        JsonArray cars = new JsonArray();
        for (JsonObject car : req.store.list("cars")) if (id.equals(str(car, "carrierId"))) cars.add(str(car, "plateNo"));
        JsonArray drivers = new JsonArray();
        for (JsonObject d : req.store.list("drivers")) if (contains(array(d, "carrierIds"), id)) drivers.add(str(d, "name"));
        JsonArray carriers = new JsonArray();
        if (driver != null) for (JsonElement c : array(driver, "carrierIds")) carriers.add(str(req.store.find("carriers", "id", c.getAsString()), "name"));
        bean.add("camionList", cars);
        bean.add("driverList", drivers);
        bean.add("carrierList", carriers);
    }

    /** A QR code of the text as a PNG in base64. */
    static String qrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** app/baofoo/diyLogin: opens the user's wallet and answers the address of its page (WalletBean). */
    static Object wallet(Req req) {
        account(req.store, id(req)).addProperty("walletStatus", 1);
        JsonObject bean = new JsonObject();
        bean.addProperty("url", StubServer.baseUrl().resolve("pages/wallet-" + id(req) + ".html").toString());
        return bean;
    }

    /** pages/wallet-&lt;user id&gt;.html: the plain wallet page of an opened wallet, or null. */
    static byte[] page(Store store, String name) {
        if (!name.startsWith("wallet-") || !name.endsWith(".html")) return null;
        JsonObject user = store.find("users", "id", name.substring(7, name.length() - 5));
        JsonObject account = user == null ? null : store.find("accounts", "id", str(user, "id"));
        if (account == null || num(account, "walletStatus") != 1) return null;
        String html = String.format(Locale.CHINA, "<html><head><title>我的钱包</title></head><body><h3>%s的钱包</h3>"
                + "<p>账户余额：%.2f元</p><p>提现与充值请在本页办理。</p></body></html>", str(user, "name"), num(account, "balance"));
        return html.getBytes(StandardCharsets.UTF_8);
    }

    // ---- bills ----

    private static JsonObject myWaybill(Req req, JsonObject bill) {
        JsonObject waybill = req.store.find("waybills", "id", str(bill, "waybillId"));
        return waybill != null && id(req).equals(str(waybill, "carrierId")) ? waybill : null;
    }

    /** The BillBean of a bill: its waybill's number, driver, goods and freight with the adjustments. */
    private static JsonObject billView(Store store, JsonObject bill, JsonObject waybill) {
        JsonObject bean = new JsonObject();
        bean.add("id", bill.get("id"));
        bean.add("orderWaybillNo", waybill.get("waybillNo"));
        JsonObject driver = store.find("users", "id", str(waybill, "driverId"));
        bean.addProperty("driverName", str(driver, "name"));
        bean.addProperty("driverTel", str(driver, "phone"));
        bean.add("camionPlateNo", waybill.get("camionPlateNo"));
        double total = num(waybill, "carrierTotalPrice");
        bean.addProperty("carrierTotalPrice", total);
        for (String field : new String[]{"withholdMoney", "subsidyMoney", "otherMoney"}) bean.addProperty(field, num(bill, field));
        bean.addProperty("amountPay", total - num(bill, "withholdMoney") + num(bill, "subsidyMoney") + num(bill, "otherMoney"));
        bean.add("sendSimpleAddress", waybill.get("sendClientAddressName"));
        bean.add("sendCheckInTime", waybill.get("requireSendTime"));
        bean.addProperty("carrierPaymentMethod", waybill.has("carrierPaymentMethod") ? waybill.get("carrierPaymentMethod").getAsInt() : 1);
        bean.add("carrierPaymentMethodName", waybill.get("carrierPaymentMethodName"));
        bean.add("status", waybill.get("status"));
        bean.addProperty("costStatusName", COST_STATUS[bill.get("type").getAsInt()]);
        JsonArray items = new JsonArray();
        for (JsonElement e : waybill.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            double count = item.has("sendGoodsNum") ? num(item, "sendGoodsNum") : num(item, "goodsNum");
            JsonObject goods = new JsonObject();
            goods.add("goodsName", item.get("goodsName"));
            goods.add("goodsUnit", item.get("goodsUnit"));
            goods.addProperty("sendGoodsNum", count);
            goods.addProperty("carrierPrice", count == 0 ? 0 : Math.round(total / count * 100) / 100.0);
            items.add(goods);
            bean.add("receiveSimpleAddress", item.get("receiveClientAddressName"));
        }
        bean.add("items", items);
        return bean;
    }

    /** Whether a date (yyyy-MM-dd...) lies within the request's startDate and endDate (each may be blank). */
    private static boolean inDates(Req req, String time) {
        String day = time == null ? "" : time.substring(0, Math.min(10, time.length()));
        String from = req.param("startDate"), to = req.param("endDate");
        return (from == null || from.isBlank() || day.compareTo(from) >= 0) && (to == null || to.isBlank() || day.compareTo(to) <= 0);
    }

    /** app/carrierBill/carrierCostList: type, dates, areas (as the waybill lists), page -> BillListBean with the type's total. */
    static Object bills(Req req) {
        int type = req.intParam("type", 1);
        List<JsonObject> all = new ArrayList<>();
        double total = 0;
        for (JsonObject bill : req.store.list("carrierBills")) {
            JsonObject waybill = myWaybill(req, bill);
            if (waybill == null || bill.get("type").getAsInt() != type || !inDates(req, str(waybill, "createTime"))) continue;
            if (!CarrierWaybillApi.inAreas(req, waybill)) continue;
            JsonObject bean = billView(req.store, bill, waybill);
            total += bean.get("amountPay").getAsDouble();
            all.add(bean);
        }
        JsonObject page = req.page(all);
        page.addProperty("totalPrices", total);
        page.addProperty("totalRow", all.size());
        return page;
    }

    /** app/carrierBill/choice: id, status 1 (confirmed: reconciled) or 3 (refused: disputed). */
    static Object choice(Req req) {
        JsonObject bill = req.store.find("carrierBills", "id", req.required("id"));
        if (bill == null || myWaybill(req, bill) == null) throw new Req.Fail(Req.ERROR, "账单不存在");
        if (bill.get("type").getAsInt() != 2) throw new Req.Fail(Req.ERROR, "该账单不在待对账中");
        int status = req.intParam("status", 0);
        if (status != 1 && status != 3) throw new Req.Fail(Req.ERROR, "对账状态不正确");
        bill.addProperty("type", status == 1 ? 3 : 4);
        bill.addProperty("choiceTime", now());
        return null;
    }

    private static List<JsonObject> payBillItems(Req req, JsonObject payBill) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject bill : req.store.list("carrierBills")) {
            JsonObject waybill = myWaybill(req, bill);
            if (waybill != null && payBill.get("id").getAsString().equals(str(bill, "payBillId"))) out.add(billView(req.store, bill, waybill));
        }
        return out;
    }

    /** app/carrierBill/carrierPayList: date (yyyy-MM, blank = all), page -> BillCollectBean. */
    static Object payBills(Req req) {
        String month = req.param("date") == null ? "" : req.param("date");
        List<JsonObject> all = new ArrayList<>();
        double total = 0;
        for (JsonObject payBill : req.store.list("carrierPayBills")) {
            if (!id(req).equals(str(payBill, "carrierId")) || !str(payBill, "createTime").startsWith(month)) continue;
            JsonObject bean = payBill.deepCopy();
            bean.remove("records");
            double amount = 0, paid = 0;
            List<JsonObject> items = payBillItems(req, payBill);
            for (JsonObject item : items) amount += item.get("amountPay").getAsDouble();
            for (JsonElement r : payBill.getAsJsonArray("records")) paid += num(r.getAsJsonObject(), "payMoney");
            bean.addProperty("count", items.size());
            bean.addProperty("amountPay", amount);
            bean.addProperty("paidMoney", paid);
            bean.addProperty("remainderMoney", amount - paid);
            total += paid;
            all.add(bean);
        }
        JsonObject page = req.page(all);
        page.addProperty("totalPrices", total);
        page.addProperty("totalRow", all.size());
        return page;
    }

    private static JsonObject myPayBill(Req req) {
        JsonObject payBill = req.store.find("carrierPayBills", "id", req.required("id"));
        if (payBill == null || !id(req).equals(str(payBill, "carrierId"))) throw new Req.Fail(Req.ERROR, "账单不存在");
        return payBill;
    }

    /** app/carrierBill/carrierBillItem: id -> {list} of the collected bill's waybills (BillBean). */
    static Object payBillWaybills(Req req) {
        JsonArray list = new JsonArray();
        payBillItems(req, myPayBill(req)).forEach(list::add);
        return Req.listOf(list);
    }

    /** app/carrierBill/carrierBillRecord: id -> {list} of its collection records. */
    static Object payBillRecords(Req req) {
        return Req.listOf(myPayBill(req).getAsJsonArray("records").deepCopy());
    }

    // ---- carriers and drivers ----

    private static JsonObject invite(Store store, String carrierId, String driverId, int status) {
        for (JsonObject invite : store.list("carrierInvites")) {
            if (carrierId.equals(str(invite, "carrierId")) && driverId.equals(str(invite, "driverId"))
                    && invite.get("status").getAsInt() == status) return invite;
        }
        return null;
    }

    /** Whether the driver record of this id holds his licence. */
    static boolean hasLicence(Store store, String driverId) {
        return str(store.find("drivers", "id", driverId), "driverClass") != null;
    }

    /** app/driver/driverAcceptOrRefuse: id (the carrier), status 1 accept, 2 refuse, 3 leave the fleet. */
    static Object answerInvite(Req req) {
        String carrierId = req.required("id");
        JsonObject driver = req.store.find("drivers", "id", id(req));
        int status = req.intParam("status", 0);
        JsonArray bound = driver == null ? new JsonArray() : array(driver, "carrierIds");
        if (status == 3) {
            if (!bound.remove(new JsonPrimitive(carrierId))) throw new Req.Fail(Req.ERROR, "您不在该承运人的车队中");
            return null;
        }
        JsonObject invite = invite(req.store, carrierId, id(req), 0);
        if (invite == null || (status != 1 && status != 2)) throw new Req.Fail(Req.ERROR, "没有该承运人的邀请");
        invite.addProperty("status", status);
        if (status == 1 && !contains(bound, carrierId)) bound.add(carrierId);
        return null;
    }

    private static JsonObject carrierView(Req req, String carrierId, int status, String time) {
        JsonObject carrier = req.store.find("carriers", "id", carrierId);
        JsonObject bean = new JsonObject();
        bean.addProperty("id", carrierId);
        for (String field : new String[]{"name", "tel", "sex"}) if (carrier != null && carrier.has(field)) bean.add(field, carrier.get(field));
        bean.addProperty("headImage", str(req.store.find("users", "id", carrierId), "headImage"));
        bean.addProperty("createTime", time);
        bean.addProperty("status", status);
        int count = 0;
        for (JsonObject w : req.store.list("waybills")) if (carrierId.equals(str(w, "carrierId")) && id(req).equals(str(w, "driverId"))) count++;
        bean.addProperty("count", count);
        return bean;
    }

    /** app/driver/myCarrier: the driver's carriers (status 1) and pending invitations (status 0). */
    static Object myCarriers(Req req) {
        JsonArray list = new JsonArray();
        JsonObject driver = req.store.find("drivers", "id", id(req));
        if (driver != null) for (JsonElement c : array(driver, "carrierIds")) list.add(carrierView(req, c.getAsString(), 1, str(driver, "createTime")));
        for (JsonObject invite : req.store.list("carrierInvites")) {
            if (id(req).equals(str(invite, "driverId")) && invite.get("status").getAsInt() == 0) {
                list.add(carrierView(req, str(invite, "carrierId"), 0, str(invite, "createTime")));
            }
        }
        return Req.listOf(list);
    }

    private static JsonObject driverView(Req req, JsonObject driver, boolean confirmed) {
        JsonObject bean = new JsonObject();
        for (String field : new String[]{"id", "name", "sex", "tel", "driverAge", "driverClass", "driverValidBeginDate", "driverValidEndDate"}) {
            if (driver.has(field)) bean.add(field, driver.get(field));
        }
        JsonArray names = new JsonArray();
        for (JsonElement c : array(driver, "carrierIds")) names.add(str(req.store.find("carriers", "id", c.getAsString()), "name"));
        bean.add("carrierNameList", names);
        String end = str(driver, "driverValidEndDate");
        String soon = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        bean.addProperty("past", end != null && end.compareTo(today()) < 0);
        bean.addProperty("overdue", end != null && end.compareTo(today()) >= 0 && end.compareTo(soon) <= 0);
        bean.addProperty("isInfo", str(driver, "driverClass") == null);
        bean.addProperty("isOneself", id(req).equals(str(driver, "id")));
        bean.addProperty("isConfirm", confirmed);
        JsonObject user = req.store.find("users", "id", str(driver, "id"));
        if (user != null) bean.add("easemobId", user.get("targetId"));
        return bean;
    }

    /** app/carrier/myDriver: the carrier's drivers, then those invited who have not answered. */
    static Object myDrivers(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject d : req.store.list("drivers")) if (contains(array(d, "carrierIds"), id(req))) list.add(driverView(req, d, true));
        for (JsonObject invite : req.store.list("carrierInvites")) {
            JsonObject d = req.store.find("drivers", "id", str(invite, "driverId"));
            if (d != null && id(req).equals(str(invite, "carrierId")) && invite.get("status").getAsInt() == 0) list.add(driverView(req, d, false));
        }
        return Req.listOf(list);
    }

    /** app/driver/carrierRefuse: id (a driver) leaves the carrier's fleet, or his invitation is withdrawn. */
    static Object unbindDriver(Req req) {
        JsonObject driver = req.store.find("drivers", "id", req.required("id"));
        JsonObject invite = driver == null ? null : invite(req.store, id(req), str(driver, "id"), 0);
        if (invite != null) invite.addProperty("status", 3);
        if (driver == null || (!array(driver, "carrierIds").remove(new JsonPrimitive(id(req))) && invite == null)) {
            throw new Req.Fail(Req.ERROR, "该司机不在您的车队中");
        }
        // 解绑自己：承运人+司机变回承运人
        if (id(req).equals(str(driver, "id"))) req.user().addProperty("userType", 1);
        return null;
    }

    /** app/driver/inviteDriver: driverList, JSON [{name, tel}]; each phone gets a pending invitation. */
    static Object inviteDrivers(Req req) {
        JsonArray rows = JsonParser.parseString(req.required("driverList")).getAsJsonArray();
        JsonObject carrier = req.store.find("carriers", "id", id(req));
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            String name = str(row, "name"), tel = str(row, "tel");
            if (name == null || name.isBlank()) throw new Req.Fail(Req.ERROR, "请输入司机姓名");
            if (tel == null || !tel.matches("1\\d{10}")) throw new Req.Fail(Req.ERROR, "请输入正确的手机号：" + name);
            JsonObject driver = req.store.find("drivers", "tel", tel);
            if (driver == null) {
                JsonObject user = req.store.find("users", "phone", tel);
                driver = new JsonObject();
                driver.addProperty("id", user != null ? str(user, "id") : "d" + (req.store.list("drivers").size() + 1));
                driver.addProperty("name", name);
                driver.addProperty("tel", tel);
                driver.addProperty("sex", 1);
                driver.add("carrierIds", new JsonArray());
                req.store.add("drivers", driver);
            }
            String driverId = str(driver, "id");
            if (driverId.equals(id(req))) throw new Req.Fail(Req.ERROR, "绑定自己为司机请使用“绑定自己”");
            if (contains(array(driver, "carrierIds"), id(req))) throw new Req.Fail(Req.ERROR, name + "已是您的司机");
            if (invite(req.store, id(req), driverId, 0) != null) continue;
            JsonObject invite = new JsonObject();
            invite.addProperty("carrierId", id(req));
            invite.addProperty("carrierName", str(carrier, "name"));
            invite.addProperty("driverId", driverId);
            invite.addProperty("status", 0);
            invite.addProperty("createTime", now());
            req.store.add("carrierInvites", invite);
        }
        return null;
    }

    /**
     * app/driver/updateDriverInfo (the driver's own licence) and app/driver/carrierUpgradeCarrierAndDriver
     * (a carrier binds himself as his driver and becomes carrier+driver, user_type 3).
     */
    static Object driverLicence(Req req, boolean myself) {
        JsonObject user = req.user();
        if (myself && user.get("userType").getAsInt() != 1) throw new Req.Fail(Req.ERROR, "您已是司机");
        String name = req.required("name");
        req.required("driverClass");
        JsonObject driver = req.store.find("drivers", "id", id(req));
        if (driver == null) {
            driver = new JsonObject();
            driver.addProperty("id", id(req));
            driver.add("carrierIds", new JsonArray());
            req.store.add("drivers", driver);
        }
        driver.addProperty("name", name);
        driver.addProperty("tel", req.param("tel") == null || req.param("tel").isBlank() ? str(user, "phone") : req.param("tel"));
        driver.addProperty("sex", "0".equals(req.param("sex")) ? 0 : 1);
        param(req, driver, "idCardNo", "birthDate", "address", "driverClass", "driverIssueDate", "driverValidBeginDate",
                "driverValidEndDate", "driverCardImage", "qualificationCertificate", "qualificationCertificateImage");
        String issued = str(driver, "driverIssueDate");
        if (issued != null && issued.length() >= 4) {
            driver.addProperty("driverAge", String.valueOf(Math.max(0, Integer.parseInt(today().substring(0, 4)) - Integer.parseInt(issued.substring(0, 4)))));
        }
        if (myself) {
            if (!contains(array(driver, "carrierIds"), id(req))) array(driver, "carrierIds").add(id(req));
            user.addProperty("userType", 3);
        }
        if (str(user, "name") == null || str(user, "name").isEmpty()) user.addProperty("name", name);
        return null;
    }

    /** app/driver/editDriverExpiring: id (the user himself or a driver of his), the validity and licence photo. */
    static Object driverValidity(Req req) {
        JsonObject driver = req.store.find("drivers", "id", req.required("id"));
        if (driver == null || (!id(req).equals(str(driver, "id")) && !contains(array(driver, "carrierIds"), id(req)))) {
            throw new Req.Fail(Req.ERROR, "司机不存在");
        }
        String begin = req.required("driverValidBeginDate"), end = req.required("driverValidEndDate");
        if (end.compareTo(begin) <= 0) throw new Req.Fail(Req.ERROR, "有效期结束日期须晚于开始日期");
        driver.addProperty("driverValidBeginDate", begin);
        driver.addProperty("driverValidEndDate", end);
        param(req, driver, "driverCardImage");
        return null;
    }

    /** app/user/driverInfo: the user's driver licence (DriverLicenseInfoBean). */
    static Object driverInfo(Req req) {
        JsonObject driver = req.store.find("drivers", "id", id(req));
        if (driver == null || !hasLicence(req.store, id(req))) throw new Req.Fail(Req.ERROR, "暂无驾驶证信息");
        JsonObject bean = new JsonObject();
        bean.addProperty("driverId", str(driver, "id"));
        bean.addProperty("name", str(driver, "name"));
        bean.addProperty("idCard", str(driver, "idCardNo"));
        bean.addProperty("gender", num(driver, "sex") == 0 ? "女" : "男");
        bean.addProperty("address", str(driver, "address"));
        bean.addProperty("birthDate", str(driver, "birthDate"));
        bean.addProperty("driverClass", str(driver, "driverClass"));
        bean.addProperty("driverIssueDate", str(driver, "driverIssueDate"));
        bean.addProperty("driverValiBeginDate", str(driver, "driverValidBeginDate"));
        bean.addProperty("driverValiEndDate", str(driver, "driverValidEndDate"));
        return bean;
    }

    /** app/user/carrierInfo: the user's ID card (IdCardInfoBean). */
    static Object idCardInfo(Req req) {
        JsonObject account = account(req.store, id(req));
        if (!account.has("idCard")) throw new Req.Fail(Req.ERROR, "暂无身份证信息");
        return account.getAsJsonObject("idCard").deepCopy();
    }

    // ---- cars ----

    private static JsonObject myCar(Req req, String param) {
        JsonObject car = req.store.find("cars", "id", req.required(param));
        if (car == null || !id(req).equals(str(car, "carrierId"))) throw new Req.Fail(Req.ERROR, "车辆不存在");
        return car;
    }

    private static String vehicleTypeName(Store store, JsonObject car) {
        for (JsonElement e : store.get("vehicleTypes").getAsJsonArray()) {
            JsonObject type = e.getAsJsonObject();
            if (type.get("key").getAsString().equals(str(car, "vehicleType"))) return str(type, "value");
        }
        return str(car, "vehicleTypeName");
    }

    /** app/camion/myCamion: the carrier's cars (CarBean). */
    static Object cars(Req req) {
        JsonArray list = new JsonArray();
        JsonObject carrier = req.store.find("carriers", "id", id(req));
        for (JsonObject car : req.store.list("cars")) {
            if (!id(req).equals(str(car, "carrierId"))) continue;
            JsonObject bean = new JsonObject();
            for (String field : new String[]{"id", "carrierId", "plateNo", "carLength", "dimensionLength", "routeNum", "subscription", "expiringDate"}) {
                if (car.has(field)) bean.add(field, car.get(field));
            }
            bean.addProperty("carrierName", str(carrier, "name"));
            bean.addProperty("carrierTel", str(carrier, "tel"));
            bean.addProperty("vehicleType", vehicleTypeName(req.store, car));
            String end = str(car, "expiringDate");
            bean.addProperty("past", end != null && !end.isEmpty() && end.compareTo(today()) < 0);
            bean.addProperty("policyInsuranceImg", files(str(car, "policyInsuranceImg")).size() > 0);
            bean.addProperty("bodyDetailsImgs", files(str(car, "bodyDetailsImgs")).size() > 0);
            list.add(bean);
        }
        return Req.listOf(list);
    }

    /** app/camion/unbindCamion: camionId leaves the carrier. */
    static Object unbindCar(Req req) {
        myCar(req, "camionId").remove("carrierId");
        return null;
    }

    private static JsonObject json(Req req, String name) {
        String value = req.param(name);
        return value == null || value.isBlank() ? null : JsonParser.parseString(value).getAsJsonObject();
    }

    /** app/camion/addCamion: car, gua (trailer), certificate (transport permit), ic as JSON beans. */
    static Object addCar(Req req) {
        JsonObject licence = json(req, "car");
        String plate = str(licence, "plateNo");
        if (plate == null || plate.isBlank()) throw new Req.Fail(Req.ERROR, "请输入车牌号");
        JsonObject same = req.store.find("cars", "plateNo", plate);
        if (same != null && same.has("carrierId")) throw new Req.Fail(Req.ERROR, "该车辆已被绑定");
        JsonObject gua = json(req, "gua"), certificate = json(req, "certificate"), ic = json(req, "ic");
        JsonObject car = new JsonObject();
        car.addProperty("id", "car" + (req.store.list("cars").size() + 1));
        car.addProperty("carrierId", id(req));
        car.addProperty("plateNo", plate);
        for (String field : new String[]{"carLength", "vehicleType", "vehicleTypeName", "dimensionLength", "emissionStandard", "expiringDate", "leftImg", "rightImg"}) {
            if (licence.has(field)) car.add(field, licence.get(field));
        }
        car.addProperty("routeNum", 0);
        car.add("licence", licence);
        if (gua != null) {
            car.add("gua", gua);
            car.add("guaExpiringDate", gua.get("expiringDate"));
            car.add("guaLeftImg", gua.get("leftImg"));
            car.add("guaRightImg", gua.get("rightImg"));
        }
        if (certificate != null) car.add("certificate", certificate);
        if (ic != null) car.add("ic", ic);
        String permit = certificate != null ? str(certificate, "tradingImg") : str(ic, "icImg");
        if (permit != null) car.addProperty("operationImg", permit);
        req.store.add("cars", car);
        return null;
    }

    private static JsonObject licenceView(String id, String left, String right, String expiring) {
        JsonObject vo = new JsonObject();
        vo.addProperty("id", id);
        vo.addProperty("leftImgId", left);
        vo.addProperty("leftImg", url(left));
        vo.addProperty("rightImgId", right);
        vo.addProperty("rightImg", url(right));
        vo.addProperty("expiringDate", expiring);
        return vo;
    }

    /** app/camion/getCamionInfo: id -> UpdateCarInfoBean (licence, trailer licence, permit or IC card). */
    static Object carLicence(Req req) {
        JsonObject car = myCar(req, "id");
        JsonObject bean = new JsonObject();
        bean.add("camion", licenceView(str(car, "id"), str(car, "leftImg"), str(car, "rightImg"), str(car, "expiringDate")));
        if (car.has("gua")) bean.add("gua", licenceView(str(car, "id"), str(car, "guaLeftImg"), str(car, "guaRightImg"), str(car, "guaExpiringDate")));
        if (car.has("operationImg") || car.has("operationExpiringDate")) {
            JsonObject permit = new JsonObject();
            permit.addProperty("imgId", str(car, "operationImg"));
            permit.addProperty("imgUrl", url(str(car, "operationImg")));
            permit.addProperty("expiringDate", str(car, "operationExpiringDate"));
            bean.add(car.has("ic") ? "ic" : "certificate", permit);
        }
        return bean;
    }

    /** app/camion/editCamionExpiring: the validity dates and photos of the licences and the permit. */
    static Object updateCarLicence(Req req) {
        JsonObject car = myCar(req, "id");
        String[][] fields = {{"expiringDate", "expiringDate"}, {"leftImg", "leftImg"}, {"rightImg", "rightImg"},
                {"operationExpiringDate", "operationExpiringDate"}, {"img", "operationImg"},
                {"guaExpiringDate", "guaExpiringDate"}, {"guaLeftImg", "guaLeftImg"}, {"guaRightImg", "guaRightImg"}};
        for (String[] f : fields) if (req.param(f[0]) != null && !req.param(f[0]).isBlank()) car.addProperty(f[1], req.param(f[0]));
        return null;
    }

    /** app/camion/camionInsured: id -> CarInsuranceBean. */
    static Object insurance(Req req) {
        JsonObject car = myCar(req, "id");
        JsonObject bean = new JsonObject();
        for (String field : new String[]{"insuredCompany", "insuredAmount", "insuredDate"}) if (car.has(field)) bean.add(field, car.get(field));
        bean.add("list", files(str(car, "policyInsuranceImg")));
        return bean;
    }

    /** app/camion/updateInsured: id, insuredAmount, insuredDate, insuredCompany, policyInsuranceImg (file ids). */
    static Object updateInsurance(Req req) {
        JsonObject car = myCar(req, "id");
        req.required("insuredDate");
        param(req, car, "insuredAmount", "insuredDate", "insuredCompany", "policyInsuranceImg");
        return null;
    }

    /** app/camion/camionDetailsImg: id -> {list} of the car's photos. */
    static Object carPictures(Req req) {
        return Req.listOf(files(str(myCar(req, "id"), "bodyDetailsImgs")));
    }

    /** app/camion/updateDetailsImg: id, bodyDetailsImgs (file ids). */
    static Object updateCarPictures(Req req) {
        param(req, myCar(req, "id"), "bodyDetailsImgs");
        return null;
    }

    /** The seed's list of this name as {list} (vehicle types, emission standards, car lengths). */
    static Object lookup(Req req, String name) {
        return Req.listOf(req.store.get(name).getAsJsonArray().deepCopy());
    }
}
