// Stand-in for the cloud SDK: written from this project's callers only.
package com.aliyuncs.exceptions;

/**
 * The server answered a request with an error code.
 */
public class ServerException extends ClientException {

    /**
     * Only this stub's ServerException holds a code; the SDK keeps it in ClientException.
     */
    private final String errCode;

    public ServerException(String errCode, String message) {
        super(message, null);
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }
}
