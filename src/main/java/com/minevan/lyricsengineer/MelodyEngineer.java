/*
 * Application subclass that keeps one Google Analytics Tracker per TrackerType, created on first
 * request and reused after that.
 */
package com.minevan.lyricsengineer;

import android.app.Application;

import java.util.HashMap;

public class MelodyEngineer extends Application {
	
	    public enum TrackerType
	    {
	        APP_TRACKER,
	        GLOBAL_TRACKER,
	        ECOMMERCE_TRACKER,
	    }

	    public static int counter=0;
	    
	    HashMap<TrackerType, com.google.android.gms.analytics.Tracker> trackers = new HashMap<TrackerType, com.google.android.gms.analytics.Tracker>();

	    /**
	     * synchronized, so two threads asking for a missing type at the same time create and store
	     * only one tracker. App and ecommerce trackers are configured from XML resources and the
	     * global one from a property ID string; any type other than the first two falls to the
	     * ecommerce branch.
	     */
	    synchronized com.google.android.gms.analytics.Tracker getTracker(TrackerType trackerId) {
	        if (!trackers.containsKey(trackerId)) {

	            com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
	            com.google.android.gms.analytics.Tracker t = null;

	            if (trackerId == TrackerType.APP_TRACKER)
	            {
	                t = analytics.newTracker(R.xml.app_tracker);
	            }
	            else if (trackerId == TrackerType.GLOBAL_TRACKER)
	            {
	                t = analytics.newTracker(">UA-XXXXXXXX-X");
	            }
	            else
	            {
	                t = analytics.newTracker(R.xml.ecommerce_tracker);
	            }
	            trackers.put(trackerId, t);

	        }
	        return trackers.get(trackerId);
	    }
}
