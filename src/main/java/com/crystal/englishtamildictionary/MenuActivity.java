/*
 * The menu screen: its one button starts MainActivity with an empty likedword extra and then
 * finishes itself, so the menu is not left on the back stack beneath the dictionary.
 */
package com.crystal.englishtamildictionary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // MainActivity reads the likedword extra on every launch; a blank value likes nothing.
        findViewById(R.id.activity_menu_btn_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), MainActivity.class)
                        .putExtra("likedword", ""));
                // The menu finishes after starting MainActivity; pressing back in MainActivity
                // starts a fresh menu instead of returning to this one.
                finish();
            }
        });
    }
}
