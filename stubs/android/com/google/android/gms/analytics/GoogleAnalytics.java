/*
 * Stand-in for Google Analytics: the served SDK would send its hits off this machine. Its
 * trackers keep and log the hits they are sent instead.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId)
    {
        return new Tracker();
    }
}
