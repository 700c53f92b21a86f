/*
 * A placeholder fragment that only inflates the fragment_empty layout.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;

public class EmptyFragment extends BaseMainFragment {

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without being attached to the container, as a fragment requires,
        // and nothing else is set up: no listeners, no arguments and no state.
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }
}
