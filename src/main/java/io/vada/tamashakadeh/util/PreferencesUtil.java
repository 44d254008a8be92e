/*
 * Keeps typed app settings, counters, the favorites list and a token in the key-value store
 * `Preferences`, which every method calls statically. `getInstance` builds the single instance
 * once, and its constructor only calls `Preferences.getInstance(context)`. The static favorites
 * methods reach `Preferences` without going through the instance. Favorites are kept as one JSON
 * array of wallpaper JSON strings under "favorite". Each add or remove reads that whole array,
 * changes it and writes it back. Daily counters put the current year and day-of-year into their
 * key, so each calendar day reads a fresh counter.
 */
package io.vada.tamashakadeh.util;

import android.content.Context;

import io.vada.tamashakadeh.model.Wallpaper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesUtil {
    /**
     * Created lazily by the first `getInstance` call.
     */
    private static PreferencesUtil instance;
    private static String tokenKey = "charkhooneh_token";

    /**
     * Only the first call uses its context; later calls return the stored instance and ignore the
     * context they are given.
     */
    public static PreferencesUtil getInstance(Context context) {
        if (instance == null)
            instance = new PreferencesUtil(context);
        return instance;
    }

    private PreferencesUtil(Context context) {
        Preferences.getInstance(context);
    }

    /**
     * Returns an empty list when the key is absent or its set is empty. Entries come back in the
     * set's iteration order, and every stored string must parse as a decimal integer.
     */
    public ArrayList<Integer> getIntegerList(String key) {
        ArrayList<Integer> ints = new ArrayList<>();
        // `contains` is checked first so the null default of `getStringSet` is never dereferenced
        // for a missing key.
        if (Preferences.contains(key) &&
                !Preferences.getStringSet(key, null).isEmpty()) {
            Set<String> strSet = Preferences.getStringSet(key, null);
            for (String i : strSet) {
                ints.add(Integer.valueOf(i));
            }
        }
        return ints;
    }

    /**
     * Stored as a set of strings, so duplicates collapse and order is lost: [3, 1, 3] reads back
     * as the two entries 1 and 3, in set order.
     */
    public void setIntegerList(String key, List<Integer> integers) {
        final Set<String> set = new HashSet<>();
        for (Integer i : integers) {
            set.add(String.valueOf(i));
        }
        Preferences.putStringSet(key, set);
    }

    public boolean getFlag(String key) {
        return Preferences.getBoolean(key, false);
    }

    public void setFlag(String key, boolean b) {
        Preferences.putBoolean(key, b);
    }

    public void setInt(String key, int value) {
        Preferences.putInt(key, value);
    }

    /**
     * Defaults to 1 when nothing has been written under this key.
     */
    public int getIntOrOne(String keyToShareCount) {
        return Preferences.getInt(keyToShareCount, 1);
    }

    /**
     * Reads a JSON object of category-id strings to counts and returns the id with the highest
     * count above 0. The result is -1 if the object is empty or no count is positive. With
     * {"4":2,"7":5} it returns 7. Because the comparison is strict, a tie keeps whichever key came
     * first in iteration order.
     */
    public int getMostDownloadedCategoryId() {
        int maxCount = 0;
        int id = -1;
        JSONObject json = null;
        try {
            json = new JSONObject(Preferences.getString("CATEGORY_DOWNLOADED_COUNT ","{}"));
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                int count = json.getInt(key);
                if (count>maxCount){
                    maxCount = count;
                    id = Integer.parseInt(key);
                }
            }
        } catch (JSONException e) {
            // On a parse error it returns the best id found before the failure, or -1.
            e.printStackTrace();
        }
        return id;
    }

    public boolean shouldShowAd() {
        // Defaults to true, so ads show until `setShowAd(false)` is stored.
        return Preferences.getBoolean("SHOW_AD_NEW", true);
    }

    public void setShowAd(boolean b) {
        Preferences.putBoolean("SHOW_AD_NEW", b);
    }

    /**
     * Duplicates are detected by comparing whole serialized JSON strings. A wallpaper with the
     * same id but any differing field is therefore stored again, while `isFavorite` and
     * `removeFavorite` match by id only.
     */
    public static void addFavorite(Wallpaper wallpaper) {
        ArrayList<String> favorites = getFavorites();
        if (!favorites.contains(wallpaper.toJson().toString())) {
            favorites.add(wallpaper.toJson().toString());
        }
        JSONArray bulk = new JSONArray();
        for (String json : favorites) {
            bulk.put(json);
        }
        Preferences.putString("favorite", bulk.toString());
    }

    /**
     * A missing key reads as "[]" and yields an empty list. Every array element must be a string.
     * A non-string element throws, the catch swallows it, and only the entries read before it are
     * returned.
     */
    public static ArrayList<String> getFavorites() {
        ArrayList<String> favorites = new ArrayList<>();
        try {
            String json = Preferences.getString("favorite", "[]");
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                favorites.add((String) jsonArray.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favorites;
    }

    /**
     * Each entry is parsed on its own, so one malformed entry is skipped without dropping the
     * rest.
     */
    public ArrayList<Wallpaper> getFavoriteWallpapers() {
        ArrayList<Wallpaper> favoriteWallpapers = new ArrayList<>();
        ArrayList<String> favorites = getFavorites();
        for (String json : favorites) {
            try {
                Wallpaper wallpaper = new Wallpaper();
                wallpaper = wallpaper.fromJson(json);
                favoriteWallpapers.add(wallpaper);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return favoriteWallpapers;
    }

    /**
     * Matches on the "id" field of each stored object. Entries without "id", or ones that fail to
     * parse, never match.
     */
    public boolean isFavorite(Wallpaper wallpaper) {
        JSONObject object;
        ArrayList<String> favorites = getFavorites();
        for (String json : favorites) {
            try {
                object = new JSONObject(json);
                if (object.has("id") && wallpaper.getId() == object.getInt("id"))
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Rebuilds the array keeping only entries that have an "id" different from this wallpaper's.
     * Entries lacking "id" or failing to parse are left out of the rewritten array as well.
     */
    public void removeFavorite(Wallpaper wallpaper) {
        JSONObject object;
        ArrayList<String> favorites = getFavorites();
        JSONArray bulk = new JSONArray();
        for (String json : favorites) {
            try {
                object = new JSONObject(json);
                if (object.has("id") && wallpaper.getId() != object.getInt("id")) {
                    bulk.put(object.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Preferences.putString("favorite", bulk.toString());
    }

    public int getIntOrZero(String key) {
        return Preferences.getInt(key, 0);

    }

    public void setIntPref(String key, int value) {
        Preferences.putInt(key, value);
    }

    public void setRateUsDone(boolean done) {
        Preferences.putBoolean("rate_us", done);
    }

    public boolean isConnected() {
        return Preferences.getBoolean("connected",false);
    }

    public void setConnected(boolean b) {
        Preferences.putBoolean("connected", b);
    }

    /**
     * The category id is appended straight to the key, e.g. category 12 is stored under
     * "category_wallpaper_count12".
     */
    public void setCategoryWallpaperCount(int categoryId, int count) {
        Preferences.putInt("category_wallpaper_count" + categoryId, count);
    }

    public int getCategoryWallpaperCount(int categoryId) {
        return Preferences.getInt("category_wallpaper_count" + categoryId,0);
    }

    public int getWallpaperCount() {
        return Preferences.getInt("wallpaper_count",0);
    }

    public void setWallpaperCount(int count) {
        Preferences.putInt("wallpaper_count",count);
    }

    public int getNewWallpaperCount() {
        return Preferences.getInt("new_wallpaper_count",0);

    }

    public void setNewWallpaperCount(int count) {
        Preferences.putInt("new_wallpaper_count", count);
    }

    public boolean isHdEnabled() {
        return Preferences.getBoolean("hd_state",false);
    }

    public void setHdEnabled(boolean enabled) {
        Preferences.putBoolean("hd_state",enabled);
    }

    public int getFirstDrag() {
        // The default of -1 tells "never set" apart from any stored value.
        return Preferences.getInt("is_first_drag",-1);
    }

    public void setFirstDrag(int i) {
        Preferences.putInt("is_first_drag", i);
    }

    /**
     * The key ends with the year followed by the day of year, e.g. day 45 of 2020 gives
     * "send_to_friend_daily202045". A day with no writes reads -1.
     */
    public int getSendToFriendDaily() {
        return Preferences.getInt("send_to_friend_daily"+ Calendar.getInstance().get(Calendar.YEAR) + Calendar.getInstance().get(Calendar.DAY_OF_YEAR),-1);
    }

    /**
     * Reads and writes the counter in separate steps. Since an unset day reads -1, the first
     * increment stores 0, so after n increments the value is n-1. The same holds for the other
     * daily counters below.
     */
    public void incrementSendToFriendDaily() {
        Preferences.putInt("send_to_friend_daily"+ Calendar.getInstance().get(Calendar.YEAR) + Calendar.getInstance().get(Calendar.DAY_OF_YEAR),getSendToFriendDaily() + 1);
    }

    public int getSetAsWallpaperDaily() {
        return Preferences.getInt("set_as_wallpaper_daily"+ Calendar.getInstance().get(Calendar.YEAR) + Calendar.getInstance().get(Calendar.DAY_OF_YEAR),-1);
    }

    public void incrementSetAsWallpaperDaily() {
        Preferences.putInt("set_as_wallpaper_daily"+ Calendar.getInstance().get(Calendar.YEAR) + Calendar.getInstance().get(Calendar.DAY_OF_YEAR),getSetAsWallpaperDaily() + 1);
    }
    public void incrementDownloadWallpaperDaily() {
        Preferences.putInt("download_wallpaper_daily"+ Calendar.getInstance().get(Calendar.YEAR) + Calendar.getInstance().get(Calendar.DAY_OF_YEAR),getDownloadWallpaperDaily() + 1);
    }

    public int getDownloadWallpaperDaily() {
        return Preferences.getInt("download_wallpaper_daily"+ Calendar.getInstance().get(Calendar.YEAR) + Calendar.getInstance().get(Calendar.DAY_OF_YEAR),-1);
    }

    public void incrementShareWallpaperDaily() {
        Preferences.putInt("share_wallpaper_daily"+ Calendar.getInstance().get(Calendar.YEAR) + Calendar.getInstance().get(Calendar.DAY_OF_YEAR),getShareWallpaperDaily() + 1);
    }

    public int getShareWallpaperDaily() {
        return Preferences.getInt("share_wallpaper_daily"+ Calendar.getInstance().get(Calendar.YEAR) + Calendar.getInstance().get(Calendar.DAY_OF_YEAR),-1);
    }

    public void setCharkhoonehFlag() {
        Preferences.putBoolean("isCharkhooneh",true);
    }

    public void setDorsaFlag() {
        Preferences.putBoolean("isDorsa",true);
    }

    public boolean isCharkhoonehFlag() {
        return Preferences.getBoolean("isCharkhooneh",false);
    }

    public boolean isDorsaFlag() {
        return Preferences.getBoolean("isDorsa",false);
    }

    public void setToken(String token) {
        Preferences.putString(tokenKey,token);
    }

    public String getToken() {
        // Returns an empty string when no token has been stored.
        return Preferences.getString(tokenKey,"");
    }
}
