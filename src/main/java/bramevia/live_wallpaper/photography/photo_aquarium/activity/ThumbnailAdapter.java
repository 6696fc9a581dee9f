package bramevia.live_wallpaper.photography.photo_aquarium.activity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import bramevia.live_wallpaper.photography.photo_aquarium.R;

/**
 * Offline grid of frame thumbnails, in the same cell and at the same size as the online list.
 * Clicks are handled by the grid's item click listener.
 */
public class ThumbnailAdapter extends BaseAdapter {

    private Context context;
    /**
     * These are drawable ids, and getItem returns the id boxed as an Integer.
     */
    private int[] frameIds;

    public ThumbnailAdapter(Context context, int[] frameIds) {
        this.context = context;
        this.frameIds = frameIds;
    }

    @Override
    public int getCount() {
        return frameIds.length;
    }

    @Override
    public Object getItem(int position) {
        return frameIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, so size and image are set on every call and nothing old
        // remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_item_container, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageee);
        // Half the screen width at a 2:3 aspect, as in the online list.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // At a screen width of 1080 the cell is 540 by 810.
        imageView.getLayoutParams().width = metrics.widthPixels / 2;
        imageView.getLayoutParams().height = metrics.widthPixels * 3 / 4;
        imageView.setImageResource(frameIds[position]);
        return convertView;
    }
}
