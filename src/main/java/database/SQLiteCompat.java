package database;

import android.database.sqlite.SQLiteCursor;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Compatibility class for using the SQLite APIs introduced in newer versions
 * of the platform.
 */
public final class SQLiteCompat {

    private SQLiteCompat() {
        // This class is non-instantiable.
    }

    /**
     * Calls {@link SQLiteCursor#setFillWindowForwardOnly(boolean)} if running
     * on API >= 28. Otherwise this function does nothing.
     *
     * @param cursor The cursor.
     * @param enabled True to enable forward-only filling behavior.
     */
    public static void setFillWindowForwardOnly(@NonNull SQLiteCursor cursor,
            boolean enabled) {
        // The wrapped method exists only from API 28, so the guard keeps older devices from
        // failing on a missing method; there the cursor keeps its default filling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cursor.setFillWindowForwardOnly(enabled);
        }
    }
}
