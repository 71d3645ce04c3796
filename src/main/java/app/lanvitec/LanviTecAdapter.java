package app.lanvitec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.android.d_2;
import com.videoeditor.android.R;

import java.util.List;

import w8.t_2;

/**
 * Shows a title and an image for each entry, with no click handling.
 */
public class LanviTecAdapter extends RecyclerView.Adapter<LanviTecAdapter.LanviTecViewHolder> {
    private List<d_2> items;
    private Context context;

    public LanviTecAdapter(Context context, List<d_2> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull final LanviTecViewHolder holder, final int position) {
        holder.title.setText(items.get(position).a());
        // Each image is requested at 400 × 400, larger than the 280 used on the first screen.
        t_2.o(context).j(items.get(position).c()).h(400, 400).d(holder.image);
    }

    @NonNull
    @Override
    public LanviTecViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cross_promotional, parent, false);
        return new LanviTecViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // items must not be null, since its size is read directly.
        return items.size();
    }

    class LanviTecViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;

        LanviTecViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv1);
            image = (ImageView) itemView.findViewById(R.id.absW);
        }
    }
}
