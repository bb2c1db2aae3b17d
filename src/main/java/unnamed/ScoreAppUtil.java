package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.velmefen.scorefastfree.NewScoreActivity;
import com.velmefen.scorefastfree.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide helpers: messages to the user, moving between the screens, the score folder, and the
 * conversion of score positions to and from the zoom-independent values kept in history rows.
 */
public class ScoreAppUtil {

    private static final String PACKAGE = "com.velmefen.scorefastfree.";
    private static final String SUPPORT_EMAIL = "support@example.com";

    /** A dialog with a title, a message and an optional second line (null or empty leaves it out). */
    public static void showMessageDialog(Context context, String title, String line1, String line2) {
        String message = line2 == null || line2.isEmpty() ? line1 : line1 + "\n\n" + line2;
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The same dialog over the current activity. */
    public static void showMessageDialog(String title, String line1, String line2) {
        showMessageDialog(AppState.context, title, line1, line2);
    }

    /**
     * A toast, long when longDuration is true (used for warnings). Every caller passes -1 as
     * position, which keeps the toast's default place.
     */
    public static void showToast(String message, int position, boolean longDuration) {
        Toast.makeText(AppState.context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** A score coordinate in staff units (Stave.unitSize), as history rows keep it whatever the zoom. */
    public static float unscaleValue(float value) {
        return value / Stave.unitSize;
    }

    /** Stave's name for unscaleValue in the history rows it writes (not the inverse of scalePoint(PointF)). */
    public static float scalePoint(float value) {
        return unscaleValue(value);
    }

    /** A point kept by unscaleValue, back in score coordinates at the current zoom. */
    public static PointF scalePoint(PointF point) {
        return new PointF(point.x * Stave.unitSize, point.y * Stave.unitSize);
    }

    /**
     * Recomputes Stave's unit-based layout sizes and TupletHelper.tupletSpacing after
     * Stave.unitSize has changed. Notation's and Score's unit-based sizes are not recomputed here.
     */
    public static void updateScaleDependentSizes() {
        float unit = Stave.unitSize;
        Stave.barSpacing = unit * 20f;
        Stave.barSpacing2 = unit * 0.125f;
        Stave.barMargin = unit * 0.48f;
        Stave.headerPad = 14.0f * unit;
        Stave.clefPad = 16.5f * unit;
        Stave.keyPad = 12.0f * unit;
        Stave.leftMargin2 = 3.5f * unit;
        Stave.originY = unit * 2.0f;
        Stave.rightMargin = unit * 15.08f;
        Stave.lineOffset = unit * 4.08f;
        Stave.beamSpan = unit * 4.0f;
        Stave.lineHeight = unit * 2.3f;
        Stave.dotPad = unit * 1.7f;
        Stave.flagPad = unit * 1.5f;
        Stave.threeUnits = unit * 3.0f;
        TupletHelper.tupletSpacing = unit * 1.5f;
    }

    /**
     * Starts the screen com.velmefen.scorefastfree.activityName, telling it the caller's class in
     * the extra CallingActivity. The file chooser answers with request code 0, the settings with 1.
     */
    public static void navigateTo(Activity activity, String activityName) {
        Intent intent = new Intent();
        intent.setClassName(activity, PACKAGE + activityName);
        intent.putExtra(PACKAGE + "CallingActivity", activity.getClass().getName());
        if (activityName.equals("SelectMidiFile2Activity")) {
            intent.putExtra(PACKAGE + "FileSearchRoot", Settings.fileSearchRoot);
            activity.startActivityForResult(intent, 0);
        } else if (activityName.equals("PreferencesActivity")) {
            activity.startActivityForResult(intent, 1);
        } else {
            activity.startActivity(intent);
        }
    }

    /** The app's folder for score files on external storage. */
    public static File getScoreDirectory() {
        return AppState.context.getExternalFilesDir(null);
    }

    public static boolean scoreFileExists(String fileName) {
        return new File(getScoreDirectory(), fileName).exists();
    }

    /** The scores opened lately: the last opened score file name, stored when it was opened. */
    public static List<String> getRecentScores(Context context) {
        List<String> scores = new ArrayList<>();
        String current = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString("currentScoreFilename", "");
        if (!current.isEmpty()) {
            scores.add(current);
        }
        return scores;
    }

    public static void showRecentScoreDialog(Activity activity) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * The navigation drawer's rows, 0 Home through 9 Pro. Their icons and icon descriptions go
     * to Settings.drawerIcons and drawerIconDescriptions, the labels to Settings.drawerLabels.
     */
    public static String[] buildDrawerItems(Context context) {
        String[] labels = {context.getString(R.string.home_line_2), context.getString(R.string.menu_new_score),
                context.getString(R.string.menu_open_score), "Recent Scores", context.getString(R.string.help_title_about),
                context.getString(R.string.menu_help), "Contact Us", "Website", context.getString(R.string.menu_settings),
                context.getString(R.string.menu_pro)};
        // Icon font glyphs: home, file, edit, history, info, question, envelope, globe, cog.
        String glyphs = "\uf015\uf016\uf044\uf1da\uf05a\uf128\uf0e0\uf0ac\uf013";
        Drawable[] icons = new Drawable[labels.length];
        for (int i = 0; i < glyphs.length(); i++) {
            icons[i] = IconFont.loadIcon(context, glyphs.substring(i, i + 1));
            icons[i].setTint(context.getColor(R.color.color_dark_gray));
        }
        icons[9] = new ScoreSymbolDrawable(context, 2130);
        Settings.drawerLabels = labels;
        Settings.drawerIcons = icons;
        Settings.drawerIconDescriptions = labels;
        return labels;
    }

    public static boolean hasStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void showStoragePermissionDialog(Context context, String reason) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * The help a new user sees the first time on the new-score screen and in the editor; each is
     * shown once, as its preference key says.
     */
    public static void showFirstTimeHelp(Context context) {
        boolean newScore = context instanceof NewScoreActivity;
        int key = newScore ? R.string.preference_key_first_time_help_message_new_score : R.string.preference_key_first_time_help_message_score;
        if (newScore ? Settings.firstTimeHelpMessageNewScore : Settings.firstTimeHelpMessageScore) {
            if (newScore) {
                Settings.firstTimeHelpMessageNewScore = false;
                showMessageDialog(context, "Your new score", "Choose the instruments, key, time, tempo and title in the tabs, then tap Create.", null);
            } else {
                Settings.firstTimeHelpMessageScore = false;
                showMessageDialog(context, "Your score", "Tap an option, then tap your score to place it. Long press a note to select it, and double tap to hide or show the options.", null);
            }
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean(context.getString(key), false).apply();
        }
    }

    /** Opens the web page in the browser. */
    public static void openUrl(String url) {
        AppState.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens an e-mail to support in the mail app. */
    public static void sendSupportEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, AppState.appName);
        AppState.context.startActivity(intent);
    }

    /** The asset image (such as "pro_icon.png") scaled to width x height. */
    public static Bitmap loadScaledBitmap(String assetName, int width, int height, boolean filter) {
        try (InputStream in = AppState.context.getAssets().open(assetName)) {
            return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), width, height, filter);
        } catch (IOException e) {
            throw new IllegalStateException("Asset " + assetName + " could not be read", e);
        }
    }

    /**
     * Sounds one note for a moment, named by letter, accidental (# or s sharp, b or f flat) and
     * octave, such as "C4" or "Eb3"; a name of another form sounds nothing.
     */
    public static void playSoundByKey(String noteName) {
        Matcher name = Pattern.compile("([A-G])([#sbf]?)(-?\\d)").matcher(noteName);
        if (!name.matches()) {
            Log.e("ScoreAppUtil", "playSoundByKey() :: not a note name: " + noteName);
            return;
        }
        int midi = 12 * (Integer.parseInt(name.group(3)) + 1) + "C D EF G A B".indexOf(name.group(1))
                + (name.group(2).isEmpty() ? 0 : "#s".contains(name.group(2)) ? 1 : -1);
        int rate = 22050;
        short[] samples = new short[rate / 2];
        for (int i = 0; i < samples.length; i++) {
            // A sine at the note's pitch that fades out.
            samples[i] = (short) (Math.sin(2 * Math.PI * 440.0 * Math.pow(2, (midi - 69) / 12.0) * i / rate) * 8000 * (samples.length - i) / samples.length);
        }
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, samples.length * 2, AudioTrack.MODE_STATIC);
        track.write(samples, 0, samples.length);
        track.play();
    }
}
