/*
 * Reads the stored exit list of promoted apps into a grid. A tap on an app opens its store link in
 * a browsable view intent. Two buttons end the screen: "Yes" finishes with RESULT_OK, and "No"
 * finishes without setting a result, which the caller receives as RESULT_CANCELED. The sync object
 * built here only reads and parses the stored list; it is never started.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.exit_adds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import bramevia.live_wallpaper.photography.photo_aquarium.R;
import bramevia.live_wallpaper.photography.photo_aquarium.adapter.GridAdapter;
import bramevia.live_wallpaper.photography.photo_aquarium.ads.AdSyncTask;
import bramevia.live_wallpaper.photography.photo_aquarium.model.ImageInfo;

import java.util.ArrayList;

/**
 * Shows the exit apps and asks whether to leave; "Yes" answers RESULT_OK to FrontActivity.
 */
public class ExitAddsActivity extends AppCompatActivity {
    /**
     * The same list given to the adapter, so a grid position indexes it directly in the click
     * listener.
     */
    private ArrayList<ImageInfo> exitAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_adds);

        // The reader returns "" while no exit list is written (or it cannot be read), which
        // parses to an empty list.
        AdSyncTask adStore = new AdSyncTask(getApplicationContext(), null);
        // The listener is null because this instance is used only to read and parse a stored list,
        // type 0, never to start a sync.
        exitAds = adStore.parseAdsJson(adStore.readAdsFileByType(0), 0);

        GridView exitGrid = (GridView) findViewById(R.id.exit_grid);
        // Type 2 is the adapter mode used on the share screens.
        exitGrid.setAdapter(new GridAdapter(getApplicationContext(), exitAds, 2));
        exitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(exitAds.get(position).getPlayStoreLink()));
                // CATEGORY_BROWSABLE, together with ACTION_VIEW, lets a browser or store app
                // handle the link.
                goToMarket.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(goToMarket);
            }
        });

        findViewById(R.id.exit_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish() so FrontActivity receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.exit_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
