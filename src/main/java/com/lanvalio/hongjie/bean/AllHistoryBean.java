package com.lanvalio.hongjie.bean;

import java.util.List;

/**
 * One page (20 sessions) of the user's massage history and the total number of sessions.
 */
public class AllHistoryBean {

    /**
     * The count arrives as a string, so parse it before any arithmetic.
     */
    private String totalCount;
    private List<DataBean> data;

    public String getTotalCount() {
        return totalCount;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One massage session; times are in seconds.
     */
    public static class DataBean {

        private long id;
        /**
         * These times are in seconds. Multiply by 1000 before handing them to Date or Calendar, as
         * the profile page does with birth.
         */
        private long createTime;
        private long startTime;
        private long endTime;
        private String mac;
        private String factory;

        public long getId() {
            return id;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getMac() {
            return mac;
        }

        public String getFactory() {
            return factory;
        }
    }
}
