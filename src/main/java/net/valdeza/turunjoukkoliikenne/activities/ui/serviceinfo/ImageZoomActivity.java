/*
 * Displays one image whose URL arrives in the "ImageUrl" intent extra. onCreate inflates the
 * layout, and when extras and a non-empty URL are present it has Picasso load the URL into an
 * ImageLoadCallback2 bound to the image view; it then attaches a DoubleTapListener to that view.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.os.Bundle;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import net.payiq.tickets.R;

public class ImageZoomActivity extends AppCompatActivity {
    TouchImageView imageView;
    private String imageUrl = "";
    long lastTapTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        this.imageView = findViewById(R.id.imageView);
        ScrollView scrollView = findViewById(R.id.scrollView);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Defaults to "" so that a missing extra behaves like an empty URL.
            this.imageUrl = extras.getString("ImageUrl", "");
            TouchImageView touchImageView = this.imageView;
            if (touchImageView != null) {
                ImageLoadCallback2 callback = new ImageLoadCallback2(this, touchImageView);
                // With an empty URL nothing is loaded, and the view keeps whatever the layout
                // gives it.
                if (!this.imageUrl.isEmpty()) {
                    com.squareup.picasso.Picasso picasso = com.squareup.picasso.Picasso.get();
                    picasso.load(this.imageUrl).into(callback);
                }
            }
        }
        this.imageView.setOnDoubleTapListener(new DoubleTapListener(this));
    }
}
