/*
 * Pages inflate their layout without attaching it, and initViews runs from onViewCreated, so views
 * can be looked up there. EventBus registration happens only on request, is guarded against
 * registering twice, and is undone when the view is destroyed. checkBeforeEdit and
 * checkBeforeBackgroundChange both just call onActionReady, an empty hook that subclasses can
 * override.
 */
package com.ixlarel.alsfw.zhaopian.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the pages: inflates getLayoutId(), then calls initViews() once the view exists.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext stays null until the fragment is attached.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Registers this page for events until its view is destroyed.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    protected void onActionReady() {
    }

    protected void checkBeforeEdit() {
        onActionReady();
    }

    protected void checkBeforeBackgroundChange() {
        onActionReady();
    }
}
