package com.velmefen.scorefastfree;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.widget.HorizontalScrollView;
import unnamed.Note;
import unnamed.Page;
import unnamed.Score;
import unnamed.Settings;
import unnamed.Stave;

// Helpers that draw score text, bar markers and icons.
public class ScoreView extends HorizontalScrollView {

    protected Page currentPage = null;

    private float x = 0.0F;
    private float y = 0.0F;

    /**
     * Draws the absolute loop number centred on x, half a unit above y; it draws only when inBack
     * is true, so front-layer calls leave the canvas and paint untouched.
     */
    private void drawScoreText(Canvas c, Paint p, int loopNumber, boolean isSelected, boolean inBack) {
        if (inBack) {
            if (isSelected)
                p.setColor(Settings.kindFour);
            else p.setColor(Settings.halfWidth);

            p.setStyle(Style.FILL);
            p.setStrokeWidth(Note.baseStrokeWidth);

            p.setTextSize(Stave.unitSize * 1.1f);
            p.setTextAlign(Align.CENTER);
            c.drawText("" + Math.abs(loopNumber), x, y - Stave.unitSize * 0.5f, p);
        }
    }

    // Draws either the end symbol or a bracket-shaped bar line with hooks at top and bottom.
    private void drawBarMarker(Canvas c, Paint p, Stave stave, int id, float currentX, float stavesTop, float stavesBottom, float offsetX) {
        // The end symbol needs no lyrics line on this stave and clefBias 3; in mode 6 the next
        // stave, when present, must also have no lyrics line and clefBias 3, otherwise the bracket
        // bar line is drawn.
        if (stave.maximumLyricsLine <= 0 && (stave.clefBias + 0 == 3) && !(stave.mode == 6 && Score.instance().staveAt(stave.selectedIndex + 1) != null && Score.instance().staveAt(stave.selectedIndex + 1).maximumLyricsLine > 0)
                && !(stave.mode == 6 && Score.instance().staveAt(stave.selectedIndex + 1) != null && Score.instance().staveAt(stave.selectedIndex + 1).clefBias + 0 != 3)) {
            p.setStyle(Style.FILL);
            p.setTextAlign(Align.CENTER);
            p.setTextSize(Stave.symbolSize);
            if (Settings.useGroupLayout) {
                // In group layout the passed currentX is replaced: the symbol sits 0.85 units left
                // of x + offsetX, and its baseline is 4 units below the value at index 1 of this
                // stave's group entry.
                currentX = (x + offsetX - Stave.unitSize * 0.85f);
                // The index shifts down by 1000 when offsetStaveIndex is set, so the group entry
                // list must hold that lowered index or the lookup fails.
                c.drawText("\uE000", currentX, ((Float) currentPage.staveGroupDetails.get(id).get(stave.selectedIndex + (Settings.offsetStaveIndex ? -1000 : 0) + 1).get(1)) + Stave.unitSize * 4f, p);
            } else c.drawText("\uE000", currentX + offsetX - Stave.unitSize * 0.45f, stavesBottom - Stave.unitSize * 0.15f, p);
        } else {
            p.setStyle(Style.STROKE);
            p.setStrokeWidth(Note.thickLineWidth);
            c.drawLine(currentX + offsetX, stavesTop, currentX + offsetX,
                    stavesBottom, p);
            // Hooks are drawn with a thinner stroke than the vertical line and start 0.175 units
            // left of it, so the joins overlap.
            p.setStrokeWidth(Note.ledgerLineHeight);
            c.drawLine(currentX + offsetX - Stave.unitSize * 0.175f, stavesTop, currentX + offsetX + Note.hookWidth, stavesTop - Note.hookHeight, p);
            c.drawLine(currentX + offsetX - Stave.unitSize * 0.175f, stavesBottom, currentX + offsetX + Note.hookWidth, stavesBottom + Note.hookHeight, p);

            // Restores the base stroke width so later drawing does not inherit the ledger width.
            p.setStrokeWidth(Note.baseStrokeWidth);
        }
    }

    private void drawIcon(Canvas c, Paint p, Stave stave, int type, boolean isSelected) {
        // An unselected icon keeps whatever colour the paint already holds.
        if (isSelected) {
            p.setColor(Settings.kindFour);
        }

        switch (type) {
            case 10001:
                p.setStyle(Style.FILL);
                p.setTextAlign(Align.CENTER);
                p.setTextSize(Stave.unitSize * 4f);
                // Program 137 picks a different glyph at the same position and size.
                if (Score.instance().staveAt(stave.selectedIndex).instrument.program == 137) {
                    c.drawText("\uE052", x + Stave.unitSize * 1.5f, y + Stave.unitSize * 6f, p);
                } else c.drawText("\uE050", x + Stave.unitSize * 1.5f, y + Stave.unitSize * 6f, p);
                break;
            // Types outside 10001 to 10005 draw nothing but may still change the colour.
            case 10002:
                p.setStyle(Style.FILL);
                p.setTextAlign(Align.CENTER);
                p.setTextSize(Stave.unitSize * 3.8f);

                c.drawText("\uE062", x + Stave.unitSize * 1.85f, y + Stave.unitSize * 4f, p);
                break;
            case 10003:
                p.setStyle(Style.FILL);
                p.setTextAlign(Align.CENTER);
                p.setTextSize(Stave.unitSize * 4f);
                c.drawText("\uE05C", x + Stave.unitSize * 1.85f, y + Stave.unitSize * 5f, p);
                break;
            case 10004:
                p.setStyle(Style.FILL);
                p.setTextAlign(Align.CENTER);
                p.setTextSize(Stave.unitSize * 4f);
                c.drawText("\uE05C", x + Stave.unitSize * 1.85f, y + Stave.unitSize * 4f, p);
                break;
            case 10005:
                p.setStyle(Style.FILL);
                p.setTextAlign(Align.CENTER);
                p.setTextSize(Stave.unitSize * 4f);
                c.drawText("\uE069", x + Stave.unitSize * 1.55f, y + Stave.unitSize * 4f, p);
                break;
        }
    }
}
