package melravik;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import melravik.classify.MixtureGsonClassifierFactory;
import melravik.scheme.Mixture;
import melravik.scheme.NLU;

/**
 * Parses a mixture JSON text (local ASR, net ASR and net NLU lists); its NLU entries are typed by
 * the service of the first one. Empty text gives null.
 */
public class MixtureProcessor {

    private final Classifier classifier;
    private final Gson gson;

    private MixtureProcessor(final Classifier classifier, final Gson gson) {
        this.classifier = classifier;
        this.gson = gson;
    }

    public <I, R> Mixture<I, R> from(final String json) {
        // The classifier sees the whole mixture text, so one type is chosen for every entry of
        // net_nlu.
        return this.gson.fromJson(json, toMixtureType(this.classifier.classify(json)));
    }

    /**
     * The table holds NLU types; the same type arguments are put on Mixture. A raw NLU (chat) or an
     * unknown service (null) gives the raw Mixture.
     */
    private static Type toMixtureType(final Type type) {
        // NLU<MusicIntent, MusicResult> becomes Mixture<MusicIntent, MusicResult>; only
        // parameterized NLU types are rewritten this way.
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == NLU.class) {
            return TypeToken.getParameterized(Mixture.class,
                    ((ParameterizedType) type).getActualTypeArguments()).getType();
        }
        // Any other type is passed through as it is, so a table entry may name a Mixture type
        // directly.
        return type == null || type == NLU.class ? Mixture.class : type;
    }

    public static final class Builder {

        /**
         * Registrations go into this table, and build() hands it to the classifier.
         */
        private final Map<String, Type> serviceTypes = new NluTypeMapper.Default().get();
        private Classifier.Factory classifierFactory;

        /**
         * A second registration for the same service replaces the first.
         */
        public Builder registerTypeMapper(final String service, final Type type) {
            this.serviceTypes.put(service, type);
            return this;
        }

        /**
         * The Gson mixture classifier is used when none is given.
         */
        public Builder classifierFactory(final Classifier.Factory classifierFactory) {
            this.classifierFactory = classifierFactory;
            return this;
        }

        public MixtureProcessor build() {
            // One Gson instance serves both the default classifier and the parse itself.
            final Gson gson = new Gson();
            final Classifier.Factory factory = this.classifierFactory != null ?
                    this.classifierFactory : MixtureGsonClassifierFactory.create(gson);
            return new MixtureProcessor(factory.get(this.serviceTypes), gson);
        }
    }
}
