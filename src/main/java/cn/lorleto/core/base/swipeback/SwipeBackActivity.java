/*
 * Minimal activity that adds swipe-back support. onCreate builds and initializes a
 * SwipeBackHelper, onPostCreate forwards to it, and findViewById falls back to the helper when the
 * normal lookup finds nothing. getSwipeBackLayout and setSwipeEnabled need onCreate to have run
 * first.
 */
package cn.lorleto.core.base.swipeback;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity implements SwipeBackable {
	private SwipeBackHelper swipeBackHelper;

	@Override
	public void initSwipeBack() {
		SwipeBackUtil.attachTo(this);
		getSwipeBackLayout().initGesture();
	}

	@Override
	public View findViewById(int id) {
		View originView = super.findViewById(id);
		// The null check on the helper covers lookups made before onCreate creates it.
		if (originView == null){
			if (null != swipeBackHelper){
				return swipeBackHelper.findViewById(id);
			}
		}
		return originView;
	}

	@Override
	public void setSwipeEnabled(boolean isEnable) {
		getSwipeBackLayout().setEnableGesture(isEnable);
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackHelper.getSwipeBackLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeBackHelper = new SwipeBackHelper(this);
		swipeBackHelper.init();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		swipeBackHelper.onPostCreate();
	}
}
