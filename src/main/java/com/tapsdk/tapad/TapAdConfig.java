/*
 * Holds a media id, a game channel and a default CustomController.
 */
package com.tapsdk.tapad;

public class TapAdConfig {
    public long mMediaId;
    public String gameChannel;
    public CustomController mCustomController = new CustomController();
}
