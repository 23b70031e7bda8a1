/*
 * Background thread that trims the local caches. It deletes the preview cache folder outright,
 * then gathers the entries directly inside the image and temp cache folders, orders them by
 * last-modified time and deletes the oldest 80 percent. CybezoFileCache.trimCache starts it.
 * Because getLocalPath touches the files it returns, recently used cache files get newer times and
 * are among the last to go.
 */
package com.cybezo.filecache;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleanCybezoCacheFolder extends Thread {

    /**
     * Only direct children are gathered; a subfolder is a single entry whose path goes to
     * deletePath as a whole. listFiles gives null for a missing or unreadable folder, which adds
     * nothing.
     */
    private void collectFiles(File rootFile, HashMap<Long, String> originPath) {
        File[] files = rootFile.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String name = file.getAbsolutePath();
                long timeDate = file.lastModified();
                // Entries are keyed by modified time, so a later file with the same time replaces
                // the earlier one in the map.
                originPath.put(timeDate, name);
            }
        }
    }

    protected List<Map.Entry<Long, String>> sortByTime(HashMap<Long, String> originPath) {
        List<Map.Entry<Long, String>> infoIds = new ArrayList<Map.Entry<Long, String>>(originPath.entrySet());
        for (int i = 0; i < infoIds.size(); i++) {
            infoIds.get(i).toString();
        }
        // Sorted oldest first by the comparator.
        Collections.sort(infoIds, new OldestFirstComparator(this));
        return infoIds;
    }

    @Override
    public void run() {
        AppDebug.debug("CleanCybezoCacheFolder", " ===============================>>>>>>>>>>>>>>>> clean cache File");
        HashMap<Long, String> originPath = new HashMap<Long, String>();
        String previewPath = CybezoFileCache.getPreviewCacheDir();
        SystemHelper.deletePath(previewPath);
        File imageCache = new File(CybezoFileCache.getOrCreateDir(CybezoConfiguration.IMAGE_CACHE_FOLDER));
        collectFiles(imageCache, originPath);
        File tempFolder = new File(CybezoFileCache.getOrCreateDir(CybezoConfiguration.TEMP_CACHE_FOLDER));
        collectFiles(tempFolder, originPath);
        List<Map.Entry<Long, String>> infoIds = sortByTime(originPath);
        // Runs while i is below 80 percent of the count, which rounds up: 10 entries delete 8, and
        // 3 entries delete all 3 because 2 is still below 2.4.
        for (int i = 0; i < (infoIds.size() * 0.8); i++) {
            String path = infoIds.get(i).getValue();
            SystemHelper.deletePath(path);
        }
    }

    /**
     * Orders map entries by their Long key in ascending order, so older modified times come first.
     */
    static class OldestFirstComparator implements Comparator {
        final CleanCybezoCacheFolder folder;

        OldestFirstComparator(CleanCybezoCacheFolder folder) {
            this.folder = folder;
        }

        public int compareByTime(Map.Entry<Long, String> o1, Map.Entry<Long, String> o2) {
            return o1.getKey().compareTo(o2.getKey());
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compareByTime((Map.Entry) o1, (Map.Entry) o2);
        }
    }
}
