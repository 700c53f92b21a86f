package com.lanvalio.hongjie.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class MessageTime {
    @Id
    private Long id;
    private long createTime;
    private long startTime;
    private long endTime;

    @Generated(hash = 1536980934)
    public MessageTime(Long id, long createTime, long startTime, long endTime) {
        this.id = id;
        this.createTime = createTime;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Generated(hash = -1385944134)
    public MessageTime() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}
