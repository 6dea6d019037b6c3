/*
 * Pairs a Bundle with a String name through plain getters and setters; it holds no other logic and
 * checks neither value for null.
 */
package app.bundle.store;

import android.os.Bundle;

/**
 * an extrabundle with  name;
 */
public class NamedBundleHolder {

    /**
     * name of an extrabundle;
     */
    private String name;
    /**
     * extrabundle
     */
    private Bundle extras;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
