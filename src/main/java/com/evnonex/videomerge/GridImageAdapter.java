/*
 * Adapts a list of Thumbnail items to grid cells, showing each item's bitmap in the cell's
 * item_image view; a recycled cell keeps its ImageView in a ViewHolder tag, so findViewById runs
 * only when a cell is first inflated.
 */
package com.evnonex.videomerge;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.videoeditor.android.R;

import java.util.ArrayList;

class GridImageAdapter extends ArrayAdapter<Thumbnail> {
    private Context context;
    private int layoutResId;
    private ArrayList<Thumbnail> bitmaps;

    GridImageAdapter(Context context, int layoutResId, ArrayList<Thumbnail> thumbnails)
    {
        super(context,layoutResId,thumbnails);
        this.layoutResId = layoutResId;
        this.context = context;
        this.bitmaps = thumbnails;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
       if(convertView==null){
           // The cast needs the context passed in to be an Activity, or this throws
           // ClassCastException.
           LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
           convertView = layoutInflater.inflate(layoutResId,parent,false);
           viewHolder = new ViewHolder();
           viewHolder.imageView =  convertView.findViewById(R.id.item_image);
           convertView.setTag(viewHolder);
       }
       else{
           viewHolder = (ViewHolder) convertView.getTag();
       }
       // Reads the same list the superclass holds.
       Thumbnail image = bitmaps.get(position);
       viewHolder.imageView.setImageBitmap(image.getBitmap());
        return convertView;
    }

    private static class ViewHolder{
        ImageView imageView;
    }
}
