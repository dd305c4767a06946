/*
 * Builds the main screen in onCreate, after the layout is set so findViewById can find the pager
 * and buttons. The pager gets a StickerTabsAdapter over this activity's fragment manager. The four
 * category buttons each start Mainstickeractivity with a "category" extra naming the feed to show,
 * and the SMS button starts Mainsmsactivity.
 */
package com.example.test.slideview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.test.slideview.StickerTabsAdapter;
import com.technopi.facebookstickers.R;

/**
 * Main screen: the six sticker tabs, and a button for each online category and for the SMS screen.
 */
public class TopActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new StickerTabsAdapter(getSupportFragmentManager(), this));

        openCategory(R.id.btn_stickers, "stickers");
        openCategory(R.id.btn_gif, "gif");
        openCategory(R.id.btn_wallpapers, "wallpapers");
        openCategory(R.id.btn_dp, "dp");
        findViewById(R.id.btn_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TopActivity.this, Mainsmsactivity.class));
            }
        });
    }

    /**
     * The parameter is final so the listener can read it. Each call binds one button to one
     * category string, which travels as the "category" extra; for example, R.id.btn_gif sends
     * "gif".
     */
    private void openCategory(int buttonId, final String category) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TopActivity.this, Mainstickeractivity.class).putExtra("category", category));
            }
        });
    }
}
