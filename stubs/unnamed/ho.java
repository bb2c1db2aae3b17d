// Stand-in for android.support.v7.app.ActionBar (appcompat-v7, obfuscated name ho). The support
// library can't be had here, so this wraps the platform android.app.ActionBar.
package unnamed;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public class ho {
    private final ActionBar bar;

    public ho(ActionBar bar) {
        this.bar = bar;
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }

    public void setBackgroundDrawable(Drawable background) {
        bar.setBackgroundDrawable(background);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setTitle(title) */
    public void a(CharSequence title) {
        setTitle(title);
    }

    /** setBackgroundDrawable(background) */
    public void a(Drawable background) {
        setBackgroundDrawable(background);
    }

    /** setSubtitle(subtitle) */
    public void b(CharSequence subtitle) {
        setSubtitle(subtitle);
    }
}
