/*
 * Binds database cursor rows to the media list item layout, filling in the title, the genre name
 * and a genre image, and marks the row that is playing with an equalizer icon. getView reuses
 * recycled views through a ViewHolder stored as the view's tag. It moves the shared cursor to the
 * row and reads the genre_id, title and genre_name columns. The image is looked up by genre_id
 * through ResourceLookup. The icon depends on MainActivity's static currentIndex, currentListId
 * and playStates, and playStates must have an entry for every position shown.
 */
package tw.com.obderen.goldencantonese;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obderen.goldencantonese.R;

public class MediaCursorAdapter extends SimpleCursorAdapter {
    private Context context;
    private Cursor cursor;
    /**
     * Compared with MainActivity.currentListId, so that only the list holding the current track
     * shows an equalizer, even when several lists share the same positions.
     */
    private int listId; // The list ID this adapter is handling.
    private ResourceLookup resourceLookup;

    /**
     * The defaultImage argument is not stored. The cursor is kept in a field because getView reads
     * column values from this cursor directly rather than through the superclass binding.
     */
    MediaCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, int listId, String defaultImage) {
        super(context, layout, cursor, from, to, flags);
        this.cursor = cursor;
        this.context = context;
        this.listId = listId;
        resourceLookup = new ResourceLookup();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;

        // The layout is inflated and its four child views are looked up only for a new row. A
        // recycled view brings its cached lookups back through getTag.
        if (view == null) {
            view = View.inflate(context, R.layout.media_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.genreImage = view.findViewById(R.id.imgGenre);
            viewHolder.titleText = view.findViewById(R.id.title);
            viewHolder.descriptionText = view.findViewById(R.id.description);
            viewHolder.equalizerImage = view.findViewById(R.id.play_eq);
            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();

        // The cursor is shared by all rows, so it must be moved before reading. Without this step
        // a row would show the values of whichever row was read last.
        cursor.moveToPosition(position);

        String genreId = cursor.getString(cursor.getColumnIndex("genre_id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String genreName = cursor.getString(cursor.getColumnIndex("genre_name"));

        viewHolder.titleText.setText(title);
        viewHolder.descriptionText.setText(genreName);
        viewHolder.genreImage.setImageDrawable(resourceLookup.getDrawableByName(genreId));

        // State 1 shows the animated equalizer, state 2 the static one
        Drawable playImg;
        // This condition is true unless the row is the current index in this list and its play
        // state is 1 or 2. For example, with currentIndex 3, a matching currentListId and
        // playStates[3] == 2, the static icon is chosen. Hiding the icon on every other row stops
        // a recycled view from keeping an earlier row's equalizer.
        if (!(position == MainActivity.currentIndex &&
                listId == MainActivity.currentListId &&
                MainActivity.playStates[position] == 1) &&
                !(position == MainActivity.currentIndex &&
                        listId == MainActivity.currentListId &&
                        MainActivity.playStates[position] == 2)) {
            viewHolder.equalizerImage.setVisibility(View.GONE);
            return view;
        } else if (position == MainActivity.currentIndex &&
                listId == MainActivity.currentListId &&
                MainActivity.playStates[position] == 1) {
            // Play state 1 loads the animated equalizer and starts it. The cast relies on this
            // drawable resource being an AnimationDrawable.
            playImg = ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_36dp);
            if (playImg != null) {
                ((AnimationDrawable) playImg).start();
            }
        } else {
            playImg = ContextCompat.getDrawable(context, R.drawable.ic_equalizer1_white_36dp);}
        viewHolder.equalizerImage.setImageDrawable(playImg);
        viewHolder.equalizerImage.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Caches the child views of one inflated row, so scrolling does not repeat the findViewById
     * calls.
     */
    static class ViewHolder {
        ImageView genreImage;
        TextView titleText;
        TextView descriptionText;
        ImageView equalizerImage;
    }
}
