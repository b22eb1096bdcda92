/*
 * Minimal binding target for one NLU object, holding only the service and code fields the
 * classifiers need, plus the null-intent fallback type.
 */
package melravik.classify;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import melravik.scheme.Intent;
import melravik.scheme.NLU;
import melravik.scheme.Result;

final class NluType {

    /**
     * Default Type used by the single-object classifiers when a response has neither code "ANSWER"
     * nor a service.
     */
    static final Type NULL_TYPE = new TypeToken<NLU<Intent.NullIntent, Result.NullResult>>() {
    }.getType();

    /**
     * The public fields carry both Gson and fastjson name annotations so that either parser fills
     * them; each stays null when its key is absent from the JSON.
     */
    @SerializedName("service")
    @JSONField(name = "service")
    public String service;
    @SerializedName("code")
    @JSONField(name = "code")
    public String code;

    public String getService() {
        return this.service;
    }

    public String getCode() {
        return this.code;
    }

    public void setService(final String service) {
        this.service = service;
    }

    public void setCode(final String code) {
        this.code = code;
    }
}
