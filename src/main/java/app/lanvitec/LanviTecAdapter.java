/*
 * Shows a list of app entries as a title and a 400 by 400 Picasso image per row. Unlike the
 * first-screen adapter it sets no click handler, so rows only display.
 */
package app.lanvitec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.android.AppItem;
import com.videoeditor.android.R;

import java.util.List;

import com.squareup.picasso.Picasso;

public class LanviTecAdapter extends RecyclerView.Adapter<LanviTecAdapter.LanviTecViewHolder> {
    /**
     * Kept by reference, so later changes to the list take effect on the next rebind.
     */
    private List<AppItem> items;
    private Context context;

    public LanviTecAdapter(Context context, List<AppItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull final LanviTecViewHolder holder, final int position) {
        holder.title.setText(items.get(position).getTitle());
        // The image is resized to 400 by 400 pixels before it is set, whatever size the server
        // delivers.
        Picasso.with(context).load(items.get(position).getImageUrl()).resize(400, 400).into(holder.image);
    }

    @NonNull
    @Override
    public LanviTecViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row comes from the cross-promotional layout and is not attached to the parent, since
        // RecyclerView does the attaching.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cross_promotional, parent, false);
        return new LanviTecViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class LanviTecViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;

        LanviTecViewHolder(@NonNull View itemView) {
            super(itemView);
            // The holder looks up the title and image views once, so binding does not repeat
            // findViewById for each row.
            title = itemView.findViewById(R.id.tv1);
            image = itemView.findViewById(R.id.absW);
        }
    }
}
