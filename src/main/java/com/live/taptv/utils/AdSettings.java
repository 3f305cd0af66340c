package com.live.taptv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's name and the ad and player settings, kept in the SharedPreferences file "ad_settings"
 * (Context.MODE_PRIVATE). Keys, and the value read while a key is unset:
 * <ul>
 * <li>"username" (String, "-1"): getValue</li>
 * <li>"banner_ad" (String, ""): getBannerAd, the AdMob banner unit id</li>
 * <li>"inter_ad" (String, ""): getInterAd, the AdMob interstitial unit id</li>
 * <li>"main_screen_ad" (String, ""): getMainScreenAdSelectedAd, the banner provider ("adincube", else AdMob)</li>
 * <li>"interstitial_provider" (String, ""): getInterstitialProvider, the schedule screen's interstitial
 * provider ("ourad", "adincube", else AdMob)</li>
 * <li>"player_screen_ad" (String, ""): getPlayerScreenAdSelectedAd, the players' interstitial provider</li>
 * <li>"fav_screen_ad" (String, ""): getFavScreenAdSelectedAd, the favourites screen's interstitial provider</li>
 * <li>"interstitial_enabled" (boolean, false): isInterstitialEnabled, on the schedule screen</li>
 * <li>"player_screen_enabled" (boolean, false): isPlayerScreenEnabled</li>
 * <li>"fav_screen_enabled" (boolean, false): isFavScreenEnabled</li>
 * <li>"player_ad_position" (int, 0): getPlayerAdPosition, 0 = when a player opens, 1 = when it stops
 * after player_ad_frequency channels</li>
 * <li>"player_ad_frequency" (int, 0): getPlayerAdFrequency</li>
 * <li>"chromecast_enabled" (boolean, false): isChromecastOptionEnabled</li>
 * <li>"webview_ad_enabled" (boolean, false): isWebviewAdEnabled</li>
 * <li>"webview_ad_link" (String, ""): getWebviewAdRedirectLink</li>
 * <li>"fav_val" (int, 0): getFavVal / setFavVal, index into the favourites for next/previous</li>
 * <li>"channel_play_count" (int, 0): getChannelPlayCount / setChannelPlayCount</li>
 * <li>"user_on_player_activity" (boolean): setUserOnPlayerActivity</li>
 * </ul>
 */
public class AdSettings {

    private SharedPreferences preferences;

    public AdSettings(Context context) {
        preferences = context.getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
    }

    public String getValue() {
        return preferences.getString("username", "-1");
    }

    public String getBannerAd() {
        return preferences.getString("banner_ad", "");
    }

    public String getInterAd() {
        return preferences.getString("inter_ad", "");
    }

    public String getMainScreenAdSelectedAd() {
        return preferences.getString("main_screen_ad", "");
    }

    public String getInterstitialProvider() {
        return preferences.getString("interstitial_provider", "");
    }

    public String getPlayerScreenAdSelectedAd() {
        return preferences.getString("player_screen_ad", "");
    }

    public String getFavScreenAdSelectedAd() {
        return preferences.getString("fav_screen_ad", "");
    }

    public boolean isInterstitialEnabled() {
        return preferences.getBoolean("interstitial_enabled", false);
    }

    public boolean isPlayerScreenEnabled() {
        return preferences.getBoolean("player_screen_enabled", false);
    }

    public boolean isFavScreenEnabled() {
        return preferences.getBoolean("fav_screen_enabled", false);
    }

    public int getPlayerAdPosition() {
        return preferences.getInt("player_ad_position", 0);
    }

    public int getPlayerAdFrequency() {
        return preferences.getInt("player_ad_frequency", 0);
    }

    public boolean isChromecastOptionEnabled() {
        return preferences.getBoolean("chromecast_enabled", false);
    }

    public boolean isWebviewAdEnabled() {
        return preferences.getBoolean("webview_ad_enabled", false);
    }

    public String getWebviewAdRedirectLink() {
        return preferences.getString("webview_ad_link", "");
    }

    public int getFavVal() {
        return preferences.getInt("fav_val", 0);
    }

    public void setFavVal(int favVal) {
        preferences.edit().putInt("fav_val", favVal).apply();
    }

    public int getChannelPlayCount() {
        return preferences.getInt("channel_play_count", 0);
    }

    public void setChannelPlayCount(int count) {
        preferences.edit().putInt("channel_play_count", count).apply();
    }

    public void setUserOnPlayerActivity(boolean onPlayer) {
        preferences.edit().putBoolean("user_on_player_activity", onPlayer).apply();
    }
}
