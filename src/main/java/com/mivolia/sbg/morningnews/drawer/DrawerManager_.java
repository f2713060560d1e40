/*
 * Wires a DrawerManager to its context and injection points. getInstance_ builds a new instance,
 * and init_ fills the root-context fields by type checks, creates the DAO and bus beans, and
 * registers for view changes. Once the host's views are available, onViewChanged looks up the
 * drawer layout and then calls init. loadDrawerItems is overridden to run the parent's work on the
 * background executor. notifyOnUiThread is overridden to post the parent's work to the main-thread
 * Handler, which keeps loading off the UI thread and adapter updates on it.
 */
package com.mivolia.sbg.morningnews.drawer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.bean.MyBus_;
import com.mivolia.sbg.morningnews.dao.NavigationDao_;
import com.mivolia.sbg.morningnews.model.Navigation;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DrawerManager_
        extends DrawerManager
        implements OnViewChangedListener {

    private Context context_;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private DrawerManager_(Context context) {
        context_ = context;
        init_();
    }

    public static DrawerManager_ getInstance_(Context context) {
        // Each call returns a new, separately initialized instance.
        return new DrawerManager_(context);
    }

    private void init_() {

        // Registers so that onViewChanged is called once the host's views can be looked up.
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        // Each type check is independent. A context that fails one check only logs a warning, and
        // that field keeps its previous value.
        if (context_ instanceof Activity) {
            mActivity = ((Activity) context_);
        } else {
            Log.w("DrawerManager_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
        if (context_ instanceof SherlockFragmentActivity) {
            mSherlockFragmentActivity = ((SherlockFragmentActivity) context_);
        } else {
            Log.w("DrawerManager_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext SherlockFragmentActivity won't be populated");
        }
        if (context_ instanceof SherlockActivity) {
            mSherlockActivity = ((SherlockActivity) context_);
        } else {
            Log.w("DrawerManager_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext SherlockActivity won't be populated");
        }
        mNavigationDao = NavigationDao_.getInstance_(context_);
        mBus = MyBus_.getInstance_(context_);
    }

    /**
     * Re-runs init_ against the new context. Fields whose type check fails are not cleared and
     * keep the old context's values.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // mDrawer must be assigned before init, because init calls findViewById on it.
        mDrawer = ((DrawerLayout) hasViews.findViewById(R.id.drawer_layout));
        init();
    }

    @Override
    public void notifyOnUiThread(final List<Navigation> drawerItems) {
        // Always posts, even from the main thread, so the parent method runs on a later loop pass.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                DrawerManager_.super.notifyOnUiThread(drawerItems);
            }
        });
    }

    @Override
    public void loadDrawerItems() {
        // Submitted with a zero delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    DrawerManager_.super.loadDrawerItems();
                } catch (Throwable e) {
                    // Exceptions go to the default uncaught-exception handler instead of being
                    // dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
