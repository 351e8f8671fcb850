/*
 * Stand-in for the Google Analytics tracker: it keeps and logs each hit instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker
{
    private final List<Map<String, String>> hits = new ArrayList<>();

    public synchronized void send(Map<String, String> hit)
    {
        Log.i("Analytics", "hit: " + hit);
        hits.add(hit);
    }

    public synchronized List<Map<String, String>> getHits()
    {
        return new ArrayList<>(hits);
    }
}
