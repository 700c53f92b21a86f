/*
 * Loads massage time between a week's first day and now, both as longs. The Presenter has
 * onSuccess and onError, and the View has loadSqlMassageTime.
 */
package com.lanvalio.hongjie.mvp.contract;

public interface WeekMassageRecordContract {
    interface Model {

        void loadMassageTime(long firstDayOfWeek, long now);
    }

    interface View {
        void loadSqlMassageTime();
    }

    interface Presenter {
        void loadMassageTime(long firstDayOfWeek, long now);

        void onSuccess();

        void onError();
    }
}
