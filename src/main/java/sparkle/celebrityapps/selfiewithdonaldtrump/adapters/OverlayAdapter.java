/*
 * Supplies one item_effect ImageView per OverlayItem, showing the item's thumbnail resource, with
 * the position doubling as the item id. The full-image resource id stays on the item, where
 * callers reach it through getItem.
 */
package sparkle.celebrityapps.selfiewithdonaldtrump.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import sparkle.celebrityapps.selfiewithdonaldtrump.R;
import sparkle.celebrityapps.selfiewithdonaldtrump.models.OverlayItem;

/**
 * One thumbnail per frame overlay.
 */
public class OverlayAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<OverlayItem> items;

    public OverlayAdapter(Context context, ArrayList<OverlayItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OverlayItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position-based ids only stay stable while the list is not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView that is offered is reused as it is, with only its image changed. Either
        // way, the layout root must be an ImageView.
        ImageView thumb = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false));
        thumb.setImageResource(items.get(position).getThumbResId());
        return thumb;
    }
}
