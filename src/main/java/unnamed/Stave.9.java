package unnamed;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.util.Log;

import com.velmefen.scorefastfree.NewScoreActivity;
import com.velmefen.scorefastfree.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
 *  Music score staff on a music score page (Stave)
 * ************************************************************************/
public class Stave
{
    public static float gapX;
    public static float gapY;
    public static float shiftX;
    public static float shiftY;
    public static float labelOffsetY;

    public int mode = 0;

    public float staveY;
    public float bottomY;
    public int selectedIndex = -1;
    public float anchorY;
    public int maxWidth = 100;
    public int defaultPitch = 77;

    public float scale;
    public int bottomMargin2 = 64;
    public Map<Float, Integer> floatToPitch = null;
    public Map<Integer, Float> heightByIndex = null;
    public Map<Float, String> floatToLabel = null;

    public int voiceCount = 1;
    public int state = 0;

    public List<Map<Integer, Note>> bars = new ArrayList<Map<Integer, Note>>();

    public Instrument instrument;

    /**/////////////////////////////////////////////////////////////////////////////////

    protected void adjustAccidentals(Note note, boolean aIsAroundNote) {

        // get beat part durations of the note (pairs of beat index and duration)
        if (note == null || !note.selected) return;
        // The result is a flat list of (beat index, duration) pairs; index 0 holds the first beat
        // the note touches. Later loops depend on this even/odd layout.
        ArrayList<Integer> aBoundingDurations = getBeatPartDurations(note, 0, Settings.beatSpacing);

        // find bar containing note
        Note barl = findPrecedingType10310(note.position.x);
        int aBarIndex = note.getBarIndex(barl);

        // find time signature effective at note's position
        TimeSignature timesig = getPrecedingType10200DataInLayer(note.voice, note.position.x);

        // get length of measure
        int aBarLength = getWidthForDuration(timesig);

        // find duration of one beat
        int aD = getNotationDuration(timesig, Settings.beatSpacing);

        // figure out how many beats are in the measure
        int aBeatCount = aBarLength / aD;

        TreeMap<Integer, Integer> aBeatMap = new TreeMap<Integer, Integer>();

        for (int j = 0; j < aBeatCount; j++)
        {
        	// When the selected note has no beat parts, aBeatMap stays empty. Every later update
        	// then sees null for each beat, and only the guarded loop over aBetweenUnchanged copes
        	// with that.
        	if (!aBoundingDurations.isEmpty()) {

        		// beats before the first bounding beat take the bar's shortest duration,
        		// the others the duration of one beat
	        	if ((j + 1) < aBoundingDurations.get(0))
	        	{
	        		// Uses the bar's stored shortest durations, indexed by 0-based j, while the
	        		// map key is 1-based j + 1.
	        		aBeatMap.put((j+1), Score.shortestDurationInBeats.get(aBarIndex)[j]);
	        	}
	        	else {
	        		aBeatMap.put((j + 1), getNotationDuration(timesig, Settings.beatSpacing));
	        	}
        	}
        }

        // get the note heads of all staves in the bar, except those of the note's own voice
        ArrayList<Note> aNotesBetween = collectNotes(aBarIndex, barl, true, null, Settings.beatSpacing);
        ArrayList<Note> aBetweenUpdated = getUniqueNoteHeads(note.voice, barl);
        ArrayList<Note> aBetweenUnchanged = new ArrayList<Note>(aBetweenUpdated);
        // What remains are the note heads of other voices and staves, which can change the
        // smallest subdivision of each beat.
        aNotesBetween.removeAll(aBetweenUpdated);
        if (!aNotesBetween.isEmpty()) {

        	// update aBeatMap with new durations
        	for (Note n : aNotesBetween)
        	{
            	ArrayList<Integer> aDurations = getBeatPartDurations(n, 0, Settings.beatSpacing);
            	for (int m=0; m < aDurations.size(); m += 2) {
            		// Durations come as flat pairs of beat index and duration, so m steps by 2. A
            		// beat index missing from aBeatMap makes get return null, and the unboxing
            		// throws here.
            		if (aDurations.get(m+1) < aBeatMap.get(aDurations.get(m))) {
            			aBeatMap.put(aDurations.get(m), aDurations.get(m+1));
            		}
            	}
            	// update aBeatMap with new duration that takes the note's x offset
            	int aNoteOffset = computeOffsetAccumulated(n);
            	// Beat index is 1-based: the offset is rounded down to a whole beat, then 1 is
            	// added. With aD = 480 and an offset of 1000, 1000 % 480 = 40, (1000 - 40) / 480 =
            	// 2, so the note falls in beat 3.
            	int aBeatIndex = ((aNoteOffset - (aNoteOffset % aD)) / aD) + 1;
            	// check if offset from start of the beat is smaller than the duration in aBeatMap
            	if (aNoteOffset % aD > 0 && (((int) aBeatMap.get(aBeatIndex)) > (aNoteOffset % aD))) {
            		// if so, update aBeatMap
            		aBeatMap.put(aBeatIndex, (aNoteOffset % aD));
            	}
            	// also, check if offset that takes into account this note's kind2 and offset is
            	// smaller than the duration in aBeatMap
            	if (((aNoteOffset % aD) + n.kind2) < aD) {
            		int aBoundingBeatEndPart = aD - ((aNoteOffset % aD) + n.kind2);
            		if (((aNoteOffset % aD) > 0) && (((int) aBeatMap.get(aBeatIndex)) > aBoundingBeatEndPart)) {
            			aBeatMap.put(aBeatIndex, aBoundingBeatEndPart);
            		}
        		}
        	}
        }

    	// update beats x: the beat(s) between
        for (int j=0; j < aBoundingDurations.size(); j+=2)
        {
        	// get notes spanning a beat subdivision
        	ArrayList<Note> aNotesSpanning = getNotationsWithBeat(note.voice, barl, aBoundingDurations.get(j), Settings.beatSpacing);
        	for (Note n : aNotesSpanning)
        	{
        		// remove updated note from aNoteSpanning
        		aBetweenUnchanged.remove(n);

        		// if aIsAroundNote, find beat index from the note's offset, otherwise
        		// from the offset shifted by note.kind2
        		int aNoteOffset = computeOffsetAccumulated(n);

        		int aBeatIndex;
        		// When aIsAroundNote is false, positions are shifted by the selected note's kind2,
        		// as if every later note were pushed back by that duration.
        		if (aIsAroundNote) {
        			aBeatIndex = ((aNoteOffset - (aNoteOffset % aD)) / aD) + 1;
        		}
        		else {
        			aBeatIndex = (((note.kind2+aNoteOffset) - ((note.kind2+aNoteOffset) % aD)) / aD) + 1;
        		}

        		// check if the note's kind2 is smaller than the duration in aBeatMap
        		if (((int) aBeatMap.get(aBeatIndex)) > n.kind2) {
        			// if so, update aBeatMap
        			aBeatMap.put(aBeatIndex, n.kind2);
        		}

        		int aBoundingBeatStartPart;
        		if (aIsAroundNote) {
            		aBoundingBeatStartPart = aNoteOffset % aD;
        		}
        		else {
        			aBoundingBeatStartPart = (note.kind2+aNoteOffset) % aD;
        		}

        		// also, check if offset from start of the beat is
            	// smaller than the duration in aBeatMap
            	if (aBoundingBeatStartPart > 0) {

            		if (((int) aBeatMap.get(aBeatIndex)) > aBoundingBeatStartPart) {
            			aBeatMap.put(aBeatIndex, aBoundingBeatStartPart);
            		}
        		}

            	// The gap left between the note's end and the next beat line. With aD = 480, a
            	// start part of 120 and kind2 = 240, (120 + 240) % 480 = 360, so 120 remains. A
            	// note that ends exactly on a beat line gives aD, not 0.
            	int aBoundingBeatEndPart = aD - (aBoundingBeatStartPart + n.kind2) % aD;
            	if (aIsAroundNote) {
            		aBeatIndex = ((aNoteOffset + n.kind2) - (aNoteOffset + n.kind2) % aD)/aD + 1;
            	}
            	else {
            		aBeatIndex = ((aNoteOffset + (note.kind2 + n.kind2)) - (aNoteOffset + (note.kind2 + n.kind2)) % aD)/aD + 1;
            	}
        		// The end can land past the last beat of the bar, so beats beyond aBeatCount are
        		// skipped. The aBeatMap.get below would otherwise return null and fail on
        		// unboxing.
        		if (aBoundingBeatEndPart > 0 && aBeatIndex <= aBeatCount)
        		{
            		if (((int) aBeatMap.get(aBeatIndex)) > aBoundingBeatEndPart) {
            			aBeatMap.put(aBeatIndex, aBoundingBeatEndPart);
            		}
        		}
        	}
        }

        // Unlike the loops above, every map lookup here checks for null, so beats outside aBeatMap
        // are passed over.
        for (Note n : aBetweenUnchanged)
        {
        	// get beat part durations
        	ArrayList<Integer> aDurations;
        	if (aIsAroundNote) {
        		aDurations = getBeatPartDurations(n, 0, Settings.beatSpacing);
        	}
        	else {
        		aDurations = getBeatPartDurations(n, note.kind2, Settings.beatSpacing);
        	}
        	// accumulated duration of the beat parts so far
        	int aFirstBounding = 0;
        	for (int j=0; j < aDurations.size(); j += 2)
            {
        		// get beat index
        		int aNoteOffset = computeOffsetAccumulated(n);
        		int aBeatIndex;
        		if (aIsAroundNote) {
        			aBeatIndex = (((aFirstBounding + aNoteOffset) - ((aFirstBounding + aNoteOffset) % aD)) / aD) + 1;
        		}
        		else {
        			aBeatIndex = (((aFirstBounding + aNoteOffset + note.kind2) - ((aFirstBounding + aNoteOffset + note.kind2) % aD)) / aD) + 1;
        		}
                if (aDurations.get(j+1) != null && aBeatMap.get(aBeatIndex) != null && aDurations.get(j+1) != null && aDurations.get(j+1) > 0 && aBeatMap.get(aBeatIndex) > aDurations.get(j+1))
                {
                	aBeatMap.put(aBeatIndex, aDurations.get(j+1));
                }
                if (aDurations.get(j+1) != null) aFirstBounding += aDurations.get(j+1);
            }

        	// update aBeatMap with new duration that takes the note's offset
        	int aNoteOffset = computeOffsetAccumulated(n);
        	int aBeatIndex;
        	int aBoundingBeatStartPart;
        	if (aIsAroundNote) {
        		aBeatIndex = ((aNoteOffset - (aNoteOffset % aD)) / aD) + 1;
        		aBoundingBeatStartPart = aNoteOffset % aD;
        	}
        	else {
        		aBeatIndex = ((aNoteOffset + note.kind2 - ((aNoteOffset + note.kind2) % aD)) / aD) + 1;
        		aBoundingBeatStartPart = (aNoteOffset + note.kind2) % aD;
        	}
        	// check if offset from start of the beat is smaller than the duration in aBeatMap
        	if (aBeatMap.get(aBeatIndex) != null && (aBoundingBeatStartPart > 0) && (((int) aBeatMap.get(aBeatIndex)) > (aBoundingBeatStartPart))) {
        		// if so, update aBeatMap
        		aBeatMap.put(aBeatIndex, aBoundingBeatStartPart);
        	}

    		// get beat index of the note's end
        	int aBoundingBeatEndPart = aD - (aBoundingBeatStartPart + n.kind2) % aD;
        	if (aIsAroundNote) {
            	aBeatIndex = (((aNoteOffset + n.kind2) - ((aNoteOffset + n.kind2) % aD)) / aD) + 1;
        	}
        	else {
        		aBeatIndex = (((aNoteOffset + note.kind2 + n.kind2) - ((aNoteOffset + note.kind2 + n.kind2) % aD)) / aD) + 1;
        	}
    		if (aBeatMap.get(aBeatIndex) != null && (aBoundingBeatEndPart > 0) && aBeatIndex <= aBeatCount && (((int) aBeatMap.get(aBeatIndex)) > (aBoundingBeatEndPart)))
    		{
    			aBeatMap.put(aBeatIndex, aBoundingBeatEndPart);
    		}
        }

        // update all the notes' placement
        for (Integer j : aBeatMap.keySet()) {
            Score.adjustBeatXSpacing(null, barl, j, aBeatMap.get(j), true);
        }

    	// update all the elements
        if (aIsAroundNote) {

        	adjustWidthOfNotationsFromNotation(this, note.voice, note, aBarIndex, 0, Settings.beatSpacing);
	        adjustWidthOfNotationsInOtherStaves(note, aBarIndex, selectedIndex, note.voice, null, Settings.beatSpacing);
        }
        else {

        	adjustWidthOfNotationsFromNotation(this, note.voice, note, aBarIndex, note.kind2, Settings.beatSpacing);
        	adjustWidthOfNotationsInOtherStaves(note, aBarIndex, selectedIndex, note.voice, null, Settings.beatSpacing);
        }

    	// Runs last, after the notations from the note onward and those in other staves have been
    	// resized.
    	adjustWidthOfNotationsBeforeNotation(this, note.voice, note, aBarIndex, Settings.beatSpacing);
    }

    /**
     * With aSelectedOnly every stave is collected; otherwise aStaffIndex is used, where -1 marks
     * an empty slot and each index is offset by 1000 for getStave. A null aStaffIndex throws when
     * aSelectedOnly is false.
     */
    protected ArrayList<Note> collectNotes(int aBarIndex, Note aBarArticulation, boolean aSelectedOnly, int[] aStaffIndex, boolean aIsAroundNote) {

    	ArrayList<Note> aNotesSet = new ArrayList<Note>();
    	ArrayList<Stave> aStaffList = new ArrayList<Stave>();

    	if (aSelectedOnly) {
    		for (int o=0; o < Score.get().staves.size(); o++) {
    			aStaffList.add(Score.get().getStave(o));
    		}
    	}
    	else {
    		for (int o=0; o < aStaffIndex.length; o++)
    		{
    			if (aStaffIndex[o] != -1) aStaffList.add(Score.get().getStave(aStaffIndex[o] + 1000));
    		}
    	}

	    for (Stave staff : aStaffList)
    	{
    		for (int i=0; i < staff.voiceCount; i++)
    		{
    			// get all individual noteheads of voice i in the bar
    			ArrayList<Note> aNoteHeadSet = staff.getUniqueNoteHeads(i, aBarArticulation);
    			for (Note n : aNoteHeadSet)
	    		{
	    			aNotesSet.add(n);
	    		}
	    	}
    	}

    	return aNotesSet;
    }

    protected void showErrorDialog(String aTitle, String aMessage, String aMessageExtra, final int aInstrumentIndex, Instrument aInstrument)
    {
    	if (aMessageExtra != null && aMessageExtra.length() > 0) aMessage += "\n\n" + aMessageExtra;

    	new AlertDialog.Builder(Settings.currentActivity)
    	.setIcon(R.drawable.ic_action_warning)
    	.setTitle(aTitle)
    	.setMessage(aMessage)
    	.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which)
    		{
    			// remove playback settings for removed instrument
    			dialog.dismiss();

    	   		// get the instrument to delete
        		Stave aInstrument = Score.get().getStave(aInstrumentIndex);
        		if (!Settings.playbackSettings.isEmpty())
        			{
        				// The list is rebuilt without the entry at the removed instrument's index.
        				// Entries at or beyond the instrument count are dropped too.
        				int aPlaybackSettingIndex = Score.getPlaybackSettingIndex(aInstrument);
        				int aSize = Score.getInstrumentList().size();
        				List aNewList = new ArrayList(Settings.playbackSettings.size());
        				for (int m=0; m < aPlaybackSettingIndex; m++) aNewList.add(Settings.playbackSettings.get(m));
        				for (int m=aPlaybackSettingIndex+1; m < aSize; m++) aNewList.add(Settings.playbackSettings.get(m));
        				Settings.playbackSettings.clear();	// delete all the stored settings
        				Settings.playbackSettings.addAll(aNewList);	// add back the settings except for the instrument deleted
        			}

	        	// delete instrument chosen
	        	deleteInstrument(aInstrument);
    	    }
        }).setNegativeButton(R.string.dialog_cancel,new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {

            	dialog.dismiss();	// need to dismiss the warning window
        	}
        }).create().show();
    }

    // delete instrument from score
    protected void deleteInstrument(Stave aInstrument_THIS)
    {
    	if (aInstrument_THIS == null) return;

    	Score aScore = Score.get();
    	Map<Integer, Object> aStaves = aScore.staves;

    	// The removed instrument's position in the staves map; every later stave moves down by
    	// lNum.
    	int aIndexToRemove = aInstrument_THIS.selectedIndex;

    	// prop value by which to reduce staff y
    	float aPropertyValue;

    	// find y shift
    	if (aInstrument_THIS.mode == 6)
    	{
	    	aPropertyValue = aInstrument_THIS.anchorY - aInstrument_THIS.scale;

	    	// look to instrument after
	    	Stave aFollowingInstrument = Score.get().getStave(aInstrument_THIS.selectedIndex + 1);
	    	if (aFollowingInstrument != null)
	    	{
	    		aPropertyValue += (aFollowingInstrument.anchorY - aFollowingInstrument.scale);
	    	}
    	}
    	else if (aInstrument_THIS.mode == 7)
    	{
	    	aPropertyValue = aInstrument_THIS.anchorY - aInstrument_THIS.scale;

	    	// look to instrument before
	    	Stave aPrecedingInstrument = Score.get().getStave(aInstrument_THIS.selectedIndex - 1);
	    	if (aPrecedingInstrument != null)
	    	{
	    		aPropertyValue += (aPrecedingInstrument.anchorY - aPrecedingInstrument.scale);
	    	}
    	}
    	else {
    		aPropertyValue = aInstrument_THIS.anchorY - aInstrument_THIS.scale;
    	}

    	// number of instrument to delete
    	int lNum = 1;
    	// In mode 6 the count comes from clefGroup(5), so more than one stave can go at once.
    	if (aInstrument_THIS.mode == 6) lNum = clefGroup(5);

    	// Deletion goes ahead only if at least one stave would remain; otherwise a dialog offers
    	// to start a new score.
    	if (lNum != aStaves.size())	// make sure not trying to delete the only instrument present
    	{
    		// save instrument header from first stave boundary notations
    		Note aInstrumentHeader = null;

			// save name of first instrument if deleting the first one
			Note aLongInstrumentName = null;

			// The header and name label live on the first stave only. They are saved before the
			// shift so they can be placed on the stave that becomes first.
			if (aStaves.size() > 0 && aIndexToRemove == 0)
	    	{
				Stave aStave = (Stave) aStaves.get(0);

				// save instrument header for printing on the next instrument
				aInstrumentHeader = aStave.findPrecedingType10400(aStave, Score.startX + Score.headerOffset + Note.widthOf(10000, Integer.valueOf(10001)) + Note.widthOf(10100, new KeySignature(0L, 0L, 7, 0)) + Stave.gapX);
				aLongInstrumentName = aStave.findPrecedingType10403(aStave, Score.startX + Score.headerOffset + Note.widthOf(10000, Integer.valueOf(10001)) + Note.widthOf(10100, new KeySignature(0L, 0L, 7, 0)) + Stave.gapX);
	    	}

    		// renumber and shift the instruments after the one(s) to be removed
    		for (int i = aIndexToRemove+lNum; i < aStaves.size(); i++)
        	{
    			Stave anInstrument = (Stave) aStaves.get(i);
    			// Indices are renumbered and y positions shifted before the map is rebuilt, so the
    			// staves keep consistent keys and coordinates.
    			anInstrument.selectedIndex = i-lNum;
    			anInstrument.setItemValue(anInstrument, i-lNum);

    			// call setters to effect changes
    			anInstrument.shiftOffsets(-aPropertyValue);
    			anInstrument.positionByType(anInstrument, -aPropertyValue);
    			anInstrument.layout();
        	}

			Map<Integer, Object> aNewInstruments = new HashMap<Integer, Object>();
    		Integer aInstrumentNumber = -1;
    		int aSkip = lNum;		// skip the instrument(s) to be removed
    		for (int y = 0; y < aStaves.size(); y++)
        	{
				if (y < aIndexToRemove)
	   	    	{
					aNewInstruments.put(y, aStaves.get(y));
	   		   	}
		    	else	// dealing with instruments after the one(s) to be removed
		    	{
		    		// Stops when the removed staves are the last ones, since nothing follows them
		    		// to copy.
		    		if (y==aIndexToRemove && aIndexToRemove == aStaves.size()-aSkip) break;

		    		// Staves after the removed range get keys lowered by aSkip, which keeps the
		    		// keys contiguous from 0.
		    		if (y>aIndexToRemove+aSkip-1)
		    		{
						aNewInstruments.put(y-aSkip, aStaves.get(y));
		    		}
		    	}
        	}
    		// if first instrument was deleted, the following instrument replaces it
    		// so update its boundary notations
    		if (aNewInstruments.size() > 0 && aIndexToRemove == 0)
    		{
    			// add the saved header to the new first instrument in the score
    			((Stave) aNewInstruments.get(0)).addNote(10400, (InstrumentHeader) aInstrumentHeader.value, 0, new PointF(Score.startX, ((Stave) aNewInstruments.get(0)).staveY), -1, null, null, false, false, false, false, null);

    			// only add instrument name label if there is one present
    			if (aLongInstrumentName != null) ((Stave) aNewInstruments.get(0)).addNote(10403, ((String[]) aLongInstrumentName.value), 0, new PointF(Score.startX, ((Stave) aNewInstruments.get(0)).staveY - Stave.labelOffsetY), -1, null, null, false, false, false, true, null);
    		}

    		// copy over instruments that remain
    		aScore.staves = aNewInstruments;

    		// update selection to first instrument
    		if (aScore.staves.size() > 0) {
    			Score.selectedBarNumber = 0;
    		}
    		else {
    			Score.selectedBarNumber = -1;
    		}
    		Settings.refreshViews();
    		Score.redraw();
    		
    		// Undo history is cleared, because earlier edits refer to the stave layout that has
    		// just changed.
    		EditLog.clearHistory();
    	}
    	else
    	{

    		new AlertDialog.Builder(Settings.currentActivity)
	    	.setIcon(R.drawable.ic_action_warning)
	    	.setTitle("Deleting the only instrument!")
	    	.setMessage(Settings.mainActivity.getString(R.string.dialog_instrument_delete_cant) + "\n\n" + Settings.mainActivity.getString(R.string.dialog_instrument_delete_cant_warning))
	    	.setPositiveButton(R.string.dialog_create_new_score,new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which)
	    		{
	    			dialog.dismiss();
	    			Intent aIntent = new Intent(Settings.mainActivity, NewScoreActivity.class);
	        		aIntent.putExtra("com.velmefen.scorefastfree.SelectedFile", "");
	        		Settings.mainActivity.startActivity(aIntent);
	    	    }
	        }).setNegativeButton(R.string.dialog_cancel,new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {

	            	dialog.dismiss();	// need to dismiss the warning window
	        	}
	        }).create().show();
    	}
    }

    protected boolean isSamePosition(Note noteA, Note noteB)
    {
    	return noteA.position.x == noteB.position.x && noteA.position.y == noteB.position.y;
    }

    public int getMidiNumberForY(float y)
    {
    	int aPitch = -1;
    	// An exact float key is rare, so the nearest stored height is used. In mode 10,
    	// nearestYKey returns y unchanged, and a missed lookup gives -1.
    	if (!floatToPitch.containsKey(y)) y = nearestYKey(y);
    	if (floatToPitch.containsKey(y)) aPitch = floatToPitch.get(y);
    	return aPitch;
    }

    protected int getMidiNumberForYAndPitch(float y, KeySignature defaultKeySignature)
    {
    	if (defaultKeySignature == null) return -1;

    	int aAccidentalValue = defaultKeySignature.getAccidentalType();
    	int aKeySignatureType = defaultKeySignature.getKeyValue();

    	int aPitch = -1;
    	if (!floatToPitch.containsKey(y)) y = nearestYKey(y);

    	// A height with no label means no pitch, even if floatToPitch has one.
    	if (!floatToLabel.containsKey(y)) return -1;

    	if (aKeySignatureType == 0 && floatToPitch.containsKey(y)) {
    		// if key signature value = 0, then just return that thing
			aPitch = floatToPitch.get(y);
		}
		else if (!isLetterValidForAccidental(floatToLabel.get(y), aKeySignatureType)) {
			// letter not affected by key signature
			if (floatToPitch.containsKey(y)) aPitch = floatToPitch.get(y);
		}
		else {
			// letter affected the key signature
			if (aKeySignatureType > 0 && aAccidentalValue == 0) {
	    		if (floatToPitch.containsKey(y)) aPitch = ((int) floatToPitch.get(y)) + 1;
	    	}
	    	else if (aKeySignatureType > 0 && aKeySignatureType < 5 && aAccidentalValue == 1) {
				if (floatToPitch.containsKey(y)) aPitch = ((int) floatToPitch.get(y)) + 1;
			}
			else if (aKeySignatureType > 0 && aKeySignatureType == 5 && aAccidentalValue == 1) {
				if (floatToPitch.containsKey(y)) aPitch = ((int) floatToPitch.get(y)) + 1;
				// After raising the pitch by one, this case also raises pitch class 6 once more,
				// giving a double-sharp step. The 6- and 7-key cases below do the same for classes
				// 2 and 8.
				if (aPitch % 12 == 6) aPitch += 1;
			}
			else if (aKeySignatureType > 0 && aKeySignatureType == 6 && aAccidentalValue == 1) {
				if (floatToPitch.containsKey(y)) aPitch = ((int) floatToPitch.get(y)) + 1;
				if (aPitch % 12 == 2) aPitch += 1;
			}
			else if (aKeySignatureType > 0 && aKeySignatureType == 7 && aAccidentalValue == 1) {
				if (floatToPitch.containsKey(y)) aPitch = ((int) floatToPitch.get(y)) + 1;
				if (aPitch % 12 == 8) aPitch += 1;
			}
			// Negative key values lower every affected letter by one semitone, whatever the
			// accidental type.
			if (aKeySignatureType < 0) {
				if (floatToPitch.containsKey(y)) aPitch = ((int) floatToPitch.get(y)) - 1;
			}
		}

    	return aPitch;
    }

    public float nearestYKey(float y)
    {
    	float aValue;
        float aNearestValue = y;

        if (mode == 10)
        {
        	// use exact value
        }
        else
        {
        aValue = Float.MAX_VALUE;
        // Linear scan over all stored heights. Ties keep the first key seen, and an empty map
        // returns y itself.
        for (float n : floatToPitch.keySet())
        {
        	float aDifference = Math.abs(y - n);
        	if (aDifference < aValue)
        	{
        		aValue = aDifference;
        		aNearestValue = n;
        	}
        }
        }

        return aNearestValue;
    }

    public float getYForMidiNumber(int aMidiNumber, KeySignature aKeySignature)
    {
    	float aValue = -1;

    	// if there's no MIDI number or mode is 10, use the stave's y
    	if (aMidiNumber == -1 || mode == 10)
    	{
    		aValue = staveY;
    	}
    	else
    	{
	    	if (aKeySignature != null)
	    	{
	    		String aLetterName = getLetterNameOfMidiNumber2(aMidiNumber, aKeySignature);

		    	// if letter name preserved and the pitch needs to be changed...
				if (aLetterName != null && aLetterName.length() == 2)
				{
					switch  (aLetterName.charAt(1))
					{
						case '#':
							// if MIDI number or midi number +/- 1 is present, use that instead
			    			if (heightByIndex.containsKey(aMidiNumber-1))
				    		{
				    			aValue = heightByIndex.get(aMidiNumber-1);
				    		}
				    		break;
						case 'b':
							// if MIDI number or midi number +/- 1 is present, use that instead
			    			if (heightByIndex.containsKey(aMidiNumber+1))
				    		{
				    			aValue = heightByIndex.get(aMidiNumber+1);
				    		}
				    		break;
						case 'n':
							// if MIDI number or midi number +/- 1 is present, use that instead
			    			if (heightByIndex.containsKey(aMidiNumber))
				    		{
				    			aValue = heightByIndex.get(aMidiNumber);
				    		}
				    		break;
						case 's':
							// if MIDI number - 2 is present, use that instead
			    			if (heightByIndex.containsKey(aMidiNumber-2))
				    		{
				    			aValue = heightByIndex.get(aMidiNumber-2);
				    		}
				    		break;
						case 'f':
							// if MIDI number + 2 is present, use that instead
			    			if (heightByIndex.containsKey(aMidiNumber+2))
				    		{
				    			aValue = heightByIndex.get(aMidiNumber+2);
				    		}
				    		break;
					}
				}
				else if (aLetterName != null && aLetterName.length() == 0)
				{
	    			if (heightByIndex.containsKey(aMidiNumber))
		    		{
		    			aValue = heightByIndex.get(aMidiNumber);
		    		}
				}
				else
				{
	    			if (heightByIndex.containsKey(aMidiNumber))
		    		{
		    			aValue = heightByIndex.get(aMidiNumber);
		    		}
				}
	        }

	    	// if the value hasn't been found, keep looking for a valid one upward
	    	if (aValue == -1 && !heightByIndex.containsKey(aMidiNumber))
	    	{
	    		int aFound = -1;
				for (int i=1; aMidiNumber+i < 128; i++)
				{
					if (heightByIndex.containsKey(aMidiNumber+i)) {
						aFound = (i + aMidiNumber);
						break;
					}
				}
		    	if (aFound != -1) aValue = heightByIndex.get(aFound);
		    	else
				{
			    	// if aValue still hasn't been found, keep looking for a valid one downward
		    		aFound = -1;
		    		for (int i=1; aMidiNumber-i > -1; i++)
		    		{
		    			if (heightByIndex.containsKey(aMidiNumber-i)) {
		    				aFound = aMidiNumber-i;
		    				break;
		    			}
		    		}
					if (aFound != -1) aValue = heightByIndex.get(aFound);
				}
	    	}

	    	// -1 is returned as the failure value, so a real height of -1 cannot be told apart
	    	// from it.
	    	if (aValue == -1)
	    	{
	    		Log.e("Stave", "getYAtMidiNumber() :: Problem calculating Y!");
	    	}
    	}
    	
    	return aValue;
    }

    public String getLetterNameOfMidiNumber2(int aMidiNumber, KeySignature aKeySignature)
    {
    	String aLetterName = "";
    	if (aMidiNumber > -1)
    	{
    		// find the pitch class
    		int aMidiModuloOctave = aMidiNumber % 12;

    		if (aKeySignature != null)
    		{
	    		// find which table to map to by looking at the accidental type
	    		if (aKeySignature.getAccidentalType() == 0)
		    	{
	        		// look in the table for accidental type 0 and get letter name for MIDI number
		    		aLetterName = KeySignature.letterNamesByKey.get(aKeySignature.getKeyValue())[aMidiModuloOctave];

		    	}
		    	else if (aKeySignature.getAccidentalType() == 1)
		    	{
		    		// look in the table for accidental type 1 and get letter name for MIDI number
		    		aLetterName = KeySignature.altLetterNamesByKey.get(aKeySignature.getKeyValue())[aMidiModuloOctave];

		    	}
    		}

    		// Names shorter than two characters are logged as errors but still returned; callers
    		// treat an empty name as "use the exact height".
    		if (aLetterName.length() < 2) Log.e("Stave", "getLetterNameOfMidiNumber() :: Problem calculating letter name OR accidental suffix - aLetterName = " + aLetterName);
    	}

    	return aLetterName;
    }

    protected static boolean isLetterValidForAccidental(String aLetterName, int aKeySignatureValue)
    {
    	boolean aValid = false;
    	// Only a bare single-letter name can count; names with a suffix always return false.
    	if (aLetterName != null && aLetterName.length() == 1)
    	{
	    	// Positive values count sharps and negative values count flats. Each case lists which
	    	// letters that key alters, and unlisted values return false.
	    	switch (aKeySignatureValue)
	    	{
		    	case 7:	// B#
			    	aValid = true;
			    	break;
		    	case 6: // E#
		    		if (!aLetterName.equalsIgnoreCase("B")) aValid = true;
					break;
		    	case 5: // A#
			    	if (!aLetterName.equalsIgnoreCase("B") && !aLetterName.equalsIgnoreCase("E")) aValid = true;
					break;
		    	case 4: // D#
		    		if (!aLetterName.equalsIgnoreCase("B") && !aLetterName.equalsIgnoreCase("E") && !aLetterName.equalsIgnoreCase("A")) aValid = true;
					break;
		    	case 3: // G#
		    		if (aLetterName.equalsIgnoreCase("F") || aLetterName.equalsIgnoreCase("C") || aLetterName.equalsIgnoreCase("G")) aValid = true;
					break;
		    	case 2: // C#
			    	if (aLetterName.equalsIgnoreCase("F") || aLetterName.equalsIgnoreCase("C")) aValid = true;
					break;
		    	case 1: // F#
			    	if (aLetterName.equalsIgnoreCase("F")) aValid = true;
					break;
		    	case -1: // Bb
			    	if (aLetterName.equalsIgnoreCase("B")) aValid = true;
					break;
		    	case -2:	// Eb
			    	if (aLetterName.equalsIgnoreCase("B") || aLetterName.equalsIgnoreCase("E")) aValid = true;
					break;
		    	case -3:	// Ab
			    	if (aLetterName.equalsIgnoreCase("B") || aLetterName.equalsIgnoreCase("E") || aLetterName.equalsIgnoreCase("A")) aValid = true;
					break;
		    	case -4: // Db
			    	if (!aLetterName.equalsIgnoreCase("F") && !aLetterName.equalsIgnoreCase("C") && !aLetterName.equalsIgnoreCase("G")) aValid = true;
					break;
		    	case -5:	// Gb
			    	if (!aLetterName.equalsIgnoreCase("F") && !aLetterName.equalsIgnoreCase("C")) aValid = true;
					break;
		    	case -6:	// Cb
			    	if (!aLetterName.equalsIgnoreCase("F")) aValid = true;
					break;
		    	case -7: // Fb
			    	aValid = true;
			    	break;
		    }
    	}
    	return aValid;
    }
    
    /**/////////////////////////////////////////////////////////////////////////////////


}
