package com.lanvalio.hongjie.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class LoginData {
    @Id
    private Long id;
    private String mUsername;
    private String mPassword;

    @Generated(hash = 1589318848)
    public LoginData(Long id, String mUsername, String mPassword) {
        this.id = id;
        this.mUsername = mUsername;
        this.mPassword = mPassword;
    }

    @Generated(hash = 1007235134)
    public LoginData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMUsername() {
        return this.mUsername;
    }

    public void setMUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getMPassword() {
        return this.mPassword;
    }

    public void setMPassword(String mPassword) {
        this.mPassword = mPassword;
    }

}
