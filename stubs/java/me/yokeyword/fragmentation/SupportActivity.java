// Stand-in for the Fragmentation library (me.yokeyword.fragmentation): an AppCompat activity that
// holds a stack of SupportFragments in one container and routes the back key through it.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

public class SupportActivity extends AppCompatActivity {
    private int mContainerId;

    /**
     * Puts the first fragment of the stack in containerId.
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        mContainerId = containerId;
        SupportFragment.commit(getSupportFragmentManager().beginTransaction()
                .add(containerId, (Fragment) toFragment, toFragment.getClass().getName()));
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportFragment.find(getSupportFragmentManager(), fragmentClass);
    }

    /**
     * The fragment on top of the stack, or null when there is none.
     */
    public ISupportFragment getTopFragment() {
        List<SupportFragment> stack = SupportFragment.stackOf(getSupportFragmentManager(), mContainerId);
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /**
     * The top fragment handles back first; if it does not, it is popped, or the activity finishes
     * when it is the only one.
     */
    public void onBackPressedSupport() {
        List<SupportFragment> stack = SupportFragment.stackOf(getSupportFragmentManager(), mContainerId);
        // Only the top fragment of this container is asked; Fragmentation asks the deepest visible
        // child first, then its parents.
        if (!stack.isEmpty() && stack.get(stack.size() - 1).onBackPressedSupport()) {
            return;
        }
        if (stack.size() > 1) {
            SupportFragment.popStack(getSupportFragmentManager(), mContainerId);
        } else {
            finish();
        }
    }
}
