/*
 * Gson-mapped body holding a token under "token" and an expiry under "expires_at"; the
 * one-argument constructor leaves expiresAt at 0.
 */
package tw.norratec.gulu.model.postBody;

import com.google.gson.annotations.SerializedName;

public class AuthBody {

    @SerializedName("token")
    private String token;

    @SerializedName("expires_at")
    private long expiresAt;

    public AuthBody(String token, long expiresAt) {
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public AuthBody(String token) {
        this.token = token;
    }

}
