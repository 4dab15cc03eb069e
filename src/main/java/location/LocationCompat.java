package location;

import android.location.LocationManager;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Compatibility class for using {@link LocationManager} APIs introduced in
 * newer versions of the platform.
 */
public final class LocationCompat {

    private LocationCompat() {
        // This class is non-instantiable.
    }

    /**
     * A compatibility wrapper for
     * {@link LocationManager#isLocationEnabled()} that can be used on all
     * Android versions.
     *
     * @param manager The {@link LocationManager} service in the system.
     * @return {@code true} if device location mode is on and {@code false} otherwise.
     */
    public static boolean isLocationEnabled(@NonNull LocationManager manager) {
        // isLocationEnabled() exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }

        // Older versions count location as on when either the network or the GPS provider is
        // enabled.
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
