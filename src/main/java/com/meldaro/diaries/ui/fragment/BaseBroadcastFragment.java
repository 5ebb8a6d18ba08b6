/*
 * Runs the subclass's onDataChanged whenever a broadcast with the prolonged action arrives or
 * refresh() is called. The receiver is registered on the host activity in onAttach and
 * unregistered from the same activity in onDetach, so the two calls must stay paired. View lookups
 * are cached per id and the cache is emptied once the fragment's view is destroyed.
 */
package com.meldaro.diaries.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meldaro.diaries.components.callbacks.Refreshable;
import com.meldaro.diaries.util.constants.IntentKeys;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public abstract class BaseBroadcastFragment extends BaseFragment implements Refreshable {

    /**
     * Map from view id to found view; created lazily on the first lookup, never before.
     */
    private HashMap viewCache;

    public abstract void onDataChanged();

    @Override
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View)viewCache.get(id);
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

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Registration happens only if an activity is already available here; onDetach
            // unregisters from that same activity.
            activity.registerReceiver(receiver, new IntentFilter(IntentKeys.instance.getActionProlongedKey()));
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is gone so a recreated view is never served references to the
        // destroyed one.
        clearViewCache();
    }

    @Override
    public void onDetach() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Mirrors the registration in onAttach.
            activity.unregisterReceiver(receiver);
        }
        super.onDetach();
    }

    @Override
    public void refresh() {
        onDataChanged();
    }

    /**
     * Initialised at construction, so the same instance exists for both register and unregister;
     * the intent's contents are ignored and any matching broadcast just triggers onDataChanged.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDataChanged();
        }
    };

}
