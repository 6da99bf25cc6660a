package tw.com.obderen.goldencantonese;

// Class for database structure stuff.
class DbSchema {
    static String dbName = "TiaoMusicDB";

    // String arrays for table column names.
    static String[] musicColumns = {
            "music_id", "status", "genre_id", "genre_name", "artist_id", "artist_name",
            "title", "source_id"
    };

    /**
     * The MyFavorite table's columns. They share genre_id, title and source_id with musicColumns.
     */
    static String[] favoriteColumns = {
            "genre_id", "genre_name", "title", "source_id"
    };

    static String[] playlistMusicColumns = {
            "pm_id", "status", "music_id"
    };

    /**
     * Shares pm_id and status with playlistMusicColumns.
     */
    static String[] playlistColumns = {
            "pm_id", "status", "pm_name"
    };
}
