/*
 * Abstract base activity that combines swipe-to-go-back support with lifecycle bookkeeping.
 * onCreate may redirect to MainActivity when AppConstants.pendingCode is -1; otherwise it styles
 * the status bar and creates a SwipeBackHelper, which onPostCreate, findViewById and
 * getSwipeBackLayout then rely on. Subscriptions passed to addDisposable are kept in one
 * CompositeDisposable and cleared in onDestroy, while pause and resume are reported to
 * MobclickAgent.
 */
package cn.lorleto.core.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.lorleto.core.R;
import cn.lorleto.core.base.swipeback.SwipeBackHelper;
import cn.lorleto.core.base.swipeback.SwipeBackLayout;
import cn.lorleto.core.base.swipeback.SwipeBackUtil;
import cn.lorleto.core.base.swipeback.SwipeBackable;
import cn.lorleto.core.common.consts.AppConstants;
import cn.lorleto.core.common.util.StatusBarUtil;
import cn.lorleto.core.main.MainActivity;

import com.qmuiteam.qmui.util.n_2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * <p>
 * Activity基类
 * </p>
 */
public abstract class BaseSwipeBackActivity extends AppCompatActivity implements SwipeBackable {
    /**
     * clear() in onDestroy disposes every held subscription but leaves this container usable.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Created in onCreate, so it stays null before that and when onCreate redirects early; the
	 * swipe methods below depend on onCreate having finished normally.
	 */
	private SwipeBackHelper swipeBackHelper;

    /**
     * Opens the main screen and finishes this one, so back navigation does not return here.
     */
    private void backToMain(){
		MainActivity.Companion.start(this);
		finish();
    }

	@Override
	public void initSwipeBack() {
		SwipeBackUtil.attachTo(this);
		getSwipeBackLayout().initGesture();
	}

	@Override
	public View findViewById(int id) {
		// The helper's lookup is used only when the activity's own view tree has no match and the
		// helper already exists.
		View originView = super.findViewById(id);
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
		PushAgent.getInstance(this).onAppStart();
        // A pendingCode of -1 sends the user to MainActivity and skips all remaining setup,
        // including creating swipeBackHelper.
        if(AppConstants.pendingCode == -1){
            backToMain();
            return;
        }
        // Subclasses return true from isLightStatusBar to take the n_2.u branch instead of the
        // gray status-bar color.
        if(isLightStatusBar()){
            n_2.u(this);
        }else{
            StatusBarUtil.setStatusBarColor(this, R.color.colorGrayTitleBar);
        }
        n_2.o(this);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.init();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
		swipeBackHelper.onPostCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 添加Http请求到管理器中，该请求将会在Activity的onDestroy()方法中时自动取消.
     * @param disposable
     */
    public void addDisposable(@Nullable Disposable disposable){
        // Null is ignored, so callers can pass a possibly absent subscription directly.
        if(disposable == null) return;
        disposables.add(disposable);
    }

    /**
     * The default of false gives the status bar R.color.colorGrayTitleBar; override to change it.
     */
    protected boolean isLightStatusBar(){
        return false;
    }
}
