package vn.synovo.gamedt.abstractes;

/**
 * Base of a one-dimensional motion (position and velocity) kept between a minimum and a maximum
 * position. Subclasses move it in onUpdate.
 */
public abstract class Dynamics {
    protected float mPosition;
    protected float mVelocity;
    protected float mMinPosition = -Float.MAX_VALUE;
    protected float mMaxPosition = Float.MAX_VALUE;

    /**
     * How far the position is outside the limits: positive when below the minimum, negative when
     * above the maximum, 0 inside them.
     */
    protected float getDistanceToLimit() {
        if (mPosition > mMaxPosition) {
            return mMaxPosition - mPosition;
        } else if (mPosition < mMinPosition) {
            return mMinPosition - mPosition;
        }
        return 0;
    }

    /**
     * Advances the motion by dt milliseconds.
     */
    protected abstract void onUpdate(int dt);
}
