/*
 * Stand-in for the analytics service's Tracker: it records and sends nothing.
 */
package com.google.android.gms.analytics;

/**
 * Has no members, unlike the library's Tracker, which has send and set.
 */
public class Tracker {
}
