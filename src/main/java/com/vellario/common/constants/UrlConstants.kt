/*
 * Holds the backend request paths the app uses, as compile-time string constants, plus one
 * complete wallet address. Every member except WALLET_URL is URL_PREFIX plus a path, so each
 * resolves to a relative path such as "app/login". The constants are grouped by feature: login,
 * registration, profile, waybills, dispatch, tasks, orders, billing, pick-up and tracking. The
 * object holds no mutable state and sends no requests, so callers read these values and join them
 * to a host themselves.
 */
package com.vellario.common.constants

/**
 * Every member is a const val, so Kotlin inlines each value into the code that reads it. A changed
 * path takes effect only in code that is recompiled against the new value.
 */
object UrlConstants {
    /**
     * This is the shared first segment of every relative path below. It ends with a slash and has
     * no leading slash, so "app/" plus "logout" gives "app/logout". Whatever joins these paths to
     * a host must supply the separator before "app".
     */
    const val URL_PREFIX = "app/"
    /**
     * Unlike the other members, this is a complete address with scheme and port, and it is never
     * combined with URL_PREFIX. OPEN_WALLET is a separate relative path under "app/baofoo/".
     */
    const val WALLET_URL = "http://10.10.100.222:8280"
    //app版本检测
    const val CHECK_VERSION = URL_PREFIX + "appVersion/index"
    //获取钱包
    const val OPEN_WALLET = URL_PREFIX + "baofoo/diyLogin"

    //获取2ID协议
    const val GET_PROTOCOL = URL_PREFIX + "common/getProtocol"

    //获取首页banner
    const val GET_BANNER = URL_PREFIX + "advert/getAdvert"

    //司机端运单统计
    const val GET_WAYBILL_STATISTICS = URL_PREFIX + "workbench/client"

    //服务热线
    const val GET_SERVICE_TEL = URL_PREFIX + "common/getServiceTel"
    //获取运单颜色基础数据
    const val GET_CONFIG = URL_PREFIX + "getConfig"

    //登录
    const val LOGIN_BY_VERIFY_CODE = URL_PREFIX + "loginByMobile"//短信验证码登录
    const val LOGIN_BY_ACCOUNT = URL_PREFIX + "login"//账号密码登录
    /**
     * The resulting path "app/userRegister" sits at the prefix root. It is a different endpoint
     * from REGISTER, which lives under "app/register/".
     */
    const val REGISTER_PUSH = URL_PREFIX + "userRegister"//登录后注册推送

    /**
     * The login code and picture code sit directly under "app/". The forgot-password and register
     * flows have their own copies of both under their own segments.
     */
    const val GET_CODE = URL_PREFIX + "sendCodeByLogin"
    const val GET_PIC_CODE = URL_PREFIX + "getCodePic"

    //忘记密码
    const val GET_CODE_BY_FORGET = URL_PREFIX + "forgetPassword/sendCodeByForgetPassword"
    const val GET_PIC_CODE_BY_FORGET = URL_PREFIX + "forgetPassword/getCodePic"
    /**
     * All three forgot-password paths share the "forgetPassword/" segment. This update path also
     * ends in "updatePwd", like CHANGE_LOGIN_PASSWORD, but the full strings differ because of that
     * segment.
     */
    const val SUBMIT_FORGET_PASSWORD = URL_PREFIX + "forgetPassword/updatePwd"

    //注册
    const val GET_CODE_BY_REGISTER = URL_PREFIX + "register/sendCodeByRegister"
    const val GET_PIC_CODE_BY_REGISTER = URL_PREFIX + "register/getCodePic"
    const val REGISTER = URL_PREFIX + "register/registerCarrier"

    //首页
    const val USER_CENTER = URL_PREFIX + "user/indexOfDriver"// 司机个人中心
    //司机运输工作台
    const val GET_CARRIER_WORKBENCH = URL_PREFIX + "workbench/driver"
    //运单新增数量
    const val LOAD_WAYBILL_NEW_NUMBER = URL_PREFIX + "workbench/staff"
    //所有未完成的待运单收货的待收货运单
    const val GET_ALL_ORDER_IN_TRANSIT = URL_PREFIX + "orderWaybill/getOrderWaybillNo"

    //我
    const val GET_USER_INFO = URL_PREFIX + "user/index"
    /**
     * The profile paths span several segments. Account settings use "user/", licence edits use
     * "driver/", and vehicle data uses "camion/".
     */
    const val SET_PUSH_TYPE = URL_PREFIX + "user/updatePushType"
    const val LOGOUT = URL_PREFIX + "logout"
    const val GET_ID_CARD_INFO = URL_PREFIX + "user/carrierInfo"
    const val GET_DRIVER_LICENSE_INFO = URL_PREFIX + "user/driverInfo"
    const val GET_CAR_LICENSE_INFO = URL_PREFIX + "camion/getCamionInfo"
    const val GET_CHAT_USER_INFO = URL_PREFIX + "easemob/index"
    const val UPDATE_DRIVER_LICENSE = URL_PREFIX + "driver/editDriverExpiring"
    const val UPDATE_CAR_LICENSE_INFO = URL_PREFIX + "camion/editCamionExpiring"
    const val LIST_CAR_INSURANCE = URL_PREFIX + "camion/camionInsured"
    const val UPDATE_CAR_INSURANCE = URL_PREFIX + "camion/updateInsured"
    const val LIST_CAR_PICTURE = URL_PREFIX + "camion/camionDetailsImg"
    const val UPDATE_CAR_PICTURE = URL_PREFIX + "camion/updateDetailsImg"
    /**
     * Complaint submission goes under "orderWaybill/". The driver's own complaint list,
     * GET_MY_COMPLAINT, is under "driver/".
     */
    const val SUBMIT_COMPLAINT = URL_PREFIX + "orderWaybill/saveComplaint"

    //之前发过邀请，但未处理，再次被邀请
    const val IS_HAS_CARRIER_INVITE = URL_PREFIX + "driver/getPendingCarrierInfo"
    //是否显示2id页面
    const val IS_HAS_SECOND_ID = URL_PREFIX + "user/choiceUser"
    //信息修改
    const val UPDATE_USER_HEAD = URL_PREFIX + "user/updateHeadImage"
    const val SET_LOGIN_PASSWORD = URL_PREFIX + "user/setPwd"
    const val CHANGE_LOGIN_PASSWORD = URL_PREFIX + "user/updatePwd"

    //运单
    const val LIST_WAYBILL_BY_DRIVER = URL_PREFIX + "orderWaybill/getListOfDriver"
    /**
     * Waybill lists and details come in matching pairs that differ by role suffix. This pair uses
     * "OfDriver" and the receive pair uses "OfReceive". The dispatch pair uses plain "getList" and
     * "getOrderWaybill". The client pair reverses its wording: "OfSendAndClient" for the list but
     * "OfClientAndSend" for the detail.
     */
    const val LOAD_WAYBILL_DETAIL_BY_DRIVER = URL_PREFIX + "orderWaybill/getOrderWaybillOfDriver"
    const val LIST_CAR_LENGTH = URL_PREFIX + "common/camionLength"
    const val CANCEL_WAYBILL = URL_PREFIX + "orderWaybill/cancel"

    //运单新
    const val LIST_WAYBILL_BY_RECEIVE = URL_PREFIX + "orderWaybill/getListOfReceive"
    const val LOAD_WAYBILL_DETAIL_BY_RECEIVE = URL_PREFIX + "orderWaybill/getOrderWaybillOfReceive"
    //新签收  签收/提货 跟评价 统一新增接口
    const val GET_WAYBILL_SIGN_EVALUATION_INFO = URL_PREFIX + "orderWaybill/getReceiveSignAndtEvaluation"
    //新签收
    const val UPLOAD_WAYBILL_SIGN = URL_PREFIX + "orderWaybill/addReceiveBill"
    /**
     * Abnormal-report reference data is read from "common/getAbnormal". The report itself is
     * posted to "orderWaybill/addAbnormal".
     */
    const val GET_WAYBILL_ABNORMAL = URL_PREFIX + "common/getAbnormal"
    const val UPLOAD_WAYBILL_ABNORMAL = URL_PREFIX + "orderWaybill/addAbnormal"

    //合同
    const val GET_WAYBILL_TRANSPORT_PROTOCOL = URL_PREFIX + "orderWaybill/getAgreement"

    //发货人入库

    const val LOAD_CAR_TYPE = URL_PREFIX + "common/getVehicleTypeEnum"
    /**
     * The "common/" segment holds reference lookups: vehicle types, emission standards, car
     * lengths, banks, business and goods types, and units.
     */
    const val LOAD_EMISSION_STANDARD = URL_PREFIX + "common/getCamionEmissionStandard"

    //报价
    const val SUBMIT_QUOTE = URL_PREFIX + "enquiryPrice/enquiryPrice"

    //评分
    const val EVALUATE_CONSIGNOR = URL_PREFIX + "driver/evaluateSend"

    //单据回收
    const val SAVE_TRANSPORT_BILL = URL_PREFIX + "orderWaybill/saveOrderWaybillReceipt"

    //公共数据
    const val LOAD_AREA = URL_PREFIX + "area/getAll"

    const val LIST_MESSAGE = URL_PREFIX + "notice/list"

    //接单拒单
    const val HANDLE_INVITE = URL_PREFIX + "driver/driverAcceptOrRefuse"

    //绑定物流
    const val LIST_MY_CLIENT = URL_PREFIX + "client/index"
    const val GET_COMPANY_INFO = URL_PREFIX + "client/getClient"

    //绑定车辆
    const val LIST_MY_CAR = URL_PREFIX + "camion/myCamion"//车辆列表
    const val BIND_CAR = URL_PREFIX + "camion/addCamion"//添加车辆
    /**
     * Binding and unbinding a car use "camion/". The check step instead uses
     * "carrier/checkCamion", so not every car path shares one segment.
     */
    const val CHECK_CAR = URL_PREFIX + "carrier/checkCamion"
    const val UNBIND_CAR = URL_PREFIX + "camion/unbindCamion"
    const val GET_CAR_BY_DISPATCH = URL_PREFIX + "orderWaybill/getCamionList"

    //绑定司机
    const val LIST_MY_DRIVER = URL_PREFIX + "carrier/myDriver"//司机列表
    const val BIND_DRIVER = URL_PREFIX + "driver/inviteDriver"//添加司机
    /**
     * The same split applies to drivers. Invite, licence and unbind go under "driver/", while the
     * list and check go under "carrier/".
     */
    const val CHECK_DRIVER = URL_PREFIX + "carrier/checkDriver"
    const val BIND_DRIVER_LICENSE = URL_PREFIX + "driver/updateDriverInfo"
    const val UNBIND_DRIVER = URL_PREFIX + "driver/carrierRefuse"
    const val BIND_MYSELF_TO_DRIVER = URL_PREFIX + "driver/carrierUpgradeCarrierAndDriver"//添加自己为司机

    //绑定承运商
    const val LIST_CARRIER = URL_PREFIX + "driver/myCarrier"
    /**
     * This path is "driver/acceptOrRefuse". It differs from HANDLE_INVITE's
     * "driver/driverAcceptOrRefuse" only by the "driver" start of the last segment, so the two
     * names are not interchangeable.
     */
    const val UNBIND_CARRIER = URL_PREFIX + "driver/acceptOrRefuse"

    //绑定身份证
    const val BIND_ID_CARD = URL_PREFIX + "carrier/add"

    //绑定银行卡（个人2id注册页面）
    const val BIND_BANK_BY_REGISTER = URL_PREFIX + "carrier/addBank"
    const val LIST_BANK_NAME = URL_PREFIX + "common/getBank"

    //上传 注册
    const val UPLOAD_FILE = URL_PREFIX + "file/add"
    /**
     * This path sits with the upload paths but resolves to "app/upToken" at the prefix root, not
     * under "upload/" or "file/".
     */
    const val SELECT_ID = URL_PREFIX + "upToken"

    /**
     * Each certificate image has its own endpoint under "upload/", separate from the general
     * UPLOAD_FILE path "file/add". The driving licence has two sides, "vehicleLicense" and
     * "vehicleLicenseB".
     */
    const val UPLOAD_ID_CARD_MAIN = URL_PREFIX + "upload/cardFont"
    const val UPLOAD_ID_CARD_BACK = URL_PREFIX + "upload/cardBack"
    const val UPLOAD_IC_CARD = URL_PREFIX + "upload/carImg"
    const val UPLOAD_DRIVER_LICENSE = URL_PREFIX + "upload/driverCard"
    const val UPLOAD_DRIVING_LICENSE_MAIN = URL_PREFIX + "upload/vehicleLicense"
    const val UPLOAD_DRIVING_LICENSE_SECOND = URL_PREFIX + "upload/vehicleLicenseB"
    const val UPLOAD_TRANSPORT_PERMIT = URL_PREFIX + "upload/operationLicense"

    /**
     * Error-log upload shares the "appVersion/" segment with CHECK_VERSION.
     */
    const val UPLOAD_LOGS = URL_PREFIX + "appVersion/logErr"
    //地址库
    const val ADD_RECEIVE_SEND_ADDRESS = URL_PREFIX + "clientAddress/add"
    /**
     * Addresses are saved under "clientAddress/" but read back from "order/getAddressList".
     */
    const val LOAD_RECEIVE_SEND_ADDRESS = URL_PREFIX + "order/getAddressList"

    //客户端任务
    const val LIST_TASK = URL_PREFIX + "clientTask/getList" //（司机端，承运商端）
    const val LIST_TASK_OF_CLIENT = URL_PREFIX + "clientTask/getListOfClient" //客户端

    /**
     * The task operations below have one path each under "clientTask/", with no role variant. Only
     * listing is split between LIST_TASK and LIST_TASK_OF_CLIENT.
     */
    const val ADD_TASK = URL_PREFIX + "clientTask/add"
    const val EDIT_TASK = URL_PREFIX + "clientTask/update"
    const val TASK_DETAIL = URL_PREFIX + "clientTask/getClientTask"
    const val FINISH_TASK = URL_PREFIX + "clientTask/finish"
    const val CANCEL_TASK = URL_PREFIX + "clientTask/cancel"
    const val DELETE_TASK = URL_PREFIX + "clientTask/delete"

    //运单调度接口（承运商端）
    const val LOAD_DISPATCH_CARRIER_DETAIL = URL_PREFIX + "carrier/affiliationCarrier"
    const val LIST_WAYBILL_BY_DISPATCH = URL_PREFIX + "orderWaybill/getList"
    const val LOAD_WAYBILL_DETAIL_BY_DISPATCH = URL_PREFIX + "orderWaybill/getOrderWaybill"
    const val LIST_CARRIER_FROM_ORDER = URL_PREFIX + "orderWaybill/getCarrierList"
    const val LIST_DISPATCH_CARRIER = URL_PREFIX + "carrier/carrierList"
    const val LIST_DISPATCH_CAR = URL_PREFIX + "carrier/camionList"
    const val LIST_DISPATCH_DRIVER = URL_PREFIX + "carrier/driverList"
    /**
     * Dispatching an order posts to "orderWaybill/addWaybill". The carrier, car and driver choices
     * come from the three "carrier/" list paths above.
     */
    const val DISPATCH_ORDER = URL_PREFIX + "orderWaybill/addWaybill"

    //报价接口（承运商端）
    const val LIST_INQUIRY_PRICE = URL_PREFIX + "enquiryPrice/enquiryPriceList"

    /**
     * This lookup from a car to its carrier sits under "orderWaybill/", like GET_CAR_BY_DISPATCH.
     * It is not under "camion/" or "carrier/".
     */
    const val GET_CARRIER_BY_CAR = URL_PREFIX + "orderWaybill/getCamionInfo"

    //工作台
    //配载工作台补录运单 运单列表
    const val LIST_WAYBILL_BY_CLIENT = URL_PREFIX + "orderWaybill/getListOfSendAndClient"
    //配载工作台补录运单 运单详情
    const val LOAD_WAYBILL_DETAIL_BY_CLIENT = URL_PREFIX + "orderWaybill/getOrderWaybillOfClientAndSend"

    //货源接口
    //货源列表
    const val LIST_DISPATCH_ORDER = URL_PREFIX + "order/getOrderList"
    const val CANCEL_ORDER = URL_PREFIX + "order/cancel"
    const val ORDER_DETAIL = URL_PREFIX + "order/getOrder"
    const val GET_COMPLAINT = URL_PREFIX + "orderWaybill/getComplaint"
    const val GET_MY_COMPLAINT = URL_PREFIX + "driver/complaintList"

    //配载发布货源
    const val LIST_TASK_BY_CLIENT = URL_PREFIX + "order/getTaskList"
    const val LIST_CLIENT_BY_TASK = URL_PREFIX + "clientTask/getClientList"
    const val ADD_ORDER = URL_PREFIX + "order/add"

    /**
     * Preparation data for a new order has its own path, separate from ADD_ORDER's "order/add".
     */
    const val GET_ORDER_PREPARE_DATA = URL_PREFIX + "order/getAddPrepareData"

    //承运人首页常用产线
    const val LIST_BUSINESS_TYPE = URL_PREFIX + "common/getBusinessType"
    const val LIST_GOODS_TYPE = URL_PREFIX + "common/getGoodsType"
    const val LIST_GOODS_UNIT = URL_PREFIX + "common/getUnit"
    const val LIST_OFTEN_PROVINCE = URL_PREFIX + "carrier/getProvince"
    /**
     * Frequent provinces are read from "carrier/getProvince" and saved through
     * "carrier/subscription".
     */
    const val SAVE_OFTEN_PROVINCE = URL_PREFIX + "carrier/subscription"

    //支付
    const val LIST_BILL = URL_PREFIX + "carrierBill/carrierCostList"//账单汇总
    /**
     * Carrier billing paths are under "carrierBill/". The client-side lists below mirror them
     * under "clientBill/".
     */
    const val LIST_BILL_INCLUDE_WAYBILL = URL_PREFIX + "carrierBill/carrierBillItem"//账单包含运单
    const val LIST_BILL_COLLECT = URL_PREFIX + "carrierBill/carrierPayList"//待收款 已收款列表
    const val LIST_BILL_COLLECT_RECORD = URL_PREFIX + "carrierBill/carrierBillRecord"//待收款 已收款明细
    const val PASS_BILL = URL_PREFIX + "carrierBill/choice"

    const val LIST_BILL_HAS_RECONCILIATION = URL_PREFIX + "clientBill/clientCostList"//物流端账单汇总
    const val LIST_BILL_INCLUDE_WAYBILL_BY_CLIENT = URL_PREFIX + "clientBill/clientBillItem"//物流端账单包含运单
    /**
     * This string equals PASS_BILL, "app/carrierBill/choice", so both names reach one endpoint.
     * Editing either constant does not change the other.
     */
    const val REFUSE_BILL = URL_PREFIX + "carrierBill/choice"//物流端账单操作
    const val LIST_BILL_HAS_PAY = URL_PREFIX + "clientBill/clientPayList"//物流端已付款付款列表
    const val LIST_BILL_COLLECT_RECORD_BY_CLIENT = URL_PREFIX + "clientBill/clientBillRecord"//物流端已收款明细

    //提货
    const val GET_WAYBILL_PICK_UP_INFO = URL_PREFIX + "orderWaybill/getSendBillData"
    const val REVIEW_WAYBILL_PICK_UP = URL_PREFIX + "orderWaybill/staffAudit"
    /**
     * The pick-up step has three paths under "orderWaybill/": fetch pick-up data, staff audit and
     * upload the send bill.
     */
    const val UPLOAD_WAYBILL_PICK_UP = URL_PREFIX + "orderWaybill/addSendBill"

    const val GET_WAYBILL_EVALUATION = URL_PREFIX + "orderWaybill/getEvaluation"
    const val EVALUATE_DRIVER = URL_PREFIX + "orderWaybill/saveEvaluationOfSend"

    const val GET_WAYBILL_TRACK_INFO = URL_PREFIX + "orderWaybill/getTrackInfo"
    const val GET_WAYBILL_TRACK_MAP = URL_PREFIX + "orderWaybill/getTrackMap"
    /**
     * Track points are posted to "addTrack". The track is read back through "getTrackInfo" and
     * "getTrackMap".
     */
    const val UPLOAD_LOCATION = URL_PREFIX + "orderWaybill/addTrack"
    const val SET_WAYBILL_ARRIVE_TIME = URL_PREFIX + "orderWaybill/setExpectTime"
    const val WAYBILL_SIGN_OF_PICK_UP = URL_PREFIX + "orderWaybill/sendCheckIn"
    /**
     * Check-in at pick-up uses "sendCheckIn" and check-in at receipt uses "receiveCheckIn". These
     * are two separate endpoints.
     */
    const val WAYBILL_SIGN_OF_RECEIVE = URL_PREFIX + "orderWaybill/receiveCheckIn"
    const val GET_WAYBILL_SIGN_INFO = URL_PREFIX + "orderWaybill/getReceiveBillData"
    /**
     * Signing uses several receive-side paths: "getReceiveBillData", this
     * "signEvaluationAfterReceive", UPLOAD_WAYBILL_SIGN's "addReceiveBill" and the combined
     * "getReceiveSignAndtEvaluation".
     */
    const val CONFIRM_SIGN = URL_PREFIX + "orderWaybill/signEvaluationAfterReceive"

    const val GET_SUBSIDY_TYPE = URL_PREFIX + "orderWaybill/getCostType"

    const val GET_TRANSPORT_BILL = URL_PREFIX + "orderWaybill/getOrderWaybillReceiptList"
    const val CONFIRM_TRANSPORT_PROTOCOL = URL_PREFIX + "orderWaybill/driverConfirmAgreement"

    /**
     * The driver's in-transit waybill id comes from here. This is a different path from
     * GET_ALL_ORDER_IN_TRANSIT's "orderWaybill/getOrderWaybillNo".
     */
    const val REQUEST_TRANSPORTING = URL_PREFIX + "orderWaybill/getTransitWaybillIdOfDriver"

    //自己抢单
    const val RECEIVE_WAYBILL_ORDER = URL_PREFIX + "orderWaybill/orderTaking"
    /**
     * Taking and rejecting an order are two separate "orderWaybill/" paths, "orderTaking" and
     * "orderReject".
     */
    const val REFUSE_WAYBILL_ORDER = URL_PREFIX + "orderWaybill/orderReject"

}
