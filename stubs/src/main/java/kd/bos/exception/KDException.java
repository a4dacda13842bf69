// Stand-in for the Kingdee Cosmic platform class kd.bos.exception.KDException.
package kd.bos.exception;

import kd.bos.dataentity.resource.ResManager;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(String message) {
        this(new ErrorCode("KDException", message));
    }

    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode == null ? null : ResManager.loadKDString(errorCode.getMessage(), errorCode.getCode(), "", args));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
