/*
 * Shows the image files of the folder given in the "folderpath" extra as a grid and opens
 * ShareActivity with the tapped image's path. onCreate reads the folder, loadImagePaths fills
 * imagePaths and sends a media-scan broadcast for each file, that same list is handed to
 * ImageAdapter, and onItemClick looks up the tapped position in it.
 */
package com.evnonex.videoeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnonex.ImageAdapter;
import com.evnonex.ShareActivity;
import com.videoeditor.android.R;

import java.io.File;
import java.util.ArrayList;

import listener.ItemClickListener;

public class PreviewImages extends AppCompatActivity implements ItemClickListener {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ImageAdapter adapter;
    private ArrayList<String> imagePaths;
    /**
     * Stays 0, so each path is inserted at the front and the list ends in the reverse of
     * listFiles' order.
     */
    private int insertIndex = 0;
    String folderPath;

    public PreviewImages() {
        imagePaths = new ArrayList<>();

    }

    /**
     * Clears and refills the existing list and returns it; when listFiles returns null, as for a
     * missing folder, the list stays empty. Subfolders are skipped.
     */
    private ArrayList<String> loadImagePaths() {
        imagePaths.clear();

        File file[], directory = new File(folderPath);
        file = directory.listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                if (file[i].isFile()) {
                    String absPath = file[i].getPath();
                    scanMediaFile(absPath);
                    imagePaths.add(insertIndex, absPath);
                }
            }
        }
        return imagePaths;
    }

    @Override
    public void onItemClick(int position) {

        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("imagepath", imagePaths.get(position));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_images);
        recyclerView = findViewById(R.id.recyclerview);


        Intent i = getIntent();
        folderPath = i.getStringExtra("folderpath");


        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.spanCount));
        recyclerView.setLayoutManager(layoutManager);


        // Must run after folderPath is read, since loadImagePaths lists that folder.
        imagePaths = loadImagePaths();

        // set up the RecyclerView
        adapter = new ImageAdapter(this, imagePaths);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Broadcasts a media-scan request carrying the file's Uri, once for each listed file.
     */
    public void scanMediaFile(String path) {
        Intent mediaScanIntent = new Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

}
