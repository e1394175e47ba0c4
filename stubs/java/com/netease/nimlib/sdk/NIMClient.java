/*
 * Stand-in for the NetEase IM SDK's NIMClient (a sign-in and messaging service that can't be had
 * here). Hands out the SDK's services: each stand-in service is a plain class, made once.
 */
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {

    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static boolean notificationToggle = true;
    private static StatusBarNotificationConfig statusBarNotificationConfig;

    public static synchronized <T> T getService(Class<T> service) {
        Object instance = services.get(service);
        if (instance == null) {
            try {
                instance = service.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(service.getName(), e);
            }
            services.put(service, instance);
        }
        return service.cast(instance);
    }

    /** Whether new messages are notified on the status bar. */
    public static void toggleNotification(boolean on) {
        // Only stored here; the real SDK turns status bar notifications on or off.
        notificationToggle = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarNotificationConfig = config;
    }
}
