package cn.lorleto.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/** Screenshot and view-tree helpers shared by the tests and the AppLauncher. */
public final class Screens {
    private Screens() {}

    public static File dir() {
        return new File(System.getProperty("screenshot.dir", "target/screenshots"));
    }

    /** Draws the window's decor view into a bitmap and writes it as PNG. */
    public static File save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(dir(), name).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    /** Counts distinct colours (decoded on the JVM side, outside Android) to tell a real render from a blank one. */
    public static int distinctColours(File png) throws Exception {
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(png);
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < img.getHeight(); y += 3)
            for (int x = 0; x < img.getWidth(); x += 3) colours.add(img.getRGB(x, y));
        return colours.size();
    }

    /** The first view on screen whose text is text, or null. */
    public static View find(View v, String text) {
        return find(v, text, true);
    }

    /** The first shown view whose text is text, in sight or (inSight false) held out of sight by a parent, or null. */
    public static View find(View v, String text, boolean inSight) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
                && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()) == inSight) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, inSight);
                if (f != null) return f;
            }
        return null;
    }

    /** Clicks v, or its nearest clickable parent (a tab's label is inside the clickable tab). */
    public static void click(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** One line per view: indentation, class, id name, text, bounds. */
    public static String tree(View v) {
        StringBuilder sb = new StringBuilder();
        tree(v, 0, sb);
        return sb.toString();
    }

    private static void tree(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (Exception e) { sb.append(" #").append(Integer.toHexString(v.getId())); }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        sb.append(" [").append(xy[0]).append(',').append(xy[1]).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), depth + 1, sb);
    }
}
