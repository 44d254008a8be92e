/*
 * Shares one wallpaper list through a static field; getWallpapers returns null until setWallpapers
 * runs, and hands out that same list object.
 */
package io.vada.tamashakadeh.util;

import io.vada.tamashakadeh.model.Wallpaper;

import java.util.ArrayList;

public class WallpapersDataHolder {
    private static ArrayList<Wallpaper> wallpapers;

    public static ArrayList<Wallpaper> getWallpapers() {
        return wallpapers;
    }

    public static void setWallpapers(ArrayList<Wallpaper> w) {
        wallpapers = w;
    }
}
