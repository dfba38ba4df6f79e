// Stands in for Amplify's DefaultLayoutPromptView: a plain view that layouts place for the feedback prompt.
package com.github.stkent.amplify.prompt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DefaultLayoutPromptView extends FrameLayout {
    public DefaultLayoutPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
