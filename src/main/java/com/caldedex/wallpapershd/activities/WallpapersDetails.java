/*
 * Shows one wallpaper full size. Picasso loads the image_url extra into the image view, and the
 * image_tags extra becomes the caption.
 */
package com.caldedex.wallpapershd.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldedex.wallpapershd.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one wallpaper, from the extras image_url and image_tags that the adapters send.
 */
public class WallpapersDetails extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers_details);

        ImageView image = findViewById(R.id.details_image);
        TextView tags = findViewById(R.id.details_tags);

        // Picasso loads asynchronously, so the view stays empty until the download ends, and it
        // shows adt_ic_error if the load fails.
        Picasso.get()
                .load(getIntent().getStringExtra("image_url"))
                .error(R.drawable.adt_ic_error)
                .into(image);
        tags.setText(getIntent().getStringExtra("image_tags"));
    }
}
