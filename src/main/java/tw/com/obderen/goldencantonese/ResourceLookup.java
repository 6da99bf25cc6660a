/*
 * Looks up app resources by name in this app's package through MainActivity.getAppContext(), so
 * that context must be available before either method is called. Each method falls back when no
 * resource of that name exists.
 */
package tw.com.obderen.goldencantonese;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.obderen.goldencantonese.R;

class ResourceLookup {
    /**
     * getIdentifier returns 0 when no drawable has this name. In that case default_genre is used,
     * so a row with an unknown key still gets an image.
     */
    public Drawable getDrawableByName(String strImageName) {
        Drawable drawable;
        String packageName = MainActivity.getAppContext().getPackageName();
        int imageResource = MainActivity.getAppContext().getResources().getIdentifier(strImageName, "drawable", packageName);

        if (imageResource == 0) {
            drawable = ContextCompat.getDrawable(MainActivity.getAppContext(), R.drawable.default_genre);
        } else {
            drawable = ContextCompat.getDrawable(MainActivity.getAppContext(), imageResource);
        }
        return drawable;
    }

    String getStringByName(String strResourceName) {
        String string;
        String packageName = MainActivity.getAppContext().getPackageName();
        int stringResource = MainActivity.getAppContext().getResources().getIdentifier(strResourceName, "string", packageName);

        // When no string resource has this name, the name itself is returned. A key "abc" with no
        // matching resource therefore shows as "abc".
        if (stringResource == 0) {
            string = strResourceName;
        } else {
            string = MainActivity.getAppContext().getString(stringResource);
        }
        return string;
    }
}
