// Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7). The support library can't
// be had here, so this is a platform Activity whose support action bar wraps getActionBar().
package android.support.v7.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toolbar;

public class AppCompatActivity extends Activity {
    private Toolbar toolbar;

    /** Returns null when the activity has no action bar, as the support method does. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // This gives a new wrapper on each call, where the support method keeps one ActionBar.
        return bar == null ? null : new ActionBar(bar);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        addToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        addToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        addToolbar();
    }

    // The real AppCompatActivity draws its own action bar, so it keeps one even after the app
    // calls requestWindowFeature(Window.FEATURE_NO_TITLE), as NewScoreActivity, HelpActivity and
    // AboutActivity always do and MainActivity does in full screen. The
    // platform then has no action bar, so a Toolbar is put above the content and made the
    // action bar instead.
    private void addToolbar() {
        if (toolbar == null && getActionBar() != null) {
            return; // the window's own action bar is there
        }
        boolean isNew = toolbar == null;
        if (isNew) {
            toolbar = new Toolbar(this);
        } else if (toolbar.getParent() != null) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
        }
        ViewGroup content = findViewById(android.R.id.content);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(toolbar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            column.addView(child, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        content.addView(column, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (isNew) {
            setActionBar(toolbar);
        }
    }
}
