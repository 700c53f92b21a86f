package com.lanvalio.hongjie.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the profile page: type 1 is a row with a title and, on the right, either a text
 * (isString) or the avatar; type 2 is a spacer.
 */
public class UserInfoItem implements MultiItemEntity {

    private int itemType;
    private String itemTitle;
    private boolean isString;
    private String rightStr;

    /**
     * Spacer rows pass a null title. rightStr stays null until the presenter fills it from the
     * stored user.
     */
    public UserInfoItem(int itemType, String itemTitle, boolean isString, String rightStr) {
        this.itemType = itemType;
        this.itemTitle = itemTitle;
        this.isString = isString;
        this.rightStr = rightStr;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public boolean isString() {
        return isString;
    }

    /**
     * Java-escaped text, as the nickname is stored.
     */
    public String getRightStr() {
        return rightStr;
    }

    /**
     * The presenter rewrites this from the store after each accepted change. Unescape it before
     * showing a nickname.
     */
    public void setRightStr(String rightStr) {
        this.rightStr = rightStr;
    }
}
