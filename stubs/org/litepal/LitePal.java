// Stand-in for the LitePal ORM (not served by Maven Central), over android.database.sqlite.
// One database file ("litepal.db"), one table per model class, created on first use from the
// model's fields (see org.litepal.crud.LitePalSupport).
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

public class LitePal {
    private static final String DB_NAME = "litepal.db";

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
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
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

    /** conditions[0] is the where clause with ? marks, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    /** Deletes the row with this id; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        String table = LitePalSupport.ensureTable(modelClass);
        return getDatabase().delete(table, "id = ?", new String[]{String.valueOf(id)});
    }
}
