// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.api.ApiResult.
package kd.bos.entity.api;

/**
 * Carries no error code, unlike the platform ApiResult, which also has getErrorCode and
 * setErrorCode.
 */
public class ApiResult {

    private final boolean success;
    private final Object data;
    private final String message;

    private ApiResult(boolean success, Object data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public static ApiResult success(Object data) {
        return new ApiResult(true, data, null);
    }

    public static ApiResult fail(String message) {
        return new ApiResult(false, null, message);
    }

    public static ApiResult ex(Exception e) {
        return new ApiResult(false, null, e.getMessage() == null ? e.toString() : e.getMessage());
    }

    public boolean getSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
