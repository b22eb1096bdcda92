/*
 * Supplies classifiers that use fastjson to read only the service and code fields of a single NLU
 * JSON object, then look that key up in the given map.
 */
package melravik.classify;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.lang.reflect.Type;
import java.util.Map;

import melravik.Classifier;

public class FastjsonClassifierFactory implements Classifier.Factory {

    public static FastjsonClassifierFactory create() {
        return new FastjsonClassifierFactory();
    }

    private FastjsonClassifierFactory() {
    }

    @Override
    public Classifier get(Map<String, Type> serviceTypes) {
        return new FastjsonClassifier(serviceTypes);
    }

    static final class FastjsonClassifier extends AbstractClassifier {

        FastjsonClassifier(Map<String, Type> serviceTypes) {
            super(serviceTypes);
        }

        @Override
        protected Type doClassify(final String nlu, final Type defaultType) {
            // DisableCircularReferenceDetect turns off fastjson's reference handling for this
            // lightweight parse.
            final NluType nluType = JSON.parseObject(nlu, NluType.class, Feature.DisableCircularReferenceDetect);
            // Code "ANSWER" wins over service: {"code":"ANSWER","service":"s"} returns
            // map.get("ANSWER"). Without that code, a present service returns map.get(service),
            // which is null for an unmapped name. With no service at all, the result is
            // NluType.NULL_TYPE.
            return "ANSWER".equals(nluType.code) ? this.serviceTypes.get(nluType.code) :
                    nluType.service != null ? this.serviceTypes.get(nluType.service) : defaultType;
        }

        @Override
        protected Type getDefaultType() {
            return NluType.NULL_TYPE;
        }
    }
}
