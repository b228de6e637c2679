/*
 * Stand-in for the licence verification library's StrictPolicy: access only after a licensed
 * answer, which the stand-in LicenseChecker never gives.
 */
package com.google.android.vending.licensing;

/**
 * Empty, unlike the library's StrictPolicy, which implements Policy.
 */
public class StrictPolicy {
}
