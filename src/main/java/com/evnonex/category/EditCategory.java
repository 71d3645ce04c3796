package com.evnonex.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evnonex.videomerge.ShowVideoInGrid1;
import com.videoeditor.android.R;

/**
 * The hub that the launcher's start button opens; each entry leads to an editor screen.
 */
public class EditCategory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_category);
        findViewById(R.id.mergeVideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EditCategory.this, ShowVideoInGrid1.class));
            }
        });
    }
}
