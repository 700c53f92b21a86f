package com.lanvalio.hongjie.bean;

/**
 * A massage session as addHistory stores it; times are in seconds.
 */
public class MassageTimeBean {

    /**
     * The id is an int here, while the ids of HistoryBean and AllHistoryBean are longs.
     */
    private int id;
    private long createTime;
    private long startTime;
    private long endTime;

    public int getId() {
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
