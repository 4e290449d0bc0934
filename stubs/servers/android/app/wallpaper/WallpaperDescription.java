/*
 * Stand-in for android.app.wallpaper.WallpaperDescription, a class of Android SDK 36 that
 * Robolectric 4.18.1's wallpaper shadow names in a method: without it the shadow can't load on
 * SDK 35 and WallpaperManager fails with NoClassDefFoundError. Nothing here is called.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
