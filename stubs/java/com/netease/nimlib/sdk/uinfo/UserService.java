/*
 * Stand-in for the NetEase IM SDK's user service (see InMemoryIm): the user info of accounts.
 */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InMemoryIm;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserService {

    /** The info of each known account, in the given order; unknown accounts are left out. */
    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> users = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo user = InMemoryIm.user(account);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
