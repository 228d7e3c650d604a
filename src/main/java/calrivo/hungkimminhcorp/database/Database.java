package calrivo.hungkimminhcorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.ObjectPosition;
import calrivo.hungkimminhcorp.Model.PageModel;

/**
 * The app's SQLite store: the hubs this device has opened (newest first), books and pages kept
 * for reading offline, and where each book was left. Models are kept as their Gson JSON.
 * A hub is looked up or deleted by a key that is either its id or its code (the callers pass
 * one or the other): the row matches when AppId or AppCode equals the key.
 */
public class Database extends SQLiteOpenHelper {
    private static final String APP_KEY = "AppId = ? OR AppCode = ?";
    private static Database instance;
    private final Gson gson = new Gson();
    private final Context appContext;

    /** The one instance of the running application. */
    public static synchronized Database getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new Database(context);
        }
        return instance;
    }

    public Database(Context context) {
        super(context, "hubs.db", null, 1);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE AppInfo (AppId INTEGER UNIQUE, AppCode TEXT, Data TEXT)");
        db.execSQL("CREATE TABLE Book (BookId INTEGER UNIQUE, CategoryId TEXT, Data TEXT)");
        db.execSQL("CREATE TABLE Page (BookId INTEGER, PageIndex INTEGER, AudioUrl TEXT, Data TEXT, UNIQUE (BookId, PageIndex))");
        db.execSQL("CREATE TABLE Position (IdBook INTEGER UNIQUE, PosPage INTEGER, TimePlay INTEGER, MediaUrl TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Viewed hubs.

    /** Stores the hub, or replaces the stored one, as the newest viewed. */
    public void insertAppInfo(AppModel app) {
        ContentValues values = new ContentValues();
        values.put("AppId", app.getAppId());
        values.put("AppCode", app.getAppCode());
        values.put("Data", gson.toJson(app));
        getWritableDatabase().insertWithOnConflict("AppInfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isExistsAppInfo(int appId) {
        return count("AppInfo", "AppId = ?", String.valueOf(appId)) > 0;
    }

    /** Whether any hub is stored. */
    public boolean isExistsAppInfo() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "AppInfo") > 0;
    }

    public ArrayList<AppModel> getArrayAppInfo() {
        return list(AppModel.class, "SELECT Data FROM AppInfo ORDER BY rowid DESC");
    }

    /** The stored hub whose id or code is key, or null. */
    public AppModel getAppInfo(String key) {
        ArrayList<AppModel> apps = list(AppModel.class, "SELECT Data FROM AppInfo WHERE " + APP_KEY, key, key);
        return apps.isEmpty() ? null : apps.get(0);
    }

    /** The code of the stored hub with this id, or "". */
    public String getAppCode(String appId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT AppCode FROM AppInfo WHERE AppId = ?", new String[]{appId})) {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        }
    }

    /** Deletes the stored hub whose id or code is key. */
    public void deleteAppInfoAppID(String key) {
        getWritableDatabase().delete("AppInfo", APP_KEY, new String[]{key, key});
    }

    // Books and pages kept for offline reading.

    /** Keeps the books of a category (a book set) for reading offline. */
    public void insertBooks(String categoryId, ArrayList<BookModel> books) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (BookModel book : books) {
                ContentValues values = new ContentValues();
                values.put("BookId", book.getBookId());
                values.put("CategoryId", categoryId);
                values.put("Data", gson.toJson(book));
                db.insertWithOnConflict("Book", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean isExistsBook_CategoryID(String categoryId) {
        return count("Book", "CategoryId = ?", categoryId) > 0;
    }

    public ArrayList<BookModel> getListBookDB_CategoryID(String categoryId) {
        return list(BookModel.class, "SELECT Data FROM Book WHERE CategoryId = ? ORDER BY rowid", categoryId);
    }

    /** Keeps a book's pages, in their order, for reading offline. */
    public void insertPages(ArrayList<PageModel> pages) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < pages.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("BookId", pages.get(i).getBooId());
                values.put("PageIndex", i);
                values.put("AudioUrl", pages.get(i).getAudioUrl());
                values.put("Data", gson.toJson(pages.get(i)));
                db.insertWithOnConflict("Page", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean IsExistsPageBookImage(String bookId) {
        return count("Page", "BookId = ?", bookId) > 0;
    }

    public ArrayList<PageModel> getListPageBookDB(String bookId) {
        return list(PageModel.class, "SELECT Data FROM Page WHERE BookId = ? ORDER BY PageIndex", bookId);
    }

    /** The device path kept for the page whose audio is mediaUrl, or "". */
    public String getLocalMediaUrlPage(String mediaUrl) {
        ArrayList<PageModel> pages = list(PageModel.class, "SELECT Data FROM Page WHERE AudioUrl = ?", mediaUrl);
        return pages.isEmpty() || pages.get(0).getLocalMediaUrl() == null ? "" : pages.get(0).getLocalMediaUrl();
    }

    // Where each book was left.

    public boolean isExistsBookPlay(int bookId) {
        return count("Position", "IdBook = ?", String.valueOf(bookId)) > 0;
    }

    /** The page a book was left at, 0 if none is kept. */
    public int getPositionPage(int bookId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT PosPage FROM Position WHERE IdBook = ?", new String[]{String.valueOf(bookId)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Keeps the position of a book, replacing the one kept. */
    public void insertPositionPage(ObjectPosition position) {
        ContentValues values = new ContentValues();
        values.put("IdBook", position.getIdBook());
        values.put("PosPage", position.getPosPage());
        values.put("TimePlay", position.getTimePlay());
        values.put("MediaUrl", position.getMediaUrl());
        getWritableDatabase().insertWithOnConflict("Position", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Moves a kept position to another page and time. */
    public void updatePositionBookPage(ObjectPosition position) {
        ContentValues values = new ContentValues();
        values.put("PosPage", position.getPosPage());
        values.put("TimePlay", position.getTimePlay());
        getWritableDatabase().update("Position", values, "IdBook = ?", new String[]{String.valueOf(position.getIdBook())});
    }

    private long count(String table, String where, String arg) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where, new String[]{arg});
    }

    private <T> ArrayList<T> list(Class<T> type, String sql, String... args) {
        ArrayList<T> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                result.add(gson.fromJson(c.getString(0), type));
            }
        }
        return result;
    }
}
