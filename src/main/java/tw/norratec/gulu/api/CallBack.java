package tw.norratec.gulu.api;

import android.support.annotation.Nullable;

/**
 * Callback interface for API.
 *
 * @param <T> The data to be processed for each API.
 */
public interface CallBack<T> {

    /**
     * Callback when calling API failed.
     *
     * @param props The error message.
     */
    void onFailure(@Nullable String props);

    /**
     * Callback when calling API successfully.
     *
     * @param data The data returned by server.
     */
    void onSuccess(@Nullable T data);
}
