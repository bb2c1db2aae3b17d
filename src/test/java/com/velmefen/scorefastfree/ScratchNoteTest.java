package com.velmefen.scorefastfree;

import android.content.Intent;
import android.graphics.PointF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScratchNoteTest {
    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent().putExtra("com.velmefen.scorefastfree.NewScore", true);
        NewScoreActivity a = Robolectric.buildActivity(NewScoreActivity.class, intent).setup().get();
        try {
            a.findViewById(R.id.createLinearLayout).performClick();
        } catch (UnsupportedOperationException e) {
            System.out.println("prepareScore gap: " + e);
        }
        Score score = Score.getInstance();
        System.out.println("staves " + score.staves.size());
        Stave st = score.staves.get(0);
        System.out.println(st);
        ScoreActivity.sceneScroller = new ScoreActivity.SceneScroller(a, null);
        ScoreView sv = new ScoreView(a, null);
        AppState.scoreView = sv;
        ScoreActivity.sceneScroller.addView(sv);
        AppState.optionsView = new OptionsView(a);
        System.out.println("staveY " + st.staveY + " top " + st.topY + " bottom " + st.bottomY + " finalBarX " + Score.finalBarLineX + " scrollLimit " + Score.scrollLimitX + "/" + Score.scrollLimitXAlt);
        float y = st.staveY + Stave.unitSize * 2;
        float x = 0;
        for (Notation n : st.bars.get(0).values()) x = Math.max(x, n.position.x + n.width);
        for (int i = 0; i < 4; i++) {
            sv.anchorPoint = new PointF(x + 5, y - i * Stave.unitSize * 0.5F);
            Notation added = sv.addNotation2(0, 0, 4);
            System.out.println("added " + (added == null ? null : added.label + " idx " + added.index + " " + added.pitchName + " dir " + added.direction + " scale " + added.scale + " parent " + (added.parent != null) + " lead " + (added.leftNeighbour != null)));
            if (added != null) x = added.position.x + added.width;
        }
        for (Notation n : st.bars.get(0).values()) System.out.println(n.kind + " " + n.value + " @" + n.position + " " + n.label + " " + n.pitchName + " idx " + n.index + " dir " + n.direction + " scale " + n.scale + " prev " + (n.prev != null) + " lower " + (n.lower != null) + " parent " + (n.parent == null ? "-" : n.parent == n ? "self" : "x" + n.parent.position.x) + " lead " + (n.leftNeighbour == null ? "-" : "x" + n.leftNeighbour.position.x) + " vis " + n.visible);
    }
}
