/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase SDK, not used by this build).
 * Plain stand-in for push registration.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
