// Stands in for android-gif-drawable's GifImageView (a native AAR no registry serves as a jar):
// an ImageView that layouts inflate and that shows the GIF drawable it is given.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
