/*
 * Implements SlidingMenu open and close listeners with empty bodies, so subclasses override only
 * what they need.
 */
package com.lanvalio.hongjie.callback;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingOpenCloseListener implements SlidingMenu.OnOpenListener, SlidingMenu.OnCloseListener {
    @Override
    public void onOpen() {

    }

    @Override
    public void onClose() {

    }
}
