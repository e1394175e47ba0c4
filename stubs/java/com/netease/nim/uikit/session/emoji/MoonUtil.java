/*
 * Stand-in for the NetEase IM UI kit's emoji helper: the UI kit's emoji pictures can't be had,
 * so the text is shown as it is, emoji codes included.
 */
package com.netease.nim.uikit.session.emoji;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class MoonUtil {

    public static void identifyFaceExpression(Context context, View textView, String value, int align) {
        ((TextView) textView).setText(value);
    }
}
