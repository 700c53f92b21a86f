/*
 * Carries a weather lookup as it is parsed: an integer status and a list of live readings. Each
 * reading gives the temperature and the weather description as strings, with no conversion or
 * defaults applied.
 */
package com.lanvalio.hongjie.bean;

import java.util.List;

/**
 * The weather answer (not in the code/message/data envelope); status 1 means found.
 */
public class WeatherInfoBean {

    private int status;
    private List<LivesBean> lives;

    public int getStatus() {
        return status;
    }

    public List<LivesBean> getLives() {
        return lives;
    }

    public static class LivesBean {

        private String temperature;
        private String weather;

        public String getTemperature() {
            return temperature;
        }

        public String getWeather() {
            return weather;
        }
    }
}
