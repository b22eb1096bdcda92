package melravik;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Picks the type an NLU (or mixture) JSON text is parsed into, from its service or code.
 */
public interface Classifier {

    /**
     * Returns the type for the text, the default type when it names no service, or null for a
     * service that is not in the table.
     */
    Type classify(String nlu);

    Map<String, Type> getSupportedTypes();

    /**
     * Makes a classifier over a service-to-type table (see NluTypeMapper).
     */
    interface Factory {
        /**
         * NluProcessor and MixtureProcessor pass their builder's own map here, with everything
         * registered before build().
         */
        Classifier get(Map<String, Type> serviceTypes);
    }
}
