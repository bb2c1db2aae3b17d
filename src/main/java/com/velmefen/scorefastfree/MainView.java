/*
 * Draws an animated start screen on a SurfaceView and turns taps on its three buttons into
 * activity launches. The constructor fixes the whole layout once, in landscape orientation, and
 * surfaceCreated starts a DrawThread that calls onDraw about every 24 ms. Each frame paints the
 * bars and buttons, slides the title in one letter at a time and then, through the fall-through
 * switch on noteIndex, reveals one more piece of a sample score per frame. A tap, taken on
 * ACTION_UP, raises a pressed flag for 200 ms, stops the draw thread and starts the matching
 * activity; onDraw paints nothing once the thread's running flag is false.
 */
package com.velmefen.scorefastfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.Notation;
import unnamed.Score;
import unnamed.ScoreAppUtil;
import unnamed.Settings;

/**
 * The view is its own surface callback, so the draw thread's lifetime follows the surface: it is
 * created in surfaceCreated and stopped and joined in surfaceDestroyed.
 */
public class MainView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Replaced by a fresh thread on each surfaceCreated call, since a Java Thread cannot be
	 * started twice; onDraw and handleTap both dereference it, so a surface must exist before the
	 * first frame or tap.
	 */
	DrawThread drawThread;
	/**
	 * Written only by the draw thread's run loop, which uses them with lastFrameTime to pace
	 * frames.
	 */
	long frameStartTime;
	long frameElapsed;
	
	/**
	 * Read from the shared Settings screen rectangle; the constructor may swap these two so that
	 * viewWidth holds the longer side.
	 */
	int viewWidth = (int) Settings.screenRect.width();
	int viewHeight = (int) Settings.screenRect.height();
	
	Paint notePaint = new Paint();
	Paint buttonPaint = new Paint();
	Paint scorePaint = new Paint();
	Paint versionPaint = new Paint();
	Paint iconPaint = new Paint();
	
	/**
	 * Each flag is true only during the 200 ms press window in handleTap; while it is true, onDraw
	 * draws that button's label 1.2 times wider.
	 */
	boolean newScorePressed = false;
	boolean openScorePressed = false;
	boolean proPressed = false;
	
	/**
	 * Set in the constructor to a third of the height of the measured word "Help"; adding it to a
	 * button's centerY drops the baseline so the label looks vertically centred.
	 */
	float textOffset = 0;
	int backgroundColor = Color.BLACK;
	int buttonColor = -2132991;
	int buttonTextColor = Color.WHITE;
	int noteColor = -2132991;
	
	float buttonRadiusX = 15;
	float buttonRadiusY = 20;
	
	/**
	 * Does double duty: while the title scrolls it is the index of the moving letter, which equals
	 * the count of letters already in place; once scrollDone is set, onDraw adds one per frame and
	 * the switch uses it to choose how much of the score to draw.
	 */
	int noteIndex = 0;
	/**
	 * Holds the moving letter's index for the rest of the frame, because noteIndex may already be
	 * incremented before that letter is drawn.
	 */
	int drawnIndex = 0;
	/**
	 * Pixels a title letter moves per frame. It is computed in the field initializer, before the
	 * constructor's swap, so it uses the width as read from Settings. Example: unitSize 20 and
	 * width 1280 give 1.5 * 20 * (0.00125 * 1280) = 48 px, about 2000 px per second at the 24 ms
	 * frame interval.
	 */
	float noteStep = 1.5f * Settings.unitSize * (0.00125f * viewWidth);
	
	// for staff:
	float centerX;
	float versionY;
	float arcStartX;
	float arcStartY;
	/**
	 * Distances used to build the two sharp signs in the switch's case 10; all are fractions of
	 * unit, so they shrink with it when the constructor scales unit down.
	 */
	float ledgerOffsetA, ledgerOffsetB, ledgerOffsetC;
	float ledgerOffsetD, ledgerOffsetE, ledgerOffsetF;
	float ledgerWidthA;
	float ledgerOffsetG, ledgerOffsetH, ledgerOffsetI, ledgerOffsetJ;
	float adagioWidth;
	/**
	 * Baseline of the title letters, 2.25 units down, inside the top bar of height 3.25 units; it
	 * uses the unscaled unitSize, so staff scaling does not move it.
	 */
	float staffY = 2.25f * Settings.unitSize;
	/**
	 * Set once, in the frame where the last title letter lands; from then on onDraw stops moving
	 * letters and advances noteIndex every frame instead.
	 */
	boolean scrollDone = false;
	/**
	 * Stays 1 unless the staff area is shorter than 16 units, in which case the constructor sets
	 * it below 1 and multiplies unit by it.
	 */
	float scale = 1.0f;
	/**
	 * Size step for the whole score drawing; starts as Settings.unitSize and can only be reduced,
	 * by scale, in the constructor.
	 */
	float unit = Settings.unitSize;
	
	// for path
	Path arcPath = new Path();
	
	boolean readyFlag = false;
	long lastUpdate = 0;
	long startTime = 0;
	long lastFrameTime = 0;
	/**
	 * Minimum time between frame starts in the draw loop, 1000 / 24 ≈ 41.67 frames per second; a
	 * frame that runs longer is followed by no sleep at all.
	 */
	long frameIntervalMs = 24;
	
	// buttons
	RectF topBar;
	RectF bottomBar;
	RectF newScoreButton;
	RectF openScoreButton;
	RectF proButton;
	/**
	 * Measured from the padded " Open Score " and used as one reference width and height for
	 * placing labels, icons and the pro image in all three buttons, whatever text each button
	 * shows.
	 */
	Rect textBounds;

	// other
	Context context;
	float minHeight = 40;
	
	// -- note list  ---------------------------------------------------------
	ArrayList<String> noteNames;
	/**
	 * One entry per title letter: starts off-screen to the right and is lowered by noteStep in
	 * onDraw until it is at or left of the matching noteTargetX entry.
	 */
	ArrayList<Float> noteStartX;
	/**
	 * Final x of each title letter: the centred title's left edge plus the measured width of the
	 * letters before it, so the letters line up as if the whole name were drawn at once.
	 */
	ArrayList<Float> noteTargetX;
	float titleWidth;
	float titleX;
	int tempIndex = 0;
	int auxIndex = 0;
	
	// -- staff and notes ----------------------------------------------------
	//  staff
	RectF staffRect;
	/**
	 * Y of the top staff line; the other four lines lie 1 to 4 units below it, since screen y
	 * grows downward.
	 */
	float staffBaseY;
	float staffLeft;
	float staffRight;
	float noteHeadWidth;
	//  steps and misc
	float stemLength;
	float noteWidth;
	float noteHeight;

	// -- staff lines --------------------------------------------------------
	float strokeThin;
	float strokeMedium;
	float strokeThick;
	float strokeBold;
	
	
	/**
	 * Computes every rectangle, paint and staff measure once; surfaceChanged does nothing, so
	 * later size changes keep this layout.
	 */
	public MainView(Context context, AttributeSet attrs) {
		super(context);
		this.context = context;
		
		// The screen is laid out for landscape, so a portrait Settings.screenRect is turned around
		// here; field initialisers that used viewWidth, such as noteStep, have already run with
		// the unswapped values.
		if (viewHeight > viewWidth) {
			// make sure the width is the longer side
			int temp = viewWidth;
			viewWidth = viewHeight;
			viewHeight = temp;
		}
		
		// Horizontal centre for the version text; versionY puts its baseline 7.28 units above the
		// bottom, under the buttons and inside the bottom bar that starts 12.12 units up.
		centerX = viewWidth * 0.5f;
		versionY = viewHeight - 7.28f * Settings.unitSize;
		// These replace the values given in the field declarations, so these are the colours
		// onDraw and the paints below actually use for buttons, title and version text.
		buttonColor   = -16737997;
		noteColor     = -16737997;
		
		// buttonPaint
		buttonPaint.setAlpha(255);
		buttonPaint.setAntiAlias(true);
		buttonPaint.setDither(false);
		buttonPaint.setTypeface(Settings.textTypeface);
		buttonPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		buttonPaint.setTextSize(Settings.unitSize * 1.5f);
		buttonPaint.setTextAlign(Paint.Align.CENTER);
		Rect temp = new Rect();
		// The bounds of this sample word serve only to derive textOffset; buttonPaint with the
		// same size and typeface draws the real labels.
		buttonPaint.getTextBounds("Help", 0, 4 , temp);
		textOffset = temp.height() * 0.33f;
		
		// notePaint
		notePaint.setAlpha(255);
		notePaint.setAntiAlias(true);
		notePaint.setDither(false);
		notePaint.setTypeface(Settings.titleTypeface);
		notePaint.setStyle(Paint.Style.FILL);
		notePaint.setTextSize(Settings.unitSize * 2.5f);
		notePaint.setTextAlign(Paint.Align.CENTER);
		notePaint.setColor(noteColor);
		// The emboss filter with light direction (1,1,1) gives the title letters a raised look;
		// versionPaint gets the same filter below.
		notePaint.setMaskFilter(new EmbossMaskFilter(new float[] {1,1,1}, 0.8f, 10f, 18.2f));
		
		// scorePaint.
		scorePaint.setAlpha(255);
		scorePaint.setAntiAlias(true);
		scorePaint.setDither(false);
		scorePaint.setTypeface(Settings.textTypeface);
		scorePaint.setStrokeWidth(Notation.defaultStrokeWidth);
		scorePaint.setStyle(Paint.Style.FILL);
		scorePaint.setTextSize(Settings.unitSize * 1.5f);
		scorePaint.setTextAlign(Paint.Align.CENTER);
		scorePaint.setColor(Color.BLACK);
	
		// versionPaint
		versionPaint.setAlpha(255);
		versionPaint.setAntiAlias(true);
		versionPaint.setDither(false);
		versionPaint.setTypeface(Settings.titleTypeface);
		versionPaint.setStyle(Paint.Style.FILL);
		versionPaint.setTextSize(Settings.unitSize * 1.5f);
		versionPaint.setTextAlign(Paint.Align.CENTER);
		versionPaint.setColor(noteColor);
		versionPaint.setMaskFilter(new EmbossMaskFilter(new float[] {1,1,1}, 0.8f, 10f, 18.2f));
		
		// iconPaint
		iconPaint.setAlpha(255);
		iconPaint.setAntiAlias(true);
		iconPaint.setDither(false);
		iconPaint.setTypeface(Settings.iconTypeface);
		iconPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		iconPaint.setColor(buttonTextColor);
		iconPaint.setTextSize(Settings.unitSize * 1.5f);
		iconPaint.setTextAlign(Paint.Align.CENTER);
		
		// textBounds
		textBounds = new Rect();
		// Twelve characters is the whole padded string, so the bounds include both surrounding
		// spaces.
		buttonPaint.getTextBounds(" Open Score ", 0, 12 , textBounds);
		
		// topBar
		topBar = new RectF(0,0, viewWidth, 3.25f * Settings.unitSize);
		
		// bottomBar
		bottomBar = new RectF(0, viewHeight - 12.12f * Settings.unitSize, viewWidth, viewHeight);
		
		// newScoreButton
		newScoreButton = new RectF(
				viewWidth - 0.96f * viewWidth, 
				viewHeight - 11.16f * Settings.unitSize, 
				viewWidth - 0.68f * viewWidth, 
				viewHeight - 8.76f * Settings.unitSize);
		
		// openScoreButton
		openScoreButton = new RectF(
				viewWidth - 0.63f * viewWidth,
				viewHeight - 11.16f * Settings.unitSize,
				viewWidth - 0.37f * viewWidth,
				viewHeight - 8.76f * Settings.unitSize);
		
		// proButton
		proButton = new RectF(
				viewWidth - 0.32f * viewWidth, 
				viewHeight - 11.16f * Settings.unitSize, 
				viewWidth - 0.04f * viewWidth,
				viewHeight - 8.76f * Settings.unitSize);
		
		// noteNames
		noteNames = new ArrayList<String>();
		// One single-character string per character of Settings.appName; the three lists built
		// here share indices and all have appName's length.
		for (int i = 0; i < Settings.appName.length(); i++) {
			noteNames.add(Settings.appName.charAt(i) + "");
		}
		
		// noteStartX
		noteStartX = new ArrayList<Float>();
		for (int i = 0; i < Settings.appName.length(); i++) {
			// Every letter starts 3 units past the screen's right edge, so it enters from
			// off-screen.
			noteStartX.add(Settings.screenRect.right + 3.0f * Settings.unitSize);
		}

		// noteTargetX
		noteTargetX = new ArrayList<Float>();
		// Measured with notePaint, the paint that draws the letters, so targets match the drawn
		// glyph widths.
		titleWidth = notePaint.measureText(Settings.appName);
		titleX = Settings.screenRect.centerX() - 0.5f * titleWidth;
		// Example: for a name "AB", letter 0 targets titleX and letter 1 targets titleX plus the
		// width of "A".
		for (int i = 0; i < Settings.appName.length(); i++) {
			noteTargetX.add(titleX + notePaint.measureText(Settings.appName.substring(0, i)));
		}
		
		// 
		// -- staff ------------------------------------------------------------------------------------------
		// 
		// staffRect
		staffRect = new RectF(topBar.left, topBar.bottom, topBar.right, bottomBar.top);
		// unit
		if (staffRect.height() < unit * 16) {
			// Example: unitSize 20 and viewHeight 600 leave a staff area of 600 − 65 − 242.4 =
			// 292.6 px, below 16 units (320 px), so scale = 292.6 / 320 ≈ 0.914 and unit ≈ 18.3
			// px.
			scale = staffRect.height() / (unit * 16);
			unit = unit * scale;
		}		
		// staffBaseY
		staffBaseY = staffRect.top + 0.5f * staffRect.height();
		// Continuing the example, top 65 plus half of 292.6 gives 211.3, and one unit less leaves
		// staffBaseY ≈ 193.
		staffBaseY -= unit * 1;		// note : minor adjustment to move the staff up by one unit
		// staffLeft & staffRight
		staffLeft = unit * 50 > staffRect.width() ? Score.leftMargin : 0.5f * (staffRect.width() - unit * 50); 
		// The score is laid out on a 50-unit span. If it fits, staffLeft above centres it, width −
		// 2 * staffLeft equals 50 units up to rounding, and staffRight mirrors staffLeft: width
		// 1280 and unit 18.3 give a 915 px span, staffLeft ≈ 183 and staffRight ≈ 1097. If it does
		// not fit, staffLeft is Score.leftMargin and, for a margin that is not negative, the staff
		// runs to the right edge.
		staffRight = (unit * 50) > (staffRect.width() - 2 * staffLeft) ? staffRect.right : staffRect.right - staffLeft; 
		// notes and rests
		noteHeadWidth = unit * 0.90f;
		// sharp sign offsets
		ledgerOffsetA = unit * 0.6f;
		ledgerOffsetB = unit * 0.6f;
		ledgerOffsetC = unit * 0.7f;
		ledgerOffsetD = unit * 0.5f;
		ledgerOffsetE = unit * 0.3f;
		ledgerOffsetF = unit * 0.2f;
		ledgerWidthA = unit * 0.5f;
		ledgerOffsetG = unit * 0.25f;
		ledgerOffsetH = unit * 0.45f;
		ledgerOffsetI = unit * 0.45f;
		ledgerOffsetJ = unit * 0.25f;
		// steps and misc
		stemLength = unit * 3.5f - (unit / 7f);
		// With stemLength just above at 3.5 − 1/7 ≈ 3.36 units; onDraw draws heads as ovals 1.08 *
		// noteWidth across and noteHeight tall, and puts stems 0.5 * noteWidth from the head's
		// centre so they meet its edge.
		noteWidth  = unit * 1.25f;
		noteHeight = unit;
		// staff lines
		strokeThin = unit * 0.1f;
		strokeMedium = unit * 0.11f;
		strokeThick = unit * 0.15f;
		strokeBold = unit * 0.2f;
		// scorePaint keeps its state between frames, and the staff lines drawn after the switch
		// use whatever width the cases left, so this sets the width for the first frames.
		scorePaint.setStrokeWidth(strokeThin);

		// -- finish Main View ----------------------------------------------------------------------------------
		getHolder().addCallback(this);
		// With the callback registered just above, surfaceCreated is what starts the draw loop.
		setFocusable(true);
	}

	/**
	 * Synchronized on the view, so one handleTap, with its 200 ms sleep, completes before the next
	 * event is handled.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
	    // ACTION_DOWN and ACTION_MOVE are ignored; a tap counts where the finger is lifted, not
	    // where it first touched.
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_UP:
	        	handleTap(new PointF(event.getX(), event.getY()));
	            break;
	    }
	    // Returning true for ACTION_DOWN too is what makes Android deliver the rest of the
	    // gesture, including ACTION_UP, to this view.
	    return true;
	}

	/**
	 * The three rectangles do not overlap (x spans of 4–32 %, 37–63 % and 68–96 % of viewWidth in
	 * one vertical band), so at most one branch runs and a tap elsewhere does nothing. Each branch
	 * shows the press, stops the draw loop, logs the event and starts the next activity, in that
	 * order.
	 */
	private void handleTap(PointF point) {
		if (newScoreButton.contains(point.x, point.y)) {
			// Reset by the new and open paths; the pro path leaves it as it is.
			OptionsView.selectionCount = 0;
			
			// postInvalidate only requests a redraw; the visible change comes from the draw
			// thread, whose frames read newScorePressed during the sleep below.
			newScorePressed = true;
			postInvalidate((int)newScoreButton.left, (int)newScoreButton.top, (int)newScoreButton.right, (int)newScoreButton.bottom);
			
			// Runs on the main thread, which waits 200 ms while the draw thread keeps painting the
			// pressed state.
			try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
			
			newScorePressed = false;
			postInvalidate((int)newScoreButton.left, (int)newScoreButton.top, (int)newScoreButton.right, (int)newScoreButton.bottom);
			
			// With running false, the next onDraw call returns at once; the thread itself is only
			// joined later, in surfaceDestroyed.
			drawThread.setRunning(false);
			Analytics.trackEvent("MainView","New Score","tapped");
			// An empty file name and path plus NewScore set to true are the extras the next
			// activity receives for this path.
			Intent intent = new Intent((Activity)context, NewScoreActivity.class);
			intent.putExtra("com.velmefen.scorefastfree.SelectedFile", "");
			intent.putExtra("com.velmefen.scorefastfree.SelectedFilePath", "");
			intent.putExtra("com.velmefen.scorefastfree.NewScore", true);
			// After starting the activity and setting the slide animation, this branch finishes
			// the current activity, so it is removed from the back stack.
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
			
			((Activity) context).finish();
		}
		
		else if (openScoreButton.contains(point.x, point.y)) {
			OptionsView.selectionCount = 0;
			
			openScorePressed = true;
			postInvalidate((int)openScoreButton.left, (int)openScoreButton.top, (int)openScoreButton.right, (int)openScoreButton.bottom);
			
			try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
			
			openScorePressed = false;
			postInvalidate((int)openScoreButton.left, (int)openScoreButton.top, (int)openScoreButton.right, (int)openScoreButton.bottom);
			
			drawThread.setRunning(false);
			
			Analytics.trackEvent("MainView","Open Score","tapped");
			// Started for a result with request code 0 and, unlike the other two branches, without
			// finishing this activity, so the result returns here.
			Intent intent = new Intent((Activity)context, SelectMidiFile2Activity.class);
			intent.putExtra("com.velmefen.scorefastfree.FileSearchRoot", Settings.fileSearchRoot);
			((Activity)context).startActivityForResult(intent, 0);
			((Activity)context).overridePendingTransition(R.anim.slide_right,R.anim.slide_right);
		}
				
		else if (proButton.contains(point.x, point.y)) {
			proPressed = true;
			postInvalidate((int)proButton.left, (int)proButton.top, (int)proButton.right, (int)proButton.bottom);
			
			try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
			
			proPressed = false;
			postInvalidate((int)proButton.left, (int)proButton.top, (int)proButton.right, (int)proButton.bottom);
			
			// Same stop step as the other branches; this path leaves OptionsView.selectionCount
			// untouched.
			drawThread.setRunning(false);
			
			Analytics.trackEvent("MainView","Pro","tapped");
			// Opens the activity with no extras and then finishes this one.
			Intent intent = new Intent((Activity)context, ProAdActivity.class);
			context.startActivity(intent);
			((Activity) context).finish();
		}
	}
	
	/**
	 * Called directly by DrawThread.run with a canvas from lockCanvas, once per frame. Within a
	 * frame it paints background and bars, buttons, version text, title letters, score parts and
	 * the top staff line, then steps noteIndex.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// After any button tap running is false, so frames reaching here during the handover paint
		// nothing.
		if (!drawThread.isRunning()) {
			return;
		}
		
		// lockCanvas can return null when the surface is not available; the frame is then skipped.
		if (canvas == null) { return; }
		
		// -- background ---------------------------------------------------------------
		canvas.drawARGB(255, 255, 255, 255);
		// buttonPaint is shared by bars, button shapes, labels and the bitmap, so each block below
		// sets colour, text scale and shadow before drawing.
		buttonPaint.setColor(backgroundColor);
		canvas.drawRect(topBar, buttonPaint);
		canvas.drawRect(bottomBar, buttonPaint);
		
		// -- new score button ----------------------------------------------------------
		buttonPaint.setColor(buttonColor);
		canvas.drawRoundRect(newScoreButton, buttonRadiusX, buttonRadiusY, buttonPaint);
		buttonPaint.setColor(buttonTextColor);
		// Stretched to 1.2 times width while the button is pressed, normal width otherwise.
		buttonPaint.setTextScaleX(newScorePressed ? 1.2f : 1);
		// The shadow is switched on only for the label and cleared before the next rounded
		// rectangle, so button shapes are drawn without it.
		buttonPaint.setShadowLayer(2, 2, 2, R.color.color_dark_gray);
		iconPaint.setTextSize(Settings.unitSize * 1.4f);
		// The label sits right of centre by 15 % of the reference width, leaving room for the icon
		// drawn to its left.
		canvas.drawText(Settings.context.getString(R.string.new_score_button), newScoreButton.centerX() + 0.15f * textBounds.width(), newScoreButton.centerY() + textOffset, buttonPaint);
		canvas.drawText("\uf016", newScoreButton.centerX() - 0.50f * textBounds.width(), newScoreButton.centerY() + textOffset * 0.9f, iconPaint);

		// -- open button ---------------------------------------------------------------
		buttonPaint.setShadowLayer(0, 0, 0, R.color.color_black);
		buttonPaint.setColor(buttonColor);
		canvas.drawRoundRect(openScoreButton, buttonRadiusX, buttonRadiusY, buttonPaint);
		buttonPaint.setColor(buttonTextColor);
		buttonPaint.setTextScaleX(openScorePressed ? 1.2f : 1);
		buttonPaint.setShadowLayer(2, 2, 2, R.color.color_dark_gray);
		iconPaint.setTextSize(Settings.unitSize * 1.7f);
		canvas.drawText(Settings.context.getString(R.string.open_score_button),  openScoreButton.centerX() + 0.15f * textBounds.width(), openScoreButton.centerY() + textOffset, buttonPaint);
		canvas.drawText("\uf044",  openScoreButton.centerX() - 0.55f * textBounds.width(), openScoreButton.centerY() + textOffset + 0.08f * (textBounds.bottom - textBounds.top), iconPaint);

		// -- pro button ----------------------------------------------------------------
		buttonPaint.setShadowLayer(0, 0, 0, R.color.color_black);
		buttonPaint.setColor(buttonColor);
		canvas.drawRoundRect(proButton, buttonRadiusX, buttonRadiusY, buttonPaint);
		buttonPaint.setColor(buttonTextColor);
		buttonPaint.setTextScaleX(proPressed ? 1.2f : 1);
		buttonPaint.setShadowLayer(2, 2, 2, R.color.color_dark_gray);
		canvas.drawText(Settings.context.getString(R.string.pro_button),  proButton.centerX() + 0.10f * textBounds.width(), proButton.centerY() + textOffset, buttonPaint);
		
		// -- show pro icon -------------------------------------------------------------
		buttonPaint.setShadowLayer(0, 0, 0, R.color.color_black); 
		// The image is loaded and scaled to 1.8 units square inside every frame's draw call, then
		// placed left of and above the pro label's centre.
		canvas.drawBitmap(
				ScoreAppUtil.loadScaledBitmap("pro_icon.png", (int)(Settings.unitSize * 1.8f), (int)(Settings.unitSize * 1.8f) ,false), 
				proButton.centerX() - 0.4f * textBounds.width(), 
				proButton.centerY() - 0.65f * (textBounds.bottom - textBounds.top), 
				buttonPaint);
		
		// -- version -------------------------------------------------------------------
		canvas.drawText("Version 5.1", centerX, versionY, versionPaint);
		
		// -- name of app -----------------------------------------------------------------------------------

		for (int i = 0; i < noteNames.size(); i++) {
			// letters that finished scrolling are drawn at their target position
			if (noteStartX.get(i) <= noteTargetX.get(i)) {
				canvas.drawText(noteNames.get(i), noteTargetX.get(i), staffY, notePaint);
			}
		}
		
		// Reads the entries at noteIndex, so it needs at least one title letter; once scrollDone
		// is true this block is skipped and the loop above draws all letters.
		if (!scrollDone) {
			// Captured before a possible increment so the drawText below still draws this letter.
			drawnIndex = noteIndex;
			//  move the current letter left until it reaches its target
			if (noteStartX.get(noteIndex) > noteTargetX.get(noteIndex)) {
				// Example: a letter 100 px right of its target, with noteStep 48, is 52 px right
				// after one frame and 4 px after two; the third step overshoots by 44 px and is
				// snapped to the target below.
				noteStartX.set(noteIndex, noteStartX.get(noteIndex) - noteStep);
				
				// check if this letter just finished scrolling
				if (noteStartX.get(noteIndex) <= noteTargetX.get(noteIndex)) {
					// snap it into position, and then advance the current note if all of the letters are not yet drawn
					noteStartX.set(noteIndex, noteTargetX.get(noteIndex));
					// The snapped letter is still drawn this frame by the drawText below, through
					// drawnIndex, and from the next frame by the loop above.
					noteIndex++;
					
					// check if every letter is done scrolling
					if (noteIndex >= noteNames.size()) {
						// At the end of this same frame noteIndex starts rising by one per frame,
						// which reveals the score.
						scrollDone = true;
					}
				}
				// Draws the letter in flight, or the one that just arrived at its snapped
				// position.
				canvas.drawText(noteNames.get(drawnIndex), noteStartX.get(drawnIndex), staffY, notePaint);
			}
		}
		
		// -- score ---------------------------------------------------------------------------------------------
		// draw the various parts of the music score one at a time
		switch (noteIndex) {
		// No case breaks until case 1, so control falls from the matching case through every case
		// below it: noteIndex N draws everything listed at N and below. Example: N = 7 runs cases
		// 7 to 1, giving the first bar line, its number and the lower four staff lines. At 0
		// nothing is added, leaving just the top line drawn after the switch.
		case 0:
			break;
			
		// default stands before case 44 in the source, so any value above 44 adds this text and
		// then falls through everything else, keeping the score complete.
		default:
			scorePaint.setTextSize(unit * 1.5f);
			canvas.drawText("D",staffLeft + unit * 44, staffBaseY - unit * 3, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
			
		case 44:
			scorePaint.setTextSize(unit * 1.5f);
			canvas.drawText("Am",staffLeft + unit * 11, staffBaseY - unit * 3, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
			canvas.drawText("6",staffLeft + unit * 12.4f, staffBaseY - unit * 3.6f, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
			
		// Cases with no code of their own, such as 43, 42, 30 or 29, only add frames in which
		// nothing new appears.
		case 43:
			
		case 42:
			
		case 41:
			//ta
			scorePaint.setTextSize(unit * 1.5f);
			// Lyrics share a baseline 7.3 units below staffBaseY, about 3.3 units under the bottom
			// staff line; each case sets size 1.5 units and restores 1.0.
			canvas.drawText("ta",staffLeft + unit * 47, staffBaseY + unit * 7.3f, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
			
		case 40:
			//set -
			scorePaint.setTextSize(unit * 1.5f);
			canvas.drawText("set -",staffLeft + unit * 44, staffBaseY + unit * 7.3f, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
			
		case 39:
			//ca    -
			scorePaint.setTextSize(unit * 1.5f);
			canvas.drawText("ca     -",staffLeft + unit * 39, staffBaseY + unit * 7.3f, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
			
		case 38:
			//stra
			scorePaint.setTextSize(unit * 1.5f);
			canvas.drawText("stra",staffLeft + unit * 35, staffBaseY + unit * 7.3f, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
			
		case 37:
			//no -
			scorePaint.setTextSize(unit * 1.5f);
			canvas.drawText("no -",staffLeft + unit * 32, staffBaseY + unit * 7.3f, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
			
		case 36:
			//la
			scorePaint.setTextSize(unit * 1.5f);
			canvas.drawText("la",staffLeft + unit * 29, staffBaseY + unit * 7.3f, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
			
		case 35:
			//ri
			scorePaint.setTextSize(unit * 1.5f);
			canvas.drawText("ri",staffLeft + unit * 26, staffBaseY + unit * 7.3f, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
			
		case 34:
			//spi  -
			scorePaint.setTextSize(unit * 1.5f);
			canvas.drawText("spi  -",staffLeft + unit * 23.3f, staffBaseY + unit * 7.3f, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
			
		case 33:
			//so -
			scorePaint.setTextSize(unit * 1.5f);
			canvas.drawText("so -",staffLeft + unit * 20, staffBaseY + unit * 7.3f, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
		case 32:
			//la
			scorePaint.setTextSize(unit * 1.5f);
			canvas.drawText("la",staffLeft + unit * 17, staffBaseY + unit * 7.3f, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
			
		case 31:
			//Non
			scorePaint.setTextSize(unit * 1.5f);
			canvas.drawText("Non",staffLeft + unit * 14, staffBaseY + unit * 7.3f, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);
			
		case 30:
			
		case 29:
			
		case 28:
			// music glyph -----------------------------------------
			scorePaint.setTextSize(unit * 2.5f);
			canvas.drawText("\uE52D", staffLeft + unit * 14, staffBaseY + unit * 5.5f, scorePaint);
			scorePaint.setTextSize(unit * 1.0f);			
			
		case 27:

		case 26:

		case 25:
			// -- note ---------------------------------------------------------
			canvas.drawOval(
					new RectF(
						(staffLeft + unit * 47) - (noteWidth * 0.54f),   // left
						(staffBaseY + unit * 1) + (noteHeight * 0.5f),   // top (bottom is actually top)
						(staffLeft + unit * 47) + (noteWidth * 0.54f),   // right
						(staffBaseY + unit * 1) - (noteHeight * 0.5f)),  // bottom
					scorePaint);
			// Width is set after the oval because it matters only for the stem line drawn next.
			scorePaint.setStrokeWidth(strokeMedium);
			// note stem
			canvas.drawLine(
					(staffLeft + unit * 47) - (noteWidth * 0.5f), (staffBaseY + unit * 1),
					(staffLeft + unit * 47) - (noteWidth * 0.5f), (staffBaseY + unit * 1) + stemLength,
			scorePaint);
			
			
		case 24:
			// -- note ---------------------------------------------------------
			canvas.drawOval(
					new RectF(
						(staffLeft + unit * 44) - (noteWidth * 0.54f),   // left
						(staffBaseY + unit * 1) + (noteHeight * 0.5f),   // top (bottom is actually top)
						(staffLeft + unit * 44) + (noteWidth * 0.54f),   // right
						(staffBaseY + unit * 1) - (noteHeight * 0.5f)),  // bottom
					scorePaint);
			scorePaint.setStrokeWidth(strokeMedium);
			// note stem
			canvas.drawLine(
					(staffLeft + unit * 44) - (noteWidth * 0.5f), (staffBaseY + unit * 1),
					(staffLeft + unit * 44) - (noteWidth * 0.5f), (staffBaseY + unit * 1) + stemLength,
			scorePaint);
			
			
		case 23:
			// -- bar line ------------------------------------------------------------------
			scorePaint.setStrokeWidth(unit * 0.17f);
			canvas.drawLine(
					staffLeft + unit * 41, staffBaseY - unit * 0,
					staffLeft + unit * 41, staffBaseY + unit * 4,
					scorePaint);
			scorePaint.setStrokeWidth(strokeThin);
			// add the '2' above that line
			scorePaint.setTextSize(unit * 1.1f);
			canvas.drawText("2", staffLeft + unit * 41, staffBaseY - unit * 0.5f, scorePaint);
			
			
		// Four stemmed heads at 29, 32, 35 and 38 units, joined by two beams 0.4 units apart drawn
		// between the stem ends of the first and last note.
		case 22:
			// -- four beamed notes -----------------------------------------------------------------
			
			// -- #1/4
			canvas.drawOval(
					new RectF(
						(staffLeft + unit * 29) - (noteWidth * 0.54f),   // left
						(staffBaseY - unit * 0.5f) + (noteHeight * 0.5f),   // top (bottom is actually top)
						(staffLeft + unit * 29) + (noteWidth * 0.54f),   // right
						(staffBaseY - unit * 0.5f) - (noteHeight * 0.5f)),  // bottom
					scorePaint);
			scorePaint.setStrokeWidth(strokeMedium);
			// note stem
			canvas.drawLine(
					(staffLeft + unit * 29) - (noteWidth * 0.5f), (staffBaseY - unit * 0.5f) ,
					(staffLeft + unit * 29) - (noteWidth * 0.5f), (staffBaseY - unit * 0.5f) + stemLength,
			scorePaint);
			// -- #2/4
			// draw an oval
			canvas.drawOval(
					new RectF(
						(staffLeft + unit * 32) - (noteWidth * 0.54f),   // left
						(staffBaseY + noteHeight * 0.5f),  	 // top
						(staffLeft + unit * 32) + (noteWidth * 0.54f),   // right
						(staffBaseY - noteHeight * 0.5f)),   // bottom
					scorePaint);
			// note stem
			scorePaint.setStrokeWidth(strokeMedium);
			// The middle stems are lengthened so their ends meet the sloped beam: the beam falls 3
			// units over 9, so at x = 35 it lies 1.5 units + stemLength below staffBaseY, and 0.5
			// + 1.3 * 3.36 ≈ 4.87 ≈ 1.5 + 3.36.
			canvas.drawLine(
					(staffLeft + unit * 32) - (noteWidth * 0.5f),  staffBaseY,
					(staffLeft + unit * 32) - (noteWidth * 0.5f), (staffBaseY + 1.18f * stemLength),
					scorePaint);
			// -- #3/4
			// draw an oval
			canvas.drawOval(
					new RectF(
						(staffLeft + unit * 35) - (noteWidth * 0.54f),   // left
						(staffBaseY + unit * 0.5f) + (noteHeight * 0.5f),   // top (bottom is actually top)
						(staffLeft + unit * 35) + (noteWidth * 0.54f),   // right
						(staffBaseY + unit * 0.5f) - (noteHeight * 0.5f)),  // bottom
					scorePaint);
			scorePaint.setStrokeWidth(strokeMedium);
			canvas.drawLine(
					(staffLeft + unit * 35) - (noteWidth * 0.5f),  (staffBaseY + unit * 0.5f),
					(staffLeft + unit * 35) - (noteWidth * 0.5f), (staffBaseY + unit * 0.5f) + 1.3f * stemLength,
					scorePaint);
			// -- #4/4
			// draw an oval
			canvas.drawOval(
					new RectF(
						(staffLeft + unit * 38) - (noteWidth * 0.54f),   // left
						(staffBaseY + unit * 2.5f) + (noteHeight * 0.5f),   // top
						(staffLeft + unit * 38) + (noteWidth * 0.54f),   // right
						(staffBaseY + unit * 2.5f) - (noteHeight * 0.5f)),   // bottom
					scorePaint);
			scorePaint.setStrokeWidth(strokeMedium);
			canvas.drawLine(
					(staffLeft + unit * 38) - (noteWidth * 0.5f),  (staffBaseY + unit * 2.5f),
					(staffLeft + unit * 38) - (noteWidth * 0.5f), (staffBaseY + unit * 2.5f) + stemLength,
					scorePaint);
			// -- beams -------------
			scorePaint.setStrokeWidth(strokeBold);
			// first beam, #1 to #4
			canvas.drawLine(
					(staffLeft + unit * 29) - (noteWidth * 0.5f), (staffBaseY - unit * 0.5f) + stemLength,
					(staffLeft + unit * 38) - (noteWidth * 0.5f), (staffBaseY + unit * 2.5f) + stemLength,
					scorePaint);
			// second beam, #1 to #4
			canvas.drawLine(
					(staffLeft + unit * 29) - (noteWidth * 0.5f), (staffBaseY - unit * 0.9f) + stemLength,
					(staffLeft + unit * 38) - (noteWidth * 0.5f), (staffBaseY + unit * 2.1f) + stemLength,
					scorePaint);
			
			
		// Two stemmed heads at 23 and 26 units joined by one beam; their stems hang downward, with
		// the beam at the stem ends.
		case 21:			
			//-- two beamed notes ---------------------------------------------------------------
			
			// -- #1/2
			// draw an oval
			canvas.drawOval(
					new RectF(
						(staffLeft + unit * 23) - (noteWidth * 0.54f),   // left
						(staffBaseY - unit * 0.5f) + (noteHeight * 0.5f),   // top (bottom is actually top)
						(staffLeft + unit * 23) + (noteWidth * 0.54f),   // right
						(staffBaseY - unit * 0.5f) - (noteHeight * 0.5f)),  // bottom
					scorePaint);
			scorePaint.setStrokeWidth(strokeMedium);
			// stem
			canvas.drawLine(				
					(staffLeft + unit * 23) - (noteWidth * 0.5f), (staffBaseY - unit * 0.5f),   // low point
					(staffLeft + unit * 23) - (noteWidth * 0.5f), (staffBaseY - unit * 0.5f) + stemLength,   // high point
					scorePaint);
			
			// -- #2/2
			// draw an oval
			canvas.drawOval(
					new RectF(
						(staffLeft + unit * 26) - (noteWidth * 0.54f),   // left
						(staffBaseY - unit * 1.0f) + (noteHeight * 0.5f),   // top (bottom is actually top)
						(staffLeft + unit * 26) + (noteWidth * 0.54f),   // right
						(staffBaseY - unit * 1.0f) - (noteHeight * 0.5f)),  // bottom
					scorePaint);
			scorePaint.setStrokeWidth(strokeMedium);
			// note stem
			canvas.drawLine(
					(staffLeft + unit * 26) - (noteWidth * 0.5f), (staffBaseY - unit * 1.0f),   // low point
					(staffLeft + unit * 26) - (noteWidth * 0.5f), (staffBaseY - unit * 1.0f) + stemLength,   // high point
					scorePaint);
			
			// -- beam -------------------------------------------------------------
			// #1 to #2
			scorePaint.setStrokeWidth(strokeBold);
			canvas.drawLine(
					(staffLeft + unit * 23) - (noteWidth * 0.5f),   (staffBaseY - unit * 0.5f) + stemLength,   // low point
					(staffLeft + unit * 26) - (noteWidth * 0.5f),   (staffBaseY - unit * 1.0f) + stemLength,   // high point
					scorePaint);
			
			// -- ledger line through #2
			scorePaint.setStrokeWidth(strokeMedium);
			// A short line one unit above the top staff line, 1.32 * noteWidth wide, through the
			// second head, which sits off the staff.
			canvas.drawLine( 
					(staffLeft + unit * 26) - (noteWidth * 0.66f),   (staffBaseY - unit * 1.0f),   // low point
					(staffLeft + unit * 26) + (noteWidth * 0.66f),   (staffBaseY - unit * 1.0f),   // high point
					scorePaint);
			
			
		// A sharp sign at 18.6 units: two vertical strokes 0.3 units apart, offset in height, and
		// two cross strokes rising 0.2 units from left to right.
		case 20:
			// --- sharp sign ----------------------------------------------------------------------
			canvas.drawLine(
					staffLeft + unit * 18.6f + unit * 0,
					(staffBaseY - unit * 0.8f),
					staffLeft + unit * 18.6f,
					(staffBaseY + unit * 0.45f),
					scorePaint);
			canvas.drawLine(																
					staffLeft + unit * 18.6f + unit * 0.30f,
					(staffBaseY - unit * 0.45f),
					staffLeft + unit * 18.6f + unit * 0.30f,
					(staffBaseY + unit * 0.80f),
					scorePaint);
			canvas.drawLine(
					staffLeft + unit * 18.6f - unit * 0.0f,
					(staffBaseY - unit * 0.2f),
					staffLeft + unit * 18.6f + unit * 0.3f,
					(staffBaseY - unit * 0.4f),
					scorePaint);
			canvas.drawLine(
					staffLeft + unit * 18.6f - unit * 0.0f,
					(staffBaseY + unit * 0.4f),
					staffLeft + unit * 18.6f + unit * 0.3f,
					(staffBaseY + unit * 0.2f),
					scorePaint);
			
			
		case 19:
			// -- two beamed notes --------------------------------------------------
			// -- #1/2
			canvas.drawOval(
					new RectF(
						(staffLeft + unit * 17) - (noteWidth * 0.54f),   // left
						(staffBaseY + unit * 0.5f) + (noteHeight * 0.5f),   // top (bottom is actually top)
						(staffLeft + unit * 17) + (noteWidth * 0.54f),   // right
						(staffBaseY + unit * 0.5f) - (noteHeight * 0.5f)),  // bottom
					scorePaint);
			scorePaint.setStrokeWidth(strokeMedium);
			// note stem - left for downward stems
			canvas.drawLine(
					(staffLeft + unit * 17) - (noteWidth * 0.5f), (staffBaseY + unit * 0.5f),   // low point
					(staffLeft + unit * 17) - (noteWidth * 0.5f), (staffBaseY + unit * 0.5f) + stemLength,   // high point						
					scorePaint);
			// -- #2/2
			// draw an oval
			canvas.drawOval(
					new RectF(
						(staffLeft + unit * 20) - (noteWidth * 0.54f),   // left
						(staffBaseY + noteHeight * 0.5f),  	 // top
						(staffLeft + unit * 20) + (noteWidth * 0.54f),   // right
						(staffBaseY - noteHeight * 0.5f)),   // bottom
					scorePaint);
			// note stem
			scorePaint.setStrokeWidth(strokeMedium);
			canvas.drawLine(
					(staffLeft + unit * 20) - (noteWidth * 0.5f),  staffBaseY,
					(staffLeft + unit * 20) - (noteWidth * 0.5f), (staffBaseY + stemLength),
					scorePaint);
			// -- beam -------------
			scorePaint.setStrokeWidth(strokeBold);
			canvas.drawLine(
					(staffLeft + unit * 17) - (noteWidth * 0.5f), (staffBaseY + unit * 0.5f) + stemLength,
					(staffLeft + unit * 20) - (noteWidth * 0.5f), (staffBaseY) + stemLength,
					scorePaint);
		
			
		case 18:
			// -- eighth note -------------------------------
			// draw note oval
			canvas.drawOval(
					new RectF(
						(staffLeft + unit * 14) - (noteWidth * 0.54f),   // left
						(staffBaseY + unit * 2.5f) + (noteHeight * 0.5f),   // top (bottom is actually top)
						(staffLeft + unit * 14) + (noteWidth * 0.54f),   // right
						(staffBaseY + unit * 2.5f) - (noteHeight * 0.5f)),  // bottom
					scorePaint);
			
			// draw the note stem
			scorePaint.setStrokeWidth(strokeMedium);
			// Unlike the beamed notes, this stem is on the head's right and goes up, ending
			// stemLength above the head.
			canvas.drawLine(
					(staffLeft + unit * 14) + (noteWidth * 0.5f),  					(staffBaseY + unit * 2.5f),   // low point
					(staffLeft + unit * 14) + (noteWidth * 0.5f),  					(staffBaseY + unit * 2.5f) - stemLength,   // high point
					scorePaint);
			
			// do the flag
			scorePaint.setStyle(Paint.Style.STROKE);
			// The flag is a stroked path, so style switches to STROKE here and back to FILL
			// afterwards; otherwise later ovals would be drawn as outlines.
			scorePaint.setStrokeWidth(strokeThick);
			arcStartX = (staffLeft + unit * 14) + (noteWidth * 0.5f);
			arcStartY = (staffBaseY + unit * 2.5f) - stemLength;
			arcPath.reset();
			arcPath.moveTo(arcStartX, arcStartY);
			// The arc's oval is 1.5 units wide and 2 tall; 270° is its top in Android's clockwise
			// angles, so the 100° sweep curves right and down. arcTo without forceMoveTo first
			// joins the stem tip to that start point with a short line.
			arcPath.arcTo(new RectF(arcStartX - unit * 0.75f, arcStartY - unit * 0.25f, arcStartX + unit * 0.75f, arcStartY + unit * 1.75f),270,100);
			canvas.drawPath(arcPath, scorePaint);
			scorePaint.setStyle(Paint.Style.FILL);
			
			
		// Resetting to strokeThin here sets the width for cases 17 to 1 and for the top staff line
		// after the switch, whatever the cases above left.
		case 17:
			scorePaint.setStrokeWidth(strokeThin); 
			// small note
			scorePaint.setStyle(Paint.Style.FILL);
			canvas.drawOval(
					new RectF(
						(staffLeft + unit * 11) - (unit * 0.25f),   // left
						(staffBaseY + unit * 1.15f),  	 // top
						(staffLeft + unit * 11) + (unit * 0.25f),   // right
						(staffBaseY + unit * 1.65f)),   // bottom
					scorePaint);
			
			scorePaint.setStyle(Paint.Style.STROKE);
			// A stroked 80° arc from 40° with useCenter false, plus the slanted line below,
			// completes the figure begun by the small filled oval.
			canvas.drawArc(
					new RectF(
						(staffLeft + unit * 11) - (unit * 0.5f),   // left
						(staffBaseY + unit * 0.1f),  	 // top
						(staffLeft + unit * 11) + (unit * 1.2f),   // right
						(staffBaseY + unit * 1.7f)),   // bottom
					40, 80f, false, scorePaint);
			
			canvas.drawLine(
					staffLeft + unit * 11 + (unit * 1.05f),
					(staffBaseY + unit * 1.3f),
					staffLeft + unit * 11 + (unit * 0.3f),
					(staffBaseY + unit * 3.0f),
					scorePaint);
			
			scorePaint.setStyle(Paint.Style.FILL);
			
			
		// Cases 16 to 14 draw one marking left-aligned with a −0.25 skew; both settings are undone
		// at the end so later centred text is unaffected.
		case 16:
		case 15:
		case 14:
			scorePaint.setTextSkewX(-0.25f);
			scorePaint.setTextSize(unit * 1.1f);
			scorePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText("Adagio ", staffLeft, staffBaseY - (unit * 4.3f), scorePaint);
			// Measured with the size and skew just used, so the glyph and "= 60" that follow start
			// right after the word.
			adagioWidth = scorePaint.measureText("Adagio ");
			scorePaint.setTextSize(unit * 1.3f);
			canvas.drawText("\ue1d5", staffLeft + adagioWidth + (unit * 0.2f), staffBaseY - (unit * 4.1f), scorePaint);
			scorePaint.setTextSize(unit * 1.5f);
			canvas.drawText(" = ", staffLeft + adagioWidth + (unit * 0.8f), staffBaseY - (unit * 4.1f), scorePaint);
			scorePaint.setTextSize(unit * 1.2f);
			canvas.drawText("60", staffLeft + adagioWidth + (unit * 2.4f), staffBaseY - (unit * 4.2f), scorePaint);
			scorePaint.setTextSkewX(0.0f);
			scorePaint.setTextAlign(Paint.Align.CENTER);
			
			
		case 13:
		case 12:
		case 11:
			// Two figures at x = 8 units with baselines 2 and 4 units below the top line, stacked
			// inside the four-unit staff.
			scorePaint.setTextSize(unit * 2.7f);
			canvas.drawText("4", staffLeft + unit * 8, staffBaseY + unit * 2, scorePaint);
			canvas.drawText("4", staffLeft + unit * 8, staffBaseY + unit * 4, scorePaint);
			
			
		// Two sharps built from the ledgerOffset fields: the first lies 1.5 units lower and
		// noteHeadWidth further right than the second. Each has two verticals ledgerOffsetE apart,
		// of unequal reach, and two cross strokes rising to the right.
		case 10:
			// -- two sharp signs -----------------------------------------------------
			canvas.drawLine(					
					(staffLeft + unit * 5) + (noteHeadWidth),    (staffBaseY - ledgerOffsetA) + unit * 1.5f,
					(staffLeft + unit * 5) + (noteHeadWidth),    (staffBaseY + ledgerOffsetB) + unit * 1.5f,
					scorePaint);
			canvas.drawLine(
					(staffLeft + unit * 5) + (noteHeadWidth) + (ledgerOffsetE),    (staffBaseY - ledgerOffsetC) + unit * 1.5f,
					(staffLeft + unit * 5) + (noteHeadWidth) + (ledgerOffsetE),    (staffBaseY + ledgerOffsetD) + unit * 1.5f,
					scorePaint);
			
			canvas.drawLine(
					(staffLeft + unit * 5) + (noteHeadWidth) - (ledgerOffsetF),    (staffBaseY -ledgerOffsetG) + unit * 1.5f, 
					(staffLeft + unit * 5) + (noteHeadWidth) + (ledgerWidthA),	   (staffBaseY - ledgerOffsetI) + unit * 1.5f,
					scorePaint);
			canvas.drawLine(
					(staffLeft + unit * 5) + (noteHeadWidth) - (ledgerOffsetF),    (staffBaseY + ledgerOffsetH) + unit * 1.5f,
					(staffLeft + unit * 5) + (noteHeadWidth) + (ledgerWidthA),     (staffBaseY + ledgerOffsetJ) + unit * 1.5f,
					scorePaint);
			
			// second sharp
			canvas.drawLine(
					(staffLeft    +   unit * 5),                             staffBaseY - ledgerOffsetA,
					(staffLeft    +   unit * 5),				             staffBaseY + ledgerOffsetB,
					scorePaint);
			canvas.drawLine(
					(staffLeft    +   unit * 5) + (ledgerOffsetE),           staffBaseY - ledgerOffsetC,
					(staffLeft    +   unit * 5) + (ledgerOffsetE),    	   staffBaseY + ledgerOffsetD,
					scorePaint);
			canvas.drawLine(
					(staffLeft    +   unit * 5) - (ledgerOffsetF),           staffBaseY - ledgerOffsetG,
					(staffLeft    +   unit * 5  + ledgerWidthA),     	   staffBaseY - ledgerOffsetI,
					scorePaint);
			canvas.drawLine(
					(staffLeft    +   unit * 5) - (ledgerOffsetF),    	   staffBaseY + ledgerOffsetH,
					(staffLeft    +   unit * 5  + ledgerWidthA),     	   staffBaseY + ledgerOffsetJ,
					scorePaint);
			
			
		case 9:
			// -- glyph ---------------------------------------------------------------------
			scorePaint.setTextSize(unit * 4);
			canvas.drawText("\uE050", staffLeft + unit + unit * 1.5f, staffBaseY + unit * 3, scorePaint);
			
			
		// Left-aligned text two units above the top line, starting at staffLeft; alignment returns
		// to CENTER for the cases below.
		case 8:
			scorePaint.setTextSize(unit * 1.5f);
			scorePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText("Clarinet (B\ue260)",staffLeft, staffBaseY - unit * 2, scorePaint);
			scorePaint.setTextAlign(Paint.Align.CENTER);
			
		// The line reaches 0.04 units past the top and bottom staff lines, and its number is
		// centred on staffLeft half a unit above.
		case 7:
			// add the first bar line and its number
			scorePaint.setStrokeWidth(unit * 0.17f);
			canvas.drawLine(
					staffLeft, staffBaseY - unit * 0.04f,
					staffLeft, staffBaseY + unit * 4 + unit * 0.04f,
					scorePaint);
			scorePaint.setStrokeWidth(strokeThin);
			// add the '1' above that line
			scorePaint.setTextSize(unit * 1.1f);
			canvas.drawText("1", staffLeft, staffBaseY - unit * 0.5f, scorePaint);
						
			
		// As noteIndex counts 1, 2, 3, 4 the second to fifth lines appear from top to bottom; 5
		// and 6 add nothing new.
		case 6:
		case 5:
		case 4:
			// fifth line
			canvas.drawLine(
					staffLeft, staffBaseY + unit * 4,
					staffRight, staffBaseY + unit * 4,
					scorePaint);
			
		case 3:
			// fourth line
			canvas.drawLine(
					staffLeft, staffBaseY + unit * 3,
					staffRight, staffBaseY + unit * 3,
					scorePaint);
			
		case 2:
			// third line
			canvas.drawLine(
					staffLeft, staffBaseY + unit * 2,
					staffRight, staffBaseY + unit * 2,
					scorePaint);
			
		case 1:
			// second line
			canvas.drawLine(
					staffLeft, staffBaseY + unit * 1,
					staffRight, staffBaseY + unit * 1,
					scorePaint);
			// The switch's only break; every path that entered at case 1 or above ends here.
			break;
			
		}		

		// first line of staff
		canvas.drawLine(
				staffLeft, staffBaseY,
				staffRight, staffBaseY,
				scorePaint);
		// Grows by one per frame with no upper bound; all values above 44 take the default path,
		// so the drawing stays the same.
		if (scrollDone) {
			noteIndex++;
		}

	}

	/**
	 * Size changes are ignored; the layout stays as the constructor computed it.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// setRunning comes before start so the loop's first check sees true.
		drawThread = new DrawThread(getHolder(), this);
		drawThread.setRunning(true);
		
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the loop, then blocks until run() returns, retrying the join after an interrupt,
		// so no frame is drawn onto the surface once this method returns.
		boolean retry = true;
		drawThread.setRunning(false);
		while (retry) {
			try {
				drawThread.join();
				retry = false;
			} catch (InterruptedException e) {
				// keep waiting until the thread has finished
			}
		}
	}
	
	
	//  Target framerate: 41.67 fps = 1000ms / 24ms frametime
	@SuppressLint("WrongCall")
	class DrawThread extends Thread {
		/**
		 * Receives onDraw calls from this thread's loop.
		 */
		private MainView view;
        /**
         * Read by the loop at the start of each pass and by onDraw; set false from other threads
         * by handleTap and surfaceDestroyed.
         */
        private boolean running = false;
        private final SurfaceHolder surfaceHolder;
		
		public DrawThread(SurfaceHolder surfaceHolder, MainView view) {
			this.surfaceHolder = surfaceHolder;
			this.view = view;
		}

        public void setRunning(boolean run) {
            running = run;
        }
        
        public boolean isRunning() {
        	return running;
        }
       
		/**
		 * Each pass waits out the rest of the frame interval, locks the canvas, draws one frame
		 * under the holder's lock and posts it.
		 */
		@Override
		public void run() {
			// RUNLOOP
			Canvas canvas;
			// Once running is false, the pass in progress finishes and the loop exits at this
			// check.
			while (running) {
				frameStartTime = System.currentTimeMillis();
				frameElapsed = frameStartTime - lastFrameTime;
				// ensure the frame update interval is not exceeded
				if (frameElapsed < frameIntervalMs) {
					try {
						// Example: if the last frame began at 1000 ms and now is 1010 ms, elapsed
						// is 10 and the thread sleeps 14 ms; after 30 ms it goes straight on. On
						// the first pass lastFrameTime is 0, so there is no wait.
						Thread.sleep(frameIntervalMs - frameElapsed);
					}
					catch (InterruptedException ie) {
						Log.e("MainView", "InterruptedException while sleeping the thread in MainThread's run()!", ie);
					}
				}
				
				// Taken after the sleep, so the next interval is measured from the start of this
				// frame's drawing.
				lastFrameTime = System.currentTimeMillis();
				canvas = null;
				try {
					// A null dirty rectangle locks the whole surface; a null result is handled by
					// onDraw's own check.
					canvas = surfaceHolder.lockCanvas(null);
					// Holds the holder's monitor while this frame is drawn.
					synchronized (surfaceHolder) {
						view.onDraw(canvas);
					}
				} finally {
					// do this in a finally so that if an exception is thrown during the above, we don't leave the Surface in an inconsistent state 
					if (canvas != null) {
						// unlocking the canvas and submit the drawn results to the user.

						try {
							// Posting in the finally block releases a locked canvas even if onDraw
							// throws; an IllegalArgumentException from posting is logged and the
							// loop goes on.
							surfaceHolder.unlockCanvasAndPost(canvas);
						} catch (IllegalArgumentException iae) {
							// do not throw an error, just log it and move on
							Log.e("MainView", "IllegalArgumentException when calling surfaceHolder.unlockCanvasAndPost(c)! ", iae);
						}
					}
				}
			}
		}
	}

}
