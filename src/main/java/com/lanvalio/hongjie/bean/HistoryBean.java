package com.lanvalio.hongjie.bean;

/**
 * One massage session of getCurrentHistoryList; times are in seconds.
 */
public class HistoryBean {

    private long id;
    /**
     * This bean has the same fields as AllHistoryBean.DataBean, without mac and factory.
     */
    private long createTime;
    private long startTime;
    private long endTime;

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
}
