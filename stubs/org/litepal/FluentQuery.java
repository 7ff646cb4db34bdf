// Stand-in for the LitePal ORM (not served by Maven Central): the chainable query
// LitePal.where(..) / order(..), then .limit(..) ... find(Class), run as one SQLite SELECT.
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private String where;
    private String[] whereArgs;
    private String orderBy;
    private int limit = -1;

    public FluentQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            whereArgs = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return this;
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    /** Rows that match, each mapped to a new model instance (an ArrayList, empty if none). */
    public <T> List<T> find(Class<T> modelClass) {
        String table = LitePalSupport.ensureTable(modelClass);
        ArrayList<T> result = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(table, null, where, whereArgs, null, null,
                orderBy, limit >= 0 ? String.valueOf(limit) : null)) {
            while (cursor.moveToNext()) {
                result.add(LitePalSupport.fromCursor(modelClass, cursor));
            }
        }
        return result;
    }
}
