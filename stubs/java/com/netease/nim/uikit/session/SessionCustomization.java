/*
 * Stand-in for the NetEase IM UI kit's chat screen customization (see NimUIKit): the stand-in's
 * plain chat screen has nothing to customize.
 */
package com.netease.nim.uikit.session;

public class SessionCustomization {
}
