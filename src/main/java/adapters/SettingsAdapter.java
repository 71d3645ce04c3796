/*
 * Fills each settings popup row from the SettingsItem at its position in the list handed to
 * ArrayAdapter, reusing a recycled row when the ListView offers one.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.videoeditor.android.R;

import java.util.List;

import utils.SettingsItem;

/**
 * Rows of the launcher's settings popup: icon and title.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsItem> {
    public SettingsAdapter(Context context, List<SettingsItem> items) {
        super(context, R.layout.row_settings, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row already holds row_settings' views, so only new rows are inflated; both
        // paths then set icon and title again.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_settings, parent, false);
        SettingsItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.settings_icon)).setImageResource(item.getIconRes());
        ((TextView) row.findViewById(R.id.settings_title)).setText(item.getTitle());
        return row;
    }
}
