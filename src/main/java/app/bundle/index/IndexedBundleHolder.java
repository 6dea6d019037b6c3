package app.bundle.index;

import android.os.Bundle;

/**
 * an extrabundle with index;
 */
public class IndexedBundleHolder {

    /**
     * index of sequence of an extrabundle;
     */
    int index;
    /**
     * extrabundle
     */
    Bundle extras;

    /**
     * The index is stored as given with no range check, so negative values are kept.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
