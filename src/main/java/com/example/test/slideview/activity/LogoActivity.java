/*
 * Runs the splash screen. onCreate shows the layout, sets the version label and fades the logo in,
 * then out, taking 3000 ms per phase. It also posts a move to TopActivity 4000 ms later, and that
 * move finishes this activity so back does not return here. The shared handler holds the pending
 * move, which onDestroy clears.
 */
package com.example.test.slideview.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.technopi.facebookstickers.R;

public class LogoActivity extends AppCompatActivity {
    Handler handler = new Handler();
    ImageView logoImage;
    TextView versionText;

    void fadeInOut(int duration, ImageView imageView) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imageView, "alpha", 0.0f, 1.0f);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        // setDuration on the set gives each child this length. With 3000, the fade in takes 3000
        // ms and the fade out another 3000 ms, so the 4000 ms move happens about a second into the
        // fade out.
        animatorSet.setDuration(duration);
        animatorSet.play(fadeIn).before(fadeOut);
        animatorSet.start();
    }

    void showLogoAndNavigate() {

        this.logoImage = findViewById(R.id.imglogo);

        this.versionText = findViewById(R.id.txtversion);

        this.versionText.setText("V 1.0.0.4");

        fadeInOut(3000, this.logoImage);
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(LogoActivity.this.getBaseContext(), TopActivity.class);
                LogoActivity.this.startActivity(intent);
                LogoActivity.this.finish();
            }
        }, 4000);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_logo);
        showLogoAndNavigate();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early drops the pending move to the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
