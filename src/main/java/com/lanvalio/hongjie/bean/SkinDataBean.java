package com.lanvalio.hongjie.bean;

/**
 * One skin measurement: water and oil in percent, time in milliseconds.
 */
public class SkinDataBean {

    private long id;
    private long time;
    private String username;
    private double water;
    /**
     * Water and oil are doubles here but ints in the local SkinData entity, so copying between
     * them truncates the decimals.
     */
    private double oil;

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public double getWater() {
        return water;
    }

    public double getOil() {
        return oil;
    }
}
