// Stand-in for the Fragmentation library (me.yokeyword.fragmentation): the fragment type that its
// navigation calls take, with the launch-mode constants and the callbacks the navigation delivers.
package me.yokeyword.fragmentation;

import android.os.Bundle;

public interface ISupportFragment {
    int STANDARD = 0;
    int SINGLETASK = 2;

    void onLazyInitView(Bundle savedInstanceState);

    void onSupportVisible();

    void onSupportInvisible();

    void onEnterAnimationEnd(Bundle savedInstanceState);

    void putNewBundle(Bundle newBundle);

    void onNewBundle(Bundle args);

    boolean onBackPressedSupport();

    void setFragmentResult(int resultCode, Bundle bundle);
}
