package com.lanvalio.hongjie.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class UserData {
    @Id
    private Long id;
    private int userId;
    private String username;
    private String mobile;
    private String registerTime;
    private String loginTime;
    private String nickName;
    private String avatar;
    private int age;
    private int emotion;
    private int gender;
    private int height;
    private float oil;
    private float water;
    private int weight;
    private long birth;
    private int is_show;
    private String province;
    private String city;

    @Generated(hash = -1600978623)
    public UserData(Long id, int userId, String username, String mobile, String registerTime, String loginTime, String nickName, String avatar, int age, int emotion, int gender, int height, float oil, float water, int weight, long birth, int is_show, String province, String city) {
        this.id = id;
        this.userId = userId;
        this.username = username;
        this.mobile = mobile;
        this.registerTime = registerTime;
        this.loginTime = loginTime;
        this.nickName = nickName;
        this.avatar = avatar;
        this.age = age;
        this.emotion = emotion;
        this.gender = gender;
        this.height = height;
        this.oil = oil;
        this.water = water;
        this.weight = weight;
        this.birth = birth;
        this.is_show = is_show;
        this.province = province;
        this.city = city;
    }

    @Generated(hash = -758495622)
    public UserData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRegisterTime() {
        return this.registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getLoginTime() {
        return this.loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAge() {
        return this.age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getEmotion() {
        return this.emotion;
    }

    public void setEmotion(int emotion) {
        this.emotion = emotion;
    }

    public int getGender() {
        return this.gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getOil() {
        return this.oil;
    }

    public void setOil(float oil) {
        this.oil = oil;
    }

    public float getWater() {
        return this.water;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public long getBirth() {
        return this.birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public int getIs_show() {
        return this.is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public String getProvince() {
        return this.province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

}
