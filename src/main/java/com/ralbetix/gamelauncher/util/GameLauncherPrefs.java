/*
 * Typed getters and setters over the private "game_launcher" SharedPreferences file, with one key
 * per setting. A single Editor is created in the constructor and reused. Each setter puts its
 * value and then calls commit, which writes synchronously on the calling thread before returning.
 * Getters supply defaults for keys never written: false for most flags, true for the first-launch
 * and hide-app flags, an empty pass code, and "01-01-2000" for dates.
 */
package com.ralbetix.gamelauncher.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GameLauncherPrefs {

	SharedPreferences prefs;
	/**
	 * Every setter shares this editor, and commit flushes all pending puts at once.
	 */
	SharedPreferences.Editor editor;
	Context context;
	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	int mode = Context.MODE_PRIVATE;

	public GameLauncherPrefs(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("game_launcher", mode);
		editor = prefs.edit();

	}

	/**
	 * Dates are stored as whatever string the caller passes; the default is returned until the
	 * first save.
	 */
	public String getFirebaseDataSaveDate(){return prefs.getString("firebase_data_save_date", "01-01-2000"); }

	public void setFirebaseDataSaveDate(String date) {
		editor.putString("firebase_data_save_date", date);
		editor.commit();
	}

	public boolean isFirstTimeLaunch(){
		// Defaults to true, so a fresh install counts as a first launch until
		// setFirstTimeLaunch(false) is stored.
		return prefs.getBoolean("IsFirstTimeLaunch", true);
	}

	public void setFirstTimeLaunch(boolean value){
		editor.putBoolean("IsFirstTimeLaunch", value);
		editor.commit();
	}

	public String getPassCode(){
		// Returns an empty string when no pass code was ever saved; the value is stored exactly as
		// given.
		return prefs.getString("pass_code", "");
	}

	public void setPassCode(String value){
		editor.putString("pass_code", value);
		editor.commit();
	}

	public boolean isTryNowGameNotice(){
		return prefs.getBoolean("try_now_game_notice", false);
	}

	public void setTryNowGameNotice(boolean value){
		editor.putBoolean("try_now_game_notice", value);
		editor.commit();
	}

	public void setInstantGamesUpdateCheckDate(String value) {
		editor.putString("instant_games_update_check_date", value);
		editor.commit();
	}

	public String getInstantGamesUpdateCheckDate(){
		return prefs.getString("instant_games_update_check_date", "01-01-2000");
	}

	public void setMiniGamesUpdateCheckDate(String value) {
		editor.putString("mini_games_update_check_date", value);
		editor.commit();
	}

	public String getMiniGamesUpdateCheckDate(){
		return prefs.getString("mini_games_update_check_date", "01-01-2000");
	}

	public boolean isAdRemoved(){
		return prefs.getBoolean("ad_removed", false);
	}

	public boolean isBoredButton(){
		return prefs.getBoolean("bored_button", false);
	}

	public void setBoredButton(boolean value) {
		editor.putBoolean("bored_button", value);
		editor.commit();
	}

	public boolean isBoredButtonNotice(){
		return prefs.getBoolean("bored_button_notice", false);
	}

	public void setBoredButtonNotice(boolean value) {
		editor.putBoolean("bored_button_notice", value);
		editor.commit();
	}

	public boolean isChildMode(){
		return prefs.getBoolean("child_mode", false);
	}

	public void setChildMode(boolean value) {
		editor.putBoolean("child_mode", value);
		editor.commit();
	}

	public boolean isEnableInstantGuide(){
		return prefs.getBoolean("enable_instant_guide", false);
	}

	public void setEnableInstantGuide(boolean value) {
		editor.putBoolean("enable_instant_guide", value);
		editor.commit();
	}

	public void setFirstTimeScan(boolean value) {
		editor.putBoolean("first_time_scan", value);
		editor.commit();
	}

	public boolean isDnd(){
		return prefs.getBoolean("dnd", false);
	}

	public void setDnd(boolean value) {
		editor.putBoolean("dnd", value);
		editor.commit();
	}

	public boolean isHintDone(){
		return prefs.getBoolean("hint_done", false);
	}

	public boolean isLockEnable(){
		return prefs.getBoolean("lock_enable", false);
	}

	public void setLockEnable(boolean value) {
		editor.putBoolean("lock_enable", value);
		editor.commit();
	}

	public boolean isUseFingerprint(){
		return prefs.getBoolean("use_fingerprint", false);
	}

	public void setUseFingerprint(boolean value) {
		editor.putBoolean("use_fingerprint", value);
		editor.commit();
	}

	public boolean isUsePassCode(){
		return prefs.getBoolean("use_pass_code", false);
	}

	public void setUsePassCode(boolean value) {
		editor.putBoolean("use_pass_code", value);
		editor.commit();
	}

	public void setHomeButtonClicked(boolean value) {
		editor.putBoolean("home_button_clicked", value);
		editor.commit();
	}

	public boolean isHomeButtonClicked(){
		return prefs.getBoolean("home_button_clicked", false);
	}

	public void setUserTryingToEnableLock(boolean value) {
		editor.putBoolean("user_trying_to_enable_lock", value);
		editor.commit();
	}

	public boolean isHideApp(){
		// One of only two flags that default to true, so the app counts as hidden until
		// setHideApp(false) is stored.
		return prefs.getBoolean("hide_app", true);
	}

	public void setHideApp(boolean value) {
		editor.putBoolean("hide_app", value);
		editor.commit();
	}

	public boolean isHideFromRecent(){
		return prefs.getBoolean("hide_from_recent", false);
	}

	public void setHideFromRecent(boolean value) {
		editor.putBoolean("hide_from_recent", value);
		editor.commit();
	}

	public void setAskedDefaultLauncher(boolean value) {
		editor.putBoolean("asked_default_launcher", value);
		editor.commit();
	}

}
