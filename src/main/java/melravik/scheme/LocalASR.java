package melravik.scheme;

/**
 * A result of the robot's local recognizer; unless it is a wake-up, its recognition result is
 * itself an NLU JSON text.
 */
public class LocalASR extends ASR {
}
