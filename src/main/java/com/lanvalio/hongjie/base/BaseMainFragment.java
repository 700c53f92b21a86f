package com.lanvalio.hongjie.base;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the app's screens: a fragment in the activity's navigation stack.
 */
public abstract class BaseMainFragment extends SupportFragment {
}
