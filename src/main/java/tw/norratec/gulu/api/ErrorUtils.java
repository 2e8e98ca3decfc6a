/*
 * Converts a failed Retrofit response's error body into an ErrorResponse, using the converter of
 * the last Retrofit built by ApiService.
 */
package tw.norratec.gulu.api;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static ErrorResponse parseError(Response<?> response) {
        Converter<ResponseBody, ErrorResponse> converter =
                ApiService.getRetrofit().responseBodyConverter(ErrorResponse.class, new Annotation[0]);
        ErrorResponse error;
        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            // On a read failure an empty ErrorResponse is returned, and callers treat its null
            // status as an unknown error.
            error = new ErrorResponse();
        }
        return error;
    }
}
