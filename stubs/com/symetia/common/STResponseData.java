package com.symetia.common;

/**
 * Stand-in for the recorder SDK's call result: an error code (0 = done) and the JSON text of the
 * answer.
 */
public class STResponseData {

    private final int error;
    private final String responseStr;

    public STResponseData(int error, String responseStr) {
        this.error = error;
        this.responseStr = responseStr;
    }

    public int getError() {
        return error;
    }

    public String getResponseStr() {
        return responseStr;
    }
}
