/*
 * Stand-in for the Tencent live player SDK (native decoding and rendering that can't run here).
 * It decodes no picture: it fetches the address given to startPlay and reports the play events
 * that the SDK would, on the main thread: 2007 while loading, 2004 when the file has come, 2005
 * each second with the position and the length in seconds (EVT_PLAY_PROGRESS, EVT_PLAY_DURATION;
 * the length is read from an MP4's movie header, and is 0 when there is none), 2006 at the end,
 * and -2301 with EVT_DESCRIPTION when the file can't be fetched. pause, resume and seek move the
 * position that the progress events report.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class TXLivePlayer {

    private static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    private static final int PLAY_EVT_PLAY_END = 2006;
    private static final int PLAY_EVT_PLAY_LOADING = 2007;
    private static final int PLAY_ERR_NET_DISCONNECT = -2301;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener mListener;
    private int mPosition;
    private int mDuration;
    private boolean mPlaying;
    private int mSession;

    public TXLivePlayer(Context context) {
    }

    public void setRenderMode(int mode) {
    }

    /**
     * The view is ignored here; the real player renders the video into it.
     */
    public void setPlayerView(TXCloudVideoView view) {
    }

    /**
     * onNetStatus is never called here; the real player reports network status periodically.
     */
    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    /** Starts fetching the file; 0 when the address can be played, -1 when it can't. */
    public int startPlay(final String url, int type) {
        // The type is ignored and only http or https addresses play here; the real player picks
        // the protocol by type and also takes rtmp addresses.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return -1;
        }
        final int session = ++mSession;
        mPosition = 0;
        report(session, PLAY_EVT_PLAY_LOADING, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    final int duration = mp4Seconds(out.toByteArray());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (session != mSession) {
                                return;
                            }
                            mDuration = duration;
                            mPlaying = true;
                            report(session, PLAY_EVT_PLAY_BEGIN, null);
                            tick(session);
                        }
                    });
                } catch (Exception e) {
                    report(session, PLAY_ERR_NET_DISCONNECT, e.toString());
                }
            }
        }).start();
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        mSession++;
        mPlaying = false;
        mPosition = 0;
        return 0;
    }

    public void pause() {
        mPlaying = false;
    }

    public void resume() {
        mPlaying = true;
    }

    public int seek(int seconds) {
        mPosition = Math.max(0, Math.min(seconds, mDuration));
        return 0;
    }

    private void tick(final int session) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (session != mSession) {
                    return;
                }
                if (mPlaying) {
                    mPosition++;
                }
                if (mPosition >= mDuration) {
                    mPlaying = false;
                    report(session, PLAY_EVT_PLAY_END, null);
                    return;
                }
                Bundle param = new Bundle();
                param.putInt("EVT_PLAY_PROGRESS", mPosition);
                param.putInt("EVT_PLAY_DURATION", mDuration);
                if (mListener != null) {
                    mListener.onPlayEvent(PLAY_EVT_PLAY_PROGRESS, param);
                }
                tick(session);
            }
        }, 1000);
    }

    private void report(final int session, final int event, final String description) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session != mSession || mListener == null) {
                    return;
                }
                Bundle param = new Bundle();
                if (description != null) {
                    param.putString("EVT_DESCRIPTION", description);
                }
                mListener.onPlayEvent(event, param);
            }
        });
    }

    /** Length in seconds from the 'mvhd' box of an MP4 file; 0 when it has none. */
    static int mp4Seconds(byte[] data) {
        for (int i = 4; i + 28 <= data.length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                int at = i + 4;
                boolean wide = data[at] == 1;
                long timescale = readInt(data, at + (wide ? 20 : 12), 4);
                long duration = readInt(data, at + (wide ? 24 : 16), wide ? 8 : 4);
                return timescale == 0 ? 0 : (int) (duration / timescale);
            }
        }
        return 0;
    }

    private static long readInt(byte[] data, int at, int size) {
        long value = 0;
        for (int i = 0; i < size && at + i < data.length; i++) {
            value = (value << 8) | (data[at + i] & 0xff);
        }
        return value;
    }
}
