package app.base;

import android.os.Bundle;
import android.widget.ImageView;

import app.util.BitmapUtils;

/**
 * Shows the asset image named by the "image-filename" extra, full screen when "fullscreen" asks.
 */
public class ImageViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("fullscreen", false)) {
                enableFullscreen();
            }
            ImageView image = findViewById(R.id.image_viewer_image);
            image.setImageBitmap(BitmapUtils.loadBitmap(getAssets(), extras.getString("image-filename")));
        }
    }
}
