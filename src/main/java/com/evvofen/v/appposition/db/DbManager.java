/*
 * Reads and writes the APP, KEYWORD and STATISTIC tables through one SQLiteDatabase held in static
 * fields, so every DbManager instance shares the connection opened by the first constructor call.
 * Apps and keywords are inserted only when no matching row exists, and statistics are updated or
 * inserted per keyword and date. Reads build AppItem objects with their KeywordItem lists, which
 * loadLatestPositions and loadStatisticHistory then fill from STATISTIC. Deletes are carried out
 * by hand from app to keywords to statistics.
 */
package com.evvofen.v.appposition.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvofen.v.appposition.model.AppItem;
import com.evvofen.v.appposition.model.KeywordItem;
import com.evvofen.v.appposition.model.Statistic;

import java.util.ArrayList;
import java.util.List;

public class DbManager {
    /**
     * Shared by all instances; once set, a helper passed to a later constructor is ignored.
     */
    private static SQLiteDatabase database;
    private static SQLiteOpenHelper helper;

    public DbManager(SQLiteOpenHelper helper) {
        if (DbManager.helper == null)
            DbManager.helper = helper;
        if (database == null)
            database = DbManager.helper.getReadableDatabase();
    }

    public long insertApp(AppItem appItem) {
        // Apps are matched by link alone, so a second app with the same link returns -1 and
        // nothing is written; otherwise the new row id is returned.
        if (hasApp(appItem))
            return -1;
        ContentValues values = new ContentValues();
        values.put("name", appItem.getName());
        values.put("link", appItem.getLink());
        values.put("writer", appItem.getWriter());
        values.put("image", appItem.getImage());
        return database.insert("APP", null, values);
    }

    public long insertKeyword(KeywordItem keywordItem, AppItem appItem) {
        if (hasKeyword(keywordItem, appItem))
            return -1;
        ContentValues values = new ContentValues();
        values.put("name", keywordItem.getKeyword());
        // app_id is passed as text, but the column's integer affinity stores it as a number.
        values.put("app_id", String.valueOf(appItem.getId()));
        return database.insert("KEYWORD", null, values);
    }

    public AppItem getApp(long id) {
        String[] whereArgs = new String[] {String.valueOf(id)};
        AppItem app = null;
        Cursor cursor = database.query("APP", null, "_id = ? ", whereArgs,null, null, null);
        if (cursor.moveToFirst()) {
            // Reading columns by index relies on the table order from DbHelper: _id, name, link,
            // writer, image. The method returns null when no row has this id, and the app it
            // returns has its keywords but no positions or statistics.
            app = new AppItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
            app.getKeywordItemList().addAll(getKeywords(app));
        }
        cursor.close();
        return app;
    }

    public List<AppItem> getAllApps() {
        List<AppItem> list = new ArrayList<>();
        Cursor cursor = database.query("APP", null, null, null,null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // Uses the same column order as getApp; the id is read as a string and parsed back
                // to a long.
                AppItem app = new AppItem(Long.parseLong(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                app.getKeywordItemList().addAll(getKeywords(app));
                list.add(app);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public void saveStatistic(long keywordId, int date, int position) {
        ContentValues values = new ContentValues();
        // Keyed by keyword and day: saving position 7 for keyword 3 on a day that already has a
        // row for keyword 3 rewrites only that row's position; otherwise a new row is inserted.
        if (hasStatistic(keywordId, date)) {
            values.put("position", position);
            String[] whereArgs = new String[] {String.valueOf(keywordId), String.valueOf(date)};
            database.update("STATISTIC", values,"keyword_id = ? AND date = ? ", whereArgs);
        }
        else {
            values.put("keyword_id", keywordId);
            values.put("date", date);
            values.put("position", position);
            database.insert("STATISTIC", null, values);
        }
    }

    private boolean hasStatistic(long keywordId, long date) {
        // The argument order matches the clause: date first, then keyword id.
        String[] selectionArgs = {String.valueOf(date), String.valueOf(keywordId)};
        Cursor cursor = database.query("STATISTIC", null, "date = ? AND keyword_id = ? ", selectionArgs, null, null, null);
        boolean has = cursor.getCount() != 0;
        cursor.close();
        return has;
    }

    public void deleteKeyword(KeywordItem keyword) {
        // Also removes the keyword's STATISTIC rows, matched by keyword_id.
        deleteStatisticsByKeyword(keyword.getId());
        String[] selectionArgs = new String[] {String.valueOf(keyword.getId())};
        database.delete("KEYWORD", "_id=?", selectionArgs);
    }

    public void loadLatestPositions(List<AppItem> list) {
        for (AppItem app : list) {
            for (KeywordItem keywordItem : app.getKeywordItemList()) {
                String[] columns = {"position"};
                String[] selectionArgs = new String[] {String.valueOf(keywordItem.getId())};
                // Rows come newest first, so the first row sets the current position and the
                // second, if present, the previous one: positions 7 then 9 give cur 7 and prev 9.
                // With one row prevPosition is left unchanged, and with no rows neither value is
                // touched.
                Cursor cursor = database.query("STATISTIC", columns, "keyword_id = ? ",
                        selectionArgs, null, null, "date DESC");
                if (cursor.moveToFirst()) {
                    keywordItem.setCurPosition(cursor.getInt(0));
                    if (cursor.moveToNext())
                        keywordItem.setPrevPosition(cursor.getInt(0));
                }
                cursor.close();
            }
        }
    }

    public void loadStatisticHistory(List<AppItem> list, int startDate) {
        for (AppItem app : list) {
            for (KeywordItem keywordItem : app.getKeywordItemList()) {
                String[] columns = {"date", "position"};
                String[] selectionArgs = new String[] {String.valueOf(keywordItem.getId()), String.valueOf(startDate)};
                // The start date is excluded ("date > ?"). Rows are appended newest first to
                // whatever getStatistics() already holds; the list is not cleared.
                Cursor cursor = database.query("STATISTIC", columns, "keyword_id = ? AND date > ? ",
                        selectionArgs, null, null, "date DESC");
                if (cursor.moveToFirst()) {
                    do {
                        // The column list makes index 0 the date and index 1 the position passed
                        // to Statistic.
                        keywordItem.getStatistics().add(
                                new Statistic(
                                        cursor.getInt(0),
                                        cursor.getInt(1)
                                )
                        );
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    public int getLatestDate() {
        String[] columns = {"date"};
        // Rows are sorted ascending, so the last one holds the largest date; an empty table
        // returns 0.
        Cursor cursor = database.query("STATISTIC", columns, null, null, null, null, "date");
        int date = 0;
        if (cursor.moveToLast()) {
            date = cursor.getInt(0);
        }
        cursor.close();
        return date;
    }

    private void deleteStatisticsByKeyword(long id) {
        String[] selectionArgs = new String[] {String.valueOf(id)};
        database.delete("STATISTIC", "keyword_id=?", selectionArgs);
    }

    public void deleteApp(AppItem app) {
        String[] selectionArgs = new String[] {String.valueOf(app.getId())};
        // The APP row is deleted first, but getKeywords looks rows up by app.getId(), so the
        // keywords, and through deleteKeyword their statistics, are still found and removed.
        database.delete("APP", "_id=?", selectionArgs);
        List<KeywordItem> keywords = getKeywords(app);
        for (KeywordItem key: keywords) {
            deleteKeyword(key);
        }
    }

    public List<KeywordItem> getKeywords(AppItem app) {
        String[] selectionArgs = new String[] {String.valueOf(app.getId())};
        List<KeywordItem> list = new ArrayList<>();
        Cursor cursor = database.query("KEYWORD", null, "app_id=?", selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // Only _id and name are read; each KeywordItem starts with no positions or
                // statistics.
                list.add(new KeywordItem(cursor.getLong(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    private boolean hasKeyword(KeywordItem keywordItem, AppItem appItem) {
        String[] selectionArgs = {String.valueOf(appItem.getId()), keywordItem.getKeyword()};
        // Names are matched within one app, so the same keyword name can exist under different
        // apps.
        Cursor cursor = database.query("KEYWORD", null, "app_id = ? AND name = ? ", selectionArgs, null, null, null);
        boolean has = cursor.getCount() != 0;
        cursor.close();
        return has;
    }

    private boolean hasApp(AppItem appItem) {
        String[] selectionArgs = {appItem.getLink()};
        Cursor cursor = database.query("APP", null, "link=?", selectionArgs, null, null, null);
        boolean has = cursor.getCount() != 0;
        cursor.close();
        return has;
    }
}
