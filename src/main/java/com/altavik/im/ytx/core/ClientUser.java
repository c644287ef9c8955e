/*
 * The current IM user: an account id fixed at construction and a name that can be set later.
 */
package com.altavik.im.ytx.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前IM用户：账号与昵称
 */
public class ClientUser {

    private String userId;
    private String userName;

    public ClientUser(String userId) {
        this.userId = userId;
    }

    /**
     * 由保存的账号信息（JSON：userId、userName）得到用户
     */
    public ClientUser from(String account) {
        // Parses JSON with userId and userName, and optString turns a missing key into an empty
        // string. Text that is not JSON becomes the id as it is, with no name.
        try {
            JSONObject json = new JSONObject(account);
            ClientUser user = new ClientUser(json.optString("userId"));
            user.setUserName(json.optString("userName"));
            return user;
        } catch (JSONException e) {
            return new ClientUser(account);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
