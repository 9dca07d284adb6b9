// Stands in for the app's backend (stubs/server): the calls of the common screens other than waybills
// (agreements, banners, login password, system notices).
package com.vellario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** Agreements, banners, password change and set, notices. */
final class CommonScreensApi {

    private CommonScreensApi() {
    }

    /** app/common/getProtocol: ProtocolBean with the seeded text of the asked type (0-3). */
    static Object protocol(Req req) {
        JsonObject seeded = req.store.find("protocols", "type", req.required("type"));
        if (seeded == null) throw new Req.Fail(Req.ERROR, "暂无该协议");
        JsonObject bean = new JsonObject();
        bean.add("protocol", seeded.get("protocol"));
        return bean;
    }

    /** app/advert/getAdvert: the banners, with their picture and page at this server. */
    static Object adverts(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject banner : req.store.list("banners")) {
            JsonObject bean = new JsonObject();
            bean.add("name", banner.get("name"));
            bean.addProperty("image", FileApi.url(banner.get("image").getAsString()));
            bean.addProperty("url", StubServer.baseUrl().resolve("pages/" + banner.get("page").getAsString()).toString());
            list.add(bean);
        }
        return Req.listOf(list);
    }

    /** app/user/updatePwd: pwd must be the current password; newPwd replaces it. */
    static Object updatePassword(Req req) {
        JsonObject user = req.user();
        if (!req.required("pwd").equals(user.get("password").getAsString())) {
            throw new Req.Fail(Req.ERROR, "原密码错误");
        }
        user.addProperty("password", req.required("newPwd"));
        return null;
    }

    /** app/user/setPwd: only for an account that has no password yet. */
    static Object setPassword(Req req) {
        JsonObject user = req.user();
        if (!user.get("password").getAsString().isEmpty()) throw new Req.Fail(Req.ERROR, "已设置过登录密码，请修改密码");
        user.addProperty("password", req.required("pwd"));
        return null;
    }

    /** app/notice/list: the user's notices, newest first, a page at a time. */
    static Object notices(Req req) {
        String userId = req.user().get("id").getAsString();
        List<JsonObject> mine = req.store.list("notices").stream()
                .filter(n -> n.get("userId").getAsString().equals(userId))
                .sorted(Comparator.comparing((JsonObject n) -> n.get("createTime").getAsString()).reversed())
                .collect(Collectors.toList());
        return req.page(mine);
    }
}
