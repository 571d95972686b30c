/*
 * Immutable value pairing an alpha with a FiniteAnimationSpec; equals, hashCode and toString all
 * use both fields.
 */
package unnamed;

import androidx.compose.animation.core.FiniteAnimationSpec;
import kotlin.jvm.internal.Intrinsics;

public final class Fade {
    public final float alpha;
    public final FiniteAnimationSpec animationSpec;

    public Fade(float alpha, FiniteAnimationSpec animationSpec) {
        this.alpha = alpha;
        this.animationSpec = animationSpec;
    }

    @Override
    public String toString() {
        return "Fade(alpha=" + this.alpha + ", animationSpec=" + this.animationSpec + ")";
    }

    @Override
    public int hashCode() {
        // Hashes alpha by its bit pattern, which agrees with Float.compare in equals, then folds
        // in the spec's hash with the usual 31 multiplier.
        int result = Float.floatToIntBits(alpha);
        result = result * 31 + this.animationSpec.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Fade)) {
            return false;
        } else {
            Fade o = (Fade) other;
            // Float.compare treats two NaN alphas as equal and 0.0 and -0.0 as different.
            if (Float.compare(this.alpha, o.alpha) != 0) {
                return false;
            } else {
                return Intrinsics.areEqual(this.animationSpec, ((Fade) other).animationSpec);
            }
        }
    }
}
