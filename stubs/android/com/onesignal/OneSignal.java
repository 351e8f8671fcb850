/*
 * Stand-in for the OneSignal push SDK. The real SDK needs Firebase and Play services versions
 * that are not served and a push server that can't be reached here, so no push ever arrives.
 * init() gives the device a user id, kept in the stand-in's own preferences, and idsAvailable
 * hands that id on, as the SDK does once the device is registered.
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal
{
    private static String userId;

    public interface IdsAvailableHandler
    {
        void idsAvailable(String userId, String registrationId);
    }

    public static Builder startInit(Context context)
    {
        return new Builder(context.getApplicationContext());
    }

    public static void idsAvailable(IdsAvailableHandler handler)
    {
        if (userId != null)
        {
            handler.idsAvailable(userId, null);
        }
    }

    public static class Builder
    {
        private final Context context;

        Builder(Context context)
        {
            this.context = context;
        }

        public void init()
        {
            SharedPreferences prefs = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
            userId = prefs.getString("userId", null);
            if (userId == null)
            {
                userId = UUID.randomUUID().toString();
                prefs.edit().putString("userId", userId).apply();
            }
        }
    }
}
