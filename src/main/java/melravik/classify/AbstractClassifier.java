/*
 * Shared base for every classifier: it holds the service-to-type map, and classify fetches the
 * subclass's default type before passing the raw NLU string to doClassify, which picks the
 * resulting Type.
 */
package melravik.classify;

import java.lang.reflect.Type;
import java.util.Map;

import melravik.Classifier;

abstract class AbstractClassifier implements Classifier {

    final Map<String, Type> serviceTypes;

    /**
     * The map is stored as given, not copied, so later changes to it show up in classification and
     * in getSupportedTypes.
     */
    AbstractClassifier(final Map<String, Type> serviceTypes) {
        if (serviceTypes == null) {
            throw new NullPointerException("serviceTypes");
        }
        this.serviceTypes = serviceTypes;
    }

    /**
     * A null default type throws before any parsing takes place.
     */
    @Override
    public final Type classify(final String nlu) {
        final Type defaultType = this.getDefaultType();
        if (defaultType == null) {
            throw new NullPointerException("default type");
        }
        return this.doClassify(nlu, defaultType);
    }

    @Override
    public final Map<String, Type> getSupportedTypes() {
        return this.serviceTypes;
    }

    protected abstract Type doClassify(String nlu, Type defaultType);

    protected abstract Type getDefaultType();
}
