// Stands in for the app's backend (stubs/server): a small working HTTP server on 127.0.0.1.
package com.vellario.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The backend the app calls through Retrofit, at the address of src/main/res/raw/config (server_url).
 * Every reply is the envelope {status, message, data}: 200 ok, -400 login expired, other = error.
 * Tests call start() (once is enough), reset() for the seed's state, stop() at the end.
 */
public final class StubServer {

    /** A handler of one path: returns the reply's data (null for none) or throws Req.Fail. */
    public interface Handler {
        Object handle(Req req);
    }

    private static final class Route {
        final boolean needsLogin;
        final Handler handler;

        Route(boolean needsLogin, Handler handler) {
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();

    static {
        // 不需登录：登录、版本检查、客服电话（启动页在登录前调用；图片和短信验证码接口也属此类）
        open("app/login", UserApi::login);
        open("app/appVersion/index", UserApi::checkVersion);
        open("app/common/getServiceTel", CommonApi::serviceTel);
        // 需要登录（请求头 token）
        route("app/logout", UserApi::logout);
        route("app/user/index", UserApi::userInfo);
        // 聊天
        route("app/easemob/index", ChatApi::userInfo);
        // 承运人/司机端(app)：图片与短信验证码、短信登录、找回密码、身份、车队邀请、推送通道、头像、我的
        open("app/getCodePic", req -> AccountApi.picCode(req, "login"));
        open("app/sendCodeByLogin", req -> AccountApi.sendSms(req, "login"));
        open("app/loginByMobile", AccountApi::loginByMobile);
        open("app/forgetPassword/getCodePic", req -> AccountApi.picCode(req, "forget"));
        open("app/forgetPassword/sendCodeByForgetPassword", req -> AccountApi.sendSms(req, "forget"));
        open("app/forgetPassword/updatePwd", AccountApi::resetPassword);
        route("app/user/choiceUser", AccountApi::identityList);
        route("app/upToken", AccountApi::switchIdentity);
        route("app/driver/getPendingCarrierInfo", AccountApi::pendingInvite);
        route("app/user/updatePushType", AccountApi::pushType);
        route("app/user/updateHeadImage", AccountApi::headImage);
        route("app/user/indexOfDriver", AccountApi::userCentre);
        // 公共页面(common-screens)：密码、协议、广告、通知、文件与 OCR 上传、运单详情与轨迹、单据、评价、投诉
        open("app/common/getProtocol", CommonScreensApi::protocol);
        route("app/advert/getAdvert", CommonScreensApi::adverts);
        route("app/user/updatePwd", CommonScreensApi::updatePassword);
        route("app/user/setPwd", CommonScreensApi::setPassword);
        route("app/notice/list", CommonScreensApi::notices);
        route("app/file/add", FileApi::add);
        for (String ocr : new String[]{"cardFont", "cardBack", "operationLicense", "driverCard", "vehicleLicense", "vehicleLicenseB", "carImg"}) {
            route("app/upload/" + ocr, FileApi::ocr);
        }
        route("app/orderWaybill/getOrderWaybillOfDriver", req -> WaybillApi.detail(req, 1, 2, 3));
        route("app/orderWaybill/getOrderWaybill", req -> WaybillApi.detail(req, 4));
        route("app/orderWaybill/getOrderWaybillOfReceive", req -> WaybillApi.detail(req, 5));
        route("app/orderWaybill/getOrderWaybillOfClientAndSend", req -> WaybillApi.detail(req, 6, 7));
        route("app/orderWaybill/getTrackMap", WaybillApi::trackMap);
        route("app/orderWaybill/getTrackInfo", WaybillApi::trackInfo);
        route("app/orderWaybill/getAgreement", WaybillApi::agreement);
        route("app/orderWaybill/getSendBillData", req -> WaybillApi.bills(req, false));
        route("app/orderWaybill/getReceiveBillData", req -> WaybillApi.bills(req, true));
        route("app/orderWaybill/getEvaluation", WaybillApi::evaluation);
        route("app/orderWaybill/getComplaint", WaybillApi::complaintTypes);
        route("app/orderWaybill/saveComplaint", WaybillApi::saveComplaint);
        route("app/driver/complaintList", WaybillApi::complaints);
        // 调度端(DispatchApi)：工作台、基础数据、地址、订单与调度、任务、客户、承运人/司机/车辆、运单
        route("app/workbench/staff", DispatchApi::workbench);
        route("app/common/getBusinessType", DispatchApi::businessTypes);
        route("app/common/getGoodsType", DispatchApi::goodsTypes);
        route("app/common/getUnit", DispatchApi::units);
        route("app/common/getVehicleTypeEnum", DispatchApi::vehicleTypes);
        route("app/area/getAll", DispatchApi::areas);
        route("app/order/getAddPrepareData", DispatchApi::orderPrepare);
        route("app/order/getTaskList", DispatchApi::orderTasks);
        route("app/order/getAddressList", DispatchApi::addresses);
        route("app/clientAddress/add", DispatchApi::addAddress);
        route("app/order/add", DispatchApi::addOrder);
        route("app/order/getOrderList", DispatchApi::orders);
        route("app/order/getOrder", DispatchApi::order);
        route("app/order/cancel", DispatchApi::cancelOrder);
        route("app/orderWaybill/getCamionList", DispatchApi::dispatchCars);
        route("app/orderWaybill/getCamionInfo", DispatchApi::carCarrier);
        route("app/carrier/checkCamion", DispatchApi::checkCar);
        route("app/carrier/checkDriver", DispatchApi::checkDriver);
        route("app/orderWaybill/addWaybill", DispatchApi::addWaybill);
        route("app/clientTask/getList", DispatchApi::tasks);
        route("app/clientTask/getClientList", DispatchApi::clients);
        route("app/clientTask/getClientTask", ClientApi::detail);
        route("app/clientTask/add", ClientApi::saveTask);
        route("app/clientTask/update", ClientApi::saveTask);
        route("app/clientTask/cancel", ClientApi::cancelTask);
        route("app/clientTask/finish", DispatchApi::finishTask);
        route("app/clientTask/delete", ClientApi::deleteTask);
        route("app/client/index", DispatchApi::clients);
        route("app/carrier/carrierList", DispatchApi::carriers);
        route("app/carrier/driverList", DispatchApi::drivers);
        route("app/carrier/camionList", DispatchApi::cars);
        route("app/carrier/affiliationCarrier", DispatchApi::carrierDetail);
        route("app/orderWaybill/getList", DispatchApi::waybills);
        route("app/orderWaybill/cancel", DispatchApi::cancelWaybill);
        route("app/orderWaybill/getCostType", DispatchApi::costTypes);
        route("app/orderWaybill/staffAudit", DispatchApi::staffAudit);
        // 承运人/司机账户(carrier-account)：注册、车队邀请、账单、我的、钱包页、车辆、司机、证件、银行卡、常跑省份
        open("app/register/getCodePic", req -> AccountApi.picCode(req, "register"));
        open("app/register/sendCodeByRegister", CarrierAccountApi::registerSms);
        open("app/register/registerCarrier", CarrierAccountApi::register);
        for (String path : new String[]{"app/upload/cardFont", "app/upload/cardBack"}) wizard(path, FileApi::ocr);
        wizard("app/file/add", FileApi::add);
        wizard("app/carrier/add", CarrierAccountApi::idCard);
        wizard("app/common/getBank", CarrierAccountApi::banks);
        wizard("app/carrier/addBank", CarrierAccountApi::bank);
        wizard("app/carrier/getProvince", CarrierAccountApi::provinces);
        wizard("app/carrier/subscription", CarrierAccountApi::subscribe);
        route("app/driver/driverAcceptOrRefuse", CarrierAccountApi::answerInvite);
        route("app/driver/myCarrier", CarrierAccountApi::myCarriers);
        route("app/carrierBill/carrierCostList", CarrierAccountApi::bills);
        route("app/carrierBill/choice", CarrierAccountApi::choice);
        route("app/carrierBill/carrierPayList", CarrierAccountApi::payBills);
        route("app/carrierBill/carrierBillItem", CarrierAccountApi::payBillWaybills);
        route("app/carrierBill/carrierBillRecord", CarrierAccountApi::payBillRecords);
        route("app/baofoo/diyLogin", CarrierAccountApi::wallet);
        route("app/camion/myCamion", CarrierAccountApi::cars);
        route("app/camion/unbindCamion", CarrierAccountApi::unbindCar);
        route("app/camion/addCamion", CarrierAccountApi::addCar);
        route("app/common/getCamionEmissionStandard", req -> CarrierAccountApi.lookup(req, "emissionStandards"));
        route("app/common/camionLength", req -> CarrierAccountApi.lookup(req, "carLengths"));
        route("app/camion/getCamionInfo", CarrierAccountApi::carLicence);
        route("app/camion/editCamionExpiring", CarrierAccountApi::updateCarLicence);
        route("app/camion/camionInsured", CarrierAccountApi::insurance);
        route("app/camion/updateInsured", CarrierAccountApi::updateInsurance);
        route("app/camion/camionDetailsImg", CarrierAccountApi::carPictures);
        route("app/camion/updateDetailsImg", CarrierAccountApi::updateCarPictures);
        route("app/carrier/myDriver", CarrierAccountApi::myDrivers);
        route("app/driver/carrierRefuse", CarrierAccountApi::unbindDriver);
        route("app/driver/inviteDriver", CarrierAccountApi::inviteDrivers);
        route("app/driver/carrierUpgradeCarrierAndDriver", req -> CarrierAccountApi.driverLicence(req, true));
        route("app/driver/updateDriverInfo", req -> CarrierAccountApi.driverLicence(req, false));
        route("app/driver/editDriverExpiring", CarrierAccountApi::driverValidity);
        route("app/user/driverInfo", CarrierAccountApi::driverInfo);
        route("app/user/carrierInfo", CarrierAccountApi::idCardInfo);
        // 承运人/司机的运单(carrier-waybills)：工作台、询价报价、运单列表与地区、接单拒单、协议、预计到达、签到、提货与签收单、异常、评价货主、回单、定位上报
        route("app/workbench/driver", CarrierWaybillApi::workbench);
        route("app/enquiryPrice/enquiryPriceList", CarrierWaybillApi::inquiries);
        route("app/enquiryPrice/enquiryPrice", CarrierWaybillApi::quote);
        route("app/orderWaybill/getListOfDriver", CarrierWaybillApi::list);
        route("app/orderWaybill/orderTaking", CarrierWaybillApi::take);
        route("app/orderWaybill/orderReject", CarrierWaybillApi::reject);
        route("app/orderWaybill/driverConfirmAgreement", CarrierWaybillApi::confirmAgreement);
        route("app/orderWaybill/setExpectTime", CarrierWaybillApi::expectTime);
        route("app/orderWaybill/sendCheckIn", req -> CarrierWaybillApi.checkIn(req, false));
        route("app/orderWaybill/receiveCheckIn", req -> CarrierWaybillApi.checkIn(req, true));
        route("app/orderWaybill/addSendBill", CarrierWaybillApi::addSendBill);
        route("app/orderWaybill/addReceiveBill", CarrierWaybillApi::addReceiveBill);
        route("app/common/getAbnormal", CarrierWaybillApi::abnormalTypes);
        route("app/orderWaybill/addAbnormal", CarrierWaybillApi::addAbnormal);
        route("app/driver/evaluateSend", CarrierWaybillApi::evaluateSend);
        route("app/orderWaybill/getOrderWaybillReceiptList", CarrierWaybillApi::receipts);
        route("app/orderWaybill/saveOrderWaybillReceipt", CarrierWaybillApi::saveReceipts);
        route("app/orderWaybill/getTransitWaybillIdOfDriver", CarrierWaybillApi::transitIds);
        route("app/orderWaybill/addTrack", CarrierWaybillApi::addTrack);
        route("app/orderWaybill/getOrderWaybillNo", CarrierWaybillApi::reportingNos);
        route("app/appVersion/logErr", CarrierWaybillApi::logError);
        // 货主端(ClientApi)：工作台统计、自己的任务（上面的任务接口经 ClientApi 限于其客户）、企业信息、账单
        route("app/workbench/client", ClientApi::workbench);
        route("app/clientTask/getListOfClient", ClientApi::tasks);
        route("app/client/getClient", ClientApi::company);
        route("app/clientBill/clientCostList", ClientApi::costBills);
        route("app/clientBill/clientPayList", ClientApi::payBills);
        route("app/clientBill/clientBillItem", ClientApi::payBillWaybills);
        route("app/clientBill/clientBillRecord", ClientApi::payBillRecords);
        // 收货人/发货人/货主的运单(receive-staff)：运单列表、收货签收与评价、发货人评价司机
        route("app/orderWaybill/getListOfReceive", ReceiveStaffApi::receiverList);
        route("app/orderWaybill/getListOfSendAndClient", ReceiveStaffApi::senderList);
        route("app/orderWaybill/getReceiveSignAndtEvaluation", ReceiveStaffApi::signInfo);
        route("app/orderWaybill/signEvaluationAfterReceive", ReceiveStaffApi::sign);
        route("app/orderWaybill/saveEvaluationOfSend", ReceiveStaffApi::evaluateDriver);
    }

    /** Adds a path that needs no login. */
    static void open(String path, Handler handler) {
        ROUTES.put(path, new Route(false, handler));
    }

    /** Adds a path of the registration wizard: the token's user, else the account being registered. */
    static void wizard(String path, Handler handler) {
        ROUTES.put(path, new Route(false, req -> {
            req.user = CarrierAccountApi.registrant(req);
            return handler.handle(req);
        }));
    }

    /** Adds a path whose token header must belong to a logged-in user (else -400). */
    static void route(String path, Handler handler) {
        ROUTES.put(path, new Route(true, handler));
    }

    /**
     * Each test class loader (Robolectric keeps one per configuration) has its own copy of this
     * class; the running HttpServer is kept JVM-wide here so a new copy can take the port over.
     */
    private static final String RUNNING = "com.vellario.stubserver.running";
    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static Store store;
    private static URI base;

    private StubServer() {
    }

    /** Starts the server with the seed's state; does nothing when it is already running. */
    public static synchronized void start() {
        if (server != null) return;
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof HttpServer) ((HttpServer) other).stop(0);
        base = serverUrl();
        store = new Store();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        } catch (Exception e) {
            throw new IllegalStateException("stub server: cannot listen on " + base, e);
        }
        server.createContext("/", StubServer::serve);
        // each exchange on a thread of its own: one that stalls (a body that never ends) holds up no other
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    public static void stop() {
        // stopped outside the lock: stop(0) waits for the request in hand, which needs the lock to finish
        HttpServer running;
        synchronized (StubServer.class) {
            running = server;
            if (running == null) return;
            server = null;
            System.getProperties().remove(RUNNING, running);
        }
        running.stop(0);
    }

    /**
     * Drops every change: the state is the seed's again. Tokens handed out stay valid, so that a request
     * an earlier test left in flight is not answered "login expired", which would log out the next test.
     */
    public static synchronized void reset() {
        Store old = store;
        store = new Store();
        if (old != null) store.keepTokens(old);
    }

    /** The state, for tests that check what the server now holds. */
    public static synchronized Store store() {
        return store;
    }

    /** The app's server address (server_url), ending in '/'. */
    public static synchronized URI baseUrl() {
        return base;
    }

    /** server_url from the app's res/raw/config, read from the project folder. */
    private static URI serverUrl() {
        File config = new File(System.getProperty("basedir", "."), "src/main/res/raw/config");
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(config), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("stub server: cannot read " + config, e);
        }
        return URI.create(p.getProperty("server_url").trim());
    }

    private static void serve(HttpExchange ex) {
        JsonObject reply = new JsonObject();
        try {
            String path = ex.getRequestURI().getPath().substring(base.getPath().length());
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (StubServer.class) {
                if (FileApi.isRaw(path)) {
                    FileApi.serve(ex, path, store);
                    return;
                }
                Req req = new Req(path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("token"), body,
                        ex.getRequestHeaders().getFirst("Content-Type"), store);
                Object data = answer(req);
                reply.addProperty("status", 200);
                reply.addProperty("message", "成功");
                if (data != null) reply.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
            }
        } catch (Req.Fail f) {
            reply.addProperty("status", f.status);
            reply.addProperty("message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply.addProperty("status", Req.ERROR);
            reply.addProperty("message", "后台替身出错：" + e);
        }
        try {
            byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Object answer(Req req) {
        Route route = ROUTES.get(req.path);
        if (route == null) {
            System.err.println("stub server: no handler for " + req.path);
            throw new Req.Fail(404, "后台替身没有此接口：" + req.path);
        }
        if (route.needsLogin) {
            req.user = store.userOf(req.token);
            if (req.user == null) throw new Req.Fail(-400, "登录已失效，请重新登录");
        }
        return route.handler.handle(req);
    }
}
