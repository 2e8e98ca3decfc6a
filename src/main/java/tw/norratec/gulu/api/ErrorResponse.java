/*
 * Gson model for an API error body: a status string plus a list of error entries, each a
 * string-to-string map.
 */
package tw.norratec.gulu.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Response model for API error.
 */
public class ErrorResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("errors")
    private List<Map<String, String>> errors;

    public String getStatus() {
        return status;
    }

    public List<Map<String, String>> getErrors() {
        return errors;
    }

    /**
     * Constant names match the status strings, so valueOf on getStatus selects a case; there is no
     * OK entry.
     */
    public enum error {
        BAD_REQUEST,
        UNAUTHORIZED,
        FORBIDDEN,
        UNKNOWN_REQUEST,
        UNPROCESSABLE_ENTITY,
        INVALID_REQUEST,
        UNSUPPORTED_REQUEST
    }
}
