/*
 * Reads and writes the user key and device id strings in the private 'otherInfo' preferences file.
 * The getters return an empty string when nothing was saved, and saves write synchronously with
 * commit. MHttpUtils.getDefaultParams reads both when it builds requests.
 */
package com.dorrorio.swd.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SignSharedPreferences {
    SharedPreferences sp;

    public SignSharedPreferences(Context context) {
        sp = context.getSharedPreferences("otherInfo", Context.MODE_PRIVATE);
    }

    public void saveUserKey(String key) {
        sp.edit().putString("userkey", key).commit();
    }

    public String getUserKey() {
        return sp.getString("userkey", "");
    }

    public void saveImei(String key) {
        sp.edit().putString("deimei", key).commit();
    }

    public String getImei() {
        return sp.getString("deimei", "");
    }
}
