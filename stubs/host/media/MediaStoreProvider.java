// Stand-in for the Android MediaStore provider (authority "media"), which Robolectric lacks.
// The host's start class registers it. It lists the image files found under the device's DCIM
// and Pictures folders (rescanned on every query), keeps rows for images inserted through it,
// and reads/writes their files through openFile. Rows live in an in-memory SQLite table, so the
// callers' SQL selections, sort orders and limits run as written.
package host.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the platform provider, which gets its rows from the media scanner and also holds video,
 * audio and thumbnail rows, this stub lists only image files and rebuilds them by rescanning the
 * DCIM and Pictures folders on every query. Rows exist only in memory for the life of the
 * provider.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "mime_type",
            "media_type", "relative_path", "bucket_id", "bucket_display_name", "_size", "width",
            "height", "orientation", "duration", "date_added", "date_modified", "datetaken",
            "is_pending", "description"};
    private static final List<String> KNOWN = Arrays.asList(COLUMNS);

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER,"
                + " relative_path TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
                + " _size INTEGER DEFAULT 0, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0,"
                + " orientation INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, is_pending INTEGER DEFAULT 0,"
                + " description TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return select(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    /** Bundle form (API 26+): SQL selection, sort order and "N offset M" limit from the bundle. */
    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        if (args == null) {
            return select(uri, projection, null, null, null, null);
        }
        // Only the SQL selection, its arguments, the sort order and the raw limit string are read
        // here; the platform provider also honours ContentResolver.QUERY_ARG_LIMIT,
        // QUERY_ARG_OFFSET and the cancellation signal, which this stub ignores.
        return select(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER),
                args.getString("android:query-arg-sql-limit"));
    }

    private Cursor select(Uri uri, String[] projection, String selection, String[] args,
                          String sortOrder, String limit) {
        List<String> path = uri.getPathSegments();
        if (path.size() > 2 && "thumbnails".equals(path.get(2))) {
            // 不存缩略图：缩略图表回答空表，调用方（如 Glide）改读原图
            return new MatrixCursor(projection == null ? new String[]{"_id", "_data"} : projection);
        }
        scan();
        StringBuilder cols = new StringBuilder();
        for (String col : projection == null ? COLUMNS : projection) {
            if (cols.length() > 0) {
                cols.append(", ");
            }
            // 不认识的列名回答 null
            boolean plainName = col.matches("[A-Za-z_][A-Za-z0-9_]*");
            // The platform provider throws on a projection column it does not know instead of
            // giving a null column.
            cols.append(plainName && !KNOWN.contains(col) ? "NULL AS " + col : col);
        }
        // selection 放在括号里，PictureSelector 旧版的 ") GROUP BY (bucket_id" 因此也成立
        String sql = "SELECT " + cols + " FROM files WHERE " + where(uri, selection)
                + (sortOrder != null && !sortOrder.isEmpty() ? " ORDER BY " + sortOrder : "")
                + (limit != null ? " LIMIT " + limit : "");
        return db.rawQuery(sql, args);
    }

    /** The URI's own restriction (media type, single row) plus the caller's selection. */
    private static String where(Uri uri, String selection) {
        List<String> seg = uri.getPathSegments();
        String kind = seg.size() > 1 ? seg.get(1) : "file";
        String clause;
        if ("images".equals(kind)) {
            clause = "media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if ("file".equals(kind) || "downloads".equals(kind)) {
            clause = "1";
        } else {
            clause = "0"; // video / audio: none here
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            clause += " AND _id = " + last;
        }
        return selection == null || selection.trim().isEmpty() ? clause : clause + " AND (" + selection + ")";
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues in = values == null ? new ContentValues() : values;
        File file;
        if (in.getAsString("_data") != null) {
            file = new File(in.getAsString("_data"));
        } else {
            String rel = in.getAsString("relative_path");
            File dir = new File(root(), rel != null ? rel : Environment.DIRECTORY_DCIM);
            String name = in.getAsString("_display_name");
            if (name == null || name.isEmpty()) {
                name = "IMG_" + System.currentTimeMillis();
            }
            if (name.indexOf('.') < 0) {
                String mime = in.getAsString("mime_type");
                name += "." + (mime != null && mime.startsWith("image/") ? mime.substring(6).replace("jpeg", "jpg") : "jpg");
            }
            file = unique(dir, name);
        }
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        ContentValues row = describe(file);
        for (String key : in.keySet()) {
            if (KNOWN.contains(key) && !"_id".equals(key) && !"_data".equals(key)) {
                row.put(key, in.getAsString(key));
            }
        }
        db.delete("files", "_data = ?", new String[]{file.getAbsolutePath()});
        long id = db.insert("files", null, row);
        if (id < 0) {
            return null;
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /** dir/name, or dir/"base (n).ext" when that file exists already. */
    private static File unique(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
        }
        return file;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (KNOWN.contains(key) && !"_id".equals(key)) {
                row.put(key, values.getAsString(key));
            }
        }
        // Only the row changes; the file stays where it is, whereas the platform provider moves
        // the file when relative_path or _display_name is updated.
        return row.size() == 0 ? 0 : db.update("files", row, where(uri, selection), selectionArgs);
    }

    /** Deletes the matching rows and their files. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        try (Cursor c = db.rawQuery("SELECT _data FROM files WHERE " + where, selectionArgs)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete("files", where, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return "vnd.android.cursor.dir/image";
        }
        return DatabaseUtils.stringForQuery(db, "SELECT IFNULL(MAX(mime_type), '') FROM files WHERE _id = " + last, null);
    }

    /** The row's file, opened in the given mode ("r", "w", "rw", "wt", ...). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String last = uri.getLastPathSegment();
        String path = last == null || !last.matches("\\d+") ? null : DatabaseUtils.stringForQuery(db,
                "SELECT IFNULL(MAX(_data), '') FROM files WHERE _id = " + last, null);
        if (path == null || path.isEmpty()) {
            throw new FileNotFoundException("no media row for " + uri);
        }
        File file = new File(path);
        if (mode.contains("w") && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The storage root that holds DCIM and Pictures (under Robolectric not getExternalStorageDirectory). */
    private static File root() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
    }

    /** Adds the images found in DCIM and Pictures, refreshes changed files, drops vanished ones. */
    private synchronized void scan() {
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
        for (File file : found) {
            String path = file.getAbsolutePath();
            if (DatabaseUtils.queryNumEntries(db, "files", "_data = ?", new String[]{path}) == 0) {
                db.insert("files", null, describe(file));
            }
        }
        List<Long> gone = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _id, _data, _size, date_modified FROM files", null)) {
            while (c.moveToNext()) {
                File file = new File(c.getString(1));
                if (!file.exists()) {
                    gone.add(c.getLong(0));
                } else if (file.length() != c.getLong(2) || file.lastModified() / 1000 != c.getLong(3)) {
                    ContentValues v = describe(file);
                    v.remove("date_added");
                    v.remove("mime_type");
                    db.update("files", v, "_id = " + c.getLong(0), null);
                }
            }
        }
        for (long id : gone) {
            db.delete("files", "_id = " + id, null);
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (mimeOf(f.getName()) != null) {
                out.add(f);
            }
        }
    }

    /** image/... for the picture extensions, else null. */
    private static String mimeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (!Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif").contains(ext)) {
            return null;
        }
        return "image/" + ("jpg".equals(ext) ? "jpeg" : ext);
    }

    /** Row values read from the file itself. */
    private static ContentValues describe(File file) {
        ContentValues v = new ContentValues();
        File parent = file.getParentFile();
        String root = root().getAbsolutePath() + "/";
        String dir = parent == null ? "" : parent.getAbsolutePath();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        String name = file.getName();
        String mime = mimeOf(name);
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", name);
        v.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        v.put("mime_type", mime != null ? mime : "image/jpeg");
        v.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        v.put("relative_path", dir.startsWith(root) ? dir.substring(root.length()) + "/" : null);
        v.put("bucket_id", dir.toLowerCase(Locale.ROOT).hashCode());
        v.put("bucket_display_name", parent == null ? "" : parent.getName());
        v.put("_size", file.length());
        v.put("width", Math.max(o.outWidth, 0));
        v.put("height", Math.max(o.outHeight, 0));
        // date_added and datetaken both come from the file's modification time, and orientation
        // keeps its default of 0, whereas the platform provider stamps date_added when the row is
        // added and reads datetaken and orientation from the picture's EXIF data.
        v.put("date_added", file.lastModified() / 1000);
        v.put("date_modified", file.lastModified() / 1000);
        v.put("datetaken", file.lastModified());
        return v;
    }
}
