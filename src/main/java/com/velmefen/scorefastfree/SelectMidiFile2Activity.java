package com.velmefen.scorefastfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.ScoreAppUtil;

/**
 * Picks a MIDI file under the folder given by the extra com.velmefen.scorefastfree.FileSearchRoot
 * or in the folder that Save writes to, and returns its name and path in the extras
 * com.velmefen.scorefastfree.SelectedFile and com.velmefen.scorefastfree.SelectedFilePath (request code 0).
 */
public class SelectMidiFile2Activity extends Activity {

	private final ArrayList<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String root = getIntent().getStringExtra("com.velmefen.scorefastfree.FileSearchRoot");
		if (root != null) {
			findMidiFiles(new File(root));
		}
		// The score folder is searched even when a root is given. When that folder lies under the
		// root, the contains check keeps each file once.
		findMidiFiles(ScoreAppUtil.getScoreDirectory());
		// File.compareTo orders by full path, not by name, so files in one folder sort together.
		// Sorting before the names are built keeps names and files in the same order, so the
		// clicked position indexes files directly.
		Collections.sort(files);
		ArrayList<String> names = new ArrayList<String>();
		for (File file : files) {
			names.add(file.getName());
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				result.putExtra("com.velmefen.scorefastfree.SelectedFile", files.get(position).getName());
				result.putExtra("com.velmefen.scorefastfree.SelectedFilePath", files.get(position).getPath());
				setResult(RESULT_OK, result);
				finish();
			}
		});
		setContentView(list);
		// The empty list is still shown. Leaving it without a tap sets no result, so the caller
		// gets RESULT_CANCELED.
		if (files.isEmpty()) {
			Toast.makeText(this, "No MIDI files were found.", Toast.LENGTH_LONG).show();
		}
	}

	/** Adds the .mid files in folder and the folders below it, leaving out the app's own working files. */
	private void findMidiFiles(File folder) {
		File[] children = folder.listFiles();
		// listFiles gives null when the path does not exist, is not a folder or cannot be read,
		// and such a path adds nothing.
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				findMidiFiles(child);
			} else if (child.getName().toLowerCase().endsWith(".mid") && !child.getName().startsWith("velmefen_") && !files.contains(child)) {
				files.add(child);
			}
		}
	}
}
