// Stands in for the app's backend (stubs/server): the account calls of the carrier/driver app (IUserApi, IDriverApi, IPushApi).
package com.vellario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Picture and SMS codes, SMS login, the forgotten password, the second identity, the driver's
 * pending carrier invitation, the push channel, the head image and the driver's user centre.
 * The app sends no session cookie: the picture code of each flow (login, forget) is the one the
 * store last handed out. An SMS code is kept for its phone and flow, and written to the output as
 * an SMS gateway would deliver it. The last picture code drawn and the last SMS sent are also kept
 * ("picCode.last", "sms.last") for runs and tests, which read them as the user would.
 */
final class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The digits 0-9 on a 3x5 grid, row by row. */
    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private AccountApi() {
    }

    private static String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) code.append(RANDOM.nextInt(10));
        return code.toString();
    }

    /** app/getCodePic, app/forgetPassword/getCodePic: a fresh 4-digit code, drawn as a PNG in base64. */
    static Object picCode(Req req, String flow) {
        String code = digits(4);
        req.store.set("picCode." + flow, new JsonPrimitive(code));
        req.store.set("picCode.last", new JsonPrimitive(code));
        int scale = 6;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int col = x / scale - 1, row = y / scale - 1;
                int digit = col / 4, cell = col % 4;
                boolean ink = col >= 0 && row >= 0 && row < 5 && digit < code.length() && cell < 3
                        && DIGITS[code.charAt(digit) - '0'].charAt(row * 3 + cell) == '1';
                image.setRGB(x, y, ink ? 0x1E6FD9 : 0xF2F2F2);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("vcodeImage", Base64.getEncoder().encodeToString(png.toByteArray()));
        return bean;
    }

    /** app/sendCodeByLogin, app/forgetPassword/sendCodeByForgetPassword: mobile, picCode. */
    static Object sendSms(Req req, String flow) {
        String mobile = req.required("mobile");
        JsonElement picCode = req.store.get("picCode." + flow);
        if (picCode == null || !picCode.getAsString().equalsIgnoreCase(req.required("picCode").trim())) {
            throw new Req.Fail(Req.ERROR, "图形验证码错误");
        }
        if (req.store.find("users", "phone", mobile) == null) throw new Req.Fail(Req.ERROR, "该手机号未注册");
        String code = digits(6);
        req.store.set("sms." + flow + "." + mobile, new JsonPrimitive(code));
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", mobile);
        sms.addProperty("code", code);
        req.store.set("sms.last", sms);
        System.out.println("stub server: 短信 → " + mobile + "：您的验证码是 " + code);
        return null;
    }

    /** The user of the phone whose kept SMS code of the flow matches; the code is used up. */
    private static JsonObject checkSms(Req req, String flow, String mobile, String smsCode) {
        JsonObject user = UserApi.byPhone(req, mobile);
        if (user == null) throw new Req.Fail(Req.ERROR, "账号不存在");
        JsonElement kept = req.store.get("sms." + flow + "." + mobile);
        if (kept == null || !kept.getAsString().equals(smsCode.trim())) throw new Req.Fail(Req.ERROR, "短信验证码错误");
        req.store.set("sms." + flow + "." + mobile, null);
        return user;
    }

    /** app/loginByMobile: type, mobile, smsCode -> LoginBean as app/login. */
    static Object loginByMobile(Req req) {
        return UserApi.loginBean(req, checkSms(req, "login", req.required("mobile"), req.required("smsCode")));
    }

    /** app/forgetPassword/updatePwd: mobile, smsCode, pwd; the new password logs in from now on. */
    static Object resetPassword(Req req) {
        JsonObject user = checkSms(req, "forget", req.required("mobile"), req.required("smsCode"));
        user.addProperty("password", req.required("pwd"));
        return null;
    }

    /** The identities (users) that share the phone of the request's user. */
    private static JsonArray identities(Req req) {
        JsonArray list = new JsonArray();
        String phone = req.user().get("phone").getAsString();
        for (JsonObject user : req.store.list("users")) {
            if (phone.equals(user.get("phone").getAsString())) list.add(user);
        }
        return list;
    }

    /** app/user/choiceUser: {list} of the account's identities (SenderBean; the app counts them). */
    static Object identityList(Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement user : identities(req)) {
            JsonObject bean = new JsonObject();
            bean.add("userType", user.getAsJsonObject().get("userType"));
            list.add(bean);
        }
        return Req.listOf(list);
    }

    /** app/upToken: type -> LoginBean of the account's identity of that type, with a new token. */
    static Object switchIdentity(Req req) {
        int type = req.intParam("type", -1);
        for (JsonElement e : identities(req)) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("userType").getAsInt() == type) {
                JsonObject bean = new JsonObject();
                bean.addProperty("id", user.get("id").getAsString());
                bean.addProperty("userType", type);
                bean.addProperty("targetId", user.get("targetId").getAsString());
                bean.addProperty("token", req.store.issueToken(user));
                return bean;
            }
        }
        throw new Req.Fail(Req.ERROR, "没有该身份");
    }

    /** app/driver/getPendingCarrierInfo: the driver's pending invitation (seed "carrierInvites", status 0), or none. */
    static Object pendingInvite(Req req) {
        String id = req.user().get("id").getAsString();
        for (JsonObject invite : req.store.list("carrierInvites")) {
            if (id.equals(invite.get("driverId").getAsString()) && invite.get("status").getAsInt() == 0) {
                JsonObject bean = new JsonObject();
                bean.add("carrierId", invite.get("carrierId"));
                bean.add("carrierName", invite.get("carrierName"));
                bean.addProperty("hasInfo", CarrierAccountApi.hasLicence(req.store, id));
                return bean;
            }
        }
        return null;
    }

    /** app/user/updatePushType: pushType (the channel's brand code), deviceToken; kept on the user. */
    static Object pushType(Req req) {
        req.user().addProperty("pushType", req.intParam("pushType", 0));
        req.user().addProperty("deviceToken", req.param("deviceToken"));
        return new JsonObject();
    }

    /** app/user/updateHeadImage: headImage, the id of an uploaded file (app/file/add). */
    static Object headImage(Req req) {
        String id = req.required("headImage");
        req.user().addProperty("headImage", StubServer.baseUrl().resolve("files/" + id).toString());
        return null;
    }

    /** app/user/indexOfDriver: UserInfoBean of the request's user. */
    static Object userCentre(Req req) {
        JsonObject user = req.user();
        JsonObject bean = new JsonObject();
        for (String field : new String[]{"id", "name", "targetId", "headImage"}) {
            if (user.has(field)) bean.add(field, user.get(field));
        }
        CarrierAccountApi.centre(req, bean);
        return bean;
    }
}
