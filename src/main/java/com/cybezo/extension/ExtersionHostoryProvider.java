/*
 * Stores up to four recent upload folders as fastjson strings in private shared preferences under
 * keys "0" to "3". saveToHistory writes one slot and advances the position, loadHistory reads the
 * slots into a list headed by the root folder, and removeFromHistory rebuilds the slots from that
 * list. currentIndex only carries the position from the moment it is read until it is saved.
 */
package com.cybezo.extension;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.Folder;
import com.cybezo.model.item.FolderItem;

import java.util.ArrayList;
import java.util.Iterator;

// Keeps the recently used upload folders in four rotating preference slots;
// "currentPos" holds the index of the next slot to write.
public class ExtersionHostoryProvider {
    private static final String setting = "cybezo_extersion_setting";
    private static int currentIndex = 0;

    /**
     * Returns null for an empty slot or for JSON that fastjson cannot parse.
     */
    private static FolderItem readItemAt(Context context, int index) {
        String key = String.valueOf(index);
        SharedPreferences sp = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        String json = sp.getString(key, null);
        if(json!=null)
        {
            try{
                return JSON.parseObject(json,FolderItem.class);
            }catch(Exception e){e.printStackTrace();}
        }
        return null;
    }

    /**
     * Reads slots from currentPos-1 down to 0, then from currentPos up to 3, skipping empty ones,
     * and puts the root at index 0. For example, with currentPos 2 the order is root, slot 1, slot
     * 0, slot 2, slot 3.
     */
    public static ArrayList<FolderItem> loadHistory(Context activity) {
        ArrayList<FolderItem> localItems = new ArrayList<>();
        currentIndex = readCurrentPos(activity);
        for (int i = currentIndex - 1; i >= 0; i--) {
           FolderItem item=  readItemAt(activity,i);
            if(item!=null){localItems.add(item);}
        }
        for (int i = currentIndex; i <4; i++) {
            FolderItem item=  readItemAt(activity,i);
            if(item!=null){localItems.add(item);}
        }
        localItems.add(0, Folder.newRootFolder().convertToFolder());
        return localItems;
    }

    /**
     * Rebuilds history without the id: clears all keys, resetting currentPos to 0, then saves the
     * rest oldest first, so they keep their order; saveToHistory skips the root.
     */
    public static void removeFromHistory(Context context, long id) {
        ArrayList<FolderItem> localItems = loadHistory(context);
        Iterator<FolderItem> it = localItems.iterator();
        while (it.hasNext()) {
            if (it.next().getId().equals(id)) {
                it.remove();
            }
        }
        clearHistory(context);
        for (int i = localItems.size() - 1; i >= 0; i--) {
            saveToHistory(context, localItems.get(i));
        }
    }

    /**
     * Ignores id 0 and any id already stored in a slot; e.g. with currentPos 4 the write goes to
     * slot 0 and currentPos becomes 1.
     */
    public static void saveToHistory(Context activity, FolderItem path) {
        if (path.getId().equals(0L)) return;
        if (containsItem(activity, path)) return;
        currentIndex = readCurrentPos(activity);
        if (currentIndex >= 4) {
            currentIndex = 0;
        }
        SharedPreferences sp = activity.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(String.valueOf(currentIndex), JSON.toJSONString(path));
        // apply updates the in-memory preferences at once, so saveCurrentPos and the next save in
        // removeFromHistory's loop see this write.
        editor.apply();
        saveCurrentPos(activity);
    }
    public static void clearHistory(Context context){
        SharedPreferences sp = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    public static boolean containsItem(Context activity, FolderItem path) {
        boolean contains = false;

        for (int i = 0; i <4; i++) {
            FolderItem item=  readItemAt(activity,i);
            if(item!=null&&item.getId().equals(path.getId()))
            {
                contains=true;
                break;
            }
        }
        return contains;
    }

    private static int readCurrentPos(Context context) {
        SharedPreferences sp = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        return sp.getInt("currentPos", 0);
    }

    private static void saveCurrentPos(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stores currentIndex plus one and relies on saveToHistory having just set currentIndex,
        // so stored values after a save run from 1 to 4.
        editor.putInt("currentPos", ++currentIndex);
        editor.apply();
    }
}
