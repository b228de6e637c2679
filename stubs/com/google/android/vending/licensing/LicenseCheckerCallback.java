/*
 * Stand-in for the licence verification library's callback interface: the check's answer, with
 * the server's response code or the error code.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
