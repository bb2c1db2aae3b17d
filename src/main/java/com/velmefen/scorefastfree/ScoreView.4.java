package com.velmefen.scorefastfree;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.widget.HorizontalScrollView;
import unnamed.AppState;
import unnamed.Notation;
import unnamed.Page;
import unnamed.Score;
import unnamed.Stave;

public class ScoreView extends HorizontalScrollView {
	
	protected Page currentPage = null;
	
	private float baseY = 0;
	private float columnX = 0;			// Current X position we're drawing notes from
	private float noteY = 0;
    
    public static int selectedIndex = -1;
    
    /*
     * Draws a single stave item (bar lines and repeat signs) at the current column position.
     */
    private void drawStaveItem(Canvas canvas, Paint _paint, Stave stave, int itemCode, int index, int pageNo, boolean isSelected, boolean isFirst, boolean isLast) {
		// The colour stays on the paint after return. The caller has to restore it before drawing
		// an item that is not selected.
		if (isSelected) {
			_paint.setColor(AppState.kindFour);
		}
		
		// Modes 1 to 4 and 6 to 8 draw across a four-unit stave height (unitSize * 4). Mode 10
		// uses two units. Mode 5 draws nothing. Any other mode, or any other item code, falls
		// through and draws nothing.
		switch (stave.mode) {
		case 1:
		case 2:
		case 3:
		case 4:
			switch (itemCode) {
			case 10311:
				// Dragging is signalled by hoverIndex < 0 together with hoverOffset != -1. Both
				// must hold. A negative hoverIndex alone does not mean a drag.
				if (Score.hoverIndex < 0 && Score.hoverOffset != -1) {
					// An item is being dragged: the dragged one is not drawn here
					if (index != Score.hoverIndex) {
						_paint.setStyle(Paint.Style.STROKE);
					    _paint.setStrokeWidth(Notation.ledgerLineHeight);
						canvas.drawLine(columnX, noteY, columnX, noteY + stave.unitSize * 4, _paint);
						// Every stroke block puts the width back to Notation.sizeT afterwards.
						// drawScoreText and later items rely on that default width.
						_paint.setStrokeWidth(Notation.sizeT);
						drawScoreText(canvas, _paint, index, isSelected, isFirst);
					}
				} else {
					_paint.setStyle(Paint.Style.STROKE);
				    _paint.setStrokeWidth(Notation.ledgerLineHeight);
					canvas.drawLine(columnX, noteY, columnX, noteY + stave.unitSize * 4, _paint);
					_paint.setStrokeWidth(Notation.sizeT);
					drawScoreText(canvas, _paint, index, isSelected, isFirst);
				}
				break;
			case 10312:
				// Only drawn for the item being dragged
				if (Score.hoverIndex < 0 && Score.hoverOffset != -1 && index == Score.hoverIndex) {
					_paint.setStyle(Paint.Style.STROKE);
				    _paint.setStrokeWidth(Notation.ledgerLineHeight);
					canvas.drawLine(columnX - (stave.unitSize * 0.25f), noteY, columnX - (stave.unitSize * 0.25f), noteY + stave.unitSize * 4, _paint);
					_paint.setStrokeWidth(Notation.sizeZ);
					canvas.drawLine(columnX + (stave.unitSize * 0.1f), noteY, columnX + (stave.unitSize * 0.1f), noteY + stave.unitSize * 4, _paint);
					_paint.setStrokeWidth(Notation.sizeT);
				}
				break;
			case 10314:
				// index -1, or (with the map on) the index stored in element 6 of the selected
				// stave's group entry, gets the start-repeat offset. In offset mode the stored
				// selectedIndex carries +1000, so 1000 is subtracted before the lookup. Element 6
				// must be an Integer, or the cast throws.
				if (index == -1 || 
					(AppState.mapEnabled && index == ((Integer) currentPage.staveGroupDetails.get(pageNo).get(AppState.offsetMode ? stave.selectedIndex - 1000 : stave.selectedIndex).get(6)).intValue())) {
					
					// Moves the column right by 0.285 units, and the move persists. With unitSize
					// 20 that is 5.7 px, so the next item also starts 5.7 px further right.
					columnX += stave.unitSize * 0.285f;
				}
				
				_paint.setStyle(Paint.Style.STROKE);
			    _paint.setStrokeWidth(Notation.sizeZ);
				canvas.drawLine(columnX - stave.unitSize * 0.25f, noteY, columnX - (stave.unitSize * 0.25f), noteY + stave.unitSize * 4, _paint);
				_paint.setStrokeWidth(Notation.sizeAa);
				canvas.drawLine(columnX + ((stave.unitSize * 0.05f)), noteY, columnX + ((stave.unitSize * 0.05f)), noteY + stave.unitSize * 4, _paint);
				_paint.setStrokeWidth(Notation.sizeT);
				_paint.setStyle(Paint.Style.FILL);
				// The two dots sit 2.5 and 1.5 units above baseY. With unitSize 10 they are 25 px
				// and 15 px up, so they straddle the middle of the four-unit stave.
				canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
				canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
				
				drawScoreText(canvas, _paint, index, isSelected, isFirst);
				break;
			case 10315:
				
				Notation lastBarLine = stave.findLastBarLine();
				// When the index equals what findLastBarLine's isSameKind returns, the column
				// moves left by 0.165 units. Otherwise, the last item moves left by 0.235 units.
				// With unitSize 20 these are 3.3 px and 4.7 px, and both shifts persist after
				// return.
				if (lastBarLine != null && index == lastBarLine.isSameKind(lastBarLine)) {
					columnX -= (stave.unitSize * 0.165f);
				} else if (isLast) {
					columnX -= (stave.unitSize * 0.235f);
				}
				
				_paint.setStyle(Paint.Style.STROKE);
			    _paint.setStrokeWidth(Notation.sizeAa);
				canvas.drawLine(columnX - stave.unitSize * 0.05f, noteY, columnX - (stave.unitSize * 0.05f), noteY + stave.unitSize * 4, _paint);
				_paint.setStrokeWidth(Notation.sizeZ);
				canvas.drawLine(columnX + ((stave.unitSize * 0.25f)), noteY, columnX + ((stave.unitSize * 0.25f)), noteY + stave.unitSize * 4, _paint);
				_paint.setStrokeWidth(Notation.sizeT);
				_paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(columnX - (stave.unitSize * 0.4f), baseY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
				canvas.drawCircle(columnX - (stave.unitSize * 0.4f), baseY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
				
				// This must test the same condition as the shift above, so that the item pulled in
				// by 0.165 units gets no text.
				if (lastBarLine != null && index == lastBarLine.isSameKind(lastBarLine)) {
					// Draw nothing
					
				} else {
					drawScoreText(canvas, _paint, index, isSelected, isFirst);
				}
				break;
			case 10316:
				_paint.setStyle(Paint.Style.FILL);
				// Dots on both sides of a double line. Each dot is 0.56 units from centre and each
				// line is 0.18 units from centre, so every dot clears its line by 0.38 units.
				canvas.drawCircle(columnX - (stave.unitSize * 0.56f), baseY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
				canvas.drawCircle(columnX - (stave.unitSize * 0.56f), baseY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
				_paint.setStyle(Paint.Style.STROKE);
			    _paint.setStrokeWidth(Notation.sizeZ);
				canvas.drawLine(columnX - (stave.unitSize * 0.18f), noteY, columnX - (stave.unitSize * 0.18f), noteY + stave.unitSize * 4, _paint);
				canvas.drawLine(columnX + (stave.unitSize * 0.18f), noteY, columnX + (stave.unitSize * 0.18f), noteY + stave.unitSize * 4, _paint);
				_paint.setStrokeWidth(Notation.sizeT);
				_paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(columnX + (stave.unitSize * 0.56f), baseY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
				canvas.drawCircle(columnX + (stave.unitSize * 0.56f), baseY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
				
				drawScoreText(canvas, _paint, index, isSelected, isFirst);
				break;
			}
			break;
		case 5:
			// Mode 5 only logs and draws nothing.
			Log.e("ScoreView", "onDraw() :: Got a Stave.STAVE_TYPE_KEYBOARD case. Should never happen. Fix!");
			break;
		case 6:
		case 7:
		case 8:
			switch (itemCode) {
			case 10311:
				// With the map on, only the index stored in element 6 of the selected group entry
				// is drawn as a line through to the next stave. Every other index gets an ordinary
				// single-stave line.
				if (AppState.mapEnabled) {
					
					if (index != ((Integer) currentPage.staveGroupDetails.get(pageNo).get(AppState.offsetMode ? stave.selectedIndex - 1000 : stave.selectedIndex).get(6)).intValue()) {
						
						if (Score.hoverIndex < 0 && Score.hoverOffset != -1) {
							if (index != Score.hoverIndex) {
								// Not the currently dragged note
								_paint.setStyle(Paint.Style.STROKE);
							    _paint.setStrokeWidth(Notation.ledgerLineHeight);
								canvas.drawLine(columnX, noteY, columnX, noteY + stave.unitSize * 4, _paint);
								_paint.setStrokeWidth(Notation.sizeT);
								// In modes 7 and 8 the line is drawn but the text is not. Text
								// appears only on mode 6 staves.
								if (stave.mode == 6) drawScoreText(canvas, _paint, index, isSelected, isFirst);
							}
						} else {
							// Not dragging around
							_paint.setStyle(Paint.Style.STROKE);
						    _paint.setStrokeWidth(Notation.ledgerLineHeight);
							canvas.drawLine(columnX, noteY, columnX, noteY + stave.unitSize * 4, _paint);
							_paint.setStrokeWidth(Notation.sizeT);
							if (stave.mode == 6) drawScoreText(canvas, _paint, index, isSelected, isFirst);
						}
						
					} else if (stave.mode == 6) {
						// This is the note that is copied: the line runs down through the next stave
						_paint.setStyle(Paint.Style.STROKE);
					    _paint.setStrokeWidth(Notation.ledgerLineHeight);
						// Needs an entry at selectedIndex + 1 in this page's group details.
						// Element 1 of that entry must be a Float, used here as the next stave's
						// upper Y. A missing entry throws.
						float nextUpperY = (Float) currentPage.staveGroupDetails.get(pageNo).get((AppState.offsetMode ? stave.selectedIndex - 1000 : stave.selectedIndex) + 1).get(1);
						canvas.drawLine(columnX, noteY, columnX, nextUpperY + stave.unitSize * 4, _paint);
						_paint.setStrokeWidth(Notation.sizeT);
						drawScoreText(canvas, _paint, index, isSelected, isFirst);
						
						// The marker's vertical extent runs from sizeAf above the selected stave's
						// top to sizeAf below the next stave's bottom, which is its top plus four
						// units.
						float selectedUpperY = (Float) currentPage.staveGroupDetails.get(pageNo).get(AppState.offsetMode ? stave.selectedIndex - 1000 : stave.selectedIndex).get(1) - Notation.sizeAf;
						float nextLowerY = (Float) currentPage.staveGroupDetails.get(pageNo).get((AppState.offsetMode ? stave.selectedIndex - 1000 : stave.selectedIndex) + 1).get(1) + stave.unitSize * 4 + Notation.sizeAf;
						// For an item whose value is 10314, the marker is offset left by
						// barMargin. All other items get no offset.
						float offsetX = stave.getNotationAt(index) != null && ((Integer) stave.getNotationAt(index).value).intValue() == 10314 ? -stave.barMargin : 0.0f;
						drawBarMarker(canvas, _paint, stave, pageNo, columnX - Notation.sizeAe, selectedUpperY, nextLowerY, offsetX);
					}
				} else {
					
					// Without the map, index -1 is the only case that draws a line across two
					// staves. It does so only for mode 6, and only when the next stave exists and
					// has mode 7.
					if (index == -1) {
					
						if (stave.mode == 6) {
							// This lookup uses selectedIndex + 1 as stored, without removing the
							// +1000 offset. The 10314 case below does remove it.
							Stave nextStave = Score.instance().getStave(stave.selectedIndex + 1);
							
							if (nextStave != null && nextStave.mode == 7) {
								_paint.setStyle(Paint.Style.STROKE);
								_paint.setStrokeWidth(Notation.ledgerLineHeight);
								// The line ends at the next stave's thresholdY rather than at a
								// computed stave bottom.
								canvas.drawLine(columnX, noteY, columnX, nextStave.thresholdY, _paint);
								_paint.setStrokeWidth(Notation.sizeT);
								drawScoreText(canvas, _paint, index, isSelected, isFirst);

								float offsetX = stave.getNotationAt(index) != null && ((Integer) stave.getNotationAt(index).value).intValue() == 10314 ? -stave.barMargin : 0.0f;
								drawBarMarker(canvas, _paint, stave, pageNo, columnX - Notation.sizeAe, stave.staveY - Notation.sizeAf, nextStave.thresholdY + Notation.sizeAf, offsetX);
							}
						}
					} else if (Score.hoverIndex < 0 && Score.hoverOffset != -1) {
						if (index != Score.hoverIndex) {
							// Not the currently dragged note
							_paint.setStyle(Paint.Style.STROKE);
						    _paint.setStrokeWidth(Notation.ledgerLineHeight);
							canvas.drawLine(columnX, noteY, columnX, noteY + stave.unitSize * 4, _paint);
							_paint.setStrokeWidth(Notation.sizeT);
							if (stave.mode == 6) drawScoreText(canvas, _paint, index, isSelected, isFirst);
						}
					} else {
						
						// Not dragging around
						_paint.setStyle(Paint.Style.STROKE);
					    _paint.setStrokeWidth(Notation.ledgerLineHeight);
						canvas.drawLine(columnX, noteY, columnX, noteY + stave.unitSize * 4, _paint);
						_paint.setStrokeWidth(Notation.sizeT);
						if (stave.mode == 6) drawScoreText(canvas, _paint, index, isSelected, isFirst);
					}
				}
				break;
			case 10312:
				// Only drawn for the item being dragged
				if (Score.hoverIndex < 0 && Score.hoverOffset != -1 && index == Score.hoverIndex) {
					_paint.setStyle(Paint.Style.STROKE);
				    _paint.setStrokeWidth(Notation.ledgerLineHeight);
					canvas.drawLine(columnX - (stave.unitSize * 0.25f), noteY, columnX - (stave.unitSize * 0.25f), noteY + stave.unitSize * 4, _paint);
					_paint.setStrokeWidth(Notation.sizeZ);
					canvas.drawLine(columnX + (stave.unitSize * 0.1f), noteY, columnX + (stave.unitSize * 0.1f), noteY + stave.unitSize * 4, _paint);
					_paint.setStrokeWidth(Notation.sizeT);
				}
				break;
			case 10314:
				// In modes 6 to 8 the start-repeat shift and the two-stave drawing happen only for
				// mode 6. Modes 7 and 8 never move the column here.
				if (stave.mode == 6 && (index == -1 || 
					(AppState.mapEnabled && index == ((Integer) currentPage.staveGroupDetails.get(pageNo).get(AppState.offsetMode ? stave.selectedIndex - 1000 : stave.selectedIndex).get(6)).intValue()))) {
					
					columnX += stave.unitSize * 0.285f;
					
					if (AppState.mapEnabled) {
						// The repeat sign spans this stave and the next one
						float lowerY = (Float) currentPage.staveGroupDetails.get(pageNo).get((AppState.offsetMode ? stave.selectedIndex - 1000 : stave.selectedIndex) + 1).get(1) + stave.unitSize * 4;
						
						_paint.setStyle(Paint.Style.STROKE);
					    _paint.setStrokeWidth(Notation.sizeZ);
						canvas.drawLine(columnX - (stave.unitSize * 0.25f), noteY, columnX - (stave.unitSize * 0.25f), lowerY, _paint);
						_paint.setStrokeWidth(Notation.sizeAa);
						canvas.drawLine(columnX + ((stave.unitSize * 0.05f)), noteY, columnX + ((stave.unitSize * 0.05f)), lowerY, _paint);
						_paint.setStrokeWidth(Notation.sizeT);
						_paint.setStyle(Paint.Style.FILL);
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
						
						// Second pair of dots, placed the same distance above lowerY as the first
						// pair sits above baseY.
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), lowerY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), lowerY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
						
						drawScoreText(canvas, _paint, index, isSelected, isFirst);
						
						float selectedUpperY = (Float) currentPage.staveGroupDetails.get(pageNo).get(AppState.offsetMode ? stave.selectedIndex - 1000 : stave.selectedIndex).get(1) - Notation.sizeAf;
						float nextLowerY = (Float) currentPage.staveGroupDetails.get(pageNo).get((AppState.offsetMode ? stave.selectedIndex - 1000 : stave.selectedIndex) + 1).get(1) + stave.unitSize * 4 + Notation.sizeAf;
						// Unlike the other branches, this one dereferences the notation at index
						// without a null check first.
						float offsetX = stave.getNotationAt(index).value != null && ((Integer) stave.getNotationAt(index).value).intValue() == 10314 ? -stave.barMargin : 0.0f;
						drawBarMarker(canvas, _paint, stave, pageNo, columnX - Notation.sizeAe, selectedUpperY, nextLowerY, offsetX);
					} else {
						// getStave(selectedIndex + 1) here has the offset removed. The result is
						// dereferenced right away, so a next stave has to exist.
						Stave nextStave = Score.instance().getStave((AppState.offsetMode ? stave.selectedIndex - 1000 : stave.selectedIndex) + 1);
						
						_paint.setStyle(Paint.Style.STROKE);
					    _paint.setStrokeWidth(Notation.sizeZ);
						canvas.drawLine(columnX - (stave.unitSize * 0.25f), noteY, columnX - (stave.unitSize * 0.25f), nextStave.thresholdY, _paint);
						_paint.setStrokeWidth(Notation.sizeAa);
						canvas.drawLine(columnX + ((stave.unitSize * 0.05f)), noteY, columnX + ((stave.unitSize * 0.05f)), nextStave.thresholdY, _paint);
						_paint.setStrokeWidth(Notation.sizeT);
						_paint.setStyle(Paint.Style.FILL);
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
						
						// Dots for the lower stave are placed against its thresholdY.
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), nextStave.thresholdY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), nextStave.thresholdY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
						
						drawScoreText(canvas, _paint, index, isSelected, isFirst);
						
						float offsetX = stave.getNotationAt(index) != null && ((Integer) stave.getNotationAt(index).value).intValue() == 10314 ? -stave.barMargin : 0.0f;
						drawBarMarker(canvas, _paint, stave, pageNo, columnX - Notation.sizeAe, stave.staveY - Notation.sizeAf, nextStave.thresholdY + Notation.sizeAf, offsetX);
					}
				} else if ((stave.mode != 7 && stave.mode != 8) || (index != -1 && (!AppState.mapEnabled 
						|| index != ((Integer) currentPage.staveGroupDetails.get(pageNo).get(AppState.offsetMode ? stave.selectedIndex - 1000 : stave.selectedIndex).get(6)).intValue()))) {
					
					_paint.setStyle(Paint.Style.STROKE);
				    _paint.setStrokeWidth(Notation.sizeZ);
					canvas.drawLine(columnX - stave.unitSize * 0.25f, noteY, columnX - (stave.unitSize * 0.25f), noteY + stave.unitSize * 4, _paint);
					_paint.setStrokeWidth(Notation.sizeAa);
					canvas.drawLine(columnX + ((stave.unitSize * 0.05f)), noteY, columnX + ((stave.unitSize * 0.05f)), noteY + stave.unitSize * 4, _paint);
					_paint.setStrokeWidth(Notation.sizeT);
					_paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
					canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
					
					if (stave.mode == 6) drawScoreText(canvas, _paint, index, isSelected, isFirst);
				}
				break;
			case 10315:
				
				Notation lastBarLine = stave.findLastBarLine();
				if (lastBarLine != null && index == lastBarLine.isSameKind(lastBarLine)) {
					columnX -= (stave.unitSize * 0.165f);
				} else if (isLast) {
					columnX -= (stave.unitSize * 0.235f);
				}
				
				_paint.setStyle(Paint.Style.STROKE);
			    _paint.setStrokeWidth(Notation.sizeAa);
				canvas.drawLine(columnX - stave.unitSize * 0.05f, noteY, columnX - (stave.unitSize * 0.05f), noteY + stave.unitSize * 4, _paint);
				_paint.setStrokeWidth(Notation.sizeZ);
				canvas.drawLine(columnX + ((stave.unitSize * 0.25f)), noteY, columnX + ((stave.unitSize * 0.25f)), noteY + stave.unitSize * 4, _paint);
				_paint.setStrokeWidth(Notation.sizeT);
				_paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(columnX - (stave.unitSize * 0.4f), baseY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
				canvas.drawCircle(columnX - (stave.unitSize * 0.4f), baseY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
				
				// Text appears only on mode 6, and never for the item pulled in as the last bar
				// line.
				if (stave.mode == 6 && !(lastBarLine != null && index == lastBarLine.isSameKind(lastBarLine))) drawScoreText(canvas, _paint, index, isSelected, isFirst);
				break;
			case 10316:
				_paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(columnX - (stave.unitSize * 0.56f), baseY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
				canvas.drawCircle(columnX - (stave.unitSize * 0.56f), baseY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
				_paint.setStyle(Paint.Style.STROKE);
			    _paint.setStrokeWidth(Notation.sizeZ);
				canvas.drawLine(columnX - (stave.unitSize * 0.18f), noteY, columnX - (stave.unitSize * 0.18f), noteY + stave.unitSize * 4, _paint);
				canvas.drawLine(columnX + (stave.unitSize * 0.18f), noteY, columnX + (stave.unitSize * 0.18f), noteY + stave.unitSize * 4, _paint);
				_paint.setStrokeWidth(Notation.sizeT);
				_paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(columnX + (stave.unitSize * 0.56f), baseY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
				canvas.drawCircle(columnX + (stave.unitSize * 0.56f), baseY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
				
				// Modes 7 and 8 draw the sign without text.
				if (stave.mode == 6) drawScoreText(canvas, _paint, index, isSelected, isFirst);
				break;
			}
			break;
		case 10:
			switch (itemCode) {
			case 10311:
				// Mode 10 draws this line whatever the drag state. The dragged item is not skipped
				// here, unlike in the other modes.
				_paint.setStyle(Paint.Style.STROKE);
			    _paint.setStrokeWidth(Notation.ledgerLineHeight);
				// Mode 10 lines span two units instead of four.
				canvas.drawLine(columnX, noteY, columnX, noteY + stave.unitSize * 2, _paint);
				_paint.setStrokeWidth(Notation.sizeT);
				drawScoreText(canvas, _paint, index, isSelected, isFirst);
				break;
			case 10312:
				// Only drawn for the item being dragged
				if (Score.hoverIndex < 0 && Score.hoverOffset != -1 && index == Score.hoverIndex) {
					_paint.setStyle(Paint.Style.STROKE);
				    _paint.setStrokeWidth(Notation.ledgerLineHeight);
					canvas.drawLine(columnX - (stave.unitSize * 0.25f), noteY, columnX - (stave.unitSize * 0.25f), noteY + stave.unitSize * 2, _paint);
					_paint.setStrokeWidth(Notation.sizeZ);
					canvas.drawLine(columnX + (stave.unitSize * 0.1f), noteY, columnX + (stave.unitSize * 0.1f), noteY + stave.unitSize * 2, _paint);
					_paint.setStrokeWidth(Notation.sizeT);
				}
				break;
			case 10314:
				if (index == -1 || 
					(AppState.mapEnabled && index == ((Integer) currentPage.staveGroupDetails.get(pageNo).get(AppState.offsetMode ? stave.selectedIndex - 1000 : stave.selectedIndex).get(6)).intValue())) {
					
					columnX += stave.unitSize * 0.285f;
				}
				
				_paint.setStyle(Paint.Style.STROKE);
			    _paint.setStrokeWidth(Notation.sizeZ);
				canvas.drawLine(columnX - (stave.unitSize * 0.25f), noteY, columnX - (stave.unitSize * 0.25f), noteY + stave.unitSize * 2, _paint);
				_paint.setStrokeWidth(Notation.sizeAa);
				canvas.drawLine(columnX + ((stave.unitSize * 0.05f)), noteY, columnX + ((stave.unitSize * 0.05f)), noteY + stave.unitSize * 2, _paint);
				_paint.setStrokeWidth(Notation.sizeT);
				_paint.setStyle(Paint.Style.FILL);
				// On the two-unit stave the dots sit half a unit either side of baseY. With
				// unitSize 10 that is 5 px above and 5 px below.
				canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 0.5f, Notation.sizeX, _paint);
				canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY + stave.unitSize * 0.5f, Notation.sizeX, _paint);
				
				drawScoreText(canvas, _paint, index, isSelected, isFirst);
				break;
			case 10315:
				
				Notation lastBarLine = stave.findLastBarLine();
				// Same persistent shifts as the four-unit modes: 0.165 units for the matched last
				// bar line, 0.235 units for the last item.
				if (lastBarLine != null && index == lastBarLine.isSameKind(lastBarLine)) {
					columnX -= (stave.unitSize * 0.165f);
				} else if (isLast) {
					columnX -= (stave.unitSize * 0.235f);
				}
				
				_paint.setStyle(Paint.Style.STROKE);
			    _paint.setStrokeWidth(Notation.sizeAa);
				canvas.drawLine(columnX - stave.unitSize * 0.05f, noteY, columnX - (stave.unitSize * 0.05f), noteY + stave.unitSize * 2, _paint);
				_paint.setStrokeWidth(Notation.sizeZ);
				canvas.drawLine(columnX + ((stave.unitSize * 0.25f)), noteY, columnX + ((stave.unitSize * 0.25f)), noteY + stave.unitSize * 2, _paint);
				_paint.setStrokeWidth(Notation.sizeT);
				_paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(columnX - (stave.unitSize * 0.4f), baseY - stave.unitSize * 0.5f, Notation.sizeX, _paint);
				canvas.drawCircle(columnX - (stave.unitSize * 0.4f), baseY + stave.unitSize * 0.5f, Notation.sizeX, _paint);
				
				if (!(lastBarLine != null && index == lastBarLine.isSameKind(lastBarLine))) drawScoreText(canvas, _paint, index, isSelected, isFirst);
				break;
				
			case 10316:
				_paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(columnX - (stave.unitSize * 0.56f), baseY - stave.unitSize * 0.5f, Notation.sizeX, _paint);
				canvas.drawCircle(columnX - (stave.unitSize * 0.56f), baseY + stave.unitSize * 0.5f, Notation.sizeX, _paint);
				_paint.setStyle(Paint.Style.STROKE);
			    _paint.setStrokeWidth(Notation.sizeZ);
				canvas.drawLine(columnX - (stave.unitSize * 0.18f), noteY, columnX - (stave.unitSize * 0.18f), noteY + stave.unitSize * 2, _paint);
				canvas.drawLine(columnX + (stave.unitSize * 0.18f), noteY, columnX + (stave.unitSize * 0.18f), noteY + stave.unitSize * 2, _paint);
				_paint.setStrokeWidth(Notation.sizeT);
				_paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(columnX + (stave.unitSize * 0.56f), baseY - stave.unitSize * 0.5f, Notation.sizeX, _paint);
				canvas.drawCircle(columnX + (stave.unitSize * 0.56f), baseY + stave.unitSize * 0.5f, Notation.sizeX, _paint);
				
				drawScoreText(canvas, _paint, index, isSelected, isFirst);
				break;
			}
			break;
		}
	}
}
