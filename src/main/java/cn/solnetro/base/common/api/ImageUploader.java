/*
 * Uploads local image files through one shared compressing uploader and returns their URLs. A
 * process-wide map caches each path's URL so that the same path is not uploaded again. Both
 * overloads skip null or blank paths, check the cache, upload on a miss and store the new URL.
 */
package cn.solnetro.base.common.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.common.ops.CompressImageUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ImageUploader {

    // Local path -> uploaded URL, so the same file is not uploaded twice
    private static HashMap<String, String> urlCache = new HashMap<>();
    /**
     * One instance, created in the static block below, is shared by every ImageUploader.
     */
    private static cn.callalin.android.core.upload.ImageUploader uploader;

    static {
        uploader = new CompressImageUploader("YOUR_APP_ID", "YOUR_APP_SECRET");
    }

    public List<String> upload(Collection<String> localPaths) throws ApiException, HttpException, InternalException {
        List<String> imageList = new ArrayList<>();
        for (String localPath : localPaths) {
            // Paths that are blank after trimming, such as "  ", are skipped and give no entry, so
            // ["a.jpg", " "] yields one URL.
            if (StringUtils.isEmpty(localPath) || StringUtils.isEmpty(localPath.trim())) {
                continue;
            }
            String url;
            // Only map access is locked; the upload below runs outside the lock, so other threads
            // are not held up during network calls.
            synchronized (urlCache) {
                url = urlCache.get(localPath);
            }
            // The key is the exact path string, so the same file reached by a different path
            // string is uploaded again.
            if (StringUtils.isNotEmpty(url)) {
                imageList.add(url);
                continue;
            }
            File file = new File(localPath);
            // An exception here ends the whole batch; URLs already cached stay in the map for
            // later calls.
            url = uploader.upload(file).getUrl();
            imageList.add(url);
            synchronized (urlCache) {
                urlCache.put(localPath, url);
            }
        }
        return imageList;
    }

    public List<String> upload(String localPath) throws ApiException, HttpException, InternalException {
        List<String> imageList = new ArrayList<>();
        // Returns an empty list, not null, for a null or blank path.
        if (StringUtils.isEmpty(localPath) || StringUtils.isEmpty(localPath.trim())) {
            return imageList;
        }
        String url;
        synchronized (urlCache) {
            url = urlCache.get(localPath);
        }
        if (StringUtils.isNotEmpty(url)) {
            imageList.add(url);
            return imageList;
        }
        File file = new File(localPath);
        url = uploader.upload(file).getUrl();
        imageList.add(url);
        synchronized (urlCache) {
            urlCache.put(localPath, url);
        }
        return imageList;
    }
}
