/*
 * Stores a user's profile in the private "userInfo" preferences under fixed keys and reads it back
 * with defaults. saveUserInfo writes a whole User, while the single setters each commit one key.
 * Getters return "", "未知" or 0 when a key is absent, and clean removes every key.
 */
package com.dorrorio.swd.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrorio.swd.bean.User;

/**
 * 用户的SharedPreferences的存值取值的工具类
 *
 */

public class UserUtils {

    private SharedPreferences sp;

    public UserUtils(Context context) {
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /**
     * 清理所有信息
     */
    public void clean() {
        // Clears every key, including role and age, in one commit.
        sp.edit().clear().commit();
    }

    /**
     * 保存用户对象
     */
    public void saveUserInfo(User user) {
        // A null user leaves stored data untouched.
        if (user == null) {
            return;
        }
        SharedPreferences.Editor edit = sp.edit();
        // Null fields are skipped rather than removed, so a user with a null phone keeps the phone
        // saved earlier.
        if (user.getId() != null)
            edit.putString("userId", user.getId());
        if (user.getAddress() != null)
            edit.putString("address", user.getAddress());
        if (user.getGrades() != null)
            edit.putString("grades", user.getGrades());
        if (user.getMail() != null)
            edit.putString("mail", user.getMail());
        if (user.getPhone() != null)
            edit.putString("phone", user.getPhone());
        if (user.getPortrait() != null)
            edit.putString("portrait", user.getPortrait());
        if (user.getSchool() != null)
            edit.putString("school", user.getSchool());
        if (user.getUsername() != null)
            edit.putString("username", user.getUsername());
        if (user.getSex() != null)
            edit.putString("sex", user.getSex());
        // Zero counts as unset for age and role, so saving age 0 keeps the old age; setAge(0) is
        // needed to store it.
        if (user.getAge() != 0)
            edit.putInt("age", user.getAge());
        if(user.getRole()!=0)
            edit.putInt("role",user.getRole());
        // All the puts above are written together in this one commit.
        edit.commit();
    }
    public void setSex(String sex){
        sp.edit().putString("sex",sex).commit();
    }
    public void setAge(int age){
        sp.edit().putInt("age",age).commit();
    }
    public void setPortrait(String portrait){
        sp.edit().putString("portrait",portrait).commit();
    }
    public String getSex(){
        return sp.getString("sex","未知");
    }
    public String getPortrait(){
        return sp.getString("portrait","");
    }
    public int getAge(){
        // Returns 0 both when no age is stored and when 0 was stored.
        return sp.getInt("age",0);
    }
    public String getUserId(){
        return sp.getString("userId","");
    }
    public String getUserName(){
        return sp.getString("username","");
    }
    public String getPhone(){return sp.getString("phone","");}
    public int getRole(){
        // 0 is both the default and what saveUserInfo skips, so an unset role reads as 0.
        return sp.getInt("role",0);
    }
    public void setRole(int role){
        sp.edit().putInt("role",role).commit();
    }
}
