// Stand-in for the cloud SDK: written from this project's callers only. The library's caller
// hands in the implementation.
package com.aliyuncs;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;

/**
 * Sends a request and returns its response.
 */
public interface IAcsClient {

    <T extends AcsResponse> T getAcsResponse(AcsRequest<T> request) throws ServerException, ClientException;
}
