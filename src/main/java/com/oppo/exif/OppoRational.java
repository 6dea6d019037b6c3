package com.oppo.exif;

/**
 * Immutable rational object.
 */
public class OppoRational {
    /**
     * Stored exactly as given and never reduced, so 2/4 stays 2/4.
     */
    private final long mNumerator;
    private final long mDenominator;

    /**
     * Constructs a rational with the given numerator and denominator.
     *
     * @param numerator
     * @param denominator
     */
    public OppoRational(long numerator, long denominator) {
        mNumerator = numerator;
        mDenominator = denominator;
    }

    /**
     * Constructs a rational by copying the value of another rational.
     *
     * @param rational
     */
    public OppoRational(OppoRational rational) {
        mNumerator = rational.mNumerator;
        mDenominator = rational.mDenominator;
    }

    /**
     * Returns the denominator of the rational.
     *
     * @return The denominator.
     */
    public long getDenominator() {
        return mDenominator;
    }

    /**
     * Returns the numerator of the rational.
     *
     * @return The numerator.
     */
    public long getNumerator() {
        return mNumerator;
    }

    /**
     * Returns the double value for this rational.
     *
     * @return The double.
     */
    public double toDouble() {
        // The division is done in double, so a zero denominator gives infinity or NaN rather than
        // throwing; 1/4 gives 0.25.
        return (double) mNumerator / mDenominator;
    }

    @Override
    public String toString() {
        return mNumerator + "/" + mDenominator;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof OppoRational) {
            final OppoRational other = (OppoRational) obj;
            // Terms are compared, not values: 1/2 and 2/4 are unequal.
            if (this.mNumerator == other.mNumerator && this.mDenominator == other.mDenominator) {
                return true;
            }
        }
        return false;
    }
}
