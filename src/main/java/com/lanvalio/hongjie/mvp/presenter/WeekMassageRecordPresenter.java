package com.lanvalio.hongjie.mvp.presenter;

import com.lanvalio.hongjie.mvp.contract.WeekMassageRecordContract;
import com.lanvalio.hongjie.mvp.model.WeekMassageRecordModel;

/**
 * Loads a week's sessions from the server into the local database, then lets the view draw the
 * week from the database; on a failed load the view draws what the database already holds.
 */
public class WeekMassageRecordPresenter implements WeekMassageRecordContract.Presenter {

    private WeekMassageRecordContract.View mView;
    private WeekMassageRecordContract.Model mModel;

    public WeekMassageRecordPresenter(WeekMassageRecordContract.View view) {
        this.mView = view;
        this.mModel = new WeekMassageRecordModel(this);
    }

    @Override
    public void loadMassageTime(long firstDayOfWeek, long now) {
        mModel.loadMassageTime(firstDayOfWeek, now);
    }

    @Override
    public void onSuccess() {
        // The model calls this once the week is stored, so the view reads the fresh rows from the
        // database.
        mView.loadSqlMassageTime();
    }

    @Override
    public void onError() {
        // A failed load also redraws from the database, so the view shows the sessions already
        // stored there.
        mView.loadSqlMassageTime();
    }
}
