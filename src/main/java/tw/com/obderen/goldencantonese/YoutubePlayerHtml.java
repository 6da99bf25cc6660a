/*
 * Builds the HTML page for an embedded YouTube player from two static settings, videoId and
 * qualityIndex, which are shared across the whole process. setVideoId stores the id, getQuality
 * turns the index into the quality name the player API expects, and getPlayerHtml places both in
 * the page. getEmbedUrl gives a plain embed address for the same id.
 */
package tw.com.obderen.goldencantonese;

// Class for handling YouTube Javascript API
public class YoutubePlayerHtml {

    /*
	 * The YouTube video we will be Embedding.
	 */
    public static String videoId = "";

    /**
     * 0 to 5 select auto, hd1080, hd720, large, medium and small; any other value gives tiny. The
     * default of 3 gives large.
     */
    public static int qualityIndex = 3;
    /**
     * Overwritten on every getQuality call; this initial value applies only before the first call.
     */
    private static String quality = "large";

    // Converts video quality ID to string required by HTML
    public static String getQuality(){
        // The quality name is worked out again from qualityIndex on each call. For example, 2
        // gives "hd720", while 7 or -1 falls to the default and gives "tiny".
        switch (qualityIndex) {
            case 0:
                quality = "auto";
                break;
            case 1:
                quality = "hd1080";
                break;
            case 2:
                quality = "hd720";
                break;
            case 3:
                quality = "large";
                break;
            case 4:
                quality = "medium";
                break;
            case 5:
                quality = "small";
                break;
            default:
                quality = "tiny";
        }
        return quality;
    }

    /**
     * The id is stored as given, without checks, and is later inserted directly into both URLs and
     * the page.
     */
    public static void setVideoId(String strVideoId) {
        videoId = strVideoId;
    }

    public static String getEmbedUrl() {
        // Unlike the iframe address in getPlayerHtml, this URL uses the m.youtube.com host and has
        // no query parameters.
        return "https://m.youtube.com/embed/"+videoId;
    }

    /**
     * The iframe loads the embed URL with enablejsapi=1, which lets the script's new
     * YT.Player('player', ...) attach to that iframe by its id. The API calls the global
     * onYouTubeIframeAPIReady once it has loaded. Then onReady applies the quality and starts
     * playback, and state changes and errors are sent back to Java through window.Interface.
     */
    public static String getPlayerHtml() {
        // videoId and getQuality() are read only at the moment the string is built. setVideoId and
        // qualityIndex must be set before this call, and later changes do not alter HTML already
        // built. The page calls window.Interface.getErrorCode(int, String) and
        // showPlayerState(int), so the WebView needs an object with those methods, like
        // PlayerJsInterface, registered as "Interface".
        String playerHtml = "<!DOCTYPE HTML>\n" +
                "<html>\n" +
                "  <head>\n" +
                "    <script src=\"https://www.youtube.com/iframe_api\"></script>\n" +
                "    <style type=\"text/css\">\n" +
                "        html, body {\n" +
                "            margin: 0px;\n" +
                "            padding: 0px;\n" +
                "            border: 0px;\n" +
                "            width: 100%;\n" +
                "            height: 100%;\n" +
                "        }\n" +
                "    </style>" +
                "  </head>\n" +
                "\n" +
                "  <body>\n" +
                "    <iframe style=\"display: block;\" id=\"player\" frameborder=\"0\" " +
                " width=\"100%\" height=\"100%\" " +
                "        src=\"https://www.youtube.com/embed/" + videoId + "?enablejsapi=1&autoplay=1&iv_load_policy=3&fs=0&rel=0&controls=0&showinfo=0&version=3&html5=1\" " +
                "allowfullscreen>" +
                "    </iframe>\n" +
                "    <script type=\"text/javascript\">\n" +
                "      var tag = document.createElement('script');\n" +
                "      tag.src = \"https://www.youtube.com/iframe_api\";\n" +
                "      var firstScriptTag = document.getElementsByTagName('script')[0];\n" +
                "      firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);\n" +
                "      var player;\n" +
                "      function onYouTubeIframeAPIReady() {\n" +
                "          player = new YT.Player('player', {\n" +
                "              events: {\n" +
                "                  'onReady': onPlayerReady,\n" +
                "                  'onError': onPlayerError,\n" +
                "                  'onStateChange': onPlayerStateChange,\n" +
                "              }\n" +
                "          });\n" +
                "      }\n" +
                "      function onPlayerReady(event) {\n" +
                "          player.setPlaybackQuality(\"" + getQuality() + "\");\n" +
                "        event.target.playVideo();\n" +
                "      }\n" +
                "      function onPlayerStateChange(event) {\n" +
                "      window.Interface.showPlayerState(event.data);\n" +
                "      }\n" +
                "      function onPlayerError(event) {\n" +
                "      window.Interface.getErrorCode(event.data,player.getVideoData()['video_id']);\n" +
                "      }\n" +
                "    </script>\n" +
                "\n" +
                "</body>\n" +
                "</html>";
        // The result is a complete document meant to be loaded as HTML content, not a URL.
        return playerHtml;
    }
}
