package sdk.internal.core.net.http;

/**
 * The answer of one request: the server's code and message (0 is success), or the HTTP status or -1
 * with the reason when the request itself failed, and the parsed "data".
 */
public class HttpResult {
    public final int code;
    public final String message;
    public final Object data;

    public HttpResult(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
