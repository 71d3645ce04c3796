/*
 * Binds one row per language name and takes the flag at the same index of the TypedArray.
 * RecyclerView calls onCreateViewHolder to inflate row_language and onBindViewHolder to fill it.
 * The checked radio button comes from the default SharedPreferences, read again on every bind. So
 * when the stored position changes, the rows show it only once they are bound again, for example
 * after notifyDataSetChanged.
 */
package adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeditor.android.R;

/**
 * Rows of the language picker: flag, name and a radio button that is checked for the position
 * stored under "radiobtnposition".
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {
    private final String[] names;
    /**
     * Read at the same index as names, so entry i is the flag of name i.
     */
    private final TypedArray flags;
    private final Context context;

    public LanguageAdapter(String[] names, TypedArray flags, Context context) {
        this.names = names;
        this.flags = flags;
        this.context = context;
    }

    @NonNull
    @Override
    public LanguageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LanguageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageHolder holder, int position) {
        holder.name.setText(names[position]);
        holder.flag.setImageResource(flags.getResourceId(position, 0));
        // With nothing stored, the default 0 checks the first row.
        int selected = PreferenceManager.getDefaultSharedPreferences(context).getInt("radiobtnposition", 0);
        // Only the row whose position equals the stored value is checked; a recycled row that was
        // checked is unchecked here.
        holder.radioButton.setChecked(position == selected);
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    static class LanguageHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView flag;
        final RadioButton radioButton;

        LanguageHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.language_name);
            flag = itemView.findViewById(R.id.language_flag);
            radioButton = itemView.findViewById(R.id.radio_button);
        }
    }
}
