package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws one glyph of the icon font (Settings.iconTypeface) into a Drawable, such as an action bar
 * menu icon: white, 24dp high in a 32dp square.
 */
public class IconFont {

    public static Drawable loadIcon(Context context, String glyph) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 2, 32dp is 64 pixels.
        int size = Math.round(32 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Settings.iconTypeface);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // drawText places text by its baseline. The ascent is negative and the descent positive,
        // so moving down by half their sum centres the glyph vertically. Align.CENTER centres it
        // horizontally.
        new Canvas(bitmap).drawText(glyph, size / 2f, size / 2f - (metrics.ascent + metrics.descent) / 2f, paint);
        // Passing the Resources gives the drawable the screen density, so the bitmap is not scaled
        // again.
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
