/*
 * Stand-in for the NetEase IM UI kit's friend cache (see InMemoryIm): tells its observers when
 * the logged-in account's friends change (on the main thread).
 */
package com.netease.nim.uikit.cache;

import com.netease.nimlib.sdk.InMemoryIm;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendDataCache {

    public interface FriendDataChangedObserver {
        void onAddedOrUpdatedFriends(List<String> accounts);

        void onDeletedFriends(List<String> accounts);

        void onAddUserToBlackList(List<String> account);

        void onRemoveUserFromBlackList(List<String> account);
    }

    private static final FriendDataCache instance = new FriendDataCache();
    private final Map<FriendDataChangedObserver, Runnable> observers = new HashMap<>();

    public static FriendDataCache getInstance() {
        return instance;
    }

    public void registerFriendDataChangedObserver(final FriendDataChangedObserver observer, boolean register) {
        if (register) {
            Runnable onChange = new Runnable() {
                @Override
                public void run() {
                    // This stub reports every friend change through onAddedOrUpdatedFriends with
                    // the whole friend list, while the UI kit also reports deletions and black
                    // list changes through the other three callbacks.
                    observer.onAddedOrUpdatedFriends(NIMClient.getService(FriendService.class).getFriendAccounts());
                }
            };
            observers.put(observer, onChange);
            InMemoryIm.observeFriends(onChange, true);
        } else if (observers.containsKey(observer)) {
            InMemoryIm.observeFriends(observers.remove(observer), false);
        }
    }
}
