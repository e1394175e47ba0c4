/*
 * Stand-in for the NetEase IM UI kit's base fragment (see InMemoryIm): a support fragment that
 * finds views in its own view.
 */
package com.netease.nim.uikit.common.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

public class TFragment extends Fragment {

    protected <T extends View> T findView(int resId) {
        return getView().findViewById(resId);
    }
}
