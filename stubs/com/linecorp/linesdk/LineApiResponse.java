package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's LineApiResponse: a response code plus, on success, the data.
 */
public class LineApiResponse<R> {

    private final LineApiResponseCode mResponseCode;
    private final R mResponseData;

    public LineApiResponse(LineApiResponseCode responseCode, R responseData) {
        mResponseCode = responseCode;
        mResponseData = responseData;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    public R getResponseData() {
        return mResponseData;
    }

    public boolean isSuccess() {
        return mResponseCode == LineApiResponseCode.SUCCESS;
    }
}
