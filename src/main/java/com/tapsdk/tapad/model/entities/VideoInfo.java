/*
 * Holds the URL of one video of an ad's material.
 */
package com.tapsdk.tapad.model.entities;

public class VideoInfo {
    public String videoUrl;
}
