/*
 * Plain holder of the user record that callers read through getters. Only nickname, height,
 * weight, birth, province and city have setters, so those are the only fields a caller can change
 * on an instance it holds. The other values stay as they arrived from the server.
 */
package com.lanvalio.hongjie.bean;

/**
 * The user as the server answers it to login and updateUserInfo. Times are in seconds.
 */
public class LoginBean {

    private int uid;
    private String username;
    private String mobile;
    private long register_time;
    private long login_time;
    private String nickname;
    private String avatar;
    private int age;
    /**
     * UserData has a field of the same name, which the profile presenter reads as a code from 1 to
     * 3; any other value shows as an empty text.
     */
    private int emotion;
    private int gender;
    /**
     * In the same-named UserData fields, the profile page shows height and weight only above 0,
     * with cm and kg appended.
     */
    private int height;
    /**
     * Oil and water arrive here as strings, while UserData keeps them as float, so copying them
     * across needs a conversion.
     */
    private String oil;
    private String water;
    private int weight;
    private long birth;
    private int is_show;
    private String province;
    private String city;

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public long getRegister_time() {
        return register_time;
    }

    public long getLogin_time() {
        return login_time;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAge() {
        return age;
    }

    public int getEmotion() {
        return emotion;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getOil() {
        return oil;
    }

    public String getWater() {
        return water;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public int getIs_show() {
        return is_show;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
