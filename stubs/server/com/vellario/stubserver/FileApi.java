// Stands in for the app's backend (stubs/server): file uploads (IFileApi) and the files and pages it serves back.
package com.vellario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Uploads are kept by the store under a new file name and served back at files/&lt;name&gt;; seeded files
 * (seed "files": name and size) are served as a placeholder of that size, seeded pages (banners) at
 * pages/&lt;id&gt;.html.
 */
final class FileApi {

    /** A 1x1 grey PNG: the content of a seeded picture. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGPYvXv3fwAHlwMxQuHFcAAAAABJRU5ErkJggg==");

    private FileApi() {
    }

    /** The absolute address of a stored or seeded file. */
    static String url(String name) {
        return StubServer.baseUrl().resolve("files/" + name).toString();
    }

    /** app/file/add: each uploaded part is stored; {list: [{id, url}]} in upload order. */
    static Object add(Req req) {
        JsonArray list = new JsonArray();
        for (byte[] part : parts(req)) list.add(store(req, part));
        if (list.size() == 0) throw new Req.Fail(Req.ERROR, "没有上传文件");
        return Req.listOf(list);
    }

    /** app/upload/*: the image is stored but not read (no OCR engine): the fields are typed in by hand. */
    static Object ocr(Req req) {
        List<byte[]> parts = parts(req);
        if (parts.isEmpty()) throw new Req.Fail(Req.ERROR, "没有上传文件");
        JsonObject file = store(req, parts.get(0));
        JsonObject image = new JsonObject();
        image.add("id", file.get("id"));
        image.add("src", file.get("url"));
        JsonObject bean = new JsonObject();
        bean.add("imgData", image);
        bean.addProperty("msg", "未能识别，请手动填写");
        return bean;
    }

    private static JsonObject store(Req req, byte[] content) {
        String name = "up" + (req.store.uploads.size() + 1) + ".png";
        req.store.uploads.put(name, content);
        JsonObject file = new JsonObject();
        file.addProperty("id", name);
        file.addProperty("url", url(name));
        return file;
    }

    /** The file parts of a multipart/form-data body. */
    private static List<byte[]> parts(Req req) {
        List<byte[]> parts = new ArrayList<>();
        String type = req.contentType == null ? "" : req.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.body;
        int from = indexOf(body, boundary, 0);
        while (from >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            int next = indexOf(body, boundary, from + boundary.length);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, from, headersEnd - from, StandardCharsets.UTF_8);
            int start = headersEnd + 4;
            int end = next - 2; // the part ends with CRLF before the next boundary
            if (headers.contains("filename=") && end >= start) {
                byte[] part = new byte[end - start];
                System.arraycopy(body, start, part, 0, part.length);
                parts.add(part);
            }
            from = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** GETs of files/ and pages/ answer the content itself, not the JSON envelope. */
    static boolean isRaw(String path) {
        return path.startsWith("files/") || path.startsWith("pages/");
    }

    static void serve(HttpExchange ex, String path, Store store) throws IOException {
        byte[] content = null;
        String type = "application/octet-stream";
        if (path.startsWith("files/")) {
            String name = path.substring("files/".length());
            content = store.uploads.get(name);
            JsonObject seeded = store.find("files", "id", name);
            if (content == null && seeded != null) {
                content = seeded.has("size") ? new byte[seeded.get("size").getAsInt()] : PICTURE;
            }
            if (name.endsWith(".png")) type = "image/png";
        } else {
            JsonObject banner = store.find("banners", "page", path.substring("pages/".length()));
            if (banner != null) content = banner.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
            else content = CarrierAccountApi.page(store, path.substring("pages/".length()));
            if (content == null) content = ReceiveStaffApi.page(store, path.substring("pages/".length()));
            type = "text/html; charset=utf-8";
        }
        try (OutputStream os = ex.getResponseBody()) {
            if (content == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, content.length);
            os.write(content);
        } finally {
            ex.close();
        }
    }

    /** The files of a seeded list of names as [{id, url}] (UploadFileBean). */
    static JsonArray files(JsonElement names) {
        JsonArray list = new JsonArray();
        if (names == null || !names.isJsonArray()) return list;
        for (JsonElement name : names.getAsJsonArray()) {
            JsonObject file = new JsonObject();
            file.add("id", name);
            file.addProperty("url", url(name.getAsString()));
            list.add(file);
        }
        return list;
    }
}
