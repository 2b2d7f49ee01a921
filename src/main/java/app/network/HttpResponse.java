package app.network;

/**
 * A backend answer as ApiClient reads it: the body text and the HTTP status code. Callers read
 * the code also as getCode/getResponseCode and the body as getResponse/getResponseBody/getResponseMessage.
 */
public class HttpResponse {
    private final String body;
    private final int statusCode;

    public HttpResponse(String body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getCode() {
        return statusCode;
    }

    public int getResponseCode() {
        return statusCode;
    }

    public String getResponse() {
        return body;
    }

    public String getResponseBody() {
        return body;
    }

    public String getResponseMessage() {
        return body;
    }
}
