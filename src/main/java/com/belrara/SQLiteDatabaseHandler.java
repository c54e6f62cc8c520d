/*
 * Opens the PlayersDB database at version 1 and, on first open, creates one Players table of
 * autoincrement ids and names. Players are added one row at a time and read back as a list in the
 * order they were added.
 */
package com.belrara;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local database of players.
 */
public class SQLiteDatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "PlayersDB";
    private static final String TABLE_PLAYERS = "Players";

    public SQLiteDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PLAYERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Player> allPlayers() {
        List<Player> players = new ArrayList<Player>();
        // Ordering by id gives players in insertion order, since AUTOINCREMENT ids only grow; an
        // empty table gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE_PLAYERS, new String[]{"name"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            players.add(new Player(cursor.getString(0)));
        }
        cursor.close();
        return players;
    }

    public void addPlayer(Player player) {
        ContentValues values = new ContentValues();
        values.put("name", player.getName());
        // Nothing makes names unique, so adding the same name twice stores two rows.
        getWritableDatabase().insert(TABLE_PLAYERS, null, values);
    }
}
