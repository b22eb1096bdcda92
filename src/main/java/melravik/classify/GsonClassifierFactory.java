/*
 * Creates classifiers that parse a single NLU JSON object with Gson into NluType and choose the
 * Type by code, then service, then the null-intent default. One Gson instance is held by the
 * factory and shared by every classifier it hands out.
 */
package melravik.classify;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

import melravik.Classifier;

public final class GsonClassifierFactory implements Classifier.Factory {

    private final Gson gson;


    /**
     * Uses a default-configured Gson; the overload below accepts one that is already configured.
     */
    public static GsonClassifierFactory create() {
        return new GsonClassifierFactory(new Gson());
    }

    public static GsonClassifierFactory create(final Gson gson) {
        return new GsonClassifierFactory(gson);
    }


    /**
     * Rejecting null here means a classifier built by this factory always receives a non-null
     * Gson.
     */
    private GsonClassifierFactory(final Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson" + " == null");
        }
        this.gson = gson;
    }

    @Override
    public Classifier get(final Map<String, Type> serviceTypes) {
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
            // Only the service and code fields are mapped, and any other fields in the JSON are
            // ignored.
            final NluType nluType = this.gson.fromJson(nlu, NluType.class);
            // Example: {"service":"s"} returns map.get("s"), a missing service yields
            // NluType.NULL_TYPE, and code "ANSWER" overrides any service.
            return "ANSWER".equals(nluType.code) ? this.serviceTypes.get(nluType.code) :
                    nluType.service != null ? this.serviceTypes.get(nluType.service) : defaultType;
        }

        @Override
        protected Type getDefaultType() {
            return NluType.NULL_TYPE;
        }
    }
}
