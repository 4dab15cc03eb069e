/*
 * Single callback that is told the refresh layout and its old and new RefreshState on each
 * transition.
 */
package app.refresh;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnStateChangedListener {
    /**
     * Lint flags calls from outside the library, its group or subclasses; nothing checks this at
     * runtime.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onStateChanged(@NonNull RefreshLayout refreshLayout,
                        @NonNull RefreshState oldState, @NonNull RefreshState newState);
}
