// Stand-in for the Twitter SDK (com.twitter.sdk.android, Fabric 1.x): a sign-in and share service that can't run here.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import retrofit.http.GET;

import stubs.StandIn;

/**
 * Makes the app's REST service interfaces (retrofit 1 style: the last argument is a Callback).
 * The stand-in answers GET /1.1/users/show.json?user_id= with the account of stubs/signin.properties
 * when the id is its id; every other call fails.
 */
public class TwitterApiClient {

    private static final String USERS_SHOW = "/1.1/users/show.json";

    public TwitterApiClient(final TwitterSession session) {
    }

    protected <T> T getService(final Class<T> service) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(final Object proxy, final Method method, final Object[] args) {
                final GET get = method.getAnnotation(GET.class);
                final User user = get != null && USERS_SHOW.equals(get.value()) ? findUser((Long) args[0]) : null;
                @SuppressWarnings("unchecked")
                final Callback<Object> callback = (Callback<Object>) args[args.length - 1];
                StandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        if (user != null) {
                            callback.success(new Result<Object>(user));
                        } else {
                            callback.failure(new TwitterException("No answer for " + method.getName()));
                        }
                    }
                });
                return null;
            }
        }));
    }

    private static User findUser(final long userId) {
        final Properties account = StandIn.signInAccount();
        if (account == null || Long.parseLong(account.getProperty("id")) != userId) {
            return null;
        }
        return new User(userId, account.getProperty("name"), account.getProperty("screen_name"), account.getProperty("picture_url"));
    }
}
