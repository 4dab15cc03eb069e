package cn.lorleto.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import cn.lorleto.core.common.preferences.SpHelper;
import cn.lorleto.core.data.LoginResponse;
import cn.lorleto.core.data.api.UserApi;
import cn.lorleto.core.manager.UserManager2;
import cn.lorleto.stubserver.StubServer;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in once, on the port of the app's api_base_url setting; logs members in. */
public final class TestServer {
    private static StubServer server;

    private TestServer() {}

    public static synchronized StubServer start() {
        if (server == null) {
            Context ctx = ApplicationProvider.getApplicationContext();
            server = StubServer.start(Uri.parse(ctx.getString(R.string.api_base_url)).getPort());
        }
        return server;
    }

    /**
     * The app's singletons outlive a test's application: start each test as a new install, logged out.
     */
    public static void resetApp() {
        SpHelper.Companion.getInstance().clear();
        UserManager2.Companion.getLazyInstance().setLoginResponse(null);
        UserManager2.Companion.getLazyInstance().setToken(null);
        UserManager2.Companion.getLazyInstance().setCurrentLocation(null);
    }

    /** Runs the main looper until done() holds (the app's calls answer on it), for 10 s at most. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the mobile in with the SMS code the server sent, through the app's UserApi, and keeps the session. */
    public static LoginResponse login(String mobile) {
        StubServer s = start();
        AtomicReference<Object> sent = new AtomicReference<>();
        UserApi.INSTANCE.getVerificationCode(mobile, "LOGIN").subscribe(sent::set, sent::set);
        waitFor(() -> sent.get() != null);
        AtomicReference<LoginResponse> login = new AtomicReference<>();
        UserApi.INSTANCE.loginBySms(mobile, s.lastCode(mobile)).subscribe(login::set);
        waitFor(() -> login.get() != null);
        UserManager2.Companion.getLazyInstance().saveLoginResponse(login.get());
        return login.get();
    }
}
