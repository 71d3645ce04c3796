/*
 * Shows each file path in the list as an 80x80 thumbnail. onCreateViewHolder inflates a row,
 * ImageViewHolder finds its image view, and onBindViewHolder has Picasso decode the file into it
 * and attaches a tap handler. The list is kept by reference, and the listener is read only when a
 * tap happens.
 */
package com.evnonex;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.videoeditor.android.R;

import java.io.File;
import java.util.ArrayList;

import listener.ItemClickListener;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

/**
 * Adapter that shows a list of image files as thumbnails.
 * **/
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private ArrayList<String> items;
    private Context context;

    private ItemClickListener clickListener;

    public ImageAdapter(Context ctx, ArrayList<String> list) {
        this.context = ctx;
        this.items = list;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViw;

        ImageViewHolder(View itemView) {
            super(itemView);

            imageViw = itemView.findViewById(R.id.rowimageview);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, final int position) {

        String imagePath = items.get(position);
        // Uri.fromFile turns the path into a file URI, so thumbnails come from local storage.
        final Uri imageUri = Uri.fromFile(new File(imagePath));
        // NO_CACHE and NO_STORE keep Picasso's memory cache out of both reading and writing, so
        // each bind decodes the file again. The placeholder shows during loading and the error
        // drawable shows if it fails.
        Picasso.with(context)
                .load(imageUri)
                .resize(80, 80)
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.error)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(holder.imageViw, new Callback() {
                    // Both callbacks only log the result, because Picasso fills the view itself.
                    @Override
                    public void onError() {
                        Log.d("PicassoTest", "Failure");
                    }

                    @Override
                    public void onSuccess() {
                        Log.d("PicassoTest", "Success");
                    }
                });
        holder.imageViw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until setClickListener has been called.
                if (clickListener != null) {
                    // The position is read when the tap happens, so it stays correct after items
                    // move. It is RecyclerView.NO_POSITION (-1) if the row is no longer bound.
                    clickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row, parent, false);

        return new ImageViewHolder(view);
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
