package melravik.scheme;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The recognition lists of a mixture. They sit in this non-generic class so that they keep their
 * element types when a Mixture is used raw.
 */
public class ASRMixture {

	/**
	 * Stays null, not empty, when the key is missing from the text.
	 */
	@JSONField(name = "local_asr")
	@SerializedName(value = "local_asr")
	List<LocalASR> localASRList;
	@JSONField(name = "net_asr")
	@SerializedName(value = "net_asr")
	List<NetASR> netASRList;

	public List<LocalASR> getLocalASRList() {
		return localASRList;
	}

	public List<NetASR> getNetASRList() {
		return netASRList;
	}
}
