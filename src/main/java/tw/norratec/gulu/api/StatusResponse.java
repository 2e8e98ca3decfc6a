/*
 * Gson base model holding the status string of each API response, with an enum of the values that
 * string is compared against.
 */
package tw.norratec.gulu.api;

import com.google.gson.annotations.SerializedName;

/**
 * Response model for API.
 */
public class StatusResponse {
    public enum Status {
        OK("OK"),
        BAD_REQUEST("BAD_REQUEST"),
        UNAUTHORIZED("UNAUTHORIZED"),
        FORBIDDEN("FORBIDDEN"),
        UNKNOWN_REQUEST("UNKNOWN_REQUEST"),
        UNPROCESSABLE_ENTITY("UNPROCESSABLE_ENTITY"),
        INVALID_REQUEST("INVALID_REQUEST"),
        UNSUPPORTED_REQUEST("UNSUPPORTED_REQUEST");
        private final String name;

        Status(String s) {
            name = s;
        }

        /**
         * Compares against the stored text, so OK.equalsName("OK") is true while
         * OK.equalsName("ok") is false.
         */
        public boolean equalsName(String otherType){
            return name.equals(otherType);
        }

        /**
         * Returns the same text as the constant name, so valueOf(status.toString()) gives back the
         * same constant.
         */
        @Override
        public String toString(){
            return this.name;
        }

    }

    @SerializedName("status")
    private String status;

    // Constructor
    public StatusResponse() { }

    public String getStatus() {
        return status;
    }
}
