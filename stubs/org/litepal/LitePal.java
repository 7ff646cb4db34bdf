// Stand-in for the LitePal ORM (not served by Maven Central), over android.database.sqlite.
// One database file ("litepal.db", or the <dbname> of assets/litepal.xml), one table per model
// class, created on first use from the model's fields (see org.litepal.crud.LitePalSupport).
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LitePal {
    private static Context context;
    private static SQLiteOpenHelper helper;

    /** A new application context (a new process, or the host's next app) opens its own database. */
    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app != context && helper != null) {
            helper.close();
            helper = null;
        }
        context = app;
    }

    /** The open database; the first call opens (or creates) the file. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, dbName(context), null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // 表在第一次使用模型时创建
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** &lt;dbname value="x"/&gt; of assets/litepal.xml, else litepal.db. */
    private static String dbName(Context ctx) {
        try (InputStream in = ctx.getAssets().open("litepal.xml")) {
            String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            Matcher m = Pattern.compile("<dbname\\s+value\\s*=\\s*\"([^\"]+)\"").matcher(xml);
            if (m.find()) {
                String name = m.group(1).trim();
                return name.endsWith(".db") ? name : name + ".db";
            }
        } catch (Exception ignored) {
            // 没有配置文件时用默认名
        }
        return "litepal.db";
    }

    /** conditions[0] is the where clause with ? marks, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static FluentQuery limit(int value) {
        return new FluentQuery().limit(value);
    }

    /** Deletes the row with this id; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        String table = LitePalSupport.ensureTable(modelClass);
        return getDatabase().delete(table, "id = ?", new String[]{String.valueOf(id)});
    }
}
