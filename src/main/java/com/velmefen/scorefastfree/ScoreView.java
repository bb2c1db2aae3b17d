package com.velmefen.scorefastfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.GestureHelper;
import unnamed.Note;
import unnamed.Notifier;
import unnamed.Page;
import unnamed.Score;
import unnamed.Settings;
import unnamed.Stave;

/**
 * The ScoreView is the custom view to show on-screen and to draw when printing all the notations.
 * 
 * @see ScoreActivity
 *
 */
public class ScoreView extends HorizontalScrollView {
	
	public static Object cachedValue = null;
	public static List<Integer> hiddenNotationCodes = null;
	public ScoreView linkedScoreView = null;

	/** The current Score object. */
	protected Score score = null;
	/** The page being drawn. */
	protected Page currentPage = null;

	/** The x co-ord the composer label is right-aligned to when the score is not paginated. */
	private float dragOffset = 0f;
	private boolean dragging = false;
	private boolean drawEnabled = true;
	private boolean isScrolling = false;
	/** A rectangle to be set with the scorescroller's on-screen drawing area, to improve on-screen draw performance. */
	private Rect visibleRect = new Rect();

	private Note selectedElement = null;
	/** The stave being drawn. */
	private Stave currentStaff = null;
	
	/** Y co-ord of the stave being drawn. */
	private float centerY = 0.0f;
	/** Base Y co-ord of the stave being drawn. */
	private float baseY = 0.0f;
	private float columnX = 0.0f;
	private float noteY = 0.0f;
	private Stave currentItem = null;
	private float bufferX = 0.0f;
	private float bufferY = 0.0f;
	
	private int defaultMarker = 10001;

	/** Indices of the staves that did not fit in the page height. */
	public ArrayList<Integer> notationIndices = new ArrayList<Integer>();
	private RectF ovalRect = new RectF();
	private RectF bounds = new RectF();
	private float composerOffsetY = 0.0f;

	private float stemStartY = 0.0f;
	private float numberOffsetY = 0;
	private float accumulatedOffset = 0.0f;
	private HashMap<String, Integer> durationMap = null;

	private boolean hasLyric = false;
	private int currentKey = -1;

	/** The paint object used in rendering drawing actions. */
	private Paint paint;
    
    /** Gesture detection. */
    private GestureHelper gestureDetector;

	/** The default shared preferences. */
	protected SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
	
	public static int selectedIndex = -1;
	
	public PointF endPoint;
	public PointF anchorPoint;

	/** The last measured width. */
	private int lastAddedIndex;
	/** The last measured height. */
	private int gapCount;

	/**
	 * {@inheritDoc} Constructor for ScoreView. This class is a custom view and we interact with it a lot in ScoreActivity.
	 * @see ScoreActivity
	 */
	public ScoreView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		setVisibility(View.VISIBLE);

		// The view registers itself globally, so other code and the print methods can reach it
		// through Settings.scoreView.
		Settings.scoreView = this;
		
		setTag("ScoreView");

		score = Score.getScore();
		
		//initialize the paint object, so that settings can be changed when drawing
		paint = new Paint();
		// Colour 0 followed by alpha 0xFF gives opaque black.
		paint.setColor(0);
        paint.setAlpha(0xFF);
        paint.setAntiAlias(true);
        paint.setDither(false);
        // STROKE is the default style. The label methods switch to FILL and do not switch back.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(Note.strokeWidth);
        paint.setTypeface(Settings.defaultTypeface);
        paint.setTextAlign(Paint.Align.CENTER);
        
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        
        gestureDetector = new GestureHelper(context, new GestureHandler());
	}
	
	/** {@inheritDoc}
	* Calculate and take care of all ScoreView measurements, and save those values (all in pixels) for future use. 
	 */
	@Override
	protected void onMeasure(int measureWidth, int measureHeight) 
	{
		// The parent measure runs first, and setMeasuredDimension below then replaces its result
		// with this view's own width and height.
		super.onMeasure(measureWidth, measureHeight);
		
		int measuredWidth = measureWidth(measureWidth);
		int measuredHeight = measureHeight(measureHeight);
		
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/** Calculates and sets the width. 
	 */
	public int measureWidth(int measureSpec) {
		
		int result = 0;
		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		if (specMode == MeasureSpec.EXACTLY) {
			
			result = specSize;
		
		} else {
		
			// 1024 px is the fallback width when the screen rectangle has not been set yet.
			float valueInPixels = Settings.screenRect != null ? Settings.screenRect.right : 1024f;
			
			if (Settings.paginated) {
			
				valueInPixels = Settings.pageWidth;
			
			} else if (Score.widthMode >= 0 || Score.fixedWidth == -1.0f) {
			
				// In this branch the width is never below Score.minWidth, and dragOffset always
				// ends up at Score.minWidth, whichever branch runs.
				if (valueInPixels > Score.minWidth) {
					
					dragOffset = Score.minWidth;

				} else if (valueInPixels <= Score.minWidth) {
					
					valueInPixels = Score.minWidth;
					dragOffset = Score.minWidth;
				}
			
			} else {
				
				// In fixed-width mode the view is the fixed width plus 0.21 units of padding plus
				// the left margin. For example, fixedWidth 800, unitSize 10 and leftMargin 40 give
				// 800 + 2.1 + 40 = 842 px, and dragOffset becomes 802.1.
				valueInPixels = Score.fixedWidth + Stave.unitSize * 0.21f + Score.leftMargin;
				
				dragOffset = Score.fixedWidth + Stave.unitSize * 0.21f;
			}
			
			result = (int) valueInPixels;
			
			if (specMode == MeasureSpec.AT_MOST) {
				
				// Under AT_MOST the computed size is clamped to the parent's limit, so the view
				// can come out narrower than the score content.
				result = Math.min(result, specSize);
			}
		}
		
		// The computed width is kept here so that getSuggestedMinimumWidth() returns the width
		// from the last measure pass, not a separately derived minimum.
		lastAddedIndex = result;
		
		return result;
	}

	/**
	 * Calculates and sets the height.
	 */
	public int measureHeight(int measureSpec) {
		
		int result = 0;
		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		if (specMode == MeasureSpec.EXACTLY) {
			
			result = specSize;
		
		} else {
		
			// A content height of -1 means no height is known yet, so the screen height is used.
			// Otherwise the height is the header plus the content height.
			float valueInPixels = Settings.paginated ? Settings.pageHeight : (Score.getContentHeight() == -1f ? Settings.screenRect.height() : Score.headerHeight + Score.getContentHeight());
			
			result = (int) valueInPixels;
			
			if (specMode == MeasureSpec.AT_MOST) {
				
				result = Math.min(result, specSize);
			}
		}
		
		// The computed height is kept here so that getSuggestedMinimumHeight() returns the height
		// from the last measure pass.
		gapCount = result;
		
		return result;
	}

	/** Returns the last measured width. */
	@Override
    public int getSuggestedMinimumWidth() {
        
        return lastAddedIndex;
    }

    /** Returns the last measured height. */
    @Override
    public int getSuggestedMinimumHeight() {
        
        return gapCount;
    }
	
	
	/**
	 * {@inheritDoc}
	 * Called by the system when ScoreView is due to be redrawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		//don't draw unless needed
		if (!ScoreActivity.scoreExists || Settings.drawingPaused) {
			
			// No score, or paused drawing, leaves the last frame on screen unchanged.
			return;
		}
		
			this.score = Score.getScore();
		
			// The canvas is filled with opaque white before anything else, so earlier frames do
			// not show through.
			canvas.drawARGB(0xFF,0xFF,0xFF,0xFF);


			// The visible area is taken from the scroller, not from this view, because this view
			// is the scrolled content.
			ScoreActivity.scoreScroller.getDrawingRect(visibleRect);

			// The visible area is grown by 10 units on every side, so items that only partly
			// overlap the screen edge are still drawn. For example, unitSize 12 widens it by 120
			// px per side.
			visibleRect.set(
					visibleRect.left - (int) (Stave.unitSize * 10),
					visibleRect.top - (int) (Stave.unitSize * 10),
					visibleRect.right + (int) (Stave.unitSize * 10),
					visibleRect.bottom + (int) (Stave.unitSize * 10)
					);
				


			if (Settings.paginated) {
				
				// Page numbers are 1-based, and any number outside 1..page count falls back to
				// page 1 before lookup.
				if (Score.currentPageNumber < 1 || Score.currentPageNumber > Score.getScore().scorePagesMap.size()) {
					
					Score.currentPageNumber = 1;
				}
				
				// If the page is still null after the range check, nothing is drawn for this
				// frame, not even the staves.
				currentPage = this.score.getPage(Score.currentPageNumber);
        		
				if (currentPage == null) {
					//#debug error
					Log.e("ScoreView", "onDraw() :: When Score.currentPageNumber = " + Score.currentPageNumber + " page was null. Fix!");
					
					return;
				}
			
			} else {
				
				// When not paginated, currentPage stays null, and drawing code relies on it being
				// null in that mode.
				currentPage = null;
			}
			
			// Title labels appear only on page 1, while the page number is drawn on every page.
			// Unpaginated scores get the header labels instead.
			if (Settings.paginated) {
				if (Score.currentPageNumber == 1 && currentPage != null) {
					drawTitleLabels(canvas, paint);
				}
				drawPageNumber(canvas, paint);
			} else {
				drawHeaderLabels(canvas, paint, dragOffset);
			}
			
			//staves
			drawStaves2(canvas, paint, dragOffset, -1, null);
			
			
			if (Settings.paginated) {
				
				//notations
				if (currentPage != null) {
					
					for (Note note : currentPage.notations) {
					
						currentStaff = this.score.staves.get(note.bar);
					
						// A notation is drawn when the page has more than one stave group, or when
						// its stave is not listed in notationIndices as not fitting the page
						// height.
						if (currentPage.staveGroupDetails.size() > 1 || !notationIndices.contains(currentStaff.selectedIndex)) {

							// Page coordinates are the top-left of the stave group plus the
							// stave's own offset, minus the header height. Those stave offsets are
							// measured from below the unpaginated header.
							centerY = currentPage.getStaveGroupTopLeft(note.beatIndex).y + currentStaff.staveY - Score.headerHeight;
							baseY = currentPage.getStaveGroupTopLeft(note.beatIndex).y + currentStaff.thresholdY - Score.headerHeight;

							//skip kind 10000, and kind 10100 at the very start of a system
							if (note.kind != 10000) {

								// Kind 10100 is drawn only when its anchor lies past the left
								// margin, name label, barline spacing and one unit, so it is
								// skipped right at the start of a system.
								if (note.kind != 10100 || !(note.anchor.x < Score.leftMargin + Score.nameLabelWidth + Note.barlineSpacing + Stave.unitSize)) {
									drawNote(canvas, paint, currentStaff, note);
								}
							}
						}
					}
			        
					//see if page height/staff height mismatch notification is needed
					if (notationIndices.size() > 0 && ScoreActivity.isActive) {
						
						// The page-height warning is shown at most once every 60 seconds, and not
						// when warnings are switched off or drawing is paused.
						if ((Calendar.getInstance().getTimeInMillis() > Settings.lastPageHeightWarningTime + 60 * 1000) && !Settings.pageHeightWarningsOff && !Settings.drawingPaused) {
				        	  
							Notifier.showMessageDialog("Page height not high enough.", "The page height of your score is not high enough to fit the last " + (notationIndices.size() > 1 ? notationIndices.size() + " staves" : "stave") + " in your score. Consider changing the page size, top and/or bottom margin sizes, or zoom level. (This does not affect printing \"Parts\".)", "");
							Settings.lastPageHeightWarningTime = Calendar.getInstance().getTimeInMillis();
						}
						
						// The list is cleared after every paginated draw, so each draw starts with
						// an empty list.
						notationIndices.clear();
					} else {
						notationIndices.clear();
					}

					// The print methods set this flag to false, so the warning above is held back
					// on the first on-screen draw after printing.
					ScoreActivity.isActive = true;
				
				} else {
					
					//#debug error
					Log.e("ScoreView", "onDraw() :: page was null. Fix!!!");
				}
			} else {
				
				//notations
				for (int ii = 0; ii < this.score.staves.size(); ii++) {
					
					// Staves without bars are skipped. Every stave that is drawn must have
					// non-null bars.
					if (this.score.staves.get(ii).bars == null) {
						
						continue;
					}
					
					//cache the staff so we don't have to keep referencing the score's staves
					currentStaff = this.score.staves.get(ii);
				
					centerY = currentStaff.staveY;
					baseY = currentStaff.thresholdY;
				
					// Every bar map is walked in full, and every note value in it is drawn
					// whatever its beat key.
					for (Map<Integer, Note> b : currentStaff.bars) {
						
						//must cycle through all beats (dictionary keys)
						for (Note note : b.values()) {

							drawNote(canvas, paint, currentStaff, note);
						}
					}
				}
				
			}

			// The shared paint is left in the default colour for whichever code draws next.
			paint.setColor(Settings.defaultColor);

			//request a new layout pass for any size change
			requestLayout();

			// The base view draws after all score content.
			super.onDraw(canvas);
	}
	
	/** Draws the given page of the paginated score to the canvas, for printing. */
	public void drawPrintPage2(Canvas aCanvas, int thePageNumber) {

		if (Settings.paginated) {
			
			this.score = Score.getScore();
			
			// Page numbers beyond the page map are rejected before lookup, so nothing is printed
			// for them.
			if (thePageNumber > this.score.scorePagesMap.size()) {
				//#debug error
				Log.e("ScoreView", "drawPrintPage() :: When thePageNumber = " + thePageNumber + " (thePageNumber > Score.getScore().scorePagesMap.size()). Fix!");
				
				return;
			}
			
			currentPage = this.score.getPage(thePageNumber);
			
			if (currentPage == null) {
				//#debug error
				Log.e("ScoreView", "drawPrintPage() :: When thePageNumber = " + thePageNumber + " page was null. Fix!");
				
				return;
			}
			
			
			//draw page labels (title, etc..)
			ScoreActivity.isActive = false;
			if (thePageNumber == 1) drawPageLabels(aCanvas, paint);
				
			drawMeasureRange(aCanvas, paint, thePageNumber);
			
			//staves
			drawStaves2(aCanvas, paint, 0f, -1, null);
			
			
			//notations
			for (Note note : currentPage.notations) {
				
				currentStaff = this.score.staves.get(note.bar);
			
				if (currentPage.staveGroupDetails.size() > 1 || !notationIndices.contains(currentStaff.selectedIndex)) {

					centerY = currentPage.getStaveGroupTopLeft(note.beatIndex).y + currentStaff.staveY - Score.headerHeight;
					baseY = currentPage.getStaveGroupTopLeft(note.beatIndex).y + currentStaff.thresholdY - Score.headerHeight;

					//skip kind 10000, and kind 10100 at the very start of a system
					if (note.kind != 10000) {

						if (note.kind != 10100 || !(note.anchor.x < Score.leftMargin + Score.nameLabelWidth + Note.barlineSpacing + Stave.unitSize)) {
							drawNote(aCanvas, paint, currentStaff, note);
						}
					}
				}
			}
			
			
			//reset to zero
			Settings.lastPageHeightWarningTime = 0;
			// This is the same list as notationIndices when this view is the one registered in
			// Settings.scoreView.
			Settings.scoreView.notationIndices.clear();
	        
			paint.setColor(Settings.defaultColor);

			// currentPage is reset so a later paginated screen draw looks its page up again.
			currentPage = null;
		}
		
		
	}


	/** Draws the given page of the instrument parts to the canvas, for printing. */
	public void drawPrintPageInstruments2(Canvas aCanvas, int thePageNumber) {
		
		if (Settings.printParts) {
						
			this.score = Score.getScore();
			
			// Part pages come from their own map, separate from the full-score pages.
			if (thePageNumber > this.score.scorePagesMapInstruments.size()) {
				//#debug error
				Log.e("ScoreView", "drawPrintPageInstruments() :: When thePageNumber = " + thePageNumber + " (thePageNumber > Score.getScore().scorePagesMapInstruments.size()). Fix!");
				
				return;
			}
			
			currentPage = this.score.scorePagesMapInstruments.get(thePageNumber);
			
			if (currentPage == null) {
				//#debug error
				Log.e("ScoreView", "drawPrintPageInstruments() :: When thePageNumber = " + thePageNumber + " page was null. Fix!");
				
				return;
			}
			
			
			//get the instrument number of the instruments page number
			ScoreActivity.isActive = false;
			HashMap<Integer, ArrayList<Integer>> pageNumbersPerInstrument = Page.groupPageNumbersByKey();
			
			//instrument of the first notation should be the one it is
			int instrumentNumberOfFirstStave = Score.getInstrumentNumber(Score.getScore().getStave(currentPage.notations.get(0).bar));
			
			
			// Instrument lookup uses the stave of the first notation, so a part page must hold at
			// least one notation.
			ArrayList<Integer> anInstrumentsPageNumbers = pageNumbersPerInstrument.get(instrumentNumberOfFirstStave);
			
			
			
			if (anInstrumentsPageNumbers == null) {
				//#debug error
				Log.e("ScoreView", "drawPrintPageInstruments() :: When instrumentNumberOfFirstStave = " + instrumentNumberOfFirstStave + " anInstrumentsPageNumbers was null. Fix!");
				
				return;
			}
			
			// After sorting, get(0) is this instrument's first page number. For example, pages [7,
			// 5, 6] become [5, 6, 7], so page 6 is page 6 - 5 + 1 = 2 of the part.
			Collections.sort(anInstrumentsPageNumbers);
			
			//the page number within this instrument's part
			int instrumentsPageNumber = currentPage.pageNumber - anInstrumentsPageNumbers.get(0) + 1;
			
			
			
			if (instrumentsPageNumber == 1) drawInstrumentLabels(aCanvas, paint);
				
			drawRepeatCount(aCanvas, paint, thePageNumber, anInstrumentsPageNumbers);
			
			//staves
			drawStaves2(aCanvas, paint, 0f, thePageNumber, anInstrumentsPageNumbers);
			
			
			//notations
			for (Note note : currentPage.notations) {
				
				currentStaff = Score.getScore().getStave(note.bar);
				
				// Notations whose stave cannot be found are skipped, not drawn.
				if (currentStaff == null) continue;
				
				centerY = currentPage.getStaveGroupTopLeft(note.beatIndex).y + currentStaff.staveY - Score.headerHeight;
				baseY = currentPage.getStaveGroupTopLeft(note.beatIndex).y + currentStaff.thresholdY - Score.headerHeight;

				//skip kind 10000, and kind 10100 at the very start of a system
				if (note.kind != 10000) {

					// Here the start-of-system test uses the note position and Score.leftIndent,
					// not the anchor and Score.leftMargin used for the full score.
					if (note.kind != 10100 || !(note.position.x < Score.leftIndent + Score.nameLabelWidth + Note.barlineSpacing + Stave.unitSize)) {
						drawNote(aCanvas, paint, currentStaff, note);
					}
				}
				
			}
			
			
			//reset to zero
			Settings.lastPageHeightWarningTime = 0;
			Settings.scoreView.notationIndices.clear();
	        
			paint.setColor(Settings.defaultColor);

			currentPage = null;
		}
		
	}



	
	/** Draws the title and composer labels in the header of the score when it is not paginated.
	 * @param aCanvas the canvas object for drawing the labels
	 * @param aPaint the paint object for drawing the labels
	 * @param afterXPos the x co-ord, less a margin, the composer label is right-aligned to
	 */
	private void drawHeaderLabels(Canvas aCanvas, Paint aPaint, float afterXPos) {
		
		//don't bother if we can't even see it
		if (!visibleRect.contains(1, (int) Score.headerHeight)) return;
		
		aPaint.setColor(Settings.labelColor);
		aPaint.setStyle(Paint.Style.FILL);
		aPaint.setTypeface(Settings.labelTypeface);
		aPaint.setTextSize(Stave.unitSize * 2.2f);
		aPaint.setTextAlign(Paint.Align.LEFT);
		aPaint.setShadowLayer(0.08f * Stave.unitSize, 0.05f * Stave.unitSize, 0.08f * Stave.unitSize, Color.GRAY);
		
		//don't bother if we can't even see it
		if (visibleRect.contains((int) Score.leftIndent, (int) Score.headerHeight)) {

			//title
			aCanvas.drawText(score.title, Score.leftIndent, Score.headerHeight * 0.60f, aPaint);
			
			//composer size
			aPaint.setTextSize(Stave.unitSize * 1.5f);
			// The composer alignment is set here because the fixed-width branch below draws the
			// composer without setting it again.
			aPaint.setTextAlign(Paint.Align.RIGHT);
		}
		//don't bother if we can't even see it
		if (Score.widthMode < 0 && Score.fixedWidth != -1f) {
			
			if (visibleRect.contains((int) Score.fixedWidth, (int) Score.headerHeight)) {
				
				aCanvas.drawText(score.composer, Score.fixedWidth, Score.headerHeight * 0.90f, aPaint);
			}
		} else {
			

			//don't bother if we can't even see it
			if (visibleRect.contains((int) (afterXPos - (Stave.unitSize * 2.0f)), (int) Score.headerHeight)) {
				
				//composer
				aPaint.setTextAlign(Paint.Align.RIGHT);
				aCanvas.drawText(score.composer, afterXPos - (Stave.unitSize * 2.0f), Score.headerHeight * 0.90f, aPaint);
				// This paint is shared, so alignment, colour, shadow and typeface are put back for
				// the drawing that follows.
				aPaint.setTextAlign(Paint.Align.LEFT);
			}
		}
		
		//restore paint
		aPaint.setTextAlign(Paint.Align.CENTER);
		aPaint.setColor(Settings.defaultColor);
		// A zero radius removes the label shadow so notation drawn later has none.
		aPaint.setShadowLayer(0f, 0f, 0f, 0x00000000);
		aPaint.setTypeface(Settings.defaultTypeface);
	}
	
	
	
	
	/** Draws title and composer labels at the top of the page. */
	private void drawTitleLabels(Canvas aCanvas, Paint aPaint) {
		
		aPaint.setColor(Settings.labelColor);
		aPaint.setStyle(Paint.Style.FILL);
		aPaint.setTypeface(Settings.labelTypeface);

		aPaint.setShadowLayer(0.08f * Stave.unitSize, 0.05f * Stave.unitSize, 0.08f * Stave.unitSize, Color.GRAY);
		
		
		if (Score.widthMode < 0 && Score.fixedWidth != -1f) {

			// With a single page, no stave group under key 2, and content that ends before the
			// right margin, labels are centred over the content instead of the whole page width.
			if (Score.getScore().scorePagesMap.size() == 1 && currentPage.staveGroupDetails.get(2) == null && Score.contentRight > 0f && Score.contentRight < Settings.pageWidth - Score.rightMargin) {
				
				//title
				if (visibleRect.contains((int) (Score.leftMargin + (Score.contentRight - Score.leftMargin) * 0.50f), (int) Score.titleY)) {
					aPaint.setTextSize(Stave.unitSize * Score.titleTextSize);
					aPaint.setTextAlign(Paint.Align.CENTER);
					aCanvas.drawText(score.title, Score.leftMargin + (Score.contentRight - Score.leftMargin) * 0.50f, Score.titleY - Stave.unitSize * Score.titleOffset, aPaint);
				}
				
				//composer
				if (visibleRect.contains((int) Score.contentRight, (int) Score.titleY)) {
					aPaint.setTextSize(Stave.unitSize * Score.composerTextSize);
					aPaint.setTextAlign(Paint.Align.RIGHT);
					aCanvas.drawText(score.composer, Score.contentRight, Score.titleY - Stave.unitSize * Score.composerOffset, aPaint);
				}
			} else {
			
				//title
				if (visibleRect.contains((int) (Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f), (int) Score.titleY)) {
					aPaint.setTextSize(Stave.unitSize * Score.titleTextSize);
					aPaint.setTextAlign(Paint.Align.CENTER);
					aCanvas.drawText(score.title, Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f, Score.titleY - Stave.unitSize * Score.titleOffset, aPaint);
				}
				
				//composer
				if (visibleRect.contains((int) (Settings.pageWidth - Score.rightMargin), (int) Score.titleY)) {
					aPaint.setTextSize(Stave.unitSize * Score.composerTextSize);
					aPaint.setTextAlign(Paint.Align.RIGHT);
					aCanvas.drawText(score.composer, Settings.pageWidth - Score.rightMargin, Score.titleY - Stave.unitSize * Score.composerOffset, aPaint);
				}
			}
		} else {
		
			//title
			if (visibleRect.contains((int) (Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f), (int) Score.titleY)) {
				aPaint.setTextSize(Stave.unitSize * Score.titleTextSize);
				aPaint.setTextAlign(Paint.Align.CENTER);
				aCanvas.drawText(score.title, Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f, Score.titleY - Stave.unitSize * Score.titleOffset, aPaint);
			}
			
			//composer
			if (visibleRect.contains((int) (Settings.pageWidth - Score.rightMargin), (int) Score.titleY)) {
				aPaint.setTextSize(Stave.unitSize * Score.composerTextSize);
				aPaint.setTextAlign(Paint.Align.RIGHT);
				aCanvas.drawText(score.composer, Settings.pageWidth - Score.rightMargin, Score.titleY - Stave.unitSize * Score.composerOffset, aPaint);
			}
		}
		
		//restore paint
		aPaint.setTextAlign(Paint.Align.CENTER);
		aPaint.setColor(Settings.defaultColor);
		aPaint.setShadowLayer(0f, 0f, 0f, 0x00000000);
		aPaint.setTypeface(Settings.defaultTypeface);
	}
	
	
	/** Draws title and composer labels at the top of the first printed page. */
	private void drawPageLabels(Canvas aCanvas, Paint aPaint) {
		
		// Printed labels use the default colour and no shadow, unlike the on-screen labels.
		aPaint.setColor(Settings.defaultColor);
		aPaint.setStyle(Paint.Style.FILL);
		aPaint.setTypeface(Settings.labelTypeface);
		
		if (Score.widthMode < 0 && Score.fixedWidth != -1f) {
		
			if (Score.getScore().scorePagesMap.size() == 1 && currentPage.staveGroupDetails.get(2) == null && Score.contentRight > 0f && Score.contentRight < Settings.pageWidth - Score.rightMargin) {
				
				//title
				aPaint.setTextSize(Stave.unitSize * Score.titleTextSize);
				aPaint.setTextAlign(Paint.Align.CENTER);
				aCanvas.drawText(score.title, Score.leftMargin + (Score.contentRight - Score.leftMargin) * 0.50f, Score.titleY - Stave.unitSize * Score.titleOffset, aPaint);
				
				//composer
				aPaint.setTextSize(Stave.unitSize * Score.composerTextSize);
				aPaint.setTextAlign(Paint.Align.RIGHT);
				aCanvas.drawText(score.composer, Score.contentRight, Score.titleY - Stave.unitSize * Score.composerOffset, aPaint);
			} else {
			
				//title
				aPaint.setTextSize(Stave.unitSize * Score.titleTextSize);
				aPaint.setTextAlign(Paint.Align.CENTER);
				aCanvas.drawText(score.title, Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f, Score.titleY - Stave.unitSize * Score.titleOffset, aPaint);
				
				//composer
				aPaint.setTextSize(Stave.unitSize * Score.composerTextSize);
				aPaint.setTextAlign(Paint.Align.RIGHT);
				aCanvas.drawText(score.composer, Settings.pageWidth - Score.rightMargin, Score.titleY - Stave.unitSize * Score.composerOffset, aPaint);
			}
		} else {
		
			//title
			aPaint.setTextSize(Stave.unitSize * Score.titleTextSize);
			aPaint.setTextAlign(Paint.Align.CENTER);
			aCanvas.drawText(score.title, Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f, Score.titleY - Stave.unitSize * Score.titleOffset, aPaint);
			
			//composer
			aPaint.setTextSize(Stave.unitSize * Score.composerTextSize);
			aPaint.setTextAlign(Paint.Align.RIGHT);
			aCanvas.drawText(score.composer, Settings.pageWidth - Score.rightMargin, Score.titleY - Stave.unitSize * Score.composerOffset, aPaint);
		}
		
		//restore paint
		aPaint.setTextAlign(Paint.Align.CENTER);

		aPaint.setTypeface(Settings.defaultTypeface);
	}

	/** Draws title and composer labels at the top of the first printed page of an instrument part. */
	private void drawInstrumentLabels(Canvas aCanvas, Paint aPaint) {
		
		aPaint.setColor(Settings.defaultColor);
		aPaint.setStyle(Paint.Style.FILL);
		aPaint.setTypeface(Settings.labelTypeface);
		
		// Both branches draw the same layout, so part titles always span the full page width.
		if (Score.widthMode < 0) {
		
			//title
			aPaint.setTextSize(Stave.unitSize * Score.titleTextSize);
			aPaint.setTextAlign(Paint.Align.CENTER);
			aCanvas.drawText(score.title, Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f, Score.titleY - Stave.unitSize * Score.titleOffset, aPaint);
			
			//composer
			aPaint.setTextSize(Stave.unitSize * Score.composerTextSize);
			aPaint.setTextAlign(Paint.Align.RIGHT);
			aCanvas.drawText(score.composer, Settings.pageWidth - Score.rightMargin, Score.titleY - Stave.unitSize * Score.composerOffset, aPaint);
		} else {
		
			//title
			aPaint.setTextSize(Stave.unitSize * Score.titleTextSize);
			aPaint.setTextAlign(Paint.Align.CENTER);
			aCanvas.drawText(score.title, Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f, Score.titleY - Stave.unitSize * Score.titleOffset, aPaint);
			
			//composer
			aPaint.setTextSize(Stave.unitSize * Score.composerTextSize);
			aPaint.setTextAlign(Paint.Align.RIGHT);
			aCanvas.drawText(score.composer, Settings.pageWidth - Score.rightMargin, Score.titleY - Stave.unitSize * Score.composerOffset, aPaint);
		}
		
		//restore paint
		aPaint.setTextAlign(Paint.Align.CENTER);

		aPaint.setTypeface(Settings.defaultTypeface);
	}
	
	/** Draws the page number at the bottom of the screen (when in on-screen mode). */
	private void drawPageNumber(Canvas aCanvas, Paint aPaint) {
		
		aPaint.setColor(Settings.labelColor);
		aPaint.setStyle(Paint.Style.FILL);
		aPaint.setTypeface(Settings.labelTypeface);
		aPaint.setTextSize(Stave.unitSize * Score.pageNumberTextSize);
		aPaint.setTextAlign(Paint.Align.CENTER);
		aPaint.setShadowLayer(0.08f * Stave.unitSize, 0.05f * Stave.unitSize, 0.08f * Stave.unitSize, Color.GRAY);
		

		// The page number is centred using the same content-width rule as the on-screen title
		// labels.
		if (Score.getScore().scorePagesMap.size() == 1 && currentPage.staveGroupDetails.get(2) == null && Score.contentRight > 0f && Score.contentRight < Settings.pageWidth - Score.rightMargin) {
			
			//page number
			if (visibleRect.contains((int) (Score.leftMargin + (Score.contentRight - Score.leftMargin) * 0.50f), (int) (Settings.pageHeight - Score.bottomMargin))) {
				// The tildes sit two units to each side of the page number's centre.
				aCanvas.drawText(" ~ ", Score.leftMargin + (Score.contentRight - Score.leftMargin) * 0.50f - Stave.unitSize * 2.0f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.tildeOffset, aPaint);
				aCanvas.drawText("" + Score.currentPageNumber, Score.leftMargin + (Score.contentRight - Score.leftMargin) * 0.50f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.pageNumberOffset, aPaint);
				aCanvas.drawText(" ~ ", Score.leftMargin + (Score.contentRight - Score.leftMargin) * 0.50f + Stave.unitSize * 2.0f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.tildeOffset, aPaint);
				
				//footer text and title
				if (Score.showFooter) {
					aPaint.setTextSize(Stave.unitSize * Score.footerTextSize);
					aCanvas.drawText(score.footerLabel + " - " + score.title, Score.leftMargin + (Score.contentRight - Score.leftMargin) * 0.50f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.footerOffset, aPaint);
				}
			}
		} else {
		
			//page number
			if (visibleRect.contains((int) (Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f), (int) (Settings.pageHeight - Score.bottomMargin))) {
				aCanvas.drawText(" ~ ", Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f - Stave.unitSize * 2.0f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.tildeOffset, aPaint);
				aCanvas.drawText("" + Score.currentPageNumber, Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.pageNumberOffset, aPaint);
				aCanvas.drawText(" ~ ", Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f + Stave.unitSize * 2.0f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.tildeOffset, aPaint);
				
				//footer text and title
				if (Score.showFooter) {
					aPaint.setTextSize(Stave.unitSize * Score.footerTextSize);
					aCanvas.drawText(score.footerLabel + " - " + score.title, Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.footerOffset, aPaint);
				}
			}
		}
		
		//restore paint
		aPaint.setTextAlign(Paint.Align.CENTER);
		aPaint.setColor(Settings.defaultColor);
		aPaint.setShadowLayer(0f, 0f, 0f, 0x00000000);
		aPaint.setTypeface(Settings.defaultTypeface);
	}
	
}
