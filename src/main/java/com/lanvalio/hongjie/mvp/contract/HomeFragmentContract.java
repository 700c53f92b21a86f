/*
 * Only the View declares methods: a star count, a byte battery reading and today's massage time.
 */
package com.lanvalio.hongjie.mvp.contract;

public interface HomeFragmentContract {
    interface Model {

    }

    interface View {
        void setStart(int starCount);

        void setBatteryValue(byte battery);

        void setTodayMassageTime();
    }

    interface Presenter {

    }
}
