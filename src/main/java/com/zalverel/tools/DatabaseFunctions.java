/*
 * Static access to one SQLite database with three tables: favourite posts by id, per-post open
 * counts, and page copies keyed by URL. Every method goes through db(), which opens the database
 * on first use and reopens it if BaseApplication's context changes; it is synchronized so threads
 * share one helper. CashedDataSyncTask calls saveCache and getCache from its background thread.
 */
package com.zalverel.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;
import com.zalverel.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.List;

/** Favourites, open counts and the cached copies of pages, in the app's database. */
public class DatabaseFunctions {
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    private static synchronized SQLiteDatabase db() {
        // Identity comparison: a new application context closes the old helper and builds a new
        // one for it.
        if (helperContext != BaseApplication.getContext()) {
            if (helper != null) {
                helper.close();
            }
            helperContext = BaseApplication.getContext();
            // Version 1; onCreate builds all three tables when the file does not yet exist.
            helper = new SQLiteOpenHelper(helperContext, "zalverel.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY, title TEXT, url TEXT)");
                    db.execSQL("CREATE TABLE open_counts (id INTEGER PRIMARY KEY, count INTEGER)");
                    db.execSQL("CREATE TABLE cache (url TEXT PRIMARY KEY, type TEXT, data TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // getWritableDatabase returns the helper's already open database on repeat calls.
        return helper.getWritableDatabase();
    }

    /** Removes the post when it was a favourite, else adds it. */
    public static void addFavoritePost(Context context, Post post, boolean isFavoriteNow) {
        // isFavoriteNow is the state before the tap: true deletes, false inserts.
        if (isFavoriteNow) {
            db().delete("favorites", "id = ?", new String[]{String.valueOf(post.id)});
        } else {
            ContentValues values = new ContentValues();
            values.put("id", post.id);
            values.put("title", post.title);
            values.put("url", post.url);
            // CONFLICT_REPLACE means adding an id already present overwrites its title and url.
            db().insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static boolean isPostInFavorites(int id) {
        return DatabaseUtils.queryNumEntries(db(), "favorites", "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public static void addPostOpenCount(Post post) {
        // The row starts at 0 only if missing, so the update always has a row to change: the first
        // open leaves count 1.
        db().execSQL("INSERT OR IGNORE INTO open_counts (id, count) VALUES (?, 0)", new Object[]{post.id});
        db().execSQL("UPDATE open_counts SET count = count + 1 WHERE id = ?", new Object[]{post.id});
    }

    /** The site's list of the favourite posts. */
    public static String getFavoritesUrl(Context context) {
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = db().query("favorites", new String[]{"id"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        // Ids ascend, so favourites 7 and 3 give ?ids=3,7 after the posts URL; with none, the list
        // after ids= is empty.
        return SettingsUtils.getWebPostsUrl() + "?ids=" + TextUtils.join(",", ids);
    }

    public static boolean isFavoritesAvailable(Context context) {
        return DatabaseUtils.queryNumEntries(db(), "favorites") > 0;
    }

    public static void saveCache(String type, String url, String data) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("type", type);
        values.put("data", data);
        // url is the primary key, so a newer copy replaces the older; type is stored but getCache
        // ignores it.
        db().insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The cached copy of the URL, null when there is none. */
    public static String getCache(String url) {
        try (Cursor cursor = db().query("cache", new String[]{"data"}, "url = ?", new String[]{url}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
