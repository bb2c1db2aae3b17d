package com.velmefen.scorefastfree;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import unnamed.AppState;
import unnamed.KeySignature;
import unnamed.Notation;
import unnamed.Page;
import unnamed.Score;
import unnamed.Stave;
import unnamed.Analytics;
import unnamed.ScoreAppUtil;
import unnamed.GestureHelper;

public class ScoreView extends HorizontalScrollView {

	protected Score score = null;
	// Flags for gestures
	private boolean longPressHandled = false, selectable = true, scrolling = false;

	// These are for selecting items to be highlighted
	private Rect selectionRect = new Rect();
	private Notation selectedNotation = null;

	// For adding notations
	public static int notationType = -1;
	public static Object notationValue = null;

	public PointF touchPoint, rawTouchPoint;

	public ArrayList<Integer> indexList = new ArrayList<Integer>();

	class GestureHandler implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

		private GestureHandler() {
		}

		@Override
		public boolean onDown(MotionEvent event) {
			// Returning true from onDown is needed, or the detector drops the rest of the gesture.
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
				touchPoint = new PointF(event.getX(), event.getY());
				// This aliases the same PointF as touchPoint. It stays the raw point only because
				// resolvePoint reassigns touchPoint rather than mutating it.
				rawTouchPoint = touchPoint;

				// Resolve page coordinates
				if (AppState.pageView) {
					touchPoint = Score.resolvePoint(Score.getInstance().pages
							.get(Score.currentPageNumber), touchPoint,
							AppState.selectionMode, false);
				}

				// A null result, a negative x or the exact origin (0,0) from resolvePoint is
				// treated as a miss, and a toast is shown instead.
				if (touchPoint != null && !(touchPoint.x < 0)
						&& !(touchPoint.x == 0 && touchPoint.y == 0)) {

					/** Record what stave number we're currently on **/
					TreeSet<Integer> staves = new TreeSet<Integer>(
							score.sections.keySet());
					// The staves are walked in ascending key order, and the first section with
					// topY < y <= bottomY wins. If none matches, selectedBarNumber keeps its
					// previous value.
					Iterator<Integer> iterator = staves.iterator();
					while (iterator.hasNext()) {
						int currentStave = iterator.next();
						if (score.sections.get(currentStave).topY < touchPoint.y
								&& touchPoint.y <= score.sections.get(currentStave).bottomY) {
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

						if (addNotation) {
							addNotation2(Score.selectedBarNumber, notationType, notationValue);
						}

						// Only these types and values stay pending after being placed. The 0, 500,
						// 10800 and 10981 cases keep it pending so repeated taps keep adding. A
						// type 0 value of exactly 220110 matches neither this test nor the next,
						// so it falls through and clears the pending state.
						if (((notationType == 0 && notationValue != null && (Integer) notationValue < 220110)
								|| notationType == 500
								|| notationType == 10800 || notationType == 10981)
								&& addNotation) {
							// Keep the notation pending
							AppState.pendingType = notationType;
							AppState.pendingValue = notationValue;
						} else if ((notationType == 0 && notationValue != null && (Integer) notationValue > 220110)
								|| !addNotation) {
							// Leave the pending notation as it is
						} else {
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
			// This is read and reset by onLongPress, so a long press that follows a scroll selects
			// nothing.
			scrolling = true;
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			touchPoint = new PointF(event.getX(), event.getY());
			selectable = true;

			// In page view, touches outside the page, on no stave group, or on a stave with no
			// group details select nothing.
			if (AppState.pageView) {
				Page page = Score.getInstance().pages.get(Score.currentPageNumber);

				// Touches outside the page bounds select nothing
				if (!Page.getPageBounds(page).contains(touchPoint.x, touchPoint.y)) {
					selectable = false;
				}

				// If stave not selectable don't do anything
				if (selectable) {
					// Selectable group number
					int groupNumber = Page.staveGroupNumberAtY(page, touchPoint.y);
					Stave st = Score.staveAtY(page, touchPoint.y);

					// Determine bounds of the opening clef and key signature
					// of the stave
					if ((groupNumber >= 1) && (st != null)
							&& (page.staveGroupDetails.get(groupNumber).get(st.selectedIndex) != null)) {
						float leftX = Score.leftMargin + Score.openingWidth;
						// Index 8 of the group detail list is read as a Float width. rightX
						// extends the opening region, which starts at leftMargin + openingWidth,
						// by that width plus barline spacing, minus 1.5 units.
						float rightX = (Float) page.staveGroupDetails.get(groupNumber).get(st.selectedIndex).get(8)
								+ (Notation.barlineSpacing + leftX)
								- (Stave.unitSize * 1.5f);

						// Clef
						if (Score.leftMargin < touchPoint.x
								&& touchPoint.x < rightX
								&& (Float) page.staveGroupDetails.get(groupNumber).get(st.selectedIndex).get(1)
								- Stave.unitSize < touchPoint.y
								&& touchPoint.y < (Float) page.staveGroupDetails.get(groupNumber).get(st.selectedIndex).get(1)
								+ (Stave.unitSize * 5)) {

							// If in the preserve zone
							if (Score.leftMargin < touchPoint.x
									&& touchPoint.x < Score.leftMargin
									+ Score.openingWidth
									+ Notation.barlineSpacing) {
								selectable = false;
								ScoreAppUtil
										.showToast(
												"In page view the opening clef of each stave is not selectable. Please try again.",
												-1, false);
							} else if (Score.leftMargin + Score.openingWidth
									+ Notation.barlineSpacing <= touchPoint.x
									&& touchPoint.x < rightX) {
								selectable = false;
								ScoreAppUtil
										.showToast(
												"In page view the opening key signature of each stave is not selectable. If you want to delete a key signature change then swap to the \"Continuous View\" and then delete it.",
												-1, true);
							}
						} else if (Score.leftMargin <= touchPoint.x
								&& touchPoint.x < rightX - Stave.unitSize
								&& (Float) page.staveGroupDetails.get(groupNumber).get(st.selectedIndex).get(1)
								- Stave.unitSize < touchPoint.y
								&& touchPoint.y < (Float) page.staveGroupDetails.get(groupNumber).get(st.selectedIndex).get(1)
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

				selectedNotation = Score.notationAt(touchPoint);

				// Kinds 10000 and 10200 only produce a toast and are never highlighted.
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
					if (selectedNotation == null && AppState.pageView) {
						Page page = Score.getInstance().pages
								.get(Score.currentPageNumber);
						int sgNumber = Page.staveGroupNumberAtY(page, touchPoint.y);

						if (sgNumber >= 1) {
							Stave s = Score.staveAtY(Score.getInstance().pages
									.get(Score.currentPageNumber), touchPoint.y);

							// If a valid stave is selected
							if (s != null) {
								if (page.staveGroupDetails.get(sgNumber).get(
										s.selectedIndex) != null) {
									float leftX = Score.leftMargin
											+ Score.openingWidth;
									float rightX = (Float) page.staveGroupDetails.get(sgNumber)
											.get(s.selectedIndex)
											.get(8)
											+ (Notation.barlineSpacing + leftX)
											- (Stave.unitSize * 1.5f);

									// If on the opening clef
									if (Score.leftMargin <= touchPoint.x
											&& touchPoint.x < rightX - Stave.unitSize
											&& (Float) page.staveGroupDetails
													.get(sgNumber).get(
															s.selectedIndex)
													.get(1) - Stave.unitSize > touchPoint.y
											&& touchPoint.y > (Float) page.staveGroupDetails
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
						if (AppState.pageView) {
							// s and pf are recomputed after the possible fallback above. pf values
							// of -1 and -2, as well as the origin, mean no stave is mapped here,
							// and in that case nothing toggles.
							Stave s = Score.staveAtY(Score.getInstance().pages
									.get(Score.currentPageNumber), touchPoint.y);
							PointF pf = Score.resolvePoint(Score.getInstance().pages
									.get(Score.currentPageNumber), touchPoint, selectedNotation.voice,
									true);

							// Only focus on if there is a mapped stave on this
							// region
							if (pf != null && !(pf.x == 0 && pf.y == 0)
									&& pf.x != -1 && pf.x != -2) {
								// Any of the three flags counts as highlighted, so a second long
								// press clears all three. Otherwise only visible is set.
								if (selectedNotation.visible || selectedNotation.selected2 || selectedNotation.hidden) {
									// Clear the highlight
									selectedNotation.visible = false;
									selectedNotation.selected2 = false;
									selectedNotation.hidden = false;

									// Clear the matching notations of the page
									// as well
									if (selectedNotation.kind == 10100 && s.instrument.multiVoice) {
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
									if (selectedNotation.kind == 10600 && s.instrument.multiVoice) {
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

									if (selectedNotation.kind == 10600) {
										// A 10600 highlight adds the stave's selectedIndex to
										// Page.pageNumbers, and clearing it removes that index.
										// The cast to Integer makes remove delete by value, not by
										// position.
										if (Page.pageNumbers.contains(s.selectedIndex)) {
											Page.pageNumbers.remove((Integer) s.selectedIndex);
										}
									}

								} else {

									// Highlight the notation
									selectedNotation.visible = true;

									// Highlight the first matching notation of
									// every other voice as well
									if (selectedNotation.kind == 10100 && s.instrument.multiVoice) {
										// Highlighting marks only the first matching notation in
										// each other voice, because of the break. Clearing instead
										// resets every match in every voice, including the
										// selected one's own voice.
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

									if (selectedNotation.kind == 10600 && s.instrument.multiVoice) {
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
							Stave s = score.staveAt(touchPoint.y);

							if (selectedNotation.visible || selectedNotation.selected2 || selectedNotation.hidden) {
								// Clear the highlight
								selectedNotation.visible = false;
								selectedNotation.selected2 = false;
								selectedNotation.hidden = false;

								// Clear the matching notations of every voice
								// as well
								if (selectedNotation.kind == 10100 && s.instrument.multiVoice) {
									for (int co = 0; co < s.voiceCount; co++) {
										for (Notation other : s.bars.get(co)
												.values()) {
											if (other != null
													&& other.kind == 10100
													&& other.bounds != null
													&& other.bounds
															.contains(
																	touchPoint.x,
																	touchPoint.y)) {
												other.visible = false;
												other.selected2 = false;
												other.hidden = false;
											}
										}
									}
								}

								if (selectedNotation.kind == 10600 && s.instrument.multiVoice) {
									for (int co = 0; co < s.voiceCount; co++) {
										for (Notation other : s.bars.get(co)
												.values()) {
											if (other != null
													&& other.kind == 10600
													&& other.bounds != null
													&& other.bounds
															.contains(
																	touchPoint.x,
																	touchPoint.y)) {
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
								if (selectedNotation.kind == 10100 && s.instrument.multiVoice) {
									for (int co = 0; co < s.voiceCount; co++) {
										if (co != selectedNotation.voice) {
											for (Notation other : s.bars.get(co)
													.values()) {
												if (other != null
														&& other.kind == 10100
														&& other.bounds != null
														&& other.bounds
																.contains(
																		touchPoint.x,
																		touchPoint.y)) {
													other.visible = true;
													break;
												}
											}
										}
									}
								}

								if (selectedNotation.kind == 10600 && s.instrument.multiVoice) {
									for (int co = 0; co < s.voiceCount; co++) {
										if (co != selectedNotation.voice) {
											for (Notation other : s.bars.get(co)
													.values()) {
												if (other != null
														&& other.kind == 10600
														&& other.bounds != null
														&& other.bounds
																.contains(
																		touchPoint.x,
																		touchPoint.y)) {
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

			// These flags are set after every long press, whether or not anything was selected.
			longPressHandled = true;
			scrolling = false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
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
				Analytics.trackEvent("ScoreView", "Show OptionsView", "double tap");
				// Show OptionsView
				AppState.optionsView.setVisibility(View.VISIBLE);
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

	private Paint paint;
	private float offset = 0;
	private HashMap<String, Integer> valueMap = null;
	private float x = 0;
	private float y = 0;

	private GestureHelper gestureHelper;

	protected SharedPreferences preferences = PreferenceManager
			.getDefaultSharedPreferences(getContext());

	/**
	 * Rounds y to a grid for stave s. In mode 10 the result is always the stave's staveY, whatever
	 * y is. In any other mode the half-unit rounding below is computed but then discarded, and the
	 * value from nearestYKey is returned instead.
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
