package com.obterex.sdk.account.bean;

/** The logged-in user, as FPXData holds it. */
public class FPXUserData {
    public String accountId;
    public String sessionKey;
    public String userName;
    public String loginType;
    public String email;
    public String phone;
}
