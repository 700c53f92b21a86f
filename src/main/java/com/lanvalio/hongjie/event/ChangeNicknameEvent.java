package com.lanvalio.hongjie.event;

/**
 * A new nickname; changeSucc is true once the server has accepted it.
 */
public class ChangeNicknameEvent {
    private String nickname;
    private boolean changeSucc;

    /**
     * The profile presenter posts the stored, Java-escaped nickname with changeSucc true.
     */
    public ChangeNicknameEvent(String nickname, boolean changeSucc) {
        this.nickname = nickname;
        this.changeSucc = changeSucc;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isChangeSucc() {
        return changeSucc;
    }
}
