/*
 * Draws one small notation or control picture inside a text view, with a numeric type code and an
 * extra value deciding both the picture and the size the view asks for. A caller sets notationType
 * and extra through setNotationTypeAndExtra, which fills width and height. onMeasure then fits
 * those to the parent's spec, and onDraw centers its drawing on half of the measured size. onDraw
 * branches on the type and, for many types, on extra, painting glyph strings, lines, ovals and
 * arcs with two shared Paint objects. Those paints keep most settings between draws, so each
 * branch sets the style, size and color it relies on. Private helpers draw the recurring pieces:
 * dots, a five-line group, a cut-corner outline with crossbars, key-signature shapes and a symbol
 * glyph table.
 */
package com.velmefen.scorefastfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

import unnamed.FingerInfo;
import unnamed.KeySignatureNonMidi;
import unnamed.TempoNonMidi;
import unnamed.TimeSignature;

import static com.velmefen.scorefastfree.OptionsView.largeMargin;
import static com.velmefen.scorefastfree.OptionsView.smallMargin;
import static unnamed.AppState.accentColor;
import static unnamed.AppState.chordTypeface;
import static unnamed.AppState.musicTypeface;
import static unnamed.AppState.normalColor;
import static unnamed.AppState.selectedColor;
import static unnamed.AppState.selectedVoiceColor;
import static unnamed.AppState.textTypeface;
import static unnamed.AppState.voice1Color;
import static unnamed.AppState.voice1FillColor;
import static unnamed.AppState.voice2Color;
import static unnamed.AppState.voice2FillColor;
import static unnamed.AppState.voice3Color;
import static unnamed.AppState.voice3FillColor;
import static unnamed.AppState.voice4Color;
import static unnamed.AppState.voice4FillColor;
import static unnamed.AppState.voiceNumberColor;
import static unnamed.Notation.defaultStrokeWidth;
import static unnamed.Notation.repeatDotRadius;
import static unnamed.Notation.thickBarlineWidth;
import static unnamed.Notation.thinBarlineWidth;
import static unnamed.ToolbarOption.inset;
import static unnamed.ToolbarOption.labelSize;
import static unnamed.ToolbarOption.noteHeadHeight;
import static unnamed.ToolbarOption.noteHeadWidth;
import static unnamed.ToolbarOption.noteStemLength;
import static unnamed.ToolbarOption.unitSize;

/**
 * A text view that paints one picture chosen by notationType and extra, then lets the text view
 * draw any set text over it. The RemoteView annotation lets Android inflate the class inside
 * RemoteViews layouts. Its state is plain public fields set by callers, plus two Paint objects and
 * layout constants fixed when the instance is built.
 */
@RemoteViews.RemoteView
public class NotationView extends AppCompatTextView {

    public NotationView linked = null;

    /**
     * Selects the drawing branch in onDraw and the size branch in setNotationTypeAndExtra. With
     * the default 0 and the default extra 3, onDraw takes its first branch and draws the glyph for
     * value 3 without a dot. Width and height stay at their 2.4-unit defaults, because the setter
     * was never called.
     */
    public int notationType = 0;
    /**
     * Per-type argument, read through casts whose target depends on notationType: an Integer for
     * most types, and a FingerInfo for 301 (and optionally 0). It is a KeySignatureNonMidi for
     * 10100, a TimeSignature for 10200, and a TempoNonMidi for 10401 and 10404. Passing another
     * class for one of these types throws ClassCastException in the setter or in onDraw. A null
     * throws NullPointerException where it is unboxed or dereferenced.
     */
    public Object extra = 3;

    // size requested in onMeasure
    public float width = unitSize * 2.4f;
    /**
     * Like width, a float in pixels that measureHeight truncates to an int. Drawing code also
     * reads width and height directly: the rounded boxes of type 590, glyph placement in 10310,
     * dot placement in drawDot and the tempo text center. They therefore describe the intended
     * picture even when the parent imposes another size.
     */
    public float height = unitSize * 2.4f;

    /**
     * Last results of measureWidth and measureHeight. They are 0 until the first onMeasure, and
     * onDraw reaches them through getSuggestedMinimumWidth and getSuggestedMinimumHeight to find
     * its center point.
     */
    private int measuredWidth;
    private int measuredHeight;

    /**
     * Shared paint for most shapes and music-font glyphs. onDraw resets its color to black before
     * and after the dispatch, and its stroke width to smallMargin before it. Style, text size,
     * alignment, skew and typeface persist from whatever the last branch or helper set, so each
     * branch sets the ones it needs.
     */
    private Paint mainPaint;
    /**
     * Paint for icon glyphs in textTypeface, kept in FILL style except inside the 10955 branch,
     * which switches it to STROKE and back. Its text size is reset to labelSize at the start of
     * each onDraw, which undoes the smaller sizes some branches set without restoring them.
     */
    private Paint iconPaint;
    /**
     * Horizontal distance read by drawDot, which applies only 0.55 of it. With unitSize 10 the dot
     * for types 0 and 500 sits 6.875 px right of center.
     */
    private float dotOffsetX = unitSize * 1.25f;

    /**
     * Layout constants in unitSize multiples, computed when the instance is built; a later change
     * to unitSize does not move them. padding is the left start of the key drawing and part of its
     * width, and textBaseline is the key name's baseline. valueX and valueY place the
     * time-signature digit, and labelX and labelY place the finger number. subscriptY and centerY
     * are the baselines of the two tempo-value types.
     */
    private float padding = unitSize * 0.5f;
    private float labelOffsetX = unitSize * 1.5f;
    private float textBaseline = unitSize * 2.9f;
    private float valueX = unitSize * 2.1f;
    /**
     * The only one of these constants that changes after construction. setNotationTypeAndExtra
     * moves it for type 10200, depending on which time-signature field is positive. When neither
     * field is positive, it keeps the value it had before the call.
     */
    private float valueY = unitSize * 3.0f;
    private float labelX = unitSize * 1.75f;
    private float labelY = unitSize * 2.4f;
    private float subscriptY = unitSize * 1.9f;
    private float centerY = unitSize * 2.4f;

    /**
     * Scratch rectangle reused by the oval drawings of types 300 and 599. Each use sets all four
     * edges before drawOval, so no earlier value carries over. The other branches build new RectF
     * objects instead.
     */
    private RectF ovalRect = new RectF();

    /**
     * When true, branches draw in selectedColor or selectedVoiceColor instead of their normal or
     * voice colors; the accent-colored parts of the outline types ignore it. It is a plain field,
     * so changing it does not by itself redraw the view.
     */
    public boolean selected = false;

    /**
     * Stores the type and its argument, then sets width and height in unitSize multiples for the
     * types listed in the switch. Types without a case here, such as 10340, 10460 and 10470, keep
     * whatever width and height the view had before. Only fields change, with no layout or redraw
     * request, so the new size applies at the next measure pass. Several branches cast extra, so
     * it must already match the type.
     */
    public void setNotationTypeAndExtra(int notationType, Object extra) {

        this.notationType = notationType;
        this.extra = extra;

        switch(this.notationType) {
            case 0: {
                // A 3 by 3.2 unit box; with unitSize 10 that requests 30 by 32 px. drawDot places
                // this type's dot 0.3 of this height below center, so 9.6 px.
                width = 3.0f * unitSize; height = 3.2f * unitSize;
                break;
            }
            case 300: {
                width = 3.0f * unitSize; height = 3.4f * unitSize;
                break;
            }
            case 301: {
                width = 3.4f * unitSize; height = 2.9f * unitSize;
                break;
            }
            case 500: {
                width = 3.0f * unitSize; height = 3.2f * unitSize;
                break;
            }
            case 521: {
                width = 3.0f * unitSize; height = 3.4f * unitSize;
                break;
            }
            // These types share a square box 3 units on a side. Several separate cases below, such
            // as 599, 10310, 10461 and 10980, also end up 3 by 3.
            case 590:
            case 995:
            case 10199:
            case 10299:
            case 10450:
            case 10502:
            case 10602:
            case 10800:
            case 10898:
            case 10900:
            case 10920:
            case 10930:
            case 10940:
            case 10950:
            case 10955:
            case 10960:
            case 10965:
            case 10970:
            case 10971:
            case 10985: {
                width = 3.0f * unitSize; height = 3.0f * unitSize;
                break;
            }
            case 599: {
                width = 3.0f * unitSize; height = 3.0f * unitSize;
                break;
            }
            case 10100: {
                // Each accidental column is 0.9 units wide. Width covers the columns for |key|
                // shapes (at least one, hence -1, 0 and 1 share a case), then padding, then room
                // for seven more columns for the key name. Each product is truncated to whole
                // pixels. With unitSize 10, keyWidth is 9, and key -3 gives 27 + 5 + 63 = 95 px
                // wide by 50 px high.
                float keyWidth = 0.9f * unitSize;
                KeySignatureNonMidi keySig = (KeySignatureNonMidi) this.extra;
                // A key outside -7 to 7 matches no case, so width and height keep their previous
                // values.
                switch (keySig.key) {
                    case -7: {
                        width = (int) (keyWidth*7) + padding + (int)(keyWidth*7); height = 5.0f * unitSize;
                        break;
                    }
                    case -6: {
                        width = (int) (keyWidth*6) + padding + (int)(keyWidth*7); height = 5.0f * unitSize;
                        break;
                    }
                    case -5: {
                        width = (int) (keyWidth*5) + padding + (int)(keyWidth*7); height = 5.0f * unitSize;
                        break;
                    }
                    case -4: {
                        width = (int) (keyWidth*4) + padding + (int)(keyWidth*7); height = 5.0f * unitSize;
                        break;
                    }
                    case -3: {
                        width = (int) (keyWidth*3) + padding + (int)(keyWidth*7); height = 5.0f * unitSize;
                        break;
                    }
                    case -2: {
                        width = (int) (keyWidth*2) + padding + (int)(keyWidth*7); height = 5.0f * unitSize;
                        break;
                    }
                    case -1:
                    case 0:
                    case 1: {
                        width = (int) (keyWidth) + padding + (int)(keyWidth*7); height = 5.0f * unitSize;
                        break;
                    }
                    case 2: {
                        width = (int) (keyWidth*2) + padding + (int)(keyWidth*7); height = 5.0f * unitSize;
                        break;
                    }
                    case 3: {
                        width = (int) (keyWidth*3) + padding + (int)(keyWidth*7); height = 5.0f * unitSize;
                        break;
                    }
                    case 4: {
                        width = (int) (keyWidth*4) + padding + (int)(keyWidth*7); height = 5.0f * unitSize;
                        break;
                    }
                    case 5: {
                        width = (int) (keyWidth*5) + padding + (int)(keyWidth*7); height = 5.0f * unitSize;
                        break;
                    }
                    case 6: {
                        width = (int) (keyWidth*6) + padding + (int)(keyWidth*7); height = 5.0f * unitSize;
                        break;
                    }
                    case 7: {
                        width = (int) (keyWidth*7) + padding + (int)(keyWidth*7); height = 5.0f * unitSize;
                        break;
                    }
                }
                break;
            }
            case 10200: {
                width = 4.3f * unitSize; height = 3.5f * unitSize;

                // Only one digit is drawn for this type, so the baseline depends on which field is
                // present. The numerator test comes first, so a signature with both fields
                // positive is placed, and later drawn, as its numerator.
                if(((TimeSignature) this.extra).numerator>0) {
                    // move the numerator down a bit
                    valueY = unitSize * 3.2f;
                } else if(((TimeSignature) this.extra).denominator>0) {
                    // move the denominator up a bit
                    valueY = unitSize * 2.3f;
                }
                break;
            }
            case 10310: {
                // Both branches give the same 3 by 3 box, but the cast still runs, so extra must
                // be an Integer for this type.
                switch((Integer) this.extra) {
                    case 10311:
                    case 10312:
                    case 10314:
                    case 10315:
                    case 10316: {
                        width = 3.0f * unitSize; height = 3.0f * unitSize;
                        break;
                    }
                    default: {
                        width = 3.0f * unitSize; height = 3.0f * unitSize;
                        break;
                    }
                }
                break;
            }
            case 10401: {
                // Width grows by one unit per character of the tempo value, so a three-character
                // value gives 3 units and an empty one gives a width of 0.
                width = ((TempoNonMidi) this.extra).value.length() * unitSize; height = 2.9f * unitSize;
                break;
            }
            case 10404: {
                width = 5.0f * unitSize; height = 2.9f * unitSize;
                break;
            }
            case 10405: {
                width = 3.5f * unitSize; height = 3.4f * unitSize;
                break;
            }
            case 10461:
            case 10462: {
                width = 3.0f * unitSize; height = 3.0f * unitSize;
                break;
            }
            case 10471:
            case 10472: {
                width = 3.0f * unitSize; height = 3.0f * unitSize;
                break;
            }
            case 10980: {
                width = 3.0f * unitSize; height = 3.0f * unitSize;
                break;
            }
            case 10981: {
                width = 3.0f * unitSize; height = 3.0f * unitSize;
                break;
            }
            // Taller 3.6-unit boxes for the types that call drawFretboard. That outline spans 2.8
            // units vertically around a center that onDraw lowers by 0.4 units.
            case 10990:
            case 10993:
            case 10997:
            case 10998: {
                width = 3.0f * unitSize; height = 3.6f * unitSize;
                break;
            }
        }
    }

    /**
     * This constructor passes no attributes to the attribute-set constructor below, which creates
     * mainPaint and iconPaint for onDraw.
     */
    public NotationView(Context context) {
        this(context, null);
    }

    /**
     * Sets up both paints once per instance from the shared typefaces and size constants.
     * mainPaint starts in STROKE style with the music typeface at text size inset. iconPaint
     * starts in FILL style with the text typeface at labelSize. Both are anti-aliased, centered
     * and white here, and the drawing branches set their own colors before drawing. attrs may be
     * null, as the one-argument constructor passes.
     */
    public NotationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mainPaint = new Paint();
        mainPaint.setColor(Color.WHITE);
        mainPaint.setTypeface(musicTypeface);
        mainPaint.setTextSize(inset);
        mainPaint.setTextAlign(Paint.Align.CENTER);
        mainPaint.setAlpha(255);
        mainPaint.setAntiAlias(true);
        mainPaint.setDither(false);
        mainPaint.setStyle(Paint.Style.STROKE);
        mainPaint.setStrokeJoin(Paint.Join.ROUND);
        mainPaint.setStrokeWidth(smallMargin);

        iconPaint = new Paint();
        iconPaint.setColor(Color.WHITE);
        iconPaint.setTypeface(textTypeface);
        iconPaint.setTextSize(labelSize);
        iconPaint.setTextAlign(Paint.Align.CENTER);
        iconPaint.setAlpha(255);
        iconPaint.setAntiAlias(true);
        iconPaint.setDither(false);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setStrokeJoin(Paint.Join.ROUND);
        iconPaint.setStrokeWidth(smallMargin);

    }

    /**
     * Measures each axis separately against the parent's spec. The results are kept in fields so
     * getSuggestedMinimumWidth, getSuggestedMinimumHeight and onDraw can read them later.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        measuredWidth = measureWidth(widthMeasureSpec);
        measuredHeight = measureHeight(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Picks the width: the parent's size under EXACTLY, the requested width clipped to the
     * parent's size under AT_MOST, and the requested width under UNSPECIFIED. The float width is
     * truncated, so 3.0 units with unitSize 10.5 requests 31 px; under AT_MOST 25 that becomes 25.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        int textWidth = (int) width;

        if (specMode == View.MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = textWidth;
            if (specMode == View.MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(textWidth, specSize);
            }
        }

        return result;
    }

    /**
     * Applies the same rule as measureWidth to height. For type 10100 with unitSize 10, a height
     * of 50 measures as 50 under UNSPECIFIED, 40 under AT_MOST 40, and the parent's value under
     * EXACTLY.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        int textHeight = (int) height;

        if (specMode == View.MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = textHeight;
            if (specMode == View.MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(textHeight, specSize);
            }
        }

        return result;
    }

    /**
     * Returns the last measured width rather than anything computed from content, so it is 0
     * before the first measure pass; onDraw halves it to get its center x.
     */
    @Override
    public int getSuggestedMinimumWidth() {
        return measuredWidth;
    }

    /**
     * Height counterpart of getSuggestedMinimumWidth, halved by onDraw for its center y.
     */
    @Override
    public int getSuggestedMinimumHeight() {
        return measuredHeight;
    }

    /**
     * Paints a white background, then the picture for notationType, then hands over to the text
     * view's own drawing. Most branches place their parts as unitSize offsets from the center of
     * the measured box. Types 301, 10100, 10200, 10401 and 10404 use the fixed layout fields or
     * the requested width instead. Branches color the shared paints from selected, and most
     * restore the stroke width, skew or typeface they change before breaking.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // With a measured size of 30 by 32 px, drawing centers at (15, 16). If this runs before
        // any measure pass, both values are 0 and the picture is drawn around the top-left corner.
        float x = getSuggestedMinimumWidth() * 0.5f;
        float y = getSuggestedMinimumHeight() * 0.5f;

        // Writes the shared static labelSize as 2 units and resizes iconPaint to match. This
        // undoes reduced icon sizes left by branches such as 10924 and 10944 on the previous draw.
        // Branches that scale relative to labelSize start from this value.
        labelSize = unitSize * 2.0f;
        iconPaint.setTextSize(labelSize);

        // Fills the whole canvas with opaque white before any shape, so each draw starts from a
        // blank background on top of whatever the view's background drew.
        canvas.drawARGB(255, 255, 255, 255);
        mainPaint.setColor(Color.BLACK);
        // The stroke width is reset here because some branches leave it changed; the 10310
        // branches, for example, end at defaultStrokeWidth.
        mainPaint.setStrokeWidth(smallMargin);
        switch(notationType) {
            case 0:
            {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                // The argument is either a FingerInfo, whose number is used, or an Integer. The
                // class test is exact, so a subclass of FingerInfo is cast to Integer and throws.
                // Values 8 to 14 draw a dot and then fall through into the value 7 lower; for
                // example, 10 draws the dot, then the glyph for 3. Values outside 1 to 14 draw
                // nothing.
                switch (extra.getClass().equals(FingerInfo.class) ? ((FingerInfo) extra).number : ((Integer) extra).intValue()) {
                    // No break: the dot is drawn, then control continues into the glyph case below
                    // it. The same pairing repeats for each dotted value.
                    case 8: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 1: {
                        // Each glyph is drawn 0.6 units below center at a text size of 2.2 units;
                        // cases 6 and 7 drop to 2.0 and 1.8 units.
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(unitSize * 2.2f);
                        canvas.drawText("\ue1d2", x, y + unitSize * 0.6f, mainPaint);
                        break;
                    }
                    case 9: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 2: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(unitSize * 2.2f);
                        canvas.drawText("\ue1d3", x, y + unitSize * 0.6f, mainPaint);
                        break;
                    }
                    case 10: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 3: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(unitSize * 2.2f);
                        canvas.drawText("\ue1d5", x, y + unitSize * 0.6f, mainPaint);
                        break;
                    }
                    case 11: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 4: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(unitSize * 2.2f);
                        canvas.drawText("\ue1d7", x, y + unitSize * 0.6f, mainPaint);
                        break;
                    }
                    case 12: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 5: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(unitSize * 2.2f);
                        canvas.drawText("\ue1d9", x, y + unitSize * 0.6f, mainPaint);
                        break;
                    }
                    case 13: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 6: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(unitSize * 2.0f);
                        canvas.drawText("\ue1db", x, y + unitSize * 0.6f, mainPaint);
                        break;
                    }
                    case 14: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 7: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(unitSize * 1.8f);
                        canvas.drawText("\ue1dd", x, y + unitSize * 0.6f, mainPaint);
                        break;
                    }
                }
                break;
            }
            case 300:
            {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                // FILL makes the ovals solid. drawLine ignores the paint style, so the stems and
                // bracket use the current stroke width, smallMargin.
                mainPaint.setStyle(Paint.Style.FILL);

                // Three ovals, each 0.4 by 0.22 units, step 0.8 units right and 0.5 units down
                // from left to right, at 0.3 units above, 0.2 below and 0.7 below center. Each has
                // a stem 1.19 units tall rising from its right edge. A final line joins the three
                // stem tops, so it slopes the same way as the heads.
                ovalRect.left = x - unitSize * 0.8f - unitSize * 0.2f;
                ovalRect.top = y - unitSize * 0.3f - unitSize * 0.11f;
                ovalRect.right = x - unitSize * 0.8f + unitSize * 0.2f;
                ovalRect.bottom = y - unitSize * 0.3f + unitSize * 0.11f;

                canvas.drawOval(ovalRect, mainPaint);
                canvas.drawLine(x - unitSize * 0.8f + unitSize * 0.2f, y - unitSize * 0.3f, x - unitSize * 0.8f + unitSize * 0.2f, y - unitSize * 0.3f - unitSize * 1.19f, mainPaint);

                ovalRect.left = x - unitSize * 0.0f - unitSize * 0.2f;
                ovalRect.top = y + unitSize * 0.2f - unitSize * 0.11f;
                ovalRect.right = x - unitSize * 0.0f + unitSize * 0.2f;
                ovalRect.bottom = y + unitSize * 0.2f + unitSize * 0.11f;

                canvas.drawOval(ovalRect, mainPaint);
                canvas.drawLine(x - unitSize * 0.0f + unitSize * 0.2f, y + unitSize * 0.2f, x - unitSize * 0.0f + unitSize * 0.2f, y + unitSize * 0.2f - unitSize * 1.19f, mainPaint);

                ovalRect.left = x + unitSize * 0.8f - unitSize * 0.2f;
                ovalRect.top = y + unitSize * 0.7f - unitSize * 0.11f;
                ovalRect.right = x + unitSize * 0.8f + unitSize * 0.2f;
                ovalRect.bottom = y + unitSize * 0.7f + unitSize * 0.11f;

                canvas.drawOval(ovalRect, mainPaint);
                canvas.drawLine(x + unitSize * 0.8f + unitSize * 0.2f, y + unitSize * 0.7f, x + unitSize * 0.8f+ unitSize * 0.2f, y + unitSize * 0.7f- unitSize * 1.19f, mainPaint);

                // larger bracket on top
                canvas.drawLine(x - unitSize * 0.8f + unitSize * 0.2f, y - unitSize * 0.3f - unitSize * 1.19f, x + unitSize * 0.8f + unitSize * 0.2f, y + unitSize * 0.7f- unitSize * 1.19f, mainPaint);

                // number
                mainPaint.setTextSize(unitSize * 0.6f);
                // Skew slants the digit and is cleared right after, because mainPaint keeps skew
                // into later draws and the branches that draw upright text do not reset it.
                mainPaint.setTextSkewX(-0.25f);
                canvas.drawText("3", x - unitSize * 0.05f, y + unitSize * 0.95f, mainPaint);
                mainPaint.setTextSkewX(0.0f);

                break;
            }
            case 301:
            {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                // The finger number is drawn at the fixed labelX and labelY (1.75 and 2.4 units),
                // not at the center, so it does not follow the measured size. FILL_AND_STROKE
                // thickens the digits by the current stroke width.
                mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mainPaint.setTextSize(unitSize * 2.5f);
                mainPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("" + ((FingerInfo) extra).number, labelX, labelY, mainPaint);
                break;
            }
            case 500:
            {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                // Same dot-then-fall-through scheme as type 0, with values 508 to 514 drawing a
                // dot before the shape for 501 to 507. Values outside 501 to 514 draw nothing.
                // drawDot places this type's dot half a unit lower than type 0's.
                switch ((Integer) extra) {
                    case 508: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 501: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        // A filled bar 1 unit wide and 0.44 units tall, with its top 0.1 units
                        // above center and a 1.3-unit line along its top edge. Case 502 moves the
                        // bar down to start at center and puts the line along its bottom edge
                        // instead.
                        canvas.drawRect(new RectF(x - unitSize * 0.5f, y - unitSize * 0.1f, x + unitSize * 0.5f, y - unitSize * 0.1f + unitSize * 0.44f), mainPaint);
                        canvas.drawLine(x - unitSize * 0.65f, y - unitSize * 0.1f, x + unitSize * 0.65f, y - unitSize * 0.1f, mainPaint);
                        break;
                    }
                    case 509: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 502: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(new RectF(x - unitSize * 0.5f, y - unitSize * 0.0f, x + unitSize * 0.5f, y - unitSize * 0.0f + unitSize * 0.44f), mainPaint);
                        canvas.drawLine(x - unitSize * 0.65f, y + unitSize * 0.44f, x + unitSize * 0.65f, y - unitSize * 0.0f + unitSize * 0.44f, mainPaint);
                        break;
                    }
                    case 510: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 503: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        // The remaining shapes are glyphs drawn at the center; only 505 and 507
                        // lift theirs, by 0.25 and 0.2 units.
                        mainPaint.setTextSize(unitSize * 2.4f);
                        canvas.drawText("\ue4e5", x, y, mainPaint);
                        break;
                    }
                    case 511: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 504: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(unitSize * 2.4f);
                        canvas.drawText("\ue4e6", x, y, mainPaint);
                        break;
                    }
                    case 512: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 505: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(unitSize * 2.2f);
                        canvas.drawText("\ue4e7", x, y - unitSize * 0.25f, mainPaint);
                        break;
                    }
                    case 513: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 506: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(unitSize * 2.0f);
                        canvas.drawText("\ue4e8", x, y, mainPaint);
                        break;
                    }
                    case 514: {
                        drawDot(canvas, mainPaint, x, y);
                    }
                    case 507: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(unitSize * 1.8f);
                        canvas.drawText("\ue4e9", x, y - unitSize * 0.2f, mainPaint);
                        break;
                    }
                }
                break;
            }
            case 521:
            {
                // Extra 523 and 524 draw the same four small bars, one per voice in the voice
                // colors, or all in selectedVoiceColor when selected. They sit in a two-by-two
                // grid, with rows 1 unit above and 0.3 units below center. The two values differ
                // only in the icon drawn over the middle; any other extra draws nothing.
                switch ((Integer) extra) {
                    case 523: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice1Color);
                        }
                        // Each bar is 0.6 noteHeadWidth wide and 0.6 noteHeadHeight tall. A
                        // 0.9-noteHeadWidth line along its top edge overhangs it by 0.15 on each
                        // side. The left column spans x-1.2 to x-0.6 noteHeadWidth, and the right
                        // column mirrors it.
                        canvas.drawRect(new RectF(x - noteHeadWidth * 1.2f, y - unitSize * 1.0f, x - noteHeadWidth * 0.6f, y - unitSize * 1.0f + noteHeadHeight * 0.6f), mainPaint);
                        canvas.drawLine(x - noteHeadWidth * 1.35f, y - unitSize * 1.0f, x - noteHeadWidth * 0.45f, y - unitSize * 1.0f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice2Color);
                        }
                        canvas.drawRect(new RectF(x + noteHeadWidth * 0.6f, y - unitSize * 1.0f, x + noteHeadWidth * 1.2f, y - unitSize * 1.0f + noteHeadHeight * 0.6f), mainPaint);
                        canvas.drawLine(x + noteHeadWidth * 0.45f, y - unitSize * 1.0f, x + noteHeadWidth * 1.35f, y - unitSize * 1.0f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice3Color);
                        }
                        canvas.drawRect(new RectF(x - noteHeadWidth * 1.2f, y + unitSize * 0.3f, x - noteHeadWidth * 0.6f, y + unitSize * 0.3f + noteHeadHeight * 0.6f), mainPaint);
                        canvas.drawLine(x - noteHeadWidth * 1.35f, y + unitSize * 0.3f, x - noteHeadWidth * 0.45f, y + unitSize * 0.3f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice4Color);
                        }
                        canvas.drawRect(new RectF(x + noteHeadWidth * 0.6f, y + unitSize * 0.3f, x + noteHeadWidth * 1.2f, y + unitSize * 0.3f + noteHeadHeight * 0.6f), mainPaint);
                        canvas.drawLine(x + noteHeadWidth * 0.45f, y + unitSize * 0.3f, x + noteHeadWidth * 1.35f, y + unitSize * 0.3f, mainPaint);
                        if(selected) {
                            iconPaint.setColor(selectedVoiceColor);
                        } else {
                            iconPaint.setColor(normalColor);
                        }
                        // iconPaint's text size here is the labelSize set at the top of onDraw,
                        // since this branch does not change it.
                        canvas.drawText("\uf00c", x, y + unitSize * 0.5f, iconPaint);
                        break;
                    }
                    case 524: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice1Color);
                        }
                        canvas.drawRect(new RectF(x - noteHeadWidth * 1.2f, y - unitSize * 1.0f, x - noteHeadWidth * 0.6f, y - unitSize * 1.0f + noteHeadHeight * 0.6f), mainPaint);
                        canvas.drawLine(x - noteHeadWidth * 1.35f, y - unitSize * 1.0f, x - noteHeadWidth * 0.45f, y - unitSize * 1.0f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice2Color);
                        }
                        canvas.drawRect(new RectF(x + noteHeadWidth * 0.6f, y - unitSize * 1.0f, x + noteHeadWidth * 1.2f, y - unitSize * 1.0f + noteHeadHeight * 0.6f), mainPaint);
                        canvas.drawLine(x + noteHeadWidth * 0.45f, y - unitSize * 1.0f, x + noteHeadWidth * 1.35f, y - unitSize * 1.0f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice3Color);
                        }
                        canvas.drawRect(new RectF(x - noteHeadWidth * 1.2f, y + unitSize * 0.3f, x - noteHeadWidth * 0.6f, y + unitSize * 0.3f + noteHeadHeight * 0.6f), mainPaint);
                        canvas.drawLine(x - noteHeadWidth * 1.35f, y + unitSize * 0.3f, x - noteHeadWidth * 0.45f, y + unitSize * 0.3f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice4Color);
                        }
                        canvas.drawRect(new RectF(x + noteHeadWidth * 0.6f, y + unitSize * 0.3f, x + noteHeadWidth * 1.2f, y + unitSize * 0.3f + noteHeadHeight * 0.6f), mainPaint);
                        canvas.drawLine(x + noteHeadWidth * 0.45f, y + unitSize * 0.3f, x + noteHeadWidth * 1.35f, y + unitSize * 0.3f, mainPaint);
                        if(selected) {
                            iconPaint.setColor(selectedVoiceColor);
                        } else {
                            iconPaint.setColor(normalColor);
                        }
                        canvas.drawText("\uf00d", x, y + unitSize * 0.5f, iconPaint);
                        break;
                    }
                }
                break;
            }
            case 590:
            {
                // Each voice value fills a rounded box of the requested width and height around
                // the center in that voice's fill color. It then writes the voice digit on top at
                // inset*2, in voiceNumberColor or selectedColor. The box follows width and height,
                // not the measured size. With the 3 by 3 unit box and unitSize 10, it is 30 px
                // square with 5 px corner radii.
                switch ((Integer) extra) {
                    case 591: {
                        mainPaint.setColor(voice1FillColor);
                        mainPaint.setStyle(Paint.Style.FILL);
                        canvas.drawRoundRect(new RectF(x - width * 0.5f, y - height * 0.5f, x + width * 0.5f, y + height * 0.5f), unitSize * 0.5f, unitSize * 0.5f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(voiceNumberColor);
                        }
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset * 2.0f);
                        canvas.drawText("1", x, y + unitSize * 0.4f, mainPaint);
                        break;
                    }
                    case 592: {
                        mainPaint.setColor(voice2FillColor);
                        mainPaint.setStyle(Paint.Style.FILL);
                        canvas.drawRoundRect(new RectF(x - width * 0.5f, y - height * 0.5f, x + width * 0.5f, y + height * 0.5f), unitSize * 0.5f, unitSize * 0.5f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(voiceNumberColor);
                        }
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset * 2.0f);
                        canvas.drawText("2", x, y + unitSize * 0.4f, mainPaint);
                        break;
                    }
                    case 593: {
                        mainPaint.setColor(voice3FillColor);
                        mainPaint.setStyle(Paint.Style.FILL);
                        canvas.drawRoundRect(new RectF(x - width * 0.5f, y - height * 0.5f, x + width * 0.5f, y + height * 0.5f), unitSize * 0.5f, unitSize * 0.5f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(voiceNumberColor);
                        }
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset * 2.0f);
                        canvas.drawText("3", x, y + unitSize * 0.4f, mainPaint);
                        break;
                    }
                    case 594: {
                        mainPaint.setColor(voice4FillColor);
                        mainPaint.setStyle(Paint.Style.FILL);
                        canvas.drawRoundRect(new RectF(x - width * 0.5f, y - height * 0.5f, x + width * 0.5f, y + height * 0.5f), unitSize * 0.5f, unitSize * 0.5f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(voiceNumberColor);
                        }
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset * 2.0f);
                        canvas.drawText("4", x, y + unitSize * 0.4f, mainPaint);
                        break;
                    }
                }
                break;
            }
            case 599:
            {
                // Extra 597 and 598 draw the same four stemmed ovals in the voice colors and
                // differ only in the icon drawn over them; other values draw nothing. The upper
                // two voices have stems rising from 0.3 and 0.2 units above center. The lower two
                // have stems hanging from 0.25 units below center, with the right column's stem
                // reaching 0.55 rather than 0.5 of noteStemLength.
                switch ((Integer) extra) {
                    case 597: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice1Color);
                        }
                        // Each oval is 0.5 noteHeadWidth wide and 0.6 noteHeadHeight tall around
                        // its head center. Stems run 0.22 noteHeadWidth from the column center,
                        // just inside the oval's 0.25 half-width.
                        ovalRect.left = x - unitSize * 0.8f - noteHeadWidth * 0.25f;
                        ovalRect.top = y - unitSize * 0.3f - noteHeadHeight * 0.3f;
                        ovalRect.right = x - unitSize * 0.8f + noteHeadWidth * 0.25f;
                        ovalRect.bottom = y - unitSize * 0.3f + noteHeadHeight * 0.3f;
                        canvas.drawOval(ovalRect, mainPaint);
                        canvas.drawLine(x - unitSize * 0.8f + noteHeadWidth * 0.22f, y - unitSize * 0.3f, x - unitSize * 0.8f + noteHeadWidth * 0.22f, y - unitSize * 0.3f - noteStemLength * 0.5f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice2Color);
                        }
                        // This head is centered at the upper end of its stem, which starts 0.2
                        // units above center and rises half of noteStemLength. Its stem is on the
                        // head's left side, the mirror of voice 1.
                        ovalRect.left = x + unitSize * 0.8f - noteHeadWidth * 0.25f;
                        ovalRect.top = y - unitSize * 0.2f - noteStemLength * 0.5f - noteHeadHeight * 0.3f;
                        ovalRect.right = x + unitSize * 0.8f + noteHeadWidth * 0.25f;
                        ovalRect.bottom = y - unitSize * 0.2f - noteStemLength * 0.5f + noteHeadHeight * 0.3f;
                        canvas.drawOval(ovalRect, mainPaint);
                        canvas.drawLine(x + unitSize * 0.8f - noteHeadWidth * 0.22f, y - unitSize * 0.2f, x + unitSize * 0.8f - noteHeadWidth * 0.22f, y - unitSize * 0.2f - noteStemLength * 0.5f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice3Color);
                        }
                        // The lower-left head is centered 1 unit below center and the lower-right
                        // one 0.3 units below; both stems hang downward from 0.25 units below
                        // center.
                        ovalRect.left = x - unitSize * 0.8f - noteHeadWidth * 0.25f;
                        ovalRect.top = y + unitSize * 1.0f - noteHeadHeight * 0.3f;
                        ovalRect.right = x - unitSize * 0.8f + noteHeadWidth * 0.25f;
                        ovalRect.bottom = y + unitSize * 1.0f + noteHeadHeight * 0.3f;
                        canvas.drawOval(ovalRect, mainPaint);
                        canvas.drawLine(x - unitSize * 0.8f + noteHeadWidth * 0.22f, y + unitSize * 0.25f, x - unitSize * 0.8f + noteHeadWidth * 0.22f, y + unitSize * 0.2f + noteStemLength * 0.5f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice4Color);
                        }
                        ovalRect.left = x + unitSize * 0.8f - noteHeadWidth * 0.25f;
                        ovalRect.top = y + unitSize * 0.3f - noteHeadHeight * 0.3f;
                        ovalRect.right = x + unitSize * 0.8f + noteHeadWidth * 0.25f;
                        ovalRect.bottom = y + unitSize * 0.3f + noteHeadHeight * 0.3f;
                        canvas.drawOval(ovalRect, mainPaint);
                        canvas.drawLine(x + unitSize * 0.8f - noteHeadWidth * 0.22f, y + unitSize * 0.25f, x + unitSize * 0.8f - noteHeadWidth * 0.22f, y + unitSize * 0.2f + noteStemLength * 0.55f, mainPaint);
                        if(selected) {
                            iconPaint.setColor(selectedVoiceColor);
                        } else {
                            iconPaint.setColor(normalColor);
                        }
                        canvas.drawText("\uf00d", x, y + unitSize * 0.5f, iconPaint);
                        break;
                    }
                    case 598: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice1Color);
                        }
                        ovalRect.left = x - unitSize * 0.8f - noteHeadWidth * 0.25f;
                        ovalRect.top = y - unitSize * 0.3f - noteHeadHeight * 0.3f;
                        ovalRect.right = x - unitSize * 0.8f + noteHeadWidth * 0.25f;
                        ovalRect.bottom = y - unitSize * 0.3f + noteHeadHeight * 0.3f;
                        canvas.drawOval(ovalRect, mainPaint);
                        canvas.drawLine(x - unitSize * 0.8f + noteHeadWidth * 0.22f, y - unitSize * 0.3f, x - unitSize * 0.8f + noteHeadWidth * 0.22f, y - unitSize * 0.3f - noteStemLength * 0.5f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice2Color);
                        }
                        ovalRect.left = x + unitSize * 0.8f - noteHeadWidth * 0.25f;
                        ovalRect.top = y - unitSize * 0.2f - noteStemLength * 0.5f - noteHeadHeight * 0.3f;
                        ovalRect.right = x + unitSize * 0.8f + noteHeadWidth * 0.25f;
                        ovalRect.bottom = y - unitSize * 0.2f - noteStemLength * 0.5f + noteHeadHeight * 0.3f;
                        canvas.drawOval(ovalRect, mainPaint);
                        canvas.drawLine(x + unitSize * 0.8f - noteHeadWidth * 0.22f, y - unitSize * 0.2f, x + unitSize * 0.8f - noteHeadWidth * 0.22f, y - unitSize * 0.2f - noteStemLength * 0.5f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice3Color);
                        }
                        ovalRect.left = x - unitSize * 0.8f - noteHeadWidth * 0.25f;
                        ovalRect.top = y + unitSize * 1.0f - noteHeadHeight * 0.3f;
                        ovalRect.right = x - unitSize * 0.8f + noteHeadWidth * 0.25f;
                        ovalRect.bottom = y + unitSize * 1.0f + noteHeadHeight * 0.3f;
                        canvas.drawOval(ovalRect, mainPaint);
                        canvas.drawLine(x - unitSize * 0.8f + noteHeadWidth * 0.22f, y + unitSize * 0.25f, x - unitSize * 0.8f + noteHeadWidth * 0.22f, y + unitSize * 0.2f + noteStemLength * 0.5f, mainPaint);
                        if(selected) {
                            mainPaint.setColor(selectedVoiceColor);
                        } else {
                            mainPaint.setColor(voice4Color);
                        }
                        ovalRect.left = x + unitSize * 0.8f - noteHeadWidth * 0.25f;
                        ovalRect.top = y + unitSize * 0.3f - noteHeadHeight * 0.3f;
                        ovalRect.right = x + unitSize * 0.8f + noteHeadWidth * 0.25f;
                        ovalRect.bottom = y + unitSize * 0.3f + noteHeadHeight * 0.3f;
                        canvas.drawOval(ovalRect, mainPaint);
                        canvas.drawLine(x + unitSize * 0.8f - noteHeadWidth * 0.22f, y + unitSize * 0.25f, x + unitSize * 0.8f - noteHeadWidth * 0.22f, y + unitSize * 0.2f + noteStemLength * 0.55f, mainPaint);
                        if(selected) {
                            iconPaint.setColor(selectedVoiceColor);
                        } else {
                            iconPaint.setColor(normalColor);
                        }
                        canvas.drawText("\uf00c", x, y + unitSize * 0.5f, iconPaint);
                        break;
                    }
                }
                break;
            }
            case 995:
            {
                // drawDot's last branch applies to this type, so the dot is a 0.2-unit circle
                // exactly on the center.
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                drawDot(canvas, mainPaint, x, y);
                break;
            }
            case 10100: {
                if (selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                // Key signatures are drawn from fixed layout fields, not the center. drawStaffNote
                // receives padding (0.5 units) as its left x and labelOffsetX (1.5 units) as its
                // starting y. LEFT alignment makes the key name start at the x drawStaffNote gives
                // it. mainPaint keeps that alignment afterwards, and only the branches that call
                // setTextAlign put CENTER back.
                mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mainPaint.setTextSize(unitSize * 1.3f);
                mainPaint.setTextAlign(Paint.Align.LEFT);
                drawStaffNote(canvas, mainPaint, padding, labelOffsetX);
                break;
            }
            case 10199: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                mainPaint.setStyle(Paint.Style.FILL);
                mainPaint.setTextSize(inset*1.4f);
                // Three copies of one glyph at offsets of (-0.7, -0.25), (0, +0.45) and (+0.7,
                // -0.55) units from center.
                canvas.drawText("\ue262", x - unitSize*0.7f, y - unitSize*0.25f, mainPaint);
                canvas.drawText("\ue262", x + unitSize*0.0f, y + unitSize*0.45f, mainPaint);
                canvas.drawText("\ue262", x + unitSize*0.7f, y - unitSize*0.55f, mainPaint);
                break;
            }
            case 10200: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mainPaint.setTextSize(unitSize * 2.8f);
                mainPaint.setTextAlign(Paint.Align.CENTER);
                // Shows one digit: the numerator if positive, else the denominator if positive,
                // else 4, in the same order the setter used to pick valueY. With numerator 0 and
                // denominator 8 it draws 8 at a baseline of 2.3 units. With both at 0, it draws 4
                // at whatever valueY holds.
                canvas.drawText("" + (((TimeSignature) extra).numerator > 0 ? ((TimeSignature) extra).numerator : ((TimeSignature) extra).denominator > 0 ? ((TimeSignature) extra).denominator : 4), valueX, valueY, mainPaint);
                break;
            }
            case 10299:
            {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                mainPaint.setStyle(Paint.Style.FILL);
                mainPaint.setTextSize(inset*1.3f);
                // A fixed 3 over 4, sharing one x, drawn 0.1 units above and 0.98 units below
                // center; extra is not read.
                canvas.drawText("3", x + unitSize*0.0f, y - unitSize*0.1f, mainPaint);
                canvas.drawText("4", x + unitSize*0.0f, y + unitSize*0.98f, mainPaint);
                break;
            }
            case 10310:
            {
                // Values other than the five listed draw nothing. The first two draw single glyphs
                // placed by height, not unitSize: with a height of 30 px the baseline is 10.2 px
                // below center.
                switch ((Integer) extra) {
                    case 10311: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*2.2f);
                        canvas.drawText("\ue030", x, y + height * 0.34f, mainPaint);
                        break;
                    }
                    case 10312: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*2.2f);
                        canvas.drawText("\ue031", x, y + height * 0.34f, mainPaint);
                        break;
                    }
                    case 10314: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        mainPaint.setStyle(Paint.Style.STROKE);
                        mainPaint.setStrokeWidth(thickBarlineWidth*0.8f);
                        canvas.drawLine(x - unitSize*0.19f, y - unitSize*1.2f, x - unitSize*0.19f, y + unitSize*1.2f, mainPaint);

                        mainPaint.setStrokeWidth(thinBarlineWidth*0.8f);
                        canvas.drawLine(x + unitSize*0.04f, y - unitSize*1.2f, x + unitSize*0.04f, y + unitSize*1.2f, mainPaint);

                        mainPaint.setStrokeWidth(defaultStrokeWidth);
                        mainPaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(x + unitSize*0.3f, y - unitSize*0.35f, repeatDotRadius*0.8f, mainPaint);
                        canvas.drawCircle(x + unitSize*0.3f, y + unitSize*0.35f, repeatDotRadius*0.8f, mainPaint);
                        break;
                    }
                    // Mirror image of 10314: thin line on the left, thick line on the right, dots
                    // on the left.
                    case 10315: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        mainPaint.setStyle(Paint.Style.STROKE);
                        mainPaint.setStrokeWidth(thinBarlineWidth*0.8f);
                        canvas.drawLine(x - unitSize*0.04f, y - unitSize*1.2f, x - unitSize*0.04f, y + unitSize*1.2f, mainPaint);

                        mainPaint.setStrokeWidth(thickBarlineWidth*0.8f);
                        canvas.drawLine(x + unitSize*0.19f, y - unitSize*1.2f, x + unitSize*0.19f, y + unitSize*1.2f, mainPaint);

                        mainPaint.setStrokeWidth(defaultStrokeWidth);
                        mainPaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(x - unitSize*0.3f, y - unitSize*0.35f, repeatDotRadius*0.8f, mainPaint);
                        canvas.drawCircle(x - unitSize*0.3f, y + unitSize*0.35f, repeatDotRadius*0.8f, mainPaint);
                        break;
                    }
                    case 10316: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        mainPaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(x - unitSize*0.45f, y - unitSize*0.35f, repeatDotRadius*0.8f, mainPaint);
                        canvas.drawCircle(x - unitSize*0.45f, y + unitSize*0.35f, repeatDotRadius*0.8f, mainPaint);

                        mainPaint.setStyle(Paint.Style.STROKE);
                        mainPaint.setStrokeWidth(thickBarlineWidth*0.8f);
                        canvas.drawLine(x - unitSize*0.145f, y - unitSize*1.2f, x - unitSize*0.145f, y + unitSize*1.2f, mainPaint);
                        canvas.drawLine(x + unitSize*0.145f, y - unitSize*1.2f, x + unitSize*0.145f, y + unitSize*1.2f, mainPaint);

                        mainPaint.setStrokeWidth(defaultStrokeWidth);
                        mainPaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(x + unitSize*0.45f, y - unitSize*0.35f, repeatDotRadius*0.8f, mainPaint);
                        canvas.drawCircle(x + unitSize*0.45f, y + unitSize*0.35f, repeatDotRadius*0.8f, mainPaint);
                        break;
                    }
                }
                break;
            }
            case 10340:
            {
                // This type has no size case in setNotationTypeAndExtra, so it is measured with
                // whatever width and height the view already had. Both values draw the same glyph
                // 1 unit below center, with a different icon 0.5 units below center. When
                // selected, the icon uses selectedVoiceColor, not selectedColor.
                switch ((Integer) extra) {
                    case 10341: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*2.2f);
                        canvas.drawText("\ue032", x, y + unitSize * 1.0f, mainPaint);
                        if(selected) {
                            iconPaint.setColor(selectedVoiceColor);
                        } else {
                            iconPaint.setColor(normalColor);
                        }
                        canvas.drawText("\uf00c", x, y + unitSize * 0.5f, iconPaint);
                        break;
                    }
                    case 10342: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*2.2f);
                        canvas.drawText("\ue032", x, y + unitSize * 1.0f, mainPaint);
                        if(selected) {
                            iconPaint.setColor(selectedVoiceColor);
                        } else {
                            iconPaint.setColor(normalColor);
                        }
                        canvas.drawText("\uf00d", x, y + unitSize * 0.5f, iconPaint);
                        break;
                    }
                }
                break;
            }
            case 10401: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The tempo value is slanted, 1.5 units tall, and centered on half the requested
                // width at subscriptY. A three-character value therefore centers at 1.5 units, the
                // middle of its 3-unit box.
                mainPaint.setTextSkewX(-0.25f);
                mainPaint.setTextSize(unitSize * 1.5f);
                mainPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("" + ((TempoNonMidi) extra).value, width * 0.5f, subscriptY, mainPaint);
                mainPaint.setTextSkewX(0.0f);
                break;
            }
            case 10404: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mainPaint.setTextSize(unitSize * 2.5f);
                mainPaint.setTextAlign(Paint.Align.CENTER);
                // Upright and larger (2.5 units), centered at half of the fixed 5-unit width, on
                // baseline centerY.
                canvas.drawText("" + ((TempoNonMidi) extra).value, width * 0.5f, centerY, mainPaint);
                break;
            }
            case 10405: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                mainPaint.setStyle(Paint.Style.FILL);
                mainPaint.setTextSize(inset*1.6f);
                mainPaint.setTextSkewX(-0.25f);
                // The glyph and the literal text share one drawText call, so they get the same
                // music typeface, a size of inset*1.6 and the same skew.
                canvas.drawText("\ue1d5 = ?", x, y + unitSize * 0.6f, mainPaint);
                mainPaint.setTextSkewX(0.0f);
                break;
            }
            case 10450: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                mainPaint.setStyle(Paint.Style.FILL);
                mainPaint.setTextSize(inset*1.3f);
                // Two lines of literal text, the second in a larger size; extra is not read.
                canvas.drawText("Title", x, y - unitSize * 0.3f, mainPaint);
                mainPaint.setTextSize(inset*1.5f);
                canvas.drawText("= ?", x, y + unitSize * 1.2f, mainPaint);
                break;
            }
            case 10460: {
                // Type 10460 has no size case in the setter. Both values draw the same two text
                // lines. 10462 then strikes them through with two diagonals at double stroke width
                // and restores smallMargin before breaking.
                switch ((Integer) extra) {
                    case 10461: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*1.1f);
                        canvas.drawText("Ly-", x - unitSize * 0.1f, y - unitSize * 0.5f, mainPaint);
                        canvas.drawText("rics", x - unitSize * 0.1f, y + unitSize * 0.9f, mainPaint);
                        break;
                    }
                    case 10462: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*1.1f);
                        canvas.drawText("Ly-", x - unitSize * 0.1f, y - unitSize * 0.5f, mainPaint);
                        canvas.drawText("rics", x - unitSize * 0.1f, y + unitSize * 0.9f, mainPaint);
                        mainPaint.setStyle(Paint.Style.STROKE);
                        mainPaint.setStrokeWidth(smallMargin * 2.0f);
                        canvas.drawLine(x - unitSize * 1.0f, y - unitSize * 1.1f, x + unitSize * 0.7f, y + unitSize * 0.8f, mainPaint);
                        canvas.drawLine(x - unitSize * 1.0f, y + unitSize * 0.8f, x + unitSize * 0.7f, y - unitSize * 1.1f, mainPaint);
                        mainPaint.setStrokeWidth(smallMargin);
                        break;
                    }
                }
                break;
            }
            case 10470: {
                switch ((Integer) extra) {
                    case 10471: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        mainPaint.setStyle(Paint.Style.FILL);
                        // The chord font is needed only for this text. It is switched back to
                        // musicTypeface before the break, because mainPaint is shared.
                        mainPaint.setTypeface(chordTypeface);
                        mainPaint.setTextSize(inset*1.1f);
                        canvas.drawText("G\ue007/B", x, y + unitSize * 0.5f, mainPaint);
                        mainPaint.setTypeface(musicTypeface);
                        break;
                    }
                    case 10472: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        mainPaint.setStyle(Paint.Style.FILL);
                        // Same text as 10471, then crossed out. Both the doubled stroke width and
                        // the chord typeface are restored before the break, since mainPaint
                        // carries them into later draws.
                        mainPaint.setTypeface(chordTypeface);
                        mainPaint.setTextSize(inset*1.1f);
                        canvas.drawText("G\ue007/B", x, y + unitSize * 0.5f, mainPaint);
                        mainPaint.setStyle(Paint.Style.STROKE);
                        mainPaint.setStrokeWidth(smallMargin * 2.0f);
                        canvas.drawLine(x - unitSize * 0.9f, y - unitSize * 0.4f, x + unitSize * 0.9f, y + unitSize * 0.6f, mainPaint);
                        canvas.drawLine(x - unitSize * 0.9f, y + unitSize * 0.6f, x + unitSize * 0.9f, y - unitSize * 0.4f, mainPaint);
                        mainPaint.setStrokeWidth(smallMargin);
                        mainPaint.setTypeface(musicTypeface);
                        break;
                    }
                }
                break;
            }
            case 10502: {
                // The inner case 10502 matches the same value as the outer type, so this type's
                // plain form needs extra equal to 10502, and 10503 draws the crossed form. Any
                // other value draws nothing.
                switch ((Integer) extra) {
                    case 10502: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        mainPaint.setStyle(Paint.Style.STROKE);
                        mainPaint.setStrokeWidth(smallMargin * 2.0f);
                        // The arc starts at 225 degrees and sweeps 90 degrees. With 0 at three
                        // o'clock and angles increasing clockwise, that is the top quarter of an
                        // oval 2 units wide and 2.3 units tall whose top is 0.45 units above
                        // center.
                        canvas.drawArc(new RectF(x - unitSize * 1.0f, y - unitSize * 0.45f, x + unitSize * 1.0f, y + unitSize * 1.85f), 225.0f, 90.0f, false, mainPaint);
                        mainPaint.setStrokeWidth(smallMargin);
                        break;
                    }
                    case 10503: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        mainPaint.setStyle(Paint.Style.STROKE);
                        mainPaint.setStrokeWidth(smallMargin * 2.0f);
                        canvas.drawArc(new RectF(x - unitSize * 1.0f, y - unitSize * 0.45f, x + unitSize * 1.0f, y + unitSize * 1.85f), 225.0f, 90.0f, false, mainPaint);
                        // The cross is 1.2 units wide and 1.6 units tall, centered on the view
                        // center and drawn over the arc.
                        canvas.drawLine(x - unitSize * 0.6f, y - unitSize * 0.8f, x + unitSize * 0.6f, y + unitSize * 0.8f, mainPaint);
                        canvas.drawLine(x - unitSize * 0.6f, y + unitSize * 0.8f, x + unitSize * 0.6f, y - unitSize * 0.8f, mainPaint);
                        mainPaint.setStrokeWidth(smallMargin);
                        break;
                    }
                }
                break;
            }
            case 10602: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                switch ((Integer) extra) {
                    case 10602: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*1.7f);
                        // The five lines come from drawStaffLines, lowered 0.3 units; the text
                        // size set just before does not affect lines.
                        drawStaffLines(canvas, mainPaint, x, y + unitSize * 0.3f);
                        break;
                    }
                    case 10603: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*1.7f);
                        // Its own five lines run from 0.5 units above to 0.7 units below center,
                        // 0.3 units apart. That is tighter than the 0.45-unit spacing in
                        // drawStaffLines.
                        canvas.drawLine(x - unitSize * 1.3f, y - unitSize * 0.5f, x + unitSize * 1.3f, y - unitSize * 0.5f, mainPaint);
                        canvas.drawLine(x - unitSize * 1.3f, y - unitSize * 0.2f, x + unitSize * 1.3f, y - unitSize * 0.2f, mainPaint);
                        canvas.drawLine(x - unitSize * 1.3f, y + unitSize * 0.1f, x + unitSize * 1.3f, y + unitSize * 0.1f, mainPaint);
                        canvas.drawLine(x - unitSize * 1.3f, y + unitSize * 0.4f, x + unitSize * 1.3f, y + unitSize * 0.4f, mainPaint);
                        canvas.drawLine(x - unitSize * 1.3f, y + unitSize * 0.7f, x + unitSize * 1.3f, y + unitSize * 0.7f, mainPaint);
                        mainPaint.setTextSize(inset*0.9f);
                        // The literal label is centered 0.4 units left of center, above the top
                        // line. The two diagonals then cross the band from 1.5 to 0.8 units above
                        // center.
                        canvas.drawText("Flute", x - unitSize * 0.4f, y - unitSize * 0.89f, mainPaint);
                        mainPaint.setStyle(Paint.Style.STROKE);
                        mainPaint.setStrokeWidth(smallMargin * 2.0f);
                        canvas.drawLine(x - unitSize * 1.3f, y - unitSize * 1.5f, x + unitSize * 1.3f, y - unitSize * 0.8f, mainPaint);
                        canvas.drawLine(x - unitSize * 1.3f, y - unitSize * 0.8f, x + unitSize * 1.3f, y - unitSize * 1.5f, mainPaint);
                        mainPaint.setStrokeWidth(smallMargin);
                        break;
                    }
                }
                // falls through to the 10920 icons
            }
            // Reached directly for type 10920 and by fall-through from 10602. The inner switch
            // only handles 10921 to 10924, so for extra 10602 or 10603 this block only recolors
            // iconPaint and draws nothing more.
            case 10920:
            {
                if(selected) {
                    iconPaint.setColor(selectedColor);
                } else {
                    iconPaint.setColor(normalColor);
                }
                switch ((Integer) extra) {
                    case 10921: {
                        canvas.drawText("\uf065", x, y + unitSize * 0.6f, iconPaint);
                        break;
                    }
                    case 10922: {
                        canvas.drawText("\uf066", x, y + unitSize * 0.6f, iconPaint);
                        break;
                    }
                    case 10923: {
                        canvas.drawText("\uf009", x, y + unitSize * 0.6f, iconPaint);
                        break;
                    }
                    case 10924: {
                        // The two stacked icons use 0.6 of labelSize. The size is restored not
                        // here but at the start of the next onDraw.
                        iconPaint.setTextSize(labelSize * 0.6f);
                        canvas.drawText("\uf066", x, y - unitSize * 0.3f, iconPaint);
                        canvas.drawText("\uf065", x, y + unitSize * 0.7f, iconPaint);
                        break;
                    }
                }
                break;
            }
            case 10800: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                // Each known value passes itself to drawSymbol, which holds the value-to-glyph
                // table and sets FILL and a 2.5-unit size. Values outside 10801 to 10808 match no
                // case and draw nothing. The glyph is placed 0.3 units below center.
                switch ((Integer) extra) {
                    case 10801: {
                        drawSymbol(canvas, mainPaint, Integer.valueOf(10801), x, y + unitSize * 0.3f);
                        break;
                    }
                    case 10802: {
                        drawSymbol(canvas, mainPaint, Integer.valueOf(10802), x, y + unitSize * 0.3f);
                        break;
                    }
                    case 10803: {
                        drawSymbol(canvas, mainPaint, Integer.valueOf(10803), x, y + unitSize * 0.3f);
                        break;
                    }
                    case 10804: {
                        drawSymbol(canvas, mainPaint, Integer.valueOf(10804), x, y + unitSize * 0.3f);
                        break;
                    }
                    case 10805: {
                        drawSymbol(canvas, mainPaint, Integer.valueOf(10805), x, y + unitSize * 0.3f);
                        break;
                    }
                    case 10806: {
                        drawSymbol(canvas, mainPaint, Integer.valueOf(10806), x, y + unitSize * 0.3f);
                        break;
                    }
                    case 10807: {
                        drawSymbol(canvas, mainPaint, Integer.valueOf(10807), x, y + unitSize * 0.3f);
                        break;
                    }
                    case 10808: {
                        drawSymbol(canvas, mainPaint, Integer.valueOf(10808), x, y + unitSize * 0.3f);
                        break;
                    }
                }
                break;
            }
            case 10898: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                // Two glyphs offset diagonally by 0.3 units across and 0.5 units up or down. They
                // are crossed out with two diagonals at double stroke width, and the width is
                // restored after.
                mainPaint.setStyle(Paint.Style.FILL);
                mainPaint.setTextSize(inset*1.7f);
                canvas.drawText("\ue520", x - unitSize * 0.3f, y - unitSize * 0.5f, mainPaint);
                canvas.drawText("\ue522", x + unitSize * 0.3f, y + unitSize * 0.5f, mainPaint);
                mainPaint.setStrokeWidth(smallMargin * 2.0f);
                canvas.drawLine(x - unitSize * 0.6f, y - unitSize * 1.0f, x + unitSize * 0.6f, y + unitSize * 0.6f, mainPaint);
                canvas.drawLine(x - unitSize * 0.6f, y + unitSize * 0.6f, x + unitSize * 0.6f, y - unitSize * 1.0f, mainPaint);
                mainPaint.setStrokeWidth(smallMargin);
                break;
            }
            case 10900: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                // Each value draws a single glyph at inset*2.4; only 10901 sits 0.1 rather than
                // 0.2 units below center. Other values draw nothing, although mainPaint is still
                // recolored.
                switch ((Integer) extra) {
                    case 10901: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*2.4f);
                        canvas.drawText("\ue262", x, y + unitSize * 0.1f, mainPaint);
                        break;
                    }
                    case 10902: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*2.4f);
                        canvas.drawText("\ue260", x, y + unitSize * 0.2f, mainPaint);
                        break;
                    }
                    case 10903: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*2.4f);
                        canvas.drawText("\ue261", x, y + unitSize * 0.2f, mainPaint);
                        break;
                    }
                    case 10904: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*2.4f);
                        canvas.drawText("\ue263", x, y + unitSize * 0.2f, mainPaint);
                        break;
                    }
                    case 10905: {
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*2.4f);
                        canvas.drawText("\ue264", x, y + unitSize * 0.2f, mainPaint);
                        break;
                    }
                }
                break;
            }
            case 10930:
            {
                if(selected) {
                    iconPaint.setColor(selectedColor);
                } else {
                    iconPaint.setColor(normalColor);
                }
                // Four single icons at full labelSize, 0.5 units below center; this branch does
                // not use mainPaint.
                switch ((Integer) extra) {
                    case 10931: {
                        canvas.drawText("\uf062", x, y + unitSize * 0.5f, iconPaint);
                        break;
                    }
                    case 10932: {
                        canvas.drawText("\uf063", x, y + unitSize * 0.5f, iconPaint);
                        break;
                    }
                    case 10933: {
                        canvas.drawText("\uf060", x, y + unitSize * 0.5f, iconPaint);
                        break;
                    }
                    case 10934: {
                        canvas.drawText("\uf061", x, y + unitSize * 0.5f, iconPaint);
                        break;
                    }
                }
                break;
            }
            case 10940: {
                if(selected) {
                    iconPaint.setColor(selectedColor);
                } else {
                    iconPaint.setColor(normalColor);
                }
                // 10941 to 10943 draw full-size single icons, and the other three use 0.6 of
                // labelSize with two stacked parts. Only iconPaint is recolored, so mainPaint
                // keeps the black set before the switch, and the lines of 10946 are drawn in
                // black.
                switch ((Integer) extra) {
                    case 10941: {
                        canvas.drawText("\uf04b", x, y + unitSize * 0.6f, iconPaint);
                        break;
                    }
                    case 10942: {
                        canvas.drawText("\uf04d", x, y + unitSize * 0.6f, iconPaint);
                        break;
                    }
                    case 10943: {
                        canvas.drawText("\uf04c", x, y + unitSize * 0.6f, iconPaint);
                        break;
                    }
                    case 10944: {
                        iconPaint.setTextSize(labelSize * 0.6f);
                        canvas.drawText("\uf04b", x, y - unitSize * 0.2f, iconPaint);
                        canvas.drawText("\uf061", x, y + unitSize * 1.0f, iconPaint);
                        break;
                    }
                    case 10945: {
                        iconPaint.setTextSize(labelSize * 0.6f);
                        iconPaint.setStyle(Paint.Style.FILL);
                        canvas.drawText("\uf026", x, y - unitSize * 0.2f, iconPaint);
                        canvas.drawText("\uf028", x, y + unitSize * 1.0f, iconPaint);
                        break;
                    }
                    case 10946: {
                        iconPaint.setTextSize(labelSize * 0.6f);
                        canvas.drawText("\uf04b", x, y - unitSize * 0.2f, iconPaint);
                        mainPaint.setStyle(Paint.Style.FILL);

                        mainPaint.setStrokeWidth(smallMargin * 0.5f);
                        canvas.drawLine(x - unitSize * 1.3f, y + unitSize * 0.1f, x + unitSize * 1.3f, y + unitSize * 0.1f, mainPaint);
                        canvas.drawLine(x - unitSize * 1.3f, y + unitSize * 0.35f, x + unitSize * 1.3f, y + unitSize * 0.35f, mainPaint);
                        canvas.drawLine(x - unitSize * 1.3f, y + unitSize * 0.60f, x + unitSize * 1.3f, y + unitSize * 0.60f, mainPaint);
                        canvas.drawLine(x - unitSize * 1.3f, y + unitSize * 0.85f, x + unitSize * 1.3f, y + unitSize * 0.85f, mainPaint);
                        canvas.drawLine(x - unitSize * 1.3f, y + unitSize * 1.10f, x + unitSize * 1.3f, y + unitSize * 1.10f, mainPaint);
                        mainPaint.setStrokeWidth(smallMargin);

                        // Two small icons sit on the lines, 0.7 units either side of center.
                        canvas.drawText("\uf061", x - unitSize * 0.7f, y + unitSize * 1.0f, iconPaint);
                        canvas.drawText("\uf061", x + unitSize * 0.7f, y + unitSize * 1.0f, iconPaint);
                        break;
                    }
                }
                break;
            }
            case 10950: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                    iconPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                    iconPaint.setColor(normalColor);
                }
                // 10952 draws the same icon as 10951, 0.1 units higher, and adds literal dots in
                // mainPaint 1.2 units below center.
                switch ((Integer) extra) {
                    case 10951: {
                        canvas.drawText("\uf0c7", x, y + unitSize * 0.6f, iconPaint);
                        break;
                    }
                    case 10952: {
                        canvas.drawText("\uf0c7", x, y + unitSize * 0.5f, iconPaint);
                        mainPaint.setStyle(Paint.Style.FILL);
                        mainPaint.setTextSize(inset*1.7f);
                        canvas.drawText("...", x, y + unitSize * 1.2f, mainPaint);
                        break;
                    }
                    case 10953: {
                        canvas.drawText("\uf03e", x, y + unitSize * 0.6f, iconPaint);
                        break;
                    }
                }
                break;
            }
            case 10955: {
                if(selected) {
                    iconPaint.setColor(selectedColor);
                } else {
                    iconPaint.setColor(normalColor);
                }
                switch ((Integer) extra) {
                    case 10956: {
                        // Draws the first icon as a translucent outline (alpha 170, STROKE at 1.2
                        // smallMargin), then a second icon over it at full alpha with a heavier
                        // stroke. Alpha returns to 255 between the two, so only the first is
                        // translucent. Style and stroke width then go back to FILL and
                        // smallMargin.
                        iconPaint.setAlpha(170);
                        iconPaint.setStyle(Paint.Style.STROKE);
                        iconPaint.setStrokeWidth(smallMargin * 1.2f);
                        canvas.drawText("\uf0c7", x, y + unitSize * 0.6f, iconPaint);
                        iconPaint.setAlpha(255);
                        iconPaint.setStrokeWidth(smallMargin * 1.6f);
                        canvas.drawText("\uf0ee", x, y + unitSize * 0.6f, iconPaint);
                        iconPaint.setStyle(Paint.Style.FILL);
                        iconPaint.setStrokeWidth(smallMargin);
                        break;
                    }
                    case 10957: {
                        iconPaint.setAlpha(170);
                        iconPaint.setStyle(Paint.Style.STROKE);
                        iconPaint.setStrokeWidth(smallMargin * 1.2f);
                        canvas.drawText("\uf03e", x, y + unitSize * 0.6f, iconPaint);
                        iconPaint.setAlpha(255);
                        iconPaint.setStrokeWidth(smallMargin * 1.6f);
                        canvas.drawText("\uf0ee", x, y + unitSize * 0.6f, iconPaint);
                        iconPaint.setStyle(Paint.Style.FILL);
                        iconPaint.setStrokeWidth(smallMargin);
                        break;
                    }
                }
                break;
            }
            case 10960: {
                if(selected) {
                    iconPaint.setColor(selectedColor);
                } else {
                    iconPaint.setColor(normalColor);
                }
                canvas.drawText("\uf014", x, y + unitSize * 0.6f, iconPaint);
                break;
            }
            case 10965: {
                switch ((Integer) extra) {
                    case 10966: {
                        if(selected) {
                            iconPaint.setColor(selectedColor);
                        } else {
                            iconPaint.setColor(normalColor);
                        }
                        canvas.drawText("\uf0e2", x, y + unitSize * 0.6f, iconPaint);
                        break;
                    }
                    case 10967: {
                        if(selected) {
                            iconPaint.setColor(selectedColor);
                        } else {
                            iconPaint.setColor(normalColor);
                        }
                        canvas.drawText("\uf01e", x, y + unitSize * 0.6f, iconPaint);
                        break;
                    }
                }
                break;
            }
            case 10970: {
                if(selected) {
                    iconPaint.setColor(selectedColor);
                } else {
                    iconPaint.setColor(normalColor);
                }
                // Placed 0.8 units below center, lower than the 0.6 used by most single icons.
                canvas.drawText("\uf1b8", x, y + unitSize * 0.8f, iconPaint);
                break;
            }
            case 10971:
            {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                    iconPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                    iconPaint.setColor(normalColor);
                }
                // A full-size icon, with a second icon drawn over it at 0.7 of labelSize and 0.25
                // units higher; labelSize is put back immediately.
                canvas.drawText("\uf185", x, y + unitSize * 0.6f, iconPaint);
                iconPaint.setTextSize(labelSize * 0.7f);
                canvas.drawText("\uf00d", x, y + unitSize * 0.35f, iconPaint);
                iconPaint.setTextSize(labelSize);
                break;
            }
            case 10980: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                    iconPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                    iconPaint.setColor(normalColor);
                }
                mainPaint.setStyle(Paint.Style.FILL);
                mainPaint.setTextSize(inset*1.6f);
                // Two copies of one music glyph, 1.1 units left and 1.0 units right of center,
                // with a half-size arrow icon between them. The repeated style and size calls
                // before the second glyph set the same values as for the first.
                canvas.drawText("\ue1d5", x - unitSize * 1.1f, y + unitSize * 0.45f, mainPaint);
                iconPaint.setTextSize(labelSize * 0.5f);
                canvas.drawText("\uf061", x, y + unitSize * 0.45f, iconPaint);
                iconPaint.setTextSize(labelSize);
                mainPaint.setStyle(Paint.Style.FILL);
                mainPaint.setTextSize(inset*1.6f);
                canvas.drawText("\ue1d5", x + unitSize * 1.0f, y + unitSize * 0.45f, mainPaint);
                break;
            }
            case 10981: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                    iconPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                    iconPaint.setColor(normalColor);
                }
                mainPaint.setStyle(Paint.Style.FILL);
                mainPaint.setTextSize(inset*1.4f);
                // Five lines from drawStaffLines, lowered 0.3 units, with an icon 0.45 units below
                // center over them; the text size set first applies to no text here.
                drawStaffLines(canvas, mainPaint, x, y + unitSize * 0.3f);
                canvas.drawText("\uf175", x, y + unitSize * 0.45f, iconPaint);
                break;
            }
            case 10985: {
                if(selected) {
                    iconPaint.setColor(selectedColor);
                } else {
                    iconPaint.setColor(normalColor);
                }
                canvas.drawText("\uf015", x, y + unitSize * 0.6f, iconPaint);
                break;
            }
            case 10990: {
                switch ((Integer) extra) {
                    case 10991: {
                        if (selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        drawFretboard(canvas, mainPaint, x, y+unitSize*0.4f);

                        // The icon is drawn in accentColor at 1.2 times labelSize in this branch
                        // whatever selected is, and the size goes back to labelSize after. In
                        // 10992, the selection color given to iconPaint is replaced by accentColor
                        // before any icon is drawn.
                        iconPaint.setColor(accentColor);
                        iconPaint.setTextSize(labelSize*1.2f);
                        canvas.drawText("\uf00c", x, y + unitSize * 0.75f, iconPaint);
                        iconPaint.setTextSize(labelSize);
                        break;
                    }
                    case 10992:
                    {
                        if (selected) {
                            mainPaint.setColor(selectedColor);
                            iconPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                            iconPaint.setColor(normalColor);
                        }
                        drawFretboard(canvas, mainPaint, x, y+unitSize*0.4f);

                        iconPaint.setColor(accentColor);
                        iconPaint.setTextSize(labelSize*1.2f);
                        canvas.drawText("\uf00d", x, y + unitSize * 0.75f, iconPaint);
                        iconPaint.setTextSize(labelSize);
                        break;
                    }
                }
                break;
            }
            case 10993: {
                switch ((Integer) extra) {
                    case 10994: {
                        if (selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        drawFretboard(canvas, mainPaint, x, y+unitSize*0.4f);

                        // Slanted accent-colored text at inset*0.9 on two lines. This replaces the
                        // inset*0.37 text size that drawFretboard leaves on mainPaint.
                        mainPaint.setTextSize(inset * 0.9f);
                        mainPaint.setTextSkewX(-0.25f);
                        mainPaint.setColor(accentColor);
                        canvas.drawText("1, 2,", x + unitSize * 0.1f, y - unitSize * 0.19f, mainPaint);
                        canvas.drawText("3...", x + unitSize * 0.1f, y + unitSize * 0.81f, mainPaint);
                        mainPaint.setTextSkewX(0.0f);
                        break;
                    }
                    case 10995: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        drawFretboard(canvas, mainPaint, x, y+unitSize*0.4f);

                        // A half-size arrow icon above center and a slanted digit below it, both
                        // in accentColor; 10996 shifts its arrow 0.3 units right and uses another
                        // digit. iconPaint's size returns to labelSize at the end.
                        iconPaint.setColor(accentColor);
                        iconPaint.setTextSize(labelSize*0.5f);
                        canvas.drawText("\uf060", x, y - unitSize * 0.2f, iconPaint);

                        mainPaint.setColor(accentColor);
                        mainPaint.setTextSize(inset * 0.9f);
                        mainPaint.setTextSkewX(-0.25f);
                        canvas.drawText("3", x + unitSize * 0.1f, y + unitSize * 0.81f, mainPaint);
                        mainPaint.setTextSkewX(0.0f);
                        iconPaint.setTextSize(labelSize);
                        break;
                    }
                    case 10996: {
                        if(selected) {
                            mainPaint.setColor(selectedColor);
                        } else {
                            mainPaint.setColor(normalColor);
                        }
                        drawFretboard(canvas, mainPaint, x, y+unitSize*0.4f);

                        iconPaint.setColor(accentColor);
                        iconPaint.setTextSize(labelSize*0.5f);
                        canvas.drawText("\uf061", x + unitSize * 0.3f, y - unitSize * 0.2f, iconPaint);

                        mainPaint.setColor(accentColor);
                        mainPaint.setTextSize(inset * 0.9f);
                        mainPaint.setTextSkewX(-0.25f);
                        canvas.drawText("5", x + unitSize * 0.1f, y + unitSize * 0.81f, mainPaint);
                        mainPaint.setTextSkewX(0.0f);
                        iconPaint.setTextSize(labelSize);

                        break;
                    }
                }
                break;
            }
            case 10997: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                drawFretboard(canvas, mainPaint, x, y+unitSize*0.4f);

                // Two double-headed arrows in accentColor at 1.5 times smallMargin. One is
                // horizontal, 0.5 units above center, from x-0.45 to x+0.85 units. The other is
                // vertical at x+0.2 units, from 0.05 to 0.85 units below center. Each head is two
                // short strokes angled back from the tip.
                mainPaint.setColor(accentColor);
                mainPaint.setStrokeWidth(smallMargin * 1.5f);
                canvas.drawLine(x - unitSize * 0.45f, y - unitSize * 0.5f, x + unitSize * 0.85f, y - unitSize * 0.5f, mainPaint);
                canvas.drawLine(x - unitSize * 0.45f, y - unitSize * 0.5f, x - unitSize * 0.25f, y - unitSize * 0.7f, mainPaint);
                canvas.drawLine(x - unitSize * 0.45f, y - unitSize * 0.5f, x - unitSize * 0.25f, y - unitSize * 0.3f, mainPaint);
                canvas.drawLine(x + unitSize * 0.85f, y - unitSize * 0.5f, x + unitSize * 0.65f, y - unitSize * 0.7f, mainPaint);
                canvas.drawLine(x + unitSize * 0.85f, y - unitSize * 0.5f, x + unitSize * 0.65f, y - unitSize * 0.3f, mainPaint);

                canvas.drawLine(x + unitSize * 0.2f, y + unitSize * 0.05f, x + unitSize * 0.2f, y + unitSize * 0.85f, mainPaint);
                canvas.drawLine(x + unitSize * 0.2f, y + unitSize * 0.05f, x - unitSize * 0.0f, y + unitSize * 0.35f, mainPaint);
                canvas.drawLine(x + unitSize * 0.2f, y + unitSize * 0.05f, x + unitSize * 0.4f, y + unitSize * 0.35f, mainPaint);

                canvas.drawLine(x + unitSize * 0.2f, y + unitSize * 0.85f, x - unitSize * 0.0f, y + unitSize * 0.65f, mainPaint);
                canvas.drawLine(x + unitSize * 0.2f, y + unitSize * 0.85f, x + unitSize * 0.4f, y + unitSize * 0.65f, mainPaint);
                mainPaint.setStrokeWidth(smallMargin);
                break;
            }
            case 10998: {
                if(selected) {
                    mainPaint.setColor(selectedColor);
                } else {
                    mainPaint.setColor(normalColor);
                }
                drawFretboard(canvas, mainPaint, x, y+unitSize*0.4f);

                mainPaint.setColor(accentColor);
                iconPaint.setColor(accentColor);
                // The icon is scaled to 0.83 of labelSize and drawn with a thin stroke of 0.3
                // smallMargin. The stroke width is restored here, but the size waits for the reset
                // at the next onDraw.
                iconPaint.setTextSize(labelSize*0.83f);
                iconPaint.setStrokeWidth(smallMargin * 0.3f);
                canvas.drawText("\uf02f", x, y + unitSize * 0.56f, iconPaint);
                iconPaint.setStrokeWidth(smallMargin);
                break;
            }
        }
        // Returns mainPaint to the same black set before the switch, so the paint ends each draw
        // in a known color; its other settings stay as the branch left them.
        mainPaint.setColor(Color.BLACK);
        // The text view then draws its own content, so any text set on this view appears over the
        // picture.
        super.onDraw(canvas);
    }

    /**
     * Maps a symbol id from 10801 to 10808 to its glyph and draws it at (x, y) in FILL style at
     * 2.5 units. An unknown id leaves the text empty, so drawText draws nothing. The paint keeps
     * the new style and size after return. symbolId is unboxed for each comparison, so a null id
     * throws NullPointerException.
     */
    private void drawSymbol(Canvas canvas, Paint paint, Integer symbolId, float x, float y) {
        String text = "";
        if(symbolId.intValue()==10801) {
            text = "\ue530";
        } else if(symbolId.intValue()==10802) {
            text = "\ue52f";
        } else if(symbolId.intValue()==10803) {
            text = "\ue522";
        } else if(symbolId.intValue()==10804) {
            text = "\ue52d";
        } else if(symbolId.intValue()==10805) {
            text = "\ue52c";
        } else if(symbolId.intValue()==10806) {
            text = "\ue520";
        } else if(symbolId.intValue()==10807) {
            text = "\ue52b";
        } else if(symbolId.intValue()==10808) {
            text = "\ue52a";
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(unitSize*2.5f);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Draws the key shapes for the KeySignatureNonMidi in extra, starting at (x, y), then the
     * key's display name. Negative keys draw a stem with a right half-arc; positive keys draw two
     * stems crossed by two slanted bars. Shape n, counting from 1, sits at x + (n-1)*0.9 units
     * with its own vertical offset. Only the cases -1, 0 and 1 draw the name and break, so keys
     * from -7 to 7 end with the name and other keys draw nothing.
     */
    private void drawStaffNote(Canvas canvas, Paint mainPaint, float x, float y) {
        // Horizontal step between shapes; the same 0.9 units the setter uses as keyWidth, so
        // drawing and measured width stay in step.
        float size = 0.9f * unitSize;
        float stemLength = 0.6f * unitSize;
        float stemLengthDown = 0.6f * unitSize;

        float fullStemLength = 0.7f * unitSize;
        float fullStemLengthDown = 0.5f * unitSize;

        // doubleStemSpace separates the two stems of a positive-key shape. Each slanted bar runs
        // from 0.2 units left of the first stem to 0.5 units right of it, rising 0.2 units: the
        // upper bar from 0.25 to 0.45 units above the shape center, the lower one from 0.45 to
        // 0.25 units below it.
        float doubleStemSpace = 0.3f * unitSize;
        float doubleStemSpace2 = 0.2f * unitSize;
        float flagLength1 = 0.5f * unitSize;
        float flagLength2 = 0.25f * unitSize;
        float flagLength3 = 0.45f * unitSize;
        float flagLength4 = 0.45f * unitSize;
        float flagLength5 = 0.25f * unitSize;

        // Used by negative-key shapes. Each stem runs from 0.75 units above to 0.4 units below a
        // point 0.2 units above its row offset. Its half-arc is 0.8 units wide and 0.7 units tall
        // around that point.
        float flatOffsetY = -(0.2f * unitSize);
        float stemLengthHigher = 0.75f * unitSize;
        float stemLengthDownHigher = 0.4f * unitSize;

        float matchStemBase1 = 0.35f * unitSize;
        float matchStemBase2 = 0.35f * unitSize;

        KeySignatureNonMidi keySig = (KeySignatureNonMidi)extra;
        int key = keySig.key;
        float keyHeight = 0;
        // Negative keys start higher by 0.35 units truncated to whole pixels. With unitSize 10, y
        // goes from 15 to 12 px, so key -1 centers its shape at 12 - 2 + 20 = 30 px, with its stem
        // from 22.5 to 34 px.
        if(key<0) {
            keyHeight = (int)(0.35f * unitSize);
            y -= keyHeight;
        }
        // each case falls through, so all lower accidentals are drawn too
        switch (key) {
            // The vertical offsets for shapes 1 to 7 are 2.0, 0.5, 2.5, 1.0, 3.0, 1.5 and 3.5
            // units below the adjusted y. Each case draws its own shape before falling into the
            // next one down.
            case -7: {
                canvas.drawLine(x + 6.0f*size, y + flatOffsetY - stemLengthHigher + 3.5f*unitSize, x + 6.0f*size, y + flatOffsetY + stemLengthDownHigher + 3.5f*unitSize, mainPaint);
                // The arc is stroked, so the style is switched for it. It is then set back to
                // FILL_AND_STROKE, the style the 10100 branch gave the paint, before the next
                // stem. Sweeping 180 degrees from 270 draws the right half of the oval.
                mainPaint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(new RectF(x + 6.0f*size - 0.4f*unitSize, y + flatOffsetY + 3.5f*unitSize - matchStemBase1, x + 6.0f*size + 0.4f*unitSize, y + flatOffsetY + 3.5f*unitSize + matchStemBase2), 270.0f, 180.0f, false, mainPaint);
                mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            case -6: {
                canvas.drawLine(x + 5.0f*size, y + flatOffsetY - stemLengthHigher + 1.5f*unitSize, x + 5.0f*size, y + flatOffsetY + stemLengthDownHigher + 1.5f*unitSize, mainPaint);
                mainPaint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(new RectF(x + 5.0f*size - 0.4f*unitSize, y + flatOffsetY + 1.5f*unitSize - matchStemBase1, x + 5.0f*size + 0.4f*unitSize, y + flatOffsetY + 1.5f*unitSize + matchStemBase2), 270.0f, 180.0f, false, mainPaint);
                mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            case -5: {
                canvas.drawLine(x + 4.0f*size, y + flatOffsetY - stemLengthHigher + 3.0f*unitSize, x + 4.0f*size, y + flatOffsetY + stemLengthDownHigher + 3.0f*unitSize, mainPaint);
                mainPaint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(new RectF(x + 4.0f*size - 0.4f*unitSize, y + flatOffsetY + 3.0f*unitSize - matchStemBase1, x + 4.0f*size + 0.4f*unitSize, y + flatOffsetY + 3.0f*unitSize + matchStemBase2), 270.0f, 180.0f, false, mainPaint);
                mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            case -4: {
                canvas.drawLine(x + 3.0f*size, y + flatOffsetY - stemLengthHigher + 1.0f*unitSize, x + 3.0f*size, y + flatOffsetY + stemLengthDownHigher + 1.0f*unitSize, mainPaint);
                mainPaint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(new RectF(x + 3.0f*size - 0.4f*unitSize, y + flatOffsetY + 1.0f*unitSize - matchStemBase1, x + 3.0f*size + 0.4f*unitSize, y + flatOffsetY + 1.0f*unitSize + matchStemBase2), 270.0f, 180.0f, false, mainPaint);
                mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            case -3: {
                canvas.drawLine(x + 2.0f*size, y + flatOffsetY - stemLengthHigher + 2.5f*unitSize, x + 2.0f*size, y + flatOffsetY + stemLengthDownHigher + 2.5f*unitSize, mainPaint);
                mainPaint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(new RectF(x + 2.0f*size - 0.4f*unitSize, y + flatOffsetY + 2.5f*unitSize - matchStemBase1, x + 2.0f*size + 0.4f*unitSize, y + flatOffsetY + 2.5f*unitSize + matchStemBase2), 270.0f, 180.0f, false, mainPaint);
                mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            case -2: {
                canvas.drawLine(x + size, y + flatOffsetY - stemLengthHigher + 0.5f*unitSize, x + size, y + flatOffsetY + stemLengthDownHigher + 0.5f*unitSize, mainPaint);
                mainPaint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(new RectF(x + size - 0.4f*unitSize, y + flatOffsetY + 0.5f*unitSize - matchStemBase1, x + size + 0.4f*unitSize, y + flatOffsetY + 0.5f*unitSize + matchStemBase2), 270.0f, 180.0f, false, mainPaint);
                mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            case -1: {
                canvas.drawLine(x, y + flatOffsetY - stemLengthHigher + 2.0f*unitSize, x, y + flatOffsetY + stemLengthDownHigher + 2.0f*unitSize, mainPaint);
                mainPaint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(new RectF(x - 0.4f*unitSize, y + flatOffsetY + 2.0f*unitSize - matchStemBase1, x + 0.4f*unitSize, y + flatOffsetY + 2.0f*unitSize + matchStemBase2), 270.0f, 180.0f, false, mainPaint);
                mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The name's x is absolute: (|key| + 1) shape widths from the view's left edge,
                // not from x. With unitSize 10 and key -3, it starts at 36 px on baseline
                // textBaseline, which the negative-key shift does not move.
                canvas.drawText(keySig.displayName, (Math.abs(key) + 1) * size, textBaseline, mainPaint);
                break;
            }
            case 0: {
                // With key 0 no shape is drawn and the name starts at 1.5 shape widths, 13.5 px
                // with unitSize 10.
                canvas.drawText(keySig.displayName, (key + 1.5f) * size, textBaseline, mainPaint);
                break;
            }
            // Positive offsets for shapes 1 to 7 are 0, 1.5, -0.5, 1.0, 2.5, 0.5 and 2.0 units. No
            // y shift is applied first, so shape 1 is centered on the y passed in.
            case 7: {
                canvas.drawLine(x + 6.0f*size, y - stemLength + 2.0f*unitSize, x + 6.0f*size, y + stemLengthDown + 2.0f*unitSize, mainPaint);
                canvas.drawLine(x + 6.0f*size + doubleStemSpace, y - fullStemLength + 2.0f*unitSize, x + 6.0f*size + doubleStemSpace, y + fullStemLengthDown + 2.0f*unitSize, mainPaint);
                canvas.drawLine(x + 6.0f*size - doubleStemSpace2, y - flagLength2 + 2.0f*unitSize, x + 6.0f*size + flagLength1, y - flagLength3 + 2.0f*unitSize, mainPaint);
                canvas.drawLine(x + 6.0f*size - doubleStemSpace2, y + flagLength4 + 2.0f*unitSize, x + 6.0f*size + flagLength1, y + flagLength5 + 2.0f*unitSize, mainPaint);
            }
            case 6: {
                canvas.drawLine(x + 5.0f*size, y - stemLength + 0.5f*unitSize, x + 5.0f*size, y + stemLengthDown + 0.5f*unitSize, mainPaint);
                canvas.drawLine(x + 5.0f*size + doubleStemSpace, y - fullStemLength + 0.5f*unitSize, x + 5.0f*size + doubleStemSpace, y + fullStemLengthDown + 0.5f*unitSize, mainPaint);
                canvas.drawLine(x + 5.0f*size - doubleStemSpace2, y - flagLength2 + 0.5f*unitSize, x + 5.0f*size + flagLength1, y - flagLength3 + 0.5f*unitSize, mainPaint);
                canvas.drawLine(x + 5.0f*size - doubleStemSpace2, y + flagLength4 + 0.5f*unitSize, x + 5.0f*size + flagLength1, y + flagLength5 + 0.5f*unitSize, mainPaint);
            }
            case 5: {
                canvas.drawLine(x + 4.0f*size, y - stemLength + 2.5f*unitSize, x + 4.0f*size, y + stemLengthDown + 2.5f*unitSize, mainPaint);
                canvas.drawLine(x + 4.0f*size + doubleStemSpace, y - fullStemLength + 2.5f*unitSize, x + 4.0f*size + doubleStemSpace, y + fullStemLengthDown + 2.5f*unitSize, mainPaint);
                canvas.drawLine(x + 4.0f*size - doubleStemSpace2, y - flagLength2 + 2.5f*unitSize, x + 4.0f*size + flagLength1, y - flagLength3 + 2.5f*unitSize, mainPaint);
                canvas.drawLine(x + 4.0f*size - doubleStemSpace2, y + flagLength4 + 2.5f*unitSize, x + 4.0f*size + flagLength1, y + flagLength5 + 2.5f*unitSize, mainPaint);
            }
            case 4: {
                canvas.drawLine(x + 3.0f*size, y - stemLength + 1.0f*unitSize, x + 3.0f*size, y + stemLengthDown + 1.0f*unitSize, mainPaint);
                canvas.drawLine(x + 3.0f*size + doubleStemSpace, y - fullStemLength + 1.0f*unitSize, x + 3.0f*size + doubleStemSpace, y + fullStemLengthDown + 1.0f*unitSize, mainPaint);
                canvas.drawLine(x + 3.0f*size - doubleStemSpace2, y - flagLength2 + 1.0f*unitSize, x + 3.0f*size + flagLength1, y - flagLength3 + 1.0f*unitSize, mainPaint);
                canvas.drawLine(x + 3.0f*size - doubleStemSpace2, y + flagLength4 + 1.0f*unitSize, x + 3.0f*size + flagLength1, y + flagLength5 + 1.0f*unitSize, mainPaint);
            }
            case 3: {
                canvas.drawLine(x + 2.0f*size, y - stemLength - 0.5f*unitSize, x + 2.0f*size, y + stemLengthDown - 0.5f*unitSize, mainPaint);
                canvas.drawLine(x + 2.0f*size + doubleStemSpace, y - fullStemLength - 0.5f*unitSize, x + 2.0f*size + doubleStemSpace, y + fullStemLengthDown - 0.5f*unitSize, mainPaint);
                canvas.drawLine(x + 2.0f*size - doubleStemSpace2, y - flagLength2 - 0.5f*unitSize, x + 2.0f*size + flagLength1, y - flagLength3 - 0.5f*unitSize, mainPaint);
                canvas.drawLine(x + 2.0f*size - doubleStemSpace2, y + flagLength4 - 0.5f*unitSize, x + 2.0f*size + flagLength1, y + flagLength5 - 0.5f*unitSize, mainPaint);
            }
            case 2: {
                canvas.drawLine(x + size, y - stemLength + 1.5f*unitSize, x + size, y + stemLengthDown + 1.5f*unitSize, mainPaint);
                canvas.drawLine(x + size + doubleStemSpace, y - fullStemLength + 1.5f*unitSize, x + size + doubleStemSpace, y + fullStemLengthDown + 1.5f*unitSize, mainPaint);
                canvas.drawLine(x + size - doubleStemSpace2, y - flagLength2 + 1.5f*unitSize, x + size + flagLength1, y - flagLength3 + 1.5f*unitSize, mainPaint);
                canvas.drawLine(x + size - doubleStemSpace2, y + flagLength4 + 1.5f*unitSize, x + size + flagLength1, y + flagLength5 + 1.5f*unitSize, mainPaint);
            }
            case 1: {
                // The first stem runs 0.6 units each way. The second, 0.3 units to the right, is
                // shifted up, from 0.7 units above to 0.5 units below.
                canvas.drawLine(x, y - stemLength, x, y + stemLengthDown, mainPaint);
                canvas.drawLine(x + doubleStemSpace, y - fullStemLength, x + doubleStemSpace, y + fullStemLengthDown, mainPaint);
                canvas.drawLine(x - doubleStemSpace2, y - flagLength2, x + flagLength1, y - flagLength3, mainPaint);
                canvas.drawLine(x - doubleStemSpace2, y + flagLength4, x + flagLength1, y + flagLength5, mainPaint);
                // Name at (key + 1) shape widths from the left edge, measured from the view, not
                // from x; key 3 gives 36 px with unitSize 10.
                canvas.drawText(keySig.displayName, (key + 1) * size, textBaseline, mainPaint);
                break;
            }
        }
    }

    /**
     * Draws a filled dot whose placement depends on notationType. For type 0 it sits 0.55 of
     * dotOffsetX right of the point and 0.3 of height below it; type 500 puts it half a unit lower
     * still. Any other type gets a larger 0.2-unit dot on the given point. With unitSize 10 and
     * type 0 (height 32), the 1.5 px dot is centered at (x + 6.875, y + 9.6). The paint is left in
     * FILL style.
     */
    private void drawDot(Canvas canvas, Paint paint, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        if(notationType==0) {
            canvas.drawCircle(x + dotOffsetX*0.55f, y + height * 0.3f, unitSize * 0.15f, paint);
        } else if(notationType==500) {
            canvas.drawCircle(x + dotOffsetX*0.55f, y + height * 0.3f + unitSize * 0.5f, unitSize * 0.15f, paint);
        } else {
            canvas.drawCircle(x, y, unitSize * 0.2f, paint);
        }
    }

    private void drawStaffLines(Canvas canvas, Paint mainPaint, float x, float y) {
        canvas.drawLine(x - unitSize * 1.3f, y - unitSize * 1.4f, x + unitSize * 1.3f, y - unitSize * 1.4f, mainPaint);
        canvas.drawLine(x - unitSize * 1.3f, y - unitSize * 0.95f, x + unitSize * 1.3f, y - unitSize * 0.95f, mainPaint);
        canvas.drawLine(x - unitSize * 1.3f, y - unitSize * 0.5f, x + unitSize * 1.3f, y - unitSize * 0.50f, mainPaint);
        canvas.drawLine(x - unitSize * 1.3f, y - unitSize * 0.05f, x + unitSize * 1.3f, y - unitSize * 0.05f, mainPaint);
        canvas.drawLine(x - unitSize * 1.3f, y + unitSize * 0.4f, x + unitSize * 1.3f, y + unitSize * 0.4f, mainPaint);
    }

    /**
     * Draws an outline 2.6 units wide, from 1.8 units above y to 1 unit below it. Its top-right
     * corner is cut diagonally, with a small triangle marking the cut. Three wider crossbars 1
     * unit apart and two small glyphs at the left follow. The stroke width is left at smallMargin
     * and the text size at inset*0.37, which the callers that draw text replace.
     */
    private void drawFretboard(Canvas canvas, Paint mainPaint, float x, float y) {
        mainPaint.setStrokeWidth(smallMargin);
        canvas.drawLine(x - unitSize * 1.3f, y - unitSize * 1.8f, x + unitSize * 1.0f, y - unitSize * 1.8f, mainPaint);
        canvas.drawLine(x - unitSize * 1.3f, y - unitSize * 1.8f, x - unitSize * 1.3f, y + unitSize * 1.0f, mainPaint);
        canvas.drawLine(x - unitSize * 1.3f, y + unitSize * 1.0f, x + unitSize * 1.3f, y + unitSize * 1.0f, mainPaint);
        canvas.drawLine(x + unitSize * 1.3f, y - unitSize * 1.5f, x + unitSize * 1.3f, y + unitSize * 1.0f, mainPaint);
        canvas.drawLine(x + unitSize * 1.0f, y - unitSize * 1.8f, x + unitSize * 1.3f, y - unitSize * 1.5f, mainPaint);
        canvas.drawLine(x + unitSize * 1.0f, y - unitSize * 1.8f, x + unitSize * 1.0f, y - unitSize * 1.5f, mainPaint);
        canvas.drawLine(x + unitSize * 1.0f, y - unitSize * 1.5f, x + unitSize * 1.3f, y - unitSize * 1.5f, mainPaint);
        // The crossbars use largeMargin as their stroke width, and the width goes back to
        // smallMargin right after, before the glyphs.
        mainPaint.setStrokeWidth(largeMargin);
        canvas.drawLine(x - unitSize * 0.95f, y - unitSize * 1.4f, x + unitSize * 0.95f, y - unitSize * 1.4f, mainPaint);
        canvas.drawLine(x - unitSize * 0.95f, y - unitSize * 0.4f, x + unitSize * 0.95f, y - unitSize * 0.40f, mainPaint);
        canvas.drawLine(x - unitSize * 0.95f, y + unitSize * 0.6f, x + unitSize * 0.95f, y + unitSize * 0.6f, mainPaint);
        mainPaint.setStrokeWidth(smallMargin);
        mainPaint.setTextSize(inset * 0.37f);
        canvas.drawText("\ue007", x - unitSize * 0.9f, y - unitSize * 0.65f, mainPaint);
        canvas.drawText("\ue007", x - unitSize * 0.9f, y + unitSize * 0.35f, mainPaint);
    }

}
