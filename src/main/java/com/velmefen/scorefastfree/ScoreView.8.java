package com.velmefen.scorefastfree;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import java.util.HashMap;
import unnamed.AppState;
import unnamed.Notation;
import unnamed.Stave;
import unnamed.TupletHelper;
import unnamed.GestureHelper;

/**
 * Horizontally scrolling view that draws notation marks. The draw helpers share per-note state
 * through the fields below rather than through parameters, so the caller must set columnX, noteY,
 * centerY, baseY and hasLyric before each helper runs.
 */
public class ScoreView
    extends HorizontalScrollView
{
  private float dragOffset = 0; 
  
  private boolean dragging = false;

  private float centerY = 0; // reference y that voice positions and ledger lines are measured from

  private float baseY = 0;
  
  private float columnX = 0; // x of the note column being drawn
  
  /**
   * The draw helpers can overwrite this value (snapping, mode 10 shift, staveY placement). The
   * change persists into later calls until the caller sets it again.
   */
  private float noteY = 0; // y of the note being drawn
  
  private Paint paint;

  /**
   * This is static, so one selection index is shared by every ScoreView instance.
   */
  public static int selectedIndex = -1;
  
  private RectF bounds = new RectF();
  
  private boolean hasLyric = false;
  
  private void drawBar(Canvas canvas, Paint paint, Stave stave, Notation value)
  {
    paint.setStyle (Paint.Style.FILL);
    paint.setStrokeWidth(Notation.sizeT);
    
    // Voice colouring applies unless the note is flagged visible, hidden or selected2.
    // showAllNotes forces voice colouring even then. Otherwise the highlight colour is used.
    if ((!value.visible && !value.hidden && !value.selected2) || AppState.showAllNotes)
    {
      // Lyrics or disabled voice colours give the default colour. A disabled instrument overrides
      // the per-voice colour. Voices outside 0..3 fall back to the default.
      paint.setColor(hasLyric ? AppState.defaultColor : (!AppState.useVoiceColors ? AppState.defaultColor : (!stave.instrument.enabled ? AppState.dottedWholeColor : (value.voice == 0 ? AppState.dottedHalfColor : value.voice == 1 ? AppState.dottedQuarterColor : value.voice == 2 ? AppState.dottedEighthColor : value.voice == 3 ? AppState.dottedSixteenthColor : AppState.defaultColor))));
    } else
    {
      paint.setColor(AppState.highlightColor);
    }

    // With lyrics shown, a note within 0.2 units of its voice's home line snaps to centerY. The
    // home lines are voice 0 at centerY - 1 unit, voice 1 at centerY, voice 2 at +1 and voice 3 at
    // +2. Example: unitSize 10 and centerY 100 gives voice 2 a window of 108..112, and any noteY
    // in it becomes 100. Voices outside 0..3 never snap.
    if (hasLyric && stave.mode != 10 && ((value.voice == 0 && noteY >= centerY - Stave.unitSize * 1.20f && noteY <= centerY - Stave.unitSize * 0.80f) || (value.voice == 1 && noteY >= centerY - Stave.unitSize * 0.20f && noteY <= centerY + Stave.unitSize * 0.20f) || (value.voice == 2 && noteY >= centerY + Stave.unitSize * 0.80f && noteY <= centerY + Stave.unitSize * 1.20f) || (value.voice == 3 && noteY >= centerY + Stave.unitSize * 1.80f && noteY <= centerY + Stave.unitSize * 2.20f)))
    {
      noteY = centerY;
    } // if
    
    if (AppState.useAreaBounds)
    {
      value.area.top = noteY + Stave.unitSize * 0.50f;
      value.area.bottom = noteY + Stave.unitSize * 0.50f + Notation.sizeBx;
    } else
    {
      value.bounds.top = noteY + Stave.unitSize * 0.50f;
      value.bounds.bottom = noteY + Stave.unitSize * 0.50f + Notation.sizeBx;
    } // if

    // The shift comes after the bounds are stored, so the hit box keeps the unshifted y while the
    // drawing moves down one unit.
    if (stave.mode == 10)
    {
      noteY = noteY + Stave.unitSize * 1.00f;
    } // if

    // short ledger line, unless it falls on one of the stave lines
    if (noteY + Stave.unitSize != centerY && noteY + Stave.unitSize != centerY + Stave.unitSize && noteY + Stave.unitSize != centerY + Stave.unitSize * 2.0f && noteY + Stave.unitSize != centerY + Stave.unitSize * 3.0f && noteY + Stave.unitSize != baseY)
    {
      canvas.drawLine(columnX - Notation.sizeP * 0.7f, noteY + Stave.unitSize, columnX + Notation.sizeP * 0.7f, noteY + Stave.unitSize, paint);
    }

    // The rectangle runs from 1.0 to 1.65 units below noteY. drawLowerBar uses 1.35 to 2.0 units,
    // mirroring this one downward.
    canvas.drawRect(new RectF(columnX - Notation.sizeP * 0.5f, noteY + Stave.unitSize, columnX + Notation.sizeP * 0.5f, noteY + Stave.unitSize * 1.65f), paint);
  }
  
  /**
   * This is the same as drawBar, but the bar sits lower and the ledger line is drawn after the
   * bar, at 2 units below noteY.
   */
  private void drawLowerBar(Canvas canvas, Paint paint, Stave stave, Notation value)
  {
    paint.setStyle (Paint.Style.FILL);
    paint.setStrokeWidth(Notation.sizeT);
    
    if ((!value.visible && !value.hidden && !value.selected2) || AppState.showAllNotes)
    {
      paint.setColor(hasLyric ? AppState.defaultColor : (!AppState.useVoiceColors ? AppState.defaultColor : (!stave.instrument.enabled ? AppState.dottedWholeColor : (value.voice == 0 ? AppState.dottedHalfColor : value.voice == 1 ? AppState.dottedQuarterColor : value.voice == 2 ? AppState.dottedEighthColor : value.voice == 3 ? AppState.dottedSixteenthColor : AppState.defaultColor))));
    } else
    {
      paint.setColor(AppState.highlightColor);
    }

    if (hasLyric && stave.mode != 10 && ((value.voice == 0 && noteY >= centerY - Stave.unitSize * 1.20f && noteY <= centerY - Stave.unitSize * 0.80f) || (value.voice == 1 && noteY >= centerY - Stave.unitSize * 0.20f && noteY <= centerY + Stave.unitSize * 0.20f) || (value.voice == 2 && noteY >= centerY + Stave.unitSize * 0.80f && noteY <= centerY + Stave.unitSize * 1.20f) || (value.voice == 3 && noteY >= centerY + Stave.unitSize * 1.80f && noteY <= centerY + Stave.unitSize * 2.20f)))
    {
      noteY = centerY;
    } // if
    
    if (AppState.useAreaBounds)
    {
      value.area.top = noteY + Stave.unitSize * 0.50f;
      value.area.bottom = noteY + Stave.unitSize * 0.50f + Notation.sizeBx;
    } else
    {
      value.bounds.top = noteY + Stave.unitSize * 0.50f;
      value.bounds.bottom = noteY + Stave.unitSize * 0.50f + Notation.sizeBx;
    } // if
    
    canvas.drawRect(new RectF(columnX - Notation.sizeP * 0.5f, noteY + Stave.unitSize * 1.35f, columnX + Notation.sizeP * 0.5f, noteY + Stave.unitSize * 2.00f), paint);
    
    // short ledger line, unless it falls on one of the stave lines
    if (noteY + Stave.unitSize * 2.00f != centerY && noteY + Stave.unitSize * 2.00f != centerY + Stave.unitSize && noteY + Stave.unitSize * 2.00f != centerY + Stave.unitSize * 2.0f && noteY + Stave.unitSize * 2.00f != centerY + Stave.unitSize * 3.0f && noteY + Stave.unitSize * 2.00f != baseY)
    {
      canvas.drawLine(columnX - Notation.sizeP * 0.7f, noteY + Stave.unitSize * 2.00f, columnX + Notation.sizeP * 0.7f, noteY + Stave.unitSize * 2.00f, paint);
    }
  }
    
  /**
   * Hit bounds here start at noteY itself and span flagOffset, not the half-unit offset the bars
   * use.
   */
  private void drawIcon(Canvas canvas, Paint paint, Stave stave, Notation value)
  {
    paint.setStyle (Paint.Style.STROKE);
    paint.setStrokeWidth(Notation.sizeT);
    
    if ((!value.visible && !value.hidden && !value.selected2) || AppState.showAllNotes)
    {
      paint.setColor(hasLyric ? AppState.defaultColor : (!AppState.useVoiceColors ? AppState.defaultColor : (!stave.instrument.enabled ? AppState.dottedWholeColor : (value.voice == 0 ? AppState.dottedHalfColor : value.voice == 1 ? AppState.dottedQuarterColor : value.voice == 2 ? AppState.dottedEighthColor : value.voice == 3 ? AppState.dottedSixteenthColor : AppState.defaultColor))));
    } else
    {
      paint.setColor(AppState.highlightColor);
    }
    
    if (hasLyric && stave.mode != 10 && ((value.voice == 0 && noteY >= centerY - Stave.unitSize * 1.20f && noteY <= centerY - Stave.unitSize * 0.80f) || (value.voice == 1 && noteY >= centerY - Stave.unitSize * 0.20f && noteY <= centerY + Stave.unitSize * 0.20f) || (value.voice == 2 && noteY >= centerY + Stave.unitSize * 0.80f && noteY <= centerY + Stave.unitSize * 1.20f) || (value.voice == 3 && noteY >= centerY + Stave.unitSize * 1.80f && noteY <= centerY + Stave.unitSize * 2.20f)))
    {
      noteY = centerY;
    } // if
    
    if (AppState.useAreaBounds)
    {
      value.area.top = noteY;
      value.area.bottom = noteY + Notation.flagOffset;
    } else
    {
      value.bounds.top = noteY;
      value.bounds.bottom = noteY + Notation.flagOffset;
    } // if

    // The style is switched back to FILL after the STROKE setup above so the text glyph is drawn
    // solid. Text size and alignment are left changed on the shared paint.
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(Stave.unitSize * 4.3f);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText("\ue4e5", columnX + Stave.unitSize * 0.20f, noteY + Stave.unitSize * 1.90f, paint);
  }

  private void drawScoreMark(Canvas canvas, Paint paint, Stave stave, Notation value)
  {
    // mX is the horizontal stagger between stacked hooks. Example: unitSize 10 gives mX 2.4, so in
    // case 2 the upper hook sits 2.4 right of the column and the lower one 2.4 left.
    float mX = Stave.unitSize * 0.24f;

    paint.setStrokeWidth(Notation.sizeT);
    
    if ((!value.visible && !value.hidden && !value.selected2) || AppState.showAllNotes)
    {
      paint.setColor(hasLyric ? AppState.defaultColor : (!AppState.useVoiceColors ? AppState.defaultColor : (!stave.instrument.enabled ? AppState.dottedWholeColor : (value.voice == 0 ? AppState.dottedHalfColor : value.voice == 1 ? AppState.dottedQuarterColor : value.voice == 2 ? AppState.dottedEighthColor : value.voice == 3 ? AppState.dottedSixteenthColor : AppState.defaultColor))));
    } else
    {
      paint.setColor(AppState.highlightColor);
    }

    if (hasLyric && stave.mode != 10 && ((value.voice == 0 && noteY >= centerY - Stave.unitSize * 1.20f && noteY <= centerY - Stave.unitSize * 0.80f) || (value.voice == 1 && noteY >= centerY - Stave.unitSize * 0.20f && noteY <= centerY + Stave.unitSize * 0.20f) || (value.voice == 2 && noteY >= centerY + Stave.unitSize * 0.80f && noteY <= centerY + Stave.unitSize * 1.20f) || (value.voice == 3 && noteY >= centerY + Stave.unitSize * 1.80f && noteY <= centerY + Stave.unitSize * 2.20f)))
    {
      noteY = centerY;
    } // if
    
    // in mode 10, values 508..514 are placed relative to the stave's y
    if (!AppState.useAreaBounds && stave.mode == 10 && ((int)value.value) < 220110 && (((int)value.value == 508) || ((int)value.value == 509) || ((int)value.value == 510) || ((int)value.value == 511) || ((int)value.value == 512) || ((int)value.value == 513) || ((int)value.value == 514)))
    {
      noteY = stave.staveY - Stave.unitSize * 2.00f;
    }
    
    // This runs after the block above and has the opposite useAreaBounds condition, so at most one
    // of the two placements applies.
    if (AppState.showAllNotes && AppState.useAreaBounds && !AppState.altLayout && stave.mode == 10 && ((int)value.value) < 220110 && (((int)value.value == 508) || ((int)value.value == 509) || ((int)value.value == 510) || ((int)value.value == 511) || ((int)value.value == 512) || ((int)value.value == 513) || ((int)value.value == 514)))
    {
      noteY = stave.staveY + Stave.unitSize * 0.75f;
    }
    
    // Values above 220110 that are even are decoded through TupletHelper. Their duration codes
    // 4..7 and 11..14 map onto the same layouts as 504..507 and 511..514. Any other duration or
    // value leaves the bounds untouched.
    if (((int)value.value) > 220110 && ((int)value.value)%2 == 0)
    {
      HashMap<String, Object> map = TupletHelper.getTupletValues2((int)value.value);
      // The value is unboxed directly, so the map must hold an Integer under this key.
      int duration = (int)map.get(TupletHelper.valueKeys[2]);

      switch(duration)
      {
        case 4:
        case 11:
          if (AppState.useAreaBounds)
          {
            value.area.top = noteY + Stave.unitSize * 1.00f;
            value.area.bottom = noteY + Stave.unitSize * 1.00f + Notation.beamOffset;
          } else
          {
            value.bounds.top = noteY + Stave.unitSize * 1.00f;
            value.bounds.bottom = noteY + Stave.unitSize * 1.00f + Notation.beamOffset;
          } // if
          break;
        case 5:
        case 12:
          if (AppState.useAreaBounds)
          {
            value.area.top = noteY + Stave.unitSize * 1.00f;
            value.area.bottom = noteY + Stave.unitSize * 1.00f + Notation.sizeBA;
          } else
          {
            value.bounds.top = noteY + Stave.unitSize * 1.00f;
            value.bounds.bottom = noteY + Stave.unitSize * 1.00f + Notation.sizeBA;
          } // if
          break;
        case 6:
        case 13:
          if (AppState.useAreaBounds)
          {
            value.area.top = noteY;
            value.area.bottom = noteY + Notation.sizeBB;
          } else
          {
            value.bounds.top = noteY;
            value.bounds.bottom = noteY + Notation.sizeBB;
          } // if
          break;
        case 7:
        case 14:
          if (AppState.useAreaBounds)
          {
            value.area.top = noteY;
            value.area.bottom = noteY + Notation.accentOffset;
          } else
          {
            value.bounds.top = noteY;
            value.bounds.bottom = noteY + Notation.accentOffset;
          } // if
          break;
      }
    } else
    {
      switch ((int)value.value)
      {
        case 504:
        case 511:
          if (AppState.useAreaBounds)
          {
            value.area.top = noteY + Stave.unitSize * 1.00f;
            value.area.bottom = noteY + Stave.unitSize * 1.00f + Notation.beamOffset;
          } else
          {
            value.bounds.top = noteY + Stave.unitSize * 1.00f;
            value.bounds.bottom = noteY + Stave.unitSize * 1.00f + Notation.beamOffset;
          } // if
          break;
        case 505:
        case 512:
          if (AppState.useAreaBounds)
          {
            value.area.top = noteY + Stave.unitSize * 1.00f;
            value.area.bottom = noteY + Stave.unitSize * 1.00f + Notation.sizeBA;
          } else
          {
            value.bounds.top = noteY + Stave.unitSize * 1.00f;
            value.bounds.bottom = noteY + Stave.unitSize * 1.00f + Notation.sizeBA;
          } // if
          break;
        case 506:
        case 513:
          if (AppState.useAreaBounds)
          {
            value.area.top = noteY;
            value.area.bottom = noteY + Notation.sizeBB;
          } else
          {
            value.bounds.top = noteY;
            value.bounds.bottom = noteY + Notation.sizeBB;
          } // if
          break;
        case 507:
        case 514:
          if (AppState.useAreaBounds)
          {
            value.area.top = noteY;
            value.area.bottom = noteY + Notation.accentOffset;
          } else
          {
            value.bounds.top = noteY;
            value.bounds.bottom = noteY + Notation.accentOffset;
          } // if
          break;
      }
    } // if
    
    // Key selection repeats the decode above so that bounds and drawing stay in step. Any new code
    // must be added to both switches.
    int key = 0; // number of hooks to draw, 0 draws nothing
    
    if (((int)value.value) > 220110 && ((int)value.value)%2 == 0)
    {
      HashMap<String, Object> map = TupletHelper.getTupletValues2((int)value.value);
      int duration = (int)map.get(TupletHelper.valueKeys[2]);

          switch(duration)
          {
            case 4:
            case 11:
              key = 1;
              break;
            case 5:
            case 12:
              key = 2;
              break;
            case 6:
            case 13:
              key = 3;
              break;
            case 7:
            case 14:
              key = 4;
              break;
          }
    } else
    {
      switch ((int)value.value)
      {
        case 504:
        case 511:
          key = 1;
          break;
        case 505:
        case 512:
          key = 2;
          break;
        case 506:
        case 513:
          key = 3;
          break;
        case 507:
        case 514:
          key = 4;
          break;
      }
    } // if

    // Each hook is a filled oval plus an 80-degree arc starting at 40 degrees. Android measures
    // these angles clockwise from the positive x axis. Hooks stack one unit apart downward, and
    // the stem line spans the stack: 3 units for key 1, 4 for keys 2 and 3, and 5 for key 4.
    switch (key)
    {
        case 1:
          paint.setStyle(Paint.Style.FILL);
          // The shared bounds field is reused for every oval and arc instead of allocating a new
          // RectF each time.
          bounds.left = columnX - Stave.unitSize * 0.25f; bounds.top = noteY + Stave.unitSize * 1.15f; bounds.right = columnX + Stave.unitSize * 0.25f; bounds.bottom = noteY + Stave.unitSize * 1.65f;
          canvas.drawOval(bounds, paint);
          paint.setStyle(Paint.Style.STROKE);
          bounds.left = columnX - Stave.unitSize * 0.50f; bounds.top = noteY + Stave.unitSize * 0.10f; bounds.right = columnX + Stave.unitSize * 1.20f; bounds.bottom = noteY + Stave.unitSize * 1.70f;
          canvas.drawArc(bounds, 40f, 80f, false, paint);
          canvas.drawLine(columnX + Stave.unitSize * 1.05f, noteY + Stave.unitSize * 1.30f, columnX + Stave.unitSize * 0.30f, noteY + Stave.unitSize * 3.00f, paint);
          break;
        case 2:
          paint.setStyle(Paint.Style.FILL);
          bounds.left = columnX - Stave.unitSize * 0.25f + mX; bounds.top = noteY + Stave.unitSize * 1.15f; bounds.right = columnX + Stave.unitSize * 0.25f + mX; bounds.bottom = noteY + Stave.unitSize * 1.65f;
          canvas.drawOval(bounds, paint);
          paint.setStyle(Paint.Style.STROKE);
          bounds.left = columnX - Stave.unitSize * 0.50f + mX; bounds.top = noteY + Stave.unitSize * 0.10f; bounds.right = columnX + Stave.unitSize * 1.20f + mX; bounds.bottom = noteY + Stave.unitSize * 1.70f;
          canvas.drawArc(bounds, 40f, 80f, false, paint);

          paint.setStyle(Paint.Style.FILL);
          bounds.left = columnX - Stave.unitSize * 0.25f - mX; bounds.top = noteY + Stave.unitSize * 2.15f; bounds.right = columnX + Stave.unitSize * 0.25f - mX; bounds.bottom = noteY + Stave.unitSize * 2.65f;
          canvas.drawOval(bounds, paint);
          paint.setStyle(Paint.Style.STROKE);
          bounds.left = columnX - Stave.unitSize * 0.50f - mX; bounds.top = noteY + Stave.unitSize * 1.10f; bounds.right = columnX + Stave.unitSize * 1.20f - mX; bounds.bottom = noteY + Stave.unitSize * 2.70f;
          canvas.drawArc(bounds, 40f, 80f, false, paint);

          canvas.drawLine(columnX + Stave.unitSize * 1.05f + mX, noteY + Stave.unitSize * 1.30f, columnX + Stave.unitSize * 0.29f - mX, noteY + Stave.unitSize * 4.00f, paint);
          break;
        // Key 3 starts one unit higher than keys 1 and 2 (0.15 instead of 1.15), so its three
        // hooks cover 0.15..2.65 units below noteY.
        case 3:
          paint.setStyle(Paint.Style.FILL);
          bounds.left = columnX - Stave.unitSize * 0.25f + mX * 1.5f; bounds.top = noteY + Stave.unitSize * 0.15f; bounds.right = columnX + Stave.unitSize * 0.25f + mX * 1.5f; bounds.bottom = noteY + Stave.unitSize * 0.65f;
          canvas.drawOval(bounds, paint);
          paint.setStyle(Paint.Style.STROKE);
          bounds.left = columnX - Stave.unitSize * 0.50f + mX * 1.5f; bounds.top = noteY - Stave.unitSize * 0.90f; bounds.right = columnX + Stave.unitSize * 1.20f + mX * 1.5f; bounds.bottom = noteY + Stave.unitSize * 0.70f;
          canvas.drawArc(bounds, 40f, 80f, false, paint);

          paint.setStyle(Paint.Style.FILL);
          bounds.left = columnX - Stave.unitSize * 0.25f; bounds.top = noteY + Stave.unitSize * 1.15f; bounds.right = columnX + Stave.unitSize * 0.25f; bounds.bottom = noteY + Stave.unitSize * 1.65f;
          canvas.drawOval(bounds, paint);
          paint.setStyle(Paint.Style.STROKE);
          bounds.left = columnX - Stave.unitSize * 0.50f; bounds.top = noteY + Stave.unitSize * 0.10f; bounds.right = columnX + Stave.unitSize * 1.195f; bounds.bottom = noteY + Stave.unitSize * 1.70f;
          canvas.drawArc(bounds, 40f, 80f, false, paint);

          paint.setStyle(Paint.Style.FILL);
          bounds.left = columnX - Stave.unitSize * 0.25f - mX * 1.5f; bounds.top = noteY + Stave.unitSize * 2.15f; bounds.right = columnX + Stave.unitSize * 0.25f - mX * 1.5f; bounds.bottom = noteY + Stave.unitSize * 2.65f;
          canvas.drawOval(bounds, paint);
          paint.setStyle(Paint.Style.STROKE);
          bounds.left = columnX - Stave.unitSize * 0.50f - mX * 1.5f; bounds.top = noteY + Stave.unitSize * 1.10f; bounds.right = columnX + Stave.unitSize * 1.173f - mX * 1.5f; bounds.bottom = noteY + Stave.unitSize * 2.70f;
          canvas.drawArc(bounds, 40f, 80f, false, paint);

          canvas.drawLine(columnX + Stave.unitSize * 1.05f + mX * 1.5f, noteY + Stave.unitSize * 0.30f, columnX + Stave.unitSize * 0.33f - mX * 1.5f, noteY + Stave.unitSize * 4.00f, paint);
          break;
        case 4:
          paint.setStyle(Paint.Style.FILL);
          bounds.left = columnX - Stave.unitSize * 0.25f + mX * 2f; bounds.top = noteY + Stave.unitSize * 0.15f; bounds.right = columnX + Stave.unitSize * 0.25f + mX * 2f; bounds.bottom = noteY + Stave.unitSize * 0.65f;
          canvas.drawOval(bounds, paint);
          paint.setStyle(Paint.Style.STROKE);
          bounds.left = columnX - Stave.unitSize * 0.50f + mX * 2f; bounds.top = noteY - Stave.unitSize * 0.90f; bounds.right = columnX + Stave.unitSize * 1.20f + mX * 2f; bounds.bottom = noteY + Stave.unitSize * 0.70f;
          canvas.drawArc(bounds, 40f, 80f, false, paint);

          paint.setStyle(Paint.Style.FILL);
          bounds.left = columnX - Stave.unitSize * 0.25f + mX * 0.7f; bounds.top = noteY + Stave.unitSize * 1.15f; bounds.right = columnX + Stave.unitSize * 0.25f + mX * 0.7f; bounds.bottom = noteY + Stave.unitSize * 1.65f;
          canvas.drawOval(bounds, paint);
          paint.setStyle(Paint.Style.STROKE);
          bounds.left = columnX - Stave.unitSize * 0.50f + mX * 0.7f; bounds.top = noteY + Stave.unitSize * 0.10f; bounds.right = columnX + Stave.unitSize * 1.20f + mX * 0.7f; bounds.bottom = noteY + Stave.unitSize * 1.70f;
          canvas.drawArc(bounds, 40f, 80f, false, paint);

          paint.setStyle(Paint.Style.FILL);
          bounds.left = columnX - Stave.unitSize * 0.25f - mX * 1.0f; bounds.top = noteY + Stave.unitSize * 2.15f; bounds.right = columnX + Stave.unitSize * 0.25f - mX * 1.0f; bounds.bottom = noteY + Stave.unitSize * 2.65f;
          canvas.drawOval(bounds, paint);
          paint.setStyle(Paint.Style.STROKE);
          bounds.left = columnX - Stave.unitSize * 0.50f - mX * 1.0f; bounds.top = noteY + Stave.unitSize * 1.10f; bounds.right = columnX + Stave.unitSize * 1.218f - mX * 1.0f; bounds.bottom = noteY + Stave.unitSize * 2.70f;
          canvas.drawArc(bounds, 40f, 80f, false, paint);

          paint.setStyle(Paint.Style.FILL);
          bounds.left = columnX - Stave.unitSize * 0.25f - mX * 2.10f; bounds.top = noteY + Stave.unitSize * 3.15f; bounds.right = columnX + Stave.unitSize * 0.25f - mX * 2.10f; bounds.bottom = noteY + Stave.unitSize * 3.65f;
          canvas.drawOval(bounds, paint);
          paint.setStyle(Paint.Style.STROKE);
          bounds.left = columnX - Stave.unitSize * 0.50f - mX * 2.10f; bounds.top = noteY + Stave.unitSize * 2.10f; bounds.right = columnX + Stave.unitSize * 1.19f - mX * 2.10f; bounds.bottom = noteY + Stave.unitSize * 3.70f;
          canvas.drawArc(bounds, 40f, 80f, false, paint);

          canvas.drawLine(columnX + Stave.unitSize * 1.05f + mX * 2f, noteY + Stave.unitSize * 0.30f, columnX + Stave.unitSize * 0.36f - mX * 1.8f, noteY + Stave.unitSize * 5.00f, paint);
          break;
    }
  } // drawScoreMark

  private GestureHelper gestureDetector;

  /**
   * Every event except ACTION_CANCEL is passed to the gesture helper and triggers a redraw. The
   * method always returns true and never calls the superclass, so HorizontalScrollView's own
   * scroll handling does not run from here.
   */
  @Override
  public boolean onTouchEvent(MotionEvent e)
  {
    if (e.getAction() != MotionEvent.ACTION_CANCEL)
    {
      gestureDetector.handleTouch(e);
      invalidate();
    }
    // dragging is cleared on every event, including moves, so it never stays true between touch
    // events.
    dragging = false;
    return true;
  } // onTouchEvent
  
  
} // ScoreView.java
