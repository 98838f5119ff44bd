/*
 * A VideoView whose single addition, setSurfaceSize, fixes the drawing surface's buffer size
 * through its SurfaceHolder rather than leaving it to follow the view's own size.
 */
package braberex.VideoPopupPlayer.Other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VodView extends VideoView {
    public VodView(Context context) {
        super(context);
    }

    public VodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSurfaceSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }
}
