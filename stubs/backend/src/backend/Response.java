/* What the backend stand-in answers (see Backend). */
package backend;

import com.google.gson.JsonElement;

public final class Response {
    public final int status;
    public final String body;
    public final String contentType;

    private Response(int status, String body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    public static Response json(JsonElement body) {
        return json(200, body);
    }

    public static Response json(int status, JsonElement body) {
        return new Response(status, body.toString(), "application/json; charset=utf-8");
    }

    public static Response text(int status, String body) {
        return new Response(status, body, "text/plain; charset=utf-8");
    }

    public static Response text(String body) {
        return text(200, body);
    }

    public static Response html(String body) {
        return new Response(200, body, "text/html; charset=utf-8");
    }

    /** A file's bytes (kept one char a byte, as ISO-8859-1; Backend sends them back unchanged). */
    public static Response bytes(byte[] data, String contentType) {
        return new Response(200, new String(data, java.nio.charset.StandardCharsets.ISO_8859_1), contentType);
    }
}
