package com.velmefen.scorefastfree;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import unnamed.AppState;
import unnamed.Notation;
import unnamed.Score;
import unnamed.Stave;
import unnamed.TupletHelper;

/**
 * Horizontally scrolling view that draws score notation onto a Canvas. The draw helpers share
 * columnX, noteY, centerY and baseY as fields, so callers must set them before each call, and
 * several helpers change columnX or noteY in place.
 */
public class ScoreView extends HorizontalScrollView
{
    /**
     * Static, so this value is shared by every ScoreView instance rather than held per view.
     */
    public static int selectedIndex = -1;
    public static Object pendingObject = null;
    public static List<Integer> pendingIndices = null;
    private int viewWidth;
    private int viewHeight;
    protected Score score = null;
    private float centerY = 0.0F;
    private float baseY = 0.0F;
    private float columnX = 0.0F;
    private float noteY = 0.0F;
    public ArrayList<Integer> markedIndices = new ArrayList<>();
    /**
     * One RectF reused for every note head, so drawing a head allocates nothing; its contents are
     * overwritten on each call.
     */
    private RectF ovalRect = new RectF();
    private float composerOffsetY = 0.0F;
    private float stemStartY = 0.0F;
    private float numberOffsetY = 0.0F;
    private float accumulatedOffset = 0.0F;
    /**
     * Filled from TupletHelper when a note value is above 220110; it keeps only the last lookup
     * and is overwritten on the next one.
     */
    private HashMap<String, Integer> durationMap = null;
    /**
     * Read through getContext() while fields are initialised, so the context must already be set
     * when the view is constructed.
     */
    protected SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

    /**
     * Draws an open note head with an optional stem. Stroke style and outlineWidth give the
     * outline; the head is 1.03 head widths wide, slightly narrower than the filled head's 1.08.
     */
    private void drawHollowNote(Canvas canvas, Paint paint, Stave stave, Notation notation)
    {
        // With anchors on, the staff lines depend on xPositions; otherwise they depend on widths.
        // When the relevant array is null, no staff lines are drawn.
        if(AppState.useAnchors)
        {
            if(notation.xPositions != null)
                drawStaffLines(canvas, paint, notation);
        } else
        if(notation.widths != null)
            drawStaffLines(canvas, paint, notation);
        paint.setStrokeWidth(Notation.outlineWidth);
        // Colour order: the default colour unless colouring by voice; the single-voice colour for
        // a stave without multiple voices; otherwise voices 0 to 3 map to the four voice colours,
        // and any other voice falls back to the default.
        paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.multiVoice ? AppState.singleVoiceColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        // Highlight beats link colour because it is applied afterwards; suppressHighlight disables
        // both.
        if(notation.isLinked && !AppState.suppressHighlight)
            paint.setColor(AppState.linkedColor);
        if((notation.visible || notation.hidden || notation.selected2) && !AppState.suppressHighlight)
            paint.setColor(AppState.highlightColor);
        // In mode 10 every head sits on centerY whatever pitch set noteY, and the overwrite
        // persists in the field for later drawing.
        if(stave.mode == 10)
            noteY = centerY;
        ovalRect.left = columnX - 0.515F * Notation.headWidth;
        ovalRect.top = noteY - 0.5F * Notation.headHeight;
        ovalRect.right = columnX + 0.515F * Notation.headWidth;
        ovalRect.bottom = noteY + 0.5F * Notation.headHeight;
        canvas.drawOval(ovalRect, paint);
        // The head may have been drawn in a highlight colour, so the stem colour is reset to the
        // voice colour.
        paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.multiVoice ? AppState.singleVoiceColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
        paint.setStrokeWidth(Notation.stemWidth);
        // direction 1 puts the stem up on the right of the head and -1 puts it down on the left;
        // any other value draws no stem. The stem length is scale times scaleUnit.
        if(notation.direction == 1)
            canvas.drawLine(0.51F * Notation.headWidth + columnX, noteY, 0.5F * Notation.headWidth + columnX, noteY - notation.scale * Notation.scaleUnit, paint);
        else
        if(notation.direction == -1)
            canvas.drawLine(columnX - 0.51F * Notation.headWidth, noteY, columnX - 0.5F * Notation.headWidth, noteY + notation.scale * Notation.scaleUnit, paint);
        // Values of 100 or more mean there is nothing for drawRestMark to draw; anything smaller
        // is passed on to it.
        if((double)notation.accidental < 100D)
            drawRestMark(canvas, paint, stave, notation);
    }

    /**
     * Draws a filled note head with an optional stem and no flags or beams. The head is 1.08 head
     * widths wide.
     */
    private void drawFilledNote(Canvas canvas, Paint paint, Stave stave, Notation notation)
    {
        if(AppState.useAnchors)
        {
            if(notation.xPositions != null)
                drawStaffLines(canvas, paint, notation);
        } else
        if(notation.widths != null)
            drawStaffLines(canvas, paint, notation);
        paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.multiVoice ? AppState.singleVoiceColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        if(notation.isLinked && !AppState.suppressHighlight)
            paint.setColor(AppState.linkedColor);
        if((notation.visible || notation.hidden || notation.selected2) && !AppState.suppressHighlight)
            paint.setColor(AppState.highlightColor);
        if(stave.mode == 10)
            noteY = centerY;
        ovalRect.left = columnX - 0.54F * Notation.headWidth;
        ovalRect.top = noteY - 0.5F * Notation.headHeight;
        ovalRect.right = columnX + 0.54F * Notation.headWidth;
        ovalRect.bottom = noteY + 0.5F * Notation.headHeight;
        canvas.drawOval(ovalRect, paint);
        paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.multiVoice ? AppState.singleVoiceColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
        paint.setStrokeWidth(Notation.stemWidth);
        if(notation.direction == 1)
            canvas.drawLine(0.5F * Notation.headWidth + columnX, noteY, 0.5F * Notation.headWidth + columnX, noteY - notation.scale * Notation.scaleUnit, paint);
        else
        if(notation.direction == -1)
            canvas.drawLine(columnX - 0.5F * Notation.headWidth, noteY, columnX - 0.5F * Notation.headWidth, noteY + notation.scale * Notation.scaleUnit, paint);
        if((double)notation.accidental < 100D)
            drawRestMark(canvas, paint, stave, notation);
    }

    /**
     * Draws a filled head with its stem, plus flags for a lone note or beams toward notation.lower
     * for a note in a beamed group.
     */
    private void drawNoteWithStem(Canvas canvas, Paint paint, Stave stave, Notation notation)
    {
        if(AppState.useAnchors)
        {
            if(notation.xPositions != null)
                drawStaffLines(canvas, paint, notation);
        } else
        if(notation.widths != null)
            drawStaffLines(canvas, paint, notation);
        paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.multiVoice ? AppState.singleVoiceColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        if(notation.isLinked && !AppState.suppressHighlight)
            paint.setColor(AppState.linkedColor);
        if((notation.visible || notation.hidden || notation.selected2) && !AppState.suppressHighlight)
            paint.setColor(AppState.highlightColor);
        if(stave.mode == 10)
            noteY = centerY;
        ovalRect.left = columnX - 0.54F * Notation.headWidth;
        ovalRect.top = noteY - 0.5F * Notation.headHeight;
        ovalRect.right = columnX + 0.54F * Notation.headWidth;
        ovalRect.bottom = noteY + 0.5F * Notation.headHeight;
        canvas.drawOval(ovalRect, paint);
        paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.multiVoice ? AppState.singleVoiceColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setStrokeWidth(Notation.beamWidth);
        // Beam codes 11 to 14 stand for one to four beams; 0 means none.
        int beamCount = 0;
        boolean flag;
        // flag records whether flags were drawn. When flags are drawn the stem reaches the full
        // length; otherwise it is trimmed by half a beam width so it ends in the middle of the
        // beam.
        if(notation.lower == null)
        {
            flag = false;
        } else
        if(notation.lower != null && (AppState.useAnchors ? notation.lower.anchor != null && notation.lower.anchor.x == columnX : notation.lower.position.x == columnX) && notation.leftNeighbour == null)
        {
            // Single note: draw its flags
            paint.setStrokeWidth(Notation.flagWidth);
            int flagCount;
            // Note value codes 4/11, 5/12, 6/13 and 7/14 give 1 to 4 flags. Values above 220110
            // are tuplets: their base value is taken from TupletHelper and mapped the same way.
            // Anything else gets no flags.
            label22:
            switch ((Integer)notation.value){
                case 4:
                case 11:
                    flagCount = 1;
                    break;
                case 5:
                case 12:
                    flagCount = 2;
                    break;
                case 6:
                case 13:
                    flagCount = 3;
                    break;
                case 7:
                case 14:
                    flagCount = 4;
                    break;
                default:
                    if(((Integer)notation.value).intValue() > 220110)
                    {
                        durationMap = TupletHelper.getTupletValues2(((Integer)notation.value).intValue());
                        switch(durationMap.get(TupletHelper.valueKeys[2]))
                        {
                            case 4:
                            case 11:
                                flagCount = 1;
                                break label22;
                            case 5:
                            case 12:
                                flagCount = 2;
                                break label22;
                            case 6:
                            case 13:
                                flagCount = 3;
                                break label22;
                            case 7:
                            case 14:
                                flagCount = 4;
                                break label22;
                            default:
                                break;
                        }
                    }
                    // Reached for an unmatched plain value or an unmatched tuplet base; a match
                    // breaks out through label22 before this line.
                    flagCount = 0;
                    break;
            }
            float lineX = columnX + 0.5F * Notation.headWidth;
            float lineY = noteY - notation.scale * Notation.scaleUnit;
            // The labelled block lets a flag count of 0 skip every flag, including the base flag.
            flags:
            {
                if(notation.direction == 1)
                {
                    // Extra flags fall through to the next one; the base flag is drawn after the switch
                    switch (flagCount) {
                        case 1:
                            break;
                        case 4:
                        {
                            Path flag1 = new Path();
                            flag1.moveTo(lineX, notation.minWidth * 3.0F + lineY);
                            flag1.arcTo(new RectF(lineX - Stave.unitSize * 0.71F, notation.minWidth * 3.0F + lineY + Stave.unitSize * 0.068F, Stave.unitSize * 0.78F + lineX, notation.minWidth * 3.0F + lineY + Stave.unitSize * 2.55F), 270.0F, 100.0F);
                            canvas.drawPath(flag1, paint);
                        }
                        case 3:
                        {
                            Path flag1 = new Path();
                            flag1.moveTo(lineX, notation.minWidth * 2.0F + lineY);
                            flag1.arcTo(new RectF(lineX - Stave.unitSize * 0.71F, notation.minWidth * 2.0F + lineY + Stave.unitSize * 0.068F, Stave.unitSize * 0.78F + lineX, notation.minWidth * 2.0F + lineY + Stave.unitSize * 2.55F), 270.0F, 100.0F);
                            canvas.drawPath(flag1, paint);
                        }
                        case 2:
                        {
                            Path flag1 = new Path();
                            flag1.moveTo(lineX, notation.minWidth + lineY);
                            flag1.arcTo(new RectF(lineX - Stave.unitSize * 0.71F, notation.minWidth + lineY + Stave.unitSize * 0.068F, Stave.unitSize * 0.78F + lineX, notation.minWidth + lineY + Stave.unitSize * 2.55F), 270.0F, 100.0F);
                            canvas.drawPath(flag1, paint);
                            break;
                        }
                        default:
                            break flags;
                    }
                    Path flag1 = new Path();
                    flag1.moveTo(lineX, lineY);
                    flag1.arcTo(new RectF(lineX - Stave.unitSize * 0.71F, Stave.unitSize * 0.066F + lineY, lineX + Stave.unitSize * 0.78F, lineY + Stave.unitSize * 2.55F), 270.0F, 100.0F);
                    canvas.drawPath(flag1, paint);
                } else
                if(notation.direction == -1)
                {
                    // Down flags hang from the left stem at 0.47 head widths and curve upward,
                    // with the arc swept in the negative direction.
                    float downX = columnX - Notation.headWidth * 0.47F;
                    float downY = noteY + notation.scale * Notation.scaleUnit;
                    switch (flagCount) {
                        case 1:
                            break;
                        case 4:
                        {
                            Path flag1 = new Path();
                            flag1.moveTo(downX, downY - notation.minWidth * 3.0F - Stave.unitSize * 0.055F);
                            flag1.arcTo(new RectF(downX - Stave.unitSize * 0.6F, downY - notation.minWidth * 3.0F - Stave.unitSize * 2.55F, Stave.unitSize * 0.95F + downX, downY - notation.minWidth * 3.0F - Stave.unitSize * 0.08F), 100.0F, -110.0F);
                            canvas.drawPath(flag1, paint);
                        }
                        case 3:
                        {
                            Path flag1 = new Path();
                            flag1.moveTo(downX, downY - notation.minWidth * 2.0F - Stave.unitSize * 0.055F);
                            flag1.arcTo(new RectF(downX - Stave.unitSize * 0.6F, downY - notation.minWidth * 2.0F - Stave.unitSize * 2.55F, Stave.unitSize * 0.95F + downX, downY - notation.minWidth * 2.0F - Stave.unitSize * 0.08F), 100.0F, -110.0F);
                            canvas.drawPath(flag1, paint);
                        }
                        case 2:
                        {
                            Path flag1 = new Path();
                            flag1.moveTo(downX, downY - notation.minWidth - Stave.unitSize * 0.055F);
                            flag1.arcTo(new RectF(downX - Stave.unitSize * 0.6F, downY - notation.minWidth - Stave.unitSize * 2.55F, Stave.unitSize * 0.95F + downX, downY - notation.minWidth - Stave.unitSize * 0.08F), 100.0F, -110.0F);
                            canvas.drawPath(flag1, paint);
                            break;
                        }
                        default:
                            break flags;
                    }
                    Path flag1 = new Path();
                    flag1.moveTo(downX, downY - Stave.unitSize * 0.055F);
                    flag1.arcTo(new RectF(downX - Stave.unitSize * 0.6F, downY - Stave.unitSize * 2.55F, downX + Stave.unitSize * 0.95F, downY - Stave.unitSize * 0.02F), 100.0F, -110.0F);
                    canvas.drawPath(flag1, paint);
                }
            }
            flag = true;
        } else
        if(notation.leftNeighbour != null && notation.lower != null && (AppState.useAnchors ? notation.leftNeighbour.anchor != null && columnX == notation.leftNeighbour.anchor.x : columnX == notation.leftNeighbour.position.x))
        {
            // Beamed group: draw the beams to the other end of the group
            float lowerX = notation.lower.position.x;
            float lowerY = notation.lower.position.y;
            if(AppState.useAnchors)
            {
                // With anchors on, the anchor is used and must not be null here; the branch
                // condition checked only leftNeighbour's anchor.
                lowerX = notation.lower.anchor.x;
                lowerY = notation.lower.anchor.y;
            }
            // Same value mapping as for flags, but the results are beam codes 11 to 14. An
            // unmatched value leaves beamCount at 0 and no beam is drawn.
            switch ((Integer)notation.value){
                case 4:
                case 11:
                    beamCount = 11;
                    break;
                case 5:
                case 12:
                    beamCount = 12;
                    break;
                case 6:
                case 13:
                    beamCount = 13;
                    break;
                case 7:
                case 14:
                    beamCount = 14;
                    break;
                default:
                    if(((Integer)notation.value).intValue() > 220110)
                    {
                        durationMap = TupletHelper.getTupletValues2(((Integer)notation.value).intValue());
                        switch(durationMap.get(TupletHelper.valueKeys[2]))
                        {
                            case 4:
                            case 11:
                                beamCount = 11;
                                break;
                            case 5:
                            case 12:
                                beamCount = 12;
                                break;
                            case 6:
                            case 13:
                                beamCount = 13;
                                break;
                            case 7:
                            case 14:
                                beamCount = 14;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
            // These fields hold the beam line ends despite their names: the x and y of this stem's
            // tip, and the x of the lower partner's stem.
            composerOffsetY = columnX + 0.5F * Notation.headWidth;
            stemStartY = noteY - notation.scale * Notation.scaleUnit;
            numberOffsetY = 0.5F * Notation.headWidth + lowerX;
            // In mode 10 both ends sit at the same height, giving a level beam.
            if (stave.mode == 10) {
                accumulatedOffset = stemStartY;
            }
            else{
                accumulatedOffset = lowerY - notation.lower.scale * Notation.scaleUnit;
            }
            if(notation.direction == 1)
            {
                // The beam cases fall through on purpose. For example, code 13 draws beams at
                // offsets of 2, 1 and 0 times minWidth, which is three beams.
                switch (beamCount) {
                    case 14:
                        canvas.drawLine(composerOffsetY, stemStartY + notation.minWidth * 3.0f, numberOffsetY, accumulatedOffset + notation.minWidth * 3.0f, paint);
                    case 13:
                        canvas.drawLine(composerOffsetY, stemStartY + notation.minWidth * 2.0f, numberOffsetY, accumulatedOffset + notation.minWidth * 2.0f, paint);
                    case 12:
                        canvas.drawLine(composerOffsetY, stemStartY + notation.minWidth, numberOffsetY, accumulatedOffset + notation.minWidth, paint);
                    case 11:
                        canvas.drawLine(composerOffsetY, stemStartY, numberOffsetY, accumulatedOffset, paint);
                        break;
                    default:
                        break;
                }
            }
            else
            if(notation.direction == -1)
            {
                // Down stems sit on the left side, so the beam ends are recomputed and the beams
                // stack upward by subtracting minWidth.
                composerOffsetY = columnX - 0.5F * Notation.headWidth;
                stemStartY = noteY + notation.scale * Notation.scaleUnit;
                numberOffsetY = lowerX - 0.5F * Notation.headWidth;
                // This is the lower partner's stem tip, computed even in mode 10, so a level beam
                // is not forced here.
                accumulatedOffset = notation.lower.scale * Notation.scaleUnit + lowerY;
                switch (beamCount) {
                    case 14:
                        canvas.drawLine(composerOffsetY, stemStartY - notation.minWidth * 3.0f, numberOffsetY, accumulatedOffset - notation.minWidth * 3.0f, paint);
                    case 13:
                        canvas.drawLine(composerOffsetY, stemStartY - notation.minWidth * 2.0f, numberOffsetY, accumulatedOffset - notation.minWidth * 2.0f, paint);
                    case 12:
                        canvas.drawLine(composerOffsetY, stemStartY - notation.minWidth, numberOffsetY, accumulatedOffset - notation.minWidth, paint);
                    case 11:
                        canvas.drawLine(composerOffsetY, stemStartY, numberOffsetY, accumulatedOffset, paint);
                        break;
                    default:
                        break;
                }
            }
            flag = false;
        } else
        {
            flag = false;
        }
        paint.setStrokeWidth(Notation.stemWidth);
        if(notation.direction == 1)
            canvas.drawLine(0.5F * Notation.headWidth + columnX, noteY, 0.5F * Notation.headWidth + columnX, (noteY - notation.scale * Notation.scaleUnit) - (flag ? 0.0F : 0.5F * Notation.beamWidth), paint);
        else
        if(notation.direction == -1)
            canvas.drawLine(columnX - 0.5F * Notation.headWidth, noteY, columnX - 0.5F * Notation.headWidth, noteY + notation.scale * Notation.scaleUnit + (flag ? 0.0F : 0.5F * Notation.beamWidth), paint);
        if((double)notation.accidental < 100D)
            drawRestMark(canvas, paint, stave, notation);
    }

    /**
     * Draws text only for kind 301. The value must be a String containing '_', and the text shown
     * is everything before the last '_'. Without a '_', substring throws.
     */
    private void drawLabel(Canvas canvas, Paint paint, Stave stave, Notation notation)
    {
        if(notation.kind == 301)
        {
            if((notation.visible || notation.hidden || notation.selected2) && !AppState.suppressHighlight)
                paint.setColor(AppState.highlightColor);
            else
                paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.multiVoice ? AppState.singleVoiceColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
            paint.setStyle(android.graphics.Paint.Style.FILL);
            paint.setStrokeWidth(Notation.outlineWidth);
            paint.setTextSize(1.2F * Stave.unitSize);
            // A negative skew slants the text like italics; it is reset afterwards because the
            // Paint is shared.
            paint.setTextSkewX(-0.25F);
            paint.setTextAlign(Paint.Align.CENTER);
            if(AppState.useAnchors)
                canvas.drawText(((String)notation.value).substring(0, ((String)notation.value).lastIndexOf('_')), notation.anchor.x, notation.anchor.y, paint);
            else
                canvas.drawText(((String)notation.value).substring(0, ((String)notation.value).lastIndexOf('_')), notation.position.x, notation.position.y, paint);
            paint.setTextSkewX(0.0F);
        }
    }

    /**
     * Draws a multi-measure rest bar with end ticks and its count above. It moves columnX right by
     * 0.38 anchor widths to the bar centre and leaves that change in the field.
     */
    private void drawMultiMeasureRest(Canvas canvas, Paint paint, Stave stave, Notation notation)
    {
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setStrokeWidth(Notation.stemWidth);
        paint.setColor(AppState.defaultColor);
        columnX += notation.anchorWidth * 0.38F;
        if(stave.mode == 10)
            noteY = centerY;
        else
            noteY = centerY + Stave.unitSize * 2.0F;
        canvas.drawRect(new RectF(columnX - notation.anchorWidth * 0.38F, noteY - Stave.unitSize * 0.3F, columnX + notation.anchorWidth * 0.38F, noteY + Stave.unitSize * 0.3F), paint);
        canvas.drawLine(columnX - notation.anchorWidth * 0.38F, noteY - Stave.unitSize, columnX - notation.anchorWidth * 0.38F, Stave.unitSize + noteY, paint);
        canvas.drawLine(notation.anchorWidth * 0.38F + columnX, noteY - Stave.unitSize, notation.anchorWidth * 0.38F + columnX, Stave.unitSize + noteY, paint);
        paint.setStrokeWidth(Notation.outlineWidth);
        paint.setTextSize(Stave.unitSize * 2.0F);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // attributes.get(0) is the number printed above the bar, so attributes must be non-empty.
        canvas.drawText("" + String.valueOf(notation.attributes.get(0)), columnX, stave.mode == 10 ? noteY - Stave.unitSize * 1.0F : noteY - Stave.unitSize * 3.0F, paint);
        paint.setFakeBoldText(false);
    }

    /**
     * Draws a whole rest unless another voice's note already occupies the same column.
     */
    private void drawWholeRest(Canvas canvas, Paint paint, Stave stave, Notation notation)
    {
        boolean forced = false;
        boolean shouldDraw;
        if(AppState.showAllRests)
        {
            shouldDraw = true;
        } else
        if(stave.instrument.multiVoice)
        {
            Notation other = stave.noteAt(notation.position.x);
            // With multiple voices, the rest is hidden when more than one note shares its column.
            // Attribute 522 forces it to be drawn anyway.
            shouldDraw = !(other != null && stave.notesAt(stave, other.columnOf(other)).size() > 1);
            if(notation.attributes != null && notation.attributes.contains(522))
            {
                forced = true;
                shouldDraw = true;
            }
        } else
        {
            shouldDraw = true;
        }
        if(shouldDraw)
        {
            paint.setStyle(android.graphics.Paint.Style.FILL);
            paint.setStrokeWidth(Notation.outlineWidth);
            if(!notation.visible && !notation.hidden && !notation.selected2 || AppState.suppressHighlight)
            {
                // A forced rest ignores voice colouring and uses the default colour.
                if(forced)
                    paint.setColor(AppState.defaultColor);
                else
                    paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.multiVoice ? AppState.singleVoiceColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
            } else
                paint.setColor(AppState.highlightColor);
            // A forced rest still at its voice's default height moves to the centre line
            if(forced && stave.mode != 10 && (notation.voice == 0 && noteY >= centerY - Stave.unitSize * 1.2F && noteY <= centerY - Stave.unitSize * 0.8F
                    || notation.voice == 1 && noteY >= centerY - Stave.unitSize * 0.2F && noteY <= centerY + Stave.unitSize * 0.2F
                    || notation.voice == 2 && noteY >= centerY + Stave.unitSize * 0.8F && noteY <= centerY + Stave.unitSize * 1.2F
                    || notation.voice == 3 && noteY >= centerY + Stave.unitSize * 1.8F && noteY <= centerY + Stave.unitSize * 2.2F))
                noteY = centerY;
            // The hit bounds are updated from the rest's final height, so touch handling matches
            // where it is drawn.
            if(AppState.useAnchors)
            {
                notation.anchorBounds.top = noteY - Stave.unitSize * 0.5F;
                notation.anchorBounds.bottom = noteY + Stave.unitSize * 1.5F + Notation.boundsPadding;
            } else
            {
                notation.positionBounds.top = noteY - Stave.unitSize * 0.5F;
                notation.positionBounds.bottom = noteY + Stave.unitSize * 1.5F + Notation.boundsPadding;
            }
            // In mode 10 the rest drops by one unit.
            if(stave.mode == 10)
                noteY += Stave.unitSize * 1.0F;
            // The horizontal shift persists in columnX for whatever is drawn afterwards.
            if(AppState.useAnchors)
                columnX += notation.anchorWidth * 0.425F;
            else
                columnX += notation.positionWidth * 0.425F;
            // Ledger line only when the rest does not hang from a staff line
            if(noteY + Stave.unitSize != centerY && noteY + Stave.unitSize != centerY + Stave.unitSize && noteY + Stave.unitSize != centerY + Stave.unitSize * 2.0F
                    && noteY + Stave.unitSize != centerY + Stave.unitSize * 3.0F && noteY + Stave.unitSize != baseY)
                canvas.drawLine(columnX - Notation.headWidth * 0.7F, Stave.unitSize + noteY, Notation.headWidth * 0.7F + columnX, Stave.unitSize + noteY, paint);
            // The block runs from one unit to 1.65 units below noteY, so it hangs below the line
            // at noteY plus one unit.
            canvas.drawRect(new RectF(columnX - Notation.headWidth * 0.5F, noteY + Stave.unitSize, columnX + Notation.headWidth * 0.5F, noteY + Stave.unitSize * 1.65F), paint);
        }
    }
}
