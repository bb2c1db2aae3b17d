package com.velmefen.scorefastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.Score;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScoreEditorTest {

    @Test
    public void createOpensTheEditor() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent i = new Intent();
        i.putExtra("com.velmefen.scorefastfree.NewScore", true);
        NewScoreActivity wizard = Robolectric.buildActivity(NewScoreActivity.class, i).setup().get();
        wizard.findViewById(R.id.createLinearLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(wizard).getNextStartedActivity();
        assertEquals(".ScoreActivity", next.getComponent().getShortClassName());
        ScoreActivity editor = Robolectric.buildActivity(ScoreActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = editor.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/editor.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("STAVES " + Score.getInstance().staves.size() + " unit " + unnamed.Stave.unitSize + " view " + unnamed.Settings.scoreView.getWidth() + "x" + unnamed.Settings.scoreView.getHeight() + " widest " + Score.widestVoiceWidth);
        for (unnamed.Stave s : Score.getInstance().staves.values()) {
            System.out.println("stave " + s.selectedIndex + " mode " + s.mode + " y " + s.staveY + " top " + s.topY + " bottom " + s.bottomY + " bars " + s.bars.size());
            for (java.util.Map<Integer, unnamed.Notation> b : s.bars) for (unnamed.Notation n : b.values()) System.out.println("  " + n.kind + " v" + n.voice + " " + n.value + " at " + n.position);
        }
    }
}
