/*
 * Holds one parsed JSON theme in static fields shared by every caller, so setTheme must succeed
 * before the getters return real values, and close clears it again. The getters read top-level
 * strings, a "Towers" object, or entries of a "Sprites" array. They swallow lookup errors and
 * return null, 0, -1 or false instead.
 */
package tdh.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Configurator {
    static  JSONObject job;

    static
    JSONTokener tokener = null;

    public static boolean setTheme(final String theme) {
        // tokener is replaced before parsing. If parsing fails, or the text is no JSON object, the
        // result is false and job keeps whatever it held before.
        tokener = new JSONTokener(theme);
        boolean result = false;
        try {
            job = (JSONObject)tokener.nextValue();

            result = true;
        } catch(JSONException | ClassCastException e) {
        }
        return result;
    }

    public static String getBackgroundImageName() {
        String ret = null;
        // A null job means no theme was loaded, or close() ran; the result is then null.
        if(job != null) {
            try {
               ret = job.getString("background");
            } catch(JSONException e) {
                e.printStackTrace();

            }
        }
        return ret;
    }

    public static String getWinImageName() {
        return getPropertyValue("win_image");
    }
    public static String getLostImageName() {
        return getPropertyValue("lost_image");
    }

    /**
     * A missing key turns into null instead of an exception, so callers must check for null.
     */
    private static String getPropertyValue(final String key) {
        String ret = null;
        if(job != null) {
            try {
                ret = job.getString(key);
            }catch(JSONException e) {

            }
        }
        return ret;
    }

    public static String getTowerImageName(String key) {
        String s= null;
        try{

            // With no theme loaded, job is null, and the NullPointerException is caught like a
            // missing key, so the result is null.
            s = job.getJSONObject("Towers").getString(key);


        }

        catch(Exception e){

        }
        return s;
    }

    public static String getSpriteType() {
        return null;
    }


    public static int getSpriteCount(){
        int count = 0;
        try{
            // The same catch covers a null job or a missing "Sprites" array, which gives a count
            // of zero.
            JSONArray spritesA = job.getJSONArray("Sprites");
            count = spritesA.length();

        }
        catch(Exception e){

        }
        return count;
    }

    public static  String getStringPropValue(int spriteIndex,  String pName){
       String s = null;
        try{
            JSONObject jsob=job.getJSONArray("Sprites").getJSONObject(spriteIndex);
            s = jsob.getString(pName);

           }catch(Exception e) {

            }
           return s;
        }


    /**
     * -1 stands for a missing theme, sprite index or property, so a stored -1 cannot be told apart
     * from these.
     */
    public static  int getIntPropValue(final int spriteIndex, final String pName){
        int i = -1;
        try{
            JSONObject jsob=job.getJSONArray("Sprites").getJSONObject(spriteIndex);
            i = jsob.getInt(pName);

        }catch(Exception e) {

        }
        return i;
    }

    /**
     * false comes back both for a missing value and for a stored false.
     */
    public static  boolean getBooleanPropValue(int spriteIndex,  String pName){
        boolean result = false;
        try{
            JSONObject jsob=job.getJSONArray("Sprites").getJSONObject(spriteIndex);
            result = jsob.getBoolean(pName);

        }catch(Exception e) {

        }
        return result;
    }

     /**
      * Afterwards every getter returns its default until setTheme succeeds again.
      */
     public static void close() {
        tokener = null;
        job = null;
    }
}
