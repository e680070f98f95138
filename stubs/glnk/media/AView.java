/*
 * Stand-in for AView of the goolink camera SDK (glnk.media): the view a camera's video shows in.
 * It draws the latest frame handed to showFrame (the stand-in's own member; call it on the UI
 * thread) scaled to the view.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class AView extends View {

    private Bitmap frame;

    public AView(Context context) {
        super(context);
    }

    public AView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showFrame(int width, int height, int[] argb) {
        frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
