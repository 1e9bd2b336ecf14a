// Stand-in for android-gif-drawable (its native decoder does not load on this host): an ImageButton that shows its image as a still picture.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class GifImageButton extends ImageButton {

	public GifImageButton(Context context) {
		super(context);
	}

	public GifImageButton(Context context, AttributeSet attrs) {
		// attrs go to a plain ImageButton; the real class reads its src and background as animated
		// GifDrawables.
		super(context, attrs);
	}
}
