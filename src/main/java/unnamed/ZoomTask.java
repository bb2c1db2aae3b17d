package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.velmefen.scorefastfree.MainActivity;
import com.velmefen.scorefastfree.OptionsView;
import com.velmefen.scorefastfree.ScoreActivity;
import com.velmefen.scorefastfree.ScoreView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rescales the whole layout. onPreExecute remembers the notation at the screen centre,
 * doInBackground resets to scale 1 and applies zoomFactor, and showResult scrolls back to that
 * notation. The result is true only on OutOfMemoryError.
 */
public class ZoomTask extends AsyncTask<Void, Integer, Boolean> {
	private boolean canRun = true;
	private ScoreActivity activity = null;
	// zoom factors
	// <1 zoom-out, >1 zoom-in
	private float zoomFactor = 1;
	private float previousZoom = 1;
	Rect visibleRect = new Rect();
	private Notation targetNotation = null;
	// no error
	private int errorCode = 0;
	// determines if the progress bar and its progress text should be shown
	private boolean showProgress = true;
	
	// setup the object by passing the activity instance which this score view is sitting inside
	public ZoomTask(ScoreActivity activity, boolean showProgress) {
		this.activity = activity;
		// Captured before onPreExecute overwrites layoutScale; scrollToCenter uses it to map the
		// old scroll position.
		previousZoom = Settings.layoutScale;
		this.showProgress = showProgress;
	}

	// call this before executing the task (zoom-in = >1, zoom-out = <1)
	public ZoomTask setZoomFactor(float zoomFactor) {
		this.zoomFactor = zoomFactor; 
		return this;
	}

	protected void onPreExecute() {
		if(activity != null) {
			ScoreActivity.optionsScroller.setVisibility(View.GONE);
			ScoreActivity.scoreScroller.setVisibility(View.GONE);
			String progressBarText = Settings.appName + "\n\nZooming to default display size...";
			if(zoomFactor > 1)
				progressBarText = Settings.appName + "\n\nZooming in...";
			else if (zoomFactor < 1)
				progressBarText = Settings.appName + "\n\nZooming out...";

			if(showProgress) {
				activity.progressBarText.setText(progressBarText);
				activity.progressBar.setVisibility(View.VISIBLE);
				activity.progressBarHorizontal.setVisibility(View.GONE);
				activity.progressBarLayout.setVisibility(View.VISIBLE);
			}
			Settings.zooming = true;
			// layoutScale is set to the current zoom so doInBackground can undo it with
			// 1/layoutScale.
			Settings.layoutScale = Settings.zoomScale;

			// scroll location
			ScoreActivity.sceneScroller.getLocalVisibleRect(visibleRect);
			// These are view-local coordinates, used to find the stave and notation under the
			// screen centre.
			float screenCenterX = visibleRect.left + (visibleRect.right - visibleRect.left) / 2;
			float screenCenterY = visibleRect.top + (visibleRect.bottom - visibleRect.top) / 2;

			// Remember the note which the screen is centered at
			if(Settings.scoreAsPages)
			{
				Page targetPage = Score.getInstance().pages.get(Score.currentPageNumber);
				Stave targetStave = Score.findStaveOnPage(targetPage, screenCenterY);
				PointF pointOnPage = Score.convertPagePoint(targetPage, new PointF(screenCenterX, screenCenterY), Settings.pageTolerance, false);
				if(targetStave != null && pointOnPage != null)
					targetNotation = targetStave.findNoteBeforeAnyStaff((pointOnPage.x > -1 ? pointOnPage.x : 0));
			}
			else
			{
				Stave targetStave = Score.getInstance().findStaveAtY(screenCenterY);
				if(targetStave != null)
					targetNotation = targetStave.findNoteBeforeAnyStaff(screenCenterX);
			}
		}
		else
			canRun = false;
	}
	
	protected Boolean doInBackground(final Void... params) {
		if(canRun) {
			// Settings.zooming stays true until showResult clears it.
			Settings.zoomStartTime = 0;
			try {
        		// get original unit size
				Stave.unitSize = Settings.defaultUnitSize;
        		// recalculate unit sizes
        		ScoreAppUtil.updateScaleDependentSizes();
        		Settings.tupletDivisor = 0;
        		Score.cachedInstrumentsHeight = -1;
        		// undo para-zooming i.e. zoom back to default scale
        		scaleLayout(1.0f / Settings.layoutScale);
        		// store the new zoom scale
        		Settings.layoutScale = 1.0f;
        		Settings.zoomScale = zoomFactor;
				// check if para-zooming
				if(Settings.zoomScale != 1.0f) {
	        		// we are para-zooming, i.e. not at 1.0 (default)
	        		// apply the zoom scale to unit size
	        		Stave.unitSize *= Settings.zoomScale;
	        		// recalculate unit sizes
	        		ScoreAppUtil.updateScaleDependentSizes();
					// now apply the zoom scale to the layout
	        		scaleLayout(Settings.zoomScale);
	        	}
	        	Score.updateDrawingValues(); Score.updateContinuousDrawingValues();
			}
			catch(OutOfMemoryError oome) {
				// the message may be null or the text "null"
				String oomeMessage = oome.getMessage();
				if(oomeMessage == null || oomeMessage.equals("null"))
					oomeMessage = "";
				Log.e("ZoomScoreTask", "doInBackground() :: OutOfMemoryError while zooming at the zoom attempted (" + zoomFactor + "). oomeMessage = " + oomeMessage);
				oome.printStackTrace();
				errorCode = 1;
				// Returning true routes showResult to handleLowMemory with errorCode 1.
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(final Boolean errorOccured) {
		showResult(errorOccured);
	}

	protected void onProgressUpdate(final Integer... progress) {
		onProgressValues(progress);
	}
	
	@Override
	protected void onCancelled() {
		Settings.insertingNote = false;
		Settings.deletingNote = false;
		ScoreView.selectedIndex = -1;
		ScoreView.cachedValue = null;
		OptionsView.clearSelection2();
		Settings.selectedTool = null;
		Settings.toolActive = false;
		Settings.scoreView.invalidate();
		Settings.tupletSelecting = false;
		Settings.zooming = false;
		Settings.titleEditing = false;
		Settings.copyrightEditor = null;
        Intent gotoMainActivity = new Intent(Settings.context, MainActivity.class);
        gotoMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Settings.context.startActivity(gotoMainActivity);
        ((Activity)Settings.context).finish();
	}

	protected void onProgressValues(final Integer... progress) {
	}
	
	protected void showResult(final Boolean errorOccured) {
		// The progress layout is hidden here; the progress text and spinner are reset for the next
		// use.
		if(showProgress) {
			activity.progressBarText.setText(Settings.appName + "\n\nWorking...");
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.progressBarHorizontal.setVisibility(View.GONE);
			activity.progressBarLayout.setVisibility(View.GONE);
		}
		ScoreActivity.scoreScroller.setVisibility(View.VISIBLE);
		ScoreActivity.optionsScroller.setVisibility(View.VISIBLE);
		if(!errorOccured) {
			if(targetNotation != null) {
				if(Settings.scoreAsPages) {
					// page view: center the remembered notation on screen
					if(targetNotation.anchor != null)
						ScoreActivity.sceneScroller.scrollToPoint((int)(targetNotation.anchor.x - (Settings.screenRect.width() * .5f)), (int)(targetNotation.anchor.y - (Settings.screenRect.height() * .5f)));
					else
						scrollToCenter();
				}
				else
					ScoreActivity.sceneScroller.scrollToPoint((int)(targetNotation.position.x - (Settings.tupletDivisor > 0 ? Stave.unitSize * (12 / Settings.tupletDivisor) : Stave.unitSize * 12)), (int)(targetNotation.position.y - (Settings.tupletDivisor > 0 ? Stave.unitSize * (12 / Settings.tupletDivisor) : Stave.unitSize * 12)));
			}
			else
				scrollToCenter();
			// Commits the new scale; on error layoutScale keeps the zoomScale set in
			// doInBackground.
			Settings.layoutScale = Settings.zoomScale;
			Settings.zooming = false;
		}
		else {
			Settings.zooming = false;
			activity.handleLowMemory(errorCode);
		}
    }

	// apply or revert the scale on the staves, their notations and the score width
	private void scaleLayout(float aScale) {
    	// Voices 0 to 3 map to four notation maps; voices past 3 have no map and are skipped. Each
    	// notation is scaled once per voice whose map it appears in.
    	Map<Integer, Notation> lineNotationsMap = null;
    	for(Stave aStave : Score.getInstance().staves.values()) {
	    	aStave.scale *= aScale;
	
			// The stave is laid out after its scale changes but before its notations are scaled.
			aStave.layout();
	
	    	// select the notations map of each voice
			for(int voiceNumber = 0; voiceNumber < aStave.voiceCount; voiceNumber++) {
				if (voiceNumber == 0)
					lineNotationsMap = aStave.notationsById;
				else if (voiceNumber == 1)
					lineNotationsMap = aStave.overflowLayer;
				else if (voiceNumber == 2)
					lineNotationsMap = aStave.trailingLayer;
				else if (voiceNumber == 3)
					lineNotationsMap = aStave.cachedNotations;
				else
					lineNotationsMap = null;
				if(lineNotationsMap != null) {
					for(Notation aNotation : lineNotationsMap.values()) {
						// apply or revert
						aNotation.position.x *= aScale;
						aNotation.position.y *= aScale;
						aNotation.width *= aScale;
						aNotation.height *= aScale;
						if(aNotation.bounds != null)
							aNotation.bounds = new RectF(aNotation.bounds.left * aScale, aNotation.bounds.top * aScale, aNotation.bounds.right * aScale, aNotation.bounds.bottom * aScale);
						if(aNotation.widths != null && !aNotation.widths.isEmpty()) {
							ArrayList<Float> newWidths = new ArrayList<>();
							for(Float width : aNotation.widths)
								newWidths.add(width * aScale);
							// replace old widths list with the newly scaled one
							aNotation.widths = newWidths;
						}
						aNotation.minWidth *= aScale;
					}
				}
	    	}
    	}
    	// Only a positive indent is scaled.
    	if(Score.cachedWidth > 0) {
    		Score.cachedWidth *= aScale;
    	}
		// apply or revert
    	Score.widestVoiceWidth *= aScale;
		// screen adjustment
		if(Score.widestVoiceWidth < Settings.screenRect.right)
			Score.widestVoiceWidth = Settings.screenRect.right;
	}

	private void scrollToCenter() {
		// The old centre is divided by previousZoom and then offset by 12 units. Y is also
		// multiplied by the new zoom and raised by 10/zoomScale units.
		float targetX = 1/previousZoom * (visibleRect.left + (visibleRect.right - visibleRect.left) / 2) - (Settings.tupletDivisor > 0 ? Stave.unitSize * (12 / Settings.tupletDivisor) : Stave.unitSize * 12);
		float targetY = (1/previousZoom * (visibleRect.top + (visibleRect.bottom - visibleRect.top) / 2)) * (Settings.zoomScale) - (Stave.unitSize * (10 * ((1 / Settings.zoomScale))));
		ScoreActivity.sceneScroller.scrollToPoint((int)targetX, (int)targetY);
	}
}
