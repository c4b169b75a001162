/*
 * Buffered Puree output that uploads batches of logs through SendLogService. Puree buffers logs
 * and calls emit with a JSON array at each flush; emit sends the whole array as one JSON string
 * and reports the HTTP outcome back through AsyncResult, which Puree uses to settle that batch.
 */
package jp.daldalor.iqon.logs;

import android.support.annotation.NonNull;

import com.cookpad.puree.async.AsyncResult;
import com.cookpad.puree.outputs.OutputConfiguration;
import com.cookpad.puree.outputs.PureeBufferedOutput;
import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OutSendLog extends PureeBufferedOutput {
    /**
     * Single client shared by every instance, created when the class loads.
     */
    private static final SendLogApiClient CLIENT = new SendLogApiClient();

    @Override
    @NonNull
    public String type() {
        return "out_send_log";
    }

    @Override
    @NonNull
    public OutputConfiguration configure(OutputConfiguration conf) {
        // 60000 ms, so buffered logs are flushed once a minute.
        conf.setFlushIntervalMillis(60000);
        return conf;
    }

    @Override
    public void emit(JsonArray logs, final AsyncResult asyncResult) {
        CLIENT.getSendLogService().request(logs.toString()).enqueue(new Callback<SendLogResponse>() {
            @Override
            public void onResponse(Call<SendLogResponse> call, Response<SendLogResponse> response) {
                // Only a 2xx status counts as success; any other status, or a network error in
                // onFailure, fails the batch.
                if (response.isSuccessful()) {
                    asyncResult.success();
                } else {
                    asyncResult.fail();
                }
            }

            @Override
            public void onFailure(Call<SendLogResponse> call, Throwable t) {
                asyncResult.fail();
            }
        });
    }
}
