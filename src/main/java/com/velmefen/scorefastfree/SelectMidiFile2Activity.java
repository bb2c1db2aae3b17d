package com.velmefen.scorefastfree;

import android.app.Activity;
import android.os.Bundle;

/**
 * Picks a MIDI file under the folder given by the extra com.velmefen.scorefastfree.FileSearchRoot
 * and returns its name and path in the extras com.velmefen.scorefastfree.SelectedFile and
 * com.velmefen.scorefastfree.SelectedFilePath (request code 0).
 */
public class SelectMidiFile2Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		throw new UnsupportedOperationException("gap");
	}
}
