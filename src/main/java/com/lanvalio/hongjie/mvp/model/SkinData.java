package com.lanvalio.hongjie.mvp.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class SkinData {
    @Id
    private Long id;
    private long time;
    private String username;
    private int wet;
    private int oil;

    @Generated(hash = -460436724)
    public SkinData(Long id, long time, String username, int wet, int oil) {
        this.id = id;
        this.time = time;
        this.username = username;
        this.wet = wet;
        this.oil = oil;
    }

    @Generated(hash = -1840896084)
    public SkinData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getWet() {
        return this.wet;
    }

    public void setWet(int wet) {
        this.wet = wet;
    }

    public int getOil() {
        return this.oil;
    }

    public void setOil(int oil) {
        this.oil = oil;
    }

}
