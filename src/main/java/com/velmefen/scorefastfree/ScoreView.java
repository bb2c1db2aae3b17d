/*
 * Renders a music score into a horizontally scrolling view and turns touches on it into score
 * edits. On screen, onDraw first has drawStaves2 draw staff lines, clefs, labels and key
 * signatures. It then walks either the current page's notation list (page layout) or every stave's
 * bar maps (continuous layout) and passes each notation to drawNote. drawPrintPage2 and
 * drawPrintPageInstruments2 run the same sequence over a whole page for printing. The helpers
 * share one Paint and the position fields columnX, noteY, centerY and baseY, so a caller sets
 * those fields before calling a helper. A single tap in GestureHandler calls addNotation2 with the
 * pending code and value, which checks placement, bar length, tuplets and ties before asking the
 * stave to add the notation; a long press toggles the highlight of the notation under the finger.
 */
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
import unnamed.Notation;
import unnamed.ScoreAppUtil;
import unnamed.Page;
import unnamed.Score;
import unnamed.Settings;
import unnamed.Stave;
import android.graphics.DashPathEffect;
import android.graphics.Path;
import java.util.Iterator;
import unnamed.AppState;
import unnamed.Articulation;
import unnamed.KeySignature;
import unnamed.TupletHelper;
import unnamed.InstrumentNonMidi;
import unnamed.TextNonMidi;
import unnamed.TimeSignature;
import unnamed.Bar;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.view.MotionEvent;
import unnamed.HistoryUtil;
import unnamed.PasteTask;
import android.view.GestureDetector;
import java.util.TreeSet;
import unnamed.Analytics;



/**
 * The ScoreView is the custom view to show on-screen and to draw when printing all the notations.
 * 
 * @see ScoreActivity
 *
 */
public class ScoreView extends HorizontalScrollView {
	
	/**
	 * Cleared to null together with selectedIndex whenever addNotation2 drops a pending key
	 * signature, time signature or tuplet.
	 */
	public static Object cachedValue = null;
	/**
	 * Passed unchanged as an argument to every staff.addNote call in addNotation2.
	 */
	public static List<Integer> hiddenNotationCodes = null;
	public ScoreView linkedScoreView = null;

	/** The current Score object. */
	protected Score score = null;
	/** The page being drawn. */
	protected Page currentPage = null;

	/** The x co-ord the composer label is right-aligned to when the score is not paginated. */
	private float dragOffset = 0f;
	/**
	 * Reset to false at the end of every onTouchEvent call.
	 */
	private boolean dragging = false;
	private boolean drawEnabled = true;
	private boolean isScrolling = false;
	/** A rectangle to be set with the scorescroller's on-screen drawing area, to improve on-screen draw performance. */
	private Rect visibleRect = new Rect();

	private Notation selectedElement = null;
	/** The stave being drawn. */
	private Stave currentStaff = null;
	
	/** Y co-ord of the stave being drawn. */
	private float centerY = 0.0f;
	/** Base Y co-ord of the stave being drawn. */
	private float baseY = 0.0f;
	/**
	 * Horizontal drawing position shared by all helpers. drawNote sets it from the notation's
	 * anchor in page layout or from its position in continuous layout, and drawStaves2 sets it
	 * before each opening item, label, clef and key signature. Helpers such as
	 * drawMultiMeasureRest, drawWholeRest and drawStaveItem move it further while they draw, so
	 * its value after a helper returns is not the notation's x.
	 */
	private float columnX = 0.0f;
	/**
	 * Vertical drawing position paired with columnX. Helpers may overwrite it: drawNoteOval sets
	 * it to centerY on single-line (mode 10) staves, and drawNoteHead moves it for some rests.
	 * Whatever is drawn next in the same drawNote call sees the changed value.
	 */
	private float noteY = 0.0f;
	private Stave currentItem = null;
	private float bufferX = 0.0f;
	private float bufferY = 0.0f;
	
	private int defaultMarker = 10001;

	/** Indices of the staves that did not fit in the page height. */
	public ArrayList<Integer> notationIndices = new ArrayList<Integer>();
	/**
	 * Reused for every oval note head, so drawing a note allocates no rectangle; its contents are
	 * only valid until the next head is drawn.
	 */
	private RectF ovalRect = new RectF();
	/**
	 * Scratch rectangle reused by drawScoreMark for each hook's oval and arc.
	 */
	private RectF bounds = new RectF();
	/**
	 * Start x of the beam lines drawn by drawNoteWithStem: the stem side of the current note, half
	 * a head width right of columnX for up stems and left of it for down stems.
	 */
	private float composerOffsetY = 0.0f;

	/**
	 * Start y of the beam lines: the tip of the current note's stem.
	 */
	private float stemStartY = 0.0f;
	/**
	 * End x of the beam lines: the stem side of notation.parent.
	 */
	private float numberOffsetY = 0;
	/**
	 * End y of the beam lines: the tip of the parent's stem, or the same y as the start on
	 * single-line (mode 10) staves, which keeps those beams level.
	 */
	private float accumulatedOffset = 0.0f;
	/**
	 * Last map decoded by TupletHelper.getTupletValues2. drawNoteWithStem and addNotation2
	 * overwrite it before each read, so no value carries over from one call to the next.
	 */
	private HashMap<String, Integer> durationMap = null;

	/**
	 * Set by drawNote for every visible rest (kind 500): true only when colorByVoice is off and
	 * the rest's drawCommands hold 522. drawNoteHead, drawBar, drawLowerBar, drawIcon(Notation)
	 * and drawScoreMark then use the default colour, and a rest still at its voice's default
	 * height is pulled to centerY.
	 */
	private boolean hasLyric = false;
	/**
	 * Lyric key of the syllable drawLyrics is drawing; a value below zero means the note has no
	 * lyric on that line.
	 */
	private int currentKey = -1;

	/** The paint object used in rendering drawing actions. */
	private Paint paint;
    
    /** Gesture detection. */
    private GestureHelper gestureDetector;

	/** The default shared preferences. */
	protected SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
	
	/**
	 * Static selection index; addNotation2 resets it to -1 whenever a pending notation is placed,
	 * cancelled or refused through a dialog.
	 */
	public static int selectedIndex = -1;
	
	/**
	 * Raw tap point. onSingleTapUp points it at the same PointF as anchorPoint before anchorPoint
	 * is replaced by its page conversion, and addNotation2 converts it again in page layout to
	 * find the notation under the finger for its messages and bar checks.
	 */
	public PointF endPoint;
	/**
	 * Insertion point used by addNotation2, in page-converted coordinates when the score is
	 * paginated. addNotation2 snaps its y to a stave key, may move its x onto a chord note or past
	 * bar lines and signatures, and may replace it with a new PointF.
	 */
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
		// The two-argument constructor is the one Android calls when the view is inflated from a
		// layout file.
		super(context, attrs);
		
		setVisibility(View.VISIBLE);

		// Registers this view in Settings; the print methods clear notationIndices through
		// Settings.scoreView, which is this view as long as it is the last one built.
		Settings.scoreView = this;
		
		setTag("ScoreView");

		// Initial score only; onDraw and the print methods fetch it again on each call, so a
		// replaced Score object is still picked up.
		score = Score.getScore();
		
		//initialize the paint object, so that settings can be changed when drawing
		paint = new Paint();
		// setColor(0) gives transparent black and setAlpha(0xFF) then makes it opaque, so the
		// paint starts as solid black.
		paint.setColor(0);
        paint.setAlpha(0xFF);
        paint.setAntiAlias(true);
        paint.setDither(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(Notation.strokeWidth);
        paint.setTypeface(Settings.defaultTypeface);
        // Centre alignment is the state the helpers restore after drawing left- or right-aligned
        // text.
        paint.setTextAlign(Paint.Align.CENTER);
        
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        
        // The handler receives the taps, long presses and double taps that onTouchEvent forwards
        // to gestureDetector.
        gestureDetector = new GestureHelper(context, new GestureHandler());
	}
	
	/** {@inheritDoc}
	* Calculate and take care of all ScoreView measurements, and save those values (all in pixels) for future use. 
	 */
	@Override
	protected void onMeasure(int measureWidth, int measureHeight) 
	{
		// super.onMeasure measures the child as a HorizontalScrollView does; the
		// setMeasuredDimension call below then replaces this view's own size with the size the
		// score needs.
		super.onMeasure(measureWidth, measureHeight);
		
		int measuredWidth = measureWidth(measureWidth);
		int measuredHeight = measureHeight(measureHeight);
		
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/** Calculates and sets the width. 
	 */
	public int measureWidth(int measureSpec) {
		
		int result = 0;
		
		// A spec of EXACTLY is taken as given; UNSPECIFIED and AT_MOST derive the width from the
		// score layout, and AT_MOST then caps it at the spec size.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		if (specMode == MeasureSpec.EXACTLY) {
			
			result = specSize;
		
		} else {
		
			// Falls back to 1024 pixels while Settings.screenRect is still unknown.
			float valueInPixels = Settings.screenRect != null ? Settings.screenRect.right : 1024f;
			
			// Pages are one page wide; dragOffset keeps its earlier value in this case.
			if (Settings.scoreAsPages) {
			
				valueInPixels = Settings.pageWidth;
			
			} else if (Score.widthMode >= 0 || Score.cachedWidth == -1.0f) {
			
				// When widthMode is not negative or no cached width exists, the view is at least
				// as wide as the widest voice, and dragOffset (the right edge used for the
				// composer label) becomes that width. Example: screen 1080 and widest voice 800
				// give width 1080 with dragOffset 800; widest voice 2000 gives width 2000 with
				// dragOffset 2000.
				if (valueInPixels > Score.widestVoiceWidth) {
					
					dragOffset = Score.widestVoiceWidth;

				} else if (valueInPixels <= Score.widestVoiceWidth) {
					
					valueInPixels = Score.widestVoiceWidth;
					dragOffset = Score.widestVoiceWidth;
				}
			
			} else {
				
				// Cached score width plus 0.21 units and the left margin; dragOffset leaves the
				// margin out. Example: cachedWidth 3000, unitSize 20 and leftMargin 40 give 3000 +
				// 4.2 + 40 = 3044.2, truncated to 3044 below, with dragOffset 3004.2.
				valueInPixels = Score.cachedWidth + Stave.unitSize * 0.21f + Score.leftMargin;
				
				dragOffset = Score.cachedWidth + Stave.unitSize * 0.21f;
			}
			
			// The cast truncates toward zero.
			result = (int) valueInPixels;
			
			if (specMode == MeasureSpec.AT_MOST) {
				
				// AT_MOST lets the parent limit the size; the score may then need scrolling to be
				// seen whole.
				result = Math.min(result, specSize);
			}
		}
		
		// Remembered so getSuggestedMinimumWidth can report the last result.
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
		
		// Same mode handling as measureWidth: EXACTLY is used as given, the other modes derive the
		// height from the score.
		if (specMode == MeasureSpec.EXACTLY) {
			
			result = specSize;
		
		} else {
		
			// Paginated scores use the page height. Otherwise a getInstrumentsHeight of -1 falls
			// back to the screen height, and any other value is added to Score.staveStartX, the
			// space above the first stave. Example: staveStartX 120 and instruments height 900
			// give 1020.
			float valueInPixels = Settings.scoreAsPages ? Settings.pageHeight : (Score.getInstrumentsHeight() == -1f ? Settings.screenRect.height() : Score.staveStartX + Score.getInstrumentsHeight());
			
			result = (int) valueInPixels;
			
			if (specMode == MeasureSpec.AT_MOST) {
				
				result = Math.min(result, specSize);
			}
		}
		
		// Remembered so getSuggestedMinimumHeight can report the last result.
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
			
			// Nothing is drawn, not even the white background, while no score exists or drawing is
			// paused.
			return;
		}
		
			// Fetched each frame so edits that replace the Score object show without rebuilding
			// the view.
			this.score = Score.getScore();
		
			// Opaque white over the whole canvas; everything after this draws on top of it.
			canvas.drawARGB(0xFF,0xFF,0xFF,0xFF);


			// visibleRect becomes the scroller's on-screen area, in the same coordinates as this
			// view's content; every helper tests its own anchor points against it and skips items
			// that are off screen.
			ScoreActivity.scoreScroller.getDrawingRect(visibleRect);

			// Grown by ten units on every side so items whose test point lies just outside the
			// screen, but whose ink reaches into it, are still drawn. Example: unitSize 20 adds
			// 200 pixels on each side.
			visibleRect.set(
					visibleRect.left - (int) (Stave.unitSize * 10),
					visibleRect.top - (int) (Stave.unitSize * 10),
					visibleRect.right + (int) (Stave.unitSize * 10),
					visibleRect.bottom + (int) (Stave.unitSize * 10)
					);
				


			if (Settings.scoreAsPages) {
				
				// An out-of-range page number is reset to the first page rather than failing.
				if (Score.currentPageNumber < 1 || Score.currentPageNumber > Score.getScore().pages.size()) {
					
					Score.currentPageNumber = 1;
				}
				
				// A missing page is logged and the frame ends with only the background drawn.
				currentPage = this.score.getPageByNumber(Score.currentPageNumber);
        		
				if (currentPage == null) {
					//#debug error
					Log.e("ScoreView", "onDraw() :: When Score.currentPageNumber = " + Score.currentPageNumber + " page was null. Fix!");
					
					return;
				}
			
			} else {
				
				// Continuous layout has no page, so helpers that read currentPage may only run in
				// page layout.
				currentPage = null;
			}
			
			if (Settings.scoreAsPages) {
				// Only the first page carries the title and composer.
				if (Score.currentPageNumber == 1 && currentPage != null) {
					drawTitleLabels(canvas, paint);
				}
				drawPageNumber(canvas, paint);
			} else {
				// dragOffset was set by measureWidth, so the composer label follows the measured
				// width.
				drawHeaderLabels(canvas, paint, dragOffset);
			}
			
			//staves
			drawStaves2(canvas, paint, dragOffset, -1, null);
			
			
			if (Settings.scoreAsPages) {
				
				//notations
				if (currentPage != null) {
					
					// Page layout draws from the page's own notation list, which holds what lies
					// on this page.
					for (Notation note : currentPage.notations) {
					
						// The stave is looked up by the notation's stave index for the y values
						// below.
						currentStaff = this.score.staves.get(note.staveIndex);
					
						// With a single stave group on the page, staves that drawStaves2 found too
						// tall for the page (recorded in notationIndices earlier in this same
						// frame) are left out; with several groups every notation is drawn.
						if (currentPage.staveGroupDetails.size() > 1 || !notationIndices.contains(currentStaff.selectedIndex)) {

							// Rebases the stave onto the page: the group's top plus the stave's
							// continuous y less staveStartX. Example: group top 300, staveY 180
							// and staveStartX 100 give centerY 380.
							centerY = currentPage.getStaveGroupTopLeft(note.beatIndex).y + currentStaff.staveY - Score.staveStartX;
							// baseY is rebased the same way from thresholdY.
							baseY = currentPage.getStaveGroupTopLeft(note.beatIndex).y + currentStaff.thresholdY - Score.staveStartX;

							//skip kind 10000, and kind 10100 at the very start of a system
							if (note.kind != 10000) {

								// drawStaves2 already drew each system's opening clef and key
								// signature, so clefs are never drawn from here, and a key
								// signature is skipped when its x lies left of leftMargin +
								// selectionWidth + barlineSpacing + one unit.
								if (note.kind != 10100 || !(note.anchor.x < Score.leftMargin + Score.selectionWidth + Notation.barlineSpacing + Stave.unitSize)) {
									drawNote(canvas, paint, currentStaff, note);
								}
							}
						}
					}
			        
					//see if page height/staff height mismatch notification is needed
					if (notationIndices.size() > 0 && ScoreActivity.isActive) {
						
						// At most one dialog a minute (60 * 1000 milliseconds after the last one),
						// and only while page-height warnings are on and drawing is not paused.
						if ((Calendar.getInstance().getTimeInMillis() > Settings.lastPageHeightWarningTime + 60 * 1000) && !Settings.pageHeightWarningsOff && !Settings.drawingPaused) {
				        	  
							ScoreAppUtil.showMessageDialog("Page height not high enough.", "The page height of your score is not high enough to fit the last " + (notationIndices.size() > 1 ? notationIndices.size() + " staves" : "stave") + " in your score. Consider changing the page size, top and/or bottom margin sizes, or zoom level. (This does not affect printing \"Parts\".)", "");
							Settings.lastPageHeightWarningTime = Calendar.getInstance().getTimeInMillis();
						}
						
						// Cleared every frame in both branches so drawStaves2 rebuilds the list
						// from the current layout on the next draw.
						notationIndices.clear();
					} else {
						notationIndices.clear();
					}

					// Re-arms the warning for later frames after a print call disabled it.
					ScoreActivity.isActive = true;
				
				} else {
					
					//#debug error
					Log.e("ScoreView", "onDraw() :: page was null. Fix!!!");
				}
			} else {
				
				//notations
				for (int ii = 0; ii < this.score.staves.size(); ii++) {
					
					// Staves without bars have nothing to draw yet.
					if (this.score.staves.get(ii).bars == null) {
						
						continue;
					}
					
					//cache the staff so we don't have to keep referencing the score's staves
					currentStaff = this.score.staves.get(ii);
				
					// In continuous layout the stored stave y values are used as they are.
					centerY = currentStaff.staveY;
					baseY = currentStaff.thresholdY;
				
					// Every bar map of the stave is visited; drawNote does its own visibility test
					// for each notation.
					for (Map<Integer, Notation> b : currentStaff.bars) {
						
						//must cycle through all beats (dictionary keys)
						for (Notation note : b.values()) {

							drawNote(canvas, paint, currentStaff, note);
						}
					}
				}
				
			}

			// Restores the default colour that helpers may have changed.
			paint.setColor(Settings.defaultColor);

			//request a new layout pass for any size change
			requestLayout();

			// requestLayout just above runs on every draw, so measureWidth and measureHeight are
			// evaluated again after each frame and pick up any change in the score's size.
			super.onDraw(canvas);
	}
	
	/** Draws the given page of the paginated score to the canvas, for printing. */
	public void drawPrintPage2(Canvas aCanvas, int thePageNumber) {

		// Only paginated scores print through this method; otherwise the call draws nothing.
		if (Settings.scoreAsPages) {
			
			// Fetched again so the printed page reflects the latest edits.
			this.score = Score.getScore();
			
			// A page number larger than the page count is logged and ignored; getPageByNumber
			// decides what smaller numbers give.
			if (thePageNumber > this.score.pages.size()) {
				//#debug error
				Log.e("ScoreView", "drawPrintPage() :: When thePageNumber = " + thePageNumber + " (thePageNumber > Score.getScore().scorePagesMap.size()). Fix!");
				
				return;
			}
			
			// A null page is logged and nothing is drawn.
			currentPage = this.score.getPageByNumber(thePageNumber);
			
			if (currentPage == null) {
				//#debug error
				Log.e("ScoreView", "drawPrintPage() :: When thePageNumber = " + thePageNumber + " page was null. Fix!");
				
				return;
			}
			
			
			//draw page labels (title, etc..)
			ScoreActivity.isActive = false;
			// The whole page is drawn, not only the part of it shown on screen.
			visibleRect.set(0, 0, (int) Settings.pageWidth, (int) Settings.pageHeight);
			// Printed pages use drawPageLabels, which skips the visibility tests and shadow of the
			// on-screen drawTitleLabels. isActive was set to false above, which keeps the next
			// onDraw from showing the page-height warning.
			if (thePageNumber == 1) drawPageLabels(aCanvas, paint);
				
			// drawMeasureRange prints the number it is given between tildes, here the page number.
			drawMeasureRange(aCanvas, paint, thePageNumber);
			
			//staves
			drawStaves2(aCanvas, paint, 0f, -1, null);
			
			
			//notations
			for (Notation note : currentPage.notations) {
				
				// The stave is looked up by each notation's stave index for the rebasing below.
				currentStaff = this.score.staves.get(note.staveIndex);
			
				// Same filtering, rebasing and skipping as onDraw's page branch; notationIndices
				// was filled by the drawStaves2 call just above.
				if (currentPage.staveGroupDetails.size() > 1 || !notationIndices.contains(currentStaff.selectedIndex)) {

					centerY = currentPage.getStaveGroupTopLeft(note.beatIndex).y + currentStaff.staveY - Score.staveStartX;
					baseY = currentPage.getStaveGroupTopLeft(note.beatIndex).y + currentStaff.thresholdY - Score.staveStartX;

					//skip kind 10000, and kind 10100 at the very start of a system
					if (note.kind != 10000) {

						if (note.kind != 10100 || !(note.anchor.x < Score.leftMargin + Score.selectionWidth + Notation.barlineSpacing + Stave.unitSize)) {
							drawNote(aCanvas, paint, currentStaff, note);
						}
					}
				}
			}
			
			
			//reset to zero
			Settings.lastPageHeightWarningTime = 0;
			// Clears the overflow list so the next screen draw rebuilds its own; with
			// lastPageHeightWarningTime set to 0 above, the next eligible screen draw can warn at
			// once.
			Settings.scoreView.notationIndices.clear();
	        
			// Leaves the paint in the default colour for the next caller.
			paint.setColor(Settings.defaultColor);

			// Cleared so the next onDraw fetches its own page instead of keeping the printed one.
			currentPage = null;
		}
		
		
	}


	/** Draws the given page of the instrument parts to the canvas, for printing. */
	public void drawPrintPageInstruments2(Canvas aCanvas, int thePageNumber) {
		
		// Only runs while instrument parts are being printed.
		if (Settings.printInstrumentsOnly) {
						
			this.score = Score.getScore();
			
			// Logged and ignored when the number exceeds the number of part pages.
			if (thePageNumber > this.score.altPages.size()) {
				//#debug error
				Log.e("ScoreView", "drawPrintPageInstruments() :: When thePageNumber = " + thePageNumber + " (thePageNumber > Score.getScore().scorePagesMapInstruments.size()). Fix!");
				
				return;
			}
			
			// A null part page is logged and nothing is drawn.
			currentPage = this.score.altPages.get(thePageNumber);
			
			if (currentPage == null) {
				//#debug error
				Log.e("ScoreView", "drawPrintPageInstruments() :: When thePageNumber = " + thePageNumber + " page was null. Fix!");
				
				return;
			}
			
			
			//get the instrument number of the instruments page number
			ScoreActivity.isActive = false;
			visibleRect.set(0, 0, (int) Settings.pageWidth, (int) Settings.pageHeight);
			// Maps each instrument number to the page numbers of its part. The page must hold at
			// least one notation, since the stave of the first notation decides which part this
			// page belongs to.
			HashMap<Integer, ArrayList<Integer>> pageNumbersPerInstrument = Page.groupPageNumbersByKey();
			
			//instrument of the first notation should be the one it is
			int instrumentNumberOfFirstStave = Score.getStaveIndex(Score.getScore().getStave(currentPage.notations.get(0).staveIndex));
			
			
			// Page numbers of the part this page belongs to.
			ArrayList<Integer> anInstrumentsPageNumbers = pageNumbersPerInstrument.get(instrumentNumberOfFirstStave);
			
			
			
			// An instrument with no recorded pages is logged and the page is not drawn.
			if (anInstrumentsPageNumbers == null) {
				//#debug error
				Log.e("ScoreView", "drawPrintPageInstruments() :: When instrumentNumberOfFirstStave = " + instrumentNumberOfFirstStave + " anInstrumentsPageNumbers was null. Fix!");
				
				return;
			}
			
			// Sorting puts the part's first page at index 0, which both the page count within the
			// part and drawRepeatCount read.
			Collections.sort(anInstrumentsPageNumbers);
			
			//the page number within this instrument's part
			int instrumentsPageNumber = currentPage.pageNumber - anInstrumentsPageNumbers.get(0) + 1;
			
			
			
			// Worked example: a part on pages 5, 6 and 7 with currentPage.pageNumber 6 gives 6 - 5
			// + 1 = 2, so only page 5 gets the title labels.
			if (instrumentsPageNumber == 1) drawInstrumentLabels(aCanvas, paint);
				
			// drawRepeatCount computes its own number from thePageNumber rather than
			// currentPage.pageNumber.
			drawRepeatCount(aCanvas, paint, thePageNumber, anInstrumentsPageNumbers);
			
			//staves
			drawStaves2(aCanvas, paint, 0f, thePageNumber, anInstrumentsPageNumbers);
			
			
			//notations
			for (Notation note : currentPage.notations) {
				
				// Stave lookup by the stored index, which in parts carries the 1000 offset;
				// notations whose stave is not found are skipped.
				currentStaff = Score.getScore().getStave(note.staveIndex);
				
				if (currentStaff == null) continue;
				
				// There is no notationIndices filter here, unlike the score pages, so every
				// notation of the page is drawn.
				centerY = currentPage.getStaveGroupTopLeft(note.beatIndex).y + currentStaff.staveY - Score.staveStartX;
				baseY = currentPage.getStaveGroupTopLeft(note.beatIndex).y + currentStaff.thresholdY - Score.staveStartX;

				//skip kind 10000, and kind 10100 at the very start of a system
				if (note.kind != 10000) {

					// The system-start test for key signatures uses the notation's position.x and
					// noteStartX here, where the score pages use anchor.x and leftMargin.
					if (note.kind != 10100 || !(note.position.x < Score.noteStartX + Score.selectionWidth + Notation.barlineSpacing + Stave.unitSize)) {
						drawNote(aCanvas, paint, currentStaff, note);
					}
				}
				
			}
			
			
			//reset to zero
			Settings.lastPageHeightWarningTime = 0;
			// Same reset of the warning time and overflow list as drawPrintPage2.
			Settings.scoreView.notationIndices.clear();
	        
			paint.setColor(Settings.defaultColor);

			// Cleared so the next onDraw fetches its own page.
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
		if (!visibleRect.contains(1, (int) Score.staveStartX)) return;
		
		// Reached only when the left end of the header band, the point (1, staveStartX), lies
		// within visibleRect.
		aPaint.setColor(Settings.labelColor);
		aPaint.setStyle(Paint.Style.FILL);
		aPaint.setTypeface(Settings.labelTypeface);
		aPaint.setTextSize(Stave.unitSize * 2.2f);
		aPaint.setTextAlign(Paint.Align.LEFT);
		// A soft grey shadow, 0.08 units of blur offset by 0.05 and 0.08 units, removed again at
		// the end.
		aPaint.setShadowLayer(0.08f * Stave.unitSize, 0.05f * Stave.unitSize, 0.08f * Stave.unitSize, Color.GRAY);
		
		//don't bother if we can't even see it
		if (visibleRect.contains((int) Score.noteStartX, (int) Score.staveStartX)) {

			//title
			aCanvas.drawText(score.title, Score.noteStartX, Score.staveStartX * 0.60f, aPaint);
			
			//composer size
			aPaint.setTextSize(Stave.unitSize * 1.5f);
			aPaint.setTextAlign(Paint.Align.RIGHT);
		}
		//don't bother if we can't even see it
		if (Score.widthMode < 0 && Score.cachedWidth != -1f) {
			
			if (visibleRect.contains((int) Score.cachedWidth, (int) Score.staveStartX)) {
				
				// The composer is right-aligned to the cached score width at 0.9 of staveStartX,
				// below the title at 0.6.
				aCanvas.drawText(score.composer, Score.cachedWidth, Score.staveStartX * 0.90f, aPaint);
			}
		} else {
			

			//don't bother if we can't even see it
			if (visibleRect.contains((int) (afterXPos - (Stave.unitSize * 2.0f)), (int) Score.staveStartX)) {
				
				//composer
				aPaint.setTextAlign(Paint.Align.RIGHT);
				// Right edge two units short of afterXPos. Example: afterXPos 1200 and unitSize 20
				// put it at 1160.
				aCanvas.drawText(score.composer, afterXPos - (Stave.unitSize * 2.0f), Score.staveStartX * 0.90f, aPaint);
				aPaint.setTextAlign(Paint.Align.LEFT);
			}
		}
		
		//restore paint
		aPaint.setTextAlign(Paint.Align.CENTER);
		// Restores the defaults the other drawing code expects: centred text, default colour, no
		// shadow and the default typeface.
		aPaint.setColor(Settings.defaultColor);
		aPaint.setShadowLayer(0f, 0f, 0f, 0x00000000);
		aPaint.setTypeface(Settings.defaultTypeface);
	}
	
	
	
	
	/** Draws title and composer labels at the top of the page. */
	private void drawTitleLabels(Canvas aCanvas, Paint aPaint) {
		
		// Label colour, filled text and label typeface for both labels; the shadow below makes
		// them stand off the white page.
		aPaint.setColor(Settings.labelColor);
		aPaint.setStyle(Paint.Style.FILL);
		aPaint.setTypeface(Settings.labelTypeface);

		aPaint.setShadowLayer(0.08f * Stave.unitSize, 0.05f * Stave.unitSize, 0.08f * Stave.unitSize, Color.GRAY);
		
		
		// A cached width (widthMode below 0) lets the labels follow the music's own right edge
		// instead of the page margin.
		if (Score.widthMode < 0 && Score.cachedWidth != -1f) {

			// The music's right edge is used only for a single page with no second stave group and
			// a final bar line inside the right margin. Example: leftMargin 50 and finalBarLineX
			// 650 centre the title at 50 + 600 * 0.5 = 350 and right-align the composer at 650.
			if (Score.getScore().pages.size() == 1 && currentPage.staveGroupDetails.get(2) == null && Score.finalBarLineX > 0f && Score.finalBarLineX < Settings.pageWidth - Score.rightMargin) {
				
				//title
				if (visibleRect.contains((int) (Score.leftMargin + (Score.finalBarLineX - Score.leftMargin) * 0.50f), (int) Score.titleY)) {
					// Text sizes are given in units, so the labels scale with the zoom.
					aPaint.setTextSize(Stave.unitSize * Score.titleTextSize);
					aPaint.setTextAlign(Paint.Align.CENTER);
					// Both labels sit above titleY by their offsets in units: titleOffset for the
					// title, composerOffset for the composer.
					aCanvas.drawText(score.title, Score.leftMargin + (Score.finalBarLineX - Score.leftMargin) * 0.50f, Score.titleY - Stave.unitSize * Score.titleOffset, aPaint);
				}
				
				//composer
				if (visibleRect.contains((int) Score.finalBarLineX, (int) Score.titleY)) {
					aPaint.setTextSize(Stave.unitSize * Score.composerTextSize);
					aPaint.setTextAlign(Paint.Align.RIGHT);
					aCanvas.drawText(score.composer, Score.finalBarLineX, Score.titleY - Stave.unitSize * Score.composerOffset, aPaint);
				}
			} else {
			
				//title
				if (visibleRect.contains((int) (Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f), (int) Score.titleY)) {
					// Otherwise the title is centred between the margins, at leftMargin +
					// (pageWidth - leftMargin - rightMargin) * 0.5. Example: pageWidth 1000 with
					// margins of 50 gives 500.
					aPaint.setTextSize(Stave.unitSize * Score.titleTextSize);
					aPaint.setTextAlign(Paint.Align.CENTER);
					aCanvas.drawText(score.title, Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f, Score.titleY - Stave.unitSize * Score.titleOffset, aPaint);
				}
				
				//composer
				if (visibleRect.contains((int) (Settings.pageWidth - Score.rightMargin), (int) Score.titleY)) {
					aPaint.setTextSize(Stave.unitSize * Score.composerTextSize);
					aPaint.setTextAlign(Paint.Align.RIGHT);
					// The composer's right edge sits on the right margin.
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
		
		// Print version of drawTitleLabels: same positions and the same single-page rule, but in
		// the default colour, without shadow and without visibility tests, because the whole page
		// is drawn.
		aPaint.setColor(Settings.defaultColor);
		aPaint.setStyle(Paint.Style.FILL);
		aPaint.setTypeface(Settings.labelTypeface);
		
		if (Score.widthMode < 0 && Score.cachedWidth != -1f) {
		
			if (Score.getScore().pages.size() == 1 && currentPage.staveGroupDetails.get(2) == null && Score.finalBarLineX > 0f && Score.finalBarLineX < Settings.pageWidth - Score.rightMargin) {
				
				//title
				aPaint.setTextSize(Stave.unitSize * Score.titleTextSize);
				aPaint.setTextAlign(Paint.Align.CENTER);
				aCanvas.drawText(score.title, Score.leftMargin + (Score.finalBarLineX - Score.leftMargin) * 0.50f, Score.titleY - Stave.unitSize * Score.titleOffset, aPaint);
				
				//composer
				aPaint.setTextSize(Stave.unitSize * Score.composerTextSize);
				aPaint.setTextAlign(Paint.Align.RIGHT);
				aCanvas.drawText(score.composer, Score.finalBarLineX, Score.titleY - Stave.unitSize * Score.composerOffset, aPaint);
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
		
		// Part title labels centre the title between the page margins and right-align the composer
		// to the right margin; both widthMode branches draw at the same places.
		aPaint.setColor(Settings.defaultColor);
		aPaint.setStyle(Paint.Style.FILL);
		aPaint.setTypeface(Settings.labelTypeface);
		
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
		
		// Footer style: label colour and typeface, lrFontSize units, centred, with the same shadow
		// as the title.
		aPaint.setColor(Settings.labelColor);
		aPaint.setStyle(Paint.Style.FILL);
		aPaint.setTypeface(Settings.labelTypeface);
		aPaint.setTextSize(Stave.unitSize * Score.lrFontSize);
		aPaint.setTextAlign(Paint.Align.CENTER);
		aPaint.setShadowLayer(0.08f * Stave.unitSize, 0.05f * Stave.unitSize, 0.08f * Stave.unitSize, Color.GRAY);
		

		// Same single-page test as drawTitleLabels, so the number centres under the music when the
		// music ends inside the page.
		if (Score.getScore().pages.size() == 1 && currentPage.staveGroupDetails.get(2) == null && Score.finalBarLineX > 0f && Score.finalBarLineX < Settings.pageWidth - Score.rightMargin) {
			
			//page number
			if (visibleRect.contains((int) (Score.leftMargin + (Score.finalBarLineX - Score.leftMargin) * 0.50f), (int) (Settings.pageHeight - Score.bottomMargin))) {
				// Draws the number between two tildes two units either side. Example: page 3 reads
				// ' ~ 3 ~ ', the tildes measureBarCountY_Modifier units and the number lrNumStageY
				// units below pageHeight - bottomMargin.
				aCanvas.drawText(" ~ ", Score.leftMargin + (Score.finalBarLineX - Score.leftMargin) * 0.50f - Stave.unitSize * 2.0f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.measureBarCountY_Modifier, aPaint);
				aCanvas.drawText("" + Score.currentPageNumber, Score.leftMargin + (Score.finalBarLineX - Score.leftMargin) * 0.50f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.lrNumStageY, aPaint);
				aCanvas.drawText(" ~ ", Score.leftMargin + (Score.finalBarLineX - Score.leftMargin) * 0.50f + Stave.unitSize * 2.0f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.measureBarCountY_Modifier, aPaint);
				
				//footer text and title
				if (Score.pageRangeOn) {
					// With pageRangeOn, the score file name and title follow in pageFontSize
					// units, joined by ' - ', at pageRangeY units below the bottom margin line.
					aPaint.setTextSize(Stave.unitSize * Score.pageFontSize);
					aCanvas.drawText(score.scoreFileName + " - " + score.title, Score.leftMargin + (Score.finalBarLineX - Score.leftMargin) * 0.50f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.pageRangeY, aPaint);
				}
			}
		} else {
		
			//page number
			if (visibleRect.contains((int) (Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f), (int) (Settings.pageHeight - Score.bottomMargin))) {
				aCanvas.drawText(" ~ ", Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f - Stave.unitSize * 2.0f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.measureBarCountY_Modifier, aPaint);
				aCanvas.drawText("" + Score.currentPageNumber, Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.lrNumStageY, aPaint);
				aCanvas.drawText(" ~ ", Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f + Stave.unitSize * 2.0f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.measureBarCountY_Modifier, aPaint);
				
				//footer text and title
				if (Score.pageRangeOn) {
					aPaint.setTextSize(Stave.unitSize * Score.pageFontSize);
					aCanvas.drawText(score.scoreFileName + " - " + score.title, Score.leftMargin + (Settings.pageWidth - Score.leftMargin - Score.rightMargin) * 0.50f, (Settings.pageHeight - Score.bottomMargin) + Stave.unitSize * Score.pageRangeY, aPaint);
				}
			}
		}
		
		//restore paint
		aPaint.setTextAlign(Paint.Align.CENTER);
		aPaint.setColor(Settings.defaultColor);
		aPaint.setShadowLayer(0f, 0f, 0f, 0x00000000);
		aPaint.setTypeface(Settings.defaultTypeface);
	}
	//Drawing state reused between calls
	private Stave _stave=null;
	
	/**
	 * Top and bottom y of the stave whose opening items drawStaves2 is drawing; a single-line
	 * stave (marker 10005) gets a bottom equal to its top.
	 */
	private float markTop=0.0f;
	private float markBottom=0.0f;
	/**
	 * Stave whose opening items drawStaves2 is drawing, looked up with the 1000 offset when parts
	 * are printed.
	 */
	private Stave _item=null;
	/**
	 * Top staff line y of the current stave, from entry 1 of its stave group details.
	 */
	private float staveTop=0.0f;
	/**
	 * Staff line length from entry 2, to which Stave.barSpacing2 is added when the lines are
	 * drawn.
	 */
	private float staveLength=0.0f;
	/**
	 * Clef code for drawIcon, chosen from entry 0; a type code with no case keeps the marker of
	 * the previous stave.
	 */
	private int marker=10001;

	/** Draws the bar number between tildes at the bottom of the screen, with the score name and title when the page range is on */
	private void drawMeasureRange(Canvas canvas, Paint p, int measureIndex){
		
		// Draws the same tilde-framed footer as drawPageNumber, with the number passed in and
		// without visibility tests or shadow, reading the page size from AppState.
		p.setColor(AppState.textColor);
		p.setStyle(Paint.Style.FILL);
		p.setTypeface(AppState.boldFont);
		p.setTextSize(Stave.unitSize*Score.lrFontSize);
		p.setTextAlign(Paint.Align.CENTER);
		
		if(Score.getInstance().pages.size()==1 && currentPage.staveGroupDetails.get(2)==null && Score.finalBarLineX>0 && Score.finalBarLineX<AppState.pageWidth-Score.rightMargin){ 
			canvas.drawText(" ~ ", Score.leftMargin+(Score.finalBarLineX-Score.leftMargin)*0.5f-Stave.unitSize*2.0f, AppState.pageHeight-Score.bottomMargin+Stave.unitSize*Score.measureBarCountY_Modifier, p);
			canvas.drawText(measureIndex+"", Score.leftMargin+(Score.finalBarLineX-Score.leftMargin)*0.5f, AppState.pageHeight-Score.bottomMargin+Stave.unitSize*Score.lrNumStageY, p);
			canvas.drawText(" ~ ", Score.leftMargin+(Score.finalBarLineX-Score.leftMargin)*0.5f+Stave.unitSize*2.0f, AppState.pageHeight-Score.bottomMargin+Stave.unitSize*Score.measureBarCountY_Modifier, p);
			
			if(Score.pageRangeOn){
				p.setTextSize(Stave.unitSize*Score.pageFontSize);
				canvas.drawText(score.scoreFileName+" - "+score.title, Score.leftMargin+(Score.finalBarLineX-Score.leftMargin)*0.5f, AppState.pageHeight-Score.bottomMargin+Stave.unitSize*Score.pageRangeY, p);
			}
		}else{
			canvas.drawText(" ~ ", Score.leftMargin+(AppState.pageWidth-Score.leftMargin-Score.rightMargin)*0.5f-Stave.unitSize*2.0f, AppState.pageHeight-Score.bottomMargin+Stave.unitSize*Score.measureBarCountY_Modifier, p);
			canvas.drawText(measureIndex+"", Score.leftMargin+(AppState.pageWidth-Score.leftMargin-Score.rightMargin)*0.5f, AppState.pageHeight-Score.bottomMargin+Stave.unitSize*Score.lrNumStageY, p);
			canvas.drawText(" ~ ", Score.leftMargin+(AppState.pageWidth-Score.leftMargin-Score.rightMargin)*0.5f+Stave.unitSize*2.0f, AppState.pageHeight-Score.bottomMargin+Stave.unitSize*Score.measureBarCountY_Modifier, p);

			if(Score.pageRangeOn){
				p.setTextSize(Stave.unitSize*Score.pageFontSize);
				canvas.drawText(score.scoreFileName+" - "+score.title, Score.leftMargin+(AppState.pageWidth-Score.leftMargin-Score.rightMargin)*0.5f, AppState.pageHeight-Score.bottomMargin+Stave.unitSize*Score.pageRangeY, p);
			}
		}
		
		p.setTextAlign(Paint.Align.CENTER);
		p.setTypeface(AppState.defaultTypeface);
	}
	
	/** Draws the bar number counted from the first bar of the given sequence, in the same place as drawMeasureRange. */
	private void drawRepeatCount(Canvas canvas, Paint p, int currentBar, ArrayList<Integer>currentSeq){

		p.setColor(AppState.textColor);
		p.setStyle(Paint.Style.FILL);
		p.setTypeface(AppState.boldFont);
		p.setTextSize(Stave.unitSize*Score.lrFontSize);
		p.setTextAlign(Paint.Align.CENTER);
		
		canvas.drawText(" ~ ", Score.leftMargin+(AppState.pageWidth-Score.leftMargin-Score.rightMargin)*0.5f-Stave.unitSize*2.0f, AppState.pageHeight-Score.bottomMargin+Stave.unitSize*Score.measureBarCountY_Modifier, p);
		// The number is counted from the sequence's first value. Example: currentBar 7 with
		// currentSeq [5, 6, 7] prints 7 - 5 + 1 = 3. currentSeq must not be empty.
		canvas.drawText((currentBar-currentSeq.get(0).intValue()+1)+"", Score.leftMargin+(AppState.pageWidth-Score.leftMargin-Score.rightMargin)*0.5f, AppState.pageHeight-Score.bottomMargin+Stave.unitSize*Score.lrNumStageY, p);
		canvas.drawText(" ~ ", Score.leftMargin+(AppState.pageWidth-Score.leftMargin-Score.rightMargin)*0.5f+Stave.unitSize*2.0f, AppState.pageHeight-Score.bottomMargin+Stave.unitSize*Score.measureBarCountY_Modifier, p);

		if(Score.pageRangeOn){
			p.setTextSize(Stave.unitSize*Score.pageFontSize);
			canvas.drawText(score.scoreFileName+" - "+score.title, Score.leftMargin+(AppState.pageWidth-Score.leftMargin-Score.rightMargin)*0.5f, AppState.pageHeight-Score.bottomMargin+Stave.unitSize*Score.pageRangeY, p);
		}
		
		p.setTextAlign(Paint.Align.CENTER);
		p.setTypeface(AppState.defaultTypeface);
	}	
	
	/**
	 * Draws the staff lines, clef icons, marks and labels for the current page in non-ABC mode, or
	 * every stave's lines out to width in ABC mode. Draw order is lines, then label, then group
	 * marker, then clef icon, then mark; columnX and noteY are reset before each of the last three
	 * because drawIcon and drawMark read these fields.
	 */
	private void drawStaves2(Canvas canvas, Paint p, float width, int pageNumber, ArrayList<Integer> repeatSeq){
		
        // Page layout: only the staves listed in the current page's stave group details are drawn.
        if(AppState.scoreAsPages){
        	if(currentPage!=null){
        		// Outer keys are stave group numbers on the page and inner keys are stave indices.
        		// Each entry is a list read by position: 0 the stave type code, 1 the top line y,
        		// 2 the line length, 3 the label text, 4 and 6 the opening item code and index for
        		// drawStaveItem, 7 and 9 the key signature arguments for drawMark.
        		for (Integer pageKey : currentPage.staveGroupDetails.keySet()) {
					for (Integer staffKey : currentPage.staveGroupDetails.get(pageKey).keySet()) {
						
						// Null entries hold nothing to draw and are skipped.
						if(currentPage.staveGroupDetails.get(pageKey).get(staffKey)!=null){
								
							//Decides whether this staff is drawn now or only recorded in notationIndices
							boolean isNotationBeingDrawn=false;
							
							// Only a page with one stave group is checked for fit; with more
							// groups every stave is drawn.
							if(currentPage.staveGroupDetails.size()<=1){
								if(!notationIndices.contains(staffKey)){
									// When instrument parts are printed, staves are looked up under
									// staffKey+1000, while notationIndices and highlightedStaves
									// keep the unshifted staffKey.
									float staffHeldY=currentPage.getStaveGroupTopLeft(pageKey).y+(Score.getInstance().getStave(AppState.printInstrumentsOnly ? staffKey+1000 : staffKey).scale-Score.staveStartX);
									
									// Vertical extent of the stave: anchorY minus scale. A mode 6
									// stave measures to the following stave's anchorY when one
									// exists, so the pair is kept or dropped together.
									float heldDistance;
									
									if(Score.getInstance().getStave(AppState.printInstrumentsOnly ? staffKey+1000 : staffKey).mode==6){
	                                    if(Score.getInstance().getStave((AppState.printInstrumentsOnly ? staffKey+1000 : staffKey)+1)!=null){
	                                        heldDistance=Score.getInstance().getStave((AppState.printInstrumentsOnly ? staffKey+1000 : staffKey)+1).anchorY - Score.getInstance().getStave(AppState.printInstrumentsOnly ? staffKey+1000 : staffKey).scale;
	                                    }else{
	                                        heldDistance=Score.getInstance().getStave(AppState.printInstrumentsOnly ? staffKey+1000 : staffKey).anchorY - Score.getInstance().getStave(AppState.printInstrumentsOnly ? staffKey+1000 : staffKey).scale;
	                                    }
									}else{
	                                    heldDistance=Score.getInstance().getStave(AppState.printInstrumentsOnly ? staffKey+1000 : staffKey).anchorY - Score.getInstance().getStave(AppState.printInstrumentsOnly ? staffKey+1000 : staffKey).scale;
	                                }
									
									// A staff that ends at or below pageHeight-marginBottom is
									// not drawn. A staff already in notationIndices also stays
									// undrawn, since the flag is left false.
									if(staffHeldY+heldDistance<AppState.pageHeight-Score.bottomMargin){
										// Worked example: group top 200, scale 150 and staveStartX
										// 100 give staffHeldY 250; anchorY 260 gives heldDistance
										// 110, so the stave ends at 360 and is drawn when
										// pageHeight - bottomMargin is, say, 940.
										isNotationBeingDrawn=true;
									}
								}
							}else{
								isNotationBeingDrawn=true;
							}
							
							if(!isNotationBeingDrawn){
								
								// Duplicates are avoided because this runs once per frame for the
								// same stave.
								if(!notationIndices.contains(staffKey)){ 
									notationIndices.add(staffKey);
								}
								
								// A mode 6 stave also records the stave after it, so onDraw leaves
								// out the partner's notations too.
								if(Score.getInstance().getStave(AppState.printInstrumentsOnly ? staffKey+1000 : staffKey).mode==6){
									if(Score.getInstance().getStave((AppState.printInstrumentsOnly ? staffKey+1000 : staffKey)+1)!=null && !notationIndices.contains(staffKey+1)){
										notationIndices.add(staffKey+1);
									}
								}
				
								continue; //staves that are not being drawn are skipped
							}
				
							// Top line y and line length of this stave on the page.
							staveTop=(Float)currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(1);
							staveLength=(Float)currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(2);
							
							// Types 1 to 4 and 6 to 8 get five lines one unit apart, type 10 a
							// single line, other types none.
							switch ((Integer)(currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(0))){
							case 1:
							case 2:
							case 3:
							case 4:
							case 6:
							case 7:
							case 8: canvas.drawLine(Score.leftMargin, staveTop, Score.leftMargin+staveLength+Stave.barSpacing2, staveTop, p);
	                  				canvas.drawLine(Score.leftMargin, staveTop+Stave.unitSize, Score.leftMargin+staveLength+Stave.barSpacing2, staveTop+Stave.unitSize, p);
	                  				canvas.drawLine(Score.leftMargin, staveTop+Stave.unitSize*2, Score.leftMargin+staveLength+Stave.barSpacing2, staveTop+Stave.unitSize*2, p);
	                  				canvas.drawLine(Score.leftMargin, staveTop+Stave.unitSize*3, Score.leftMargin+staveLength+Stave.barSpacing2, staveTop+Stave.unitSize*3, p);
	                  				canvas.drawLine(Score.leftMargin, staveTop+Stave.unitSize*4, Score.leftMargin+staveLength+Stave.barSpacing2, staveTop+Stave.unitSize*4, p);
	                  				break;
							case 10: canvas.drawLine(Score.leftMargin, staveTop, Score.leftMargin+staveLength+Stave.barSpacing2, staveTop, p);
									break;
							default: break;
							}
							
							// The opening items are drawn only when one of two test points is on
							// screen: two units left of the margin and ten units below the top
							// line, or eight units past the key signature start and two units
							// below the top line.
							int iconX=(int)(Score.leftMargin-Stave.unitSize*2); //Start of the icon
							int iconY=(int)(staveTop+Stave.unitSize*10);
							int iconRightX=(int)(Score.leftMargin+Score.selectionWidth+Notation.barlineSpacing+Stave.unitSize*8);
							int iconRightY=(int)(staveTop+Stave.unitSize*2);
							
							if( visibleRect.contains(iconX,iconY) || visibleRect.contains(iconRightX,iconRightY) ){
								// Clef marker per type: 1 and 6 give 10001, 2, 7 and 8 give 10002,
								// 3 gives 10003, 4 gives 10004 and 10 gives 10005.
								switch((Integer)(currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(0))){
								case 1: marker=10001;
								         break;
								case 2: marker=10002;
								         break;
								case 3: marker=10003;
								         break;
								case 4: marker=10004;
								         break;
								case 6: marker=10001;
								         break;
								case 7: marker=10002;
								         break;
								case 8: marker=10002;
								         break;
								case 10: marker=10005;
								         break;
								default: break;
								}
								
								_item=Score.getInstance().getStave(AppState.printInstrumentsOnly ? staffKey+1000 : staffKey);
								markTop=staveTop;
								markBottom=staveTop+Stave.unitSize*4;
									
								// A single line has no height, so its bottom equals its top.
								if(marker==10005){
									markBottom=staveTop;	
								}
								
								// drawStaveItem draws at columnX and noteY, so both are set first;
								// a single-line stave starts one unit above its line.
								columnX=Score.leftMargin;
								
								if(marker==10005){
									noteY=staveTop-Stave.unitSize*1;
								}else{
									noteY=staveTop;
								}
								
								// The opening item of the system, code from entry 4 and index from
								// entry 6. It is never selected and never last, and it is marked
								// first, which lets its number print, except on mode 7 and 8
								// staves.
								drawStaveItem(canvas, p, _item, (Integer)(currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(4)), (Integer)(currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(6)), pageKey, false, _item.mode!=7 && _item.mode!=8, false);
								
								// Index among the score's staves, used to look up the hidden flag.
								int tmpR=Score.getStaveIndex(Score.getInstance().getStave(AppState.printInstrumentsOnly ? staffKey+1000 : staffKey));
								
								//Staff label, unless the staff is hidden
								if(AppState.hiddenStaves.size()<=tmpR || !AppState.hiddenStaves.get(tmpR).booleanValue()){
									// A stave index past the end of hiddenStaves counts as
									// visible.
									columnX=Score.leftMargin;
									
									if(AppState.printInstrumentsOnly){
										// When parts are printed the label moves to the header. Page
										// offset 1 in the repeat sequence uses firstHeaderY; e.g.
										// page 5 with repeatSeq starting at 5 gives 5-5+1=1.
										// repeatSeq must not be empty.
										if(currentPage.pageNumber-repeatSeq.get(0).intValue()+1==1){
											noteY=Score.firstHeaderY+Stave.unitSize*Score.firstHeaderOffset;
										}else{
											noteY=Score.headerY+Stave.unitSize*2.5f;
										}
									}else if(marker==10005){
										noteY=staveTop-Stave.unitSize*1;
									}else{
										noteY=staveTop;
									}
									
	            					// Label style: filled, left-aligned text in nnlFontSize units
	            					// for parts or Stave.leftMargin units on score pages.
	            					p.setStyle(Paint.Style.FILL);
	            					p.setStrokeWidth(Notation.sizeT);
	            					if(AppState.printInstrumentsOnly){
	                            		p.setTextSize(Stave.unitSize*Score.nnlFontSize);
	                            	}else{
	                            		p.setTextSize(Stave.unitSize*Stave.leftMargin);
	                            	}
	            					p.setTextAlign(Paint.Align.LEFT);
	            					
	            					// Stave indices in Page.pageNumbers are the staves whose name
	            					// a long press highlighted; their label is drawn in
	            					// emptyBlockAlphaColor except in print preview.
	            					if(Page.pageNumbers.contains(staffKey) && !AppState.printPreviewActive){
	            						p.setColor(AppState.emptyBlockAlphaColor);
	            					}
	            					
	            					// The label sits 2.2 units above noteY.
	            					canvas.drawText((String)currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(3), columnX, noteY-Stave.unitSize*2.2f, p);
	            					
									// Text colour and centre alignment are restored for the marker
									// and clef drawn next.
									p.setColor(AppState.textColor);
									p.setTextAlign(Paint.Align.CENTER);
								}
								
								//Marker for stave groups after the first
								if(!AppState.printInstrumentsOnly && Score.instrumentCount>1.0f && pageKey.intValue()>1){
	                                columnX=Score.leftMargin;
	            					// The marker is drawn at the group's top-left corner, 1.5
	            					// units tall and centred on the left margin.
	            					noteY=currentPage.getStaveGroupTopLeft(pageKey).y;
									p.setStyle(Paint.Style.FILL);
									p.setTextAlign(Paint.Align.CENTER);
									p.setTextSize(Stave.unitSize*1.5f);
									canvas.drawText("\ue007", columnX, noteY, p);
	                            }
								
								//Clef icon
								columnX=Score.leftMargin+Score.selectionWidth;
								
								// The clef starts selectionWidth past the margin, three units
								// above the top line (four on a single-line stave); drawIcon adds
								// its own offset, so 10001, drawn six units lower, lands three
								// units below the top line.
								if(marker==10005){
									noteY=staveTop-Stave.unitSize*4;
								}else{
									noteY=staveTop-Stave.unitSize*3;
								}
								
								drawIcon(canvas, p, _item, marker, false);
								
								// The key signature starts barlineSpacing after the clef area,
								// level with the top line, using the fifths in entry 7 and the
								// cancel code in entry 9.
								columnX=(Score.leftMargin+Score.selectionWidth+Notation.barlineSpacing);
								noteY=staveTop;

								drawMark(canvas, p, _item, (Integer)(currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(7)), (Integer)(currentPage.staveGroupDetails.get(pageKey).get(staffKey).get(9)), false);
							}

						}
					}
				}
					
				if(!AppState.printPreviewActive && (AppState.contentBounds.width()>AppState.pageWidth || AppState.contentBounds.height()>AppState.pageHeight)){ /** dashed border along the right and bottom edges of the screen */
					
					// Drawn when the content is wider or taller than one page: a path along the
					// page's right and bottom edges, dashed 20 pixels on and 30 off.
					Path ph=new Path();
					ph.moveTo(AppState.pageWidth, 0);
					ph.lineTo(AppState.pageWidth, AppState.pageHeight);
					ph.lineTo(0, AppState.pageHeight);
					p.setStyle(Paint.Style.STROKE);
					p.setStrokeWidth(Notation.sizeT);
					p.setPathEffect(new DashPathEffect(new float[] {20, 30}, 0));
					canvas.drawPath(ph, p);
					// The dash effect is removed at once so later lines with this paint draw
					// solid.
					p.setPathEffect(null);
				}
				
			}else{
				Log.e("ScoreView", "drawStaves() :: page was null. Fix!!!");
			}
		}else{ /** ABC */

	        // Continuous layout: every stave gets lines from noteStartX to width, which onDraw
	        // passes as dragOffset.
	        p.setStyle(Paint.Style.STROKE);
	        p.setStrokeWidth(Notation.sizeT);
			
			//Draw staves
	        Iterator i=score.staves.keySet().iterator();
	        // Staves are visited in the key order of score.staves; types 1 to 4 and 6 to 8 get
	        // five lines, type 10 a single line, others none.
	        while(i.hasNext()){
	           _stave=score.staves.get(i.next());
	           switch (_stave.mode){
	              case 10: canvas.drawLine(Score.noteStartX, _stave.staveY, width, _stave.staveY, p);
	                       break;
	              case 1:canvas.drawLine(Score.noteStartX, _stave.staveY, width, _stave.staveY, p);
	                  	   canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
	                       canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
	                       canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
	                       canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
	                       break;
	              case 2:canvas.drawLine(Score.noteStartX, _stave.staveY, width, _stave.staveY, p);
						 canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
	                     canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
	                     canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
	                     canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
	                     break;
	              case 3: canvas.drawLine(Score.noteStartX, _stave.staveY, width, _stave.staveY, p);
	              		  canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
	                      canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
	                      canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
	                      canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
	                      break;
	              case 4: canvas.drawLine(Score.noteStartX, _stave.staveY, width, _stave.staveY, p);
              		  	 canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
                      	 canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
                         canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
                         canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
                         break;
	              case 6: canvas.drawLine(Score.noteStartX, _stave.staveY, width, _stave.staveY, p);
                  	 	 canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
                   	 	 canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
                         canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
                         canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
                         break;
	              case 7: canvas.drawLine(Score.noteStartX, _stave.staveY, width, _stave.staveY, p);
                  	 	 canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
                  	 	 canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
                         canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
                         canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
                         break;
	              case 8: canvas.drawLine(Score.noteStartX, _stave.staveY, width, _stave.staveY, p);
						 canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize, width, _stave.staveY+Stave.unitSize, p);
	                     canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*2, width, _stave.staveY+Stave.unitSize*2, p);
	                     canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*3, width, _stave.staveY+Stave.unitSize*3, p);
	                     canvas.drawLine(Score.noteStartX, _stave.staveY+Stave.unitSize*4, width, _stave.staveY+Stave.unitSize*4, p);
	                     break;
	              default: break;
	           }
	        }	 
			         
		}
	}

	/**
	 * Draws one notation by its kind code after setting columnX and noteY from its anchor (page
	 * layout) or position (continuous). Each kind has its own visibility test against visibleRect;
	 * afterwards notes (kind 0) on staves other than mode 10 can get the MIDI number and note-name
	 * labels.
	 */
	private void drawNote(Canvas canvas, Paint paint, Stave stave, Notation currentNote) {
		if (Settings.scoreAsPages) {
			columnX = currentNote.anchor.x;
			noteY = currentNote.anchor.y;
		} else {
			columnX = currentNote.position.x;
			noteY = currentNote.position.y;
		}

		paint.setColor(Settings.defaultColor);

		switch (currentNote.kind) {
		case 0:
			// Notes are drawn when on screen, or when they start a tie (10500), have a parent or
			// have a left neighbour, so beams and ties from a note outside visibleRect still reach
			// the visible area.
			if (visibleRect.contains((int)columnX, (int)noteY)
					|| (currentNote.drawCommands != null && currentNote.drawCommands.contains(10500))
					|| currentNote.parent != null
					|| currentNote.leftNeighbour != null) {
				// Values 1 to 7 pick the head drawer; 8 to 14 first draw drawNoteHead's dot and
				// fall through to the drawer of the value seven lower. Example: 10 draws the dot,
				// then drawFilledNote.
				int type = (Integer) currentNote.value;
				switch (type) {
				case 8:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 1:
					drawNoteOval(canvas, paint, stave, currentNote);
					break;
				case 9:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 2:
					drawHollowNote(canvas, paint, stave, currentNote);
					break;
				case 10:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 3:
					drawFilledNote(canvas, paint, stave, currentNote);
					break;
				case 11:
				case 12:
				case 13:
				case 14:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 4:
				case 5:
				case 6:
				case 7:
					drawNoteWithStem(canvas, paint, stave, currentNote);
					break;
				default:
					// Values above 220110 are tuplet codes: a last digit above 1 is drawn here as
					// an oval head, anything else goes to drawCodedNote.
					if ((Integer)currentNote.value > 220110) {
						if ((Integer)currentNote.value % 10 > 1) { // tuplet head
							paint.setColor(Settings.defaultColor);
							// Tuplet types 1, 2, 8 and 9 get an outlined head, the others a filled
							// one.
							if (TupletHelper.getTupletType(currentNote) == 2 || TupletHelper.getTupletType(currentNote) == 9 ||
									TupletHelper.getTupletType(currentNote) == 1 || TupletHelper.getTupletType(currentNote) == 8) {
								paint.setStyle(Paint.Style.STROKE);
							} else
								paint.setStyle(Paint.Style.FILL);
							if (currentNote.isLinked && !Settings.printPreviewActive)
								paint.setColor(Settings.linkedColor);
							if ((currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printPreviewActive)
								paint.setColor(Settings.selectedColor);
							// Head oval 1.08 head widths wide and one head height tall, centred on
							// the note.
							ovalRect.left = columnX - Notation.headWidth * .54f;
							ovalRect.top = noteY - Notation.headHeight * .5f;
							ovalRect.right = columnX + Notation.headWidth * .54f;
							ovalRect.bottom = noteY + Notation.headHeight * .5f;
							canvas.drawOval(ovalRect, paint);
							paint.setColor(Settings.defaultColor);
							paint.setStrokeWidth(Notation.strokeWidth);
							// Each value in widths is the y of a ledger line drawn across the
							// head.
							if (currentNote.widths != null)
								for (float frame : currentNote.widths) {
									canvas.drawLine(columnX - Notation.headWidth * Notation.ledgerLineRatio, frame,
											columnX + Notation.headWidth * Notation.ledgerLineRatio, frame, paint);
								}
							// An accidental of 100 or more means none; drawRestMark draws the
							// others.
							if (currentNote.accidental < 100) {
								drawRestMark(canvas, paint, stave, currentNote);
							}
						} else { // tuplet other than head
							drawCodedNote(canvas, paint, stave, currentNote);
						}
					}
				}

				if (currentNote.drawCommands != null) {
					if (currentNote.drawCommands.contains(10500)
							|| currentNote.drawCommands.contains(10501)) {
						// 10500 or 10501 mark a tie start or end that drawTie renders.
						drawTie(canvas, paint, currentNote);
					}
					// Colour for what follows: default colour, the inactive colour on staves
					// without isTransposing, or the colour of voices 0 to 3 when colorByVoice is
					// on.
					paint.setColor(!Settings.colorByVoice ?
							Settings.defaultColor :
							!stave.instrument.isTransposing ? Settings.inactiveColor :
									currentNote.voice == 0 ? Settings.voice1Color :
											currentNote.voice == 1 ? Settings.voice2Color :
													currentNote.voice == 2 ? Settings.voice3Color :
															currentNote.voice == 3 ? Settings.voice4Color : Settings.defaultColor);
					// A dynamic glyph needs 10800, 10899 and either 10896 or 10897; the first of
					// 10801 to 10808 present picks the glyph, and 10890 draws nothing.
					if (currentNote.drawCommands.contains(10800)
							&& currentNote.drawCommands.contains(10899)
							&& ( currentNote.drawCommands.contains(10896)
									|| currentNote.drawCommands.contains(10897))) {
						if (currentNote.drawCommands.contains(10801))
							drawSymbolGlyph(canvas, paint, currentNote, 10801);
						else if (currentNote.drawCommands.contains(10802))
							drawSymbolGlyph(canvas, paint, currentNote, 10802);
						else if (currentNote.drawCommands.contains(10803))
							drawSymbolGlyph(canvas, paint, currentNote, 10803);
						else if (currentNote.drawCommands.contains(10804))
							drawSymbolGlyph(canvas, paint, currentNote, 10804);
						else if (currentNote.drawCommands.contains(10805))
							drawSymbolGlyph(canvas, paint, currentNote, 10805);
						else if (currentNote.drawCommands.contains(10806))
							drawSymbolGlyph(canvas, paint, currentNote, 10806);
						else if (currentNote.drawCommands.contains(10807))
							drawSymbolGlyph(canvas, paint, currentNote, 10807);
						else if (currentNote.drawCommands.contains(10808))
							drawSymbolGlyph(canvas, paint, currentNote, 10808);
						else if (currentNote.drawCommands.contains(10890))
							;
					}
					// drawLyrics runs once if any beam position is not negative; it loops over all
					// positions itself.
					for (int position : currentNote.getBeamPositions()) {
						if (position > -1) {
							drawLyrics(canvas, paint, stave, currentNote);
							break;
						}
					}

				}
				// display the text items attached to the note
				if (currentNote.annotations != null)
					for (TextNonMidi textItem : currentNote.annotations) {
						drawLyricText(canvas, paint, currentNote, textItem);
					}
			}
			break;
		// Text labels (kind 301) are drawn when a corner of a box four units around their point is
		// on screen.
		case 301:
			if (Settings.scoreAsPages) {
				if (visibleRect.contains((int)(currentNote.anchor.x - Stave.unitSize * 4), (int)(currentNote.anchor.y - Stave.unitSize * 4)) ||
					visibleRect.contains((int)(currentNote.anchor.x + Stave.unitSize * 4), (int)(currentNote.anchor.y + Stave.unitSize * 4)))
					drawLabel(canvas, paint, stave, currentNote);
				break;
			}
			if (visibleRect.contains((int)(currentNote.position.x - Stave.unitSize * 4), (int)(currentNote.position.y - Stave.unitSize * 4)) ||
					visibleRect.contains((int)(currentNote.position.x + Stave.unitSize * 4), (int)(currentNote.position.y + Stave.unitSize * 4)))
				drawLabel(canvas, paint, stave, currentNote);
			break;
		case 500:
			// A hidden whole-bar rest (521) is drawn only while the whole-bar rests are shown (2522).
			if (visibleRect.contains((int)columnX, (int)noteY) && (Settings.showWholeBarRests || currentNote.drawCommands == null || !currentNote.drawCommands.contains(521))) {
				hasLyric = !Settings.colorByVoice && currentNote.drawCommands != null && currentNote.drawCommands.contains(522);
				// Rest values 501 to 507; 508 to 514 add drawNoteHead's dot and fall through to
				// the rest seven lower. drawNoteHead may move noteY, and the rest drawn next uses
				// the moved value.
				switch (((Integer)currentNote.value).intValue()) {
				case 508:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 501:
					drawBar(canvas, paint, stave, currentNote);
					break;
				case 509:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 502:
					drawLowerBar(canvas, paint, stave, currentNote);
					break;
				case 510:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 503:
					drawIcon(canvas, paint, stave, currentNote);
					break;
				case 511:
				case 512:
				case 513:
				case 514:
					drawNoteHead(canvas, paint, stave, currentNote);
				case 504:
				case 505:
				case 506:
				case 507:
					paint.setColor(Settings.defaultColor);
					// Values 504 to 507 go to drawScoreMark on the listed stave types; type 5
					// draws nothing.
					switch(stave.mode) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 6:
					case 7:
					case 8:
					case 10:
						drawScoreMark(canvas, paint, stave, currentNote);
						break;
					}
					break;
				// Whole-bar (520) and multi-bar (525) rests have their own drawers, which decide
				// visibility and placement further.
				case 520:
					drawWholeRest(canvas, paint, stave, currentNote);
					break;
				case 525:
					drawMultiMeasureRest(canvas, paint, stave, currentNote);
					break;
				}

				if (currentNote.annotations != null)
					for (TextNonMidi textItem : currentNote.annotations) {
						drawLyricText(canvas, paint, currentNote, textItem);
					}
			}
			break;

		// Clefs use the notation's value as the drawIcon type, outlined, and highlighted when
		// selected outside print preview.
		case 10000:
			if (visibleRect.contains((int)(columnX - Stave.unitSize * 2), (int)noteY) ||
					visibleRect.contains((int)(columnX + Stave.unitSize * 2), (int)(noteY + Stave.unitSize * 7))) {
				paint.setStyle(Paint.Style.STROKE);
				drawIcon(canvas, paint, stave, (Integer)currentNote.value, (currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printPreviewActive);
			}
			break;
		// Key signatures pass their fifths and the cancel steps decoded by resolveStepIndex.
		case 10100:
			if (visibleRect.contains((int)(columnX - Stave.unitSize * 2), (int)(noteY - Stave.unitSize * 4)) ||
					visibleRect.contains((int)(columnX + Stave.unitSize * 7), (int)(noteY + Stave.unitSize * 4))) {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				drawMark(canvas, paint, stave, ((KeySignature)currentNote.value).getFifths(), resolveStepIndex(currentNote), (currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printPreviewActive);
			}
			break;
		// Time signatures print beats above the beat unit. Example: noteY 400 and unitSize 20 put
		// the beats at 379.3 and the unit at 419.4; single-line staves measure from centerY
		// instead.
		case 10200:
			if (visibleRect.contains((int)(columnX - Stave.unitSize * 4), (int)(noteY - Stave.unitSize * 4)) ||
					visibleRect.contains((int)(columnX + Stave.unitSize * 4), (int)(noteY + Stave.unitSize * 4))) {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(Notation.strokeWidth);
				if ((currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printPreviewActive)
					paint.setColor(Settings.selectedColor);
				paint.setTextSize(Stave.unitSize * 2.7f);
				paint.setTextAlign(Paint.Align.CENTER);
				if (stave.mode == 10) {
					canvas.drawText("" + ((TimeSignature)currentNote.value).getBeats(),
							columnX + Stave.unitSize * .4f, centerY - .035f * Stave.unitSize, paint);
					canvas.drawText("" + ((TimeSignature)currentNote.value).getBeatUnit(),
							columnX + Stave.unitSize * .4f, centerY + 1.97f * Stave.unitSize, paint);
				}
				else {
					canvas.drawText("" + ((TimeSignature)currentNote.value).getBeats(),
							columnX + Stave.unitSize * .4f, noteY - 1.035f * Stave.unitSize, paint);
					canvas.drawText("" + ((TimeSignature)currentNote.value).getBeatUnit(),
							columnX + Stave.unitSize * .4f, noteY + 0.97f * Stave.unitSize, paint);
				}
			}
			break;
		case 10310:
			if (visibleRect.contains((int)columnX, (int)noteY) ||
					visibleRect.contains((int)columnX, (int)(noteY + Stave.unitSize * 4))) {
				paint.setStyle(Paint.Style.STROKE);
				
				if (Settings.scoreAsPages) {
					// In page layout the bar line may end a system. It counts as last when the
					// next stave group on this page (beatIndex + 1), or else the first group of
					// the next page (groupStart + 1), opens this stave with the same bar number in
					// entry 6.
					int stepIndex = currentNote.getBarNumber(currentNote);
					// the next beat, or else the first beat of the next group, decides whether this item repeats
					boolean isDownbeatRepeat = false;
					boolean isTopRowRepeat = false;
					if (Settings.scoreAsPages && !Settings.printInstrumentsOnly) {
						if (Score.instance().pages.get(currentNote.groupStart).staveGroupDetails.get(currentNote.beatIndex + 1) != null &&
								Score.instance().pages.get(currentNote.groupStart).staveGroupDetails.get(currentNote.beatIndex + 1).get(currentNote.staveIndex) != null)
							isDownbeatRepeat = (Integer) Score.instance().pages.get(currentNote.groupStart).staveGroupDetails.get(currentNote.beatIndex + 1).get(currentNote.staveIndex).get(6) == stepIndex;
						else
							isTopRowRepeat =
									Score.instance().pages.get(currentNote.groupStart + 1) != null &&
									Score.instance().pages.get(currentNote.groupStart + 1).staveGroupDetails.get(1) != null &&
									Score.instance().pages.get(currentNote.groupStart + 1).staveGroupDetails.get(1).get(currentNote.staveIndex) != null &&
									(Integer) Score.instance().pages.get(currentNote.groupStart + 1).staveGroupDetails.get(1).get(currentNote.staveIndex).get(6) == stepIndex;
					} else if (Settings.scoreAsPages && Settings.printInstrumentsOnly) {
						// Part pages hold stave indices without the 1000 offset, so it is removed
						// for these lookups.
						if (Score.instance().altPages.get(currentNote.groupStart).staveGroupDetails.get(currentNote.beatIndex + 1) != null &&
								Score.instance().altPages.get(currentNote.groupStart).staveGroupDetails.get(currentNote.beatIndex + 1).get(currentNote.staveIndex - 1000) != null)
							isDownbeatRepeat = (Integer) Score.instance().altPages.get(currentNote.groupStart).staveGroupDetails.get(currentNote.beatIndex + 1).get(currentNote.staveIndex - 1000).get(6) == stepIndex;
						else
							isTopRowRepeat = Score.instance().altPages.get(currentNote.groupStart + 1) != null &&
									Score.instance().altPages.get(currentNote.groupStart + 1).staveGroupDetails.get(1) != null &&
									Score.instance().altPages.get(currentNote.groupStart + 1).staveGroupDetails.get(1).get(currentNote.staveIndex - 1000) != null &&
									(Integer) Score.instance().altPages.get(currentNote.groupStart + 1).staveGroupDetails.get(1).get(currentNote.staveIndex - 1000).get(6) == stepIndex;
					}
					if (isDownbeatRepeat || isTopRowRepeat) { // draw repeat mark
						// At the end of a system, 10314 (dots on the right) is drawn as plain
						// 10311 and 10316 (dots on both sides) as 10315 (dots on the left).
						if ((Integer)currentNote.value == 10314) {
							drawStaveItem(canvas, paint, stave, 10311, stepIndex, currentNote.beatIndex, (currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printPreviewActive, false, true);
						} else if ((Integer)currentNote.value == 10316) {
							drawStaveItem(canvas, paint, stave, 10315, stepIndex, currentNote.beatIndex, (currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printPreviewActive, false, true);
						} else
							drawStaveItem(canvas, paint, stave, (Integer)currentNote.value, stepIndex, currentNote.beatIndex, (currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printPreviewActive, false, true);
					} else {
						// Otherwise marked first, so the cases of drawStaveItem that call
						// drawScoreText print the bar number.
						drawStaveItem(canvas, paint, stave, (Integer)currentNote.value, stepIndex, currentNote.beatIndex, (currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printPreviewActive, true, false);
					}
				}
				else { // not in stack mode
					drawStaveItem(canvas, paint, stave, (Integer)currentNote.value,
							currentNote.getBarNumber(currentNote), currentNote.beatIndex,
							(currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printPreviewActive, true, false);
				}
			}
			break;
		case 10403: // tempo mark
			// Tempo marks test a wide box, 20 units left and 30 right, because text comes before
			// the beat glyph.
			if (visibleRect.contains((int)(columnX - Stave.unitSize * 20), (int)(noteY - Stave.unitSize * 4)) ||
					visibleRect.contains((int)(columnX + Stave.unitSize * 30), (int)(noteY + Stave.unitSize * 4))) {

				// Page layout shifts the mark one unit left; part pages start it at the left
				// margin, 0.2 units lower.
				if (Settings.scoreAsPages && !Settings.printInstrumentsOnly)
					columnX -= Stave.unitSize * 1;

				else if (Settings.scoreAsPages && Settings.printInstrumentsOnly) {
					columnX = Score.leftMargin;
					noteY += Stave.unitSize * .2f;
				}
					
				if ((currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printPreviewActive)
					paint.setColor(Settings.selectedColor);
				// values[0] is the tempo, values[1] the beat unit code and values[2] the optional
				// text; the value must be a String array.
				String[] values = (String[])currentNote.value;
				float textWidth = 0;
				if (values[2] != null) {
					// The placeholder '(No Tempo Text)' is not drawn. textWidth includes a
					// trailing space so the beat glyph starts one space after the text.
					if (!values[2].equalsIgnoreCase("(No Tempo Text)")) {
						paint.setStyle(Paint.Style.FILL);
						paint.setTextSkewX(-.25f);
						paint.setTextSize(1.3f * Stave.unitSize);
						paint.setTextAlign(Paint.Align.LEFT);
						canvas.drawText(values[2], columnX, noteY
								- (stave.mode == 10 ?
										1.4f * Stave.unitSize :
										.7f * Stave.unitSize), paint);
						textWidth = paint.measureText(values[2] + " ");
						paint.setTextSkewX(0);
						paint.setTextAlign(Paint.Align.CENTER);
					}
				}
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSkewX(-.25f);
				paint.setTextSize(1.3f * Stave.unitSize);
				paint.setTextAlign(Paint.Align.LEFT);
				
				// the beat unit glyph, dotted ones followed by a dot
				switch (Integer.parseInt(values[1])) {
				// Beat unit glyph per code; codes 9 to 12 draw the glyph of codes 2 to 5 and then
				// a second glyph placed by the first one's measured width.
				case 1:
					canvas.drawText("\ue1d2", columnX + textWidth + .2f *
							Stave.unitSize, noteY
							- (stave.mode == 10 ?
									1.95f * Stave.unitSize :
									1.25f * Stave.unitSize), paint);
					break;
				case 2:
					canvas.drawText("\ue1d3", columnX + textWidth + .2f *
							Stave.unitSize, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					break;
				case 3:
					canvas.drawText("\ue1d5", columnX + textWidth + .2f *
							Stave.unitSize, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					break;
				case 4:
					canvas.drawText("\ue1d7", columnX + textWidth, noteY -
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					break;
				case 5:
					canvas.drawText("\ue1d9", columnX + textWidth, noteY -
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					break;
				case 6:
					canvas.drawText("\ue1db", columnX + textWidth, noteY -
							(stave.mode == 10 ?
									1.2f * Stave.unitSize :
									.5f * Stave.unitSize), paint);
					break;
				case 9: {
					canvas.drawText("\ue1d3", columnX + textWidth + .2f *
							Stave.unitSize, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					float dotOffset = paint.measureText("\ue1d3") + .19f * Stave.unitSize;
					canvas.drawText("\ue1e7", columnX + textWidth + .2f *
							Stave.unitSize + dotOffset, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.8f * Stave.unitSize), paint);					
					break;
				}
				case 10: {
					canvas.drawText("\ue1d5", columnX + textWidth + .2f *
							Stave.unitSize, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					float dotOffset = paint.measureText("\ue104") + .19f * Stave.unitSize;
					canvas.drawText("\ue1e7", columnX + textWidth + .2f *
							Stave.unitSize + dotOffset, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.8f * Stave.unitSize), paint);
					break;
				}
				case 11: {
					canvas.drawText("\ue1d7", columnX + textWidth, noteY -
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					float dotOffset = paint.measureText("\ue1d7") - .3f * Stave.unitSize;
					canvas.drawText("\ue1e7", columnX + textWidth + .2f *
							Stave.unitSize + dotOffset, noteY - 
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.8f * Stave.unitSize), paint);
					break;
				}
				case 12: {
					canvas.drawText("\ue1d9", columnX + textWidth, noteY -
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.6f * Stave.unitSize), paint);
					float dotOffset = paint.measureText("\ue1d9") - .25f * Stave.unitSize;
					canvas.drawText("\ue1e7", columnX + textWidth + .2f *
							Stave.unitSize + dotOffset, noteY -
							(stave.mode == 10 ?
									1.3f * Stave.unitSize :
									.75f * Stave.unitSize), paint);
					break;
				}
				}
				
				// ' = ' and the tempo follow the glyph; the tempo is converted by
				// Articulation.convertTempo from values[0] and the beat unit code.
				paint.setTextSize(1.5f * Stave.unitSize);
				canvas.drawText(" = ", columnX + textWidth + .8f * Stave.unitSize, noteY -
						(stave.mode == 10 ? 1.35f * Stave.unitSize :
							.65f * Stave.unitSize), paint);
				paint.setTextSize(1.3f * Stave.unitSize);
				canvas.drawText("" + Articulation.convertTempo(Integer.parseInt(values[0]),
						Integer.parseInt(values[1])), columnX + textWidth + 2.4f * Stave.unitSize, noteY -
								(stave.mode == 10 ? 1.4f * Stave.unitSize :
									.7f * Stave.unitSize), paint);
				paint.setTextSkewX(0);
				paint.setTextAlign(Paint.Align.CENTER);
			}
			break;
		case 10600:
			int stepIndex = Score.getStaveIndex(stave);
			// Stave names are not drawn in stack mode. A stave index beyond the end of
			// hiddenStaves counts as not hidden.
			if (!Settings.scoreAsPages && (Settings.hiddenStaves.size() <= stepIndex || !Settings.hiddenStaves.get(stepIndex)) &&
					(visibleRect.contains((int)(columnX - Stave.unitSize * 20), (int)(noteY - Stave.unitSize * 4)) ||
					visibleRect.contains((int)(columnX + Stave.unitSize * 30), (int)(noteY + Stave.unitSize * 4)))) {
				if ((currentNote.visible || currentNote.hidden || currentNote.selected2) && !Settings.printPreviewActive)
					paint.setColor(Settings.selectedColor);
				// The stave name comes from the InstrumentNonMidi value; a positive index among
				// staves of the same instrument is appended, e.g. 2 gives 'Name 2', while zero or
				// less appends nothing.
				InstrumentNonMidi value = (InstrumentNonMidi)currentNote.value;
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(Notation.strokeWidth);
				paint.setTextSize(Stave.unitSize * 1.5f);
				paint.setTextAlign(Paint.Align.LEFT);
				int i = Stave.indexAmongSameInstrument(stave);
				String id = i > 0 ? " " + i : "";
				canvas.drawText(value.fullName + id, columnX, noteY, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
			break;
		}

		// Single-line staves never get pitch labels; on other staves visible notes get the
		// optional MIDI number, note name and name with octave.
		if (stave.mode == 10) {
			// do nothing
		}
		else if (currentNote.kind == 0 &&
				(visibleRect.contains((int)(columnX - Stave.unitSize * 3), (int)(noteY - Stave.unitSize * 4)) ||
				visibleRect.contains((int)(columnX + Stave.unitSize * 3), (int)(noteY + Stave.unitSize * 4)))) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Settings.labelColor);
			paint.setTextSize(.8f * Stave.unitSize);
			paint.setTextAlign(Paint.Align.CENTER);
			String text;
			if (Settings.displayMidiNumber && !Settings.printInstrumentsOnly) {
				// The MIDI number, 0.65 units above the head, is not shown while parts are
				// printed.
				canvas.drawText("" + currentNote.index, columnX, noteY - .65f * Stave.unitSize, paint);
			}
			if (Settings.displayNoteName) {
				// The accidental letters '#', 'b', 's', 'f' and 'n' are swapped for music-font
				// glyphs. A two-character result draws its first character small, 0.25 units left,
				// and the second larger, 0.25 units right; one character is centred; other lengths
				// draw nothing.
				text = currentNote.pitchName.replace('#', '\ue262').replace
						('b', '\ue260').replace('s', '\ue263').replace
						('f', '\ue264').replace('n', '\ue261');
				if (text.length() == 2) {
					paint.setTextSize(.8f * Stave.unitSize);
					canvas.drawText
							(text.substring(0, 1), columnX - .25f * Stave.unitSize, noteY + .3f * Stave.unitSize , paint);
					paint.setTextSize(1.3f * Stave.unitSize);
					canvas.drawText
							(text.substring(1, 2), columnX + .25f * Stave.unitSize, noteY + .05f * Stave.unitSize, paint);
				}
				else if (text.length() == 1)
					canvas.drawText(text, columnX, noteY + .3f * Stave.unitSize, paint);
			}
			// The octave form sits about 1.3 units lower and draws up to three characters at sizes
			// 0.8, 1.3 and 0.8 units; it is also hidden while parts are printed.
			if (Settings.displayNoteNameOctave && !Settings.printInstrumentsOnly) {
				text = currentNote.fullName.replace('#', '\ue262').replace('b',
						'\ue260').replace('s', '\ue263').replace
						('f', '\ue264').replace('n', '\ue261');
				if (text.length() == 3) {
					paint.setTextSize(.8f * Stave.unitSize);
					canvas.drawText
							(text.substring(0, 1), columnX - .25f * Stave.unitSize, noteY + 1.35f * Stave.unitSize , paint);
					paint.setTextSize(1.3f * Stave.unitSize);
					canvas.drawText
							(text.substring(1, 2), columnX + .25f * Stave.unitSize, noteY + 1.25f * Stave.unitSize, paint);
					paint.setTextSize(.8f * Stave.unitSize);
					canvas.drawText
							(text.substring(2, 3), columnX + .75f * Stave.unitSize, noteY + 1.35f * Stave.unitSize , paint);					
				}
				else if (text.length() == 2) {
					paint.setTextSize(.8f * Stave.unitSize);
					canvas.drawText(text.substring(0, 1), columnX - .25f * Stave.unitSize,
							noteY + 1.35f * Stave.unitSize, paint);
					paint.setTextSize(1.3f * Stave.unitSize);
					canvas.drawText
							(text.substring(1, 2), columnX + .25f * Stave.unitSize, noteY + 1.25f * Stave.unitSize, paint);
				}
			}
			paint.setColor(Settings.defaultColor);
		}
		
	}
    
    /*
     * Draws a single stave item (bar lines and repeat signs) at the current column position.
     */
    private void drawStaveItem(Canvas canvas, Paint _paint, Stave stave, int itemCode, int index, int pageNo, boolean isSelected, boolean isFirst, boolean isLast) {
		// A selected item is drawn in kindFour; otherwise the caller's colour stays.
		if (isSelected) {
			_paint.setColor(AppState.kindFour);
		}
		
		// Types 1 to 4 are single five-line staves, 6 to 8 staves that can span to a partner, and
		// 10 a single line; each case draws the item code's shape at columnX and noteY, with
		// repeat dots placed from baseY.
		switch (stave.mode) {
		case 1:
		case 2:
		case 3:
		case 4:
			switch (itemCode) {
			case 10311:
				// Score.selectedBar holds the bar number addNotation2 made the final bar line and
				// finalBarLineX its x, so while a final bar line exists the plain line with that
				// number is skipped and 10312 is drawn in its place.
				if (Score.selectedBar < 0 && Score.finalBarLineX != -1) {
					// An item is being dragged: the dragged one is not drawn here
					if (index != Score.selectedBar) {
						_paint.setStyle(Paint.Style.STROKE);
					    _paint.setStrokeWidth(Notation.ledgerLineHeight);
						// A plain bar line four units tall, then the bar number when isFirst is
						// set.
						canvas.drawLine(columnX, noteY, columnX, noteY + stave.unitSize * 4, _paint);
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
				if (Score.selectedBar < 0 && Score.finalBarLineX != -1 && index == Score.selectedBar) {
					// The final form: one line a quarter unit left of columnX and a second 0.1
					// units right of it, with different stroke widths.
					_paint.setStyle(Paint.Style.STROKE);
				    _paint.setStrokeWidth(Notation.ledgerLineHeight);
					canvas.drawLine(columnX - (stave.unitSize * 0.25f), noteY, columnX - (stave.unitSize * 0.25f), noteY + stave.unitSize * 4, _paint);
					_paint.setStrokeWidth(Notation.sizeZ);
					canvas.drawLine(columnX + (stave.unitSize * 0.1f), noteY, columnX + (stave.unitSize * 0.1f), noteY + stave.unitSize * 4, _paint);
					_paint.setStrokeWidth(Notation.sizeT);
				}
				break;
			// Dots on the right. An opening item (index -1) or, with mapEnabled, one whose index
			// equals the group's entry 6 moves 0.285 units right so it clears the system start.
			case 10314:
				if (index == -1 || 
					(AppState.mapEnabled && index == ((Integer) currentPage.staveGroupDetails.get(pageNo).get(AppState.printInstrumentsOnly ? stave.selectedIndex - 1000 : stave.selectedIndex).get(6)).intValue())) {
					
					columnX += stave.unitSize * 0.285f;
				}
				
				// Lines at -0.25 and +0.05 units, dots 0.4 units right at 2.5 and 1.5 units above
				// baseY.
				_paint.setStyle(Paint.Style.STROKE);
			    _paint.setStrokeWidth(Notation.sizeZ);
				canvas.drawLine(columnX - stave.unitSize * 0.25f, noteY, columnX - (stave.unitSize * 0.25f), noteY + stave.unitSize * 4, _paint);
				_paint.setStrokeWidth(Notation.sizeAa);
				canvas.drawLine(columnX + ((stave.unitSize * 0.05f)), noteY, columnX + ((stave.unitSize * 0.05f)), noteY + stave.unitSize * 4, _paint);
				_paint.setStrokeWidth(Notation.sizeT);
				_paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
				canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
				
				drawScoreText(canvas, _paint, index, isSelected, isFirst);
				break;
			case 10315:
				
				// Dots on the left. The item matching the result of lastBarLine.isSameKind moves
				// 0.165 units left and prints no number; any other last item moves 0.235 units
				// left.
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
				
				if (lastBarLine != null && index == lastBarLine.isSameKind(lastBarLine)) {
					// Draw nothing
					
				} else {
					drawScoreText(canvas, _paint, index, isSelected, isFirst);
				}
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
				
				drawScoreText(canvas, _paint, index, isSelected, isFirst);
				break;
			}
			break;
		case 5:
			Log.e("ScoreView", "onDraw() :: Got a Stave.STAVE_TYPE_KEYBOARD case. Should never happen. Fix!");
			break;
		case 6:
		case 7:
		case 8:
			switch (itemCode) {
			case 10311:
				// With mapEnabled, the entry 6 index of this stave's group marks the system's
				// opening item; any other index draws a plain line, with its number on mode 6
				// staves only.
				if (AppState.mapEnabled) {
					
					if (index != ((Integer) currentPage.staveGroupDetails.get(pageNo).get(AppState.printInstrumentsOnly ? stave.selectedIndex - 1000 : stave.selectedIndex).get(6)).intValue()) {
						
						if (Score.selectedBar < 0 && Score.finalBarLineX != -1) {
							if (index != Score.selectedBar) {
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
						
					} else if (stave.mode == 6) {
						// This is the note that is copied: the line runs down through the next stave
						_paint.setStyle(Paint.Style.STROKE);
					    // The opening line of a mode 6 stave runs from its top to four units below
					    // the next stave's top line (entry 1 of selectedIndex + 1), and
					    // drawBarMarker adds the bracket or glyph around both staves,
					    // Notation.sizeAf beyond them.
					    _paint.setStrokeWidth(Notation.ledgerLineHeight);
						float nextUpperY = (Float) currentPage.staveGroupDetails.get(pageNo).get((AppState.printInstrumentsOnly ? stave.selectedIndex - 1000 : stave.selectedIndex) + 1).get(1);
						canvas.drawLine(columnX, noteY, columnX, nextUpperY + stave.unitSize * 4, _paint);
						_paint.setStrokeWidth(Notation.sizeT);
						drawScoreText(canvas, _paint, index, isSelected, isFirst);
						
						float selectedUpperY = (Float) currentPage.staveGroupDetails.get(pageNo).get(AppState.printInstrumentsOnly ? stave.selectedIndex - 1000 : stave.selectedIndex).get(1) - Notation.sizeAf;
						float nextLowerY = (Float) currentPage.staveGroupDetails.get(pageNo).get((AppState.printInstrumentsOnly ? stave.selectedIndex - 1000 : stave.selectedIndex) + 1).get(1) + stave.unitSize * 4 + Notation.sizeAf;
						// A start repeat (10314) at this index shifts the marker left by
						// barMargin.
						float offsetX = stave.getNotationAt(index) != null && ((Integer) stave.getNotationAt(index).value).intValue() == 10314 ? -stave.barMargin : 0.0f;
						drawBarMarker(canvas, _paint, stave, pageNo, columnX - Notation.sizeAe, selectedUpperY, nextLowerY, offsetX);
					}
				} else {
					
					// Without mapEnabled, index -1 is the opening item; only a mode 6 stave
					// followed by a mode 7 stave draws it, down to that stave's thresholdY.
					if (index == -1) {
					
						if (stave.mode == 6) {
							// This lookup uses selectedIndex + 1 as stored, without removing the
							// +1000 offset. The 10314 case below does the same.
							Stave nextStave = Score.instance().getStave(stave.selectedIndex + 1);
							
							if (nextStave != null && nextStave.mode == 7) {
								_paint.setStyle(Paint.Style.STROKE);
								_paint.setStrokeWidth(Notation.ledgerLineHeight);
								canvas.drawLine(columnX, noteY, columnX, nextStave.thresholdY, _paint);
								_paint.setStrokeWidth(Notation.sizeT);
								drawScoreText(canvas, _paint, index, isSelected, isFirst);

								float offsetX = stave.getNotationAt(index) != null && ((Integer) stave.getNotationAt(index).value).intValue() == 10314 ? -stave.barMargin : 0.0f;
								drawBarMarker(canvas, _paint, stave, pageNo, columnX - Notation.sizeAe, stave.staveY - Notation.sizeAf, nextStave.thresholdY + Notation.sizeAf, offsetX);
							}
						}
					} else if (Score.selectedBar < 0 && Score.finalBarLineX != -1) {
						if (index != Score.selectedBar) {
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
				if (Score.selectedBar < 0 && Score.finalBarLineX != -1 && index == Score.selectedBar) {
					_paint.setStyle(Paint.Style.STROKE);
				    _paint.setStrokeWidth(Notation.ledgerLineHeight);
					canvas.drawLine(columnX - (stave.unitSize * 0.25f), noteY, columnX - (stave.unitSize * 0.25f), noteY + stave.unitSize * 4, _paint);
					_paint.setStrokeWidth(Notation.sizeZ);
					canvas.drawLine(columnX + (stave.unitSize * 0.1f), noteY, columnX + (stave.unitSize * 0.1f), noteY + stave.unitSize * 4, _paint);
					_paint.setStrokeWidth(Notation.sizeT);
				}
				break;
			// A mode 6 opening start repeat spans this stave and its partner, with dots on both.
			case 10314:
				if (stave.mode == 6 && (index == -1 || 
					(AppState.mapEnabled && index == ((Integer) currentPage.staveGroupDetails.get(pageNo).get(AppState.printInstrumentsOnly ? stave.selectedIndex - 1000 : stave.selectedIndex).get(6)).intValue()))) {
					
					columnX += stave.unitSize * 0.285f;
					
					if (AppState.mapEnabled) {
						// The repeat sign spans this stave and the next one
						float lowerY = (Float) currentPage.staveGroupDetails.get(pageNo).get((AppState.printInstrumentsOnly ? stave.selectedIndex - 1000 : stave.selectedIndex) + 1).get(1) + stave.unitSize * 4;
						
						_paint.setStyle(Paint.Style.STROKE);
					    _paint.setStrokeWidth(Notation.sizeZ);
						canvas.drawLine(columnX - (stave.unitSize * 0.25f), noteY, columnX - (stave.unitSize * 0.25f), lowerY, _paint);
						_paint.setStrokeWidth(Notation.sizeAa);
						canvas.drawLine(columnX + ((stave.unitSize * 0.05f)), noteY, columnX + ((stave.unitSize * 0.05f)), lowerY, _paint);
						_paint.setStrokeWidth(Notation.sizeT);
						_paint.setStyle(Paint.Style.FILL);
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
						
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), lowerY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), lowerY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
						
						drawScoreText(canvas, _paint, index, isSelected, isFirst);
						
						float selectedUpperY = (Float) currentPage.staveGroupDetails.get(pageNo).get(AppState.printInstrumentsOnly ? stave.selectedIndex - 1000 : stave.selectedIndex).get(1) - Notation.sizeAf;
						float nextLowerY = (Float) currentPage.staveGroupDetails.get(pageNo).get((AppState.printInstrumentsOnly ? stave.selectedIndex - 1000 : stave.selectedIndex) + 1).get(1) + stave.unitSize * 4 + Notation.sizeAf;
						// As in the other branches, the notation at index is checked for null
						// first.
						float offsetX = stave.getNotationAt(index) != null && ((Integer) stave.getNotationAt(index).value).intValue() == 10314 ? -stave.barMargin : 0.0f;
						drawBarMarker(canvas, _paint, stave, pageNo, columnX - Notation.sizeAe, selectedUpperY, nextLowerY, offsetX);
					} else {
						// getStave(selectedIndex + 1) here keeps the offset, as the 10311 case does.
						// The result is dereferenced right away, so a next stave has to exist.
						Stave nextStave = Score.instance().getStave(stave.selectedIndex + 1);
						
						_paint.setStyle(Paint.Style.STROKE);
					    _paint.setStrokeWidth(Notation.sizeZ);
						canvas.drawLine(columnX - (stave.unitSize * 0.25f), noteY, columnX - (stave.unitSize * 0.25f), nextStave.thresholdY, _paint);
						_paint.setStrokeWidth(Notation.sizeAa);
						canvas.drawLine(columnX + ((stave.unitSize * 0.05f)), noteY, columnX + ((stave.unitSize * 0.05f)), nextStave.thresholdY, _paint);
						_paint.setStrokeWidth(Notation.sizeT);
						_paint.setStyle(Paint.Style.FILL);
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
						
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), nextStave.thresholdY - stave.unitSize * 2.5f, Notation.sizeX, _paint);
						canvas.drawCircle(columnX + (stave.unitSize * 0.4f), nextStave.thresholdY - stave.unitSize * 1.5f, Notation.sizeX, _paint);
						
						drawScoreText(canvas, _paint, index, isSelected, isFirst);
						
						float offsetX = stave.getNotationAt(index) != null && ((Integer) stave.getNotationAt(index).value).intValue() == 10314 ? -stave.barMargin : 0.0f;
						drawBarMarker(canvas, _paint, stave, pageNo, columnX - Notation.sizeAe, stave.staveY - Notation.sizeAf, nextStave.thresholdY + Notation.sizeAf, offsetX);
					}
				} else if ((stave.mode != 7 && stave.mode != 8) || (index != -1 && (!AppState.mapEnabled 
						|| index != ((Integer) currentPage.staveGroupDetails.get(pageNo).get(AppState.printInstrumentsOnly ? stave.selectedIndex - 1000 : stave.selectedIndex).get(6)).intValue()))) {
					
					// Other start repeats draw on one stave; mode 7 and 8 staves leave out their
					// opening item because the mode 6 stave above draws it across both.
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
				
				// Same end-repeat rules as single staves; the number prints only on mode 6 staves
				// and never for the matching last bar line.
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
				
				if (stave.mode == 6) drawScoreText(canvas, _paint, index, isSelected, isFirst);
				break;
			}
			break;
		// Single-line staves: items are two units tall and the dots sit half a unit either side of
		// baseY.
		case 10:
			switch (itemCode) {
			case 10311:
				_paint.setStyle(Paint.Style.STROKE);
			    _paint.setStrokeWidth(Notation.ledgerLineHeight);
				canvas.drawLine(columnX, noteY, columnX, noteY + stave.unitSize * 2, _paint);
				_paint.setStrokeWidth(Notation.sizeT);
				drawScoreText(canvas, _paint, index, isSelected, isFirst);
				break;
			case 10312:
				// Only drawn for the item being dragged
				if (Score.selectedBar < 0 && Score.finalBarLineX != -1 && index == Score.selectedBar) {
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
					(AppState.mapEnabled && index == ((Integer) currentPage.staveGroupDetails.get(pageNo).get(AppState.printInstrumentsOnly ? stave.selectedIndex - 1000 : stave.selectedIndex).get(6)).intValue())) {
					
					columnX += stave.unitSize * 0.285f;
				}
				
				_paint.setStyle(Paint.Style.STROKE);
			    _paint.setStrokeWidth(Notation.sizeZ);
				canvas.drawLine(columnX - (stave.unitSize * 0.25f), noteY, columnX - (stave.unitSize * 0.25f), noteY + stave.unitSize * 2, _paint);
				_paint.setStrokeWidth(Notation.sizeAa);
				canvas.drawLine(columnX + ((stave.unitSize * 0.05f)), noteY, columnX + ((stave.unitSize * 0.05f)), noteY + stave.unitSize * 2, _paint);
				_paint.setStrokeWidth(Notation.sizeT);
				_paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY - stave.unitSize * 0.5f, Notation.sizeX, _paint);
				canvas.drawCircle(columnX + (stave.unitSize * 0.4f), baseY + stave.unitSize * 0.5f, Notation.sizeX, _paint);
				
				drawScoreText(canvas, _paint, index, isSelected, isFirst);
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


    /**
     * Prints the absolute value of loopNumber half a unit above noteY, only when inBack (the
     * isFirst flag of drawStaveItem) is set. Example: -12 prints '12'. A selected item uses
     * kindFour and others halfWidth.
     */
    private void drawScoreText(Canvas c, Paint p, int loopNumber, boolean isSelected, boolean inBack) {
        if (inBack) {
            if (isSelected)
                p.setColor(Settings.kindFour);
            else p.setColor(Settings.halfWidth);

            p.setStyle(Style.FILL);
            p.setStrokeWidth(Notation.baseStrokeWidth);

            p.setTextSize(Stave.unitSize * 1.1f);
            p.setTextAlign(Align.CENTER);
            c.drawText("" + Math.abs(loopNumber), columnX, noteY - Stave.unitSize * 0.5f, p);
        }
    }

    // Draws either the end symbol or a bracket-shaped bar line with hooks at top and bottom.
    private void drawBarMarker(Canvas c, Paint p, Stave stave, int id, float currentX, float stavesTop, float stavesBottom, float offsetX) {
        // The glyph form is used when this stave has no lyric lines and clefBias 3 and, for mode
        // 6, the next stave (selectedIndex + 1) also has no lyric lines and clefBias 3; any other
        // case draws the bracket.
        if (stave.maximumLyricsLine <= 0 && (stave.clefBias + 0 == 3) && !(stave.mode == 6 && Score.instance().staveAt(stave.selectedIndex + 1) != null && Score.instance().staveAt(stave.selectedIndex + 1).maximumLyricsLine > 0)
                && !(stave.mode == 6 && Score.instance().staveAt(stave.selectedIndex + 1) != null && Score.instance().staveAt(stave.selectedIndex + 1).clefBias + 0 != 3)) {
            p.setStyle(Style.FILL);
            p.setTextAlign(Align.CENTER);
            p.setTextSize(Stave.symbolSize);
            // Group layout places the glyph 0.85 units left of columnX + offsetX, four units below
            // the partner's entry 1 in group id; otherwise 0.45 units left of currentX + offsetX
            // and 0.15 units above stavesBottom.
            if (Settings.useGroupLayout) {
                currentX = (columnX + offsetX - Stave.unitSize * 0.85f);
                // The index shifts down by 1000 when parts are printed, so the group entry
                // list must hold that lowered index or the lookup fails.
                c.drawText("\uE000", currentX, ((Float) currentPage.staveGroupDetails.get(id).get(stave.selectedIndex + (Settings.printInstrumentsOnly ? -1000 : 0) + 1).get(1)) + Stave.unitSize * 4f, p);
            } else c.drawText("\uE000", currentX + offsetX - Stave.unitSize * 0.45f, stavesBottom - Stave.unitSize * 0.15f, p);
        } else {
            // Bracket: a thick line from stavesTop to stavesBottom, then two hooks starting 0.175
            // units left of it and reaching hookWidth right and hookHeight beyond each end.
            p.setStyle(Style.STROKE);
            p.setStrokeWidth(Notation.thickLineWidth);
            c.drawLine(currentX + offsetX, stavesTop, currentX + offsetX,
                    stavesBottom, p);
            p.setStrokeWidth(Notation.ledgerLineHeight);
            c.drawLine(currentX + offsetX - Stave.unitSize * 0.175f, stavesTop, currentX + offsetX + Notation.hookWidth, stavesTop - Notation.hookHeight, p);
            c.drawLine(currentX + offsetX - Stave.unitSize * 0.175f, stavesBottom, currentX + offsetX + Notation.hookWidth, stavesBottom + Notation.hookHeight, p);

            // Stroke width back to the base width for later drawing.
            p.setStrokeWidth(Notation.baseStrokeWidth);
        }
    }

    /**
     * Draws the clef glyph for a marker code at columnX and noteY, filled and centred, four units
     * tall (3.8 for 10002); codes other than 10001 to 10005 draw nothing. 10001 uses a different
     * glyph when the stave's instrument has program number 137.
     */
    private void drawIcon(Canvas c, Paint p, Stave stave, int type, boolean isSelected) {
        if (isSelected) {
            p.setColor(Settings.kindFour);
        }

        switch (type) {
            case 10001:
                p.setStyle(Style.FILL);
                p.setTextAlign(Align.CENTER);
                p.setTextSize(Stave.unitSize * 4f);
                if (Score.instance().staveAt(stave.selectedIndex).instrument.programNumber == 137) {
                    c.drawText("\uE052", columnX + Stave.unitSize * 1.5f, noteY + Stave.unitSize * 6f, p);
                } else c.drawText("\uE050", columnX + Stave.unitSize * 1.5f, noteY + Stave.unitSize * 6f, p);
                break;
            case 10002:
                p.setStyle(Style.FILL);
                p.setTextAlign(Align.CENTER);
                p.setTextSize(Stave.unitSize * 3.8f);

                c.drawText("\uE062", columnX + Stave.unitSize * 1.85f, noteY + Stave.unitSize * 4f, p);
                break;
            case 10003:
                p.setStyle(Style.FILL);
                p.setTextAlign(Align.CENTER);
                p.setTextSize(Stave.unitSize * 4f);
                c.drawText("\uE05C", columnX + Stave.unitSize * 1.85f, noteY + Stave.unitSize * 5f, p);
                break;
            case 10004:
                p.setStyle(Style.FILL);
                p.setTextAlign(Align.CENTER);
                p.setTextSize(Stave.unitSize * 4f);
                c.drawText("\uE05C", columnX + Stave.unitSize * 1.85f, noteY + Stave.unitSize * 4f, p);
                break;
            case 10005:
                p.setStyle(Style.FILL);
                p.setTextAlign(Align.CENTER);
                p.setTextSize(Stave.unitSize * 4f);
                c.drawText("\uE069", columnX + Stave.unitSize * 1.55f, noteY + Stave.unitSize * 4f, p);
                break;
        }
    }
	
	/**
	 * Decodes the key signature cancel code. Only with 10109 present, 10110 to 10117 give 0 to 7
	 * and 10121 to 10127 give -1 to -7, the first present in that order winning. Example: {10109,
	 * 10123} gives -3. No match, or no commands, gives Integer.MAX_VALUE, which drawMark reads as
	 * nothing to cancel.
	 */
	private int resolveStepIndex(Notation note) {
		int stepIndex = Integer.MAX_VALUE;
		if (note.drawCommands != null) {
			if(note.drawCommands.contains(10109)) {
				if (note.drawCommands.contains(10110)) {
					stepIndex = 0;
				}
				else if (note.drawCommands.contains(10111)) {
					stepIndex = 1;
				}
				else if (note.drawCommands.contains(10112)) {
					stepIndex = 2;
				}
				else if (note.drawCommands.contains(10113)) {
					stepIndex = 3;
				}
				else if (note.drawCommands.contains(10114)) {
					stepIndex = 4;
				}
				else if (note.drawCommands.contains(10115)) {
					stepIndex = 5;
				}
				else if (note.drawCommands.contains(10116)) {
					stepIndex = 6;
				}
				else if (note.drawCommands.contains(10117)) {
					stepIndex = 7;
				}
				else if (note.drawCommands.contains(10121)) {
					stepIndex = -1;
				}
				else if (note.drawCommands.contains(10122)) {
					stepIndex = -2;
				}
				else if (note.drawCommands.contains(10123)) {
					stepIndex = -3;
				}
				else if (note.drawCommands.contains(10124)) {
					stepIndex = -4;
				}
				else if (note.drawCommands.contains(10125)) {
					stepIndex = -5;
				}
				else if (note.drawCommands.contains(10126)) {
					stepIndex = -6;
				}
				else if (note.drawCommands.contains(10127)) {
					stepIndex = -7;
				}
			}
		}
		return stepIndex;
	}
	
	/**
	 * Draws the dot of dotted notes and rests. Linked colour first, then the selection colour over
	 * it (both skipped under highlightAll). An unlinked, unselected item uses the default colour
	 * when hasLyric is set or voice colours are off, the inactive colour on staves without
	 * isTransposing, else its voice colour; a linked unselected item keeps the linked colour.
	 */
	private void drawNoteHead(Canvas ctx, Paint paint, Stave stave, Notation note) {
		paint.setStyle(Paint.Style.FILL);
		if (note.isLinked && Settings.highlightAll == false) {
			paint.setColor(Settings.linkedColor);
		}
		if ((note.visible || note.hidden || note.selected2) && Settings.highlightAll == false) {
			paint.setColor(Settings.selectedColor);
		}
		else {
			if (this.hasLyric == true && note.isLinked == false) {
				paint.setColor(Settings.defaultColor);
			}
			else if (this.hasLyric == false && note.isLinked == false) {
				if (Settings.colorByVoice == false) {
					paint.setColor(Settings.defaultColor);
				}
				else if (stave.instrument.isTransposing == false) {
					paint.setColor(Settings.inactiveColor);
				}
				else {
					if (note.voice == 0) {
						paint.setColor(Settings.voice1Color);
					}
					else if (note.voice == 1) {
						paint.setColor(Settings.voice2Color);
					}
					else if (note.voice == 2) {
						paint.setColor(Settings.voice3Color);
					}
					else if (note.voice == 3) {
						paint.setColor(Settings.voice4Color);
					}
					else {
						paint.setColor(Settings.defaultColor);
					}
				}
			}
		}
		// Tuplet notes ending in digit 0 or 2 place the dot 1.1 head widths right, 1.5 units below
		// the head on a grid position and 1.15 otherwise.
		if (note.kind == 0) {
			if (((Integer)note.value).intValue() > 220110 && (((Integer)note.value).intValue() % 10 == 0 || ((Integer)note.value).intValue() % 10 == 2)) {
				if (stave.isAlignedToGrid(note.position.y)) {
					ctx.drawCircle(columnX + Notation.noteHeadWidth * 1.1F,
						noteY + Stave.unitSize * 1.5F, Notation.dotRadius, paint);
				}
				else {
					ctx.drawCircle(columnX + Notation.noteHeadWidth * 1.1F,
						noteY + Stave.unitSize * 1.15F, Notation.dotRadius, paint);
				}
			}
			else {
				// Other notes: 0.8 head widths right and 0.3 units above on a grid position (three
				// units lower on single-line staves with alternateLayout), level with the head
				// otherwise.
				if (stave.isAlignedToGrid(note.position.y)) {
					if (Settings.alternateLayout && stave.mode == 10) {
						ctx.drawCircle(columnX + Notation.noteHeadWidth * 0.8F,
							noteY - Stave.unitSize * 0.3F + Stave.unitSize * 3.0F, Notation.dotRadius, paint);
					}
					else {
						ctx.drawCircle(columnX + Notation.noteHeadWidth * 0.8F,
							noteY - Stave.unitSize * 0.3F, Notation.dotRadius, paint);						
					}
				}
				else {
					ctx.drawCircle(columnX + Notation.noteHeadWidth * 0.8F,
						noteY, Notation.dotRadius, paint);
				}
			}
		}
		else if (note.kind == 500) {
			// For rests noteY itself is changed and the rest drawn after this call sees it:
			// hasLyric moves it to centerY, rebased onto the page group in page layout.
			if (this.hasLyric == true && Settings.alternateLayout == false) {
				if (Settings.scoreAsPages) {
					noteY = this.currentPage.getStaveGroupTopLeft(Integer.valueOf(note.beatIndex)).y + (this.centerY - Score.staveStartX);
				}
				else {
					noteY = this.centerY;
				}
			}
			// Continuous single-line staves place dotted rests 508 to 514 two units above staveY;
			// page layout with highlightAll places them 0.75 units below it.
			if (Settings.scoreAsPages == false && stave.mode == 10
			 && ((Integer)note.value).intValue() < 220110
			 && (((Integer)note.value).intValue() == 508
			  || ((Integer)note.value).intValue() == 509
			  || ((Integer)note.value).intValue() == 510
			  || ((Integer)note.value).intValue() == 511
			  || ((Integer)note.value).intValue() == 512
			  || ((Integer)note.value).intValue() == 513
			  || ((Integer)note.value).intValue() == 514)) {
				noteY = stave.staveY - Stave.unitSize * 2;
			}
			if (Settings.highlightAll && Settings.scoreAsPages && Settings.alternateLayout == false && stave.mode == 10
			 && ((Integer)note.value).intValue() < 220110
			 && (((Integer)note.value).intValue() == 508
			  || ((Integer)note.value).intValue() == 509
			  || ((Integer)note.value).intValue() == 510
			  || ((Integer)note.value).intValue() == 511
			  || ((Integer)note.value).intValue() == 512
			  || ((Integer)note.value).intValue() == 513
			  || ((Integer)note.value).intValue() == 514)) {
				noteY = stave.staveY + Stave.unitSize * 0.75F;
			}
			// The dot's x grows with the rest value, from 0.85 units for 510 to 2 units for 514,
			// about 1.5 units below noteY on a grid position (0.5 for 513 and 514) and a quarter
			// unit lower otherwise.
			if (stave.isAlignedToGrid(note.position.y)) {
				switch((Integer)note.value) {
					case 508: {
						ctx.drawCircle(columnX + Notation.noteHeadWidth * 0.8F,
							noteY + Stave.unitSize * 1.5F, Notation.dotRadius, paint);
					}
					break;
					case 509: {
						ctx.drawCircle(columnX + Notation.noteHeadWidth * 0.8F,
							noteY + Stave.unitSize * 1.5F, Notation.dotRadius, paint);
					}
					break;
					case 510: {
						ctx.drawCircle(columnX + Stave.unitSize * 0.85F,
							noteY + Stave.unitSize * 1.5F, Notation.dotRadius, paint);
					}
					break;
					case 511: {
						ctx.drawCircle(columnX + Stave.unitSize * 1.35F,
							noteY + Stave.unitSize * 1.5F, Notation.dotRadius, paint);
					}
					break;
					case 512: {
						ctx.drawCircle(columnX + Stave.unitSize * 1.6F,
							noteY + Stave.unitSize * 1.5F, Notation.dotRadius, paint);
					}
					break;
					case 513: {
						ctx.drawCircle(columnX + Stave.unitSize * 1.8F,
							noteY + Stave.unitSize * 0.5F, Notation.dotRadius, paint);
					}
					break;
					case 514: {
						ctx.drawCircle(columnX + Stave.unitSize * 2F,
							noteY + Stave.unitSize * 0.5F, Notation.dotRadius, paint);
					}
					break;
					default: {
					}
					break;
				}
			}
			else {
				switch((Integer)note.value) {
					case 508: {
						ctx.drawCircle(columnX + Notation.noteHeadWidth * 0.7F,
							noteY + Stave.unitSize * 1.75F, Notation.dotRadius, paint);
					}
					break;
					case 509: {
						ctx.drawCircle(columnX + Notation.noteHeadWidth * 0.7F,
							noteY + Stave.unitSize * 1.75F, Notation.dotRadius, paint);
					}
					break;
					case 510: {
						ctx.drawCircle(columnX + Stave.unitSize * 0.8F,
							noteY + Stave.unitSize * 1.75F, Notation.dotRadius, paint);
					}
					break;
					case 511: {
						ctx.drawCircle(columnX + Stave.unitSize * 1.25F,
							noteY + Stave.unitSize * 1.75F, Notation.dotRadius, paint);
					}
					break;
					case 512: {
						ctx.drawCircle(columnX + Stave.unitSize * 1.5F,
							noteY + Stave.unitSize * 1.75F, Notation.dotRadius, paint);
					}
					break;
					case 513: {
						ctx.drawCircle(columnX + Stave.unitSize * 1.75F,
							noteY + Stave.unitSize * 0.75F, Notation.dotRadius, paint);
					}
					break;
					case 514: {
						ctx.drawCircle(columnX + Stave.unitSize * 2F,
							noteY + Stave.unitSize * 0.75F, Notation.dotRadius, paint);
					}
					break;
					default : {
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Draws a note's accidental from strokes, accidentalOffsetX left of the head: 1 two stems and
	 * two cross bars, -1 a stem with the right half of an oval as bowl, 0 two stems and two bars,
	 * 2 two crossing diagonals, -2 two narrower stem-and-bowl pairs. Value 100 and any other value
	 * draw nothing, and only kind 0 is handled.
	 */
	private void drawRestMark(Canvas ctx, Paint paint, Stave stave, Notation note) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Notation.strokeWidth);
		// Selected notes get the selection colour unless highlightAll is on; otherwise the
		// caller's colour stays.
		if ((note.visible || note.hidden || note.selected2) && Settings.highlightAll == false) {
			paint.setColor(Settings.selectedColor);
		}
		if (note.kind == 0) {
			float l = columnX - Notation.accidentalOffsetX;
			float t = noteY;
			if (note.accidental != 100.0F) {
				if (note.accidental == 1.0F) {
					ctx.drawLine(l + Notation.sharpStemX,
						t - Notation.sharpStemTop,
						l + Notation.sharpStemX,
						t + Notation.sharpStemBottom,
						paint);
					ctx.drawLine(l + Notation.sharpStemX + Notation.sharpStemSpacing,
						t - Notation.beamHeight,
						l + Notation.sharpStemX + Notation.sharpStemSpacing,
						t + Notation.sharpSecondStemBottom,
						paint);
					ctx.drawLine(l + Notation.sharpStemX - Notation.sharpBarLeft,
						t - Notation.sharpUpperBarTop,
						l + Notation.sharpStemX + Notation.sharpBarRight,
						t - Notation.sharpUpperBarBottom,
						paint);
					ctx.drawLine(l + Notation.sharpStemX - Notation.sharpBarLeft,
						t + Notation.sharpLowerBarTop,
						l + Notation.sharpStemX + Notation.sharpBarRight,
						t + Notation.sharpLowerBarBottom,
						paint);
				}
				else if (note.accidental == -1.0F) {
					ctx.drawLine(l,
						t - Notation.flatStemTop,
						l,
						t + Notation.flatStemBottom,
						paint);
					ctx.drawArc(new RectF(l - Stave.unitSize * 0.4F,
						t - Notation.flatBowlTop,
						l + Stave.unitSize * 0.4F,
						t + Notation.flatBowlBottom),
						270, 180, false, paint);
				}
				else if (note.accidental == 0.0F) {
					ctx.drawLine(l,
						t - Notation.naturalStemTop,
						l,
						t + Notation.naturalStemBottom,
						paint);
					ctx.drawLine(l + Notation.naturalStemSpacing,
						t - Notation.naturalSecondStemTop,
						l + Notation.naturalStemSpacing,
						t + Notation.naturalSecondStemBottom,
						paint);
					ctx.drawLine(l - Notation.naturalBarLeft,
						t - Notation.naturalUpperBarTop,
						l + Notation.naturalBarRight,
						t - Notation.naturalUpperBarBottom,
						paint);
					ctx.drawLine(l - Notation.naturalBarLeft,
						t + Notation.naturalLowerBarTop,
						l + Notation.naturalBarRight,
						t + Notation.naturalLowerBarBottom,
						paint);
				}
				else if (note.accidental == 2.0F) {
					ctx.drawLine(l,
						t - Notation.doubleSharpHalfHeight,
						l + Notation.doubleSharpWidth,
						t + Notation.doubleSharpHalfHeight,
						paint);
					ctx.drawLine(l,
						t + Notation.doubleSharpHalfHeight,
						l + Notation.doubleSharpWidth,
						t - Notation.doubleSharpHalfHeight,
						paint);
				}
				else if (note.accidental == -2.0F) {
					ctx.drawLine(l + Notation.doubleFlatOffsetX - Notation.doubleFlatHalfSpacing + Notation.doubleFlatShiftX,
						t - Notation.flatStemTop,
						l + Notation.doubleFlatOffsetX - Notation.doubleFlatHalfSpacing + Notation.doubleFlatShiftX,
						t + Notation.flatStemBottom,
						paint);
					ctx.drawArc(new RectF(l + Notation.doubleFlatOffsetX - Notation.doubleFlatHalfSpacing + Notation.doubleFlatShiftX - Stave.unitSize * 0.2F,
						t - Notation.flatBowlTop,
						l + Notation.doubleFlatOffsetX - Notation.doubleFlatHalfSpacing + Notation.doubleFlatShiftX + Stave.unitSize * 0.2F,
						t + Notation.flatBowlBottom),
						270, 180, false, paint);
					ctx.drawLine(l + Notation.doubleFlatOffsetX + Notation.doubleFlatHalfSpacing,
						t - Notation.flatStemTop,
						l + Notation.doubleFlatOffsetX + Notation.doubleFlatHalfSpacing,
						t + Notation.flatStemBottom,
						paint);
					ctx.drawArc(new RectF(l + Notation.doubleFlatOffsetX + Notation.doubleFlatHalfSpacing - Stave.unitSize * 0.2F,
						t - Notation.flatBowlTop,
						l + Notation.doubleFlatOffsetX + Notation.doubleFlatHalfSpacing + Stave.unitSize * 0.2F,
						t + Notation.flatBowlBottom),
						270, 180, false, paint);
				}
			}
		}
	}
	
	/**
	 * Draws a tie from the geometry stored in drawCommands, in the inactive colour. Android arc
	 * angles run clockwise from 3 o'clock, so a sweep from 225 degrees is the top of the oval
	 * (direction 1) and one from 45 degrees the bottom (direction -1).
	 */
	private void drawTie(Canvas ctx, Paint paint, Notation note) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Notation.strokeWidth);
		paint.setColor(Settings.inactiveColor);
		float[] pts = parseArcGeometry(note);
		if (pts[0] == 1 || pts[0] == -1) {
			// A tie start (10500) draws a 90 degree arc, or only a 45 degree part when 10506 is
			// present.
			if (note.drawCommands.contains(10500)) {
				if (!note.drawCommands.contains(10506)) {
					if (pts[0] == 1) {
						ctx.drawArc(new RectF(pts[1],
							pts[2],
							pts[3],
							pts[4]),
							225, 90, false, paint);
					}
					else {
						ctx.drawArc(new RectF(pts[1],
							pts[2],
							pts[3],
							pts[4]),
							45, 90, false, paint);
					}
				}
				else if (note.drawCommands.contains(10506)) {
					if (pts[0] == 1) {
						ctx.drawArc(new RectF(pts[1],
							pts[2],
							pts[3],
							pts[4]),
							225, 45, false, paint);
					}
					else {
						ctx.drawArc(new RectF(pts[1],
							pts[2],
							pts[3],
							pts[4]),
							90, 45, false, paint);
					}
				}
			}
			// A tie end (10501) with 10507 draws a 45 degree piece in the second rectangle, only
			// when that rectangle's left edge (pts[5]) is positive.
			if (note.drawCommands.contains(10501)) {
				if (note.drawCommands.contains(10507)) {
					if (pts[5] > 0) {
						if (pts[0] == 1) {
							ctx.drawArc(new RectF(pts[5],
								pts[6],
								pts[7],
								pts[8]),
								270, 45, false, paint);
						}
						else {
							ctx.drawArc(new RectF(pts[5],
								pts[6],
								pts[7],
								pts[8]),
								45, 45, false, paint);
						}
					}
				}
			}
		}
	}
	
	// Arc bounds are stored in the command list as offset-encoded integers.
	private float[] parseArcGeometry(Notation note) {
		// Index 0 is the direction: 1 for 10504, -1 for 10505, 0 for neither, in which case the
		// other values stay 0 and drawTie draws nothing.
		float[] floats = new float[9];
		if (note.drawCommands.contains(10504)) {
			floats[0] = 1;
		}
		else if (note.drawCommands.contains(10505)) {
			floats[0] = -1;
		}
		if (floats[0] == 1 || floats[0] == -1) {
			for (Integer key : note.drawCommands) {
				// Each range of 100000 holds one coordinate; subtracting its base gives the value.
				// Example: 1000250 gives left 250 and 1100480 gives top 480. A range base itself
				// matches nothing, and a later code in the same range overwrites an earlier one.
				if (key.intValue() > 1000000 && key.intValue() < 1100000) {
					floats[1] = key.intValue() - 1000000;
				}
				else if (key.intValue() > 1100000 && key.intValue() < 1200000) {
					floats[2] = key.intValue() - 1100000;
				}
				else if (key.intValue() > 1200000 && key.intValue() < 1300000) {
					floats[3] = key.intValue() - 1200000;
				}
				else if (key.intValue() > 1300000 && key.intValue() < 1400000) {
					floats[4] = key.intValue() - 1300000;
				}
				else if (key.intValue() > 1400000 && key.intValue() < 1500000) {
					floats[5] = key.intValue() - 1400000;
				}
				else if (key.intValue() > 1500000 && key.intValue() < 1600000) {
					floats[6] = key.intValue() - 1500000;
				}
				else if (key.intValue() > 1600000 && key.intValue() < 1700000) {
					floats[7] = key.intValue() - 1600000;
				}
				else if (key.intValue() > 1700000 && key.intValue() < 1800000) {
					floats[8] = key.intValue() - 1700000;
				}
			}
		}
		return floats;
	}
	
	/**
	 * Maps dynamic codes 10801 to 10808 to music-font glyphs; any other code draws an empty
	 * string. The glyph is centred, 2.3 units tall, at the point parseTextPosition decodes.
	 */
	private void drawSymbolGlyph(Canvas ctx, Paint paint, Notation note, Integer key) {
		String text = "";
		if (key.intValue() == 10801) {
			text = "\ue530";
		}
		else if (key.intValue() == 10802) {
			text = "\ue52f";
		}
		else if (key.intValue() == 10803) {
			text = "\ue522";
		}
		else if (key.intValue() == 10804) {
			text = "\ue52d";
		}
		else if (key.intValue() == 10805) {
			text = "\ue52c";
		}
		else if (key.intValue() == 10806) {
			text = "\ue520";
		}
		else if (key.intValue() == 10807) {
			text = "\ue52b";
		}
		else if (key.intValue() == 10808) {
			text = "\ue52a";
		}
		if ((note.visible || note.hidden || note.selected2) && Settings.highlightAll == false) {
			paint.setColor(Settings.selectedColor);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(Stave.unitSize * 2.3F);
		paint.setTextAlign(Paint.Align.CENTER);
		float[] pt = parseTextPosition(note);
		ctx.drawText(text, pt[0], pt[1], paint);
	}
	
	// Text position is stored in the command list as offset-encoded integers.
	private float[] parseTextPosition(Notation note) {
		// x comes from codes between 3000000 and 3100000 and y from 3100000 to 3200000, each less
		// its base. Example: 3000480 and 3100120 give (480, 120); a missing code leaves 0.
		float[] floats = new float[2];
		for (Integer key : note.drawCommands) {
			if (key.intValue() > 3000000 && key.intValue() < 3100000) {
				floats[0] = key.intValue() - 3000000;
			}
			else if (key.intValue() > 3100000 && key.intValue() < 3200000) {
				floats[1] = key.intValue() - 3100000;
			}
		}
		return floats;
	}
	
	/**
	 * Draws a note's lyric syllables, one per non-negative beam position, each line dotPad further
	 * down. Example: position 2 with dotPad 30 is drawn 60 pixels below baseY + clefBias units.
	 */
	private void drawLyrics(Canvas ctx, Paint paint, Stave stave, Notation note) {
		if ((note.visible || note.hidden || note.selected2) && Settings.highlightAll == false) {
			paint.setColor(Settings.selectedColor);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(Stave.flagPad);
		paint.setTextAlign(Paint.Align.CENTER);
		
		for (Integer value : note.getBeamPositions()) {
			if (value > -1) {
				currentKey = note.getLyricKey(value);
				
				// Keys without text in lyricsByKey are skipped.
				if (currentKey > -1 && Score.getInstance().lyricsByKey.containsKey(currentKey)) {
					if (Score.lyricDashPositions.containsKey(currentKey)) {
						// Drop the last character and draw a hyphen at the cached position instead
						String shortLabel = Score.getInstance().lyricsByKey.get(currentKey).substring(0, Score.getInstance().lyricsByKey.get(Integer.valueOf(currentKey)).length() - 1);
						ctx.drawText(shortLabel,
								this.columnX,
								this.baseY + Stave.unitSize * stave.clefBias + value * Stave.dotPad,
						paint);
						ctx.drawText("-",
								Score.lyricDashPositions.get(Integer.valueOf(currentKey)).x,
								Score.lyricDashPositions.get(Integer.valueOf(currentKey)).y,
						paint);
					}
					else {
						ctx.drawText(Score.getInstance().lyricsByKey.get(currentKey),
							this.columnX,
							this.baseY + Stave.unitSize * stave.clefBias + value * Stave.dotPad,
						paint);
					}
				}
			}		
		}
	}
	
	/**
	 * Draws an annotation with the typeface of its text style and the bold or italic of its font
	 * style, at pageX/pageY in page layout or x/y otherwise.
	 */
	private void drawLyricText(Canvas ctx, Paint paint, Notation note, TextNonMidi lyric) {
		if ((note.visible || note.hidden || note.selected2) && Settings.highlightAll == false) {
			paint.setColor(Settings.selectedColor);
		}
		if (lyric.textStyle.equals(TextNonMidi.TextStyle.CHORD)) {
			paint.setTypeface(Settings.chordTypeface);
		}
		else if (lyric.textStyle.equals(TextNonMidi.TextStyle.TEXT_AND_MUSIC)) {
			paint.setTypeface(Settings.textTypeface);
		}
		else if (lyric.textStyle.equals(TextNonMidi.TextStyle.FANCY_HEADING)) {
			paint.setTypeface(Settings.headingTypeface);
		}
		else if (lyric.textStyle.equals(TextNonMidi.TextStyle.FONT_AWESOME)) {
			paint.setTypeface(Settings.symbolTypeface);
		}
		if (lyric.fontStyle.equals(TextNonMidi.FontStyle.NONE) == false) {
			if (lyric.fontStyle.equals(TextNonMidi.FontStyle.BOLD)) {
				paint.setFakeBoldText(true);
			}
			else if (lyric.fontStyle.equals(TextNonMidi.FontStyle.ITALIC)) {
				paint.setTextSkewX(-0.25F);
			}
			else if (lyric.fontStyle.equals(TextNonMidi.FontStyle.ITALIC_BOLD)) {
				paint.setFakeBoldText(true);
				paint.setTextSkewX(-0.25F);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		// Shrink longer texts at normal scale
		if (lyric.text.length() > 4 && Settings.zoomScale == 1.0F) {
			// Longer than four characters at zoom 1, the size shrinks by 0.13 per extra character
			// but not below 4 / length. Example: six characters give max(0.74, 0.67) = 0.74; ten
			// give max(0.22, 0.4) = 0.4.
			paint.setTextSize(lyric.fontSize * Stave.unitSize * Math.max(1.0F - 0.13F * (lyric.text.length() - 4), 4.0F / lyric.text.length()));
		}
		else {
			paint.setTextSize(lyric.fontSize * Stave.unitSize);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		if (Settings.scoreAsPages) {
			ctx.drawText(lyric.text, lyric.pageX, lyric.pageY, paint);
		}
		else {
			ctx.drawText(lyric.text, lyric.x, lyric.y, paint);
		}
		// The typeface goes back to textTypeface, not to the one set before, with fake bold and
		// skew cleared.
		paint.setTypeface(Settings.textTypeface);
		paint.setFakeBoldText(false);
		paint.setTextSkewX(0.0F);
	}
	
	/**
	 * Dispatches a tuplet code by the duration value TupletHelper decodes: even codes use the rest
	 * drawers, odd codes the note drawers, with drawNote's value mapping (8 to 14 add the dot
	 * first). Durations 1 and 8 reach the whole-value drawer after the switch; other durations
	 * draw nothing.
	 */
	private void drawCodedNote(Canvas ctx, Paint paint, Stave stave, Notation note) {
		if (((Integer)note.value).intValue() > 220110) {
			if (((Integer)note.value).intValue() % 2 == 0) {
				switch((Integer)TupletHelper.getTupletValues2(((Integer)note.value).intValue()).get(TupletHelper.valueKeys[2])) {
					case 1: {
					}
					break;
					case 9: {
						drawNoteHead(ctx, paint, stave, note);
					}
					// falls through
					case 2: {
						drawLowerBar(ctx, paint, stave, note);
					}
					return;
					case 10: {
						drawNoteHead(ctx, paint, stave, note);
					}
					// falls through
					case 3: {
						drawIcon(ctx, paint, stave, note);
					}
					return;
					case 11:
					case 12:
					case 13:
					case 14: {
						drawNoteHead(ctx, paint, stave, note);
					}
					// falls through
					case 4:
					case 5:
					case 6:
					case 7: {
						drawScoreMark(ctx, paint, stave, note);
					}
					return;
					case 8: {
						drawNoteHead(ctx, paint, stave, note);
					}
					break;
					default: {
					}
					return;
				}
				drawBar(ctx, paint, stave, note);
			}
			else {
				switch((Integer)TupletHelper.getTupletValues2(((Integer)note.value).intValue()).get(TupletHelper.valueKeys[2])) {
					case 1: {
					}
					break;
					case 9: {
						drawNoteHead(ctx, paint, stave, note);
					}
					// falls through
					case 2: {
						drawHollowNote(ctx, paint, stave, note);
					}
					return;
					case 10: {
						drawNoteHead(ctx, paint, stave, note);
					}
					// falls through
					case 3: {
						drawFilledNote(ctx, paint, stave, note);
					}
					return;
					case 11:
					case 12:
					case 13:
					case 14: {
						drawNoteHead(ctx, paint, stave, note);
					}
					// falls through
					case 4:
					case 5:
					case 6:
					case 7: {
						drawNoteWithStem(ctx, paint, stave, note);
					}
					return;
					case 8: {
						drawNoteHead(ctx, paint, stave, note);
					}
					break;
					default: {
					}
					return;
				}
				drawNoteOval(ctx, paint, stave, note);
			}
		}
	}
	
	/**
	 * Draws ledger lines ledgerLineScale head widths either side of the note, from yPositions in
	 * page layout and from widths otherwise; callers check that list for null first.
	 */
	private void drawStaffLines(Canvas ctx, Paint paint, Notation note) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Notation.strokeWidth);
		paint.setColor(Settings.defaultColor);
		if (Settings.scoreAsPages) {
			for (Float yy : note.yPositions) {
				ctx.drawLine(note.anchor.x - Notation.noteHeadWidth * Notation.ledgerLineScale, yy,
					note.anchor.x + Notation.noteHeadWidth * Notation.ledgerLineScale, yy, paint);
			}
		}
		else {
			for (Float yy : note.widths) {
				ctx.drawLine(note.position.x - Notation.noteHeadWidth * Notation.ledgerLineScale, yy,
					note.position.x + Notation.noteHeadWidth * Notation.ledgerLineScale, yy, paint);
			}
		}
	}
	
	/**
	 * Draws an outlined head 1.06 head widths wide, ledger lines first. Colour order is voice
	 * colour, then linked, then selection; the voice colour is set again before the accidental,
	 * which drawRestMark highlights only when selected.
	 */
	private void drawNoteOval(Canvas ctx, Paint paint, Stave stave, Notation note) {
		if (Settings.scoreAsPages) {
			if (note.yPositions != null) {
				drawStaffLines(ctx, paint, note);
			}
		}
		else {
			if (note.widths != null) {
				drawStaffLines(ctx, paint, note);
			}
		}
		if (Settings.colorByVoice == false) {
			paint.setColor(Settings.defaultColor);
		}
		else if (stave.instrument.isTransposing == false) {
			paint.setColor(Settings.inactiveColor);
		}
		else {
			if (note.voice == 0) {
				paint.setColor(Settings.voice1Color);
			}
			else if (note.voice == 1) {
				paint.setColor(Settings.voice2Color);
			}
			else if (note.voice == 2) {
				paint.setColor(Settings.voice3Color);
			}
			else if (note.voice == 3) {
				paint.setColor(Settings.voice4Color);
			}
			else {
				paint.setColor(Settings.defaultColor);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Notation.strokeWidth);
		if (note.isLinked && Settings.highlightAll == false) {
			paint.setColor(Settings.linkedColor);
		}
		if ((note.visible || note.hidden || note.selected2) && Settings.highlightAll == false) {
			paint.setColor(Settings.selectedColor);
		}
		// Single-line staves draw every head on centerY.
		if (stave.mode == 10) {
			noteY = centerY;
		}
		ovalRect.left = columnX - Notation.noteHeadWidth * 0.53F;
		ovalRect.top = noteY - Notation.noteHeadHeight * 0.5F;
		ovalRect.right = columnX + Notation.noteHeadWidth * 0.53F;
		ovalRect.bottom = noteY + Notation.noteHeadHeight * 0.5F;
		ctx.drawOval(ovalRect, paint);
		if (Settings.colorByVoice == false) {
			paint.setColor(Settings.defaultColor);
		}
		else if (stave.instrument.isTransposing == false) {
			paint.setColor(Settings.inactiveColor);
		}
		else {
			if (note.voice == 0) {
				paint.setColor(Settings.voice1Color);
			}
			else if (note.voice == 1) {
				paint.setColor(Settings.voice2Color);
			}
			else if (note.voice == 2) {
				paint.setColor(Settings.voice3Color);
			}
			else if (note.voice == 3) {
				paint.setColor(Settings.voice4Color);
			}
			else {
				paint.setColor(Settings.defaultColor);
			}
		}
		if (note.accidental < 100.0F) {
			drawRestMark(ctx, paint, stave, note);
		}
	}
    public static Object pendingObject = null;
    public static List<Integer> pendingIndices = null;
    private int viewWidth;
    private int viewHeight;
    public ArrayList<Integer> markedIndices = new ArrayList<>();

    /**
     * Draws an outlined head 1.03 head widths wide and a stem: direction 1 goes up from the right
     * edge and -1 down from the left, scale * scaleUnit long. Example: scale 7 and scaleUnit 10
     * give a 70-pixel stem. Other directions draw no stem.
     */
    private void drawHollowNote(Canvas canvas, Paint paint, Stave stave, Notation notation)
    {
        // With anchors on, the staff lines depend on yPositions; otherwise they depend on widths.
        // When the relevant array is null, no staff lines are drawn.
        if(AppState.scoreAsPages)
        {
            if(notation.yPositions != null)
                drawStaffLines(canvas, paint, notation);
        } else
        if(notation.widths != null)
            drawStaffLines(canvas, paint, notation);
        paint.setStrokeWidth(Notation.outlineWidth);
        paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.isTransposing ? AppState.inactiveColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        // Highlight beats link colour because it is applied afterwards; printPreviewActive disables
        // both.
        if(notation.isLinked && !AppState.printPreviewActive)
            paint.setColor(AppState.linkedColor);
        if((notation.visible || notation.hidden || notation.selected2) && !AppState.printPreviewActive)
            paint.setColor(AppState.highlightColor);
        if(stave.mode == 10)
            noteY = centerY;
        ovalRect.left = columnX - 0.515F * Notation.headWidth;
        ovalRect.top = noteY - 0.5F * Notation.headHeight;
        ovalRect.right = columnX + 0.515F * Notation.headWidth;
        ovalRect.bottom = noteY + 0.5F * Notation.headHeight;
        canvas.drawOval(ovalRect, paint);
        paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.isTransposing ? AppState.inactiveColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
        paint.setStrokeWidth(Notation.stemWidth);
        if(notation.direction == 1)
            canvas.drawLine(0.51F * Notation.headWidth + columnX, noteY, 0.5F * Notation.headWidth + columnX, noteY - notation.scale * Notation.scaleUnit, paint);
        else
        if(notation.direction == -1)
            canvas.drawLine(columnX - 0.51F * Notation.headWidth, noteY, columnX - 0.5F * Notation.headWidth, noteY + notation.scale * Notation.scaleUnit, paint);
        if((double)notation.accidental < 100D)
            drawRestMark(canvas, paint, stave, notation);
    }

    /**
     * Same as drawHollowNote but with a filled head 1.08 head widths wide and an upright stem.
     */
    private void drawFilledNote(Canvas canvas, Paint paint, Stave stave, Notation notation)
    {
        if(AppState.scoreAsPages)
        {
            if(notation.yPositions != null)
                drawStaffLines(canvas, paint, notation);
        } else
        if(notation.widths != null)
            drawStaffLines(canvas, paint, notation);
        paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.isTransposing ? AppState.inactiveColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        if(notation.isLinked && !AppState.printPreviewActive)
            paint.setColor(AppState.linkedColor);
        if((notation.visible || notation.hidden || notation.selected2) && !AppState.printPreviewActive)
            paint.setColor(AppState.highlightColor);
        if(stave.mode == 10)
            noteY = centerY;
        ovalRect.left = columnX - 0.54F * Notation.headWidth;
        ovalRect.top = noteY - 0.5F * Notation.headHeight;
        ovalRect.right = columnX + 0.54F * Notation.headWidth;
        ovalRect.bottom = noteY + 0.5F * Notation.headHeight;
        canvas.drawOval(ovalRect, paint);
        paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.isTransposing ? AppState.inactiveColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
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
     * Draws a filled head with its stem, plus flags for a lone note or beams toward notation.parent
     * for a note in a beamed group.
     */
    private void drawNoteWithStem(Canvas canvas, Paint paint, Stave stave, Notation notation)
    {
        if(AppState.scoreAsPages)
        {
            if(notation.yPositions != null)
                drawStaffLines(canvas, paint, notation);
        } else
        if(notation.widths != null)
            drawStaffLines(canvas, paint, notation);
        paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.isTransposing ? AppState.inactiveColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        if(notation.isLinked && !AppState.printPreviewActive)
            paint.setColor(AppState.linkedColor);
        if((notation.visible || notation.hidden || notation.selected2) && !AppState.printPreviewActive)
            paint.setColor(AppState.highlightColor);
        if(stave.mode == 10)
            noteY = centerY;
        ovalRect.left = columnX - 0.54F * Notation.headWidth;
        ovalRect.top = noteY - 0.5F * Notation.headHeight;
        ovalRect.right = columnX + 0.54F * Notation.headWidth;
        ovalRect.bottom = noteY + 0.5F * Notation.headHeight;
        canvas.drawOval(ovalRect, paint);
        paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.isTransposing ? AppState.inactiveColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setStrokeWidth(Notation.beamWidth);
        // beamCount 11 to 14 stands for one to four beams; flagCount 1 to 4 for one to four flags.
        int beamCount = 0;
        boolean flag;
        // No parent: only the stem and accidental are drawn.
        if(notation.parent == null)
        {
            flag = false;
        } else
        if(notation.parent != null && (AppState.scoreAsPages ? notation.parent.anchor != null && notation.parent.anchor.x == columnX : notation.parent.position.x == columnX) && notation.leftNeighbour == null)
        {
            // Single note: draw its flags
            paint.setStrokeWidth(Notation.flagWidth);
            // Lone note: its parent sits at its own x and it has no left neighbour. Values 4 to 7
            // and 11 to 14 give one to four flags, tuplets decode their duration the same way, and
            // anything else gives none.
            int flagCount;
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
                    flagCount = 0;
                    break;
            }
            // Flags hang from the stem tip.
            float lineX = columnX + 0.5F * Notation.headWidth;
            float lineY = noteY - notation.scale * Notation.scaleUnit;
            flags:
            {
                if(notation.direction == 1)
                {
                    // Extra flags fall through to the next one; the base flag is drawn after the switch
                    switch (flagCount) {
                        // One flag draws only the base flag after the switch; each extra flag is
                        // minWidth further along the stem, and zero flags leave the labelled block
                        // without drawing.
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
                    // Down stems hang their flags from the lower end, 0.47 head widths left of
                    // columnX, curving the other way through a negative sweep.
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
            // flag tells the stem code below to keep its full length, since no beam overlaps it.
            flag = true;
        } else
        if(notation.leftNeighbour != null && notation.parent != null && (AppState.scoreAsPages ? notation.leftNeighbour.anchor != null && columnX == notation.leftNeighbour.anchor.x : columnX == notation.leftNeighbour.position.x))
        {
            // Beamed group: draw the beams to the other end of the group
            float lowerX = notation.parent.position.x;
            // The beam runs to the parent's stem, read from its anchor in page layout. This branch
            // needs the left neighbour at this note's own x.
            float lowerY = notation.parent.position.y;
            if(AppState.scoreAsPages)
            {
                lowerX = notation.parent.anchor.x;
                lowerY = notation.parent.anchor.y;
            }
            // Beam count per value mirrors the flag counts: 11 for one beam up to 14 for four.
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
            composerOffsetY = columnX + 0.5F * Notation.headWidth;
            stemStartY = noteY - notation.scale * Notation.scaleUnit;
            numberOffsetY = 0.5F * Notation.headWidth + lowerX;
            // Single-line staves keep the beam level at this note's stem tip; others end at the
            // parent's stem tip.
            if (stave.mode == 10) {
                accumulatedOffset = stemStartY;
            }
            else{
                accumulatedOffset = lowerY - notation.parent.scale * Notation.scaleUnit;
            }
            if(notation.direction == 1)
            {
                // Extra beams fall through, each minWidth further from the tip. Example: beamCount
                // 13 draws three lines at offsets 2 * minWidth, minWidth and 0.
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
                composerOffsetY = columnX - 0.5F * Notation.headWidth;
                stemStartY = noteY + notation.scale * Notation.scaleUnit;
                numberOffsetY = lowerX - 0.5F * Notation.headWidth;
                accumulatedOffset = notation.parent.scale * Notation.scaleUnit + lowerY;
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
        // When not flagged the stem stops half a beam width short, so it ends in the middle of the
        // beam line. Example: beamWidth 6 makes it 3 pixels shorter.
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
     * Draws a kind 301 label, italic and 1.2 units tall, from its value up to the last underscore.
     * Example: 'Allegro_3' draws 'Allegro'.
     */
    private void drawLabel(Canvas canvas, Paint paint, Stave stave, Notation notation)
    {
        if(notation.kind == 301)
        {
            if((notation.visible || notation.hidden || notation.selected2) && !AppState.printPreviewActive)
                paint.setColor(AppState.highlightColor);
            else
                paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.isTransposing ? AppState.inactiveColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
            paint.setStyle(android.graphics.Paint.Style.FILL);
            paint.setStrokeWidth(Notation.outlineWidth);
            paint.setTextSize(1.2F * Stave.unitSize);
            paint.setTextSkewX(-0.25F);
            paint.setTextAlign(Paint.Align.CENTER);
            if(AppState.scoreAsPages)
                canvas.drawText(((String)notation.value).substring(0, ((String)notation.value).lastIndexOf('_')), notation.anchor.x, notation.anchor.y, paint);
            else
                canvas.drawText(((String)notation.value).substring(0, ((String)notation.value).lastIndexOf('_')), notation.position.x, notation.position.y, paint);
            paint.setTextSkewX(0.0F);
        }
    }

    /**
     * Draws a bar 0.76 widths long between two end lines, starting at the original columnX, with
     * the count from attributes.get(0) above. Example: width 100 moves columnX 38 right and spans
     * 76 pixels. On five-line staves the bar sits on the middle line, two units below centerY, and
     * the count one unit above centerY.
     */
    private void drawMultiMeasureRest(Canvas canvas, Paint paint, Stave stave, Notation notation)
    {
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setStrokeWidth(Notation.stemWidth);
        paint.setColor(AppState.defaultColor);
        columnX += notation.width * 0.38F;
        if(stave.mode == 10)
            noteY = centerY;
        else
            noteY = centerY + Stave.unitSize * 2.0F;
        canvas.drawRect(new RectF(columnX - notation.width * 0.38F, noteY - Stave.unitSize * 0.3F, columnX + notation.width * 0.38F, noteY + Stave.unitSize * 0.3F), paint);
        canvas.drawLine(columnX - notation.width * 0.38F, noteY - Stave.unitSize, columnX - notation.width * 0.38F, Stave.unitSize + noteY, paint);
        canvas.drawLine(notation.width * 0.38F + columnX, noteY - Stave.unitSize, notation.width * 0.38F + columnX, Stave.unitSize + noteY, paint);
        paint.setStrokeWidth(Notation.outlineWidth);
        paint.setTextSize(Stave.unitSize * 2.0F);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        canvas.drawText("" + String.valueOf(notation.attributes.get(0)), columnX, stave.mode == 10 ? noteY - Stave.unitSize * 1.0F : noteY - Stave.unitSize * 3.0F, paint);
        paint.setFakeBoldText(false);
    }

    /**
     * Whole-bar rest. It is drawn when showWholeBarRests is on or the stave lacks isTransposing;
     * otherwise it is hidden when stave.notesAt returns more than one item for the bar of the
     * notation at its x, unless attribute 522 forces it.
     */
    private void drawWholeRest(Canvas canvas, Paint paint, Stave stave, Notation notation)
    {
        boolean forced = false;
        boolean shouldDraw;
        if(AppState.showWholeBarRests)
        {
            shouldDraw = true;
        } else
        if(stave.instrument.isTransposing)
        {
            Notation other = stave.noteAt(notation.position.x);
            shouldDraw = !(other != null && stave.notesAt(stave, other.getBarNumber(other)).size() > 1);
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
            if(!notation.visible && !notation.hidden && !notation.selected2 || AppState.printPreviewActive)
            {
                if(forced)
                    paint.setColor(AppState.defaultColor);
                else
                    paint.setColor(!AppState.colorByVoice ? AppState.defaultColor : !stave.instrument.isTransposing ? AppState.inactiveColor : notation.voice == 0 ? AppState.voice1Color : notation.voice == 1 ? AppState.voice2Color : notation.voice == 2 ? AppState.voice3Color : notation.voice == 3 ? AppState.voice4Color : AppState.defaultColor);
            } else
                paint.setColor(AppState.highlightColor);
            // A forced rest still at its voice's default height moves to the centre line
            if(forced && stave.mode != 10 && (notation.voice == 0 && noteY >= centerY - Stave.unitSize * 1.2F && noteY <= centerY - Stave.unitSize * 0.8F
                    || notation.voice == 1 && noteY >= centerY - Stave.unitSize * 0.2F && noteY <= centerY + Stave.unitSize * 0.2F
                    || notation.voice == 2 && noteY >= centerY + Stave.unitSize * 0.8F && noteY <= centerY + Stave.unitSize * 1.2F
                    || notation.voice == 3 && noteY >= centerY + Stave.unitSize * 1.8F && noteY <= centerY + Stave.unitSize * 2.2F))
                noteY = centerY;
            // Hit-test bounds follow the possibly moved noteY: half a unit above to 1.5 units plus
            // boundsPadding below. A forced rest is moved first; for example centerY 400, unitSize
            // 20 and voice 2 at 420 lie in 416..424 and move to 400.
            if(AppState.scoreAsPages)
            {
                notation.area.top = noteY - Stave.unitSize * 0.5F;
                notation.area.bottom = noteY + Stave.unitSize * 1.5F + Notation.boundsPadding;
            } else
            {
                notation.bounds.top = noteY - Stave.unitSize * 0.5F;
                notation.bounds.bottom = noteY + Stave.unitSize * 1.5F + Notation.boundsPadding;
            }
            // On single-line staves the rest hangs one unit lower.
            if(stave.mode == 10)
                noteY += Stave.unitSize * 1.0F;
            // Centred in the bar by moving 0.425 widths right.
            if(AppState.scoreAsPages)
                columnX += notation.width * 0.425F;
            else
                columnX += notation.width * 0.425F;
            // Ledger line only when the rest does not hang from a staff line
            if(noteY + Stave.unitSize != centerY && noteY + Stave.unitSize != centerY + Stave.unitSize && noteY + Stave.unitSize != centerY + Stave.unitSize * 2.0F
                    && noteY + Stave.unitSize != centerY + Stave.unitSize * 3.0F && noteY + Stave.unitSize != baseY)
                canvas.drawLine(columnX - Notation.headWidth * 0.7F, Stave.unitSize + noteY, Notation.headWidth * 0.7F + columnX, Stave.unitSize + noteY, paint);
            // The block hangs from the line one unit below noteY, 0.65 units deep and one head
            // width wide; the short line above it is skipped only when it equals exactly one of
            // the stave's lines, centerY plus 0 to 3 units or baseY.
            canvas.drawRect(new RectF(columnX - Notation.headWidth * 0.5F, noteY + Stave.unitSize, columnX + Notation.headWidth * 0.5F, noteY + Stave.unitSize * 1.65F), paint);
        }
    }
  
  /**
   * Draws a rest block hanging from the line one unit below noteY, after updating area or bounds
   * for hit testing. Selected items use the highlight colour unless showAllNotes; hasLyric forces
   * the default colour.
   */
  private void drawBar(Canvas canvas, Paint paint, Stave stave, Notation value)
  {
    paint.setStyle (Paint.Style.FILL);
    paint.setStrokeWidth(Notation.sizeT);
    
    if ((!value.visible && !value.hidden && !value.selected2) || AppState.showAllNotes)
    {
      paint.setColor(hasLyric ? AppState.defaultColor : (!AppState.colorByVoice ? AppState.defaultColor : (!stave.instrument.isTransposing ? AppState.inactiveColor : (value.voice == 0 ? AppState.voice1Color : value.voice == 1 ? AppState.voice2Color : value.voice == 2 ? AppState.voice3Color : value.voice == 3 ? AppState.voice4Color : AppState.defaultColor))));
    } else
    {
      paint.setColor(AppState.highlightColor);
    }

    // With hasLyric a rest still at its voice's default height moves to centerY: voice 0 about one
    // unit above it, 1 at it, 2 one unit below and 3 two units below, each within 0.2 units.
    if (hasLyric && stave.mode != 10 && ((value.voice == 0 && noteY >= centerY - Stave.unitSize * 1.20f && noteY <= centerY - Stave.unitSize * 0.80f) || (value.voice == 1 && noteY >= centerY - Stave.unitSize * 0.20f && noteY <= centerY + Stave.unitSize * 0.20f) || (value.voice == 2 && noteY >= centerY + Stave.unitSize * 0.80f && noteY <= centerY + Stave.unitSize * 1.20f) || (value.voice == 3 && noteY >= centerY + Stave.unitSize * 1.80f && noteY <= centerY + Stave.unitSize * 2.20f)))
    {
      noteY = centerY;
    } // if
    
    // useAreaBounds picks the rectangle that hit tests read.
    if (AppState.useAreaBounds)
    {
      value.area.top = noteY + Stave.unitSize * 0.50f;
      value.area.bottom = noteY + Stave.unitSize * 0.50f + Notation.sizeBx;
    } else
    {
      value.bounds.top = noteY + Stave.unitSize * 0.50f;
      value.bounds.bottom = noteY + Stave.unitSize * 0.50f + Notation.sizeBx;
    } // if

    if (stave.mode == 10)
    {
      noteY = noteY + Stave.unitSize * 1.00f;
    } // if

    // short ledger line, unless it falls on one of the stave lines
    if (noteY + Stave.unitSize != centerY && noteY + Stave.unitSize != centerY + Stave.unitSize && noteY + Stave.unitSize != centerY + Stave.unitSize * 2.0f && noteY + Stave.unitSize != centerY + Stave.unitSize * 3.0f && noteY + Stave.unitSize != baseY)
    {
      canvas.drawLine(columnX - Notation.sizeP * 0.7f, noteY + Stave.unitSize, columnX + Notation.sizeP * 0.7f, noteY + Stave.unitSize, paint);
    }

    canvas.drawRect(new RectF(columnX - Notation.sizeP * 0.5f, noteY + Stave.unitSize, columnX + Notation.sizeP * 0.5f, noteY + Stave.unitSize * 1.65f), paint);
  }
  
  /**
   * Like drawBar, but the block sits on the line two units below noteY (1.35 to 2 units) and the
   * short line is drawn at that height.
   */
  private void drawLowerBar(Canvas canvas, Paint paint, Stave stave, Notation value)
  {
    paint.setStyle (Paint.Style.FILL);
    paint.setStrokeWidth(Notation.sizeT);
    
    if ((!value.visible && !value.hidden && !value.selected2) || AppState.showAllNotes)
    {
      paint.setColor(hasLyric ? AppState.defaultColor : (!AppState.colorByVoice ? AppState.defaultColor : (!stave.instrument.isTransposing ? AppState.inactiveColor : (value.voice == 0 ? AppState.voice1Color : value.voice == 1 ? AppState.voice2Color : value.voice == 2 ? AppState.voice3Color : value.voice == 3 ? AppState.voice4Color : AppState.defaultColor))));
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
   * Draws a rest glyph 4.3 units tall, 0.2 units right of and 1.9 units below noteY; bounds run
   * from noteY to flagOffset below.
   */
  private void drawIcon(Canvas canvas, Paint paint, Stave stave, Notation value)
  {
    paint.setStyle (Paint.Style.STROKE);
    paint.setStrokeWidth(Notation.sizeT);
    
    if ((!value.visible && !value.hidden && !value.selected2) || AppState.showAllNotes)
    {
      paint.setColor(hasLyric ? AppState.defaultColor : (!AppState.colorByVoice ? AppState.defaultColor : (!stave.instrument.isTransposing ? AppState.inactiveColor : (value.voice == 0 ? AppState.voice1Color : value.voice == 1 ? AppState.voice2Color : value.voice == 2 ? AppState.voice3Color : value.voice == 3 ? AppState.voice4Color : AppState.defaultColor))));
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

    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(Stave.unitSize * 4.3f);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText("\ue4e5", columnX + Stave.unitSize * 0.20f, noteY + Stave.unitSize * 1.90f, paint);
  }

  /**
   * Draws rests with one to four hooks. Each hook is a filled half-unit oval plus an 80 degree
   * arc, stacked one unit apart and shifted sideways by multiples of mX, with a slanted stem
   * joining them.
   */
  private void drawScoreMark(Canvas canvas, Paint paint, Stave stave, Notation value)
  {
    // mX is 0.24 units, e.g. 4.8 pixels at unitSize 20.
    float mX = Stave.unitSize * 0.24f;

    paint.setStrokeWidth(Notation.sizeT);
    
    if ((!value.visible && !value.hidden && !value.selected2) || AppState.showAllNotes)
    {
      paint.setColor(hasLyric ? AppState.defaultColor : (!AppState.colorByVoice ? AppState.defaultColor : (!stave.instrument.isTransposing ? AppState.inactiveColor : (value.voice == 0 ? AppState.voice1Color : value.voice == 1 ? AppState.voice2Color : value.voice == 2 ? AppState.voice3Color : value.voice == 3 ? AppState.voice4Color : AppState.defaultColor))));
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
    
    if (AppState.showAllNotes && AppState.useAreaBounds && !AppState.alternateLayout && stave.mode == 10 && ((int)value.value) < 220110 && (((int)value.value == 508) || ((int)value.value == 509) || ((int)value.value == 510) || ((int)value.value == 511) || ((int)value.value == 512) || ((int)value.value == 513) || ((int)value.value == 514)))
    {
      noteY = stave.staveY + Stave.unitSize * 0.75f;
    }
    
    // Tuplet rests (even codes above 220110) decode their duration; both paths set the hit-test
    // rectangle by duration, then the hook count.
    if (((int)value.value) > 220110 && ((int)value.value)%2 == 0)
    {
      HashMap<String, Integer> map = TupletHelper.getTupletValues2((int)value.value);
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
    
    int key = 0; // number of hooks to draw, 0 draws nothing
    
    if (((int)value.value) > 220110 && ((int)value.value)%2 == 0)
    {
      HashMap<String, Integer> map = TupletHelper.getTupletValues2((int)value.value);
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

    // Example for two hooks at unitSize 20: the upper hook is 4.8 pixels right, the lower 4.8 left
    // and one unit down, and the stem runs from 1.3 to 4 units below noteY.
    switch (key)
    {
        case 1:
          paint.setStyle(Paint.Style.FILL);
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

  @Override
  public boolean onTouchEvent(MotionEvent e)
  {
    // Cancelled events are not forwarded. The event is always consumed and super.onTouchEvent is
    // never called, so HorizontalScrollView's own touch scrolling does not run for this view;
    // invalidate redraws after each gesture step.
    if (e.getAction() != MotionEvent.ACTION_CANCEL)
    {
      gestureDetector.handleTouch(e);
      invalidate();
    }
    dragging = false;
    return true;
  } // onTouchEvent

	private int stateValue;

	private GestureHelper gestureHelper;

	// Note codes above 220110 are tuplet notes; 301 is the code skipped when looking for neighbouring notations.
	public Notation addNotation2(int staveIndex, int chosenNotationCode, Object notationExtra)
	{
		// Adds the pending code at anchorPoint on the given stave, or reports why not, and returns
		// the added notation or null. Instrument, dynamic, key signature, time signature, bar line
		// and paste requests act on notations, Score state, dialogs or PasteTask and return null.
		this.score = Score.getInstance();
		boolean outOfRange = false;
		ArrayList hiddenRestPositions = null;
		boolean tryAgain;
		// tryAgain flags a note (0) or rest (500) whose extra is null or negative; other codes
		// never cast notationExtra here.
		if (chosenNotationCode != 0 && chosenNotationCode != 500 || notationExtra != null && ((Integer) notationExtra).intValue() >= 0)
		{
			tryAgain = false;
		} else
		{
			tryAgain = true;
		}
		Stave staff = this.score.staves.get(staveIndex);
		int offset;
		// Staves whose instrument has isTransposing work in the layer AppState.voiceNumber, which
		// offset carries into every stave query below; other staves use layer 0.
		if (staff.instrument.isTransposing)
		{
			offset = AppState.voiceNumber;
			// A score opened after the voice was chosen gets that voice's layer here.
			staff.addVoiceLayers(offset);
		} else
		{
			offset = 0;
		}
		// The tap's y snaps to the stave's nearest key, which then gives the MIDI number;
		// single-line staves use the default pitch.
		this.anchorPoint.y = staff.nearestYKey(this.anchorPoint.y);
		int defaultPitch = staff.defaultPitch;
		int midiNumber = staff.mode != 10 ? staff.getMidiNumberForY(this.anchorPoint.y) : defaultPitch;
		boolean isBeyondLastBarLine;
		// While a final bar line is set (selectedBar below 0), taps right of finalBarLineX are
		// refused for every code except bar lines (10310).
		if (Score.selectedBar < 0)
		{
			if (chosenNotationCode == 10310 && ((Integer) notationExtra).intValue() == 10311)
			{
				isBeyondLastBarLine = false;
			} else if (chosenNotationCode != 10310 && this.anchorPoint.x > Score.finalBarLineX)
			{
				isBeyondLastBarLine = true;
			} else
			{
				isBeyondLastBarLine = false;
			}
		} else
		{
			isBeyondLastBarLine = false;
		}
		Notation addedNotation;
		// Accepted only with a valid pitch, y between the stave's scale and anchorY, x past the
		// scroll limit snapToTouch selects, a usable extra and no tap beyond the final bar line.
		if (midiNumber >= 0 && this.anchorPoint.y <= staff.anchorY && this.anchorPoint.y >= staff.scale
				&& (AppState.snapToTouch ? this.anchorPoint.x > Score.scrollLimitX : this.anchorPoint.x > Score.scrollLimitXAlt)
				&& !tryAgain && !isBeyondLastBarLine)
		{
			boolean didAddInstrument;

			// =====================================================================================
			//		Insert instrument(s)
			// =====================================================================================
			if (chosenNotationCode == 10601 && notationExtra != null && notationExtra.getClass().equals(InstrumentNonMidi.class))
			{
				// Instrument insertion: notationExtra is the InstrumentNonMidi to add.
				ArrayList<Stave> insertedStaves = null;
				int count = 0;
				// A tap above the first stave inserts at the top.
				if (staveIndex == 0 && this.anchorPoint.y < staff.staveY)
				{
					// Program numbers from 148 with the full 0..127 range are expanded through
					// getInstrumentsByGroup and added in order at consecutive indices. Example: a
					// group of three inserted at 0 lands at 0, 1 and 2 with count 3.
					if (((InstrumentNonMidi) notationExtra).programNumber >= 148 && ((InstrumentNonMidi) notationExtra).standardRangeLowestMidi == 0
							&& ((InstrumentNonMidi) notationExtra).standardRangeHighestMidi == 127)
					{
						int groupOffset = 0;
						switch (((InstrumentNonMidi) notationExtra).programNumber)
						{
						case 148:
							insertedStaves = null;
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(148))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, staveIndex + groupOffset);
								count++;
								groupOffset++;
							}
							break;
						case 149:
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(149))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, staveIndex + groupOffset);
								groupOffset++;
								count++;
							}
							break;
						case 150:
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(150))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, staveIndex + groupOffset);
								groupOffset++;
								count++;
							}
							break;
						case 151:
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(151))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, staveIndex + groupOffset);
								groupOffset++;
								count++;
							}
							break;
						default:
							break;
						}
					} else
					{
						insertedStaves = this.score.addInstrument((InstrumentNonMidi) notationExtra, staveIndex);
						count = 1;
					}
					// selectedFlags keeps one flag per instrument; count false flags go in front
					// so existing flags stay with their instruments. Example: [true, false] with
					// count 2 becomes [false, false, true, false].
					if (!AppState.selectedFlags.isEmpty())
					{
						int capacity = AppState.selectedFlags.size() + count;
						List flags = new ArrayList<>(capacity);
						for (int flagIndex = 0; flagIndex < count; flagIndex++)
						{
							flags.add(Boolean.valueOf(false));
						}
						for (Boolean flag : AppState.selectedFlags)
						{
							flags.add(flag);
						}
						AppState.selectedFlags.clear();
						AppState.selectedFlags.addAll(flags);
					}
				} else
				{
					int insertIndex;
					// Otherwise the new staves go after the tapped one; a mode 6 stave skips its
					// partner with +2.
					if (staff.mode == 6)
					{
						insertIndex = staveIndex + 2;
					} else if (staff.mode == 7)
					{
						insertIndex = staveIndex + 1;
					} else if (staff.mode == 8)
					{
						insertIndex = staveIndex + 1;
					} else
					{
						insertIndex = staveIndex + 1;
					}
					if (((InstrumentNonMidi) notationExtra).programNumber >= 148 && ((InstrumentNonMidi) notationExtra).standardRangeLowestMidi == 0
							&& ((InstrumentNonMidi) notationExtra).standardRangeHighestMidi == 127)
					{
						int groupOffset = 0;
						switch (((InstrumentNonMidi) notationExtra).programNumber)
						{
						case 148:
							{
								insertedStaves = null;
								count = 0;
								int firstGroupOffset = 0;
								for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(148))
								{
									insertedStaves = this.score.addInstrument(groupInstrument, insertIndex + firstGroupOffset);
									count++;
									firstGroupOffset++;
								}
								break;
							}
						case 149:
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(149))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, insertIndex + groupOffset);
								groupOffset++;
								count++;
							}
							break;
						case 150:
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(150))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, insertIndex + groupOffset);
								groupOffset++;
								count++;
							}
							break;
						case 151:
							for (InstrumentNonMidi groupInstrument : InstrumentNonMidi.getInstrumentsByGroup(151))
							{
								insertedStaves = this.score.addInstrument(groupInstrument, insertIndex + groupOffset);
								groupOffset++;
								count++;
							}
							break;
						default:
							break;
						}
					} else
					{
						insertedStaves = this.score.addInstrument((InstrumentNonMidi) notationExtra, insertIndex);
						count = 1;
					}
					if (!AppState.selectedFlags.isEmpty())
					{
						// Flags up to the tapped stave stay, count false flags follow, then the
						// remaining old flags up to oldCount. Example: [A, B, C] with tapped index
						// 1 and count 1 becomes [A, B, false, C].
						int tappedIndex = Score.getStaveIndex(staff);
						int oldCount = Score.getInstruments().size() - count;
						int capacity = AppState.selectedFlags.size() + count;
						List flags = new ArrayList<>(capacity);
						for (int flagIndex = 0; flagIndex < tappedIndex + 1; flagIndex++)
						{
							flags.add(AppState.selectedFlags.get(flagIndex));
						}
						for (int flagIndex = 0; flagIndex < count; flagIndex++)
						{
							flags.add(Boolean.valueOf(false));
						}
						for (int flagIndex = tappedIndex + 1; flagIndex < oldCount; flagIndex++)
						{
							flags.add(AppState.selectedFlags.get(flagIndex));
						}
						AppState.selectedFlags.clear();
						AppState.selectedFlags.addAll(flags);
					}
				}
				// After an insert the selection is cleared, drawing values are recomputed, page 1
				// is shown and the scroller moves to four units above the first inserted stave.
				if (insertedStaves != null && !insertedStaves.isEmpty())
				{
					Score.clearSelection();
					Score.updateContinuousDrawingValues();
					Score.selectedTouchX = -1.0F;
					Score.updateDrawingValues();
					Score.lastSelectedIndex = -1;
					Score.currentPageNumber = 1;
					ScoreActivity.sceneScroller.scrollToPosition(0, (int) (insertedStaves.get(0).staveY - Stave.unitSize * 4.0F));
				}
				didAddInstrument = true;
				ScoreView.selectedIndex = -1;
			} else
			{
				didAddInstrument = false;
			}
			if (!didAddInstrument)
			{
				boolean barComplete = false;
				boolean canAdd;

				// =====================================================================================
				//		Maximum number of bars
				// =====================================================================================
				if (chosenNotationCode != 10310)
				{
					// Bar numbers run negative here (messages print them times -1), so a previous
					// bar number at or below maxBars means the limit is reached. Example: maxBars
					// -21 refuses from bar 21 on, and the message names (-21 + 1) * -1 = 20 bars.
					Notation previousBarLine = staff.getPreviousBarLine(offset, this.anchorPoint.x);
					if (previousBarLine == null)
					{
						canAdd = false;
						Log.e("ScoreView",
								"addNotation() :: previousBarLineNotation was null when checking for adding past AppState.maximumNumberOfBars - fix!!!");
					} else if (previousBarLine.barNumberOf(previousBarLine) <= AppState.maxBars)
					{
						canAdd = false;
						ScoreAppUtil.showMessageDialog("Maximum number of bars added.",
								"You have already added the maximum number of bars (" + (AppState.maxBars + 1) * -1
										+ ") available in " + AppState.appName + ". No more bars can be added to that " + staff.instrument.fullName
										+ " stave.",
								AppState.proProductName
										+ " has no limit on the number of bars that can be added to any instrument's stave(s).");
					} else
					{
						canAdd = true;
					}
				} else
				{
					canAdd = true;
				}

				// =====================================================================================
				//		Check key signature and time signature are not split from the bar line
				// =====================================================================================
				if (canAdd && chosenNotationCode != 10000)
				{
					// A key signature right after its bar line stays attached: nothing but a clef
					// (10000) goes between them.
					Notation previousNotation = staff.getNoteBefore(offset, this.anchorPoint.x);
					Notation nextNotation = staff.getNoteAfter(offset, this.anchorPoint.x);
					if (previousNotation != null && nextNotation != null && previousNotation.kind == 10310 && nextNotation.kind == 10100)
					{
						canAdd = false;
						if (chosenNotationCode != 10981)
						{
							ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
									+ " between a bar line and its immediately following key signature.", -1, false);
						} else
						{
							ScoreAppUtil.showToast("You cannot paste your selection between a bar line and its immediately following key signature.",
									-1, false);
						}
					}
				}
				// Nothing goes between a key signature and the time signature right after it
				// either; code -1 is exempt.
				if (canAdd && chosenNotationCode != -1)
				{
					Notation previousNotation = staff.getNoteBefore(offset, this.anchorPoint.x);
					Notation nextNotation = staff.getNoteAfter(offset, this.anchorPoint.x);
					if (previousNotation != null && nextNotation != null && previousNotation.kind == 10100 && nextNotation.kind == 10200)
					{
						canAdd = false;
						if (chosenNotationCode != 10981)
						{
							ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
									+ " between a key signature and its immediately following time signature.", -1,
									false);
						} else
						{
							ScoreAppUtil.showToast("You cannot paste your selection between a key signature and its immediately following time signature.",
									-1, false);
						}
					}
				}

				// =====================================================================================
				//		Check tuplet notes are contiguous before adding
				// =====================================================================================
				if (canAdd && chosenNotationCode != -1)
				{
					// Labels (kind 301) are skipped when finding neighbours. Inside one tuplet
					// group only a bar line passes, plus a dynamic when the previous note's last
					// digit is neither 0 nor 2; a note gets the tuplet-chord message when that
					// digit is neither 0 nor 2, other codes the plain message.
					Notation previousNotation = staff.getNoteBeforeExcluding(offset, this.anchorPoint.x, 301);
					Notation nextNotation = staff.getNoteAfterExcluding(offset, this.anchorPoint.x, 301);
					if (previousNotation != null && nextNotation != null && previousNotation.kind == 0 && nextNotation.kind == 0
							&& ((Integer) previousNotation.value).intValue() > 220110 && ((Integer) nextNotation.value).intValue() > 220110)
					{
						int groupA = TupletHelper.getTupletGroupId((Integer) previousNotation.value);
						int groupB = TupletHelper.getTupletGroupId((Integer) nextNotation.value);
						if (groupA == groupB && (groupA != groupB || chosenNotationCode != 10800 || ((Integer) previousNotation.value).intValue() % 10 == 0
								|| ((Integer) previousNotation.value).intValue() % 10 == 2))
						{
							if (chosenNotationCode == 0 && ((Integer) previousNotation.value).intValue() % 10 != 0
									&& ((Integer) previousNotation.value).intValue() % 10 != 2)
							{
								canAdd = false;
								if (chosenNotationCode != 10981)
								{
									ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
											+ " between notes of a tuplet. Tuplet chords are not possible in this version of "
											+ AppState.appName, -1, false);
								} else
								{
									ScoreAppUtil.showMessageDialog("Paste not possible.",
											"You cannot paste your selection between notes of a tuplet.",
											"Please try again.");
								}
							} else if (chosenNotationCode != 10310)
							{
								canAdd = false;
								if (chosenNotationCode != 10981)
								{
									ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra) + " between notes of a tuplet.", -1,
											false);
								} else
								{
									ScoreAppUtil.showMessageDialog("Paste not possible.",
											"You cannot paste your selection between notes of a tuplet.",
											"Please try again.");
								}
							}
						}
					}
				}
				boolean addToChord;

				// =====================================================================================
				//		Notes and rests
				// =====================================================================================
				if (canAdd && chosenNotationCode == 0 || chosenNotationCode == 500)
				{
					// Note and rest checks. && binds tighter than || in the condition above, so a
					// rest (500) enters here even when canAdd is already false; the steps below
					// test canAdd themselves.
					int duration = Notation.sizeOf(chosenNotationCode, notationExtra);
					// Chord snapping on multi-layer staves: a tap inside the bounds of a
					// neighbouring plain note of the same duration joins its chord at its x, while
					// a different duration or a rest only lends its x. A note that ends a tie
					// (10501) takes no chord notes.
					if (canAdd && staff.instrument.isTransposing && chosenNotationCode == 0)
					{
						Notation previousNotation = staff.getNoteBeforeExcluding(offset, this.anchorPoint.x, 301);
						// A key signature just before the tap is looked past to the note before
						// it.
						if (previousNotation.kind == 10100)
						{
							Notation noteBefore = staff.findNoteBeforeInStaff(offset, previousNotation.position.x);
							if (noteBefore != null)
							{
								previousNotation = noteBefore;
							}
						}
						Notation nextNotation = staff.getNoteAfterExcluding(offset, this.anchorPoint.x, 301);
						if (previousNotation.kind == 0 && ((Integer) previousNotation.value).intValue() < 220110 && previousNotation.kind2 == duration
								&& previousNotation.bounds.left < this.anchorPoint.x && this.anchorPoint.x < previousNotation.bounds.right)
						{
							if (previousNotation.drawCommands != null && previousNotation.drawCommands.contains(10501))
							{
								Notation barLine = staff.getPreviousBarLine(offset, previousNotation.position.x);
								ScoreAppUtil.showToast("It is not possible to add a " + Notation.describeCode(chosenNotationCode, notationExtra) + " in bar " + barLine.barNumberOf(barLine) * -1
										+ ", because in this version of " + AppState.appName
										+ " a note can only be positioned with the first note of an existing tied note to form a tied note chord.",
										-1, staff.instrument.isTransposing);
								addToChord = false;
								canAdd = false;
							} else
							{
								this.anchorPoint.x = previousNotation.position.x;
								addToChord = true;
							}
						} else if (nextNotation != null && nextNotation.kind == 0 && ((Integer) nextNotation.value).intValue() < 220110 && nextNotation.kind2 == duration
								&& nextNotation.bounds.left < this.anchorPoint.x && this.anchorPoint.x < nextNotation.bounds.right)
						{
							if (nextNotation.drawCommands != null && nextNotation.drawCommands.contains(10501))
							{
								canAdd = false;
								Notation barLine = staff.getPreviousBarLine(offset, nextNotation.position.x);
								ScoreAppUtil.showToast("It is not possible to add a " + Notation.describeCode(chosenNotationCode, notationExtra) + " in bar " + barLine.barNumberOf(barLine) * -1
										+ ", because in this version of " + AppState.appName
										+ " a note can only be positioned with the first note of an existing tied note to form a tied note chord.",
										-1, staff.instrument.isTransposing);
								addToChord = false;
							} else
							{
								this.anchorPoint.x = nextNotation.position.x;
								addToChord = true;
							}
						} else if (previousNotation.kind == 0 && ((Integer) previousNotation.value).intValue() < 220110 && previousNotation.kind2 != duration
								&& previousNotation.bounds.left < this.anchorPoint.x && this.anchorPoint.x < previousNotation.bounds.right)
						{
							this.anchorPoint.x = previousNotation.position.x;
							addToChord = false;
						} else if (nextNotation != null && nextNotation.kind == 0 && ((Integer) nextNotation.value).intValue() < 220110 && nextNotation.kind2 != duration
								&& nextNotation.bounds.left < this.anchorPoint.x && this.anchorPoint.x < nextNotation.bounds.right)
						{
							this.anchorPoint.x = nextNotation.position.x;
							addToChord = false;
						} else if (previousNotation.kind == 500 && previousNotation.bounds.left < this.anchorPoint.x && this.anchorPoint.x < previousNotation.bounds.right)
						{
							this.anchorPoint.x = previousNotation.position.x;
							addToChord = false;
						} else if (nextNotation != null && nextNotation.kind == 500 && nextNotation.bounds.left < this.anchorPoint.x && this.anchorPoint.x < nextNotation.bounds.right)
						{
							this.anchorPoint.x = nextNotation.position.x;
							addToChord = false;
						} else
						{
							addToChord = false;
						}
						// Undo/redo overrides the snap decision: a replayed chord note always
						// joins the chord, any other replayed note never does.
						if (AppState.isUndoRedo && !AppState.insertingIntoChord)
						{
							addToChord = false;
						} else if (AppState.isUndoRedo && AppState.insertingIntoChord)
						{
							addToChord = true;
						}
					} else
					{
						addToChord = false;
					}

					// =====================================================================================
					//		Not between notes of a tie
					// =====================================================================================
					if (canAdd)
					{
						// A note or rest cannot go between the two notes of a tie, except while
						// undo/redo replays it.
						Notation previousNote = staff.getPreviousNote(offset, this.anchorPoint.x);
						if (!AppState.isUndoRedo && previousNote != null && previousNote.drawCommands != null && previousNote.drawCommands.contains(10500))
						{
							canAdd = false;
							Notation tappedNotation;
							if (AppState.snapToTouch)
							{
								tappedNotation = staff.getNoteAt(Score.convertPagePoint(Score.getInstance().pages.get(Integer.valueOf(Score.currentPageNumber)), this.endPoint, -1, false).x);
							} else
							{
								tappedNotation = staff.getNoteAt(this.anchorPoint.x);
							}
							ScoreAppUtil.showToast("It is not possible to insert a " + Notation.describeCode(chosenNotationCode, notationExtra) + " in bar " + tappedNotation.barNumberOf(tappedNotation) * -1
									+ ", between notes of a tie.", -1, true);
						}
					}

					// =====================================================================================
					//		Total duration does not exceed the time signature
					// =====================================================================================
					if (canAdd)
					{
						// The time signature in force at the tap sets the bar length.
						TimeSignature timeSignature = staff.getTimeSignatureAt(offset, this.anchorPoint.x);
						if (timeSignature != null)
						{
							// Bar length is beats times the unit's duration, so 3/8 gives 3 *
							// Notation.kindFour. A beat unit not listed keeps the quarter default.
							int beatLength = Notation.halfWidth;
							switch (timeSignature.getBeatUnit())
							{
							case 1:
								beatLength = Notation.breveWidth;
								break;
							case 2:
								beatLength = Notation.kindTwo;
								break;
							case 4:
								beatLength = Notation.halfWidth;
								break;
							case 8:
								beatLength = Notation.kindFour;
								break;
							case 16:
								beatLength = Notation.eighthWidth;
								break;
							case 32:
								beatLength = Notation.kindSix;
								break;
							default:
								break;
							}
							// Example: 3/8 gives 3 * Notation.kindFour. A value longer than a
							// whole bar is refused at once.
							int barLength = timeSignature.getBeats() * beatLength;
							if (duration > barLength)
							{
								ScoreAppUtil.showToast("It is not possible to add a " + Notation.describeCode(chosenNotationCode, notationExtra) + " to a " + timeSignature.getBeats() + "/"
										+ timeSignature.getBeatUnit() + " bar as there would then be too many beats in the bar.", -1,
										false);
								canAdd = false;
							} else
							{
								Notation previousBarLine = staff.getPreviousBarLine(offset, this.anchorPoint.x);
								Notation nextBarLine = staff.getNextBarLine(offset, this.anchorPoint.x);
								// With a following bar line, the bar's durations plus the new one
								// must fit, unless the note joins a chord.
								if (nextBarLine != null)
								{
									int usedBeats = staff.sumDurations(staff.elementsBetween(offset, previousBarLine, nextBarLine));
									if (!addToChord && usedBeats + duration > barLength)
									{
										ScoreAppUtil.showToast("It is not possible to add a " + Notation.describeCode(chosenNotationCode, notationExtra) + " in bar "
												+ previousBarLine.barNumberOf(previousBarLine) * -1
												+ ", as there would then be too many beats in the bar.", -1, true);
										canAdd = false;
									}
								} else if (!addToChord)
								{
									// In the last bar, a tap past the previous bar on a
									// multi-layer stave first fills the skipped bars with hidden
									// whole-bar rests, then places the notation after the time
									// signature, key signature or bar line that follows them.
									Notation barNotation;
									if (staff.instrument.isTransposing)
									{
										Notation previousNotation = staff.getNoteBefore(offset, this.anchorPoint.x);
										if (previousNotation.kind == 10310 || previousNotation.kind == 10000 || previousNotation.kind == 10100 || previousNotation.kind == 10200)
										{
											if (previousNotation.kind == 10000 || previousNotation.kind == 10100 || previousNotation.kind == 10200)
											{
												previousNotation = staff.getPreviousBarLine(offset, previousNotation.position.x);
											}
											if (AppState.snapToTouch)
											{
												barNotation = staff.getNoteAt(Score.convertPagePoint(Score.getInstance().pages.get(Integer.valueOf(Score.currentPageNumber)), this.endPoint, -1,
														false).x);
											} else
											{
												barNotation = staff.getNoteAt(this.anchorPoint.x);
											}
											if (barNotation != null && barNotation.barNumberOf(barNotation) != previousNotation.barNumberOf(previousNotation))
											{
												// Fill the skipped bars with hidden whole bar rests first
												Object[] result = staff.addHiddenWholeBarRestsToBars2(offset, previousNotation, barNotation);
												float restsEndX = (Float) result[0];
												if (restsEndX != -1.0F)
												{
													if (AppState.hiddenRestPositions == null)
													{
														AppState.hiddenRestPositions = (ArrayList) result[1];
													}
													hiddenRestPositions = (ArrayList) result[1];
													Notation timeSignatureNotation = staff.getFollowingTimeSignatureNotationInBar(offset, restsEndX, barNotation.barNumberOf(barNotation));
													if (timeSignatureNotation != null)
													{
														this.anchorPoint.x = Notation.widthOf(10200, timeSignatureNotation.value) + timeSignatureNotation.position.x;
													} else
													{
														Notation keySignatureNotation = staff.getFollowingKey(offset, restsEndX, barNotation.barNumberOf(barNotation));
														if (keySignatureNotation != null)
														{
															this.anchorPoint.x = Notation.spacingFor(((KeySignature) keySignatureNotation.value).getFifths(),
																	staff.getPrecedingKeySignatureInLayer(offset, keySignatureNotation.position.x)) + keySignatureNotation.position.x;
														} else
														{
															this.anchorPoint.x = Notation.widthOf(10310, Integer.valueOf(10311)) + restsEndX;
														}
													}
												} else
												{
													Log.e("ScoreView",
															"addNotation() :: Did not add hidden whole bar rest(s) successfully! Fix!");
													barNotation = previousBarLine;
													hiddenRestPositions = null;
												}
											} else
											{
												barNotation = previousBarLine;
												hiddenRestPositions = null;
											}
										} else
										{
											barNotation = previousBarLine;
											hiddenRestPositions = null;
										}
									} else
									{
										barNotation = previousBarLine;
										hiddenRestPositions = null;
									}
									// An exactly full bar sets barComplete, which feeds
									// completeBar below.
									int usedBeats = staff.sumDurationAt(offset, barNotation.position.x);
									if (usedBeats + duration > barLength)
									{
										ScoreAppUtil.showToast("It is not possible to add a " + Notation.describeCode(chosenNotationCode, notationExtra) + "" + " in bar "
												+ barNotation.barNumberOf(barNotation) * -1
												+ ", as there would then be too many beats in the bar."
												+ (staff.instrument.isTransposing && chosenNotationCode == 0
														? " If adding to a chord, please ensure you tap directly above or below other notes in the chord."
														: ""), -1, staff.instrument.isTransposing);
										canAdd = false;
									} else if (usedBeats + duration == barLength)
									{
										barComplete = true;
									}
								} else
								{
									// A chord note in the last bar only fails when the bar is
									// already over; during undo/redo an exactly full bar counts as
									// complete.
									int usedBeats = staff.sumDurationAt(offset, previousBarLine.position.x);
									if (usedBeats > barLength)
									{
										ScoreAppUtil.showToast("It is not possible to add a " + Notation.describeCode(chosenNotationCode, notationExtra) + "" + " in bar "
												+ previousBarLine.barNumberOf(previousBarLine) * -1
												+ ", as there would then be too many beats in the bar."
												+ (staff.instrument.isTransposing && chosenNotationCode == 0
														? " If adding to a chord, please ensure you tap directly above or below other notes in the chord."
														: ""), -1, staff.instrument.isTransposing);
										canAdd = false;
									}
									if (AppState.isUndoRedo && usedBeats == barLength)
									{
										barComplete = true;
									} else
									{
										barComplete = false;
									}
								}
							}
							// An out-of-range pitch (above maxWidth or below defaultLineSpacing)
							// is still added, with outOfRange stored on it; the message uses 'an'
							// for names starting with a vowel, e.g. 'an Oboe'.
							if (canAdd && chosenNotationCode == 0 && staff.mode != 10
									&& (staff.getMidiNumberForY(this.anchorPoint.y) > staff.maxWidth || staff.getMidiNumberForY(this.anchorPoint.y) < staff.defaultLineSpacing))
							{
								outOfRange = true;
								ScoreAppUtil.showToast("The pitch of a note(s) is outside the standard range of "
										+ (staff.instrument.fullName.startsWith("A") || staff.instrument.fullName.startsWith("E")
												|| staff.instrument.fullName.startsWith("I") || staff.instrument.fullName.startsWith("O")
												|| staff.instrument.fullName.startsWith("U") ? "an" : "a") + " " + staff.instrument.fullName + ".", -1, false);
							}
							// A refused tuplet note disarms the pending tuplet and clears the
							// options selection.
							if (!canAdd && notationExtra.getClass().equals(Integer.class) && ((Integer) notationExtra).intValue() > 220110)
							{
								AppState.awaitingTuplet = false;
								ScoreView.selectedIndex = -1;
								cachedValue = null;
								OptionsView.clearSelection2();
								AppState.optionsView.redraw();
							}
						} else
						{
							// No time signature: a tap in bar -1 gets a toast, any other bar a
							// dialog.
							Notation previousBarLine = staff.getPreviousBarLine(offset, this.anchorPoint.x);
							if (previousBarLine != null)
							{
								if (previousBarLine.barNumberOf(previousBarLine) == -1)
								{
									ScoreAppUtil.showToast("You can't add a note or rest before the first time signature.", -1, false);
								} else
								{
									ScoreAppUtil.showMessageDialog("Missing time signature.", "Please add a time signature.",
											"Sorry but I need a time signature or I can't do my job correctly.");
								}
							}
							canAdd = false;
							Log.e("ScoreView", "addNotation() :: Error getting previous time signature.");
							barComplete = false;
							outOfRange = false;
						}
					} else
					{
						barComplete = false;
						outOfRange = false;
					}

					// =====================================================================================
					//		Tuplet notes: same stave, correct place and order
					// =====================================================================================
					if (canAdd)
					{
						if (chosenNotationCode == 0)
						{
							Notation previousNotation = staff.getNoteBeforeExcluding(offset, this.anchorPoint.x, 301);
							if (previousNotation != null)
							{
								Notation nextNotation = staff.getNoteAfterExcluding(offset, this.anchorPoint.x, 301);
								// Tuplet notes past the first (valueKeys[3] not 1) must go on the
								// stave that holds the tuplet's existing notes.
								if (canAdd && notationExtra.getClass().equals(Integer.class) && ((Integer) notationExtra).intValue() > 220110
										&& ((Integer) notationExtra).intValue() % 10 > 1)
								{
									durationMap = TupletHelper.getTupletValues2(((Integer) notationExtra).intValue());
									if (durationMap.get(TupletHelper.valueKeys[3]).intValue() != 1)
									{
										ArrayList<Notation> tupletNotations = TupletHelper.getNotationsInTuplet(TupletHelper.getTupletGroupId((Integer) notationExtra), staff);
										if (tupletNotations != null && !tupletNotations.isEmpty())
										{
											Notation firstTupletNotation = tupletNotations.get(0);
											if (staff.selectedIndex != firstTupletNotation.staveIndex)
											{
												canAdd = false;
												ScoreAppUtil.showToast("You tapped the " + staff.instrument.fullName
														+ " stave. Please add the tuplet note to the "
														+ Score.getInstance().staves.get(Integer.valueOf(firstTupletNotation.staveIndex)).instrument.fullName
														+ " stave. Tuplet notes must be in the same stave. Please try again.",
														-1, true);
											}
										} else if (tupletNotations != null && tupletNotations.isEmpty())
										{
											canAdd = false;
											ScoreAppUtil.showToast("You tapped the " + staff.instrument.fullName
													+ " stave. Please add the tuplet note to the correct stave. Tuplet notes must be in the same stave. Please try again.",
													-1, true);
										}
									}
								}
								if (canAdd)
								{
									// Between notes of two different tuplets is allowed; inside
									// one tuplet, or within half a unit of a tuplet note of the
									// same duration, is refused.
									if (previousNotation != null && nextNotation != null && previousNotation.kind == 0 && nextNotation.kind == 0
											&& ((Integer) previousNotation.value).intValue() > 220110
											&& ((Integer) nextNotation.value).intValue() > 220110)
									{
										if (TupletHelper.getTupletGroupId((Integer) previousNotation.value) != TupletHelper.getTupletGroupId((Integer) nextNotation.value))
										{
											canAdd = true;
										} else
										{
											canAdd = false;
											ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
													+ " between notes of a tuplet. Tuplet chords are not possible in this version of "
													+ AppState.appName, -1, false);
										}
									} else if (previousNotation != null && previousNotation.kind == 0 && ((Integer) previousNotation.value).intValue() > 220110
											&& previousNotation.kind2 == duration && previousNotation.position.x + Stave.unitSize * 0.5F >= this.anchorPoint.x
											&& previousNotation.position.x - Stave.unitSize * 0.5F <= this.anchorPoint.x)
									{
										canAdd = false;
										if (staff.instrument.isTransposing)
										{
											ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
													+ " to form tuplet chords. Tuplet chords are not possible in this version of "
													+ AppState.appName, -1, false);
										} else
										{
											ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
													+ " between notes of a tuplet. Tuplet chords are not possible in this version of "
													+ AppState.appName, -1, false);
										}
									} else if (nextNotation != null && nextNotation.kind == 0 && ((Integer) nextNotation.value).intValue() > 220110
											&& nextNotation.kind2 == duration && nextNotation.position.x + Stave.unitSize * 0.5F >= this.anchorPoint.x
											&& nextNotation.position.x - Stave.unitSize * 0.5F <= this.anchorPoint.x)
									{
										canAdd = false;
										if (staff.instrument.isTransposing)
										{
											ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
													+ " to form tuplet chords. Tuplet chords are not possible in this version of "
													+ AppState.appName, -1, false);
										} else
										{
											ScoreAppUtil.showToast("You cannot insert a " + Notation.describeCode(chosenNotationCode, notationExtra)
													+ " between notes of a tuplet. Tuplet chords are not possible in this version of "
													+ AppState.appName, -1, false);
										}
									}
								}
								if (canAdd)
								{
									if (previousNotation != null)
									{
										if (notationExtra.getClass().equals(Integer.class) && ((Integer) notationExtra).intValue() > 220110)
										{
											durationMap = TupletHelper.getTupletValues2(((Integer) notationExtra).intValue());
											// The first note of a tuplet needs room for the whole
											// tuplet: the bar's width for its time signature less
											// the durations used must be at least
											// getTupletProduct.
											if (durationMap.get(TupletHelper.valueKeys[3]).intValue() == 1)
											{
												// First note of a tuplet: the whole tuplet must fit in the bar
												if (staff.getWidthForDuration(staff.getTimeSignatureAt(offset, this.anchorPoint.x))
														- staff.sumDurations(staff.elementsBetween(offset, staff.getPreviousBarLine(offset, this.anchorPoint.x), staff.getNextBarLine(offset, this.anchorPoint.x)))
														< TupletHelper.getTupletProduct((Integer) notationExtra))
												{
													ScoreAppUtil.showToast("The tuplet you are trying to add to the " + staff.instrument.fullName
															+ " stave needs more beats than are available in the tapped bar.",
															-1, true);
													canAdd = false;
													AppState.awaitingTuplet = false;
													ScoreView.selectedIndex = -1;
													cachedValue = null;
													OptionsView.clearSelection2();
													AppState.optionsView.redraw();
												}
											} else if (previousNotation.kind == 0)
											{
												// Later notes must follow the previous note of their
												// group in order. Example: after position 2 only
												// position 3 is accepted.
												if (((Integer) previousNotation.value).intValue() > 220110
														&& TupletHelper.getTupletGroupId((Integer) notationExtra) == TupletHelper.getTupletGroupId((Integer) previousNotation.value))
												{
													if (((Integer) TupletHelper.getTupletValues2(((Integer) previousNotation.value).intValue()).get(TupletHelper.valueKeys[3]))
															.intValue() + 1 != durationMap.get(TupletHelper.valueKeys[3]).intValue())
													{
														ScoreAppUtil.showToast("You touched the stave in not quite the correct place. Tuplet notes must be placed in the correct place and order. Please try again.",
																-1, true);
														canAdd = false;
													}
												} else
												{
													ScoreAppUtil.showToast("You tapped the stave in not quite the correct place. Tuplet notes must be placed in the correct place and order. Please try again.",
															-1, true);
													canAdd = false;
												}
											} else
											{
												ScoreAppUtil.showToast("You tapped the stave in not quite the correct place. Tuplet notes must be placed in the correct place and order. Please try again.",
														-1, true);
												canAdd = false;
											}
										}
									} else
									{
										ScoreAppUtil.showToast("You tapped the stave in not quite the correct place. Tuplet notes must be placed in the correct place and order. Please try again.",
												-1, true);
										canAdd = false;
										Log.e("ScoreView", "addNotation(...) :: previousNotation == null - fix!!!");
									}
								}
							} else
							{
								ScoreAppUtil.showToast("There has been a technical error (no previous notation could be found). We apologise for the inconvenience. Please try again.",
										-1, true);
								canAdd = false;
								Log.e("ScoreView", "addNotation(...) :: previousNotation == null - fix!!!");
							}
						}
						// Rests never join chords.
						if (canAdd && chosenNotationCode == 500)
						{
							addToChord = false;
						}
					}
				} else if (canAdd && chosenNotationCode == 500)
				{
					barComplete = false;
					hiddenRestPositions = null;
					addToChord = false;
				}

				// =====================================================================================
				//		Dynamics
				// =====================================================================================
				else if (canAdd && chosenNotationCode == 10800)
				{
					// Dynamics attach to the nearer of the previous and next note, non-notes
					// skipped, the previous winning at equal distance. A tuplet note ending in 0
					// or 2 is passed over once and dropped if the next one is such a note too;
					// with no note either side a dialog refuses.
					if (notationExtra != null)
					{
						Notation targetNote = staff.getPreviousNote(offset, this.anchorPoint.x);
						Notation nextNote = staff.findNoteAfterInStaff(offset, this.anchorPoint.x);
						// The next note: bar lines, clefs and signatures are passed over, as getPreviousNote does.
						while (nextNote != null && nextNote.kind != 0) nextNote = staff.findNoteAfterInStaff(offset, nextNote.position.x);
						if (targetNote != null && ((Integer) targetNote.value).intValue() > 220110
								&& (((Integer) targetNote.value).intValue() % 10 == 0 || ((Integer) targetNote.value).intValue() % 10 == 2))
						{
							targetNote = staff.getPreviousNote(offset, targetNote.position.x);
							if (targetNote != null && ((Integer) targetNote.value).intValue() > 220110 && (((Integer) targetNote.value).intValue()
									% 10 == 0 || ((Integer) targetNote.value).intValue() % 10 == 2))
							{
								targetNote = null;
							}
						}
						if (nextNote != null && ((Integer) nextNote.value).intValue() > 220110
								&& (((Integer) nextNote.value).intValue() % 10 == 0 || ((Integer) nextNote.value).intValue() % 10 == 2))
						{
							nextNote = staff.findNoteAfterInStaff(offset, nextNote.position.x);
							while (nextNote != null && nextNote.kind != 0) nextNote = staff.findNoteAfterInStaff(offset, nextNote.position.x);
							if (nextNote != null && ((Integer) nextNote.value).intValue() > 220110 && (((Integer) nextNote.value).intValue()
									% 10 == 0 || ((Integer) nextNote.value).intValue() % 10 == 2))
							{
								nextNote = null;
							}
						}
						// Pick the nearer of the two notes
						if (targetNote != null && nextNote != null)
						{
							if (!(this.anchorPoint.x - targetNote.position.x <= nextNote.position.x - this.anchorPoint.x))
							{
								if (this.anchorPoint.x - targetNote.position.x > nextNote.position.x - this.anchorPoint.x)
								{
									targetNote = nextNote;
								} else
								{
									targetNote = null;
								}
							}
						} else if (targetNote == null || nextNote != null)
						{
							if (targetNote == null && nextNote != null)
							{
								targetNote = nextNote;
							} else if (targetNote == null && nextNote == null)
							{
								ScoreAppUtil.showMessageDialog("Addition of dynamic not possible.",
										"I can not find a note on which to add the selected dynamic in  the " + staff.instrument.fullName
												+ " stave.", "Please try again.");
								targetNote = null;
								canAdd = false;
							} else
							{
								targetNote = null;
							}
						}
						if (targetNote != null)
						{
							// In a chord the dynamic belongs to the notation getMinIndexNotation
							// picks; the other members get the same dynamic code but not 10899
							// from this method, and drawNote draws the glyph only with 10899, so
							// it shows once.
							ArrayList<Notation> simultaneousNotations = staff.getSimultaneousNotations(targetNote);
							Notation dynamicNote;
							if (simultaneousNotations == null || simultaneousNotations.isEmpty() || (dynamicNote = staff.getMinIndexNotation(simultaneousNotations)) == null)
							{
								dynamicNote = targetNote;
							}
							if (dynamicNote.drawCommands == null)
							{
								dynamicNote.drawCommands = new ArrayList<>();
							}
							int previousDynamic;
							// previousDynamic and newDynamic feed the history row; undo/redo and
							// paste use 10890 and write no row.
							if (!AppState.isUndoRedo && !AppState.pasteInProgress)
							{
								if (dynamicNote.drawCommands.contains(10801))
								{
									previousDynamic = 10801;
								} else if (dynamicNote.drawCommands.contains(10802))
								{
									previousDynamic = 10802;
								} else if (dynamicNote.drawCommands.contains(10803))
								{
									previousDynamic = 10803;
								} else if (dynamicNote.drawCommands.contains(10804))
								{
									previousDynamic = 10804;
								} else if (dynamicNote.drawCommands.contains(10805))
								{
									previousDynamic = 10805;
								} else if (dynamicNote.drawCommands.contains(10806))
								{
									previousDynamic = 10806;
								} else if (dynamicNote.drawCommands.contains(10807))
								{
									previousDynamic = 10807;
								} else if (dynamicNote.drawCommands.contains(10808))
								{
									previousDynamic = 10808;
								} else if (dynamicNote.drawCommands.contains(10890))
								{
									previousDynamic = 10890;
								} else
								{
									previousDynamic = 10890;
								}
							} else
							{
								previousDynamic = 10890;
							}
							// An existing dynamic's code and text-position codes are cleared
							// before the new code is set; 10890 is set in place of 10899 when it
							// is the new value.
							if (dynamicNote.drawCommands.contains(10800))
							{
								if (dynamicNote.drawCommands.contains(10801))
								{
									dynamicNote.setCode(10801, false);
								} else if (dynamicNote.drawCommands.contains(10802))
								{
									dynamicNote.setCode(10802, false);
								} else if (dynamicNote.drawCommands.contains(10803))
								{
									dynamicNote.setCode(10803, false);
								} else if (dynamicNote.drawCommands.contains(10804))
								{
									dynamicNote.setCode(10804, false);
								} else if (dynamicNote.drawCommands.contains(10805))
								{
									dynamicNote.setCode(10805, false);
								} else if (dynamicNote.drawCommands.contains(10806))
								{
									dynamicNote.setCode(10806, false);
								} else if (dynamicNote.drawCommands.contains(10807))
								{
									dynamicNote.setCode(10807, false);
								} else if (dynamicNote.drawCommands.contains(10808))
								{
									dynamicNote.setCode(10808, false);
								} else if (dynamicNote.drawCommands.contains(10890))
								{
									dynamicNote.setCode(10890, false);
								}
								dynamicNote.setCode(3000000, false);
								dynamicNote.setCode(3100000, false);
								if (((Integer) notationExtra).intValue() == 10801)
								{
									dynamicNote.setCode(10801, true);
								} else if (((Integer) notationExtra).intValue() == 10802)
								{
									dynamicNote.setCode(10802, true);
								} else if (((Integer) notationExtra).intValue() == 10803)
								{
									dynamicNote.setCode(10803, true);
								} else if (((Integer) notationExtra).intValue() == 10804)
								{
									dynamicNote.setCode(10804, true);
								} else if (((Integer) notationExtra).intValue() == 10805)
								{
									dynamicNote.setCode(10805, true);
								} else if (((Integer) notationExtra).intValue() == 10806)
								{
									dynamicNote.setCode(10806, true);
								} else if (((Integer) notationExtra).intValue() == 10807)
								{
									dynamicNote.setCode(10807, true);
								} else if (((Integer) notationExtra).intValue() == 10808)
								{
									dynamicNote.setCode(10808, true);
								}
								if (((Integer) notationExtra).intValue() == 10890)
								{
									dynamicNote.setCode(10890, true);
								} else
								{
									dynamicNote.setCode(10899, true);
								}
							} else
							{
								dynamicNote.setCode(10800, true);
								if (((Integer) notationExtra).intValue() == 10801)
								{
									dynamicNote.setCode(10801, true);
								} else if (((Integer) notationExtra).intValue() == 10802)
								{
									dynamicNote.setCode(10802, true);
								} else if (((Integer) notationExtra).intValue() == 10803)
								{
									dynamicNote.setCode(10803, true);
								} else if (((Integer) notationExtra).intValue() == 10804)
								{
									dynamicNote.setCode(10804, true);
								} else if (((Integer) notationExtra).intValue() == 10805)
								{
									dynamicNote.setCode(10805, true);
								} else if (((Integer) notationExtra).intValue() == 10806)
								{
									dynamicNote.setCode(10806, true);
								} else if (((Integer) notationExtra).intValue() == 10807)
								{
									dynamicNote.setCode(10807, true);
								} else if (((Integer) notationExtra).intValue() == 10808)
								{
									dynamicNote.setCode(10808, true);
								}
								if (((Integer) notationExtra).intValue() == 10890)
								{
									dynamicNote.setCode(10890, true);
								} else
								{
									dynamicNote.setCode(10899, true);
								}
							}
							// Draw values derived for the note are appended to its commands.
							dynamicNote.drawCommands.addAll(Notation.getDynamicDrawValues(dynamicNote));
							if (simultaneousNotations != null && !simultaneousNotations.isEmpty())
							{
								for (Notation otherNotation : simultaneousNotations)
								{
									if (!otherNotation.equals(dynamicNote))
									{
										if (otherNotation.drawCommands == null)
										{
											otherNotation.drawCommands = new ArrayList<>();
										}
										if (otherNotation.drawCommands.contains(10800))
										{
											if (otherNotation.drawCommands.contains(10801))
											{
												otherNotation.setCode(10801, false);
											} else if (otherNotation.drawCommands.contains(10802))
											{
												otherNotation.setCode(10802, false);
											} else if (otherNotation.drawCommands.contains(10803))
											{
												otherNotation.setCode(10803, false);
											} else if (otherNotation.drawCommands.contains(10804))
											{
												otherNotation.setCode(10804, false);
											} else if (otherNotation.drawCommands.contains(10805))
											{
												otherNotation.setCode(10805, false);
											} else if (otherNotation.drawCommands.contains(10806))
											{
												otherNotation.setCode(10806, false);
											} else if (otherNotation.drawCommands.contains(10807))
											{
												otherNotation.setCode(10807, false);
											} else if (otherNotation.drawCommands.contains(10808))
											{
												otherNotation.setCode(10808, false);
											} else if (otherNotation.drawCommands.contains(10890))
											{
												otherNotation.setCode(10890, false);
											}
											otherNotation.setCode(10899, false);
											otherNotation.setCode(3000000, false);
											otherNotation.setCode(3100000, false);
											if (((Integer) notationExtra).intValue() == 10801)
											{
												otherNotation.setCode(10801, true);
											} else if (((Integer) notationExtra).intValue() == 10802)
											{
												otherNotation.setCode(10802, true);
											} else if (((Integer) notationExtra).intValue() == 10803)
											{
												otherNotation.setCode(10803, true);
											} else if (((Integer) notationExtra).intValue() == 10804)
											{
												otherNotation.setCode(10804, true);
											} else if (((Integer) notationExtra).intValue() == 10805)
											{
												otherNotation.setCode(10805, true);
											} else if (((Integer) notationExtra).intValue() == 10806)
											{
												otherNotation.setCode(10806, true);
											} else if (((Integer) notationExtra).intValue() == 10807)
											{
												otherNotation.setCode(10807, true);
											} else if (((Integer) notationExtra).intValue() == 10808)
											{
												otherNotation.setCode(10808, true);
											} else if (((Integer) notationExtra).intValue() == 10890)
											{
												otherNotation.setCode(10890, true);
											}
										} else
										{
											otherNotation.setCode(10800, true);
											if (((Integer) notationExtra).intValue() == 10801)
											{
												otherNotation.setCode(10801, true);
											} else if (((Integer) notationExtra).intValue() == 10802)
											{
												otherNotation.setCode(10802, true);
											} else if (((Integer) notationExtra).intValue() == 10803)
											{
												otherNotation.setCode(10803, true);
											} else if (((Integer) notationExtra).intValue() == 10804)
											{
												otherNotation.setCode(10804, true);
											} else if (((Integer) notationExtra).intValue() == 10805)
											{
												otherNotation.setCode(10805, true);
											} else if (((Integer) notationExtra).intValue() == 10806)
											{
												otherNotation.setCode(10806, true);
											} else if (((Integer) notationExtra).intValue() == 10807)
											{
												otherNotation.setCode(10807, true);
											} else if (((Integer) notationExtra).intValue() == 10808)
											{
												otherNotation.setCode(10808, true);
											} else if (((Integer) notationExtra).intValue() == 10890)
											{
												otherNotation.setCode(10890, true);
											}
										}
									}
								}
							}
							staff.updateSlurDecorationsPair(dynamicNote, (Notation) null);
							int newDynamic = 10890;
							if (!AppState.isUndoRedo && !AppState.pasteInProgress)
							{
								if (dynamicNote.drawCommands.contains(10801))
								{
									newDynamic = 10801;
								} else if (dynamicNote.drawCommands.contains(10802))
								{
									newDynamic = 10802;
								} else if (dynamicNote.drawCommands.contains(10803))
								{
									newDynamic = 10803;
								} else if (dynamicNote.drawCommands.contains(10804))
								{
									newDynamic = 10804;
								} else if (dynamicNote.drawCommands.contains(10805))
								{
									newDynamic = 10805;
								} else if (dynamicNote.drawCommands.contains(10806))
								{
									newDynamic = 10806;
								} else if (dynamicNote.drawCommands.contains(10807))
								{
									newDynamic = 10807;
								} else if (dynamicNote.drawCommands.contains(10808))
								{
									newDynamic = 10808;
								} else if (dynamicNote.drawCommands.contains(10890))
								{
									newDynamic = 10890;
								}
							}
							// History row fields are joined by '_' with fixed QQ fields, ending in
							// the previous and new dynamic joined by 'YY', e.g. ..._10890YY10803.
							if (!AppState.isUndoRedo && !AppState.pasteInProgress)
							{
								HistoryUtil.setCurrentHistoryRow(HistoryUtil.addRow2(30,
										dynamicNote.staveIndex + "_" + dynamicNote.voice + "_" + dynamicNote.kind + "_" + dynamicNote.value + "_" + ScoreAppUtil.unscaleValue(dynamicNote.position.x)
												+ "_" + ScoreAppUtil.unscaleValue(dynamicNote.position.y) + "_" + dynamicNote.index + "_QQ_QQ_QQ_QQ_QQ_QQ_" + previousDynamic + "YY" + newDynamic));
							}
							// Move the following staves down if the dynamic needs more room
							float staveBaseline = Score.staveHeights.get(staff.selectedIndex).floatValue();
							float clearance = staff.measureClearance(staff);
							// If the dynamic needs more clearance than the stave's recorded
							// height, every later stave moves down by the difference in units.
							// Example: 1.5 extra units at unitSize 20 shift them 30 pixels.
							if (clearance > staveBaseline)
							{
								float shift = Stave.unitSize * (clearance - staveBaseline);
								staff.layout();
								for (int nextIndex = staveIndex + 1; nextIndex < Score.getInstance().staves.size(); nextIndex++)
								{
									Stave nextStave = Score.getInstance().getStave(nextIndex);
									nextStave.scale += shift;
									nextStave.layout();
									nextStave.positionByType(nextStave, shift);
								}
								Score.clearSelection();
								Score.updateContinuousDrawingValues();
								Score.selectedTouchX = -1.0F;
								Score.updateDrawingValues();
							}
						} else
						{
							ScoreAppUtil.showMessageDialog("Addition of dynamic not possible.",
									"I can not find a note on which to add the selected dynamic in  the " + staff.instrument.fullName
											+ " stave.", "Please try again.");
							canAdd = false;
						}
						barComplete = false;
						hiddenRestPositions = null;
						addToChord = false;
					} else
					{
						ScoreAppUtil.showToast("There has been a technical error (notation extra was null). We apologise for the inconvenience. Please try again.",
								-1, true);
						Log.e("ScoreView", "addNotation(...) :: notationExtra == null - fix!!!");
						canAdd = false;
						barComplete = false;
						hiddenRestPositions = null;
						addToChord = false;
					}
				}

				// =====================================================================================
				//		Key signature
				// =====================================================================================
				else if (canAdd && chosenNotationCode == 10100)
				{
					// An x of exactly 0 is nudged to 0.1 units before the bar line lookup.
					if (this.anchorPoint.x == 0.0F)
					{
						this.anchorPoint.x = Stave.unitSize * 0.1F;
					}
					this.anchorPoint.y = staff.staveY;
					Notation previousBarLine = staff.getPreviousBarLine(offset, this.anchorPoint.x);
					float barLineX = previousBarLine.position.x;
					Notation nextBarLine = staff.getNextBarLine(offset, previousBarLine.position.x);
					float maxX;
					if (nextBarLine != null)
					{
						maxX = nextBarLine.position.x;
					} else
					{
						maxX = Float.MAX_VALUE;
					}
					KeySignature newKey = (KeySignature) notationExtra;
					KeySignature currentKey = new KeySignature(0L, 0L, 0, 0);
					Notation currentKeyNotation = staff.getKeyNotation(offset, maxX);
					if (currentKeyNotation != null)
					{
						currentKey = (KeySignature) currentKeyNotation.value;
					}
					// The same fifths and scale as the key in force are refused with a dialog.
					if (currentKey != null && newKey != null && newKey.getFifths() == currentKey.getFifths() && newKey.getScale() == currentKey.getScale())
					{
						ScoreView.selectedIndex = -1;
						cachedValue = null;
						AppState.optionsView.dirty = false;
						AppState.optionsView.redraw();
						ScoreAppUtil.showMessageDialog("Key signature already exists.",
								"The key signature you are adding is already the key signature effective in that bar.",
								"Are you trying to make me do more work than is necessary?");
					} else
					{
						// The new key goes right after the bar line, or after the notation that
						// follows it when that lies further right.
						this.anchorPoint = new PointF(previousBarLine.width + barLineX, staff.staveY);
						Notation afterBarLine = staff.getNotationAfterBarLine(offset, maxX);
						if (afterBarLine != null && afterBarLine.position.x > barLineX)
						{
							this.anchorPoint = new PointF(afterBarLine.width + afterBarLine.position.x, staff.staveY);
						}
						Notation keyNotation = staff.getKeyNotation(offset, maxX);
						if (keyNotation != null)
						{
							// A key already after this bar line is offered for replacement,
							// otherwise an addition is offered; staff.confirmAndApply gets the
							// question text and the key, and canAdd ends false either way, so
							// nothing is added here.
							if (keyNotation.position.x > barLineX)
							{
								ScoreView.selectedIndex = -1;
								cachedValue = null;
								staff.confirmAndApply("Replace Key Signature?",
										"Replace the existing key signature in that bar with the selected key signature and adjust the following bars (up to the next key signature) in all staves?",
										"Note: If the tapped stave is for a transposing instrument please make sure the key signature you are changing to is the 'written' key signature (not 'sounding') for the transposing instrument so that any other staves in the score will be adjusted correctly.",
										staff, offset, keyNotation, newKey, keyNotation.position.x);
							} else
							{
								ScoreView.selectedIndex = -1;
								cachedValue = null;
								staff.confirmAndApply("Add Key Signature?",
										"Add the selected key signature in that bar and adjust the following bars (up to the next key signature) in all staves?",
										"Note: If the tapped stave is for a transposing instrument please make sure the key signature you are adding is the 'written' key signature (not 'sounding') for the transposing instrument so that any other staves in the score will be adjusted correctly.",
										staff, offset, keyNotation, newKey, this.anchorPoint.x);
							}
						} else
						{
							Log.e("ScoreView", "addNotation() :: previousKeySignatureNotationCheck was null. Fix!");
						}
					}
					barComplete = false;
					hiddenRestPositions = null;
					addToChord = false;
					canAdd = false;
				}

				// =====================================================================================
				//		Time signature
				// =====================================================================================
				else if (canAdd && chosenNotationCode == 10200)
				{
					// An x of exactly 0 becomes 2 pixels.
					if (this.anchorPoint.x == 0.0F)
					{
						this.anchorPoint.x = 2.0F;
					}
					this.anchorPoint.y = staff.timeSignatureY;
					Notation previousBarLine = staff.getPreviousBarLine(offset, this.anchorPoint.x);
					float barLineX = previousBarLine.position.x;
					// In bar -1 a time signature can only be replaced when the score's last bar
					// line is also in bar -1, and then when the bar has no recorded shortest
					// duration or its bar line can move past only the allowed codes.
					if (previousBarLine.barNumberOf(previousBarLine) == -1)
					{
						List<Integer> allowedCodes = new ArrayList<>();
						allowedCodes.add(Integer.valueOf(10000));
						allowedCodes.add(Integer.valueOf(10100));
						allowedCodes.add(Integer.valueOf(10200));
						allowedCodes.add(Integer.valueOf(10403));
						allowedCodes.add(Integer.valueOf(10400));
						allowedCodes.add(Integer.valueOf(10600));
						Notation lastBarLine = Score.findLastBarLine();
						boolean canReplace;
						if (lastBarLine != null)
						{
							if (lastBarLine.barNumberOf(lastBarLine) != -1)
							{
								canReplace = false;
							} else if (Score.shortestDurations.containsKey(previousBarLine.barNumberOf(previousBarLine)))
							{
								canReplace = Score.isBarLineMovable(previousBarLine, allowedCodes);
							} else
							{
								canReplace = true;
							}
						} else
						{
							canAdd = false;
							Log.e("ScoreView",
									"addNotation() :: chosenNotationCode is a time signature - currentLastBarLineNotation [1] was null!!! Fix!!!");
							canReplace = true;
						}
						if (!canReplace)
						{
							canAdd = false;
							ScoreView.selectedIndex = -1;
							cachedValue = null;
							AppState.optionsView.dirty = false;
							AppState.optionsView.redraw();
							ScoreAppUtil.showMessageDialog("Time signature cannot be replaced.",
									"Please try again and only replace the first time signature where there is nothing at all (except a clef, key signature and time signature, in any stave) after the first bar line.",
									"Please try again.");
						}
					} else if (previousBarLine.barNumberOf(previousBarLine) == Score.selectedBar)
					{
						// The bar starting at the final bar line lies past the end of the score.
						canAdd = false;
						ScoreView.selectedIndex = -1;
						cachedValue = null;
						AppState.optionsView.dirty = false;
						AppState.optionsView.redraw();
						ScoreAppUtil.showMessageDialog("Time signature cannot be added.",
								"The time signature you are adding would be placed after the final bar line of your score. That is not possible.",
								"Please try again.");
					}
					if (canAdd)
					{
						boolean canInsert = true;
						// Later bars take a new time signature only in the score's last bar, with
						// a recorded shortest duration and a bar line movable past clefs and key
						// signatures only.
						if (previousBarLine.barNumberOf(previousBarLine) != -1)
						{
							List<Integer> allowedCodes = new ArrayList<>();
							allowedCodes.add(Integer.valueOf(10000));
							allowedCodes.add(Integer.valueOf(10100));
							Notation lastBarLine = Score.findLastBarLine();
							if (lastBarLine != null)
							{
								canInsert = lastBarLine.barNumberOf(lastBarLine) == previousBarLine.barNumberOf(previousBarLine)
										? Score.shortestDurations.containsKey(Integer.valueOf(previousBarLine.barNumberOf(previousBarLine))) ? Score.isBarLineMovable(previousBarLine, allowedCodes) : false
										: false;
							} else
							{
								Log.e("ScoreView",
										"addNotation() :: chosenNotationCode is a time signature - currentLastBarLineNotation [2] was null!!! Fix!!!");
							}
						}
						if (!canInsert)
						{
							canAdd = false;
							ScoreView.selectedIndex = -1;
							cachedValue = null;
							AppState.optionsView.dirty = false;
							AppState.optionsView.redraw();
							ScoreAppUtil.showMessageDialog("Time signature cannot be added.",
									"Please try again and only add a new time signature where there is nothing at all (except a key signature, in any stave) after the bar line before where you tap.",
									null);
						} else
						{
							TimeSignature newTime = (TimeSignature) notationExtra;
							TimeSignature currentTime;
							if (previousBarLine.barNumberOf(previousBarLine) == -1)
							{
								currentTime = staff.getTimeSignatureAt(offset, Float.MAX_VALUE);
							} else
							{
								currentTime = staff.getTimeSignatureAt(offset, barLineX);
							}
							if (currentTime == null)
							{
								canAdd = false;
								ScoreView.selectedIndex = -1;
								cachedValue = null;
								AppState.optionsView.dirty = false;
								AppState.optionsView.redraw();
								ScoreAppUtil.showMessageDialog("Time signature cannot be added.",
										"There was a technical problem encountered while adding the time signature. We apologise for the inconvenience",
										"Please try again.");
							} else if (currentTime != null && newTime.getBeats() == currentTime.getBeats() && newTime.getBeatUnit() == currentTime.getBeatUnit())
							{
								canAdd = false;
								ScoreView.selectedIndex = -1;
								cachedValue = null;
								AppState.optionsView.dirty = false;
								AppState.optionsView.redraw();
								ScoreAppUtil.showMessageDialog("Time Signature already exists.",
										"The Time Signature you are adding already exists as the time signature for that bar.",
										"The new time signature will not be added.");
							} else
							{
								// Placed after the bar line, then after any notation or key
								// signature that follows it; showConfirmDialog gets the question
								// and the time signature, and canAdd ends false.
								this.anchorPoint = new PointF(previousBarLine.width + barLineX, staff.timeSignatureY);
								Notation afterBarLine = staff.getNotationAfterBarLine(offset, Float.MAX_VALUE);
								if (afterBarLine != null && afterBarLine.position.x > barLineX)
								{
									this.anchorPoint = new PointF(afterBarLine.width + afterBarLine.position.x, staff.timeSignatureY);
								}
								Notation keyNotation = staff.getKeyNotation(offset, Float.MAX_VALUE);
								if (keyNotation != null && keyNotation.position.x > barLineX)
								{
									this.anchorPoint = new PointF(keyNotation.width + keyNotation.position.x, staff.timeSignatureY);
								}
								ScoreView.selectedIndex = -1;
								cachedValue = null;
								staff.showConfirmDialog("Add Time Signature?", "Add the selected time signature in that bar?",
										"WARNING! Time signatures cannot be deleted, except as part of an \"Undo/Redo\" (because of the complexity of adjusting bar lengths of subsequent bars)! It is recommended to use the \"Save as...\" option to save your existing score as a new score before adding a time signature change.",
										staff, offset, (Bar) newTime, this.anchorPoint);
								canAdd = false;
							}
						}
					}
					barComplete = false;
					hiddenRestPositions = null;
					addToChord = false;
				}

				// =====================================================================================
				//		Bar line: the tapped bar line becomes the final (10312) or a repeat bar line
				// =====================================================================================
				else if (canAdd && chosenNotationCode == 10310)
				{
					Notation before = staff.getPreviousBarLine(offset, this.anchorPoint.x);
					Notation after = staff.getNextBarLine(offset, this.anchorPoint.x);
					// The nearer bar line is used; at equal distance the following one wins.
					// Example: bar lines at 100 and 300 with a tap at 200 pick 300.
					Notation barLine = after == null || before != null && this.anchorPoint.x - before.position.x < after.position.x - this.anchorPoint.x ? before : after;
					int number = barLine.getBarNumber(barLine);
					int value = (Integer) notationExtra;
					// keyStates maps minus a bar number to a repeat value less 10300. Example: key
					// 4 holding 14 restores bar -4 as 10314.
					int previousFinal = Score.selectedBar;
					// A final bar line moved elsewhere or taken away leaves a plain (or repeat) bar line.
					int previousValue = Score.keyStates.containsKey(-previousFinal) ? Score.keyStates.get(-previousFinal) + 10300 : 10311;
					if (value == 10312)
					{
						// The score ends at the final bar line; a tap on it again takes it away.
						boolean isFinal = Score.selectedBar == number;
						Score.selectedBar = isFinal ? 0 : number;
						Score.finalBarLineX = isFinal ? -1.0F : barLine.position.x;
						Score.validationResult = isFinal ? 0 : -1;
						value = isFinal ? previousValue : 10312;
					} else
					{
						// Each tap steps a bar line through start repeat, both, end repeat and plain;
						// a final bar line made a repeat bar line is no longer final.
						int current = (Integer) barLine.value;
						value = current == 10314 ? 10316 : current == 10316 ? 10315 : current == 10315 ? 10311 : 10314;
						// Example: a plain line becomes 10314, and so does a final one (10312).
						// Plain 10311 is stored by removing the keyStates entry.
						if (value == 10311) Score.keyStates.remove(-number); else Score.keyStates.put(-number, value - 10300);
						if (previousFinal == number)
						{
							Score.selectedBar = 0;
							Score.finalBarLineX = -1.0F;
							Score.validationResult = 0;
						}
					}
					// Every bar line with that number in every voice of every stave gets the new
					// value, and the bar that was final before gets its restored value.
					for (Stave stave : this.score.staves.values())
						for (int voice = 0; voice < stave.voiceCount; voice++)
							for (Notation barLineInVoice : stave.bars.get(voice).values())
							{
								int barLineNumber = barLineInVoice.getBarNumber(barLineInVoice);
								if (barLineInVoice.kind == 10310 && barLineNumber == number) barLineInVoice.value = value;
								else if (barLineInVoice.kind == 10310 && previousFinal < 0 && barLineNumber == previousFinal) barLineInVoice.value = previousValue;
							}
					ScoreActivity.scoreModified = true;
					OptionsView.clearSelection2();
					barComplete = false;
					hiddenRestPositions = null;
					addToChord = false;
					canAdd = false;
				}

				// =====================================================================================
				//		Paste selection
				// =====================================================================================
				else if (canAdd && chosenNotationCode == 10981)
				{
					// A clipboard of one item or less cannot be pasted; these refusals return
					// early.
					if (AppState.clipboard == null || AppState.clipboard.size() <= 1)
					{
						ScoreAppUtil.showMessageDialog("Paste not possible.", "Please make a selection to paste.", "Please try again.");
						return null;
					}
					canAdd = false;
					Notation previousNotation = staff.getNoteBefore(offset, this.anchorPoint.x);
					if (previousNotation == null)
					{
						ScoreAppUtil.showMessageDialog("Paste not possible.", "The paste was not possible there.", "Please try again.");
						return null;
					}
					// pasteX is the end of the notation before the tap.
					float pasteX = previousNotation.position.x + previousNotation.width;
					Notation tappedNotation = staff.getNoteAt(this.anchorPoint.x);
					Notation previousBarLine = staff.getPreviousBarLine(offset, previousNotation.position.x);
					// If the previous notation closes its voice's bar and the tapped notation is in a different
					// bar, the paste starts right after the tapped notation (PasteTask fills the bars between
					// with whole bar rests); a bar the voice has begun is pasted on from its last notation.
					float startX = previousNotation.kind == 10310 && tappedNotation.barNumberOf(tappedNotation) != previousBarLine.barNumberOf(previousBarLine) ? tappedNotation.position.x + tappedNotation.width : pasteX;
					// Paste only works at the end of the layer: nothing may follow the notation
					// before the tap.
					if (staff.getNoteAfter(offset, previousNotation.position.x) != null)
					{
						ScoreAppUtil.showMessageDialog("Paste not possible.",
								"The paste was not possible there. You can only paste where there is nothing  after where you tap.",
								"Please try again.");
						return null;
					}
					ScoreActivity activity = (ScoreActivity) AppState.currentActivity;
					// PasteTask runs in the background with the stave, layer and start x.
					new PasteTask(staff, offset, startX, activity).execute(new Void[0]);
					// The tool lit on the toolbar is armed again, so the next tap does what it shows.
					notationType = AppState.pendingType;
					notationValue = AppState.pendingValue;
					barComplete = false;
					hiddenRestPositions = null;
					addToChord = false;
				} else
				{
					barComplete = false;
					hiddenRestPositions = null;
					addToChord = false;
				}

				// =====================================================================================
				//		Add the notation
				// =====================================================================================
				if (canAdd)
				{
					// Tuplet notes never complete a bar here.
					boolean completeBar = chosenNotationCode == 0 && ((Integer) notationExtra).intValue() > 220110 ? false : barComplete;
					Notation previousNotation = staff.getNoteBefore(offset, this.anchorPoint.x);
					if (previousNotation != null)
					{
						// Codes other than notes, rests and dynamics push everything in all layers
						// right by their width and go right after the previous notation; dynamics
						// were applied above.
						if (chosenNotationCode != 0 && chosenNotationCode != 500)
						{
							if (chosenNotationCode != 10800)
							{
								staff.shiftAllLayers(previousNotation.position.x, Notation.widthOf(chosenNotationCode, notationExtra));
								this.anchorPoint.x = previousNotation.width + previousNotation.position.x;
							}
						} else if (!addToChord)
						{
							// Chord notes keep their snapped x. Other notes and rests are placed
							// right after the previous notation, and what follows it in the layer
							// moves right by as much of their width as it lacks room for (a bar
							// line copied from voice 1 into a new voice's layer may stand far
							// enough on already), as a delete moves it left (an undone delete
							// moves it in NotationHistory's case 10 before it gets here).
							Notation nextNotation = staff.getNoteAfter(offset, previousNotation.position.x);
							if (!AppState.isUndoRedo && nextNotation != null)
							{
								staff.shiftLayerAfter(staff, offset, previousNotation.position.x,
										Math.max(0.0F, previousNotation.position.x + previousNotation.width + Notation.widthOf(chosenNotationCode, notationExtra) - nextNotation.position.x));
							}
							this.anchorPoint.x = previousNotation.width + previousNotation.position.x;
						}
						addedNotation = null;
						if (chosenNotationCode != 0 && chosenNotationCode != 500)
						{
							if (chosenNotationCode == 10800)
							{
								if (AppState.scoreDocument != null)
								{
									AppState.scoreDocument.modified = true;
								}
								if (!AppState.isUndoRedo && AppState.autoScroll && !Score.layoutInProgress)
								{
									Score.updateContinuousDrawingValues();
								}
							} else if (staff.mode == 10)
							{
								// Single-line staves put the item on their line.
								addedNotation = staff.addNote(chosenNotationCode, notationExtra, 0, new PointF(this.anchorPoint.x, staff.staveY), -2, hiddenNotationCodes, null, false, false, false, false, null);
							} else
							{
								addedNotation = staff.addNote(chosenNotationCode, notationExtra, 0, this.anchorPoint, -2, hiddenNotationCodes, null, false, false, false, false, null);
							}
						} else
						{
							if (AppState.scoreDocument != null)
							{
								AppState.scoreDocument.modified = true;
							}
							if (chosenNotationCode == 0)
							{
								// isNoteBeingAdded is true only while addNote runs for a note.
								AppState.isNoteBeingAdded = true;
							}
							if (staff.mode == 10)
							{
								if (chosenNotationCode == 0)
								{
									// On single-line staves a note is never flagged out of range.
									addedNotation = staff.addNote(chosenNotationCode, notationExtra, 0, new PointF(this.anchorPoint.x, staff.staveY), -2, hiddenNotationCodes, null, addToChord, !AppState.isUndoRedo, true, true,
											hiddenRestPositions);
									if (addedNotation != null)
									{
										addedNotation.outOfRange = false;
									}
								} else if (chosenNotationCode == 500)
								{
									addedNotation = staff.addNote(chosenNotationCode, notationExtra, 0, new PointF(this.anchorPoint.x, staff.staveY), -2, hiddenNotationCodes, null, addToChord, !AppState.isUndoRedo, true, true,
											hiddenRestPositions);
								}
							} else
							{
								if (staff.instrument.isTransposing)
								{
									if (chosenNotationCode == 0)
									{
										addedNotation = staff.addNote(chosenNotationCode, notationExtra, offset, this.anchorPoint, -2, hiddenNotationCodes, null, addToChord, !AppState.isUndoRedo, true, true, hiddenRestPositions);
									} else if (chosenNotationCode == 500)
									{
										addedNotation = staff.addNote(chosenNotationCode, notationExtra, offset, new PointF(this.anchorPoint.x, staff.staveY), -2, hiddenNotationCodes, null, addToChord, !AppState.isUndoRedo, true, true,
												hiddenRestPositions);
									}
								} else if (chosenNotationCode == 0)
								{
									addedNotation = staff.addNote(chosenNotationCode, notationExtra, 0, this.anchorPoint, -2, hiddenNotationCodes, null, addToChord, !AppState.isUndoRedo, true, true, hiddenRestPositions);
								} else if (chosenNotationCode == 500)
								{
									addedNotation = staff.addNote(chosenNotationCode, notationExtra, 0, new PointF(this.anchorPoint.x, staff.staveY), -2, hiddenNotationCodes, null, addToChord, !AppState.isUndoRedo, true, true,
											hiddenRestPositions);
								}
								if (addedNotation != null)
								{
									addedNotation.outOfRange = outOfRange;
								}
							}
							if (chosenNotationCode == 0)
							{
								AppState.isNoteBeingAdded = false;
								// A note placed by the user sounds when note-entry audio is on.
								if (addedNotation != null && AppState.noteEntryAudioPlay && !AppState.isUndoRedo && !AppState.pasteInProgress)
								{
									ScoreAppUtil.playSoundByKey(addedNotation.fullName);
								}
							}
						}
						AppState.optionsView.redraw();
						// A replayed chord note works out completeBar again. It is true when the bar
						// is now exactly full and nothing follows the bar.
						if (addedNotation != null && addedNotation.kind == 0 && AppState.isUndoRedo && AppState.insertingIntoChord)
						{
							Notation previousBarLine = staff.getPreviousBarLine(offset, addedNotation.position.x);
							if (previousBarLine != null)
							{
								int beatsBefore = staff.sumDurationAt(offset, previousBarLine.position.x) - addedNotation.kind2;
								TimeSignature timeSignature = staff.getTimeSignatureAt(offset, addedNotation.position.x);
								if (timeSignature != null)
								{
									int barWidth = staff.getWidthForDuration(timeSignature);
									if (beatsBefore + addedNotation.kind2 == barWidth)
									{
										completeBar = staff.findNoteAfterInStaff(offset, previousBarLine.position.x) == null;
									}
								} else
								{
									Log.e("ScoreView",
											"addNotation() :: During undo/redo aPreviousTimeSignature was null. Fix!!!");
								}
							} else
							{
								Log.e("ScoreView",
										"addNotation() :: During undo/redo thePreviousBarLine was null. Fix!!!");
							}
						}
						// A complete bar makes staff.addAccidentalAfter run, except during paste.
						// During undo/redo outside chords, and for a selected added notation, it
						// runs only when no bar line follows, on the voice's notation when one is
						// found.
						if (completeBar && !AppState.pasteInProgress)
						{
							if (AppState.isUndoRedo && !AppState.insertingIntoChord)
							{
								Notation voiceNotation = staff.findNotationForVoice(addedNotation.voice);
								if (voiceNotation != null)
								{
									if (staff.getNextBarLine(addedNotation.voice, addedNotation.position.x) == null)
									{
										staff.addAccidentalAfter(staff, offset, voiceNotation);
									}
								} else if (staff.getNextBarLine(addedNotation.voice, addedNotation.position.x) == null)
								{
									staff.addAccidentalAfter(staff, offset, addedNotation);
								}
							} else if (addedNotation != null && addedNotation.selected2)
							{
								if (chosenNotationCode != 0 || ((Integer) notationExtra).intValue() <= 220110)
								{
									Notation voiceNotation = staff.findNotationForVoice(addedNotation.voice);
									if (voiceNotation != null)
									{
										if (staff.getNextBarLine(addedNotation.voice, addedNotation.position.x) == null)
										{
											staff.addAccidentalAfter(staff, offset, voiceNotation);
										}
									} else if (staff.getNextBarLine(addedNotation.voice, addedNotation.position.x) == null)
									{
										staff.addAccidentalAfter(staff, offset, addedNotation);
									}
								}
							} else
							{
								staff.addAccidentalAfter(staff, offset, addedNotation);
							}
						}
						staff.relinkNotes(addedNotation);
						if (addedNotation != null && !AppState.pasteInProgress && !AppState.isUndoRedo)
						{
							if (AppState.snapToTouch)
							{
								// Page layout centres the added notation on screen.
								ScoreActivity.sceneScroller.scrollToPosition((int) (addedNotation.pagePosition.x - AppState.screenRect.width() * 0.5F),
										(int) (addedNotation.pagePosition.y - AppState.screenRect.height() * 0.5F));
							} else
							{
								// Scrolls back 12 units divided by tupletDivisor, using integer
								// division. Example: tupletDivisor 5 gives 2 units, and any value
								// above 12 gives 0.
								ScoreActivity.sceneScroller.scrollToPosition((int) (addedNotation.position.x - (AppState.tupletDivisor > 0 ? Stave.unitSize * (12 / AppState.tupletDivisor) : Stave.unitSize * 12.0F)),
										ScoreActivity.sceneScroller.getScrollY());
							}
						}
					} else
					{
						Log.e("ScoreView", "addNotation() :: previousNotation was null. Fix!");
						addedNotation = null;
					}
				} else
				{
					// A failed replay sets undoRedoFailed, except for dynamics, key and time
					// signatures, whose paths end with canAdd false even when they succeed.
					if (AppState.isUndoRedo)
					{
						if (chosenNotationCode != 10800 && chosenNotationCode != 10100 && chosenNotationCode != 10200)
						{
							AppState.undoRedoFailed = true;
						} else
						{
							AppState.undoRedoFailed = false;
						}
					}
					addedNotation = null;
				}
			} else
			{
				addedNotation = null;
			}
		} else if (tryAgain)
		{
			// A note or rest without a usable extra is logged and reported with an error dialog.
			Log.e("ScoreView",
					"addNotation() :: tryAgain :: chosenNotationCode = " + chosenNotationCode + " :: chosenNotationExtra = " + notationExtra);
			ScoreAppUtil.showMessageDialog("There has been an internal error.", "Sorry but I couldn't calculate what to do. Please try again.",
					"Please accept my humble apologies.");
			addedNotation = null;
		} else
		{
			if (chosenNotationCode == 10310)
			{
				OptionsView.clearSelection2();
				AppState.optionsView.redraw();
			}
			String description = Notation.describeCode(chosenNotationCode, notationExtra);
			// The article follows the description's first letter: a vowel gives 'an', anything
			// else 'a'.
			ScoreAppUtil.showToast("Sorry but you cannot add a"
					+ (!description.substring(0, 1).equalsIgnoreCase("a") && !description.substring(0, 1).equalsIgnoreCase("e")
							&& !description.substring(0, 1).equalsIgnoreCase("i") && !description.substring(0, 1).equalsIgnoreCase("o")
							&& !description.substring(0, 1).equalsIgnoreCase("u") ? " " : "n ") + description
					+ " there. You might have tapped where I am not looking for taps. Please try again.", -1, true);
			addedNotation = null;
		}
		return addedNotation;
	}
	/** The form the undo/redo code calls addNotation2 by. */
	public Notation insertNotation(int staveIndex, int chosenNotationCode, Object notationExtra) { return addNotation2(staveIndex, chosenNotationCode, notationExtra); }

	/** Draws a key signature (its fifths, and the naturals or step code) at columnX/noteY or the note column. */
	/**
	 * Draws a key signature from (columnX, noteY), the stave's top line: first the naturals that
	 * cancel the key before it (steps holds that key's fifths, Integer.MAX_VALUE for none), then
	 * the sharps or flats of fifths, one unit apart, on the places that the stave's clef gives.
	 */
	private void drawMark(Canvas canvas, Paint paint, Stave stave, int fifths, int steps, boolean isSelected) {
		// Single-line staves show no key signature.
		if (stave.mode == 10) {
			return;
		}
		// Half-unit steps below the top line of a treble stave; bass, alto and tenor shift them.
		int[] sharps = {0, 3, -1, 2, 5, 1, 4};
		int[] flats = {4, 1, 5, 2, 6, 3, 7};
		// Clef shift in half-unit steps: modes 2 and 7 move everything two steps down, 3 one step
		// down, 4 one step up, others not at all.
		int shift = stave.mode == 2 || stave.mode == 7 ? 2 : stave.mode == 3 ? 1 : stave.mode == 4 ? -1 : 0;
		// The colour is set here, so no earlier paint state matters.
		paint.setColor(isSelected ? Settings.selectedColor : Settings.defaultColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(Stave.unitSize * 4f);
		// Marks start half a unit after columnX and advance one unit each.
		float markX = columnX + Stave.unitSize * 0.5f;
		if (steps != Integer.MAX_VALUE) {
			// A key of the other kind is cancelled whole, one of the same kind only past the new one.
			for (int i = steps * fifths < 0 ? 0 : Math.abs(fifths); i < Math.abs(steps); i++) {
				// Example: old key -3 and new key 2 differ in sign, so three naturals are drawn at
				// flat steps 4, 1 and 5; old 4 and new 2 cancel only i = 2 and 3, at sharp steps
				// -1 and 2.
				canvas.drawText("\ue261", markX, noteY + ((steps > 0 ? sharps : flats)[i] + shift) * Stave.unitSize * 0.5f, paint);
				markX += Stave.unitSize;
			}
		}
		for (int i = 0; i < Math.abs(fifths); i++) {
			// Example: noteY 200 and unitSize 20 put two sharps on a treble stave at 200 and 230;
			// a bass stave (shift 2) moves them to 220 and 250.
			canvas.drawText(fifths > 0 ? "\ue262" : "\ue260", markX, noteY + ((fifths > 0 ? sharps : flats)[i] + shift) * Stave.unitSize * 0.5f, paint);
			markX += Stave.unitSize;
		}
	}

	// Flags for gestures
	private boolean longPressHandled = false, selectable = true, scrolling = false;

	// These are for selecting items to be highlighted
	private Rect selectionRect = new Rect();
	/**
	 * Last notation a long press hit; its highlight is toggled.
	 */
	private Notation selectedNotation = null;

	// For adding notations
	public static int notationType = -1;
	/**
	 * With notationType above (the pending code, -1 for none), the extra that onSingleTapUp passes
	 * to addNotation2 before deciding whether both stay armed.
	 */
	public static Object notationValue = null;

	public ArrayList<Integer> indexList = new ArrayList<Integer>();

	/**
	 * Receives the gestures GestureHelper detects for this view.
	 */
	class GestureHandler implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

		private GestureHandler() {
		}

		@Override
		public boolean onDown(MotionEvent event) {
			// A new gesture starts: only the long press of this gesture keeps its tap from counting.
			longPressHandled = false;
			// Returning true from onDown is needed, or the detector drops the rest of the gesture.
			// A new touch is a new gesture: only the long press it may become ignores its tap.
			longPressHandled = false;
			scrolling = false;
			return true;
		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// Taps are ignored once a long press has been handled
			if (longPressHandled == false) {
				// Detect where the user has touched relative to the scores
				// bounds then perform associated action
				score = Score.getInstance();
				// Tap point in view coordinates; endPoint shares this PointF.
				anchorPoint = new PointF(event.getX(), event.getY());
				endPoint = anchorPoint;

				// Resolve page coordinates
				if (AppState.scoreAsPages) {
					// Page layout converts it to the page's coordinates with pageTolerance; the
					// result may be null.
					anchorPoint = Score.convertPagePoint(Score.getInstance().pages
							.get(Score.currentPageNumber), anchorPoint,
							AppState.pageTolerance, false);
				}

				// Null, negative x or exactly (0, 0) counts as no usable spot.
				if (anchorPoint != null && !(anchorPoint.x < 0)
						&& !(anchorPoint.x == 0 && anchorPoint.y == 0)) {

					/** Record what stave number we're currently on **/
					TreeSet<Integer> staves = new TreeSet<Integer>(
							score.staves.keySet());
					// Stave keys in ascending order; the first stave whose range (topY, bottomY]
					// holds the y is stored in Score.selectedBarNumber, and no match keeps its
					// previous value.
					Iterator<Integer> iterator = staves.iterator();
					while (iterator.hasNext()) {
						int currentStave = iterator.next();
						if (score.staves.get(currentStave).topY < anchorPoint.y
								&& anchorPoint.y <= score.staves.get(currentStave).bottomY) {
							Score.selectedBarNumber = currentStave;
							break;
						}
					}

					/** Add notation to the score **/
					if (notationType > -1) {
						boolean addNotation = true;

						// Anything other than a key signature pending under this
						// type is dropped and the selection cleared
						if (notationType == 10100 && notationValue != null
								&& !notationValue.getClass().equals(KeySignature.class)) {
							// A key-signature code with a value of another class disarms the tool
							// and clears the pending state.
							addNotation = false;
							notationType = -1;
							notationValue = null;
							AppState.pendingType = -1;
							AppState.pendingValue = null;
							AppState.pendingStave = null;
							AppState.pendingActive = false;
							OptionsView.clearSelection2();
							AppState.optionsView.invalidate();
						}

						Notation added = null;
						if (addNotation) {
							added = addNotation2(Score.selectedBarNumber, notationType, notationValue);
						}

						// Only these types and values stay pending after being placed. The 0, 500
						// and 10800 cases keep it pending so repeated taps keep adding; 10981 stays
						// armed only when its paste could not start, and the lit tool stays pending
						// for the tap after the paste. A
						// type 0 value of exactly 220110 matches neither this test nor the next,
						// so it falls through and clears the pending state.
						if (((notationType == 0 && notationValue != null && (Integer) notationValue < 220110)
								|| notationType == 500
								|| notationType == 10800 || notationType == 10981)
								&& addNotation) {
							// Keep the notation pending
							AppState.pendingType = notationType == 10981 ? AppState.pendingType : notationType;
							// A paste (10981) leaves the pending tool as it was.
							AppState.pendingValue = notationType == 10981 ? AppState.pendingValue : notationValue;
						} else if ((notationType == 0 && notationValue != null && (Integer) notationValue > 220110)
								|| !addNotation) {
							// A placed tuplet note arms the next note of its tuplet; after the
							// last one, the first note of a new tuplet of the same kind.
							if (added != null) {
								// valueKeys[3] is the note's position and valueKeys[0] the
								// tuplet's size. Before the last note 10 is added to the code;
								// after it the group id is stripped and 10 * (position - 1) taken
								// off before rebuilding. Example: position 3 of 3 takes off 20.
								HashMap<String, Integer> tuplet = TupletHelper.getTupletValues2((Integer) notationValue);
								int position = tuplet.get(TupletHelper.valueKeys[3]);
								notationValue = position < tuplet.get(TupletHelper.valueKeys[0]) ? (Integer) notationValue + 10
										: TupletHelper.buildTupletNotation(TupletHelper.stripTupletGroupId((Integer) notationValue) - 10 * (position - 1));
								AppState.pendingValue = notationValue;
							}
						} else {
							// Every other code is placed once and disarms the tool.
							notationType = -1;
							notationValue = null;
							// Clear pending value
							AppState.pendingType = -1;
							AppState.pendingValue = null;
							AppState.pendingStave = null;
							AppState.pendingActive = false;
						}

					}

				} else {
					ScoreAppUtil
							.showToast(
									"You touched where I could not do anything. Please try again.",
									-1, false);
				}
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			scrolling = true;
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			// Long press point in view coordinates, not converted here.
			anchorPoint = new PointF(event.getX(), event.getY());
			selectable = true;

			if (AppState.scoreAsPages) {
				Page page = Score.getInstance().pages.get(Score.currentPageNumber);

				// Touches outside the page bounds select nothing
				if (!Page.getPageBounds(page).contains(anchorPoint.x, anchorPoint.y)) {
					// Presses outside the page bounds select nothing.
					selectable = false;
				}

				// If stave not selectable don't do anything
				if (selectable) {
					// Selectable group number
					int groupNumber = Page.staveGroupNumberAtY(page, anchorPoint.y);
					// The stave group and stave under the press decide the clef and key zones.
					Stave st = Score.staveAtY(page, anchorPoint.y);

					// Determine bounds of the opening clef and key signature
					// of the stave
					if ((groupNumber >= 1) && (st != null)
							&& (page.staveGroupDetails.get(groupNumber).get(st.selectedIndex) != null)) {
						// leftX ends the margin and clef area; rightX ends the opening key
						// signature, from entry 8 plus barlineSpacing, less 1.5 units.
						float leftX = Score.leftMargin + Score.selectionWidth;
						float rightX = (Float) page.staveGroupDetails.get(groupNumber).get(st.selectedIndex).get(8)
								+ (Notation.barlineSpacing + leftX)
								- (Stave.unitSize * 1.5f);

						// Clef
						if (Score.leftMargin < anchorPoint.x
								&& anchorPoint.x < rightX
								&& (Float) page.staveGroupDetails.get(groupNumber).get(st.selectedIndex).get(1)
								- Stave.unitSize < anchorPoint.y
								&& anchorPoint.y < (Float) page.staveGroupDetails.get(groupNumber).get(st.selectedIndex).get(1)
								+ (Stave.unitSize * 5)) {

							// If in the preserve zone
							if (Score.leftMargin < anchorPoint.x
									&& anchorPoint.x < Score.leftMargin
									+ Score.selectionWidth
									+ Notation.barlineSpacing) {
								// From one unit above the top line down to five units below it,
								// the clef zone and the key zone are not selectable in page
								// layout.
								selectable = false;
								ScoreAppUtil
										.showToast(
												"In page view the opening clef of each stave is not selectable. Please try again.",
												-1, false);
							} else if (Score.leftMargin + Score.selectionWidth
									+ Notation.barlineSpacing <= anchorPoint.x
									&& anchorPoint.x < rightX) {
								selectable = false;
								ScoreAppUtil
										.showToast(
												"In page view the opening key signature of each stave is not selectable. If you want to delete a key signature change then swap to the \"Continuous View\" and then delete it.",
												-1, true);
							}
						} else if (Score.leftMargin <= anchorPoint.x
								&& anchorPoint.x < rightX - Stave.unitSize
								&& (Float) page.staveGroupDetails.get(groupNumber).get(st.selectedIndex).get(1)
								- Stave.unitSize < anchorPoint.y
								&& anchorPoint.y < (Float) page.staveGroupDetails.get(groupNumber).get(st.selectedIndex).get(1)
								+ (Stave.unitSize * 5)) {
							// Nothing is done here
						}
					} else {
						selectable = false;
					}
				}
			}

			// Select or highlight a notation of any type (Clef, key, note etc
			// in red)
			if (selectable && !scrolling) {

				// findNotationAt receives the raw press point.
				selectedNotation = Score.findNotationAt(anchorPoint);

				if (selectedNotation != null
						&& (selectedNotation.kind == 10000 || selectedNotation.kind == 10200)) {
					// If a Clef or a Time signature is clicked
					if (selectedNotation.kind == 10000) {
						ScoreAppUtil.showToast(
								"Clefs cannot be selected in this version of "
										+ AppState.appName + ".", -1, false);
					} else if (selectedNotation.kind == 10200) {
						ScoreAppUtil
								.showToast(
										"Time signatures cannot be selected in this version of "
												+ AppState.appName + ".", -1,
										false);
					}
				} else {
					// If Notation has not been found within the score, do
					// special checks on opening clef
					if (selectedNotation == null && AppState.scoreAsPages) {
						// With no hit in page layout, a press between five and one units above the
						// stave's top line, left of rightX less one unit, takes what
						// s.findChordNoteBeforeAnyStaff(Float.MAX_VALUE) returns.
						Page page = Score.getInstance().pages
								.get(Score.currentPageNumber);
						int sgNumber = Page.staveGroupNumberAtY(page, anchorPoint.y);

						if (sgNumber >= 1) {
							Stave s = Score.staveAtY(Score.getInstance().pages
									.get(Score.currentPageNumber), anchorPoint.y);

							// If a valid stave is selected
							if (s != null) {
								if (page.staveGroupDetails.get(sgNumber).get(
										s.selectedIndex) != null) {
									float leftX = Score.leftMargin
											+ Score.selectionWidth;
									float rightX = (Float) page.staveGroupDetails.get(sgNumber)
											.get(s.selectedIndex)
											.get(8)
											+ (Notation.barlineSpacing + leftX)
											- (Stave.unitSize * 1.5f);

									// If on the opening clef
									if (Score.leftMargin <= anchorPoint.x
											&& anchorPoint.x < rightX - Stave.unitSize
											&& (Float) page.staveGroupDetails
													.get(sgNumber).get(
															s.selectedIndex)
													.get(1) - Stave.unitSize > anchorPoint.y
											&& anchorPoint.y > (Float) page.staveGroupDetails
													.get(sgNumber).get(
															s.selectedIndex)
													.get(1)
													- (Stave.unitSize * 5)) {
										// Take the first notation of the stave
										selectedNotation = s
												.findChordNoteBeforeAnyStaff(Float.MAX_VALUE);
									}
								}
							}
						}
					}

					// If Notation has been found within the score, emphasize it
					if (selectedNotation != null) {

						// Re-calculate stave because of clef above
						if (AppState.scoreAsPages) {
							Stave s = Score.staveAtY(Score.getInstance().pages
									.get(Score.currentPageNumber), anchorPoint.y);
							// Converts the press with the notation's voice; null, (0, 0), -1 and
							// -2 results mean no mapped stave there.
							PointF pf = Score.convertPagePoint(Score.getInstance().pages
									.get(Score.currentPageNumber), anchorPoint, selectedNotation.voice,
									true);

							// Only focus on if there is a mapped stave on this
							// region
							if (pf != null && !(pf.x == 0 && pf.y == 0)
									&& pf.x != -1 && pf.x != -2) {
								// A press toggles: any of the three flags set clears all three,
								// none set sets visible. On multi-layer staves key signatures
								// (10100) and stave names (10600) at the same point in the other
								// layers follow.
								if (selectedNotation.visible || selectedNotation.selected2 || selectedNotation.hidden) {
									// Clear the highlight
									selectedNotation.visible = false;
									selectedNotation.selected2 = false;
									selectedNotation.hidden = false;

									// Clear the matching notations of the page
									// as well
									if (selectedNotation.kind == 10100 && s.instrument.isTransposing) {
										for (int co = 0; co < s.voiceCount; co++) {
											for (Notation other : Score
													.getInstance().pages
													.get(Score.currentPageNumber).notations) {
												if (other != null
														&& other.kind == 10100
														&& other.bounds != null
														&& other.bounds
																.contains(
																		pf.x,
																		pf.y)) {
													other.visible = false;
													other.selected2 = false;
													other.hidden = false;
												}
											}
										}
									}

									// Clear the matching notations of every
									// voice as well
									if (selectedNotation.kind == 10600 && s.instrument.isTransposing) {
										for (int co = 0; co < s.voiceCount; co++) {
											for (Notation other : s.bars
													.get(co).values()) {
												if (other != null
														&& other.kind == 10600
														&& other.bounds != null
														&& other.bounds
																.contains(
																		pf.x,
																		pf.y)) {
													other.visible = false;
													other.selected2 = false;
													other.hidden = false;
												}
											}
										}
									}

									// Page.pageNumbers holds stave indices with a highlighted
									// name, which drawStaves2 greys.
									if (selectedNotation.kind == 10600) {
										if (Page.pageNumbers.contains(s.selectedIndex)) {
											Page.pageNumbers.remove((Integer) s.selectedIndex);
										}
									}

								} else {

									// Highlight the notation
									selectedNotation.visible = true;

									// Highlight the first matching notation of
									// every other voice as well
									if (selectedNotation.kind == 10100 && s.instrument.isTransposing) {
										for (int co = 0; co < s.voiceCount; co++) {
											if (co != selectedNotation.voice) {
												for (Notation other : s.bars
														.get(co).values()) {
													if (other != null
															&& other.kind == 10100
															&& other.bounds != null
															&& other.bounds
																	.contains(
																			pf.x,
																			pf.y)) {
														other.visible = true;
														break;
													}
												}
											}
										}
									}

									if (selectedNotation.kind == 10600 && s.instrument.isTransposing) {
										for (int co = 0; co < s.voiceCount; co++) {
											if (co != selectedNotation.voice) {
												for (Notation other : s.bars
														.get(co).values()) {
													if (other != null
															&& other.kind == 10600
															&& other.bounds != null
															&& other.bounds
																	.contains(
																			pf.x,
																			pf.y)) {
														other.visible = true;
														break;
													}
												}
											}
										}
									}

									if (selectedNotation.kind == 10600) {
										if (!Page.pageNumbers.contains(s.selectedIndex)) {
											Page.pageNumbers.add(s.selectedIndex);
										}
									}

								}
							}
						} else {

							// Re-calculate stave because of clef above
							Stave s = score.findStaveAtY(anchorPoint.y);

							// Continuous layout toggles the same way, testing the other layers'
							// bounds against the raw press point.
							if (selectedNotation.visible || selectedNotation.selected2 || selectedNotation.hidden) {
								// Clear the highlight
								selectedNotation.visible = false;
								selectedNotation.selected2 = false;
								selectedNotation.hidden = false;

								// Clear the matching notations of every voice
								// as well
								if (selectedNotation.kind == 10100 && s.instrument.isTransposing) {
									for (int co = 0; co < s.voiceCount; co++) {
										for (Notation other : s.bars.get(co)
												.values()) {
											if (other != null
													&& other.kind == 10100
													&& other.bounds != null
													&& other.bounds
															.contains(
																	anchorPoint.x,
																	anchorPoint.y)) {
												other.visible = false;
												other.selected2 = false;
												other.hidden = false;
											}
										}
									}
								}

								if (selectedNotation.kind == 10600 && s.instrument.isTransposing) {
									for (int co = 0; co < s.voiceCount; co++) {
										for (Notation other : s.bars.get(co)
												.values()) {
											if (other != null
													&& other.kind == 10600
													&& other.bounds != null
													&& other.bounds
															.contains(
																	anchorPoint.x,
																	anchorPoint.y)) {
												other.visible = false;
												other.selected2 = false;
												other.hidden = false;
											}
										}
									}
								}

							} else {

								// Highlight the notation
								selectedNotation.visible = true;

								// Highlight the first matching notation of
								// every other voice as well
								if (selectedNotation.kind == 10100 && s.instrument.isTransposing) {
									for (int co = 0; co < s.voiceCount; co++) {
										if (co != selectedNotation.voice) {
											for (Notation other : s.bars.get(co)
													.values()) {
												if (other != null
														&& other.kind == 10100
														&& other.bounds != null
														&& other.bounds
																.contains(
																		anchorPoint.x,
																		anchorPoint.y)) {
													other.visible = true;
													break;
												}
											}
										}
									}
								}

								if (selectedNotation.kind == 10600 && s.instrument.isTransposing) {
									for (int co = 0; co < s.voiceCount; co++) {
										if (co != selectedNotation.voice) {
											for (Notation other : s.bars.get(co)
													.values()) {
												if (other != null
														&& other.kind == 10600
														&& other.bounds != null
														&& other.bounds
																.contains(
																		anchorPoint.x,
																		anchorPoint.y)) {
													other.visible = true;
													break;
												}
											}
										}
									}
								}
							}
						}
					}

				}

			}

			// Marks the press as handled so onSingleTapUp ignores the tap that ends it.
			longPressHandled = true;
			scrolling = false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Flings are consumed without action.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {

			// Double tap on the score to put away the options window

			// Also double tap to show the options interface if is it hidden

			if (AppState.optionsView.enabled == false) {
				// Showing: the options view becomes visible and, once posted, its scroller returns
				// to the saved position.
				Analytics.trackEvent("ScoreView", "Show OptionsView", "double tap");
				// Show OptionsView
				AppState.optionsView.setVisibility(View.VISIBLE);
				// post runs the scroll on a later pass of the UI thread's queue, after the
				// visibility change.
				AppState.optionsView.post(new Runnable() {
					@Override
					public void run() {
						ScoreActivity activity = (ScoreActivity) AppState.currentActivity;
						// Scroll OptionsView to position
						ScoreActivity.optionsScroller.smoothScrollTo(
								AppState.optionsView.scrollPosition, 50);
					}
				});
				AppState.optionsView.enabled = true;
			} else {
				Analytics.trackEvent("ScoreView", "Hide OptionsView", "double tap");
				// Store OptionsView scroll position
				OptionsView view = AppState.optionsView;
				ScoreActivity activity = (ScoreActivity) AppState.currentActivity;
				// Hiding saves the scroll position for the next show and tells the user how to
				// bring the options back.
				view.scrollPosition = ScoreActivity.optionsScroller
						.getScrollX();

				// Hide OptionsView
				AppState.optionsView.setVisibility(View.GONE);
				AppState.optionsView.enabled = false;

				// Create dialog to tell users how to redisplay the hidden
				// options
				ScoreAppUtil
						.showMessageDialog(
								"The \"Options\" have been hidden.",
								"Double tapping on your score hides the \"Options\". To display the \"Options\" again please double tap on your score.",
								null);
			}

			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			return true;
		}

	}
	private float offset = 0;
	private HashMap<String, Integer> valueMap = null;

	/**
	 * Snaps a y on a stave: single-line staves return staveY, others s.nearestYKey(y).
	 */
	protected static float snapToGrid(Stave s, float y) {
		float g = 0;

		if (s.mode == 10) {
			g = s.staveY;
		} else {
			// Round to the nearest half unit grid point
			float n = y % (Stave.unitSize * 0.5f);
			g = (y - n) / (Stave.unitSize * 0.5f);
			if (n >= Stave.unitSize * 0.25f) {
				g++;
			}
			g *= Stave.unitSize * 0.5f;
		}

		// Other staves snap to the nearest key position
		if (s.mode != 10) {
			float t = s.nearestYKey(y);
			return t;
		}

		return g;
	}
	
}
