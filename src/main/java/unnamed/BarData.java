package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One voice of one stave inside a ScoreSnapshot: its notations as encoded rows. Fields are read
 * back in the order writeToParcel writes them: staveIndex, voice, rows.
 */
final class BarData implements Parcelable {

    int staveIndex;
    int voice;
    String[] rows;

    public BarData(Parcel source) {
        // These reads must keep the order and types that writeToParcel writes. Otherwise every
        // later field is read from the wrong bytes.
        staveIndex = source.readInt();
        voice = source.readInt();
        rows = source.createStringArray();
    }

    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(staveIndex);
        dest.writeInt(voice);
        dest.writeStringArray(rows);
    }

    public static final Parcelable.Creator<BarData> CREATOR
            = new Parcelable.Creator<BarData>() {

        public BarData createFromParcel(Parcel source) {
            return new BarData(source);
        }

        public BarData[] newArray(int size) {
            return new BarData[size];
        }
    };
}
