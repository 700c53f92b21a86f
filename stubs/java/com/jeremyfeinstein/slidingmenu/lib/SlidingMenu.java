// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): the open and close listener interfaces.
package com.jeremyfeinstein.slidingmenu.lib;

public class SlidingMenu {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }
}
