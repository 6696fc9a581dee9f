/*
 * Feeds a RecyclerView grid of saved photos, optionally interleaved with native ad cells.
 * getItemViewType decides from the position alone whether a cell is a photo (0) or an ad (1).
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder either loads the photo
 * file and its modification time or fills the install or content ad view. Photo cells find their
 * file in the static Gallery.imagePaths list, through the positions list when ads are enabled.
 * Selection state comes from SelectableAdapter and is drawn as a border, and clicks reach the
 * listener with the layout position, which counts ad cells too.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.creations;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bramevia.live_wallpaper.photography.photo_aquarium.R;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ALL")
public class GalleryAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {
    private static final String TAG = "GalleryAdapter";
    boolean adsEnabled;
    GalleryViewHolder.ItemClickListener clickListener;
    Gallery galleryActivity;
    private final List<Object> items;
    private final List<Object> photoPositions;
    private final List<Object> adTypes;
   /**
    * Shared by every GalleryViewHolder and read only in the holder constructor. Each adapter's
    * constructor overwrites it, and the latest value applies to every holder created afterwards,
    * including holders of an earlier adapter.
    */
   static int cellWidth;

    /**
     * The lists are read at the same adapter position. items holds each cell's object, positions
     * maps a photo cell to its index in Gallery.imagePaths, and ads holds each cell's ad kind.
     * maxSize sets the cell dimensions; it is kept in a static field that all view holders share.
     */
    public GalleryAdapter(GalleryViewHolder.ItemClickListener clickListener, Gallery activity, List<Object> positions, List<Object> items,
    List<Object> ads, int maxSize, boolean enAds){
        this.clickListener = clickListener;
        System.out.println("KIKI..." + items.size());
        this.galleryActivity = activity;
        this.adsEnabled = enAds;
        // Static despite the instance syntax; holders built after this point size themselves from
        // this value.
        this.cellWidth = maxSize;
        this.adTypes = ads;
        this.items = items;
        this.photoPositions = positions;
        System.out.println("LOLLLLLLLLL..." + this.items.size());
    }
    /**
     * Shows the install-ad view and hides the content-ad view in the same cell, registers each
     * asset view, fills it from the ad, then binds the ad. Holders are recycled, so each asset is
     * set or cleared here rather than left over from the previous ad.
     */
    private void populateInstallAd(NativeAppInstallAd nativeAppInstallAdd, NativeAppInstallAdView installAdView,
                                   NativeContentAdView contentAdView,
                                   RelativeLayout adPlaceholderLayout, TextView attribution) {
        contentAdView.setVisibility(View.GONE);
        installAdView.setVisibility(View.VISIBLE);

        // The asset views are registered here, before setNativeAd is called at the end, which is
        // the order the native-ad view expects.
        installAdView.setHeadlineView(installAdView.findViewById(R.id.appinstall_headline));
        installAdView.setImageView(installAdView.findViewById(R.id.appinstall_image));
        installAdView.setBodyView(installAdView.findViewById(R.id.appinstall_body));
        installAdView.setCallToActionView(installAdView.findViewById(R.id.appinstall_call_to_action));
        installAdView.setIconView(installAdView.findViewById(R.id.appinstall_app_icon));
        installAdView.setPriceView(installAdView.findViewById(R.id.appinstall_price));
        installAdView.setStarRatingView(installAdView.findViewById(R.id.appinstall_stars));

        ((TextView) installAdView.getHeadlineView()).setText(nativeAppInstallAdd.getHeadline());
        ((TextView) installAdView.getBodyView()).setText(nativeAppInstallAdd.getBody());
        ((Button) installAdView.getCallToActionView()).setText(nativeAppInstallAdd.getCallToAction());
        ((ImageView) installAdView.getIconView()).setImageDrawable(nativeAppInstallAdd.getIcon()
                .getDrawable());
        List<NativeAd.Image> images = nativeAppInstallAdd.getImages();
        // Only the first image is used. An empty list clears the image a recycled cell showed.
        if (images.size() > 0) {
            ((ImageView) installAdView.getImageView()).setImageDrawable(images.get(0)
                    .getDrawable());
        } else {
            ((ImageView) installAdView.getImageView()).setImageDrawable(null);
        }

        // A missing price or rating hides its view with INVISIBLE, so the view keeps its space and
        // the layout does not shift between ads.
        if (nativeAppInstallAdd.getPrice() == null) {
            installAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            installAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) installAdView.getPriceView()).setText(nativeAppInstallAdd.getPrice());
        }

        if (nativeAppInstallAdd.getStarRating() == null) {
            installAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) installAdView.getStarRatingView())
                    .setRating(nativeAppInstallAdd.getStarRating().floatValue());
            installAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }




        // Binding the ad last ties the already registered and filled views to this ad object.
        installAdView.setNativeAd(nativeAppInstallAdd);

        // The ad placeholder is hidden and the ad attribution label is shown while this holder
        // shows an ad.
        adPlaceholderLayout.setVisibility(View.GONE);
        attribution.setVisibility(View.VISIBLE);
    }


    /**
     * Mirrors populateInstallAd for content ads: the install view is hidden, and a logo and an
     * advertiser take the place of the icon, price and stars.
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
                                   NativeAppInstallAdView installAdView,
                                   NativeContentAdView contentAdView, RelativeLayout adPlaceholderLayout, TextView attribution) {
        installAdView.setVisibility(View.GONE);
        contentAdView.setVisibility(View.VISIBLE);

        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
        contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
        contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
        contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));
        contentAdView.setLogoView(contentAdView.findViewById(R.id.contentad_logo));
        contentAdView.setAdvertiserView(contentAdView.findViewById(R.id.contentad_advertiser));

        ((TextView) contentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) contentAdView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) contentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) contentAdView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0)
                    .getDrawable());
        } else {
            ((ImageView) contentAdView.getImageView()).setImageDrawable(null);
        }


        // A content ad may lack a logo; the view is then made invisible rather than showing the
        // previous ad's logo.
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            contentAdView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            contentAdView.getLogoView().setVisibility(View.VISIBLE);
        }



        contentAdView.setNativeAd(nativeContentAd);

        adPlaceholderLayout.setVisibility(View.GONE);
        attribution.setVisibility(View.VISIBLE);
    }


    /**
     * With ads enabled, any non-zero view type gets the ad container layout. With ads disabled,
     * every cell gets the photo layout whatever its type, which matches getItemViewType returning
     * 0 in that case.
     */
    public GalleryViewHolder createGalleryViewHolder(ViewGroup parent, int viewType) {

        if(adsEnabled){
            if(viewType != 0) {
                View adCellView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.native_express_ad_container, parent, false);
                return new GalleryViewHolder(adCellView, clickListener);
            }else {

                View photoCellView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.gallery_item1, parent, false);
                return new GalleryViewHolder(photoCellView, clickListener);
            }
        }else {
            View photoCellView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_item1, parent, false);

            return new GalleryViewHolder(photoCellView, clickListener);
        }
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * Photo cells (type 0) show the file's modification time and the image; ad cells (type 1) are
     * filled from items and adTypes at the same position.
     */
    public void bindItem(GalleryViewHolder holder, int position) {
        // view type 0 is a photo cell, 1 an ad cell
        switch (getItemViewType(position)) {
            case 0:
                // The positions entry is read in both modes, so positions must hold an Integer at
                // every photo position. With ads enabled it turns the adapter position, which
                // counts ad cells, into an index into Gallery.imagePaths.
                int indx= (Integer) photoPositions.get(position);
                int newindx=0;
                if(adsEnabled){
                    newindx=indx;
                }else {
                     newindx=position;
                }


                // The file is read only for its lastModified time; for a missing file
                // File.lastModified returns 0, the epoch.
                File file = new File(Gallery.imagePaths.get(newindx));
                Date lastModDateTime = new Date(file.lastModified());

                // Builds the month abbreviation, the day of the month and a 12-hour time with an
                // AM/PM marker, separated by spaces, in the default locale and time zone.
                String monthName = (String) DateFormat.format("MMM", lastModDateTime);
                Format formatter = new SimpleDateFormat("hh:mm a");
                String dayTime = formatter.format(lastModDateTime);
                String timeString=monthName + " " + lastModDateTime.getDate() + " " + dayTime;
                holder.dateText.setText(timeString);
                Glide.with(galleryActivity)
                        .load(new File(Gallery.imagePaths.get(newindx)))
                        .into(holder.photoView);

                // A resource id of 0 removes the background, so a recycled cell that was selected
                // loses its border when its new position is not selected.
                holder.borderLayout.setBackgroundResource(isSelected(position) ? R.drawable.boarder_crations : 0);
                break;



            case 1:


                // An ad type of 200 binds nothing and leaves the cell as inflated. Types 0 and 1
                // pick the install or content ad, and a null item also leaves the cell untouched.
                // The type must match the object's class, or the cast throws.
                if(((Integer)adTypes.get(position)).intValue() != 200) {


                    if(((Integer) adTypes.get(position)).intValue() == 0 &&
            items.get(position)!=null) {
            NativeAppInstallAd nativeAppInstallAdd = (NativeAppInstallAd) items.get(position);
            populateInstallAd(nativeAppInstallAdd, holder.installAdView,
                    holder.contentAdView, holder.adPlaceholderLayout, holder.adAttribution);
        }
                    if(((Integer) adTypes.get(position)).intValue() == 1&&items.get(position)!=null){
                        NativeContentAd nativeContentAd = (NativeContentAd) items.get(position);
                        populateContentAd(nativeContentAd, holder.installAdView,
                                holder.contentAdView,holder.adPlaceholderLayout, holder.adAttribution);
                    }

                }







                break;


        }
    }

    /**
     * Counts ad cells as well as photos, since items holds both.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * With ads enabled, positions 12, 25, 38 and so on are ads, so 12 photos come before each ad.
     * Position 12 passes 12 % 12 == 0, and from 13 on, (position + 1) % 13 == 0 picks 25, 38 and
     * so on. Without ads, every cell is a photo.
     */
    @Override
    public int getItemViewType(final int position) {
     // with ads enabled, an ad cell is placed after each run of photos
     if(adsEnabled) {
         if (position == 0) {
             return 0;
         } else if (position <= 12) {
             if (position % 12 == 0) {
                 return 1;
             } else {
                 return 0;
             }
         } else {
             // When the count is a multiple of 13, the last position is count - 1, which also
             // passes the next check: with a count of 26, position 25 is an ad either way.
             if (getItemCount() % 13 == 0 && position == getItemCount() - 1) {
                 return 1;
             }
             if ((position + 1) % 13 == 0) {
                 return 1;
             }
         }
     }

        return 0;


    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((GalleryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return createGalleryViewHolder(parent, viewType);
    }

    /**
     * Holds the views of both layouts. findViewById returns null for ids the inflated layout
     * lacks, so a photo holder has null ad views and an ad holder has null photo views.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private static final String TAG = "GalleryViewHolder";
       NativeContentAdView contentAdView;
        NativeAppInstallAdView installAdView;

        RelativeLayout adPlaceholderLayout;
        TextView adAttribution;

        TextView dateText;
        ImageView photoView;
        LinearLayout borderLayout;
        private final ItemClickListener clickListener;

        public GalleryViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);


            contentAdView = (NativeContentAdView) itemView.findViewById(R.id.native_content_view_card);
            installAdView = (NativeAppInstallAdView) itemView.findViewById(R.id.native_install_view_card);

            adPlaceholderLayout=(RelativeLayout) itemView.findViewById(R.id.lltt);
             adAttribution = (TextView) itemView.findViewById(R.id.adsattribution);


            dateText = (TextView) itemView.findViewById(R.id.textViewgallewryt);
            photoView = (ImageView) itemView.findViewById(R.id.imageView1);
            borderLayout = (LinearLayout) itemView.findViewById(R.id.hello);

            // Only a layout containing the border view is resized; extraSpace is 10 dp converted
            // to pixels and is subtracted from both dimensions.
            if (borderLayout != null) {
                int extraSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, itemView.getResources().getDisplayMetrics());
                ViewGroup.LayoutParams params = borderLayout.getLayoutParams();
                // Width is half of cellWidth and height three quarters of it. With cellWidth 1080
                // and a density of 2 (extraSpace 20 px), the cell is 520 by 790 px.
                params.width = cellWidth / 2 - extraSpace;
                params.height = cellWidth * 3 / 4 - extraSpace;
                borderLayout.setLayoutParams(params);
            }

            clickListener = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }


        /**
         * The layout position includes ad cells, so listeners get adapter positions, not indexes
         * into Gallery.imagePaths.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) clickListener.onItemClick(getLayoutPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning the listener's result tells the view whether the long press was consumed;
            // without a listener it is not consumed.
            if (clickListener != null)
                return clickListener.onItemLongClick(getLayoutPosition());
            return false;
        }

        public interface ItemClickListener {
            void onItemClick(int position);

            boolean onItemLongClick(int position);
        }
    }

}
