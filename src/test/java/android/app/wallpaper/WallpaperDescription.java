// Test-only stand-in for android.app.wallpaper.WallpaperDescription (API 36): Robolectric 4.18.1's
// ShadowWallpaperManager names it, and without it WallpaperManager cannot load on SDK 35.
package android.app.wallpaper;

/**
 * Empty and final: only the class's presence matters, since it has no members to read.
 */
public final class WallpaperDescription {
}
