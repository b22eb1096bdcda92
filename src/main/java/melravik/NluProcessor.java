package melravik;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

import melravik.classify.GsonClassifierFactory;
import melravik.scheme.NLU;

/**
 * Parses one NLU JSON text into an NLU typed by its service. A service missing from the table is
 * parsed as a raw NLU, whose intent and result stay untyped.
 */
public class NluProcessor {

    private final Classifier classifier;
    private final Gson gson;

    private NluProcessor(final Classifier classifier, final Gson gson) {
        this.classifier = classifier;
        this.gson = gson;
    }

    public <I, R> NLU<I, R> from(final String json) {
        final Type type = this.classifier.classify(json);
        // Only null falls back to raw NLU; any other type from the table is handed to Gson
        // unchanged.
        return this.gson.fromJson(json, type != null ? type : NLU.class);
    }

    public static final class Builder {

        /**
         * Registrations change this table until build(), which passes it on without copying.
         */
        private final Map<String, Type> serviceTypes = new NluTypeMapper.Default().get();
        private Classifier.Factory classifierFactory;

        /**
         * Adds a service, or replaces the type of a known one.
         */
        public Builder registerTypeMapper(final String service, final Type type) {
            this.serviceTypes.put(service, type);
            return this;
        }

        /**
         * The Gson classifier is used when none is given.
         */
        public Builder classifierFactory(final Classifier.Factory classifierFactory) {
            this.classifierFactory = classifierFactory;
            return this;
        }

        public NluProcessor build() {
            // The default classifier parses with the same Gson instance that reads the result.
            final Gson gson = new Gson();
            final Classifier.Factory factory = this.classifierFactory != null ?
                    this.classifierFactory : GsonClassifierFactory.create(gson);
            return new NluProcessor(factory.get(this.serviceTypes), gson);
        }
    }
}
