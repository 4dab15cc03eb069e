package cn.lorleto.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.test.core.app.ApplicationProvider;
import cn.lorleto.stubserver.StubServer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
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
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the server stand-in, then the app's LAUNCHER activity (from AndroidManifest.xml) in a Robolectric
 * sandbox, and drives it from stdin. It follows the activities the app starts (the one below is paused and
 * stopped, and restarted when the top one finishes). Commands:
 *   tree | click <id-name or text> | type <id-name> <text> | grant | deny | back | shot [name.png] | quit
 * `grant`/`deny` answer the app's pending system permission request; each toast shown is printed. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int toasts;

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
        open(launch, null);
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
                    case "back": back(); settle(); System.out.println("ok"); break;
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

    /** The window on top: a showing dialog or popup of the top activity (a dialog goes with its screen), else the activity's. */
    private View root() {
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        PopupWindow p = popup();
        if (p != null) return p.getContentView().getRootView();
        return top().getWindow().getDecorView();
    }

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && owner(shown.get(i).getContext()) == top()) return shown.get(i);
        return null;
    }

    private PopupWindow popup() {
        PopupWindow p = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        return p != null && p.isShowing() && owner(p.getContentView().getContext()) == top() ? p : null;
    }

    private static Context owner(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    /** The back key goes to the focused window: a dialog (a cancelable one closes), a focusable popup, else the screen. */
    private void back() {
        PopupWindow p = popup();
        View w = dialog() != null || p != null && p.isFocusable() ? root() : top().getWindow().getDecorView();
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void show() { System.out.print(Screens.tree(root())); }

    /**
     * Opens the screen over the top one, which is paused and stopped; one started for a result knows its caller.
     * A single-task screen (or one asked for with CLEAR_TOP) already open gets the intent, and those over it finish.
     */
    private void open(Intent intent, ComponentName caller) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty() && (top().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0))
            for (ActivityController<? extends Activity> c : stack)
                if (c.get().getClass() == cls) {
                    for (ActivityController<? extends Activity> over : stack) if (over != c) over.get().finish(); else break;
                    c.newIntent(intent);
                    return;
                }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.peek().pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent);
        shadowOf(next.get()).setCallingActivity(caller);
        stack.push(next.setup());
        if (below != null) below.stop();
    }

    /**
     * Runs the main looper, also for the answers of the server calls under way (a while), then opens
     * what the top activity started and drops what finished.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 10; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
            ShadowActivity top = shadowOf(top());
            ShadowActivity.IntentForResult forResult = top.getNextStartedActivityForResult();
            Intent next = top.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(top().getPackageName())) {
                open(next, forResult.requestCode >= 0 ? top().getComponentName() : null);
                continue;
            } else if (next != null) {
                System.out.println("(outside the app: " + next + ")");
            }
            if (top().isFinishing() && stack.size() > 0) {
                ActivityController<? extends Activity> gone = stack.pop().pause();
                Deque<ActivityController<? extends Activity>> done = new ArrayDeque<>();
                while (!stack.isEmpty() && top().isFinishing()) done.push(stack.pop().destroy());
                done.add(gone);
                if (stack.isEmpty()) { System.out.println("(the app closed)"); System.exit(0); }
                // the screen below comes back; the finished ones it started for a result (the scan) give it, lowest first
                stack.peek().restart();
                for (ActivityController<? extends Activity> d : done)
                    if (top().getComponentName().equals(d.get().getCallingActivity()))
                        shadowOf(top()).receiveResult(d.getIntent(), shadowOf(d.get()).getResultCode(), shadowOf(d.get()).getResultIntent());
                stack.peek().resume();
                gone.stop().destroy();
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

    /** Prints the toasts shown since the last prompt, a line each (a toast with its own view: the texts in it). */
    private String prompt(BufferedReader in) throws Exception {
        List<Toast> shown = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            Toast t = shown.get(toasts);
            if (shown.indexOf(t) < toasts) continue; // shown again (a long toast), still the same one
            View v = t.getView();
            System.out.println("toast: " + (v == null ? ReflectionHelpers.getField(shadowOf(t), "text") : texts(v)).toString().trim());
        }
        System.out.print("> ");
        System.out.flush();
        return in.readLine();
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Where a list's rows not bound yet are: past its end. */
    private static final Rect PAST_END = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

    /**
     * By id (a shown view), or the view on screen with that text; where none is in sight, one that a scrolling parent holds out
     * of sight is dragged into sight as a user does (rows a list has not bound yet: a list in sight, a drag at a time).
     */
    private static View find(View v, String key, Context ctx) {
        View byId = shown(v, ctx.getResources().getIdentifier(key, "id", ctx.getPackageName()));
        if (byId != null) return byId;
        for (int step = 0; step < 30; step++) {
            View f = Screens.find(v, key), s;
            if (f != null) return f;
            Rect in = new Rect(), out = new Rect(PAST_END);
            if ((f = Screens.find(v, key, false)) != null) {
                int[] xy = new int[2];
                f.getLocationInWindow(xy);
                out.set(xy[0], xy[1], xy[0] + f.getWidth(), xy[1] + f.getHeight());
                for (s = f; s != null && !scrolls(s, in, out); s = s.getParent() instanceof View ? (View) s.getParent() : null) { }
            } else if ((s = list(v)) != null) s.getGlobalVisibleRect(in);
            if (s == null) return null;
            int dx = way(out.left, out.right, in.left, in.right), dy = way(out.top, out.bottom, in.top, in.bottom);
            drag(v, in, dx != 0 && s.canScrollHorizontally(dx) ? dx * in.width() / 2 : 0, dy != 0 && s.canScrollVertically(dy) ? dy * in.height() / 2 : 0);
        }
        return null;
    }

    /** The first shown view of that id (a gone or hidden one no user reaches), or null. */
    private static View shown(View v, int id) {
        if (id != 0 && v.getId() == id && v.isShown()) return v;
        if (id != 0 && v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        return null;
    }

    /** Whether s, in sight and no pager, scrolls towards out; in is set to where s is in sight. */
    private static boolean scrolls(View s, Rect in, Rect out) {
        if (s instanceof androidx.viewpager.widget.ViewPager || s.getParent() instanceof ViewPager2 || !s.getGlobalVisibleRect(in)) return false;
        int dx = way(out.left, out.right, in.left, in.right), dy = way(out.top, out.bottom, in.top, in.bottom);
        return dx != 0 && s.canScrollHorizontally(dx) || dy != 0 && s.canScrollVertically(dy);
    }

    /** 1 where from..to lies past inFrom..inTo, -1 before it, else 0. */
    private static int way(int from, int to, int inFrom, int inTo) { return to > inTo ? 1 : from < inFrom ? -1 : 0; }

    /** The first list in sight that scrolls on. */
    private static View list(View v) {
        if (v instanceof RecyclerView && v.isShown() && scrolls(v, new Rect(), PAST_END)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** A finger on the middle of in moves the content by (dx, dy), slowly and rests before it lifts (no fling). */
    private static void drag(View root, Rect in, int dx, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = in.exactCenterX() + dx / 2f, y = in.exactCenterY() + dy / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 15; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x - dx * Math.min(i, 10) / 10f, y - dy * Math.min(i, 10) / 10f, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x - dx, y - dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
