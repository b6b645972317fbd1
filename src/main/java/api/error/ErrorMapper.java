package api.error;

import api.model.PurchaseResult;

/**
 * Turns a failed PurchaseResult into the ErrorDetails the screens show. The server's own error
 * object is used when the response has one; otherwise the details are built from the result's
 * error code and message, error code 1 (no connection) being a network error.
 */
public class ErrorMapper {

    private final ErrorDetails details;

    private ErrorMapper(ErrorDetails details) {
        this.details = details;
    }

    public static ErrorDetails fromResult(PurchaseResult result) {
        if (result == null) {
            return new ErrorDetails();
        }
        if (result.getError() != null) {
            return result.getError();
        }
        int code = result.getErrorCode();
        int type = code == 1 ? ErrorDetails.TYPE_NETWORK : ErrorDetails.TYPE_SERVER;
        return new ErrorDetails(code, type, result.getMessage());
    }

    /**
     * Same as fromResult.
     */
    public static ErrorDetails map(PurchaseResult result) {
        return fromResult(result);
    }

    /**
     * A mapper holding the details of result.
     */
    public static ErrorMapper from(PurchaseResult result) {
        return new ErrorMapper(fromResult(result));
    }

    public String getMessage() {
        return details.getMessage();
    }
}
