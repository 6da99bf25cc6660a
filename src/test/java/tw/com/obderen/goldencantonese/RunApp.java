/*
 * Starts the app under Robolectric for the tests and for a standalone run. serve replaces any
 * running server with one on a free local port and publishes its address in a system property for
 * the start-up code; startUp launches the launcher activity and pumps the main looper until that
 * activity finishes; openMain then starts the activity it requested. run chains the three and
 * saves a picture and a listing of each screen.
 */
package tw.com.obderen.goldencantonese;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obderen.goldencantonese.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app under Robolectric, its Android host, as a user starts it: the manifest's launcher
 * activity, against the config page stub (stubs/config.html) served on 127.0.0.1. It saves a
 * picture of each screen under target/ and prints what the main screen lists.
 * Run: mvn -B test -Dtest=RunApp. The tests start the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    /**
     * One server at a time, kept across calls so the next serve can stop it.
     */
    private static HttpServer server;

    /** Serves the page on 127.0.0.1 and points the app's config address at it. */
    static void serve(String page) throws IOException {
        if (server != null) {
            // Stopping with delay 0 frees the old server at once, so a test can serve a new page
            // partway through.
            server.stop(0);
        }
        // Port 0 lets the system choose a free port, which is read back below for the address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config.html", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            // Length -1 tells HttpServer there is no body, which an empty page needs; other pages
            // send their exact byte length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("goldencantonese.configUrl",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/config.html");
    }

    /** Launches the manifest's launcher activity and waits until its start-up task has finished. */
    static BeginActivity startUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher is looked up from the manifest rather than named, and must be a
        // BeginActivity for the cast below.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        BeginActivity begin = (BeginActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Up to 2000 rounds of 10 ms, about 20 seconds: sleeping gives the background task time,
        // and idling delivers what it posted to the main thread. It returns even if the screen
        // never finishes.
        for (int i = 0; i < 2000 && !begin.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return begin;
    }

    /** Starts the activity that the finished start-up screen asked for. */
    static MainActivity openMain(BeginActivity begin) {
        // The intent the start-up screen launched when it finished.
        Intent next = shadowOf(begin).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static void savePicture(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes the draw produce real pixels; the decor view has its size
        // once setup has run.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Written relative to the working directory, so target/ must exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/" + name + ".png");
    }

    private static void printList(String heading, ListView list) {
        System.out.println(heading);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.description)).getText());
        }
    }

    @Test
    public void run() throws Exception {
        serve(new String(Files.readAllBytes(Paths.get("stubs/config.html")), StandardCharsets.UTF_8));
        BeginActivity begin = startUp();
        savePicture(begin, "begin-screen");
        MainActivity main = openMain(begin);
        // Lets the main screen finish pending layout before it is drawn.
        shadowOf(getMainLooper()).idle();
        savePicture(main, "main-screen");
        printList("Songs:", (ListView) main.findViewById(R.id.listSongs));
        printList("Playlist:", (ListView) main.findViewById(R.id.listPlaylist));
    }
}
