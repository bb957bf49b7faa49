/*
 * Holds a user id and one extra string that callers fill in.
 */
package com.tapsdk.tapad;

public class AdRequest {
    public String userId;
    public String extra1;
}
