package jp.daldalor.iqon.logs;

import jp.daldalor.iqon.libs.RetrofitApiClient;

/**
 * Client of the log collector, on the API host: OutSendLog posts each buffered batch through it.
 */
public class SendLogApiClient {

    private final SendLogService sendLogService =
            new RetrofitApiClient.Builder().withGson().build().createService(SendLogService.class);

    public SendLogService getSendLogService() {
        return sendLogService;
    }
}
