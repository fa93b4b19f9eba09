package sparkle.celebrityapps.selfiewithdonaldtrump.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import sparkle.celebrityapps.selfiewithdonaldtrump.R;
import sparkle.celebrityapps.selfiewithdonaldtrump.models.EffectItem;

/**
 * Shows the asset images of one folder as thumbnails. The list is the caller's own, so a
 * selection made here is seen by whoever holds the list.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    private final Context context;
    private final List<EffectItem> items;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public EffectAdapter(Context context, List<EffectItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectedPosition(int position) {
        // Only sets this item's flag to true. No other item's flag is cleared, and no change
        // notification is sent.
        items.get(position).selected = true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide loads asynchronously and clears an earlier request into the same view, so a
        // recycled holder shows only its newest item.
        Glide.with(context).load("file:///android_asset/" + items.get(position).path).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must itself be an ImageView, or this cast throws.
            image = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The position is read when the tap happens, so it reflects moves since binding.
                // It can be RecyclerView.NO_POSITION (-1) for an item just removed.
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
