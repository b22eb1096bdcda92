package melravik.scheme;

/**
 * One answer of the online understanding service: the recognised text, the service that handled
 * it, its intent (semantic.intent), its data (data.result) and the spoken answer (general).
 */
public class NLU<I, R> {

	/**
	 * The field names are the JSON keys, with no annotations, so renaming a field changes the key
	 * Gson reads.
	 */
	String text;
	String service;
	/**
	 * The pattern classifier checks for the value ANSWER here before it looks at service.
	 */
	String code;
	Semantic<I> semantic;
	Data<R> data;
	General general;

	public String getText() {
		return text;
	}

	public String getService() {
		return service;
	}

	public String getCode() {
		return code;
	}

	public Semantic<I> getSemantic() {
		return semantic;
	}

	public Data<R> getData() {
		return data;
	}

	public General getGeneral() {
		return general;
	}

	public static class Semantic<I> {
		I intent;

		public I getIntent() {
			return intent;
		}
	}

	public static class Data<R> {
		R result;

		public R getResult() {
			return result;
		}
	}

	/**
	 * The answer to speak; for chat, style names the kind of answer (weather, stock, ...).
	 */
	public static class General {
		String type;
		String text;
		String style;

		public String getText() {
			return text;
		}

		public String getStyle() {
			return style;
		}
	}
}
