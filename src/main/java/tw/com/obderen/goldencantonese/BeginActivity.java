/*
 * Startup screen that opens the local SQLite music database, reads the saved setup flag and two
 * version numbers from the "MusicDB" preferences, shows 10% progress and passes those values to a
 * new StartupLoadTask. The protected helpers create four tables, bulk-load comma-separated rows
 * from string-array resources into MusicMaster, PlaylistMaster and PlaylistDetail, and apply
 * insert and update lists read from StartupLoadTask's static strings. markDbInitialized,
 * saveInsertVersion and saveUpdateVersion write progress back to preferences, so the next launch
 * starts from the saved state. None of the protected helpers is called inside this class, and all
 * of them need the db and mPref that onCreate sets up.
 */
package tw.com.obderen.goldencantonese;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obderen.goldencantonese.R;

public class BeginActivity extends AppCompatActivity {

    /**
     * Mirrors the "isInitDB" preference. It is read in onCreate and only ever changed to true, by
     * markDbInitialized.
     */
    private boolean dbInitialized = false;
    /**
     * Mirrors the "UpdateVersion" preference (default 0). saveUpdateVersion replaces it with
     * StartupLoadTask.dbUpdateVersion.
     */
    private int updateVersion = 0;
    /**
     * Mirrors the "InsertVersion" preference (default 0). saveInsertVersion replaces it with
     * StartupLoadTask.dbInsertVersion.
     */
    private int insertVersion = 0;
    /**
     * Opened in onCreate and closed in onDestroy. It is null before onCreate runs, so any helper
     * called earlier throws NullPointerException.
     */
    SQLiteDatabase db;
    /**
     * Private preferences file "MusicDB" that holds the keys isInitDB, InsertVersion and
     * UpdateVersion.
     */
    SharedPreferences mPref;
    TextView txtPrg;
    ProgressBar progressBar1;



    /**
     * The flags are applied only on API level 19 (KITKAT) and above; older devices keep their
     * system bars. With IMMERSIVE rather than IMMERSIVE_STICKY, the bars stay visible once the
     * user swipes them back in.
     */
    private void hideSystemBars() {
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Binds status and music_id as arguments in placeholder order, so the values are never spliced
     * into the SQL text. Every row with that music_id is updated, and a missing id changes nothing
     * without raising an error.
     */
    private void updateMusicStatus(String music_id, String status) {
        String strSQL = " update MusicMaster";
        strSQL = strSQL + " set status = ?";
        strSQL = strSQL + " where music_id = ?";
        Log.d("updateDB", "strSQL => " + strSQL);
        db.execSQL(strSQL, new Object[]{status, music_id});
    }

    /**
     * Maps pm_id, status and music_id to playlistMusicColumns positions 0, 1 and 2, the same order
     * createTables declares them in. A failed insert returns -1 instead of throwing, so loading
     * carries on past it.
     */
    private void insertPlaylistDetail(String pm_id, String status, String music_id) {
        ContentValues insertValues = new ContentValues(3);
        insertValues.put(DbSchema.playlistMusicColumns[0], pm_id);
        insertValues.put(DbSchema.playlistMusicColumns[1], status);
        insertValues.put(DbSchema.playlistMusicColumns[2], music_id);
        db.insert("PlaylistDetail", null, insertValues);
    }

    /**
     * Maps pm_id, status and pm_name to playlistColumns positions 0 to 2, matching the
     * PlaylistMaster definition in createTables.
     */
    private void insertPlaylistMaster(String pm_id, String status, String pm_name) {
        ContentValues insertValues = new ContentValues(3);
        insertValues.put(DbSchema.playlistColumns[0], pm_id);
        insertValues.put(DbSchema.playlistColumns[1], status);
        insertValues.put(DbSchema.playlistColumns[2], pm_name);
        db.insert("PlaylistMaster", null, insertValues);
    }

    /**
     * The argument order status, source_id, music_id must match the order of the three
     * placeholders. Otherwise values land in the wrong columns.
     */
    private void updateMusicSource(String music_id, String status, String source_id) {
        String strSQL = " update MusicMaster";
        strSQL = strSQL + " set status = ?";
        strSQL = strSQL + ", source_id = ?";
        strSQL = strSQL + " where music_id = ?";
        Log.d("updateDB", "strSQL => " + strSQL);
        db.execSQL(strSQL, new Object[]{status, source_id, music_id});
    }

    /**
     * Puts the eight values at musicColumns indexes 0 to 7, the same order createTables uses for
     * MusicMaster. _id is filled automatically, and since music_id has no unique constraint,
     * calling this twice with the same id leaves two rows.
     */
    protected void insertMusicMaster(String music_id, String status, String genre_id, String genre_name, String artist_id, String artist_name, String title, String source_id) {
        ContentValues insertValues = new ContentValues(8);
        insertValues.put(DbSchema.musicColumns[0], music_id);
        insertValues.put(DbSchema.musicColumns[1], status);
        insertValues.put(DbSchema.musicColumns[2], genre_id);
        insertValues.put(DbSchema.musicColumns[3], genre_name);
        insertValues.put(DbSchema.musicColumns[4], artist_id);
        insertValues.put(DbSchema.musicColumns[5], artist_name);
        insertValues.put(DbSchema.musicColumns[6], title);
        insertValues.put(DbSchema.musicColumns[7], source_id);
        db.insert("MusicMaster", null, insertValues);
    }


    /**
     * The field is set before the preference is written. apply() writes to disk asynchronously but
     * updates the in-memory preferences at once, so reads in this process see true straight away.
     */
    protected void markDbInitialized() {
        Log.d("initDB", "initDBFinish()");
        dbInitialized = true;
        mPref.edit().putBoolean("isInitDB", dbInitialized).apply();
    }

    /**
     * Creates MyFavorite, MusicMaster, PlaylistMaster and PlaylistDetail. IF NOT EXISTS makes a
     * repeat call leave existing tables and rows alone. This must run before any insert or update
     * helper, or those statements fail on a missing table.
     */
    protected void createTables() {
        Log.d("initDB", "initDB_createTable :MyFavorite");
        String strSQL = "CREATE TABLE IF NOT EXISTS MyFavorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DbSchema.favoriteColumns[0] + " VARCHAR(50), "
                + DbSchema.favoriteColumns[1] + " VARCHAR(50), "
                + DbSchema.favoriteColumns[2] + " VARCHAR(50), "
                + DbSchema.favoriteColumns[3] + " VARCHAR(50)   ) ";
        db.execSQL(strSQL);
        Log.d("initDB", "initDB_createTable :MusicMaster");
        // SQLite does not enforce VARCHAR lengths, so the 50 and 100 limits are labels only and
        // longer strings are stored whole.
        strSQL = "CREATE TABLE IF NOT EXISTS MusicMaster (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DbSchema.musicColumns[0] + " VARCHAR(50), "
                + DbSchema.musicColumns[1] + " VARCHAR(50), "
                + DbSchema.musicColumns[2] + " VARCHAR(50), "
                + DbSchema.musicColumns[3] + " VARCHAR(50), "
                + DbSchema.musicColumns[4] + " VARCHAR(50),  "
                + DbSchema.musicColumns[5] + " VARCHAR(50),  "
                + DbSchema.musicColumns[6] + " VARCHAR(100),  "
                + DbSchema.musicColumns[7] + " VARCHAR(100)   ) ";
        db.execSQL(strSQL);
        Log.d("initDB", "initDB_createTable :PlaylistMaster");
        strSQL = "CREATE TABLE IF NOT EXISTS PlaylistMaster (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DbSchema.playlistColumns[0] + " VARCHAR(50), "
                + DbSchema.playlistColumns[1] + " VARCHAR(50), "
                + DbSchema.playlistColumns[2] + " VARCHAR(50)  ) ";
        db.execSQL(strSQL);
        Log.d("initDB", "initDB_createTable :PlaylistDetail");
        strSQL = "CREATE TABLE IF NOT EXISTS PlaylistDetail (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DbSchema.playlistMusicColumns[0] + " VARCHAR(50), "
                + DbSchema.playlistMusicColumns[1] + " VARCHAR(50), "
                + DbSchema.playlistMusicColumns[2] + " VARCHAR(50)  ) ";
        db.execSQL(strSQL);
    }

    /**
     * Loads every entry of R.array.DBSourceGroup as one MusicMaster row. For example,
     * "m1,A,g1,Pop,a1,Name,Title,s1" becomes music_id m1, status A, genre_id g1, genre_name Pop,
     * artist_id a1, artist_name Name, title Title and source_id s1.
     */
    protected void insertDbSourceGroup() {
        Log.d("initDB", "initDB_insertDBSourceGroup :Load DBSourceGroup data");
        final String[] dbSource = getResources().getStringArray(R.array.DBSourceGroup);
        String[] DbList = null;
        String music_id = "";
        String status = "";
        String genre_id = "";
        String genre_name = "";
        String artist_id = "";
        String artist_name = "";
        String title = "";
        String source_id = "";
        Log.d("initDB", "initDB_insertDBSourceGroup :Split DBSourceGroup data begin");
        for (String item : dbSource) {
            // split drops trailing empty fields, so an entry ending in blank fields yields fewer
            // than eight parts and indexing [7] throws ArrayIndexOutOfBoundsException. Fields past
            // the eighth are ignored, and no field may itself contain a comma.
            DbList = item.split(",");
            music_id = DbList[0];
            status = DbList[1];
            genre_id = DbList[2];
            genre_name = DbList[3];
            artist_id = DbList[4];
            artist_name = DbList[5];
            title = DbList[6];
            source_id = DbList[7];
            Log.d("initDB", "music_id :" + music_id);
            Log.d("initDB", "status :" + status);
            Log.d("initDB", "genre_id :" + genre_id);
            Log.d("initDB", "genre_name :" + genre_name);
            Log.d("initDB", "artist_id :" + artist_id);
            Log.d("initDB", "artist_name :" + artist_name);
            Log.d("initDB", "title :" + title);
            Log.d("initDB", "source_id :" + source_id);
            Log.d("initDB", "insert data to MusicMaster table");
            insertMusicMaster(music_id, status, genre_id, genre_name, artist_id, artist_name, title, source_id);
        }
        Log.d("initDB", "initDB_insertDBSourceGroup : end");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The second call replaces this request, so the activity ends up locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Keeps the screen awake while the startup work runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before the findViewById calls, which return null if no layout is set.
        setContentView(R.layout.activity_begin);

        hideSystemBars();

        progressBar1 = findViewById(R.id.progressBar1);
        TextView txtTitle = findViewById(R.id.txtTitle);

        txtPrg = findViewById(R.id.txtProgress);
        // The preference reads must finish before the task is built, because the task receives
        // their values.
        mPref = getSharedPreferences("MusicDB", MODE_PRIVATE);
        dbInitialized = mPref.getBoolean("isInitDB", false);
        updateVersion = mPref.getInt("UpdateVersion", 0);
        insertVersion = mPref.getInt("InsertVersion", 0);
        Log.d("initDB", "initDB start");
        // Creates the database file if it is absent. It is opened here, before the task starts, so
        // helpers called from the task find db ready.
        db = this.openOrCreateDatabase(DbSchema.dbName, MODE_PRIVATE, null);

        // The bar and the label are set separately, so the text "10%" has to be kept in step with
        // the progress value by hand.
        progressBar1.setProgress(10);
        txtPrg.setText("10%");


        // The boolean and ints are passed by value, so later changes to the fields, such as
        // markDbInitialized setting true, are not seen by the task object.
        new StartupLoadTask(this, dbInitialized, updateVersion, insertVersion).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    /**
     * Same eight-field parsing and MusicMaster insert as insertDbSourceGroup, but reading
     * R.array.DBSourceMan01.
     */
    protected void insertDbSourceMan01() {
        Log.d("initDB", "initDB_insertDBSourceMan01 :Load DBSourceMan01 Data");
        final String[] dbSource = getResources().getStringArray(R.array.DBSourceMan01);
        String[] DbList = null;
        String music_id = "";
        String status = "";
        String genre_id = "";
        String genre_name = "";
        String artist_id = "";
        String artist_name = "";
        String title = "";
        String source_id = "";
        Log.d("initDB", "initDB_insertDBSourceMan01 :Split DBSourceMan01 Data begin");
        for (String item : dbSource) {
            DbList = item.split(",");
            music_id = DbList[0];
            status = DbList[1];
            genre_id = DbList[2];
            genre_name = DbList[3];
            artist_id = DbList[4];
            artist_name = DbList[5];
            title = DbList[6];
            source_id = DbList[7];
            Log.d("initDB", "music_id :" + music_id);
            Log.d("initDB", "status :" + status);
            Log.d("initDB", "genre_id :" + genre_id);
            Log.d("initDB", "genre_name :" + genre_name);
            Log.d("initDB", "artist_id :" + artist_id);
            Log.d("initDB", "artist_name :" + artist_name);
            Log.d("initDB", "title :" + title);
            Log.d("initDB", "source_id :" + source_id);
            Log.d("initDB", "insert data to MusicMaster table");
            insertMusicMaster(music_id, status, genre_id, genre_name, artist_id, artist_name, title, source_id);
        }
        Log.d("initDB", "initDB_insertDBSourceMan01 : end");
    }

    /**
     * Same eight-field parsing as insertDbSourceGroup, reading R.array.DBSourceMan02.
     */
    protected void insertDbSourceMan02() {
        Log.d("initDB", "initDB_insertDBSourceMan02 :Load DBSourceMan02 Data");
        final String[] dbSource = getResources().getStringArray(R.array.DBSourceMan02);
        String[] DbList = null;
        String music_id = "";
        String status = "";
        String genre_id = "";
        String genre_name = "";
        String artist_id = "";
        String artist_name = "";
        String title = "";
        String source_id = "";
        Log.d("initDB", "initDB_insertDBSourceMan02 :Split DBSourceMan02 Data begin");
        for (String item : dbSource) {
            DbList = item.split(",");
            music_id = DbList[0];
            status = DbList[1];
            genre_id = DbList[2];
            genre_name = DbList[3];
            artist_id = DbList[4];
            artist_name = DbList[5];
            title = DbList[6];
            source_id = DbList[7];
            Log.d("initDB", "music_id :" + music_id);
            Log.d("initDB", "status :" + status);
            Log.d("initDB", "genre_id :" + genre_id);
            Log.d("initDB", "genre_name :" + genre_name);
            Log.d("initDB", "artist_id :" + artist_id);
            Log.d("initDB", "artist_name :" + artist_name);
            Log.d("initDB", "title :" + title);
            Log.d("initDB", "source_id :" + source_id);
            Log.d("initDB", "insert data to MusicMaster table");
            insertMusicMaster(music_id, status, genre_id, genre_name, artist_id, artist_name, title, source_id);
        }
        Log.d("initDB", "initDB_insertDBSourceMan02 : end");
    }

    /**
     * Same eight-field parsing as insertDbSourceGroup, reading R.array.DBSourceMan03.
     */
    protected void insertDbSourceMan03() {
        Log.d("initDB", "initDB_insertDBSourceMan03 :Load DBSourceMan03 Data");
        final String[] dbSource = getResources().getStringArray(R.array.DBSourceMan03);
        String[] DbList = null;
        String music_id = "";
        String status = "";
        String genre_id = "";
        String genre_name = "";
        String artist_id = "";
        String artist_name = "";
        String title = "";
        String source_id = "";
        Log.d("initDB", "initDB_insertDBSourceMan03 :Split DBSourceMan03 Data begin");
        for (String item : dbSource) {
            DbList = item.split(",");
            music_id = DbList[0];
            status = DbList[1];
            genre_id = DbList[2];
            genre_name = DbList[3];
            artist_id = DbList[4];
            artist_name = DbList[5];
            title = DbList[6];
            source_id = DbList[7];
            Log.d("initDB", "music_id :" + music_id);
            Log.d("initDB", "status :" + status);
            Log.d("initDB", "genre_id :" + genre_id);
            Log.d("initDB", "genre_name :" + genre_name);
            Log.d("initDB", "artist_id :" + artist_id);
            Log.d("initDB", "artist_name :" + artist_name);
            Log.d("initDB", "title :" + title);
            Log.d("initDB", "source_id :" + source_id);
            Log.d("initDB", "insert data to MusicMaster table");
            insertMusicMaster(music_id, status, genre_id, genre_name, artist_id, artist_name, title, source_id);
        }
        Log.d("initDB", "initDB_insertDBSourceMan03 : end");
    }

    /**
     * Same eight-field parsing as insertDbSourceGroup, reading R.array.DBSourceWoman01.
     */
    protected void insertDbSourceWoman01() {
        Log.d("initDB", "initDB_insertDBSourceWoman01 :Load DBSourceWoman01 Data");
        final String[] dbSource = getResources().getStringArray(R.array.DBSourceWoman01);
        String[] DbList = null;
        String music_id = "";
        String status = "";
        String genre_id = "";
        String genre_name = "";
        String artist_id = "";
        String artist_name = "";
        String title = "";
        String source_id = "";
        Log.d("initDB", "initDB_insertDBSourceWoman01 :Split DBSourceWoman01 Data begin");
        for (String item : dbSource) {
            DbList = item.split(",");
            music_id = DbList[0];
            status = DbList[1];
            genre_id = DbList[2];
            genre_name = DbList[3];
            artist_id = DbList[4];
            artist_name = DbList[5];
            title = DbList[6];
            source_id = DbList[7];
            Log.d("initDB", "music_id :" + music_id);
            Log.d("initDB", "status :" + status);
            Log.d("initDB", "genre_id :" + genre_id);
            Log.d("initDB", "genre_name :" + genre_name);
            Log.d("initDB", "artist_id :" + artist_id);
            Log.d("initDB", "artist_name :" + artist_name);
            Log.d("initDB", "title :" + title);
            Log.d("initDB", "source_id :" + source_id);
            Log.d("initDB", "insert data to MusicMaster table");
            insertMusicMaster(music_id, status, genre_id, genre_name, artist_id, artist_name, title, source_id);
        }
        Log.d("initDB", "initDB_insertDBSourceWoman01 : end");
    }

    /**
     * Same eight-field parsing as insertDbSourceGroup, reading R.array.DBSourceWoman02.
     */
    protected void insertDbSourceWoman02() {
        Log.d("initDB", "initDB_insertDBSourceWoman02 :Load DBSourceWoman02 Data");
        final String[] dbSource = getResources().getStringArray(R.array.DBSourceWoman02);
        String[] DbList = null;
        String music_id = "";
        String status = "";
        String genre_id = "";
        String genre_name = "";
        String artist_id = "";
        String artist_name = "";
        String title = "";
        String source_id = "";
        Log.d("initDB", "initDB_insertDBSourceWoman02 :Split DBSourceWoman02 Data begin");
        for (String item : dbSource) {
            DbList = item.split(",");
            music_id = DbList[0];
            status = DbList[1];
            genre_id = DbList[2];
            genre_name = DbList[3];
            artist_id = DbList[4];
            artist_name = DbList[5];
            title = DbList[6];
            source_id = DbList[7];
            Log.d("initDB", "music_id :" + music_id);
            Log.d("initDB", "status :" + status);
            Log.d("initDB", "genre_id :" + genre_id);
            Log.d("initDB", "genre_name :" + genre_name);
            Log.d("initDB", "artist_id :" + artist_id);
            Log.d("initDB", "artist_name :" + artist_name);
            Log.d("initDB", "title :" + title);
            Log.d("initDB", "source_id :" + source_id);
            Log.d("initDB", "insert data to MusicMaster table");
            insertMusicMaster(music_id, status, genre_id, genre_name, artist_id, artist_name, title, source_id);
        }
        Log.d("initDB", "initDB_insertDBSourceWoman02 : end");
    }

    /**
     * Same eight-field parsing as insertDbSourceGroup, reading R.array.DBSourceWoman03; an entry
     * with fewer than eight fields throws partway through the loading.
     */
    protected void insertDbSourceWoman03() {
        Log.d("initDB", "initDB_insertDBSourceWoman03 :Load DBSourceWoman03 Data");
        final String[] dbSource = getResources().getStringArray(R.array.DBSourceWoman03);
        String[] DbList = null;
        String music_id = "";
        String status = "";
        String genre_id = "";
        String genre_name = "";
        String artist_id = "";
        String artist_name = "";
        String title = "";
        String source_id = "";
        Log.d("initDB", "initDB_insertDBSourceWoman03 :Split DBSourceWoman03 Data begin");
        for (String item : dbSource) {
            DbList = item.split(",");
            music_id = DbList[0];
            status = DbList[1];
            genre_id = DbList[2];
            genre_name = DbList[3];
            artist_id = DbList[4];
            artist_name = DbList[5];
            title = DbList[6];
            source_id = DbList[7];
            Log.d("initDB", "music_id :" + music_id);
            Log.d("initDB", "status :" + status);
            Log.d("initDB", "genre_id :" + genre_id);
            Log.d("initDB", "genre_name :" + genre_name);
            Log.d("initDB", "artist_id :" + artist_id);
            Log.d("initDB", "artist_name :" + artist_name);
            Log.d("initDB", "title :" + title);
            Log.d("initDB", "source_id :" + source_id);
            Log.d("initDB", "insert data to MusicMaster table");
            insertMusicMaster(music_id, status, genre_id, genre_name, artist_id, artist_name, title, source_id);
        }
        Log.d("initDB", "initDB_insertDBSourceWoman03 : end");
    }

    /**
     * Loads playlist headers first, then playlist entries. Each entry needs at least three
     * comma-separated fields; fewer, including trailing blanks that split drops, throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void insertPlaylistData() {

        Log.d("initDB", "load PlaylistMaster data");
        final String[] dbSource = getResources().getStringArray(R.array.PlaylistMaster);
        String[] DbList = null;
        String pm_id = "";
        String status = "";
        String pm_name = "";
        Log.d("initDB", "split PlaylistMaster data begin");
        for (String item : dbSource) {
            DbList = item.split(",");
            pm_id = DbList[0];
            status = DbList[1];
            pm_name = DbList[2];
            Log.d("initDB", "pm_id :" + pm_id);
            Log.d("initDB", "status :" + status);
            Log.d("initDB", "pm_name :" + pm_name);
            Log.d("initDB", "insert data to PlaylistMaster table");
            insertPlaylistMaster(pm_id, status, pm_name);
        }

        Log.d("initDB", "load PlaylistDetail data");
        final String[] dbSource2 = getResources().getStringArray(R.array.PlaylistDetail);
        String music_id = "";
        Log.d("initDB", "split PlaylistDetail data begin");
        // The tables declare no foreign keys, so a detail row's pm_id and music_id are stored even
        // when no matching master or music row exists.
        for (String item : dbSource2) {
            DbList = item.split(",");
            pm_id = DbList[0];
            status = DbList[1];
            music_id = DbList[2];
            Log.d("initDB", "pm_id :" + pm_id);
            Log.d("initDB", "status :" + status);
            Log.d("initDB", "music_id :" + music_id);
            Log.d("initDB", "insert data to PlaylistDetail table");
            insertPlaylistDetail(pm_id, status, music_id);
        }
        Log.d("initDB", "initDB_insertPlaylistData : end");
    }

    /**
     * Splits seven comma-joined static strings into parallel arrays and inserts one row per
     * position, always with status "A". For example, insMusicNo "101,102" and insTitle "X,Y" give
     * rows (101, …, X) and (102, …, Y).
     */
    protected void insertDefaultMusic() {
        Log.d("DBStatus", "insertDB() begin");
        String[] insMusicNo = StartupLoadTask.insMusicNo.split(",");
        String[] insGenreId = StartupLoadTask.insGenreId.split(",");
        String[] insGenreName = StartupLoadTask.insGenreName.split(",");
        String[] insArtistId = StartupLoadTask.insArtistId.split(",");
        String[] insArtistName = StartupLoadTask.insArtistName.split(",");
        String[] insTitle = StartupLoadTask.insTitle.split(",");
        String[] insSource = StartupLoadTask.insSource.split(",");

        // The row count comes from insMusicNo alone, so any other list with fewer entries throws
        // ArrayIndexOutOfBoundsException. An empty insMusicNo still splits to one empty string,
        // which inserts one row with an empty music_id.
        for (int i = 0; i < insMusicNo.length; i++) {
            Log.d("insertDB", "musicId => " + insMusicNo[i]);
            insertMusicMaster(insMusicNo[i], "A", insGenreId[i], insGenreName[i], insArtistId[i], insArtistName[i], insTitle[i], insSource[i]);
        }
    }

    /**
     * Stores the task's insert version both in the field and under "InsertVersion", so onCreate
     * reads the new value on the next launch.
     */
    protected void saveInsertVersion() {
        insertVersion = StartupLoadTask.dbInsertVersion;
        mPref.edit().putInt("InsertVersion", insertVersion).apply();

        Log.d("DBStatus", "insertDBFinish()");
    }

    /**
     * Walks three parallel lists by index, again sized by the music-id list. For example,
     * updMusicNo "5,6", updStatus "D,A" and updSource "null,s9" set music 5 to status D only, and
     * music 6 to status A with source s9.
     */
    protected void applyCloudUpdates() {
        Log.d("updateDB", "Split data from Clound ");
        String[] updMusicNo = StartupLoadTask.updMusicNo.split(",");
        String[] updStatus = StartupLoadTask.updStatus.split(",");
        String[] updSource = StartupLoadTask.updSource.split(",");

        for (int i = 0; i < updMusicNo.length; i++) {
            // This compares against the four-letter text "null" from the comma-joined string, not
            // a Java null; a real null string would throw before this point, at split.
            if (updSource[i].equals("null")) {
                updateMusicStatus(updMusicNo[i], updStatus[i]);
            } else {
                updateMusicSource(updMusicNo[i], updStatus[i], updSource[i]);
            }
        }
    }

    /**
     * Stores the task's update version both in the field and under "UpdateVersion", mirroring
     * saveInsertVersion.
     */
    protected void saveUpdateVersion() {
        updateVersion = StartupLoadTask.dbUpdateVersion;
        mPref.edit().putInt("UpdateVersion", updateVersion).apply();

        Log.d("DBStatus", "updateDBFinish()");
    }
}
