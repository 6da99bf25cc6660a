/*
 * Robolectric tests of the main screen, opened the way a user reaches it: RunApp serves a config
 * page, runs the start-up screen to its end and starts the activity it asked for. Helpers either
 * build rows fresh through the adapter or read the laid-out rows after the main looper runs, and
 * they reach the player page's callbacks through the WebView's registered Interface object. Static
 * fields of MainActivity carry the playing list, row and states between taps, so each test reads
 * them right after the taps it makes.
 */
package tw.com.obderen.goldencantonese;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obderen.goldencantonese.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Jobs 7 to 9: the main screen as the start-up screen opens it on the seeded database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    private MainActivity main;
    private ListView songs;
    private ListView playlist;

    @Before
    public void start() throws Exception {
        // An empty page carries no tags, so the start-up task reads nothing from it and the lists
        // come from the seeded database alone.
        RunApp.serve("");
        main = RunApp.openMain(RunApp.startUp());
        songs = (ListView) main.findViewById(R.id.listSongs);
        playlist = (ListView) main.findViewById(R.id.listPlaylist);
    }

    private static View row(ListView list, int position) {
        // A fresh view for the position with no recycled view, independent of what the list has
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int iconId(View row, int id) {
        // The shadow records the resource id the drawable was created from, which identifies the
        // icon shown.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The row as the list shows it, after the main looper has run. */
    private static View shown(ListView list, int position) {
        shadowOf(getMainLooper()).idle();
        // Child views are indexed from the first visible row, so the adapter position is shifted
        // by it; idling first lets pending redraws land.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    private PlayerJsInterface page() {
        // The same object MainActivity registered under Interface, so calls on it act as the
        // page's callbacks.
        return (PlayerJsInterface) shadowOf(main.webPlayer).getJavascriptInterface("Interface");
    }

    @Test
    public void listsShowSeededSongsAndPlaylist() {
        // Fourteen seeded songs have status A; a row that is not playing hides its equalizer.
        assertEquals(14, songs.getAdapter().getCount());
        View first = row(songs, 0);
        assertEquals("Harbour Lights", text(first, R.id.title));
        assertEquals("Pop", text(first, R.id.description));
        assertEquals(R.drawable.g01, iconId(first, R.id.imgGenre));
        assertEquals(View.GONE, first.findViewById(R.id.play_eq).getVisibility());
        // g03 has no drawable of its own.
        assertEquals("Silver Screen", text(row(songs, 3), R.id.title));
        assertEquals(R.drawable.default_genre, iconId(row(songs, 3), R.id.imgGenre));

        // The playlist rows follow PlaylistDetail order, so the third row is Peak Tram.
        assertEquals(3, playlist.getAdapter().getCount());
        View last = row(playlist, 2);
        assertEquals("Peak Tram", text(last, R.id.title));
        assertEquals("Ballad", text(last, R.id.description));
        assertEquals(R.drawable.g02, iconId(last, R.id.imgGenre));
        assertEquals(R.drawable.default_genre, iconId(row(playlist, 1), R.id.imgGenre));
    }

    @Test
    public void tappingARowLoadsItsPlayerPage() {
        tap(songs, 1);
        assertEquals(1, MainActivity.currentIndex);
        assertEquals(MainActivity.SONG_LIST_ID, MainActivity.currentListId);
        assertNull(MainActivity.favoriteIds);
        String html = shadowOf(main.webPlayer).getLastLoadDataWithBaseURL().data;
        // The page embeds the tapped row's source id and forwards state changes to
        // Interface.showPlayerState.
        assertTrue(html.contains("embed/srcW010201?"));
        assertTrue(html.contains("'onStateChange': onPlayerStateChange")
                && html.contains("window.Interface.showPlayerState(event.data)"));
        assertNotNull(page());

        tap(playlist, 2);
        assertEquals(2, MainActivity.currentIndex);
        assertEquals(0, MainActivity.currentListId);
        // Playlist taps use list id 0 and fill favoriteIds with music ids, not source ids.
        assertEquals("G0102", MainActivity.favoriteIds[2]);
        assertTrue(shadowOf(main.webPlayer).getLastLoadDataWithBaseURL().data.contains("embed/srcG010201?"));

        tap(songs, 0);
        assertNull(MainActivity.favoriteIds);
    }

    @Test
    public void playerFeedbackReachesTheScreen() {
        tap(songs, 1);
        page().showPlayerState(1);
        // State 1 shows an animated equalizer on the playing row only; playlist row 1 shares the
        // position but not the list id, so it stays hidden.
        assertTrue(((ImageView) shown(songs, 1).findViewById(R.id.play_eq)).getDrawable() instanceof AnimationDrawable);
        assertEquals(View.VISIBLE, shown(songs, 1).findViewById(R.id.play_eq).getVisibility());
        assertEquals(View.GONE, shown(songs, 0).findViewById(R.id.play_eq).getVisibility());
        assertEquals(View.GONE, shown(playlist, 1).findViewById(R.id.play_eq).getVisibility());

        page().showPlayerState(2);
        // State 2 swaps in a still equalizer icon.
        assertEquals(R.drawable.ic_equalizer1_white_36dp, iconId(shown(songs, 1), R.id.play_eq));

        // Tapping the playlist replaces playStates, so the song list's old row loses its mark.
        tap(playlist, 2);
        page().showPlayerState(1);
        assertEquals(View.VISIBLE, shown(playlist, 2).findViewById(R.id.play_eq).getVisibility());
        assertEquals(View.GONE, shown(songs, 2).findViewById(R.id.play_eq).getVisibility());

        page().getErrorCode(150, "srcG010201");
        page().getPosition(12, 95, "large");
        // Runs anything the callbacks posted to the main looper before the log and fields are
        // checked.
        shadowOf(getMainLooper()).idle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayerError")) {
            // Any entry under PlayerError that holds both the code and the video id counts.
            logged |= item.msg.contains("150") && item.msg.contains("srcG010201");
        }
        assertTrue(logged);
        assertEquals(95000, MainActivity.durationMillis);
        assertEquals(12000, MainActivity.elapsedProgress);
    }

    @Test
    public void listAdapterModesAndLookupFallbacks() {
        // listType above 0 takes each row's description and icon from items; g09 names nothing.
        MediaListAdapter byItems = new MediaListAdapter(main, R.layout.media_list_item,
                new String[]{"g02", "g09"}, 5, "g01", null);
        assertEquals("Ballad", text(byItems.getView(0, null, null), R.id.description));
        assertEquals(R.drawable.g02, iconId(byItems.getView(0, null, null), R.id.imgGenre));
        assertEquals("g09", text(byItems.getView(1, null, null), R.id.description));
        assertEquals(R.drawable.default_genre, iconId(byItems.getView(1, null, null), R.id.imgGenre));
        MainActivity.currentListId = 5;
        MainActivity.currentIndex = 1;
        // Row 1 is current with state 2, so it shows the still icon; row 0 is not current and
        // hides it.
        MainActivity.playStates = new int[]{0, 2};
        assertEquals(R.drawable.ic_equalizer1_white_36dp, iconId(byItems.getView(1, null, null), R.id.play_eq));
        assertEquals(View.GONE, byItems.getView(0, null, null).findViewById(R.id.play_eq).getVisibility());

        // listType below 0 takes them from the default item for every row.
        MediaListAdapter byDefault = new MediaListAdapter(main, R.layout.media_list_item,
                new String[]{"One", "Two"}, -1, "g01", null);
        assertEquals("Two", text(byDefault.getView(1, null, null), R.id.title));
        assertEquals("Pop", text(byDefault.getView(1, null, null), R.id.description));
        assertEquals(R.drawable.g01, iconId(byDefault.getView(1, null, null), R.id.imgGenre));
    }
}
