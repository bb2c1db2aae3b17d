/*
 * Draws one chord-toolbar button as a text view. A white rounded square is drawn first, then a
 * black shape chosen by the chord string: a left or right arrow with a white X, a left or right
 * bracket-like arrow, or the chord text itself. onMeasure honours the measure spec and falls back
 * to OptionsView.chordButtonWidth and 2.4 × ToolbarOption.unitSize. onDraw reads the width again
 * from OptionsView and takes the height from the last measure. One Paint serves every shape, and
 * each branch sets its own colour, style, stroke width and path effect before drawing.
 */
package com.velmefen.scorefastfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import unnamed.Notation;
import unnamed.Settings;
import unnamed.ToolbarOption;

@RemoteViews.RemoteView
public class ChordView extends AppCompatTextView{

    /**
     * Default width whenever the width spec is not EXACTLY. onDraw reassigns it from
     * chordButtonWidth, so later changes to that value affect drawing.
     */
    public float baseWidth  = OptionsView.chordButtonWidth;
    /**
     * Default height for measuring. onDraw replaces it with the measured height through
     * getSuggestedMinimumHeight.
     */
    public float baseHeight = ToolbarOption.unitSize*2.4f;
    private String chord;
    private Path baseShapePath       = new Path();
    private Path leftArrowPath       = new Path();
    private Path rightArrowPath      = new Path();
    private Path leftBracketPath     = new Path();
    private Path rightBracketPath    = new Path();
    /**
     * The larger corner radius (0.40 unit) rounds the white square. The small radius rounds the
     * arrows, and bracketCorner rounds the brackets.
     */
    private CornerPathEffect roundCornerLarge   = new CornerPathEffect(ToolbarOption.unitSize*0.40f);
    private CornerPathEffect roundCornerSmall   = new CornerPathEffect(ToolbarOption.unitSize*0.05f);
    private CornerPathEffect bracketCorner      = new CornerPathEffect(ToolbarOption.unitSize*0.05f);
    /**
     * Created in the (Context, AttributeSet) constructor, which is the one used when the view is
     * inflated from XML.
     */
    private Paint paint;
    private int measuredWidth;
    private int measuredHeight;
    private float centerX;        // center of canvas X
    private float centerY;        // center of canvas Y
    private float textBaselineY;

    public ChordView(Context context) {
        super(context);
    }

    public ChordView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setTypeface(Settings.typeface);
        // Text is 1.4 × ToolbarOption.inset tall and centre-aligned, so the x passed to drawText
        // is the horizontal centre.
        this.paint.setTextSize(ToolbarOption.inset*1.4f);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setAlpha(255);
        this.paint.setAntiAlias(true);
        this.paint.setDither(false);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeWidth(OptionsView.smallMargin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        measuredWidth = measureWidth(widthMeasureSpec);
        measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth,measuredHeight);
    }

    /**
     * For example, with baseWidth 120: AT_MOST 80 gives 80, UNSPECIFIED gives 120, and EXACTLY
     * gives the spec size whatever baseWidth is.
     */
    private int measureWidth(int measureSpec){
        // Default size if no limits are specified.
        int result = (int)baseWidth;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if(specMode == MeasureSpec.EXACTLY){
            // We were told how big to be
            result = specSize;
        }
        else if(specMode == MeasureSpec.AT_MOST){
            // can't be bigger than...
            result = Math.min(result, specSize);
        }
        return result;
    }

    /**
     * Uses the same rules as measureWidth, but falls back to baseHeight.
     */
    private int measureHeight(int measureSpec){
        // Default size if no limits are specified.
        int result = (int) baseHeight;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if(specMode == MeasureSpec.EXACTLY){
            // We were told how big to be
            result = specSize;
        }
        else if (specMode == MeasureSpec.AT_MOST){
            // can't be bigger than...
            result = Math.min(result,specSize);
        }
        return result;
    }

    @Override
    public int getSuggestedMinimumWidth(){
        // Returns the size from the last onMeasure, which is 0 before the first measure pass.
        return this.measuredWidth;
    }

    @Override
    public int getSuggestedMinimumHeight(){
        return this.measuredHeight;
    }

    public void setChord(String chord){
        // Stores the value without invalidating, so the new shape appears on the next draw.
        this.chord = chord;
    }

    public String getChord(){
        return this.chord;
    }

    @Override
    protected void onDraw(Canvas canvas){
        baseWidth  = OptionsView.chordButtonWidth;
        // The height follows the measured view, but centerX comes from chordButtonWidth. For
        // example, with a measured height of 60 and a width of 100, the centre is (50, 30) and the
        // text baseline is half a unit below 30.
        baseHeight = getSuggestedMinimumHeight();
        centerX    = baseWidth*0.5f;
        centerY    = measuredHeight*0.5f;
        textBaselineY = centerY+ToolbarOption.unitSize*0.5f;
        // A null chord, like "*", draws only the underlying text view.
        if (chord != null && !chord.equals("*")) {
            if (chord.equals("<")) {
                drawBaseShape(canvas, this.paint);
                this.leftArrowPath.reset();
                // With baseWidth 100, baseHeight 60 and centre (50, 30), the path runs from (75,
                // 15) to (35, 15), reaches the tip at (20, 30), and comes back through (35, 45)
                // and (75, 45). The last two lineTo calls trace the first edge again.
                this.leftArrowPath.moveTo(this.centerX+baseWidth*0.25f, this.centerY-baseHeight*0.25f);
                this.leftArrowPath.lineTo(this.centerX-baseWidth*0.15f, this.centerY-baseHeight*0.25f);
                this.leftArrowPath.lineTo(this.centerX-baseWidth*0.30f,this.centerY);
                this.leftArrowPath.lineTo(this.centerX-baseWidth*0.15f,this.centerY+baseHeight*0.25f);
                this.leftArrowPath.lineTo(this.centerX+baseWidth*0.25f,this.centerY+baseHeight*0.25f);
                this.leftArrowPath.lineTo(this.centerX+baseWidth*0.25f,this.centerY-baseHeight*0.25f);
                this.leftArrowPath.lineTo(this.centerX-baseWidth*0.15f,this.centerY-baseHeight*0.25f);
                this.paint.setColor(Color.BLACK);
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setPathEffect(roundCornerSmall);
                canvas.drawPath(leftArrowPath, this.paint);
                this.paint.setPathEffect(null);
                this.paint.setColor(Color.WHITE);
                // The white X is stroked at 1.3 × Notation.sizeT. Afterwards the stroke width is
                // left at sizeT, not at the smallMargin set in the constructor.
                this.paint.setStrokeWidth(Notation.sizeT*1.3f);
                // These two diagonals span ±0.12 of the height. They sit right of centre, inside
                // the arrow body and away from the tip.
                canvas.drawLine(centerX-baseWidth*0.05f,centerY-baseHeight*0.12f,centerX+baseWidth*0.15f,centerY+baseHeight*0.12f,this.paint);
                canvas.drawLine(centerX-baseWidth*0.05f,centerY+baseHeight*0.12f,centerX+baseWidth*0.15f,centerY-baseHeight*0.12f,this.paint);
                this.paint.setStrokeWidth(Notation.sizeT);
            }
            else if (chord.equals(">")) {
                drawBaseShape(canvas, this.paint);
                this.rightArrowPath.reset();
                this.rightArrowPath.moveTo(this.centerX+baseWidth*0.15f, this.centerY-baseHeight*0.25f);
                this.rightArrowPath.lineTo(this.centerX-baseWidth*0.25f, this.centerY-baseHeight*0.25f);
                this.rightArrowPath.lineTo(this.centerX-baseWidth*0.25f,this.centerY+baseHeight*0.25f);
                this.rightArrowPath.lineTo(this.centerX+baseWidth*0.15f,this.centerY+baseHeight*0.25f);
                this.rightArrowPath.lineTo(this.centerX+baseWidth*0.30f,this.centerY);
                this.rightArrowPath.lineTo(this.centerX+baseWidth*0.15f,this.centerY-baseHeight*0.25f);
                this.rightArrowPath.lineTo(this.centerX-baseWidth*0.25f,this.centerY-baseHeight*0.25f);
                this.paint.setColor(Color.BLACK);
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setPathEffect(roundCornerSmall);
                canvas.drawPath(rightArrowPath, this.paint);
                this.paint.setPathEffect(null);
                this.paint.setColor(Color.WHITE);
                this.paint.setStrokeWidth(Notation.sizeT*1.3f);
                // Mirrors the left arrow: the X is shifted left of centre, away from the tip on
                // the right.
                canvas.drawLine(centerX-baseWidth*0.15f,centerY-baseHeight*0.12f,centerX+baseWidth*0.05f,centerY+baseHeight*0.12f,this.paint);
                canvas.drawLine(centerX-baseWidth*0.15f,centerY+baseHeight*0.12f,centerX+baseWidth*0.05f,centerY-baseHeight*0.12f,this.paint);
                this.paint.setStrokeWidth(Notation.sizeT);
            }
            else if(chord.equals("[")){
                drawBaseShape(canvas,this.paint);
                this.leftBracketPath.reset();
                // A thin bar 0.10 of the height tall runs from +0.20 to −0.10 of the width, ending
                // in a triangular head at −0.25. The last lineTo traces the bar's top edge again.
                this.leftBracketPath.moveTo(centerX+baseWidth*0.20f,centerY-baseHeight*0.05f);
                this.leftBracketPath.lineTo(centerX-baseWidth*0.10f,centerY-baseHeight*0.05f);
                this.leftBracketPath.lineTo(centerX-baseWidth*0.10f,centerY-baseHeight*0.25f);
                this.leftBracketPath.lineTo(centerX-baseWidth*0.25f,centerY);
                this.leftBracketPath.lineTo(centerX-baseWidth*0.10f,centerY+baseHeight*0.25f);
                this.leftBracketPath.lineTo(centerX-baseWidth*0.10f,centerY+baseHeight*0.05f);
                this.leftBracketPath.lineTo(centerX+baseWidth*0.20f,centerY+baseHeight*0.05f);
                this.leftBracketPath.lineTo(centerX+baseWidth*0.20f,centerY-baseHeight*0.05f);
                this.leftBracketPath.lineTo(centerX-baseWidth*0.10f,centerY-baseHeight*0.05f);
                this.paint.setColor(Color.BLACK);
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setPathEffect(bracketCorner);
                canvas.drawPath(leftBracketPath,this.paint);
                this.paint.setPathEffect(null);
            }
            else if(chord.equals("]")){
                drawBaseShape(canvas,this.paint);
                this.rightBracketPath.reset();
                // Mirrors the left bracket: the bar runs from −0.20 to +0.10 of the width, with
                // the head pointing right to +0.25.
                this.rightBracketPath.moveTo(centerX+baseWidth*0.10f,centerY-baseHeight*0.05f);
                this.rightBracketPath.lineTo(centerX-baseWidth*0.20f,centerY-baseHeight*0.05f);
                this.rightBracketPath.lineTo(centerX-baseWidth*0.20f,centerY+baseHeight*0.05f);
                this.rightBracketPath.lineTo(centerX+baseWidth*0.10f,centerY+baseHeight*0.05f);
                this.rightBracketPath.lineTo(centerX+baseWidth*0.10f,centerY+baseHeight*0.25f);
                this.rightBracketPath.lineTo(centerX+baseWidth*0.25f,centerY);
                this.rightBracketPath.lineTo(centerX+baseWidth*0.10f,centerY-baseHeight*0.25f);
                this.rightBracketPath.lineTo(centerX+baseWidth*0.10f,centerY-baseHeight*0.05f);
                this.rightBracketPath.lineTo(centerX-baseWidth*0.20f,centerY-baseHeight*0.05f);
                this.paint.setColor(Color.BLACK);
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setPathEffect(bracketCorner);
                canvas.drawPath(rightBracketPath,this.paint);
                this.paint.setPathEffect(null);
            }
            else{
                drawBaseShape(canvas,this.paint);
                this.paint.setColor(Color.BLACK);
                // Any other chord string is drawn as centred black text on the white square, at
                // textBaselineY.
                this.paint.setTypeface(Settings.typeface);
                canvas.drawText((this.chord!=null)?this.chord:"",this.centerX,this.textBaselineY,this.paint);
            }
        }
        // Runs after the custom drawing, so the TextView's own text is painted on top of the
        // shapes.
        super.onDraw(canvas);
    }

    private void drawBaseShape(Canvas canvas,Paint paint){
        // Builds a new Path on each call instead of resetting the old one. The final lineTo traces
        // the top edge again.
        baseShapePath = new Path();
        // The square covers 80% of the width and height around the centre. With 100 × 60 centred
        // at (50, 30), its corners are (10, 6) and (90, 54).
        baseShapePath.moveTo(this.centerX+baseWidth*0.40f, this.centerY-baseHeight*0.40f);
        baseShapePath.lineTo(this.centerX-baseWidth*0.40f, this.centerY-baseHeight*0.40f);
        baseShapePath.lineTo(this.centerX-baseWidth*0.40f, this.centerY+baseHeight*0.40f);
        baseShapePath.lineTo(this.centerX+baseWidth*0.40f, this.centerY+baseHeight*0.40f);
        baseShapePath.lineTo(this.centerX+baseWidth*0.40f, this.centerY-baseHeight*0.40f);
        baseShapePath.lineTo(this.centerX-baseWidth*0.40f, this.centerY-baseHeight*0.40f);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(roundCornerLarge);
        canvas.drawPath(baseShapePath, paint);
        // Clears the path effect so the caller's shape starts without the large rounding; each
        // branch then sets its own effect.
        paint.setPathEffect(null);
    }

}
