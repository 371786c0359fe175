package ua.selvevel.crazypicture.struct;

/**
 * code is the HTTP status, or 0 when no connection could be made; data is the body.
 */
public class str_http_response {
    private int code;
    private String data;

    public str_http_response(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
