/*
 * An ad's material type number and its list of videos.
 */
package com.tapsdk.tapad.model.entities;

import java.util.List;

public class MaterialInfo {
    public int materialType;
    public List<VideoInfo> videoInfoList;
}
