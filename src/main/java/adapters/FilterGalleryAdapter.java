/*
 * Feeds a Gallery one square ImageView per drawable id, in the array's order. The Gallery calls
 * getCount, then getView for each visible position, and passes back old views as convertView for
 * reuse.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The effect icons of the Effects screen's Gallery, one ImageView each, in array order.
 */
public class FilterGalleryAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's array, held by reference; its length is the item count.
     */
    private final int[] drawableIds;

    public FilterGalleryAdapter(Context context, int[] drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return drawableIds.length;
    }

    @Override
    public Object getItem(int position) {
        return drawableIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ImageView; any other view is replaced by a
        // new one.
        ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // 72 dp in pixels: at density 2.0 the side is 144 px, at 1.5 it is 108.
        int side = (int) (72 * context.getResources().getDisplayMetrics().density);
        icon.setLayoutParams(new Gallery.LayoutParams(side, side));
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageResource(drawableIds[position]);
        return icon;
    }
}
