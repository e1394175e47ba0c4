/*
 * Stand-in for the Tencent live player SDK's listener (native code that can't run here): the play
 * events and network status that TXLivePlayer reports.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {

    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
