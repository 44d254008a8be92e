/*
 * Common supertype with no members, extended by Category, Wallpaper and WallpaperData.
 */
package io.vada.tamashakadeh.model;

public class BaseModel {
}
