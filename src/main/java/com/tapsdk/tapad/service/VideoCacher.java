/*
 * Makes sure the first video of a video ad is stored locally and records its path on the ad.
 * cacheVideo first asks VideoCacheStore for an existing copy. Otherwise it downloads the URL and
 * saves the response body with VideoCacheStore.saveToCache. The mapping step then sets
 * adInfo.cachedVideoUri to the path, or to "" when nothing was cached, and returns the same
 * AdInfo.
 */
package com.tapsdk.tapad.service;

import com.tapsdk.tapad.internal.cache.VideoCacheStore;
import com.tapsdk.tapad.internal.utils.CacheDirUtils;
import com.tapsdk.tapad.internal.utils.FileNameUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import e.a.r0.o;
import e.a.x;
import e.a.y;
import e.a.z;

import f.c0;
import f.e0;

import java.io.IOException;

public class VideoCacher {

    public x<AdInfo> cacheVideo(AdInfo adInfo) {
        return x.Z0(new z<String>() {
            @Override
            public void a(y<String> emitter) throws Exception {
                String cachedFilePath = "";
                TapADLogger.d("Begin to cache video");
                // Only materialType 2 with at least one video entry is handled. Any other ad
                // passes through with cachedVideoUri set to "".
                if (adInfo.materialInfo.materialType == 2 && adInfo.materialInfo.videoInfoList.size() > 0) {
                    String videoUrl = adInfo.materialInfo.videoInfoList.get(0).videoUrl;
                    String fileName = FileNameUtils.getFileName(videoUrl);
                    TapADLogger.d("cache file name:" + fileName);
                    // The file name only has to contain "mp4" somewhere: "clip.mp4" qualifies, and
                    // so does any other name with that substring.
                    if(!fileName.contains("mp4")) {
                        TapADLogger.e("Cache fail This File doesn't support cache");
                    } else {
                        cachedFilePath = VideoCacheStore.getCachedFile(CacheDirUtils.getCacheDir(fileName), fileName);
                        // An existing cached copy is emitted directly, and the download is
                        // skipped.
                        if (cachedFilePath.length() > 0) {
                            emitter.h(cachedFilePath);
                            emitter.b();
                            return;
                        }
                        c0 request = new c0.a_2().q(videoUrl).b();
                        f.z client = new f.z.b_2().d();
                        e0 response = client.a(request).r1();
                        // d().f() is handed to saveToCache only when W() is true and d() is
                        // non-null. An IOException from saving is logged and leaves the path
                        // empty. Exceptions from the call on the line above are not caught here
                        // and escape the callback.
                        if (response.W() && response.d() != null) {
                            try {
                                cachedFilePath = VideoCacheStore.saveToCache(response.d().f(),
                                        CacheDirUtils.getCacheDir(fileName), fileName);
                            } catch (IOException e) {
                                TapADLogger.e("Cache fail " + e.toString());
                            }
                        } else {
                            TapADLogger.e("ailed to download file:");
                            response.close();
                        }
                    }
                }
                emitter.h(cachedFilePath);
                emitter.b();
            }
        }).h3(new o<String, AdInfo>() {
            @Override
            public AdInfo a(String s) throws Exception {
                // The AdInfo is changed in place, so any other holder of the same object also sees
                // the path.
                adInfo.cachedVideoUri = s;
                return adInfo;
            }
        });
    }

}
