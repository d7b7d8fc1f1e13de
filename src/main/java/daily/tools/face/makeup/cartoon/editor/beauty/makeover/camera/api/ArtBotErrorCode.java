/*
 * Maps an HTTP status code from the filter service to the message shown to the user, and falls
 * back to UNKNOWN for any status not listed here.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api;

/**
 * HTTP status codes of the filter service and the message the user sees for each. Codes not
 * listed map to UNKNOWN.
 */
public enum ArtBotErrorCode {
    BAD_REQUEST(400, "The filter service did not accept the request."),
    UNAUTHORIZED(401, "The filter service refused access."),
    /**
     * Shares its message with UNAUTHORIZED, so the user sees the same text for 401 and 403.
     */
    FORBIDDEN(403, "The filter service refused access."),
    NOT_FOUND(404, "The filter service could not be found."),
    REQUEST_TIMEOUT(408, "The filter service took too long to answer."),
    PAYLOAD_TOO_LARGE(413, "The photo is too large for the filter service."),
    TOO_MANY_REQUESTS(429, "The filter service is busy. Please try again in a moment."),
    INTERNAL_SERVER_ERROR(500, "The filter service failed. Please try again."),
    BAD_GATEWAY(502, "The filter service is not reachable right now."),
    SERVICE_UNAVAILABLE(503, "The filter service is not available right now."),
    GATEWAY_TIMEOUT(504, "The filter service took too long to answer."),
    UNKNOWN(-1, "The filter could not be applied.");

    private final int code;
    private final String message;

    ArtBotErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code matches. For
     * example, 404 gives NOT_FOUND, 418 matches none and gives UNKNOWN, and -1 gives UNKNOWN
     * through its own entry.
     */
    public static ArtBotErrorCode fromCode(int code) {
        for (ArtBotErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return UNKNOWN;
    }

    public String getMessage() {
        return message;
    }
}
