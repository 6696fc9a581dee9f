package bramevia.live_wallpaper.photography.photo_aquarium.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bramevia.live_wallpaper.photography.photo_aquarium.R;
import bramevia.live_wallpaper.photography.photo_aquarium.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of promoted apps: each cell shows the app's name and the icon cached at its local
 * path, or the launcher icon when no cached file exists.
 */
public class GridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The list is held by reference, so changes show after notifyDataSetChanged.
     */
    private ArrayList<ImageInfo> apps;
    // 1 on the home screen, 2 on the share screens.
    private int type;

    public GridAdapter(Context context, ArrayList<ImageInfo> apps, int type) {
        inflater = LayoutInflater.from(context);
        this.apps = apps;
        this.type = type;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, so the name and icon are set on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.grid_item_icon);
        TextView name = (TextView) convertView.findViewById(R.id.grid_item_name);

        ImageInfo app = apps.get(position);
        name.setText(app.getAppName());
        // Entries of the built-in fallback list have no local path.
        if (app.getLocalIconPath() != null && new File(app.getLocalIconPath()).exists()) {
            icon.setImageBitmap(BitmapFactory.decodeFile(app.getLocalIconPath()));
        } else {
            // This is also used when a path is set but its file no longer exists.
            icon.setImageResource(R.mipmap.ic_launcher);
        }
        return convertView;
    }
}
