/*
 * Classifies a mixture response with fastjson by reading its net_nlu array and deciding the Type
 * from the first element only. Unlike the single-object classifiers, its fallback is the Mixture
 * default type, MixtureType.DEFAULT_TYPE.
 */
package melravik.classify;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.lang.reflect.Type;
import java.util.Map;

import melravik.Classifier;

public class MixtureFastJsonClassiferFactory implements Classifier.Factory {

    public static MixtureFastJsonClassiferFactory create() {
        return new MixtureFastJsonClassiferFactory();
    }

    private MixtureFastJsonClassiferFactory() {
    }

    @Override
    public Classifier get(Map<String, Type> serviceTypes) {
        return new MixtureFastjsonClassifier(serviceTypes);
    }

    static final class MixtureFastjsonClassifier extends AbstractClassifier {

        MixtureFastjsonClassifier(Map<String, Type> serviceTypes) {
            super(serviceTypes);
        }

        @Override
        protected Type doClassify(String nlu, Type defaultType) {
            // Only the net_nlu list is bound, and each element keeps just its service and code.
            final MixtureType mixtureType = JSON.parseObject(nlu, MixtureType.class, Feature.DisableCircularReferenceDetect);

            // A null parse result or a missing net_nlu array both fall back to the Mixture
            // default.
            if (mixtureType == null || mixtureType.getNluTypes() == null) return defaultType;

            // only the first entry decides the type
            for (NluType nluType : mixtureType.getNluTypes()) {
                // The loop body returns on its first pass, so for
                // [{"service":"a"},{"service":"b"}] only "a" is looked up. An element without
                // service also falls back to the default.
                return "ANSWER".equals(nluType.code) ?
                        this.serviceTypes.get(nluType.code) :
                        nluType.service != null ? this.serviceTypes.get(nluType.service) : defaultType;
            }
            // Reached only when net_nlu is present but empty.
            return defaultType;
        }

        @Override
        protected Type getDefaultType() {
            return MixtureType.DEFAULT_TYPE;
        }
    }
}
