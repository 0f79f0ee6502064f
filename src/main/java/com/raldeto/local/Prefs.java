/*
 * Creates one shared Prefs object backed by the app's default SharedPreferences and offers typed
 * getters and setters for login state, location, notification flag, language and several user
 * strings. Each setter opens a new editor and calls apply(), so the write is asynchronous. Each
 * getter returns a fixed default when its key is absent.
 */
package com.raldeto.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    /**
     * Static, so every call through the single instance reads and writes the same store that
     * getInstance bound.
     */
    private static SharedPreferences prefs;
    protected static Prefs INSTANCE;

    /**
     * Only the first call uses its context to pick the store. Later calls ignore their argument
     * and return the same object, so the first caller decides which preferences file backs every
     * lookup.
     */
    public static Prefs getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new Prefs();
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return INSTANCE;
    }

    /**
     * Removes every key in the default preferences file, including keys written by other code into
     * that same file, not only the keys used here.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }

    public void setLogin(boolean isLogin){
        prefs.edit().putBoolean("isLogin", isLogin).apply();
    }

    public boolean getLogin(){
        return prefs.getBoolean("isLogin", false);
    }

    /**
     * Narrowed to float before it is stored, so getLat returns a double with only float precision,
     * about seven significant digits.
     */
    public void setLat(double lat){
        prefs.edit().putFloat("lat", (float) lat).apply();
    }

    /**
     * Returns 0 when no latitude has been saved; getLng behaves the same way for longitude.
     */
    public double getLat(){
        return prefs.getFloat("lat", 0f);
    }

    public void setLng(double lng){
        prefs.edit().putFloat("lng", (float) lng).apply();
    }

    public double getLng(){
        return prefs.getFloat("lng", 0f);
    }

    public void setNotification(boolean notification){
        prefs.edit().putBoolean("notification", notification).apply();
    }

    public boolean getNotification(){
        return prefs.getBoolean("notification", false);
    }

    public void setLang(String lang){
        prefs.edit().putString("lang", lang).apply();
    }

    public String getLang() {
        // Returns the string "-1" when the key is missing, the same marker the other string
        // getters below use.
        return prefs.getString("lang", "-1");
    }

    public void setID(String id){
        prefs.edit().putString("id", id).apply();
    }

    public String getID(){
        return prefs.getString("id", "-1");
    }

    public void setStudentID(String studentID){
        prefs.edit().putString("student_id", studentID).apply();
    }

    public String getStudentID(){
        return prefs.getString("student_id", "-1");
    }

    public void setImage(String image){
        prefs.edit().putString("image", image).apply();
    }

    public String getImage(){
        return prefs.getString("image", "-1");
    }

    public void setToken(String token){
        prefs.edit().putString("token", token).apply();
    }

    public String getToken(){
        return prefs.getString("token", "-1");
    }

    public void setDescription(String description){
        prefs.edit().putString("description", description).apply();
    }

    public String getDescription(){
        return prefs.getString("description", "-1");
    }


}
