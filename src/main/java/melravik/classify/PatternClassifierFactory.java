package melravik.classify;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melravik.Classifier;

/**
 * Builds classifiers that find the service and code fields with a pattern on the raw text, without
 * parsing it. A quote escaped with a backslash (a key inside a JSON string value) is not matched.
 */
public final class PatternClassifierFactory implements Classifier.Factory {

    /**
     * Holds no state; each get() builds a new classifier over the given table.
     */
    public static PatternClassifierFactory create() {
        return new PatternClassifierFactory();
    }

    private PatternClassifierFactory() {
    }

    @Override
    public Classifier get(Map<String, Type> serviceTypes) {
        return new PatternClassifier(serviceTypes);
    }

    static class PatternClassifier extends AbstractClassifier {

        private static final Pattern SERVICE = field("service");
        private static final Pattern CODE = field("code");

        private static Pattern field(String name) {
            // field("code") matches "code" : "ANSWER" and captures ANSWER. A value holding a quote
            // or backslash does not match, so that field counts as absent.
            return Pattern.compile("(?<!\\\\)\"" + name + "\"\\s*:\\s*\"([^\"\\\\]*)\"");
        }

        PatternClassifier(Map<String, Type> serviceTypes) {
            super(serviceTypes);
        }

        @Override
        protected Type doClassify(final String nlu, final Type defaultType) {
            // Same rule as the Gson and fastjson variants; the first match decides, which in a
            // mixture is the first net_nlu entry.
            final String code = find(CODE, nlu);
            final String service = find(SERVICE, nlu);
            // A code of ANSWER wins over any service and is looked up under the key "ANSWER".
            // Otherwise a found service is looked up, giving null when it is not in the table. A
            // text with neither field gets the default type.
            return "ANSWER".equals(code) ? this.serviceTypes.get(code) :
                    service != null ? this.serviceTypes.get(service) : defaultType;
        }

        private static String find(Pattern pattern, String nlu) {
            // A null text finds nothing, as if both fields were missing.
            if (nlu == null) {
                return null;
            }
            Matcher matcher = pattern.matcher(nlu);
            // Group 1 is the value between the quotes; later occurrences are ignored.
            return matcher.find() ? matcher.group(1) : null;
        }

        @Override
        protected Type getDefaultType() {
            return NluType.NULL_TYPE;
        }
    }
}
