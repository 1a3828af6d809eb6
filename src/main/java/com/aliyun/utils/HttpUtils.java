/*
 * Sends cloud API requests with retries on transient failures, and posts JSON or plain-text bodies
 * over HTTP with a single timeout. getAcsResponseIfRetry logs most requests as indented JSON, then
 * loops over client.getAcsResponse until a response arrives or a non-retryable error is rethrown.
 * INCR is static, so log sequence numbers are shared by all calls and threads. The two post
 * methods build a new HTTP client per call, swallow every failure, and release the response and
 * then the client through close.
 */
package com.aliyun.utils;

import com.aliyun.Context;
import com.aliyuncs.AcsRequest;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.edas.model.v20170801.GetChangeOrderInfoRequest;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class HttpUtils {

    /**
     * 可重试的错误码
     */
    private static final List<String> RETRY_ERROR_CODE_LIST = Arrays.asList("500", "503");
    /**
     * 计数器
     */
    private static final AtomicInteger INCR = new AtomicInteger();

    /**
     * 重试请求 {@link AcsRequest} 并获取响应结果 {@link AcsResponse}
     */
    @SneakyThrows
    public static <RESPONSE extends AcsResponse> RESPONSE getAcsResponseIfRetry(IAcsClient client, AcsRequest<RESPONSE> request) throws ClientException {
        // 重试次数
        int retryCount = 0;
        RESPONSE response = null;

        // Change-order info requests are not logged; every other request type is serialized by
        // Jackson and logged with the next INCR value, so the first logged request shows as
        // request[1].
        if(!(request instanceof GetChangeOrderInfoRequest)) {
            final ObjectMapper mapper = new ObjectMapper();
            mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
            Context.getLogger().info("request[" + INCR.incrementAndGet() + "] = " + request.getClass().getSimpleName() + "\n" + mapper.writeValueAsString(request) + "\n");
        }

        // Keeps sending until a response arrives. A ServerException with a code other than 500 or
        // 503, and a ClientException whose cause is not an IOException, are rethrown and end the loop.
        do {
            try {
                // Both timeouts are set again on every pass of the loop, so each attempt is
                // limited to 5s for connecting and 5s for reading.
                request.setSysConnectTimeout(5000); // 连接超时时间5s
                request.setSysReadTimeout(5000); // 读超时时间5s

                // 发送请求
                response = client.getAcsResponse(request);
            } catch (ServerException e) {
                // 可重试的错误码 sleep 3s 后重试
                if (RETRY_ERROR_CODE_LIST.contains(e.getErrCode())) {
                    // Only error codes 500 and 503 wait 3s and are sent again; other codes are rethrown.
                    Thread.sleep(3000L);
                } else throw e;
                // retryCount is increased only in the ClientException branch, so this message
                // shows the count of IO retries so far.
                Context.getLogger().warn(String.format("%s server error retryCount(%d). msg=(%s)", request.getClass().getSimpleName(), retryCount, e.toString()), e);
            } catch (ClientException e) {
                // 仅 IO 异常重试
                if(e.getCause() == null || !(e.getCause() instanceof IOException)) throw e;
                retryCount++;
                Context.getLogger().warn(String.format("%s error retryCount(%d). msg=(%s)", request.getClass().getSimpleName(), retryCount, e.toString()));
            }
        } while (response == null);
        // The loop ends only when response is non-null, so a response is returned here; failures
        // leave the method as thrown exceptions.
        return response;
    }

    public static void postJson(String url, String json, int defaultTimeout) {
        CloseableHttpClient httpclient = null;
        CloseableHttpResponse response = null;
        try {
            // The same millisecond value limits connecting, leasing a pooled connection and
            // waiting on the socket; for example, 3000 allows up to 3s for each phase.
            RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(defaultTimeout).setConnectionRequestTimeout(defaultTimeout).setSocketTimeout(defaultTimeout).build();
            httpclient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();

            HttpPost httpPost = new HttpPost(url);
            StringEntity stringEntity = new StringEntity(json, StandardCharsets.UTF_8);

            httpPost.setHeader("Content-type" , "application/json;charset=UTF-8");
            httpPost.setEntity(stringEntity);

            // The status code and body are not read, and the caller gets no result or error.
            response = httpclient.execute(httpPost);

        } catch (Throwable ignored) {
        } finally {
            // The response is closed before its client; either may still be null if building the
            // client or executing the request failed.
            close(response);
            close(httpclient);
        }
    }

    /**
     * Follows the same steps as postJson, but sends the text with a text/plain content type.
     */
    public static void postPlainText(String url, String text, int defaultTimeout) {
        CloseableHttpClient httpclient = null;
        CloseableHttpResponse response = null;
        try {
            RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(defaultTimeout).setConnectionRequestTimeout(defaultTimeout).setSocketTimeout(defaultTimeout).build();
            httpclient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();

            HttpPost httpPost = new HttpPost(url);
            StringEntity stringEntity = new StringEntity(text, StandardCharsets.UTF_8);

            httpPost.setHeader("Content-type" , "text/plain;charset=UTF-8");
            httpPost.setEntity(stringEntity);

            response = httpclient.execute(httpPost);


        } catch (Throwable ignored) {
        } finally {
            close(response);
            close(httpclient);
        }
    }

    /**
     * Null is skipped and any error from close is ignored, so cleanup in a finally block does not
     * throw.
     */
    private static void close(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
