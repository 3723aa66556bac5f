package vn.synovo.gamedt.models;

/**
 * One server reply as the listeners receive it: the request key, the reply's status and error
 * text, and the data read from it. A reply that cannot be read leaves status, error and data null.
 */
public class ObjectRelust {

    private String keyRequest;
    private String status;
    private String error;
    private Object data;

    public String getKeyRequest() {
        return keyRequest;
    }

    public void setKeyRequest(String keyRequest) {
        this.keyRequest = keyRequest;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
