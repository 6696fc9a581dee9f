/*
 * Shows thumbnail drawables in a RecyclerView and marks the selected one with a border. A tap
 * stores the new selection, reports it to the hosting context as a background or foreground choice
 * according to effectType, and rebinds every row so only the new choice keeps the border. The
 * context passed in must implement EffectListener, because the click handler casts it.
 */
package bramevia.live_wallpaper.photography.photo_aquarium.selector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bramevia.live_wallpaper.photography.photo_aquarium.R;

import com.bumptech.glide.Glide;

public class EffectAdapter extends RecyclerView.Adapter {

    private Effects.EffectType effectType;
    private Context context;
    private LayoutInflater inflater;
    private int selectedPosition = 0;
    private int[] thumbnails;
    private int layoutType;

    /**
     * initialize resets selectedPosition to 0, so the selected argument survives only because it
     * is assigned after that call.
     */
    public EffectAdapter(Context context,  int[] thumbnails, Effects.EffectType effectType, int selected, int layoutType) {
        this.thumbnails = thumbnails;
        this.layoutType = layoutType;
        initialize(context,effectType);
        this.selectedPosition = selected;
    }

    private void initialize(Context context, Effects.EffectType effectType) {
        this.effectType = effectType;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.selectedPosition = 0;
    }

    public EffectViewHolder createHolder(ViewGroup parent, int viewType) {
        View v ;
        // layoutType 0 picks recycle_layout and any other value picks recycle_layout1;
        // EffectViewHolder chooses its padding by the same rule.
        if(layoutType == 0){
            v = inflater.inflate(R.layout.recycle_layout, null);
        }
        else{
            v = inflater.inflate(R.layout.recycle_layout1, null);
        }
        return new EffectViewHolder(v);
    }

    public void bindHolder(EffectViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        if (selectedPosition == position) {
            // Background resource 0 removes a border left on a recycled row.
            holder.imageView.setBackgroundResource(R.drawable.boarder_bg);
        } else {
            holder.imageView.setBackgroundResource(0);
        }
        // thumbnail(0.1f) shows a tenth-size version first while the full image loads.
        Glide.with(context).load(thumbnails[position]).thumbnail(0.1f).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time. notifyDataSetChanged below rebinds
                // all rows so the previous border disappears.
                selectedPosition = position;
                switch (effectType) {

                    case BACKGROUNDS:
                        ((EffectListener) context).onBackgroundSelected(position);
                        break;

                    case FOREGROUNDS:
                        ((EffectListener) context).onForegroundSelected(position);
                        break;

                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per thumbnail resource id.
        return thumbnails.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        bindHolder((EffectViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public interface EffectListener {
        void onBackgroundSelected(int position);

        void onForegroundSelected(int position);
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        EffectViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.effect);
            if(layoutType == 0) {
                imageView.setPadding(3,6,3,6);
            }
            else{
                imageView.setPadding(6,6,6,3);
            }
        }
    }
}
