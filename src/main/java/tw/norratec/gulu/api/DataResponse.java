/*
 * Gson response model adding a generic data payload to the inherited status.
 */
package tw.norratec.gulu.api;

import com.google.gson.annotations.SerializedName;

public class DataResponse<T> extends StatusResponse {
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
