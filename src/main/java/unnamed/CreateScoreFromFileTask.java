/*
 * Opens a MIDI score file in the background, then either shows the loaded score or returns to
 * MainActivity with an error message. onPreExecute runs on the UI thread before the work. It
 * checks the path, loads the file to confirm it is type 1 with events, records the folder and
 * name, and shows the progress overlay. It leaves the outcome in the canOpen, fileNotFound and
 * cannotOpen flags, which openScore reads on the background thread to build a two-element result
 * of an error flag and a message. showResult hides the overlay and, on an error, resets shared
 * playback state in Settings and restarts MainActivity; on success it records the score as current
 * and recent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.velmefen.scorefastfree.MainActivity;
import com.velmefen.scorefastfree.ScoreActivity;
import com.velmefen.scorefastfree.ScoreView;

import java.io.File;
import java.util.ArrayList;

public class CreateScoreFromFileTask extends AsyncTask<Void, Integer, String[]>
{

    /**
     * Set by the constructor and may be null; when it is, onPreExecute clears canOpen, and
     * showResult goes back to MainActivity through Settings.context instead.
     */
    private ScoreActivity activity;
    /**
     * onPreExecute may replace this with the same path minus its final "r" when only that shorter
     * file exists, so later steps read the replaced path.
     */
    private String filenameWithPath = null;
    private int eventCount = 0;

    /**
     * Cleared by onPreExecute on any failed check; openScore writes the score only while this is
     * still true.
     */
    private boolean canOpen = true;

    /**
     * Filled only after every check in onPreExecute has passed and the path is not the working
     * file. Error messages for earlier failures therefore quote an empty name and folder, which
     * sanitizeError later swaps for a generic message.
     */
    private String scoreFilename = "";
    private String scoreFolder = "";

    /**
     * fileNotFound is set when neither the path nor its form without the final "r" exists;
     * cannotOpen is set when MidiUtils.loadMidi returns null. openScore tests them in that order,
     * and only after canOpen is false.
     */
    private boolean fileNotFound = false;
    private boolean cannotOpen = false;

    public CreateScoreFromFileTask(String filenameWithPath, ScoreActivity activity)
    {
        this.filenameWithPath = filenameWithPath;
        this.activity = activity;
    }

    @Override
    protected String[] doInBackground(Void... voids)
    {
        return openScore(voids);
    }

    @Override
    protected void onPostExecute(String[] result)
    {
        showResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        onProgress(progress);
    }

    @Override
    protected void onPreExecute()
    {
        // Every failed check below ends by clearing canOpen, and a path of 4 characters or fewer
        // is rejected outright; the UI changes happen only when all checks pass.
        if(activity != null)
        {
            if(filenameWithPath != null)
            {
                if(filenameWithPath.length() > 4)
                {
                    File file = new File(filenameWithPath);
                    // Example: if "x/song.midr" is missing, "x/song.mid" is tried, and if that
                    // exists filenameWithPath becomes "x/song.mid"; a missing path not ending in
                    // "r" is simply not found.
                    if(! file.exists())
                        if(filenameWithPath.endsWith("r"))
                        {
                            file = new File(filenameWithPath.substring(0, filenameWithPath.length() - 1));
                            if(! file.exists())
                                fileNotFound = true;
                            else
                                filenameWithPath = file.getPath();
                        }
                        else
                            fileNotFound = true;

                    if(! fileNotFound)
                    {
                        MidiFile midiFile = MidiUtils.loadMidi(filenameWithPath);
                        if(midiFile != null)
                        {
                            // A file that is not type 1, or that has no events, clears canOpen
                            // without setting either error flag, so openScore falls to its generic
                            // technical-problem message.
                            if(midiFile.getFileType() == 1)
                            {
                                eventCount = midiFile.getEventCount();
                                if(eventCount > 0)
                                {
                                    String progressBarTextString = Settings.appName + "\n\nWorking...";

                                    // The working file keeps the "Working..." text and leaves
                                    // scoreFilename and scoreFolder empty, which also keeps it out
                                    // of the current and recent records in showResult.
                                    if(! filenameWithPath.contains("velmefen_working.mid"))
                                    {
                                        // Example: "x/Scores/song.midr" (when that file exists)
                                        // gives scoreFilename "song.mid" once the "r" is trimmed
                                        // below, and scoreFolder "x/Scores".
                                        scoreFilename = filenameWithPath.substring(filenameWithPath.lastIndexOf("/") + 1);
                                        scoreFolder = filenameWithPath.substring(0, filenameWithPath.lastIndexOf("/"));

                                        if(scoreFilename.endsWith(".midr"))
                                            scoreFilename = scoreFilename.substring(0, scoreFilename.length() - 1);

                                        progressBarTextString = Settings.appName + "\n\nOpening \"" + scoreFilename + "\"";
                                    }

                                    // Both scrollers stay hidden behind the progress layout until
                                    // showResult makes them visible again.
                                    activity.progressBarText.setText(progressBarTextString);
                                    activity.progressBar.setVisibility(View.VISIBLE);
                                    activity.progressBarHorizontal.setVisibility(View.GONE);

                                    ScoreActivity.optionsScroller.setVisibility(View.GONE);
                                    ScoreActivity.scoreScroller.setVisibility(View.GONE);

                                    activity.progressBarLayout.setVisibility(View.VISIBLE);
                                }
                                else
                                    canOpen = false;
                            }
                            else
                                canOpen = false;
                        }
                        else
                        {
                            canOpen = false;
                            cannotOpen = true;
                        }
                    }
                    else
                        canOpen = false;
                }
                else
                    canOpen = false;
            }
            else
                canOpen = false;
        }
        else
            canOpen = false;
    }

    protected String[] openScore(Void... voids)
    {
        // result[0] is "true" on any error and result[1] carries the message; a successful write
        // leaves {"false", ""}.
        String[] result = new String[]{"false", ""};

        if(canOpen)
        {
            try
            {
                // The Settings problem flags are read only after the write returns. If both are
                // set, the second check overwrites the first message.
                MidiUtils.writeMidi(filenameWithPath, this);

                if(Settings.midiProblemCountMaxReached)
                {
                    result[0] = "true";
                    Log.e("CreateScoreFromFileTask", "doInBackground() :: midiFileProblemCountMaximumReached");
                    result[1] = "There were too many errors encountered when opening the score \"" + scoreFilename + "\" in \"" + scoreFolder + "\".\n\nPlease try again, or select another score to open.";
                }

                if(Settings.midiProblemOccurred)
                {
                    result[0] = "true";
                    Log.e("CreateScoreFromFileTask", "doInBackground() :: midiFileProblemCountMaximumReached");
                    result[1] = "There was a technical problem encountered while opening the score \"" + scoreFilename + "\" in \"" + scoreFolder + "\".\n\nPlease try again, or select another score to open.";
                }
            }
            catch(RuntimeException e)
            {
                Log.e("CreateScoreFromFileTask", "doInBackground() :: Exception caught = " + e);
                e.printStackTrace();

                // Both branches return the same error and message; only the log line differs.
                if(e.getClass().getName().contains("CalledFromWrongThreadException"))
                {
                    result[0] = "true";
                    Log.e("CreateScoreFromFileTask", "doInBackground() :: Ignoring the CalledFromWrongThreadException");
                    result[1] = "There was a technical problem encountered while opening the score \"" + scoreFilename + "\" in \"" + scoreFolder + "\".\n\nPlease try again, or select another score to open.";
                }
                else
                {
                    result[0] = "true";
                    Log.e("CreateScoreFromFileTask", "doInBackground() :: Not ignoring the " + e);
                    result[1] = "There was a technical problem encountered while opening the score \"" + scoreFilename + "\" in \"" + scoreFolder + "\".\n\nPlease try again, or select another score to open.";
                }
            }
        }
        else if(fileNotFound)
        {
            result[0] = "true";
            Log.e("CreateScoreFromFileTask", "doInBackground() :: couldNotGetFileObjectUsingFilenameWithPath = true");
            result[1] = "The specified score \"" + scoreFilename + "\" in \"" + scoreFolder + "\" could not be found. Please try again, or select another score to open.";
        }
        else if(cannotOpen)
        {
            result[0] = "true";
            Log.e("CreateScoreFromFileTask", "doInBackground() :: couldNotGetMidiFileObjectUsingFilenameWithPath = true");
            result[1] = "The specified score \"" + scoreFilename + "\" in \"" + scoreFolder + "\" could not be opened. Please try again, or select another score to open.";
        }
        else
        {
            // Reached when canOpen was cleared with neither error flag set: null activity, null or
            // short path, a file that is not type 1, or a file with no events. Both branches give
            // the same result.
            if(activity == null)
            {
                result[0] = "true";
                Log.e("CreateScoreFromFileTask", "doInBackground() :: Something was wrong when filenameWithPath = " + filenameWithPath);
                result[1] = "There was a technical problem encountered while opening the score \"" + scoreFilename + "\" in \"" + scoreFolder + "\".\n\nPlease try again, or select another score to open.";
            }
            else
            {
                result[0] = "true";
                Log.e("CreateScoreFromFileTask", "doInBackground() :: Something was wrong when filenameWithPath = " + filenameWithPath);
                result[1] = "There was a technical problem encountered while opening the score \"" + scoreFilename + "\" in \"" + scoreFolder + "\".\n\nPlease try again, or select another score to open.";
            }
        }

        return result;
    }

    protected void onProgress(Integer... progress)
    {
    }

    protected void showResult(String[] result)
    {
        // Runs on the UI thread after openScore; the scrollers are restored first so the score is
        // visible on success.
        if(activity != null)
        {
            activity.progressBarText.setText(Settings.appName + "\n\nWorking...");
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBarHorizontal.setVisibility(View.GONE);

            activity.progressBarLayout.setVisibility(View.GONE);

            ScoreActivity.scoreScroller.setVisibility(View.VISIBLE);
            ScoreActivity.optionsScroller.setVisibility(View.VISIBLE);

            // Only a "true" flag with a non-empty message counts as an error; anything else takes
            // the success path.
            if(result[0].equals("true") && (! result[1].isEmpty()))
            {
                // Playback and selection state in Settings is cleared before this activity is
                // finished.
                resetPlaybackState();

                String[] sanitizedResult = sanitizeError(result);

                Intent goToMain = new Intent(Settings.context, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity come to the front with
                // the activities above it cleared; the message travels as a string extra.
                goToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goToMain.putExtra("com.velmefen.scorefastfree.ProblemOpeningScore", sanitizedResult[1]);
                activity.startActivity(goToMain);
                activity.finish();
            }
            else
            {
                ScoreActivity.restoringScore = false;

                // The working file neither triggers first-time help nor is stored as the current
                // or recent score.
                if(! filenameWithPath.contains("velmefen_working.mid"))
                {
                    if(Settings.showHelpOnOpen)
                        ScoreAppUtil.showFirstTimeHelp(Settings.currentActivity);

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("currentScoreFilename", scoreFilename);
                    editor.apply();
                    // The recent entry is rebuilt from folder and name, so an opened ".midr" file
                    // is recorded under its ".mid" name.
                    ScoreAppUtil.addRecentScore(activity, scoreFolder + "/" + scoreFilename);
                }

                activity.resetRestoringFlag();
            }
        }
        else
        {
            // With no activity, the return to MainActivity goes through Settings.context, which is
            // cast to Activity so it can be finished.
            resetPlaybackState();

            String[] sanitizedResult = sanitizeError(result);

            Intent goToMain = new Intent(Settings.context, MainActivity.class);
            goToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            goToMain.putExtra("com.velmefen.scorefastfree.ProblemOpeningScore", sanitizedResult[1]);
            Settings.context.startActivity(goToMain);
            ((Activity) Settings.context).finish();
        }
    }

    @Override
    protected void onCancelled()
    {
        // Runs in place of onPostExecute when the task is cancelled; it returns to MainActivity
        // without any error message extra.
        resetPlaybackState();

        Intent goToMain = new Intent(Settings.context, MainActivity.class);
        goToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(activity != null)
        {
            activity.startActivity(goToMain);
            activity.finish();
        }
        else
        {
            // The fallback uses Settings.context, the current activity (MainActivity stores
            // itself there), cast to Activity.
            Settings.context.startActivity(goToMain);
            ((Activity) Settings.context).finish();
        }
    }

    private void resetPlaybackState()
    {
        // Clears playback flags, the pending score, the selection, the tick-to-point map and the
        // page and tick positions. selectedItems is given a new list instead of being cleared, so
        // any other reference to the old list keeps its contents.
        Settings.playbackLocked = false;
        Settings.openingScore = false;
        ScoreView.selectedIndex = -1;
        ScoreView.cachedValue = null;
        Settings.pendingScore = null;
        Settings.hasPendingScore = false;
        ScoreActivity.restoringScore = false;
        Settings.autoplayEnabled = false;
        Settings.playbackActive = false;
        Settings.pointsByTick = null;
        Settings.currentPageIndex = 0;
        Settings.lastPlayTick = -1L;
        Settings.selectedTrack = -1;
        Settings.selectedItems = new ArrayList<Integer>();
    }

    // replaces the message with a generic one when it has no quoted score name
    private String[] sanitizeError(String[] error)
    {
        // Works on the passed array in place and returns it. Example: a message containing `"" in
        // ""` has its first quote at index i, so firstQuotationLocation is i+1 and the next quote
        // is also at i+1; the positions match, so the generic text is used. A message with
        // "song.mid" in quotes keeps its text.
        boolean cleanMessage = false;
        if((error[1] == null) || error[1].isEmpty())
            cleanMessage = true;
        else if(error[1].indexOf('\"') > -1)
        {
            int firstQuotationLocation = error[1].indexOf('\"') + 1;
            int nextLocation = error[1].indexOf('\"', firstQuotationLocation);
            if(nextLocation > -1)
            {
                if(firstQuotationLocation == nextLocation)
                    cleanMessage = true;
            }
            else
                cleanMessage = true;
        }
        else
            cleanMessage = true;

        if(cleanMessage)
            error[1] = "Your score was not able to be opened.\n\nPlease try again, or select another score to open.";

        return error;
    }
}
