/*
 * Stand-in for the NetEase IM SDK's friend service (see InMemoryIm): the logged-in account's
 * friends.
 */
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InMemoryIm;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.ArrayList;
import java.util.List;

public class FriendService {

    public List<String> getFriendAccounts() {
        List<String> accounts = new ArrayList<>();
        for (Friend friend : InMemoryIm.friends()) {
            accounts.add(friend.getAccount());
        }
        return accounts;
    }

    /** The friend with this account, or null when it is not a friend. */
    public Friend getFriendByAccount(String account) {
        for (Friend friend : InMemoryIm.friends()) {
            if (friend.getAccount().equals(account)) {
                return friend;
            }
        }
        return null;
    }
}
