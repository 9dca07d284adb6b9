// Stands in for the app's backend (stubs/server): the lookup calls of the app's ICommonApi.
package com.vellario.stubserver;

import com.google.gson.JsonObject;

/** Lookup data: the service phone. */
final class CommonApi {

    private CommonApi() {
    }

    /** app/common/getServiceTel: ServiceTelBean from the seed. */
    static Object serviceTel(Req req) {
        JsonObject bean = new JsonObject();
        bean.add("serviceTel", req.store.get("serviceTel"));
        return bean;
    }
}
