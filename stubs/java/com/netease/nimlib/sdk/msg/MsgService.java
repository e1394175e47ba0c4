/*
 * Stand-in for the NetEase IM SDK's message service (see InMemoryIm): messages looked up by
 * their uuids.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InMemoryIm;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgService {

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> found = new ArrayList<>();
        for (String uuid : uuids) {
            IMMessage message = InMemoryIm.message(uuid);
            if (message != null) {
                found.add(message);
            }
        }
        return found;
    }
}
