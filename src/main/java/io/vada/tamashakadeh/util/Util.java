/*
 * Static helpers for the wallpaper app: file copying into a wallpapers folder on external storage,
 * a network check, JSON parsing of categories and wallpapers, digit and font helpers, dimension
 * conversion, and MD5-based topic names. The class has no state of its own; the only shared state
 * is the counts kept in PreferencesUtil. updateNewWallpaperCount and parseCategories both read and
 * write those counts. A saving parseCategories call resets the stored wallpaper total to 0, so the
 * next updateNewWallpaperCount treats the total as unseen and only re-seeds it.
 */
package io.vada.tamashakadeh.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.model.WallpaperData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {

    /**
     * Copies in 1024-byte chunks and returns false on any exception, so callers cannot tell a
     * missing source from a failed write.
     */
    public static boolean copyFile(File _from, File _to, boolean _deleteOld) {
        try {
            byte[] buffer = new byte[1024];
            int count;

            // Try-with-resources closes both streams before any deletion, so the source is removed
            // only after a complete copy.
            try (InputStream inputStream = new FileInputStream(_from);
                 OutputStream outputStream = new FileOutputStream(_to)) {
                // read returns -1 at end of file, which ends the loop.
                while ((count = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }
            }
            // The source is deleted only when the copy raised nothing; the result of delete is not
            // checked.
            if (_deleteOld) {
                _from.delete();
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reports true only when there is an active network that is also connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo yields null when there is no default network, hence the null guard.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Adds the growth in "all_wallpapers_count" since the last call to the stored new-wallpaper
     * tally and returns the new tally. For example, cached 100, server 105 and stored tally 3 give
     * 5 new items, a tally of 8 and 105 stored.
     */
    public static int updateNewWallpaperCount(String _json, Context _context) {
        int newItems = 0;
        try {
            JSONObject jsonObject = new JSONObject(_json);
            int cachedWallpapersCount = PreferencesUtil.getInstance(_context).getWallpaperCount();
            int allWallpaperCount = jsonObject.getInt("all_wallpapers_count");
            // A cached total of 0 means nothing was recorded yet, so the total is only seeded and
            // no items count as new.
            if (cachedWallpapersCount == 0) {
                PreferencesUtil.getInstance(_context).setWallpaperCount(allWallpaperCount);
                PreferencesUtil.getInstance(_context).setNewWallpaperCount(0);
                return 0;
            }
            newItems = allWallpaperCount - cachedWallpapersCount;
            // A server total that shrank resets both the stored total and the tally, instead of
            // producing a negative count.
            if (newItems < 0) {
                PreferencesUtil.getInstance(_context).setWallpaperCount(allWallpaperCount);
                PreferencesUtil.getInstance(_context).setNewWallpaperCount(0);
                return 0;
            }
            PreferencesUtil.getInstance(_context).setWallpaperCount(allWallpaperCount);
            int all = PreferencesUtil.getInstance(_context).getNewWallpaperCount();
            int allNewItems = all + newItems;
            try {
                PreferencesUtil.getInstance(_context).setNewWallpaperCount(allNewItems);
            } catch (Exception ignored) {
            }
            return allNewItems;
        } catch (Exception ex) {
            // If parsing fails, this returns newItems, which stays 0 when the JSON itself could
            // not be read.
            return newItems;
        }
    }

    /**
     * Returns the categories with a leading main-gallery entry (id -1). Each category's position
     * holds its count of new wallpapers. Example: totals 10 and 20 against cached 8 and 25 give
     * positions 2 and 0, a main count of 30 and a main position of 2.
     */
    public static ArrayList<Category> parseCategories(String _json, Context context, boolean save) {
        ArrayList<Category> categories = new ArrayList<>();
        try {
            JSONObject reqObject = new JSONObject(_json);
            // The "data" value is read as text and parsed again as an array.
            JSONArray data = new JSONArray(reqObject.getString("data"));
            int galleryCount = 0;
            int totalNewWallpapers = 0;
            // A placeholder at index 0 keeps add(i + 1, c) valid while the loop runs; it is
            // replaced once the totals are known.
            categories.add(0, new Category(-1, "گالری اصلی", "", "#ffffff", "گالری اصلی", 0, 1));
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    Category c = new Category().parseFromJson((JSONObject) data.get(i));
                    galleryCount += c.getAllWallpapersCount();
                    int allCount = c.getAllWallpapersCount();
                    int cachedCount = PreferencesUtil.getInstance(context).getCategoryWallpaperCount(c.getId());
                    int thisJustNewCount = allCount - cachedCount;
                    // A category whose total dropped below the cached value shows 0 new items
                    // instead of a negative number.
                    if (thisJustNewCount < 0) {
                        thisJustNewCount = 0;
                    }
                    if (thisJustNewCount >= 0) {
                        c.setPosition(thisJustNewCount);
                        // With save, each category's current total becomes the new baseline, and
                        // the overall wallpaper count is set to 0, which updateNewWallpaperCount
                        // reads as first use.
                        if (save) {
                            PreferencesUtil.getInstance(context).setCategoryWallpaperCount(c.getId(), c.getAllWallpapersCount());
                            PreferencesUtil.getInstance(context).setWallpaperCount(0);
                        }
                        totalNewWallpapers += thisJustNewCount;
                    }
                    categories.add(i + 1, c);
                }
            }
            // If an exception stops the loop, this swap is skipped, so the returned partial list
            // still starts with the placeholder.
            categories.remove(0);
            Category maincat = new Category(-1, "گالری اصلی", "", "#ffffff", "گالری اصلی", galleryCount, 1);
            maincat.setPosition(totalNewWallpapers);
            categories.add(0, maincat);
            // The main gallery's total is stored under id -1 whether or not save is set.
            PreferencesUtil.getInstance(context).setCategoryWallpaperCount(-1, galleryCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return categories;
    }
    /**
     * Returns null when WallpaperData.fromJson throws.
     */
    public static WallpaperData parseWallpaperData(String _wallpaperJson) {
        WallpaperData wd = null;
        try {
            wd = new WallpaperData().fromJson(_wallpaperJson);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Util", "parseWallpaperData: " + e);
        }
        return wd;
    }

    /**
     * The "data" value is parsed as an array. Each element goes back to text for
     * Wallpaper.fromJson, and a failing element ends the loop, leaving the wallpapers parsed
     * before it.
     */
    public static ArrayList<Wallpaper> parseWallpapers(String _json) {
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        try {
            JSONObject reqObject = new JSONObject(_json);
            JSONArray data = new JSONArray(reqObject.getString("data"));
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    wallpapers.add(new Wallpaper().fromJson(data.get(i).toString()));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return wallpapers;
    }

    public static String getAndroidId(Context _context) {
        return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Copies a file into a "wallpapers" folder at the external storage root and returns the new
     * file; I/O errors reach the caller.
     */
    public static File copyPathToWallpapers(String _path, String _filename) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wallpapers");
        if (!file.exists()) {
            file.mkdirs();
        }

        File source = new File(_path);
        // FileOutputStream truncates, so an existing file with the same name is overwritten.
        File dest = new File(file.getAbsolutePath() + File.separator + _filename);
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(dest)) {
            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }

        return dest;
    }

    public static File copyFileToWallpapers(File _file, String _filename) throws IOException {
        return copyPathToWallpapers(_file.getAbsolutePath(), _filename);
    }

    /**
     * The typeface is loaded once and set on every given view.
     */
    public static void applyFont(Context _context, TextView... _views) {
        Typeface typeface = loadFont(_context);
        for (TextView t : _views) {
            t.setTypeface(typeface);
        }
    }

    public static Typeface loadFont(Context _context) {
        Typeface typeface = Typeface.createFromAsset(_context.getAssets(), "fonts/IRANSansMobile.ttf");
        return typeface;
    }

    /**
     * Maps code points 1632–1641 and 1776–1785 onto ASCII '0'–'9' and copies other characters
     * unchanged, for example 1637 - 1584 = 53, which is '5'. The output length equals the input
     * length.
     */
    public static String normalizeDigits(String str) {
        char[] s = new char[str.length()];
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch >= 1632 && ch <= 1641)
                s[i] = (char) (ch - 1584);
            else if (ch >= 1776 && ch <= 1785)
                s[i] = (char) (ch - 1728);
            else
                s[i] = ch;
        }
        return new String(s);
    }

    public static String toPersianDigits(String _text) {
        // Arabic-Indic digits, except 4, 5 and 6 which use the Extended (Persian) forms
        char[] digits = new char[]{'\u0660', '\u0661', '\u0662', '\u0663', '\u06f4', '\u06f5', '\u06f6', '\u0667', '\u0668', '\u0669'};
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < _text.length(); i++) {
            if (_text.charAt(i) >= '0' && _text.charAt(i) <= '9') {
                // Only ASCII digits are mapped, for example '7' (55) - 48 = 7; digits already in
                // another script are kept as they are.
                char ch = digits[_text.charAt(i) - 48];
                out.append(ch);
            } else {
                out.append(_text.charAt(i));
            }
        }
        return out.toString();
    }

    @SuppressWarnings("deprecation")
    public static int getColorCompat(Context context, int colorId) {
        // Context.getColor exists only from API 23; older releases use the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorId);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    public static int dpToPixels(Context _context, float _dpValue) {
        // The cast truncates, so 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dpValue, _context.getResources().getDisplayMetrics());
    }

    /**
     * Uses the horizontal physical dpi rather than the density bucket, and rounds. For example, 10
     * dp at xdpi 320 is 10 × 2 = 20 px.
     */
    public static int dpToPixelsByXdpi(Context _context, int _dpValue) {
        float dpi = _context.getResources().getDisplayMetrics().xdpi;
        return Math.round(_dpValue * (dpi / 160f));
    }

    public static Wallpaper parseWallpaper(String _json) {
        Wallpaper data = new Wallpaper();
        Wallpaper wd = null;
        try {
            wd = data.fromJson(_json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wd;
    }

    /**
     * Returns the lowercase hex digest of the message in the named algorithm, or null when the
     * algorithm is unsupported; getBytes uses the platform default charset.
     */
    public static String hashString(String _message, String _algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(_algorithm);
            byte[] bytes = digest.digest(_message.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1, 3) keeps the last two, so
                // leading zeros survive: byte 0x0a gives 266, then "10a", then "0a".
                hexString.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1, 3));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException nsae) {
            // An unsupported algorithm yields null
        }
        return null;
    }

    /**
     * Hashes "/" + package name + "/" + app label; PackageManager.NameNotFoundException can arise
     * from the package lookup.
     */
    static public String packageLabelHash(Context context) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        String version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return hashString('/' + packageName + '/' + label, "MD5");
    }

    /**
     * Same as packageLabelHash with "/" + versionName appended, so the key changes with each app
     * version.
     */
    @SuppressWarnings("unused")
    static public String versionedKey(Context context) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        String version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return hashString('/' + packageName + '/' + label + '/' + version, "MD5");
    }

    /**
     * Hash of package name, label and the literal "command", so it differs from packageLabelHash
     * for the same app.
     */
    static public String commandHash(Context context) {
        String packageName = context.getPackageName();
        String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return hashString('/' + packageName + '/' + label + '/' + "command", "MD5");
    }

    /**
     * The four FCM topics the main gallery subscribes to, one per hash above.
     */
    public static String getFirstTopic(Context context) throws PackageManager.NameNotFoundException {
        return packageLabelHash(context);
    }

    public static String getSecondTopic(Context context) throws PackageManager.NameNotFoundException {
        return versionedKey(context);
    }

    public static String getThirdTopic(Context context) {
        return commandHash(context);
    }

    public static String getFourthTopic(Context context) {
        return testHash(context);
    }

    /**
     * Keeps list order. With ignoreMainCategory, the main-gallery entry (id -1) is left out even
     * when its type matches.
     */
    @SuppressWarnings("WeakerAccess")
    public static ArrayList<Category> filterByType(ArrayList<Category> list, int type, boolean ignoreMainCategory){
        ArrayList<Category> newList = new ArrayList<>();
        for(Category c : list){
            if (c.getType()==type){
                if(ignoreMainCategory){
                    if(c.getId()!=-1){
                        newList.add(c);
                    }
                } else {
                    newList.add(c);
                }
            }
        }
        return newList;
    }

    /**
     * The hash input is "/" + package name + "/test"; the label is read but not part of it.
     */
    static public String testHash(Context context) {

        String packageName = context.getPackageName();
        String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return hashString('/' + packageName + '/' + "test", "MD5");
    }
}
