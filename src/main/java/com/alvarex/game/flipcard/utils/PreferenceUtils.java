/*
 * Stores the player's game state (remaining time, energy, gems, quiz level and attempt count) in
 * the app's default SharedPreferences, each setter paired with a getter over the same key and a
 * default for unset values. The push token flag lives in a separate private preference file named
 * push_token. All setters use apply, so the change is visible to later reads at once while the
 * disk write happens in the background.
 */
package com.alvarex.game.flipcard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    /**
     * Keys in the default preferences; renaming one orphans the values already saved under the old
     * name.
     */
    private static final String PREF_REMAINING_TIME_KEY = "remaining-time";
    private static final String PREF_REMAINING_ENERGY_KEY = "remaining-energy";
    private static final String PREF_REMAINING_GEMS_KEY = "gems";
    private static final String PREF_CURRENT_QUIZ_LEVEL_KEY = "quiz-level";
    private static final String PREF_LEVEL_ATTEMPTS_KEY = "quiz-attempt";

    /**
     * Returned when nothing has been saved, so a new player starts with 10 energy, 5 gems, level 1
     * and attempt 1.
     */
    private static final int DEFAULT_ENERGY_COUNT = 10;
    private static final int DEFAULT_GEMS_COUNT = 5;
    private static final int DEFAULT_LEVEL = 1;
    private static final int DEFAULT_ATTEMPT = 1;

    /**
     * Default remaining time; its unit is whatever the caller stored with setRemainingTime.
     */
    private static final long DEFAULT_REMAINING_TIME = 0L;

    public static void setRemainingTime(Context context, long remainingTime){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(PREF_REMAINING_TIME_KEY, remainingTime);
        editor.apply();
    }

    public static void setRemainingEnergy(Context context, int remainingEnergy){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_REMAINING_ENERGY_KEY, remainingEnergy);
        editor.apply();
    }

    public static void setRemainingGems(Context context, int remainingGems){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_REMAINING_GEMS_KEY, remainingGems);
        editor.apply();
    }

    public static void setCurrentLevel(Context context, int level){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_CURRENT_QUIZ_LEVEL_KEY, level);
        editor.apply();
    }

    /**
     * Overwrites the stored count; nothing here increments it or resets it per level.
     */
    public static void setAttemptCount(Context context, int attemptCount){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_LEVEL_ATTEMPTS_KEY, attemptCount);
        editor.apply();
    }

    public static int getRemainingGems(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(PREF_REMAINING_GEMS_KEY, DEFAULT_GEMS_COUNT);
    }

    public static int getRemainingEnergy(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(PREF_REMAINING_ENERGY_KEY, DEFAULT_ENERGY_COUNT);
    }

    public static long getRemainingTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(PREF_REMAINING_TIME_KEY, DEFAULT_REMAINING_TIME);
    }


    public static int getCurrentLevel(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(PREF_CURRENT_QUIZ_LEVEL_KEY, DEFAULT_LEVEL);
    }

    public static int getAttemptCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(PREF_LEVEL_ATTEMPTS_KEY, DEFAULT_ATTEMPT);
    }

    /**
     * Store whether the Firebase token has been sent to server
     */

    public static void setPushTokenSent(final Context context, boolean currentStatus){
        // These keys are repeated in isPushTokenAlreadySent and must stay identical there, or the
        // flag written here would not be read back.
        final String PREF_PUSH_TOKEN_REGISTERED = "registered";
        final String PREF_PUSH_TOKEN_KEY = "push_token";

        SharedPreferences sp = context.getSharedPreferences(PREF_PUSH_TOKEN_KEY,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_PUSH_TOKEN_REGISTERED, currentStatus);
        editor.apply();
    }

    public static boolean isPushTokenAlreadySent(final Context context){
        final String PREF_PUSH_TOKEN_KEY = "push_token";
        final String PREF_PUSH_TOKEN_REGISTERED = "registered";
        SharedPreferences sp = context.getSharedPreferences(PREF_PUSH_TOKEN_KEY,Context.MODE_PRIVATE);
        // False until setPushTokenSent has stored a value.
        return sp.getBoolean(PREF_PUSH_TOKEN_REGISTERED,false);
    }
}
