package melravik.scheme;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

/**
 * What local and online recognition results share: the recognised text and the engine mode
 * ("wakeup" for a wake-up word).
 */
public class ASR {

	/**
	 * The JSON keys are snake_case. Gson and fastjson each need their own annotation to map them.
	 */
	@JSONField(name = "recognition_result")
	@SerializedName(value = "recognition_result")
	String recognitionResult;
	@JSONField(name = "engine_mode")
	@SerializedName(value = "engine_mode")
	String engineMode;

	public String getRecognitionResult() {
		return recognitionResult;
	}

	public String getEngineMode() {
		return engineMode;
	}
}
