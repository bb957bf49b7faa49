/*
 * One ad's material, app, track id, install monitor URL lists and cached video path.
 */
package com.tapsdk.tapad.model.entities;

import java.util.List;

public class AdInfo {
    public MaterialInfo materialInfo;
    public AppInfo appInfo;
    public String trackId;
    public List<String> installStartMonitorUrls;
    public List<String> installedMonitorUrls;
    public String cachedVideoUri;
}
