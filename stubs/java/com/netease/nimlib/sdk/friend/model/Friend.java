/*
 * Stand-in for the NetEase IM SDK's friend (see InMemoryIm): the friend's account and the alias
 * the owner gave it ("" for none).
 */
package com.netease.nimlib.sdk.friend.model;

public class Friend {

    private final String account;
    private final String alias;

    public Friend(String account, String alias) {
        this.account = account;
        this.alias = alias;
    }

    public String getAccount() {
        return account;
    }

    public String getAlias() {
        return alias;
    }
}
