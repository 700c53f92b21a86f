package com.lanvalio.hongjie.mvp.contract;

import com.lanvalio.hongjie.bean.AllHistoryBean;

import java.util.List;

/**
 * MVP contract for the history tab.
 */
public interface MainSecondTabContract {
    interface Model {

    }

    interface View {
        /**
         * The data is grouped, with each inner list holding one group of history entries.
         */
        void upDateAdapterData(List<List<AllHistoryBean.DataBean>> mDataBeans);

        void setTotalCount(double pageCount);
    }

    interface Presenter {
        /**
         * page is the number of the history page to load.
         */
        void loadHistoryData(int page);
    }
}
