// Stand-in for the Fragmentation library (me.yokeyword.fragmentation): a support Fragment that keeps a
// stack of fragments in its container (start, startWithPop, pop, SINGLETASK), hosts tab children
// (loadMultipleRootFragment, showHideFragment) and tells each fragment when the user starts or stops
// seeing it (onLazyInitView, onSupportVisible/onSupportInvisible, onEnterAnimationEnd).
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class SupportFragment extends Fragment implements ISupportFragment {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected FragmentActivity _mActivity;

    /**
     * setUserVisibleHint is not followed here, so a resumed fragment in a ViewPager counts as
     * visible; Fragmentation also follows that hint.
     */
    private boolean mSupportVisible;
    private boolean mLazyInited;
    private boolean mEnterPosted;
    private Bundle mSavedState;
    private Bundle mNewBundle;
    private int mResultCode;
    private Bundle mResultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (FragmentActivity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSavedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && isParentVisible()) {
            dispatchSupportVisible(true);
        }
        // Shown without an animation: the enter "animation" ends once the fragment is on screen.
        if (!mEnterPosted) {
            mEnterPosted = true;
            MAIN.post(() -> {
                if (isAdded()) {
                    onEnterAnimationEnd(mSavedState);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchSupportVisible(!hidden && isResumed() && isParentVisible());
    }

    private boolean isParentVisible() {
        Fragment parent = getParentFragment();
        if (parent instanceof SupportFragment) {
            return ((SupportFragment) parent).mSupportVisible;
        }
        return parent == null || !parent.isHidden();
    }

    private void dispatchSupportVisible(boolean visible) {
        if (visible == mSupportVisible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInited) {
                mLazyInited = true;
                onLazyInitView(mSavedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (!isAdded()) {
            return;
        }
        // Children that are not resumed yet make themselves visible in their own onResume.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment && !child.isHidden() && (child.isResumed() || !visible)) {
                ((SupportFragment) child).dispatchSupportVisible(visible);
            }
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    @Override
    public void putNewBundle(Bundle newBundle) {
        mNewBundle = newBundle;
    }

    @Override
    public void onNewBundle(Bundle args) {
    }

    /**
     * Back pressed while this fragment is on top: true when handled here; false lets the activity
     * pop it, or finish when it is the last one.
     */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Keeps the result for the fragment that would start this one for a result (none does here).
     */
    @Override
    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, STANDARD);
    }

    /**
     * Puts toFragment on top of the stack this fragment is in, hiding the current top. With
     * SINGLETASK an instance already in the stack is brought back instead: the fragments above it
     * are removed and it gets onNewBundle with the bundle given to putNewBundle.
     */
    public void start(ISupportFragment toFragment, int launchMode) {
        FragmentManager fm = getFragmentManager();
        SupportFragment to = (SupportFragment) toFragment;
        List<SupportFragment> stack = stackOf(fm, getId());
        FragmentTransaction ft = fm.beginTransaction();
        // Only the same instance is found here; Fragmentation finds a fragment of the same class
        // in the stack and passes it the new fragment's arguments with its new bundle.
        if (launchMode == SINGLETASK && stack.contains(to)) {
            for (int i = stack.indexOf(to) + 1; i < stack.size(); i++) {
                ft.remove(stack.get(i));
            }
            commit(ft.show(to));
            Bundle newBundle = to.mNewBundle;
            to.mNewBundle = null;
            // Null when putNewBundle was not called; Fragmentation always passes a bundle.
            to.onNewBundle(newBundle);
            return;
        }
        if (!stack.isEmpty()) {
            ft.hide(stack.get(stack.size() - 1));
        }
        commit(ft.add(getId(), to, to.getClass().getName()));
    }

    /**
     * Replaces the top of the stack with toFragment; the fragment below stays hidden under it.
     */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentManager fm = getFragmentManager();
        List<SupportFragment> stack = stackOf(fm, getId());
        FragmentTransaction ft = fm.beginTransaction();
        if (!stack.isEmpty()) {
            ft.remove(stack.get(stack.size() - 1));
        }
        commit(ft.add(getId(), (Fragment) toFragment, toFragment.getClass().getName()));
    }

    public void pop() {
        popStack(getFragmentManager(), getId());
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return find(getFragmentManager(), fragmentClass);
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return find(getChildFragmentManager(), fragmentClass);
    }

    /**
     * Adds the fragments as children in containerId; only the one at showPosition is shown.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment f = (Fragment) toFragments[i];
            ft.add(containerId, f, f.getClass().getName());
            if (i != showPosition) {
                ft.hide(f);
            }
        }
        commit(ft);
    }

    /**
     * Shows the child showFragment and hides the child hideFragment.
     */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (hideFragment != null && hideFragment != showFragment) {
            ft.hide((Fragment) hideFragment);
        }
        commit(ft.show((Fragment) showFragment));
    }

    /**
     * The SupportFragments in containerId of fm (any container when 0), bottom first: the order in
     * which they were added.
     */
    static List<SupportFragment> stackOf(FragmentManager fm, int containerId) {
        List<SupportFragment> stack = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof SupportFragment && !f.isRemoving() && (containerId == 0 || f.getId() == containerId)) {
                stack.add((SupportFragment) f);
            }
        }
        return stack;
    }

    /**
     * Removes the top of the stack and shows the one below; does nothing with fewer than two.
     */
    static void popStack(FragmentManager fm, int containerId) {
        List<SupportFragment> stack = stackOf(fm, containerId);
        int n = stack.size();
        if (n > 1) {
            commit(fm.beginTransaction().remove(stack.get(n - 1)).show(stack.get(n - 2)));
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends ISupportFragment> T find(FragmentManager fm, Class<T> fragmentClass) {
        for (Fragment f : fm.getFragments()) {
            if (f != null && f.getClass() == fragmentClass && !f.isRemoving()) {
                return (T) f;
            }
        }
        return null;
    }

    /**
     * Runs the transaction at once; one asked for while the manager is running another (from a
     * lifecycle callback) runs right after it.
     */
    static void commit(FragmentTransaction ft) {
        try {
            ft.commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            ft.commitAllowingStateLoss();
        }
    }
}
