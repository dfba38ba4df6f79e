// Stands in for Amplify's DefaultLayoutPromptView: the feedback prompt that layouts place, here a plain
// question built in this file, with a button that opens the app's store page to rate it and one that
// only hides the prompt. Called members only.
package com.github.stkent.amplify.prompt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DefaultLayoutPromptView extends LinearLayout {
    public DefaultLayoutPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.DKGRAY);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        TextView question = new TextView(context);
        question.setText("Do you enjoy " + context.getApplicationInfo().loadLabel(context.getPackageManager()) + "?");
        question.setTextColor(Color.WHITE);
        addView(question);

        Button rate = new Button(context);
        rate.setText("Yes, rate it");
        rate.setOnClickListener(view -> {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
            setVisibility(GONE);
        });
        addView(rate);

        Button hide = new Button(context);
        hide.setText("Not now");
        hide.setOnClickListener(view -> setVisibility(GONE));
        addView(hide);
    }
}
