package com.dalmero.base.presenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalmero.base.account.ApiService;
import com.dalmero.base.account.UserPrefs;
import com.dalmero.base.bean.RegisterBody;
import com.dalmero.base.bean.RegisterResult;
import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.net.HttpHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import standin.AccountServer;

/** The presenters against the account server stand-in, each with a view that records what it is told. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected final List<String> calls = new ArrayList<>();
    protected final UserPrefs prefs = new UserPrefs();
    protected Activity activity;

    @Before
    public void startServer() {
        // as GameBaseApi.init sets it, with the server setting pointing at the stand-in
        ApiService.BASE_URL = AccountServer.start();
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A view of a contract that records each call with its arguments (active, on the test's activity). */
    @SuppressWarnings("unchecked")
    protected <T> T view(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "isActive":
                    return true;
                case "getHostActivity":
                    return activity;
                case "setPresenter":
                case "showLoading":
                case "hideLoading":
                    return null;
                case "hashCode":
                    return 0;
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return type.getSimpleName();
            }
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    /** Runs the main looper until a view has been told name, and gives that call with its arguments. */
    protected String await(String name) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : calls) {
                if (call.equals(name) || call.startsWith(name + "[")) {
                    calls.remove(call);
                    return call;
                }
            }
        }
        throw new AssertionError("no " + name + " in " + calls);
    }

    /** Registers a new user on the account server and keeps its session as a login does; gives the user's name. */
    protected String register(String pass) throws Exception {
        RegisterBody body = new RegisterBody();
        String user = "u" + UUID.randomUUID().toString().substring(0, 8);
        body.setUser(user);
        body.setPass(pass);
        RegisterResult.ResultBean result = HttpHelper.createApi(ApiService.RegisterApi.class, ApiService.BASE_URL)
                .register(body).execute().body().getResult();
        prefs.saveSession(result.getToken(), System.currentTimeMillis());
        prefs.saveUserId(result.getUid());
        return user;
    }
}
