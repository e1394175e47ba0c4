/*
 * Stand-in for the NetEase IM SDK's message (see InMemoryIm): a P2P message with its type,
 * content, remote extension (the map its sender attached, or null) and direction as the
 * logged-in account sees it.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.Map;

public class IMMessage {

    private final String uuid;
    private final String from;
    private final String to;
    private final MsgTypeEnum type;
    private final String content;
    private final Map<String, Object> remoteExtension;
    private final long time;
    private MsgDirectionEnum direct = MsgDirectionEnum.In;

    public IMMessage(String uuid, String from, String to, MsgTypeEnum type, String content, Map<String, Object> remoteExtension, long time) {
        this.uuid = uuid;
        this.from = from;
        this.to = to;
        this.type = type;
        this.content = content;
        this.remoteExtension = remoteExtension;
        this.time = time;
    }

    /** This message as the viewer's account sees it: sent (Out) or received (In). */
    public IMMessage seenBy(String viewer) {
        IMMessage copy = new IMMessage(uuid, from, to, type, content, remoteExtension, time);
        copy.direct = viewer.equals(from) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        return copy;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFromAccount() {
        return from;
    }

    /** The receiver's account. */
    public String getSessionId() {
        // Always the receiver here; the real SDK gives the other party's account, the sender for
        // received messages.
        return to;
    }

    public MsgTypeEnum getMsgType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public long getTime() {
        return time;
    }

    public MsgDirectionEnum getDirect() {
        return direct;
    }
}
