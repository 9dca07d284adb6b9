// Stands in for the app's backend (stubs/server): the chat calls of the app's IUserApi.
package com.vellario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The chat users' names and avatars. */
final class ChatApi {

    private ChatApi() {
    }

    /** A user as ChatUserVO: IM id (targetId), name, avatar (img). */
    private static JsonObject chatUser(JsonObject user) {
        JsonObject vo = new JsonObject();
        vo.add("targetId", user.get("targetId"));
        vo.add("name", user.get("name"));
        if (user.has("headImage")) vo.add("img", user.get("headImage"));
        return vo;
    }

    /**
     * app/easemob/index: ids = IM ids joined by ","; the known ones in list, the caller as oneself.
     * When none of them is known: "用户不存在".
     */
    static Object userInfo(Req req) {
        JsonArray list = new JsonArray();
        for (String id : req.required("ids").split(",")) {
            JsonObject user = req.store.find("users", "targetId", id.trim());
            if (user != null) list.add(chatUser(user));
        }
        if (list.size() == 0) throw new Req.Fail(Req.ERROR, "用户不存在");
        JsonObject bean = new JsonObject();
        bean.add("list", list);
        bean.add("oneself", chatUser(req.user()));
        return bean;
    }
}
