/*
 * Retrofit calls onResponse or onFailure once per call, and both end in post, so subscribers get
 * exactly one of the two events, or none when that one is null. Subclasses hook onSuccess to
 * handle the body before the Query goes out.
 */
package app.social;

import com.garveno.client.utils.AnalyticsTracker;
import com.garveno.client.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import app.request.Command;
import app.request.Query;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns an API answer into an event: on a 2xx answer it runs {@link #onSuccess} and posts the
 * query; otherwise, and on a network failure, it reports the failure and posts the command.
 * Either event may be null, and is then not posted.
 */
public class ApiCallback<T> implements Callback<T> {
    private final Query query;
    private final Command command;

    public ApiCallback(Query query, Command command) {
        this.query = query;
        this.command = command;
    }

    /**
     * Runs on a 2xx answer before the query is posted; does nothing by default. Package-private,
     * as one override in PhotoSocialService is.
     */
    void onSuccess(T result) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A 404 answer takes the else branch: the failure is tracked with code 404 and no
        // throwable, and the Command is posted.
        if (response.isSuccessful()) {
            // response.body() is null for a 204 or 205 answer, so an override must accept null.
            onSuccess(response.body());
            post(query);
        } else {
            fail(call, response.code(), null);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // With no response there is no status code, so -1 is reported, as loadFeedPage does.
        fail(call, -1, t);
    }

    private void fail(Call<T> call, int code, Throwable t) {
        // Tracks the request's encoded path, the code, whether the device is connected at the time
        // of failure, and the throwable, which is null for an HTTP error.
        AnalyticsTracker.INSTANCE.trackApiFailure(
                call.request().url().encodedPath(), code, NetworkUtils.isConnected(), t);
        post(command);
    }

    private static void post(Object event) {
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }
}
