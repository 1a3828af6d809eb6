/*
 * Drives HttpUtils.getAcsResponseIfRetry with a scripted client that throws queued exceptions
 * before it answers. Call counts, request timeouts, elapsed time and captured log lines show which
 * failures get resent. Log lines are caught by a filter on the java.util.logging logger named
 * com.aliyun.Context, the name Context's logger uses. The filter is set before each test and
 * removed after it.
 */
package com.aliyun.utils;

import com.aliyuncs.AcsRequest;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.edas.model.v20170801.GetChangeOrderInfoRequest;
import com.aliyuncs.edas.model.v20170801.GetChangeOrderInfoResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AcsRetryTest {

    static class DeployRequest extends AcsRequest<DeployResponse> {
    }

    static class DeployResponse extends AcsResponse {
    }

    /** Throws the given failures in turn, then answers. */
    static class ScriptedClient implements IAcsClient {
        final AcsResponse answer;
        final Deque<ClientException> failures;
        int calls;

        ScriptedClient(AcsResponse answer, ClientException... failures) {
            this.answer = answer;
            // Copies the varargs into a queue, so failures are thrown in the order given. With no
            // failures the very first call answers.
            this.failures = new ArrayDeque<>(List.of(failures));
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends AcsResponse> T getAcsResponse(AcsRequest<T> request) throws ClientException {
            // Counts every call, including those that throw, so the tests can tell how many
            // attempts were made.
            calls++;
            if (!failures.isEmpty()) throw failures.poll();
            return (T) answer;
        }
    }

    private final Logger logger = Logger.getLogger("com.aliyun.Context");
    private final List<String> log = new ArrayList<>();

    /**
     * List.add returns true here, so the negated result rejects every record after its message has
     * been stored.
     */
    @BeforeEach
    void captureLog() {
        // records each line and keeps it off the console
        logger.setFilter(record -> !log.add(record.getMessage()));
    }

    @AfterEach
    void releaseLog() {
        // The logger is shared by name, so a filter left in place would keep filling the list of a
        // finished test instance.
        logger.setFilter(null);
    }

    private int loggedRequestNumber(int index) {
        // A request line must begin with request[N] = DeployRequest and a newline. lookingAt
        // anchors only the start, so the request dump after it is free text, and N is returned.
        Matcher m = Pattern.compile("request\\[(\\d+)] = DeployRequest\n").matcher(log.get(index));
        assertTrue(m.lookingAt(), log.get(index));
        return Integer.parseInt(m.group(1));
    }

    @Test
    void retriesAfterIoFailure() throws Exception {
        DeployResponse answer = new DeployResponse();
        ScriptedClient client = new ScriptedClient(answer, new ClientException("reset", new IOException("reset")));
        DeployRequest request = new DeployRequest();

        // One failure with an IOException cause comes first, then the answer, and the second
        // attempt's result is returned as the same object.
        assertSame(answer, HttpUtils.getAcsResponseIfRetry(client, request));

        assertEquals(2, client.calls);
        // After the retry, both timeouts on the request object are expected to be 5000.
        assertEquals(5000, request.getSysConnectTimeout());
        assertEquals(5000, request.getSysReadTimeout());
        assertEquals(2, log.size());
        loggedRequestNumber(0);
        // The dump still shows sysConnectTimeout as null while the request ends with 5000, so the
        // request was logged before its timeouts were set.
        assertTrue(log.get(0).contains("\"sysConnectTimeout\" : null"), log.get(0));
        assertTrue(log.get(1).startsWith("DeployRequest error retryCount(1)"), log.get(1));
    }

    @Test
    void rethrowsClientFailureWithoutIoCause() {
        // With a null cause, the ClientException is not retried: the same object is rethrown after
        // a single call.
        ClientException failure = new ClientException("bad signature", null);
        ScriptedClient client = new ScriptedClient(new DeployResponse(), failure);

        assertSame(failure, assertThrows(ClientException.class, () -> HttpUtils.getAcsResponseIfRetry(client, new DeployRequest())));
        assertEquals(1, client.calls);
    }

    @Test
    void resendsOnlyAfterRetryableServerErrors() throws Exception {
        DeployResponse answer = new DeployResponse();
        ScriptedClient client = new ScriptedClient(answer, new ServerException("503", "unavailable"));

        // The timing brackets the wait before the resend: from start to return it must take at
        // least 3000 ms and less than 6000 ms.
        long start = System.currentTimeMillis();
        assertSame(answer, HttpUtils.getAcsResponseIfRetry(client, new DeployRequest()));
        long elapsed = System.currentTimeMillis() - start;

        assertEquals(2, client.calls);
        assertTrue(elapsed >= 3000 && elapsed < 6000, "elapsed " + elapsed);
        // Unlike the I/O case, the server-error line reports retryCount(0) on the first failure.
        assertTrue(log.get(1).startsWith("DeployRequest server error retryCount(0)"), log.get(1));

        // An InvalidParameter error is expected to come back at once as the same exception, after
        // one call.
        ServerException badParameter = new ServerException("InvalidParameter", "bad parameter");
        ScriptedClient rejecting = new ScriptedClient(answer, badParameter);
        assertSame(badParameter, assertThrows(ServerException.class, () -> HttpUtils.getAcsResponseIfRetry(rejecting, new DeployRequest())));
        assertEquals(1, rejecting.calls);
    }

    @Test
    void changeOrderInfoRequestIsNotLogged() throws Exception {
        // The two DeployRequest calls are the only ones logged. Their numbers follow one another,
        // so the change-order request between them takes no number either.
        HttpUtils.getAcsResponseIfRetry(new ScriptedClient(new DeployResponse()), new DeployRequest());
        GetChangeOrderInfoResponse answer = new GetChangeOrderInfoResponse();
        assertSame(answer, HttpUtils.getAcsResponseIfRetry(new ScriptedClient(answer), new GetChangeOrderInfoRequest()));
        HttpUtils.getAcsResponseIfRetry(new ScriptedClient(new DeployResponse()), new DeployRequest());

        assertEquals(2, log.size());
        assertEquals(loggedRequestNumber(0) + 1, loggedRequestNumber(1));
    }
}
