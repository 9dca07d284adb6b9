// Stands in for the app's backend (stubs/server): the user calls of the app's IUserApi.
package com.vellario.stubserver;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/** Login, logout, user info and the version check. */
final class UserApi {

    private UserApi() {
    }

    /**
     * The login screens send their USER_CLASSIFY as type: 1 carrier entry, 2 dispatcher, 3 receiver,
     * 0 sender. These are the user_types each may log in; a shipper (7) may use any of them.
     */
    private static List<Integer> typesOf(int type) {
        switch (type) {
            case 1: return Arrays.asList(1, 2, 3, 7);
            case 2: return Arrays.asList(4, 7);
            case 3: return Arrays.asList(5, 7);
            case 0: return Arrays.asList(6, 7);
            default: return Arrays.asList(7);
        }
    }

    /** app/login: type, mobile, password -> LoginBean with a fresh token. */
    static Object login(Req req) {
        String mobile = req.required("mobile");
        String password = req.required("password");
        JsonObject user = byPhone(req, mobile);
        if (user == null) throw new Req.Fail(Req.ERROR, "账号不存在");
        if (!password.equals(user.get("password").getAsString())) throw new Req.Fail(Req.ERROR, "密码错误");
        return loginBean(req, user);
    }

    /**
     * The user of a phone: of its identities (a phone may hold a receiver's and a sender's), the one
     * this login screen (type) takes, else the first.
     */
    static JsonObject byPhone(Req req, String mobile) {
        JsonObject first = null;
        for (JsonObject user : req.store.list("users")) {
            if (!mobile.equals(user.get("phone").getAsString())) continue;
            if (typesOf(req.intParam("type", -1)).contains(user.get("userType").getAsInt())) return user;
            if (first == null) first = user;
        }
        return first;
    }

    /** The LoginBean of a user who may log in on this screen (type): a fresh token. */
    static JsonObject loginBean(Req req, JsonObject user) {
        int userType = user.get("userType").getAsInt();
        if (!typesOf(req.intParam("type", -1)).contains(userType)) {
            throw new Req.Fail(Req.ERROR, "该账号不能在此登录，请选择对应的身份");
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("id", user.get("id").getAsString());
        bean.addProperty("userType", userType);
        bean.addProperty("targetId", user.get("targetId").getAsString());
        bean.addProperty("load", user.has("load") ? user.get("load").getAsInt() : 0);
        CarrierAccountApi.resume(req.store, user);
        bean.addProperty("token", req.store.issueToken(user));
        return bean;
    }

    /** app/logout: the token stops working. */
    static Object logout(Req req) {
        req.store.dropToken(req.token);
        return null;
    }

    /** app/user/index: UserBean of the token's user. */
    static Object userInfo(Req req) {
        JsonObject user = req.user();
        JsonObject bean = new JsonObject();
        for (String field : new String[]{"id", "name", "abbr", "targetId", "headImage"}) {
            if (user.has(field)) bean.add(field, user.get(field));
        }
        bean.addProperty("tel", user.get("phone").getAsString());
        bean.addProperty("hasPassword", !user.get("password").getAsString().isEmpty());
        bean.addProperty("userType", user.get("userType").getAsInt());
        return bean;
    }

    /** app/appVersion/index: version = the app's version code; url only when the seed's is newer. */
    static Object checkVersion(Req req) {
        JsonObject latest = req.store.get("version").getAsJsonObject();
        JsonObject bean = new JsonObject();
        if (req.intParam("version", 0) < latest.get("versionCode").getAsInt()) {
            bean.addProperty("url", StubServer.baseUrl().resolve(latest.get("path").getAsString()).toString());
        }
        return bean;
    }
}
