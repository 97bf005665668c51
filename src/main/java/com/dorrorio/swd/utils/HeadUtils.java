/*
 * Stores and reads a portrait string per phone number in the private 'usericon' preferences file.
 * getPortrait returns an empty string when nothing was saved, and setPortrait writes synchronously
 * with commit.
 */
package com.dorrorio.swd.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class HeadUtils {
    
    private SharedPreferences sp;
    
    public HeadUtils(Context context){
        this.sp = context.getSharedPreferences("usericon", Context.MODE_PRIVATE);
    }
    
    public String getPortrait(String phoneNum) {
        return sp.getString(phoneNum, "");
    }
    
    public void setPortrait(String phoneNum, String portrait) {
        sp.edit().putString(phoneNum, portrait).commit();
    }
}
