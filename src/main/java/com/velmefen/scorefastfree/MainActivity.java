package com.velmefen.scorefastfree;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: shows MainView, the animated title screen with the buttons New score, Open and
 * Pro.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new MainView(this, null));
	}
}
