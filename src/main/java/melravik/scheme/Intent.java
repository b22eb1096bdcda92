package melravik.scheme;

/**
 * Marker type for the semantic intent of an NLU answer.
 */
public interface Intent {

	/**
	 * Has no fields, so it stands in wherever an Intent is needed but there is nothing to carry.
	 */
	public class NullIntent implements Intent {

	}
}
