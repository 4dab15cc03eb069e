package cn.lorleto.core;

import android.content.Context;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;
import cn.lorleto.stubserver.StubServer;

/** Starts the server stand-in once, on the port of the app's api_base_url setting. */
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
}
