/*
 * Reads and writes typed values in one private SharedPreferences file named by FILE_NAME. The file
 * is opened on every call from BaseApplication.appContext, which must be set before any method
 * runs. Each put uses commit, which writes to disk synchronously on the calling thread; its
 * success flag is ignored. Getters return defValue when the key is absent. Reading a key with a
 * getter of a different type than it was stored with throws ClassCastException.
 */
package com.melladex.puzzle.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melladex.puzzle.base.BaseApplication;

public class SaveUtils
{
    /**
     * Public and not final: reassigning it switches every later call to a different preferences
     * file.
     */
    public static String FILE_NAME = "funny";

    /**
     * Passing a null value removes the key, as SharedPreferences.Editor defines.
     */
    public static void putString(String name, String value)
    {
        SharedPreferences sp = BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, value);
        editor.commit();

    }

    public static String getString(String name, String defValue)
    {
        SharedPreferences sp = BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(name, defValue);
    }

    public static void putInt(String name, int value)
    {
        SharedPreferences sp = BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public static int getInt(String name, int defValue)
    {
        SharedPreferences sp = BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(name, defValue);
    }

    public static void putLong(String name, long value)
    {
        SharedPreferences sp = BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(name, value);
        editor.commit();
    }

    public static long getLong(String name, long defValue)
    {
        SharedPreferences sp = BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getLong(name, defValue);
    }

    public static void putFloat(String name, float value)
    {
        SharedPreferences sp = BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(name, value);
        editor.commit();
    }

    public static float getFloat(String name, float defValue)
    {
        SharedPreferences sp = BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getFloat(name, defValue);
    }

    public static void putBoolean(String name, boolean value)
    {
        SharedPreferences sp = BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public static boolean getBoolean(String name, boolean defValue)
    {
        SharedPreferences sp = BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(name, defValue);
    }

}
