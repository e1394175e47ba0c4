/*
 * The stand-in IM service behind the NetEase IM SDK and UI kit stand-ins (see NIMClient): a
 * small IM kept in memory, seeded from nim/im.json (users, each account's friends with their
 * aliases, P2P messages) and filled further by a run or a test (receive, addFriend). It knows
 * the logged-in account and its online status, the recent sessions and unread counts of that
 * account, and tells observers when the status, the sessions or the friends change.
 */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InMemoryIm {

    private static final Map<String, NimUserInfo> users = new HashMap<>();
    /** Per account: its friends' accounts and their aliases, in the order they were added. */
    private static final Map<String, Map<String, String>> friends = new HashMap<>();
    private static final List<IMMessage> messages = new ArrayList<>();
    /** Per account: the unread count of each session (by the other account). */
    private static final Map<String, Map<String, Integer>> unread = new HashMap<>();
    private static final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
    private static final List<Runnable> sessionObservers = new ArrayList<>();
    private static final List<Runnable> friendObservers = new ArrayList<>();
    private static String account;
    private static StatusCode status = StatusCode.UNLOGIN;

    static {
        reset();
    }

    /** Puts the IM back as nim/im.json seeds it: nobody logged in, no observers. */
    public static synchronized void reset() {
        users.clear();
        friends.clear();
        messages.clear();
        unread.clear();
        statusObservers.clear();
        sessionObservers.clear();
        friendObservers.clear();
        account = null;
        status = StatusCode.UNLOGIN;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                InMemoryIm.class.getResourceAsStream("/nim/im.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            addUser(user.get("account").getAsString(), user.get("name").getAsString(), user.get("avatar").getAsString());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("friends").entrySet()) {
            for (JsonElement f : e.getValue().getAsJsonArray()) {
                JsonObject friend = f.getAsJsonObject();
                friendsOf(e.getKey()).put(friend.get("account").getAsString(), friend.get("alias").getAsString());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            Map<String, Object> extension = null;
            if (m.has("extension")) {
                extension = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> x : m.getAsJsonObject("extension").entrySet()) {
                    extension.put(x.getKey(), x.getValue().getAsString());
                }
            }
            receive(m.get("from").getAsString(), m.get("to").getAsString(), MsgTypeEnum.valueOf(m.get("type").getAsString()),
                    m.get("content").getAsString(), extension, m.get("time").getAsLong());
        }
    }

    public static synchronized void addUser(String account, String name, String avatar) {
        users.put(account, new NimUserInfo(account, name, avatar));
    }

    /** Makes friend a friend of owner under alias ("" for none). */
    public static void addFriend(String owner, String friend, String alias) {
        synchronized (InMemoryIm.class) {
            friendsOf(owner).put(friend, alias);
        }
        notifyAll(friendObservers);
    }

    /**
     * A P2P message from one account to another, at time (ms); unread for the receiver. extension
     * is the message's remote extension, or null.
     */
    public static IMMessage receive(String from, String to, MsgTypeEnum type, String content, Map<String, Object> extension, long time) {
        IMMessage message = new IMMessage(UUID.randomUUID().toString(), from, to, type, content, extension, time);
        synchronized (InMemoryIm.class) {
            messages.add(message);
            Map<String, Integer> counts = unreadOf(to);
            counts.put(from, counts.getOrDefault(from, 0) + 1);
        }
        notifyAll(sessionObservers);
        return message;
    }

    static synchronized Map<String, String> friendsOf(String owner) {
        Map<String, String> list = friends.get(owner);
        if (list == null) {
            list = new LinkedHashMap<>();
            friends.put(owner, list);
        }
        return list;
    }

    private static Map<String, Integer> unreadOf(String owner) {
        Map<String, Integer> counts = unread.get(owner);
        if (counts == null) {
            counts = new HashMap<>();
            unread.put(owner, counts);
        }
        return counts;
    }

    /** The logged-in account, or null. */
    private static synchronized String account() {
        return account;
    }

    /** Logs the account in: LOGINING now, LOGINED once the main thread runs on. */
    public static void login(final String name) {
        synchronized (InMemoryIm.class) {
            account = name;
        }
        setStatus(StatusCode.LOGINING);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (name.equals(account())) {
                    setStatus(StatusCode.LOGINED);
                }
            }
        });
    }

    public static void logout() {
        synchronized (InMemoryIm.class) {
            account = null;
        }
        setStatus(StatusCode.UNLOGIN);
    }

    private static void setStatus(StatusCode code) {
        List<Observer<StatusCode>> observers;
        synchronized (InMemoryIm.class) {
            status = code;
            observers = new ArrayList<>(statusObservers);
        }
        for (Observer<StatusCode> observer : observers) {
            observer.onEvent(code);
        }
    }

    /**
     * Adds or removes a status observer. A new observer hears the status at once when someone is
     * logging in or logged in, so a screen made after the login learns it.
     */
    public static void observeStatus(Observer<StatusCode> observer, boolean register) {
        StatusCode now;
        synchronized (InMemoryIm.class) {
            if (!register) {
                statusObservers.remove(observer);
                return;
            }
            statusObservers.add(observer);
            now = status;
        }
        if (now != StatusCode.UNLOGIN) {
            observer.onEvent(now);
        }
    }

    /** Runs the observer on the main thread whenever the sessions (messages, unread) change. */
    public static synchronized void observeSessions(Runnable observer, boolean register) {
        if (register) {
            sessionObservers.add(observer);
        } else {
            sessionObservers.remove(observer);
        }
    }

    /** Runs the observer on the main thread whenever the friends change. */
    public static synchronized void observeFriends(Runnable observer, boolean register) {
        if (register) {
            friendObservers.add(observer);
        } else {
            friendObservers.remove(observer);
        }
    }

    private static void notifyAll(List<Runnable> observers) {
        final List<Runnable> copy;
        synchronized (InMemoryIm.class) {
            copy = new ArrayList<>(observers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Runnable observer : copy) {
                    observer.run();
                }
            }
        });
    }

    /** The logged-in account's friends in the order they were added; empty when logged out. */
    public static synchronized List<Friend> friends() {
        List<Friend> list = new ArrayList<>();
        if (account != null) {
            for (Map.Entry<String, String> e : friendsOf(account).entrySet()) {
                list.add(new Friend(e.getKey(), e.getValue()));
            }
        }
        return list;
    }

    public static synchronized NimUserInfo user(String account) {
        return users.get(account);
    }

    public static synchronized IMMessage message(String uuid) {
        for (IMMessage message : messages) {
            if (message.getUuid().equals(uuid)) {
                return message;
            }
        }
        return null;
    }

    /** The messages between the logged-in account and the other one, oldest first, as it sees them. */
    public static synchronized List<IMMessage> session(String other) {
        List<IMMessage> list = new ArrayList<>();
        for (IMMessage message : messages) {
            if (account != null && (account.equals(message.getFromAccount()) && other.equals(message.getSessionId())
                    || other.equals(message.getFromAccount()) && account.equals(message.getSessionId()))) {
                list.add(message.seenBy(account));
            }
        }
        return list;
    }

    /** The logged-in account's sessions, the latest first: each with its last message and unread count. */
    public static synchronized List<RecentContact> recentContacts() {
        Map<String, IMMessage> last = new LinkedHashMap<>();
        if (account != null) {
            for (IMMessage message : messages) {
                if (account.equals(message.getFromAccount())) {
                    last.put(message.getSessionId(), message);
                } else if (account.equals(message.getSessionId())) {
                    last.put(message.getFromAccount(), message);
                }
            }
        }
        List<RecentContact> list = new ArrayList<>();
        for (Map.Entry<String, IMMessage> e : last.entrySet()) {
            list.add(new RecentContact(e.getKey(), e.getValue(), unreadOf(account).getOrDefault(e.getKey(), 0)));
        }
        list.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    /** The logged-in account has read its session with the other account. */
    public static void markRead(String other) {
        synchronized (InMemoryIm.class) {
            if (account == null || unreadOf(account).remove(other) == null) {
                return;
            }
        }
        notifyAll(sessionObservers);
    }
}
