package cn.lorleto.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import androidx.test.core.app.ApplicationProvider;
import cn.lorleto.stubserver.StubServer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the server stand-in, then the app's LAUNCHER activity (from AndroidManifest.xml) in a Robolectric
 * sandbox, and drives it from stdin. It follows the activities the app starts (and goes back to the one
 * below when the top one finishes). Commands:
 *   tree | click <id-name or text> | type <id-name> <text> | grant | deny | back | shot [name.png] | quit
 * `grant`/`deny` answer the app's pending system permission request. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        StubServer server = TestServer.start();
        Context ctx = ApplicationProvider.getApplicationContext();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(ctx, ri.activityInfo.name);
        open(launch);
        System.out.println("server on 127.0.0.1:" + server.port() + "; started " + top().getClass().getName());
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int shots = 0;
        for (String line; (line = prompt(in)) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "": break;
                    case "quit": server.stop(); return;
                    case "tree": settle(); show(); break;
                    case "shot": System.out.println("screenshot: " + Screens.save(top(), w.length > 1 ? w[1] : "launcher-" + (++shots) + ".png")); break;
                    case "back": top().onBackPressed(); settle(); System.out.println("ok"); break;
                    case "grant": case "deny": answerPermissions(w[0].equals("grant")); settle(); System.out.println("ok"); break;
                    case "click": {
                        View v = w.length > 1 ? find(root(), line.trim().substring(6).trim(), ctx) : null;
                        if (v == null) { System.out.println("no such view"); break; }
                        Screens.click(v); settle();
                        System.out.println("clicked; now " + top().getClass().getSimpleName());
                        break;
                    }
                    case "type": {
                        View v = w.length > 2 ? find(root(), w[1], ctx) : null;
                        if (!(v instanceof EditText)) { System.out.println("no such field"); break; }
                        ((EditText) v).setText(w[2]); settle(); System.out.println("ok");
                        break;
                    }
                    default: System.out.println("commands: tree | click <id|text> | type <id> <text> | grant | deny | back | shot [file.png] | quit");
                }
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        server.stop();
    }

    private Activity top() { return stack.peek().get(); }

    /** The window on top: a showing dialog or popup, else the top activity's. */
    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && !ownerFinished(d)) return d.getWindow().getDecorView();
        PopupWindow p = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        if (p != null && p.isShowing()) return p.getContentView().getRootView();
        return top().getWindow().getDecorView();
    }

    /** A dialog of a screen that finished goes with that screen's window (QMUI's dialogs won't dismiss then). */
    private static boolean ownerFinished(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity && ((Activity) c).isFinishing();
    }

    private void show() { System.out.print(Screens.tree(root())); }

    private void open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /**
     * Runs the main looper, also for the answers of the server calls under way (a while), then opens
     * what the top activity started and drops what finished.
     */
    private void settle() throws ClassNotFoundException {
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 10; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
            ShadowActivity top = shadowOf(top());
            Intent next = top.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(top().getPackageName())) {
                open(next);
                continue;
            } else if (next != null) {
                System.out.println("(outside the app: " + next + ")");
            }
            if (top().isFinishing() && stack.size() > 0) {
                ShadowActivity done = shadowOf(top());
                Intent request = stack.peek().getIntent();
                stack.pop().pause().stop().destroy();
                if (stack.isEmpty()) { System.out.println("(the app closed)"); System.exit(0); }
                // a screen started for a result (the scan) hands it back
                try { shadowOf(top()).receiveResult(request, done.getResultCode(), done.getResultIntent()); }
                catch (RuntimeException notForResult) { }
                stack.peek().resume();
                continue;
            }
            // nothing draws here by itself: a frame each 100 ms lets scrolls under way (a pager's page) go on
            for (int f = 0; f < 7; f++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                View root = root();
                if (root.getWidth() > 0) root.draw(new android.graphics.Canvas(
                        android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            }
            if (shadowOf(top()).peekNextStartedActivity() == null && !top().isFinishing()) return;
        }
    }

    private void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest req = shadowOf(top()).getLastRequestedPermission();
        if (req == null) { System.out.println("no permission request"); return; }
        if (grant) shadowOf(top().getApplication()).grantPermissions(req.requestedPermissions);
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        top().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    private static String prompt(BufferedReader in) throws Exception {
        System.out.print("> ");
        System.out.flush();
        return in.readLine();
    }

    private static View find(View v, String key, Context ctx) {
        int id = ctx.getResources().getIdentifier(key, "id", ctx.getPackageName());
        if (id != 0 && v.findViewById(id) != null) return v.findViewById(id);
        return Screens.find(v, key);
    }
}
