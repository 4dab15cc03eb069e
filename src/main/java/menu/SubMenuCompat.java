package menu;

import android.view.SubMenu;

import androidx.annotation.RestrictTo;
import androidx.core.internal.view.SupportMenu;

/**
 * An interface for accessing the properties of submenu.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface SubMenuCompat extends SupportMenu, SubMenu {
}
