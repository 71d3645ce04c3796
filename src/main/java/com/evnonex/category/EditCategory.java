package com.evnonex.category;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.videoeditor.android.R;

/**
 * The hub that the launcher's start button opens; each entry leads to an editor screen.
 */
public class EditCategory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_category);
    }
}
