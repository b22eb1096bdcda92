package melravik.scheme;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A speech log record: local recognition results, online recognition results and the online
 * understanding results (net_nlu).
 */
public class Mixture<I, R> extends ASRMixture {

	/**
	 * Elements take Mixture's type arguments; a raw Mixture leaves each intent and result untyped.
	 */
	@JSONField(name = "net_nlu")
	@SerializedName(value = "net_nlu")
	List<NLU<I, R>> nluList;

	public List<NLU<I, R>> getNluList() {
		return nluList;
	}
}
