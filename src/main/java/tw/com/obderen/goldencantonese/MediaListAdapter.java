/*
 * Adapts a string array to the media list item layout. Each row's title is the array item, and its
 * description and genre image come from ResourceLookup using a key that depends on listType. With
 * listType 0 the key is the playlist entry at the same position, and the playing row is the index
 * in MainActivity.favoriteList of favoriteIds[currentIndex]. With a positive listType the key is
 * the item itself, and the playing row is the one matching MainActivity.currentIndex and
 * currentListId. With a negative listType, defaultItem is the key for every row. In every case the
 * icon follows MainActivity.playStates: 1 means animated, 2 means static.
 */
package tw.com.obderen.goldencantonese;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderen.goldencantonese.R;

import java.util.ArrayList;

public class MediaListAdapter extends ArrayAdapter<String> {
    /**
     * The same array given to the superclass. It is indexed directly by position for the lookup
     * keys when listType is positive.
     */
    private String[] items;
    /**
     * Gives the lookup key for each row when listType is 0. It must have an entry at every
     * position shown.
     */
    private ArrayList<String> playlist;

    /**
     * Holds the defaultImage argument. It is the lookup key for every row when listType is
     * negative.
     */
    private String defaultItem;
    /**
     * Selects the key source and the rule for the playing row. A positive value is also compared
     * with MainActivity.currentListId.
     */
    private int listType;

    MediaListAdapter(Context context, int textViewResourceId, String[] items, int listType, String defaultImage, ArrayList<String> playlist) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.listType = listType;
        this.defaultItem = defaultImage;
        this.playlist = playlist;
    }

    /**
     * convertView is ignored and a fresh row is inflated on every call, so each bind costs one
     * inflate and four view lookups.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = View.inflate(getContext(), R.layout.media_list_item, null);

        ImageView genreImage = view.findViewById(R.id.imgGenre);
        TextView titleText = view.findViewById(R.id.title);
        TextView descriptionText = view.findViewById(R.id.description);
        ImageView equalizerImage = view.findViewById(R.id.play_eq);

        // getItem reads from the array passed to the superclass, which is the same array as items.
        titleText.setText(getItem(position));

        // State 1 shows the animated equalizer, state 2 the static one
        ResourceLookup resourceLookup = new ResourceLookup();
        // Favorites list: the key comes from the playlist entry, and the playing row is found
        // through favoriteIds rather than currentIndex.
        if (listType == 0) {
            descriptionText.setText(resourceLookup.getStringByName(playlist.get(position)));
            genreImage.setImageDrawable(resourceLookup.getDrawableByName(playlist.get(position)));

            // With no favoriteIds loaded, no row can be matched, so the icon stays hidden.
            if (MainActivity.favoriteIds != null) {
                // indexOf gives -1 when the current favorite id is not in favoriteList, so no row
                // matches. If favoriteIds[currentIndex] is at index 2 of favoriteList, row 2 shows
                // the animated icon when playStates[2] is 1.
                if (position == MainActivity.favoriteList.indexOf(MainActivity.favoriteIds[MainActivity.currentIndex]) &&
                        MainActivity.playStates[position] == 1) {
                    Drawable playImg = ContextCompat.getDrawable(getContext(), R.drawable.ic_equalizer_white_36dp);
                    if (playImg != null) {
                        ((AnimationDrawable) playImg).start();
                    }
                    equalizerImage.setImageDrawable(playImg);
                    equalizerImage.setVisibility(View.VISIBLE);
                } else if (position == MainActivity.favoriteList.indexOf(MainActivity.favoriteIds[MainActivity.currentIndex]) &&
                        MainActivity.playStates[position] == 2) {
                    Drawable playImg = ContextCompat.getDrawable(getContext(), R.drawable.ic_equalizer1_white_36dp);
                    equalizerImage.setImageDrawable(playImg);
                    equalizerImage.setVisibility(View.VISIBLE);
                } else {
                    equalizerImage.setVisibility(View.GONE);
                }
            } else {
                equalizerImage.setVisibility(View.GONE);
            }
        } else if (listType > 0) {
            descriptionText.setText(resourceLookup.getStringByName(items[position]));
            genreImage.setImageDrawable(resourceLookup.getDrawableByName(items[position]));

            if (position == MainActivity.currentIndex &&
                    listType == MainActivity.currentListId &&
                    MainActivity.playStates[position] == 1) {
                Drawable playImg = ContextCompat.getDrawable(getContext(), R.drawable.ic_equalizer_white_36dp);
                if (playImg != null) {
                    ((AnimationDrawable) playImg).start();
                }
                equalizerImage.setImageDrawable(playImg);
                equalizerImage.setVisibility(View.VISIBLE);
            } else if (position == MainActivity.currentIndex &&
                    listType == MainActivity.currentListId &&
                    MainActivity.playStates[position] == 2) {
                Drawable playImg = ContextCompat.getDrawable(getContext(), R.drawable.ic_equalizer1_white_36dp);
                equalizerImage.setImageDrawable(playImg);
                equalizerImage.setVisibility(View.VISIBLE);
            } else {
                equalizerImage.setVisibility(View.GONE);
            }
        } else {
            descriptionText.setText(resourceLookup.getStringByName(defaultItem));
            genreImage.setImageDrawable(resourceLookup.getDrawableByName(defaultItem));

            // The negative listType is still compared with currentListId, so a row here shows the
            // icon only when the current list id has that same value.
            if (position == MainActivity.currentIndex &&
                    listType == MainActivity.currentListId &&
                    MainActivity.playStates[position] == 1) {
                Drawable playImg = ContextCompat.getDrawable(getContext(), R.drawable.ic_equalizer_white_36dp);
                if (playImg != null) {
                    ((AnimationDrawable) playImg).start();
                }
                equalizerImage.setImageDrawable(playImg);
                equalizerImage.setVisibility(View.VISIBLE);
            } else if (position == MainActivity.currentIndex &&
                    listType == MainActivity.currentListId &&
                    MainActivity.playStates[position] == 2) {
                Drawable playImg = ContextCompat.getDrawable(getContext(), R.drawable.ic_equalizer1_white_36dp);
                equalizerImage.setImageDrawable(playImg);
                equalizerImage.setVisibility(View.VISIBLE);
            } else {
                equalizerImage.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
