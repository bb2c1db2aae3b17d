package unnamed;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * In sheet-music, a page is made up of one or more stave-groups.
 * Each stave-group is made up of one or more staves.
 */
public class Page {
	/** page number **/
	public int pageNumber;

    /**
     * Keyed by stave group number; staveGroupNumberAtY walks these keys, and getPageBounds expects
     * key 1 and the key returned by getMaxStaveGroupNumber to be present.
     */
    protected Map<Integer,PointF> staveGroupTopLefts;
    protected int staveGroupCount;
    /**
     * Per stave group, per stave number, a positional list read by index in toString: 0 type, 1
     * top line y, 2 width, 3 instrument name, 4 to 6 opening bar line type, width and number, 7 to
     * 9 key signature, its width and number of naturals.
     */
    public Map<Integer, Map<Integer, List<Object>>> staveGroupDetails;
    public List<Notation> notations;
	
	/**
	 * Static, so one list is shared by every Page instance.
	 */
	public static ArrayList<Integer> pageNumbers = new ArrayList<Integer>();

    /**
     * Returns null for a stave group number with no recorded top-left, so callers must check
     * before reading y.
     */
    public PointF getStaveGroupTopLeft(Integer staveGroupNumber) {
        if(staveGroupTopLefts.containsKey(staveGroupNumber)) {
            return staveGroupTopLefts.get(staveGroupNumber);

        } else{
            return null;
        }
    }

    /**
     * The largest beatIndex among the page's notations, never below 1; an empty notations list
     * gives 1. The page argument is used, not this.
     */
    public Integer getMaxStaveGroupNumber(Page aPage){
        int result = 1;

        for (Notation notation : aPage.notations){
            if (notation.beatIndex > result) result = notation.beatIndex;
        }

        return result;
    }

	/**
	 * Finds the nearest notation left of aPointOnPage on the same stave and voice, first in the
	 * point's stave group and then in earlier groups. Returns null when the point is in no group
	 * or nothing qualifies.
	 */
	protected static Notation getPreviousNotationInPage2(Page aPage, Stave aStave, int voice, PointF aPointOnPage){
		Notation resultNotation = null;
		int staveGroupNumberAtPageY = Page.staveGroupNumberAtY(aPage, aPointOnPage.y);
		if (staveGroupNumberAtPageY == -1) {
			Log.e("Page", "getPreviousNotationInPage() :: staveGroupNumberAtPageY == -1 so aPointOnPage is not in any stave group's y range.");
		}else{
			// Notations are compared against the wrapped voice index, not the raw voice argument.
			int sourceVoice = aStave.wrapStaveIndex(voice);
			float closestPreviousDistance = Float.MAX_VALUE;
			// previous stave groups are searched from the page's right edge
			float baseDistance   = Settings.pageWidth;
			Notation closestNotationInGroupAtLeftSide = null;

			// notations in the same stave group
			for (Notation notation : aPage.notations){
				// check if in the same line
				if(notation.beatIndex == staveGroupNumberAtPageY){
					// verify stave number
						if(notation.staveIndex == aStave.selectedIndex){
							// choose closest distance
							if(notation.voice == sourceVoice){
								if (notation.anchor.x < aPointOnPage.x) {
									// Using <= means that among notations at equal distance, the
									// last one in list order wins.
									if (aPointOnPage.x - notation.anchor.x <= closestPreviousDistance){
										// check if it is closer
										closestPreviousDistance = aPointOnPage.x - notation.anchor.x;
										closestNotationInGroupAtLeftSide = notation;
									}
								}
							}
					}
				}
			}

			// if there are no notations before at the same stave
			if(closestNotationInGroupAtLeftSide != null){
				resultNotation = closestNotationInGroupAtLeftSide;
			}else{
				// look back further (staff group)
				// check if we are at the first stave group
				if(staveGroupNumberAtPageY == 1) {
					return resultNotation;
				}
				else{
					// go through previous lines, right to left to find last notation
					for(int su = staveGroupNumberAtPageY - 1; su > 0; su--){
						Notation previousClosestNotationInGroupAtLeftSide = null;
						for (Notation notation : aPage.notations){
							// check if in the same line
							if(notation.beatIndex == su){
								// verify stave number
									if(notation.staveIndex == aStave.selectedIndex){
										// choose closest distance (right to left in previous line)
										if (notation.voice == sourceVoice) {
											if (notation.anchor.x < baseDistance) {
												if (baseDistance - notation.anchor.x <= closestPreviousDistance) {
													// check if it is closer
													closestPreviousDistance = baseDistance - notation.anchor.x;
													previousClosestNotationInGroupAtLeftSide = notation;
												}
											}
									}
								}
							}
						}
						if (previousClosestNotationInGroupAtLeftSide != null) {
							resultNotation = previousClosestNotationInGroupAtLeftSide;
							break;
						}
					}
				}
			}
		}

		return resultNotation;
	}

	/**
	 * Same search as getPreviousNotationInPage2, but notations of every voice count.
	 */
	protected static Notation getPreviousNotationInPageAllVoices2(Page aPage, Stave aStave, PointF aPointOnPage){
		Notation resultNotation = null;
		int staveGroupNumberAtPageY = Page.staveGroupNumberAtY(aPage, aPointOnPage.y);
		if (staveGroupNumberAtPageY == -1) {
			Log.e("Page", "getPreviousNotationInPageAllVoices() :: staveGroupNumberAtPageY == -1 so aPointOnPage is not in any stave group's y range.");
		}else{
			float closestPreviousDistance = Float.MAX_VALUE;
			// previous stave groups are searched from the page's right edge
			float baseDistance   = Settings.pageWidth;
			Notation closestNotationInGroupAtLeftSide = null;

			// notations in the same stave group
			for (Notation notation : aPage.notations){
				// check if in the same line
				if(notation.beatIndex == staveGroupNumberAtPageY){
					// verify stave number
					if(notation.staveIndex == aStave.selectedIndex){
						// choose closest distance
						if (notation.anchor.x < aPointOnPage.x) {
							if (aPointOnPage.x - notation.anchor.x <= closestPreviousDistance){
								// check if it is closer
								closestPreviousDistance = aPointOnPage.x - notation.anchor.x;
								closestNotationInGroupAtLeftSide = notation;
							}
						}
					}
				}
			}

			// if there are no notations before at the same stave
			if(closestNotationInGroupAtLeftSide != null){
				resultNotation = closestNotationInGroupAtLeftSide;
			}else{
				// look back further (staff group)
				// check if we are at the first stave group
				if(staveGroupNumberAtPageY == 1) {
					return resultNotation;
				}
				else{
					// go through previous lines, right to left to find last notation
					for(int su = staveGroupNumberAtPageY - 1; su > 0; su--){
						Notation previousClosestNotationInGroupAtLeftSide = null;
						for (Notation notation : aPage.notations){
							// check if in the same line
							if(notation.beatIndex == su){
									// verify stave number
										if(notation.staveIndex == aStave.selectedIndex){
												// choose closest distance (right to left in previous line)
													if (notation.anchor.x < baseDistance) {
														if (baseDistance - notation.anchor.x <= closestPreviousDistance) {
															// check if it is closer
															closestPreviousDistance = baseDistance - notation.anchor.x;
															previousClosestNotationInGroupAtLeftSide = notation;
														}
													}
												}
										}
									}
						if (previousClosestNotationInGroupAtLeftSide != null) {
							resultNotation = previousClosestNotationInGroupAtLeftSide;
							break;
						}
					}
				}
			}
		}
		return resultNotation;
	}


	public static Notation getPreviousNotation(Page aPage, Stave aStave, PointF aPointOnPage) { return getPreviousNotationInPageAllVoices2(aPage, aStave, aPointOnPage); }

	/** gets the stave group number located at the input parameter Y location **/
	public static int staveGroupNumberAtY(Page aPage, float aPageY) {
		// get height of each stave group
		float staveGroupsHeight = Score.getInstrumentsHeight();
		// check if mode active
		if(Settings.modeAdjust) {
			Stave stave = Score.getInstance().getStave(aPage.notations.get(0).staveIndex);

			// check mode
			if(stave.mode == 6) {
				// the next stave's height is added
				float firstPartY = stave.anchorY - stave.scale;
				Stave stave2 = Score.getInstance().getStave(aPage.notations.get(0).staveIndex + 1);
				float secondPartY;
				if(stave2 != null) {
					secondPartY = stave2.anchorY - stave2.scale;
					staveGroupsHeight = firstPartY + secondPartY;
				}else
					staveGroupsHeight = firstPartY;

			}else if(stave.mode == 7) {
					// the previous stave's height is added
					float firstPartY = stave.anchorY - stave.scale;
					Stave stave2 = Score.getInstance().getStave(aPage.notations.get(0).staveIndex - 1);
					float secondPartY;
					if(stave2 != null) {
						secondPartY = stave2.anchorY - stave2.scale;
						staveGroupsHeight = firstPartY + secondPartY;
					}else
						staveGroupsHeight = firstPartY;
			}else
				staveGroupsHeight = stave.anchorY - stave.scale;
		}

		// Map iteration order decides which group wins when ranges overlap, because the upper edge
		// includes staveGroupSpacing. Returns -1 when no range contains aPageY.
		for (int su : aPage.staveGroupTopLefts.keySet()) {
			// get stave top left point
			PointF localStavePageTopLeft = aPage.getStaveGroupTopLeft(su);
			// using a point's y position
			if (localStavePageTopLeft.y <= aPageY && aPageY <= localStavePageTopLeft.y + staveGroupsHeight + Score.lineSpacing) {
				// point is in this stave group, return stave group number
				return su;
			}
		}
		// point does not fall in any staves of this page
		return -1;
	}

	public static RectF getPageBounds(Page aPage){
		// The top edge comes from group 1 and the bottom edge from the highest beatIndex group. If
		// either key is missing, getStaveGroupTopLeft returns null and this throws.
		RectF theBounds = new RectF(Score.leftMargin - (Stave.unitSize * .2f), aPage.getStaveGroupTopLeft(1).y, Settings.pageWidth, aPage.getStaveGroupTopLeft(aPage.getMaxStaveGroupNumber(aPage)).y + Score.getInstrumentsHeight());
		return theBounds;
	}

	public static HashMap<Integer, ArrayList<Integer>> groupPageNumbersByKey(){
		HashMap<Integer, ArrayList<Integer>> result =  new HashMap<Integer, ArrayList<Integer>>();

		// The array only supplies the runtime type to toArray. Element 0 is the first stave number
		// of stave group 1, in that map's key order.
		Object[] pageStaves = new Object[9];
		int groupNumber;
		// The part pages: each opens with its own instrument's stave.
		for(Page page : Score.getInstance().altPages.values()) {
			// Every page must have an entry for stave group 1 with at least one stave, or this
			// throws.
			int staffNumber = (Integer) page.staveGroupDetails.get(1).keySet().toArray(pageStaves)[0];
			groupNumber = Score.getStaveIndex(Score.getInstance().staves.get(staffNumber));
			if(result.get(groupNumber) == null){
				ArrayList<Integer> pagesWithThisGroup = new ArrayList<Integer>();
				result.put(groupNumber, pagesWithThisGroup);
			}
			result.get(groupNumber).add(page.pageNumber);
		}
		return result;
	}

	/** Sorts notations: first grouped by groupStart, then within each group by
	 * beatIndex in ascending order, each beat group sorted by the
	 * notations' natural order. **/
	public static ArrayList<Notation> sortNotations(ArrayList<Notation> notations){
		// final sorted notations
		ArrayList<Notation> sortedNotations = new ArrayList<Notation>(notations.size());

		// group by bar
        ArrayList<Notation> notationsOfABar;
			// TreeMap keeps groupStart keys ascending, which sets the order of the output groups.
			TreeMap<Integer, ArrayList<Notation>> notationsGroupedByBar = new TreeMap<Integer, ArrayList<Notation>>();
			for (Notation notation : notations) {
				Integer barNumber = notation.groupStart;
				// check if already added
				if (notationsGroupedByBar.containsKey(barNumber)) {
					// just add item to the existing list
					notationsOfABar = notationsGroupedByBar.get(barNumber);
					notationsOfABar.add(notation);

				} else {
					// create new list for this bar
					notationsOfABar = new ArrayList<Notation>();
					notationsOfABar.add(notation);
					notationsGroupedByBar.put(barNumber, notationsOfABar);
				}
			}

		// group each bar by beat
		ArrayList<Notation> notationsOfABeat;
		TreeMap<Integer, ArrayList<Notation>> notationsOfABarGroupedByBeat;
		TreeMap<Integer, TreeMap<Integer, ArrayList<Notation>>> areNotationsGroupedByBarByBeat =
			new TreeMap<Integer, TreeMap<Integer, ArrayList<Notation>>>();

		for (Integer barNumber  : notationsGroupedByBar.keySet()) {
			notationsOfABar = notationsGroupedByBar.get(barNumber);
			if(notationsOfABar != null){
				// go through notations and group them by beat within this bar
				notationsOfABarGroupedByBeat = new TreeMap<Integer, ArrayList<Notation>>();
				for (Notation notation : notationsOfABar) {
					Integer beatNumber = notation.beatIndex;
					// check if already added
					if (notationsOfABarGroupedByBeat.containsKey(beatNumber)) {
						// just add item to the existing list
						notationsOfABeat = notationsOfABarGroupedByBeat.get(beatNumber);
						notationsOfABeat.add(notation);

					} else {
						// create a new beat
						notationsOfABeat = new ArrayList<Notation>();
						notationsOfABeat.add(notation);
						notationsOfABarGroupedByBeat.put(beatNumber, notationsOfABeat);
					}
				}

					// add this new beat grouping (by beat) to the bar group
					areNotationsGroupedByBarByBeat.put(barNumber, notationsOfABarGroupedByBeat );
					notationsOfABarGroupedByBeat = null;
				}
			}


		// now go through each bar and through each beat grouping stored in areNotationsGroupedByBarByBeat
		TreeMap<Integer, ArrayList<Notation>> beats;
		for (Integer barNumber  : areNotationsGroupedByBarByBeat.keySet()){
			beats = areNotationsGroupedByBarByBeat.get(barNumber);
			if(beats != null && !beats.isEmpty()) {
				for (ArrayList<Notation> beatNotations : beats.values()) {
					notationsOfABeat = beatNotations;
					if (notationsOfABeat != null) {
						// sort the notations of this beat by their natural order
						Collections.sort(notationsOfABeat);
						sortedNotations.addAll(notationsOfABeat);
					}
				}
			}
		}

		return sortedNotations;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("pageNumber = ").append(pageNumber)
		.append(" :: numberOfStaveGroupsPossibleInPage = ").append(staveGroupCount)
		.append(" :: staveGroupsTopLeftLocations = [");
		
		// su counts the entries so that no separator follows the last one.
		int su = 1;
		for(int staveGroupNumber : this.staveGroupTopLefts.keySet()){
			sb.append("stave group ").append(staveGroupNumber).append(": ").append(staveGroupTopLefts.get(staveGroupNumber));
			if(su != this.staveGroupTopLefts.size()){
				sb.append(", ");
			}
			su++;
		}
		sb.append("]");
		
		sb.append(" :: staveGroupsStavesDetails.size() = ").append(this.staveGroupDetails.size())
		.append(" :: staveGroupsStavesDetails = [");
		su = 1;
		int su2;
		for(int staveGroupNumber : this.staveGroupDetails.keySet()){
            sb.append("***stave group ").append(staveGroupNumber).append("***: ");
			su2 = 1;
			for(int staveNumber : this.staveGroupDetails.get(staveGroupNumber).keySet()){
                sb.append("#stave number ").append(staveNumber).append("#: ");

				// This prints the number of staves in the group, not the size of the detail list.
				sb.append(" :: staveGroupsStavesDetails.get(" + staveGroupNumber +").size() = ").append(this.staveGroupDetails.get(staveGroupNumber).size());

            	int sg = 0;
            	for(Object staveDetailValue : this.staveGroupDetails.get(staveGroupNumber).get(staveNumber)){
                    // sg is the position in the detail list; the casts throw if a value has a
                    // different type, and positions past 9 are ignored.
                    switch (sg) {
                    case 0: {
                        sb.append(" stave type = " + (Integer)staveDetailValue);
                        break;
                    }
                    case 1: {
                        sb.append(" stave top line y = " + (Float)staveDetailValue);
                        break;
                    }
                    case 2: {
                        sb.append(" stave width = " + (Float)staveDetailValue);
                        break;
                    }
                    case 3: {
                        sb.append(" instrument name = " + (String)staveDetailValue);
                        break;
                    }
                    case 4: {
                        sb.append(" opening bar line type = " + (Integer)staveDetailValue);
                        break;
                    }
                    case 5: {
                        sb.append(" opening bar line width = " + (Float)staveDetailValue);
                        break;
                    }
                    case 6: {
                        sb.append(" opening bar line number = " + (Integer)staveDetailValue);
                        break;
                    }
                    case 7: {
                        sb.append(" key signature = " + (Integer)staveDetailValue);
                        break;
                    }
                    case 8: {
                        sb.append(" key signature width = " + (Float)staveDetailValue);
                        break;
                    }
                    case 9: {
                        sb.append(" key signature number of naturals = " + (Integer)staveDetailValue);
                        break;
                    }
                    }
                    sg++;
                }
				
				if(su2 != this.staveGroupDetails.get(staveGroupNumber).size()){
					sb.append(", ");
				}
				su2++;
			}
			
			if(su != this.staveGroupDetails.size()){
				sb.append(", ");
			}
			su++;
		}
		sb.append("]");
		sb.append(" :: pageNotations.size() = ").append(notations.size());
		return sb.toString();
	}
}
