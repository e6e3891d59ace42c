package android.app.wallpaper;

/**
 * Empty: Robolectric's WallpaperManager shadow for SDK 35 names this API 36 class, which the
 * SDK 35 jar lacks (a gap of the host, not of the app).
 */
public final class WallpaperDescription {
}
