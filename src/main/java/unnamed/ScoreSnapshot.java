/*
 * Carries a score's staves, an int index array and its bars through an Android Parcel. The Parcel
 * constructor reads the three fields back in the order writeToParcel writes them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class ScoreSnapshot implements Parcelable {

    StaveData[] staves;
    int[] indices;
    BarData[] bars;

    public ScoreSnapshot() {}

    public ScoreSnapshot(Parcel source) {
        staves = source.createTypedArray(StaveData.CREATOR);
        indices = source.createIntArray();
        bars = source.createTypedArray(BarData.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read back in sequence, so this order of staves, indices and bars must match
        // the Parcel constructor.
        dest.writeTypedArray(staves, flags);
        dest.writeIntArray(indices);
        dest.writeTypedArray(bars, flags);
    }

    public static final Parcelable.Creator<ScoreSnapshot> CREATOR
            = new Parcelable.Creator<ScoreSnapshot>() {

        public ScoreSnapshot createFromParcel(Parcel source) {
            return new ScoreSnapshot(source);
        }

        public ScoreSnapshot[] newArray(int size) {
            return new ScoreSnapshot[size];
        }
    };
}
