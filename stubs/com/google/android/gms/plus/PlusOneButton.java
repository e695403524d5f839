// Stand-in for Google Play services' PlusOneButton: a FrameLayout that opens its URL when clicked.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

    private String url;

    public PlusOneButton(Context context) {
        super(context);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the request code, and clicks only open the URL, unlike the library's +1 button.
     */
    public void initialize(String url, int requestCode) {
        this.url = url;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PlusOneButton.this.url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
    }
}
