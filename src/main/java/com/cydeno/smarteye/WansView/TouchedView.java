package com.cydeno.smarteye.WansView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The view a WansView camera's live picture shows in (the control screens' ipcamera_player_view).
 * CamObj puts each video frame into it.
 */
public class TouchedView extends ImageView {

    public TouchedView(Context context) {
        super(context);
    }

    public TouchedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
