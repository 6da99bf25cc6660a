/*
 * Tests the start-up screen and its background task against config pages served by RunApp. page
 * builds a config with every tag in the order the parser reads them; each test serves one, runs
 * startUp, and checks the task's static fields, the database rows and the versions stored in the
 * MusicDB preferences. The database persists between startUp calls within a test, which is how the
 * tests check that seeding, updates and inserts happen only once.
 */
package tw.com.obderen.goldencantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tw.com.obderen.goldencantonese.RunApp.serve;
import static tw.com.obderen.goldencantonese.RunApp.startUp;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.WindowManager;
import android.widget.TextView;

import com.obderen.goldencantonese.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Jobs 1 to 6: the start-up screen and its task, against a page served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private SQLiteDatabase db;

    /** A config page with every tag, in parseOnlineData's order. */
    static String page(int version, String recPkg, int dbUpdate, int dbInsert) {
        // The upd* and ins* tags hold comma lists matched by position; a literal null in updSource
        // leaves that song's source as it was, as the update test shows for W0101.
        return "<version>" + version + "</version><updateUrl>https://u.example/new</updateUrl>"
                + "<showAd>Y</showAd><Banner>banner-7</Banner><showOnline>N</showOnline>"
                + "<RecTitleOnline>Try this</RecTitleOnline><RecUrlOnline>https://r.example</RecUrlOnline>"
                + "<RecPkgOnline>" + recPkg + "</RecPkgOnline>"
                + "<DBUpdate>" + dbUpdate + "</DBUpdate><DBInsert>" + dbInsert + "</DBInsert>"
                + "<updMusicNo>W0101,W0102</updMusicNo><updStatus>D,B</updStatus>"
                + "<updSource>null,srcNew</updSource>"
                + "<insMusicNo>N1,N2</insMusicNo><insGenreId>g01,g02</insGenreId>"
                + "<insGenreName>Pop,Ballad</insGenreName><insArtistId>AN1,AN2</insArtistId>"
                + "<insArtistName>Ann,Bo</insArtistName><insTitle>First,Second</insTitle>"
                + "<insSource>s1,s2</insSource>";
    }

    @Before
    public void resetProcessState() {
        // Static fields live as long as the process; each test starts as a fresh process would.
        StartupLoadTask.onlineVersion = "0";
        StartupLoadTask.dbUpdateVersion = 0;
        StartupLoadTask.dbInsertVersion = 0;
        StartupLoadTask.updateAvailable = false;
        // Opens the same database file the app uses, so the tests can count and read its rows.
        db = RuntimeEnvironment.getApplication().openOrCreateDatabase(DbSchema.dbName, 0, null);
    }

    @After
    public void close() {
        db.close();
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MusicDB", 0);
    }

    private int count(String table) {
        // Table names come only from this class's fixed strings.
        try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private String song(String musicId) {
        try (Cursor c = db.rawQuery("select status, source_id, title from MusicMaster where music_id = ?",
                new String[]{musicId})) {
            // Null when no song has the id.
            return c.moveToFirst() ? c.getString(0) + "," + c.getString(1) + "," + c.getString(2) : null;
        }
    }

    @Test
    public void startUpScreenReaches95AndOpensMain() throws Exception {
        // DBUpdate and DBInsert of 0 ask for no database change.
        serve(page(1, "", 0, 0));
        BeginActivity begin = startUp();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, begin.getRequestedOrientation());
        assertTrue((begin.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The start-up screen ends at 95, not 100, before it opens MainActivity.
        assertEquals(95, begin.progressBar1.getProgress());
        assertEquals("95%", ((TextView) begin.findViewById(R.id.txtProgress)).getText().toString());
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(begin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(begin.isFinishing());

        // The screen was left and collected while the task ran: the task ends without it.
        StartupLoadTask orphan = new StartupLoadTask(null, true, 0, 0);
        orphan.onProgressUpdate(50);
        orphan.onPostExecute(null);
    }

    @Test
    public void firstStartCreatesAndSeedsTablesOnce() throws Exception {
        // An empty page gives no online config, so only the first-start seeding runs.
        serve("");
        startUp();
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int songs = 0;
        // Every song from these seven arrays is seeded, so their total is the expected row count.
        for (int id : new int[]{R.array.DBSourceWoman01, R.array.DBSourceWoman02, R.array.DBSourceWoman03,
                R.array.DBSourceMan01, R.array.DBSourceMan02, R.array.DBSourceMan03, R.array.DBSourceGroup}) {
            songs += res.getStringArray(id).length;
        }
        assertEquals(songs, count("MusicMaster"));
        assertEquals("A,srcG010201,Peak Tram", song("G0102"));
        assertEquals(res.getStringArray(R.array.PlaylistMaster).length, count("PlaylistMaster"));
        assertEquals(res.getStringArray(R.array.PlaylistDetail).length, count("PlaylistDetail"));
        assertEquals(0, count("MyFavorite"));
        assertTrue(prefs().getBoolean("isInitDB", false));

        // The second start finds isInitDB set, and the counts stay the same.
        startUp();
        assertEquals(songs, count("MusicMaster"));
        assertEquals(res.getStringArray(R.array.PlaylistDetail).length, count("PlaylistDetail"));
    }

    @Test
    public void onlineConfigFillsFieldsAndAnUnreachableServerLeavesThem() throws Exception {
        // Each field below comes from the tag of the same name in page.
        serve(page(1, "com.example.rec", 0, 0));
        startUp();
        assertEquals("https://u.example/new", StartupLoadTask.updateUrl);
        assertEquals("Y", StartupLoadTask.showAd);
        assertEquals("banner-7", StartupLoadTask.bannerUrl);
        assertEquals("N", StartupLoadTask.showOnline);
        assertEquals("Try this", StartupLoadTask.recTitleOnline);
        assertEquals("https://r.example", StartupLoadTask.recUrlOnline);
        assertEquals("com.example.rec", StartupLoadTask.recPkgOnline);
        assertEquals("null,srcNew", StartupLoadTask.updSource);
        assertEquals("s1,s2", StartupLoadTask.insSource);

        // Nothing listens on port 1 here; the fields keep the first run's values because they are
        // static, and start-up still goes on to MainActivity.
        System.setProperty("goldencantonese.configUrl", "http://127.0.0.1:1/config.html");
        BeginActivity begin = startUp();
        assertEquals("https://u.example/new", StartupLoadTask.updateUrl);
        assertEquals("s1,s2", StartupLoadTask.insSource);
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(begin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void higherDbUpdateChangesListedSongsOnce() throws Exception {
        serve(page(1, "", 1, 0));
        startUp();
        // W0101 took status D and kept its source through null; W0102 took status B and source
        // srcNew.
        assertEquals("D,srcW010101,Harbour Lights", song("W0101"));
        assertEquals("B,srcNew,Evening Tide", song("W0102"));
        assertEquals(1, prefs().getInt("UpdateVersion", 0));

        // Puts W0101 back so the next start shows whether the update runs again; with DBUpdate 1
        // no longer above the stored 1, it does not.
        db.execSQL("update MusicMaster set status = ? where music_id = ?", new Object[]{"A", "W0101"});
        startUp();
        assertEquals("A,srcW010101,Harbour Lights", song("W0101"));
    }

    @Test
    public void higherDbInsertAddsListedSongs() throws Exception {
        serve(page(1, "", 0, 1));
        startUp();
        int before = count("MusicMaster");
        assertEquals("A,s1,First", song("N1"));
        assertEquals("A,s2,Second", song("N2"));
        assertEquals(1, prefs().getInt("InsertVersion", 0));

        // DBInsert 1 now equals the stored InsertVersion, so no rows are added again.
        startUp();
        assertEquals(before, count("MusicMaster"));
    }

    @Test
    public void updateAndRecommendedAppChecks() throws Exception {
        // The manifest's versionCode is 1; this app's own package is installed.
        String self = RuntimeEnvironment.getApplication().getPackageName();
        // Version 2 is above versionCode 1, so an update is flagged; the app's own package counts
        // as an installed recommended package.
        serve(page(2, self, 0, 0));
        startUp();
        assertTrue(StartupLoadTask.updateAvailable);
        assertTrue(recPkgInstalled());

        // Cleared by hand because the static flag still holds the first run's value.
        StartupLoadTask.updateAvailable = false;
        serve(page(1, "com.example.absent", 0, 0));
        startUp();
        assertFalse(StartupLoadTask.updateAvailable);
        assertFalse(recPkgInstalled());
    }

    private static boolean recPkgInstalled() throws Exception {
        // The field is private, so it is read by reflection; the null target selects the static
        // field.
        java.lang.reflect.Field field = StartupLoadTask.class.getDeclaredField("recPkgInstalled");
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    @Test
    public void parseRules() throws Exception {
        // Without <version> nothing is read.
        StartupLoadTask.updateUrl = "kept";
        serve(page(1, "", 0, 0).replace("<version>1</version>", ""));
        startUp();
        assertEquals("kept", StartupLoadTask.updateUrl);

        // An absent tag keeps its value; the tags after it are still read.
        StartupLoadTask.showAd = "kept";
        serve(page(1, "", 0, 0).replace("<showAd>Y</showAd>", ""));
        startUp();
        assertEquals("kept", StartupLoadTask.showAd);
        assertEquals("banner-7", StartupLoadTask.bannerUrl);

        // A non-numeric <DBInsert> stops the parse and skips the database steps, even the update
        // that its <DBUpdate> asks for, and MainActivity still opens.
        StartupLoadTask.insSource = "kept";
        serve(page(1, "", 1, 0).replace("<DBInsert>0<", "<DBInsert>x<"));
        BeginActivity begin = startUp();
        // DBUpdate comes before DBInsert, so its value was read before the parse stopped, yet
        // W0101 and the stored UpdateVersion stay unchanged.
        assertEquals(1, StartupLoadTask.dbUpdateVersion);
        // insSource comes after the bad tag and was never read.
        assertEquals("kept", StartupLoadTask.insSource);
        assertEquals("A,srcW010101,Harbour Lights", song("W0101"));
        assertEquals(0, prefs().getInt("UpdateVersion", 0));
        assertTrue(begin.isFinishing());
    }
}
