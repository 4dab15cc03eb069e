// Stand-in for SCardView (com.meetsl.scardview, not served by the registries): the members the app
// calls, written for this project. A card: its children on a white face.
package com.meetsl.scardview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SCardView extends FrameLayout {
    public SCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }
}
