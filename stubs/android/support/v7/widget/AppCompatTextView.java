// Stand-in for android.support.v7.widget.AppCompatTextView (appcompat-v7). The support library
// can't be had here, so this is a plain TextView with the constructors the app calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Unlike the real class, this takes no background tint or other appcompat attributes.
 */
public class AppCompatTextView extends TextView {

    public AppCompatTextView(Context context) {
        super(context);
    }

    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
