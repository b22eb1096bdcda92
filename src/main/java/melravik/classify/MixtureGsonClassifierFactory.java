/*
 * Gson counterpart of the fastjson mixture classifier: it reads the net_nlu array of a mixture
 * response and resolves the Type from its first element. Its nested GsonClassifier shares a simple
 * name with the one in GsonClassifierFactory, but is a separate class with mixture-specific
 * parsing.
 */
package melravik.classify;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

import melravik.Classifier;

public final class MixtureGsonClassifierFactory implements Classifier.Factory {

    private final Gson gson;

    public static MixtureGsonClassifierFactory create() {
        return new MixtureGsonClassifierFactory(new Gson());
    }

    public static MixtureGsonClassifierFactory create(final Gson gson) {
        return new MixtureGsonClassifierFactory(gson);
    }


    private MixtureGsonClassifierFactory(final Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson" + " == null");
        }
        this.gson = gson;
    }

    @Override
    public Classifier get(final Map<String, Type> serviceTypes) {
        // Every classifier built here reuses the factory's Gson instance.
        return new GsonClassifier(serviceTypes, this.gson);
    }

    static final class GsonClassifier extends AbstractClassifier {

        private final Gson gson;

        GsonClassifier(final Map<String, Type> serviceTypes, final Gson gson) {
            super(serviceTypes);
            this.gson = gson;
        }

        @Override
        protected Type doClassify(final String nlu, final Type defaultType) {
            if (this.gson == null) {
                throw new NullPointerException("gson");
            }
            // Gson binds net_nlu through the field's @SerializedName annotation on MixtureType.
            final MixtureType mixtureType = this.gson.fromJson(nlu, MixtureType.class);

            // A null parse result or an absent net_nlu array yields the Mixture default instead of
            // a lookup.
            if (mixtureType == null || mixtureType.getNluTypes() == null) return defaultType;

            // only the first entry decides the type
            for (NluType nluType : mixtureType.getNluTypes()) {
                // Only the first element is examined: code "ANSWER" looks up "ANSWER", otherwise
                // its service is looked up, and an element with no service gives the default.
                return "ANSWER".equals(nluType.code) ? this.serviceTypes.get(nluType.code) :
                        nluType.service != null ? this.serviceTypes.get(nluType.service) : defaultType;
            }
            // Reached only for an empty net_nlu array.
            return defaultType;
        }

        @Override
        protected Type getDefaultType() {
            return MixtureType.DEFAULT_TYPE;
        }
    }
}
