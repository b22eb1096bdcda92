/*
 * Produces pattern-based classifiers for mixture responses by reusing
 * PatternClassifierFactory.PatternClassifier's classification unchanged and overriding only the
 * fallback type.
 */
package melravik.classify;

import java.lang.reflect.Type;
import java.util.Map;

import melravik.Classifier;

public final class MixturePatternClassifierFactory implements Classifier.Factory {

    public static MixturePatternClassifierFactory create() {
        return new MixturePatternClassifierFactory();
    }

    private MixturePatternClassifierFactory() {

    }

    @Override
    public Classifier get(Map<String, Type> serviceTypes) {
        return new MixturePatternClassifier(serviceTypes);
    }

    static final class MixturePatternClassifier extends PatternClassifierFactory.PatternClassifier {

        MixturePatternClassifier(Map<String, Type> serviceTypes) {
            super(serviceTypes);
        }

        /**
         * This override is the only difference from the parent classifier: unmatched input falls
         * back to the Mixture default instead of the parent's default.
         */
        @Override
        protected Type getDefaultType() {
            return MixtureType.DEFAULT_TYPE;
        }
    }
}
