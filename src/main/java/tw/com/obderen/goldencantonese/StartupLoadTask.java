/*
 * Runs the startup work behind BeginActivity's progress screen. On a first run it creates and
 * fills the local database through a fixed sequence of calls on the activity, publishing a
 * percentage after each one. It then downloads a configuration page, copies its tagged values into
 * static fields, applies cloud updates or inserts when the remote versions are ahead of the local
 * ones, and checks the app version and whether the recommended package is installed.
 * onProgressUpdate mirrors each percentage on the activity, and onPostExecute opens MainActivity.
 * The parsed values are static, so other classes can read them after the task ends.
 */
package tw.com.obderen.goldencantonese;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class StartupLoadTask extends AsyncTask<String, Integer, String> {
    /**
     * A system property with this key overrides the built-in configuration URL.
     */
    private String dataUrl = System.getProperty("goldencantonese.configUrl", "https://appconfig.example/Android/GoldenCantonese201912.html");
    /**
     * Held weakly so the task does not keep a finished activity in memory. Both UI callbacks
     * return early when it has been cleared.
     */
    private WeakReference<BeginActivity> activityRef;
    private boolean dbInitialized;
    /**
     * Compared with dbUpdateVersion taken from the page; a lower local value triggers
     * applyCloudUpdates.
     */
    private int localUpdateVersion;
    /**
     * Compared with dbInsertVersion taken from the page; a lower local value triggers
     * insertDefaultMusic.
     */
    private int localInsertVersion;

    // Online version update
    static String onlineVersion = "0";
    static String updateUrl = "";
    static String showAd = "";
    static String bannerUrl = "";
    static String showOnline = "";
    static String recTitleOnline = "";
    static String recUrlOnline = "";
    static String recPkgOnline = "";
    /**
     * Both remote versions keep their previous value (0 at first) when the page lacks their tag.
     * The matching step then runs only if the local version is lower than that value.
     */
    static int dbUpdateVersion;
    static int dbInsertVersion;

    // Update Music SQL variables
    static String updMusicNo;
    static String updStatus;
    static String updSource;

    // Insert Music SQL variables
    static String insMusicNo;
    static String insGenreId;
    static String insGenreName;
    static String insArtistId;
    static String insArtistName;
    static String insTitle;
    static String insSource;

    /**
     * Stays at its previous value (0 at first) if the package lookup in doInBackground throws.
     */
    private static int versionCode;
    //判断 推荐的Application 是否安装
    private static boolean recPkgInstalled = false;
    /**
     * Only ever set to true in this class; a later run whose version check fails does not reset
     * it.
     */
    static boolean updateAvailable = false;

    StartupLoadTask(BeginActivity activity, boolean dbInitialized, int localUpdateVersion, int localInsertVersion) {
        this.activityRef = new WeakReference<>(activity);
        this.dbInitialized = dbInitialized;
        this.localUpdateVersion = localUpdateVersion;
        this.localInsertVersion = localInsertVersion;

    }

    /**
     * Returns downloadText's result unchanged and logs it. On failure that result is the exception
     * text, not page content.
     */
    private String fetchAdKey(String url) {
        String strHtml = downloadText(url);
        Log.d("onlineData", "strADKey = " + strHtml);
        return strHtml;
    }

    /**
     * Returns the response body only for HTTP 200. Any other status gives "", and an exception
     * gives the exception's text. Only a 5 second connect timeout is set, so a slow read can block
     * this background thread for as long as the connection allows.
     */
    private String downloadText(String strUrl) {
        int iResCode;
        String strHtml = "";
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(strUrl);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setConnectTimeout(5000);
            urlConn.setDoInput(true);
            urlConn.setRequestMethod("GET");
            urlConn.connect();

            iResCode = urlConn.getResponseCode();
            if (iResCode == HttpURLConnection.HTTP_OK) {

                InputStream in = urlConn.getInputStream();
                // InputStreamReader without a charset argument decodes with the platform's default
                // charset.
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));

                String line;
                StringBuilder response = new StringBuilder();
                // readLine drops line terminators and the lines are joined with no separator. For
                // example, the lines "<version>12" and "</version>" become
                // "<version>12</version>", so tag values never contain newlines.
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                rd.close();
                in.close();

                strHtml = response.toString();
            }
        } catch (Exception e) {
            // The exception text is returned as if it were the page. parseOnlineData therefore
            // receives it, and stops early if it has no version tag.
            strHtml = e.toString();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return strHtml;
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package has this name, which is turned
     * into false. Other exceptions propagate to doInBackground's catch.
     */
    private boolean IsPackageInstalled(String pkgName) {
        PackageManager pm = activityRef.get().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Reads the tags in a fixed order. After each tag is found, the text is cut to begin just
     * after its opening tag, so each later tag is searched for only in the text that follows. The
     * page must list the tags in this order, and a tag placed before an earlier found tag is
     * missed. For example, "<version>12</version><updateUrl>u</updateUrl>" gives onlineVersion
     * "12", then the remaining text "12</version><updateUrl>u</updateUrl>" gives updateUrl "u". A
     * missing tag leaves its static field unchanged.
     */
    private void parseOnlineData(String strHtml) {
        String strTxt = strHtml;
        String strBMark = "";
        String strEMark = "";

        //若無資料則返回
        if (strHtml.length() == 0) return;

        strBMark = "<version>";
        strEMark = "</version>";

        int iBIndex = strTxt.indexOf(strBMark);
        // When the opening tag is missing, this search result is unused. When the opening tag is
        // present but its closing tag is not, iEIndex is -1 and the substring call throws, which
        // ends parsing.
        int iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());

        if (iBIndex != -1) {
            onlineVersion = strTxt.substring(iBIndex + strBMark.length(), iEIndex);

            // The text is cut after the opening tag, not the closing one, so the rest still begins
            // with this value and its closing tag. That causes no harm because later tags have
            // different names.
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "version = " + onlineVersion);
        } else {
            // Without a version tag, none of the later tags are read, so all other fields keep
            // their earlier values.
            return;
        }

        strBMark = "<updateUrl>";
        strEMark = "</updateUrl>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());

        if (iBIndex != -1) {
            updateUrl = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "updateurl = " + updateUrl);
        }

        strBMark = "<showAd>";
        strEMark = "</showAd>";

        //获取判断条件
        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            showAd = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "showAd = " + showAd);
        }

        strBMark = "<Banner>";
        strEMark = "</Banner>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            bannerUrl = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "Banner = " + bannerUrl);
        }

        strBMark = "<showOnline>";
        strEMark = "</showOnline>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            showOnline = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "showOnline = " + showOnline);
        }

        strBMark = "<RecTitleOnline>";
        strEMark = "</RecTitleOnline>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            recTitleOnline = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "strRecTitleOnline = " + recTitleOnline);
        }

        strBMark = "<RecUrlOnline>";
        strEMark = "</RecUrlOnline>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            recUrlOnline = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "RecUrlOnline = " + recUrlOnline);
        }

        strBMark = "<RecPkgOnline>";
        strEMark = "</RecPkgOnline>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            recPkgOnline = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "RecPkgOnline = " + recPkgOnline);
        }

        strBMark = "<DBUpdate>";
        strEMark = "</DBUpdate>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            // Non-numeric content makes parseInt throw NumberFormatException. That ends parsing
            // and, through doInBackground's catch, also skips the update, insert and version
            // steps.
            dbUpdateVersion = Integer.parseInt(strTxt.substring(iBIndex + strBMark.length(), iEIndex));
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "CloundUpdateDB = " + dbUpdateVersion);
        }

        strBMark = "<DBInsert>";
        strEMark = "</DBInsert>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            dbInsertVersion = Integer.parseInt(strTxt.substring(iBIndex + strBMark.length(), iEIndex));
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "CloundInsertDB = " + dbInsertVersion);
        }

        strBMark = "<updMusicNo>";
        strEMark = "</updMusicNo>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            updMusicNo = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "updMusicNo = " + updMusicNo);
        }

        strBMark = "<updStatus>";
        strEMark = "</updStatus>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            updStatus = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "updStatus = " + updStatus);
        }

        strBMark = "<updSource>";
        strEMark = "</updSource>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            updSource = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "updSource = " + updSource);
        }

        strBMark = "<insMusicNo>";
        strEMark = "</insMusicNo>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            insMusicNo = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "insMusicNo = " + insMusicNo);
        }

        strBMark = "<insGenreId>";
        strEMark = "</insGenreId>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            insGenreId = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "insGenreId = " + insGenreId);
        }

        strBMark = "<insGenreName>";
        strEMark = "</insGenreName>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            insGenreName = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "insGenreName = " + insGenreName);
        }

        strBMark = "<insArtistId>";
        strEMark = "</insArtistId>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            insArtistId = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "insArtistId = " + insArtistId);
        }

        strBMark = "<insArtistName>";
        strEMark = "</insArtistName>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            insArtistName = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "insArtistName = " + insArtistName);
        }

        strBMark = "<insTitle>";
        strEMark = "</insTitle>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            insTitle = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "insTitle = " + insTitle);
        }

        strBMark = "<insSource>";
        strEMark = "</insSource>";

        iBIndex = strTxt.indexOf(strBMark);
        iEIndex = strTxt.indexOf(strEMark, iBIndex + strBMark.length());
        if (iBIndex != -1) {
            insSource = strTxt.substring(iBIndex + strBMark.length(), iEIndex);
            strTxt = strTxt.substring(iBIndex + strBMark.length());
            Log.d("onlineData", "insSource = " + insSource);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String strHtml = "";
        BeginActivity activity = activityRef.get();
        try {
            publishProgress(20);
            // With dbInitialized true, progress goes straight from 20 to the online check.
            if (dbInitialized) {
                // Skip database creation
            } else {
                // The table and data steps run in this order, with progress rising from 30 to 90.
                // markDbInitialized is reached only if every step before it returns without
                // throwing.
                activity.createTables();
                publishProgress(30);

                activity.insertPlaylistData();
                publishProgress(35);

                activity.insertDbSourceWoman01();
                publishProgress(40);

                activity.insertDbSourceWoman02();
                publishProgress(45);

                activity.insertDbSourceWoman03();
                publishProgress(50);

                activity.insertDbSourceMan01();
                publishProgress(60);

                activity.insertDbSourceMan02();
                publishProgress(70);

                activity.insertDbSourceMan03();
                publishProgress(80);

                activity.insertDbSourceGroup();
                publishProgress(90);

                activity.markDbInitialized();
            }

            strHtml = fetchAdKey(dataUrl);
            parseOnlineData(strHtml);

            // For example, local 3 and online 5 run applyCloudUpdates and then saveUpdateVersion.
            // Equal versions skip both calls.
            if (localUpdateVersion < dbUpdateVersion) {
                Log.d("DBStatus = ", "need update DB -> " + localUpdateVersion + ":" + dbUpdateVersion);
                activity.applyCloudUpdates();
                activity.saveUpdateVersion();
            } else {
                Log.d("DBStatus = ", "no need to update DB -> " + localUpdateVersion + ":" + dbUpdateVersion);
            }

            // Same rule for new rows: insertDefaultMusic runs only when the page's insert version
            // is greater than the local one, followed by saveInsertVersion.
            if (localInsertVersion < dbInsertVersion) {
                Log.d("DBStatus = ", "need to insert new data -> " + localInsertVersion + ":" + dbInsertVersion);
                activity.insertDefaultMusic();
                activity.saveInsertVersion();
            } else {
                Log.d("DBStatus = ", "no need to insert new data -> " + localInsertVersion + ":" + dbInsertVersion);
            }

            // Check for app updates and recommended packages
            try {
                // A failed package lookup is caught here, so versionCode keeps its earlier value
                // and the rest of the checks still run.
                versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A non-numeric onlineVersion throws at this point and skips the recommended package
            // check below.
            if (Integer.parseInt(onlineVersion) > versionCode) {
                updateAvailable = true;
            }

            // recPkgOnline is still null when no page has supplied that tag, and in that case this
            // check depends on how getPackageInfo treats null.
            recPkgInstalled = IsPackageInstalled(recPkgOnline);
            Log.d("isInstalled", "isInstalled = " + recPkgInstalled);
        } catch (Exception e) {
            e.printStackTrace();
        }

        publishProgress(95);
        // The result is always null, and onPostExecute does not use its argument.
        return null;
    }

    /**
     * Opens MainActivity and finishes BeginActivity, so the startup screen is not left on the back
     * stack. Nothing happens when the startup screen is already gone.
     */
    @Override
    protected void onPostExecute(String strHtml) {
        super.onPostExecute(strHtml);
        BeginActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // The bar ends at 95, the same value as the last progress published from the background
        // thread.
        activity.progressBar1.setProgress(95);

        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        activity.startActivity(intent);

        activity.finish();
    }

    /**
     * Runs on the UI thread for each publishProgress call. Only the first value is used; for
     * example, 35 sets the bar to 35 and the text to "35%".
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        BeginActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        activity.progressBar1.setProgress(values[0]);
        activity.txtPrg.setText(values[0] + "%");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
