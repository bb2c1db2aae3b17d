package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stave's scalar state inside a ScoreSnapshot. Fields are read back in the order
 * writeToParcel writes them: index, mode, programNumber.
 */
final class StaveData implements Parcelable {

    int index;
    int mode;
    int programNumber;

    /**
     * Reads the fields in the same order writeToParcel writes them. A field added to one must go
     * in at the same place in the other, or every later field is read wrong.
     */
    public StaveData(Parcel source) {
        index = source.readInt();
        mode = source.readInt();
        programNumber = source.readInt();
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(mode);
        dest.writeInt(programNumber);
    }

    public static final Parcelable.Creator<StaveData> CREATOR
            = new Parcelable.Creator<StaveData>() {

        public StaveData createFromParcel(Parcel source) {
            return new StaveData(source);
        }

        public StaveData[] newArray(int size) {
            return new StaveData[size];
        }
    };
}
