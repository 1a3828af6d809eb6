// Stand-in for the cloud SDK: written from this project's callers only.
package com.aliyuncs.exceptions;

/**
 * A request failed on the caller's side, for example when the connection broke.
 */
public class ClientException extends Exception {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
