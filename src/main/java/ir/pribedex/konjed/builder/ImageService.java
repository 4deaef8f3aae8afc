package ir.pribedex.konjed.builder;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads a picture into an ImageView with Picasso, as the adapters do.
 */
public class ImageService {

    public static void loadImg(String url, ImageView imageView) {
        // Loads off the main thread; a new load into the same view replaces one still pending.
        Picasso.get().load(url).into(imageView);
    }
}
