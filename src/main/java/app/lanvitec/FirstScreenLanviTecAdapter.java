/*
 * Binds a list of app entries into grid cells, each showing a title and an image scaled to 280 by
 * 280 pixels through Picasso. onCreateViewHolder inflates the row layout and the holder looks its
 * three views up once. onBindViewHolder then fills them for each position and attaches the click
 * handler that builds the store link from the entry's package name.
 */
package app.lanvitec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.android.AppItem;
import com.evnonex.newscreen.LanviTecMainActivityRetrofit;
import com.videoeditor.android.R;

import java.util.List;

import com.squareup.picasso.Picasso;

/**
 * Grid adapter for the first screen. Tapping a cell opens the Play Store details page for that
 * entry's getPackageName(). The context must be LanviTecMainActivityRetrofit, because the click handler casts
 * it.
 */
public class FirstScreenLanviTecAdapter extends RecyclerView.Adapter<FirstScreenLanviTecAdapter.FirstScreenViewHolder> {
    /**
     * Stored as given rather than copied, so changes the caller makes to this list show up here
     * once the view is rebound.
     */
    private List<AppItem> items;
    Context context;


    public FirstScreenLanviTecAdapter(Context context, List<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull final FirstScreenViewHolder holder, final int position) {
        holder.title.setText(items.get(position).getTitle());
        // Each rebind starts a new Picasso load into the same ImageView, so a recycled cell ends
        // up with the image for its current position.
        Picasso.with(context).load(items.get(position).getImageUrl()).resize(280, 280).into(holder.image);

        holder.urlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is read when the cell is clicked, using the position captured at bind
                // time; an entry with package name "x" yields the details URL ending in "?id=x".
                String packageName = items.get(position).getPackageName();
                ((LanviTecMainActivityRetrofit) context).openUrl("https://play.google.com/store/apps/details?id=" + packageName);

            }
        });
    }

    @NonNull
    @Override
    public FirstScreenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself;
        // the parent is still passed so the row's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_firstscreen_lanvitec, parent, false);
        return new FirstScreenViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero cells.
        return items.size();
    }

    class FirstScreenViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        RelativeLayout urlLayout;

        FirstScreenViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageLanviTecFirst);
            title = itemView.findViewById(R.id.tvLanviTecFirst);
            urlLayout = itemView.findViewById(R.id.urllayout);
        }
    }
}
