package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.velmefen.scorefastfree.NewScoreActivity;
import com.velmefen.scorefastfree.R;
import com.velmefen.scorefastfree.ScoreActivity;
import com.velmefen.scorefastfree.ScoreView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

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
        Stave.labelOffsetY = unit * 4.0f;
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

    /** The paths of the scores opened or saved lately, the latest first, those still on disk only. */
    public static List<String> getRecentScores(Context context) {
        List<String> scores = new ArrayList<>();
        String stored = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString("recentScores", "");
        for (String path : stored.split("\n")) {
            if (!path.isEmpty() && new File(path).exists()) {
                scores.add(path);
            }
        }
        return scores;
    }

    /** Puts the score at path first in the recent scores, keeping ten. */
    public static void addRecentScore(Context context, String path) {
        List<String> scores = getRecentScores(context);
        scores.remove(path);
        scores.add(0, path);
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putString("recentScores", TextUtils.join("\n", scores.subList(0, Math.min(10, scores.size())))).apply();
    }

    /** A list of the recent scores, and the working copy when there is one; the one chosen opens in the editor. */
    public static void showRecentScoreDialog(final Activity activity) {
        final List<String> paths = getRecentScores(activity);
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        if (scoreFileExists("velmefen_working.mid")) {
            paths.add(new File(getScoreDirectory(), "velmefen_working.mid").getPath());
            names.add("The score you were working on");
        }
        new AlertDialog.Builder(activity).setTitle("Recent Scores")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                                .putBoolean("workingScoreSaved", false).apply();
                        Settings.openingScore = true;
                        Intent intent = new Intent(activity, ScoreActivity.class);
                        intent.putExtra(PACKAGE + "SelectedFile", new File(paths.get(which)).getName());
                        intent.putExtra(PACKAGE + "SelectedFilePath", paths.get(which));
                        intent.putExtra(PACKAGE + "NewScore", false);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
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

    /** 2050: writes the score to its file, or asks for a name first when it has none. */
    public static void saveScore(Activity activity) {
        String name = Score.getInstance().scoreFileName;
        if (name == null || name.isEmpty()) {
            saveScoreAs(activity);
        } else {
            writeScoreFile(activity, name);
        }
    }

    /** 2051: asks for a name, refusing an empty one, and writes the score to a new file of that name. */
    public static void saveScoreAs(final Activity activity) {
        final EditText nameText = new EditText(activity);
        nameText.setSingleLine();
        new AlertDialog.Builder(activity).setTitle("Save as").setMessage("Name of the score file:").setView(nameText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameText.getText().toString().trim();
                        if (name.isEmpty()) {
                            showToast("Please enter a name for your score.", -1, true);
                        } else {
                            writeScoreFile(activity, name.toLowerCase().endsWith(".mid") ? name : name + ".mid");
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private static void writeScoreFile(Context context, String name) {
        MidiUtils.writeScore(name, Score.getInstance());
        File file = new File(getScoreDirectory(), name);
        if (!file.exists()) {
            showToast("Your score could not be saved.", -1, true);
            return;
        }
        Score.getInstance().scoreFileName = name;
        Settings.scoreFilePath = file.getPath();
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putBoolean("workingScoreSaved", true).putString("currentScoreFilename", name).apply();
        addRecentScore(context, file.getPath());
        showToast("Your score was saved as \"" + name + "\".", -1, false);
    }

    /** 2052: the score as ScoreView draws it, written to a PNG file in the score folder. */
    public static File saveScoreImage() {
        ScoreView view = AppState.scoreView;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        String name = Score.getInstance().scoreFileName;
        File file = new File(getScoreDirectory(), (name == null ? "score" : name.replaceAll("\\.mid$", "")) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            showToast("Your score was saved as the image \"" + file.getName() + "\".", -1, false);
        } catch (IOException e) {
            showToast("Your score could not be saved as an image.", -1, true);
        }
        return file;
    }

    /** 2058 and 2059: sends the score to another app, as a MIDI file or as an image. */
    public static void shareScore(Activity activity, boolean asImage) {
        File file;
        if (asImage) {
            file = saveScoreImage();
        } else {
            String name = Score.getInstance().scoreFileName;
            file = new File(getScoreDirectory(), name == null ? "score.mid" : name);
            MidiUtils.writeScore(file.getName(), Score.getInstance());
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType(asImage ? "image/png" : "audio/midi")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file))
                .putExtra(Intent.EXTRA_SUBJECT, Score.getInstance().title).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share your score"));
    }

    /** Tells why the app needs to store scores, then asks for the permission. */
    public static void showStoragePermissionDialog(final Context context, String reason) {
        String message = AppState.appName + " keeps your scores as files, so it needs permission to use storage."
                + (reason == null ? "" : "\n\n" + reason.trim());
        new AlertDialog.Builder(context).setTitle("Storage permission").setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context instanceof Activity) {
                            ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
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
     * Sounds a note named as a note's fullName is (letter, accidental f b n # or s, octave, as in
     * "C#4") for a quarter of a second, at the note-entry volume. A name of another form (a blank
     * note of the chord library) sounds nothing.
     */
    public static void playSoundByKey(String noteName) {
        if (!noteName.matches("[A-Ga-g][fbn#s]?-?\\d+")) {
            Log.e("ScoreAppUtil", "playSoundByKey() :: not a note name: " + noteName);
            return;
        }
        int accidental = "fbn#s".indexOf(noteName.charAt(1));
        int midi = (Integer.parseInt(noteName.substring(accidental >= 0 ? 2 : 1)) + 1) * 12
                + "C D EF G A B".indexOf(Character.toUpperCase(noteName.charAt(0))) + (accidental >= 0 ? accidental - 2 : 0);
        int rate = 22050;
        // 16-bit samples, low byte first, fading out.
        byte[] samples = new byte[rate / 4 * 2];
        double frequency = 440.0 * Math.pow(2.0, (midi - 69) / 12.0);
        for (int i = 0; i < samples.length / 2; i++) {
            double fade = 1.0 - 2.0 * i / samples.length;
            short sample = (short) (Math.sin(2.0 * Math.PI * frequency * i / rate) * fade * AppState.noteEntryAudioVolume * Short.MAX_VALUE);
            samples[2 * i] = (byte) sample;
            samples[2 * i + 1] = (byte) (sample >> 8);
        }
        AudioTrack track = new AudioTrack.Builder()
                .setAudioFormat(new AudioFormat.Builder().setSampleRate(rate).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                .setBufferSizeInBytes(samples.length).setTransferMode(AudioTrack.MODE_STREAM).build();
        track.write(samples, 0, samples.length);
        track.play();
        new Handler(Looper.getMainLooper()).postDelayed(track::release, 500);
    }
}
