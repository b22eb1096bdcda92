/*
 * Binding target for a mixture response: both fastjson and Gson map the JSON key net_nlu onto a
 * list of NluType entries, and the class also holds the Mixture fallback type.
 */
package melravik.classify;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import melravik.scheme.Intent;
import melravik.scheme.Mixture;
import melravik.scheme.Result;

final class MixtureType {

    /**
     * Fallback Type for mixture classifiers: Mixture with no intent and no result payload.
     */
    static final Type DEFAULT_TYPE = new TypeToken<Mixture<Intent.NullIntent, Result.NullResult>>() {
    }.getType();
    /**
     * Each library reads its own annotation, so both must carry the same name for either parser to
     * fill this list.
     */
    @SerializedName("net_nlu")
    @JSONField(name = "net_nlu")
    List<NluType> nluTypes;

    public List<NluType> getNluTypes() {
        return nluTypes;
    }

    public void setNluTypes(List<NluType> nluTypes) {
        this.nluTypes = nluTypes;
    }
}
