/*
 * Receives callbacks from the player page's JavaScript through a WebView. Callbacks that change
 * playback state are passed on to MainActivity's static members by posting them to mainHandler.
 * The others only write to the log. Android calls JavascriptInterface methods on a WebView
 * background thread, so posting runs the MainActivity updates on the Handler's thread instead.
 */
package tw.com.obderen.goldencantonese;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

class PlayerJsInterface {
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that first loads
     * this class. That thread must therefore have a Looper.
     */
    static Handler mainHandler = new Handler();

    // For player JavaScript interaction
    public PlayerJsInterface(Context ctx) {

    }

    /**
     * Called by the page's onPlayerError with the player's error code and current video id. The
     * log call runs right away, while logError runs later on the handler thread.
     */
    @JavascriptInterface
    public void getErrorCode(final int errorCode, final String videoId) {
        Log.d("error code ", String.valueOf(errorCode));
        mainHandler.post(new Runnable() {
            public void run() {
                MainActivity.logError(errorCode, videoId);
            }
        });
    }

    /**
     * The page reports seconds, and they are stored as milliseconds. For example, position 42 with
     * duration 180 gives elapsedProgress 42000 and durationMillis 180000.
     */
    @JavascriptInterface
    public void getPosition(final int position, final int duration, final String quality) {
        Log.d("position ", String.valueOf(position));
        mainHandler.post(new Runnable() {
            public void run() {
                MainActivity.durationMillis = duration * 1000;
                MainActivity.elapsedProgress = position * 1000;
                Log.e("PlayerDebug",
                        "position=" + position + ",duration=" + duration + ",quality=" + quality);
            }
        });
    }

    @JavascriptInterface
    public void getPlaybackQualitys(String[] quality) {
        Log.d("position ", "234");
    }

    @JavascriptInterface
    public void showVID(final String vid) {
        Log.d("New Video Id ", vid);
        // Posts a Runnable that does nothing, so only the log line above has an effect.
        mainHandler.post(new Runnable() {
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public void playlistItems(String[] list) {
        Log.d("Playlist Items", String.valueOf(list.length));
    }

    @JavascriptInterface
    public void currVidIndex(int index) {
        Log.d("Current Video Index ", String.valueOf(index));
    }

    @JavascriptInterface
    public void showPlayerState(final int stateCode) {
        Log.d("Player Status ", String.valueOf(stateCode));
        mainHandler.post(new Runnable() {
            public void run() {
                MainActivity.setPlayingStatus(stateCode);
            }
        });
    }
}
