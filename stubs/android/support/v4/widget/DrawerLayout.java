// Stand-in for android.support.v4.widget.DrawerLayout (support-v4). The support library can't be
// had here, so this is a FrameLayout that shows and hides its drawer child without animation.
// As with the real one, the first child is the content and a later child with
// layout_gravity start/left/end/right is a drawer. A closed drawer is GONE; an open one is
// shown over the content, which is dimmed, and a tap on the content closes it.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    /**
     * This has only two of the real listener's four callbacks, with no slide or state-change
     * calls.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private static final int SCRIM_COLOR = 0x99000000; // the real DrawerLayout's default

    private final Paint scrimPaint = new Paint();
    private DrawerListener listener;
    private Drawable shadow;
    private int shadowSide;

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scrimPaint.setColor(SCRIM_COLOR);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    /** Draws the shadow drawable along the inner edge of the drawer on the given side. */
    public void setDrawerShadow(int resId, int gravity) {
        shadow = getContext().getDrawable(resId);
        shadowSide = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        invalidate();
    }

    public boolean isDrawerOpen(View drawer) {
        checkDrawer(drawer);
        return drawer.getVisibility() == VISIBLE;
    }

    public void openDrawer(View drawer) {
        if (!isDrawerOpen(drawer)) {
            drawer.setVisibility(VISIBLE);
            // The listener hears at once, where the real layout tells it only once the slide has
            // settled.
            if (listener != null) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(View drawer) {
        if (isDrawerOpen(drawer)) {
            drawer.setVisibility(GONE);
            if (listener != null) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    // The gravity forms are what the drawer toggle uses.

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && isDrawerOpen(drawer);
    }

    public void openDrawer(int gravity) {
        openDrawer(requireDrawer(gravity));
    }

    public void closeDrawer(int gravity) {
        closeDrawer(requireDrawer(gravity));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (sideOf(child) != 0) {
            // The real layout also lets a closed drawer be dragged open from the edge; here only
            // openDrawer shows it.
            child.setVisibility(GONE); // drawers start closed
        }
    }

    // While a drawer is open, a touch on the content beside it is kept from the content, and
    // lifting the finger closes the drawer.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View drawer = openDrawer();
        if (drawer != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && !isInside(drawer, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View drawer = openDrawer();
        if (drawer == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            closeDrawer(drawer);
        }
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        int side = sideOf(child);
        if (side == 0 && openDrawer() != null) {
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(),
                    scrimPaint);
        } else if (side != 0 && side == shadowSide && shadow != null
                && child.getVisibility() == VISIBLE) {
            int width = shadow.getIntrinsicWidth();
            int left = side == Gravity.LEFT ? child.getRight() : child.getLeft() - width;
            shadow.setBounds(left, child.getTop(), left + width, child.getBottom());
            shadow.draw(canvas);
        }
        return result;
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for the content. */
    private int sideOf(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int n = 0; n < getChildCount(); n++) {
            if (sideOf(getChildAt(n)) == side) {
                return getChildAt(n);
            }
        }
        return null;
    }

    private View requireDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        return drawer;
    }

    private void checkDrawer(View view) {
        if (view.getParent() != this || sideOf(view) == 0) {
            throw new IllegalArgumentException("View " + view + " is not a drawer");
        }
    }

    /** The first open drawer, or null. */
    private View openDrawer() {
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (sideOf(child) != 0 && child.getVisibility() == VISIBLE) {
                return child;
            }
        }
        return null;
    }

    private static boolean isInside(View view, MotionEvent ev) {
        return ev.getX() >= view.getLeft() && ev.getX() < view.getRight()
                && ev.getY() >= view.getTop() && ev.getY() < view.getBottom();
    }
}
