/*
 * Builds the main screen from the local database: a cursor over active MusicMaster rows feeds the
 * song list, and a one-time join of PlaylistDetail with MusicMaster feeds the playlist. A tap in
 * either list goes through play, which records the list and row, clears the row states and loads
 * the player page for that row's source id. The static fields are shared with the adapters and the
 * page's callbacks, and refreshLists redraws both lists after they change.
 */
package tw.com.obderen.goldencantonese;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obderen.goldencantonese.R;

import java.util.ArrayList;

/**
 * Main screen: the songs of MusicMaster, the seeded playlist, and the player page in a WebView.
 * The adapters and PlayerJsInterface read and set the static members below.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The song list's id; 0 is the playlist's, as MediaListAdapter reads it.
     */
    static final int SONG_LIST_ID = 1;

    /**
     * Set in onCreate and handed out by getAppContext; null before the first onCreate.
     */
    private static Context appContext;
    /**
     * play sets this and currentListId together; both stay -1 until the first tap.
     */
    static int currentIndex = -1;
    static int currentListId = -1;
    /**
     * One state per row of the playing list: 1 playing, 2 paused.
     */
    static int[] playStates = new int[0];
    /**
     * The playlist's ids while one of its rows plays, null while a song of the other list plays.
     */
    static String[] favoriteIds;
    static ArrayList<String> favoriteList;
    /**
     * Milliseconds: in the tests getPosition(12, 95, ...) leaves 95000 here and 12000 in
     * elapsedProgress.
     */
    static int durationMillis;
    static int elapsedProgress;

    /**
     * Static so the static refreshLists can reach them; each onCreate replaces both.
     */
    private static MediaCursorAdapter songAdapter;
    private static MediaListAdapter playlistAdapter;

    SQLiteDatabase db;
    private Cursor songCursor;
    private ArrayList<String> playlistSources = new ArrayList<>();
    WebView webPlayer;

    static Context getAppContext() {
        return appContext;
    }

    static void logError(int errorCode, String videoId) {
        Log.e("PlayerError", "errorCode=" + errorCode + ", videoId=" + videoId);
    }

    static void setPlayingStatus(int stateCode) {
        // Needs a play call first: play sizes playStates to the playing list's row count, which
        // keeps currentIndex in range.
        playStates[currentIndex] = stateCode;
        refreshLists();
    }

    private static void refreshLists() {
        songAdapter.notifyDataSetChanged();
        playlistAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.activity_main);
        db = openOrCreateDatabase(DbSchema.dbName, MODE_PRIVATE, null);

        webPlayer = findViewById(R.id.webPlayer);
        // The player page runs script and calls back into PlayerJsInterface under the name
        // Interface.
        webPlayer.getSettings().setJavaScriptEnabled(true);
        webPlayer.addJavascriptInterface(new PlayerJsInterface(this), "Interface");

        // Only status A rows, in _id order, so a row's list position is its place in that order.
        songCursor = db.rawQuery("select _id, genre_id, title, genre_name, source_id from MusicMaster"
                + " where status = ? order by _id", new String[]{"A"});
        songAdapter = new MediaCursorAdapter(this, R.layout.media_list_item, songCursor,
                new String[]{"title", "genre_name"}, new int[]{R.id.title, R.id.description}, 0,
                SONG_LIST_ID, "default_genre");
        ListView listSongs = findViewById(R.id.listSongs);
        listSongs.setAdapter(songAdapter);
        listSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                songCursor.moveToPosition(position);
                // Null marks a song-list row as playing, as opposed to a playlist row.
                favoriteIds = null;
                play(SONG_LIST_ID, position, songCursor.getCount(),
                        songCursor.getString(songCursor.getColumnIndex("source_id")));
            }
        });

        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> genreIds = new ArrayList<>();
        favoriteList = new ArrayList<>();
        Cursor cursor = db.rawQuery("select d.music_id, m.title, m.genre_id, m.source_id"
                + " from PlaylistDetail d join MusicMaster m on m.music_id = d.music_id order by d._id", null);
        // The four lists grow in step, so index i in each belongs to the same PlaylistDetail row.
        while (cursor.moveToNext()) {
            favoriteList.add(cursor.getString(0));
            titles.add(cursor.getString(1));
            genreIds.add(cursor.getString(2));
            playlistSources.add(cursor.getString(3));
        }
        cursor.close();
        playlistAdapter = new MediaListAdapter(this, R.layout.media_list_item,
                titles.toArray(new String[0]), 0, "default_genre", genreIds);
        ListView listPlaylist = findViewById(R.id.listPlaylist);
        listPlaylist.setAdapter(playlistAdapter);
        listPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh copy of the music ids, so favoriteIds[position] is the tapped song's id.
                favoriteIds = favoriteList.toArray(new String[0]);
                play(0, position, favoriteIds.length, playlistSources.get(position));
            }
        });
    }

    /**
     * Makes the row the playing one, with no state yet, and loads the player page for its video.
     */
    private void play(int listId, int position, int rowCount, String sourceId) {
        currentListId = listId;
        currentIndex = position;
        // A new zeroed array drops the previous row's state, even one from the other list, so no
        // row shows as playing until the page reports a state.
        playStates = new int[rowCount];
        refreshLists();
        // setVideoId must come first, since getPlayerHtml builds the page around that id.
        YoutubePlayerHtml.setVideoId(sourceId);
        webPlayer.loadDataWithBaseURL("https://www.youtube.com", YoutubePlayerHtml.getPlayerHtml(),
                "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the database it reads from.
        songCursor.close();
        db.close();
    }
}
