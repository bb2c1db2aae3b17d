package com.velmefen.scorefastfree;

import android.app.Activity;
import android.os.Bundle;

/**
 * The advert for the paid (Pro) edition. It makes no purchase.
 */
public class ProAdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		throw new UnsupportedOperationException("gap");
	}
}
