/*
 * Reads the settings JSON file named by the first argument into a DefaultConfigBean, sends two
 * cloud requests through HttpUtils.getAcsResponseIfRetry, and then posts a JSON status and a
 * plain-text status to the webhook URL given as the second argument. Both requests share one
 * LocalClient, whose one-shot failure flag is shared state. So only the first attempt of the
 * deploy request meets the broken-connection failure, and the change-order request is answered on
 * its first call.
 */
import com.aliyun.bean.config.DefaultConfigBean;
import com.aliyun.utils.HttpUtils;
import com.aliyuncs.AcsRequest;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.edas.model.v20170801.GetChangeOrderInfoRequest;
import com.aliyuncs.exceptions.ClientException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;

/**
 * Runs the library's three jobs: Example <settings.json> <webhook url>
 */
public class Example {

    public static class DeployRequest extends AcsRequest<DeployResponse> {
        /**
         * Carries the app id from the settings, but LocalClient builds its answer from the
         * request's type argument alone, so this value does not change the response.
         */
        private final String appId;

        DeployRequest(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }

    public static class DeployResponse extends AcsResponse {
    }

    /** The caller's client: fails once as a broken connection would, then answers every request. */
    static class LocalClient implements IAcsClient {
        /**
         * Starts false, so the first call on this client throws. It is never reset, so every later
         * call on the same instance answers.
         */
        private boolean failed;

        @Override
        @SuppressWarnings("unchecked")
        public <T extends AcsResponse> T getAcsResponse(AcsRequest<T> request) throws ClientException {
            if (!failed) {
                failed = true;
                // The IOException cause makes this look like a broken connection, which the retry
                // tests expect getAcsResponseIfRetry to resend.
                throw new ClientException("connection reset", new IOException("connection reset"));
            }
            try {
                // Reads T from the request class's direct generic superclass. For DeployRequest
                // that is AcsRequest<DeployResponse>, so a DeployResponse is built with its
                // no-argument constructor. This needs the request class to extend a parameterized
                // AcsRequest directly.
                ParameterizedType type = (ParameterizedType) request.getClass().getGenericSuperclass();
                return (T) ((Class<?>) type.getActualTypeArguments()[0]).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new ClientException("cannot build the response", e);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // The settings file must have an app section, because getApp() is dereferenced three times
        // below without a null check.
        DefaultConfigBean config = new ObjectMapper().readValue(new File(args[0]), DefaultConfigBean.class);
        System.out.println(config);

        IAcsClient client = new LocalClient();
        AcsResponse deploy = HttpUtils.getAcsResponseIfRetry(client, new DeployRequest(config.getApp().getAppId()));
        System.out.println("answer: " + deploy.getClass().getSimpleName());
        // Reuses the client after its failure has been spent, so this call succeeds at once.
        AcsResponse changeOrder = HttpUtils.getAcsResponseIfRetry(client, new GetChangeOrderInfoRequest());
        System.out.println("answer: " + changeOrder.getClass().getSimpleName());

        // Both posts go to the same args[1] URL, one as JSON and one as plain text; the webhook
        // test expects each to carry its matching content type.
        HttpUtils.postJson(args[1], "{\"appId\":\"" + config.getApp().getAppId() + "\",\"status\":\"deployed\"}", 5000);
        HttpUtils.postPlainText(args[1], "app " + config.getApp().getAppId() + " deployed", 5000);
    }
}
