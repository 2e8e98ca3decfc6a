/*
 * Maps authorization results to integer codes and back: denied is -1 and allow is 0.
 */
package tw.norratec.gulu.enums;

public enum AuthorizationStatus {

    denied(-1),
    allow(0);

    private int code;

    AuthorizationStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans both constants in turn. Any other code, such as 1, returns null, so callers must check
     * the result.
     */
    public static AuthorizationStatus getByCode(int code) {
        for (AuthorizationStatus status : AuthorizationStatus.values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
