/*
 * Base fragment that inflates the layout given by getLayoutRes, then calls setupViews once the
 * view exists. Because setupViews runs from onViewCreated, subclasses can use getCachedView there.
 * On attach, it sets the activity title from getCount(), which subclasses return as a string
 * resource id. It also provides a Handler for posted work; all pending callbacks are dropped in
 * onDestroyView before the view cache is cleared.
 */
package com.meldaro.diaries.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldaro.diaries.components.callbacks.Countable;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment implements Countable {

    private HashMap viewCache;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();

    public abstract int getLayoutRes();

    public abstract void setupViews();

    protected final Handler getHandler() {
        return handler;
    }

    // Looks up a view of the fragment's root once and keeps it for later calls
    public View getCachedView(@IdRes int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View)viewCache.get(id);
        // A missing view is cached as null but still searched again, because null fails this
        // check.
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            } else {
                view = root.findViewById(id);
                viewCache.put(id, view);
            }
        }
        return view;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // getCount() is used as a string resource id, e.g. R.string.navigation_menu_feedback
            // in FeedbackFragment.
            activity.setTitle(getCount());
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupViews();
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message, so nothing posted runs against
        // the destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        clearViewCache();
    }
}
