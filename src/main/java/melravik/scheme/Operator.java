/*
 * Collects operation names as public string constants in a class that has no state or methods and
 * cannot be instantiated. Most values spell out exactly the constant's own name, so the text
 * matched at run time is the same word read in source; the exceptions are marked where they occur.
 * No two constants share a value, so a string maps back to at most one name.
 */
package melravik.scheme;

public final class Operator {

    /**
     * Private and empty, so the class serves only as a namespace; nothing outside can create an
     * instance.
     */
    private Operator() { }

    /**
     * Each constant is a compile-time constant, so Java inlines its value into every class that
     * reads it and allows it as a switch case label; changing a value means recompiling those
     * readers, not just this file.
     */
    public static final String ACT_QUESTION_VERSION = "ACT_QUESTION_VERSION";
    public static final String ACT_VIDEO_UPDATE_ALERT = "ACT_VIDEO_UPDATE_ALERT";
    public static final String ACT_COLLECT = "ACT_COLLECT";
    public static final String ACT_CANCEL_COLLECT = "ACT_CANCEL_COLLECT";
    public static final String ACT_SUBSCRIBE_PLAY = "ACT_SUBSCRIBE_PLAY";
    public static final String ACT_SUBSCRIBE_RECORD = "ACT_SUBSCRIBE_RECORD";
    public static final String ACT_REMOVE_ALL = "ACT_REMOVE_ALL";
    public static final String ACT_BOOKMARK = "ACT_BOOKMARK";
    public static final String ACT_PLAY = "ACT_PLAY";
    public static final String ACT_PAUSE = "ACT_PAUSE";
    public static final String ACT_STOP = "ACT_STOP";
    public static final String ACT_RESUME = "ACT_RESUME";
    public static final String ACT_CHANGE = "ACT_CHANGE";
    public static final String ACT_LAST = "ACT_LAST";
    public static final String ACT_NEXT = "ACT_NEXT";
    public static final String ACT_PREV = "ACT_PREV";
    public static final String ACT_REMOVE = "ACT_REMOVE";
    public static final String ACT_CLEAR = "ACT_CLEAR";
    public static final String ACT_PERCEIVE = "ACT_PERCEIVE";
    public static final String ACT_OPEN = "ACT_OPEN";
    public static final String ACT_SET = "ACT_SET";
    public static final String ACT_REPLAY = "ACT_REPLAY";
    public static final String ACT_SWITCH = "ACT_SWITCH";
    public static final String ACT_FORWARD = "ACT_FORWARD";
    public static final String ACT_BACK = "ACT_BACK";
    /**
     * The value is "CANCEL" without the ACT_ prefix, so text compared against this constant must
     * be exactly "CANCEL", not "ACT_CANCEL".
     */
    public static final String ACT_CANCEL = "CANCEL";
    public static final String ACT_FINISH = "ACT_FINISH";
    public static final String ACT_LOGIN = "ACT_LOGIN";
    public static final String ACT_LOGOUT = "ACT_LOGOUT";
    public static final String ACT_FEEDBACK = "ACT_FEEDBACK";
    public static final String ACT_NORMAL = "ACT_NORMAL";
    public static final String ACT_REGISTER = "ACT_REGISTER";
    public static final String ACT_CHARGE = "ACT_CHARGE";
    public static final String ACT_QUERY = "ACT_QUERY";

    public static final String ACT_LATEST_TASK = "ACT_LATEST_TASK";
    public static final String ACT_CREATE = "ACT_CREATE";
    public static final String ACT_STANDBY = "ACT_STANDBY";
    public static final String ACT_SCREEN_SPLIT = "ACT_SCREEN_SPLIT";
    public static final String ACT_UNSET = "ACT_UNSET";
    public static final String ACT_SKIP_OPENING = "ACT_SKIP_OPENING";
    public static final String ACT_SCREEN_SHOT = "ACT_SCREEN_SHOT";
    public static final String ACT_PAGE_UP = "ACT_PAGE_UP";
    public static final String ACT_PAGE_DOWN = "ACT_PAGE_DOWN";
    public static final String ACT_ARROW_UP = "ACT_ARROW_UP";
    public static final String ACT_ARROW_DOWN = "ACT_ARROW_DOWN";
    public static final String ACT_ARROW_LEFT = "ACT_ARROW_LEFT";
    public static final String ACT_ARROW_RIGHT = "ACT_ARROW_RIGHT";
    public static final String ACT_ARROW_FORWARD = "ACT_ARROW_FORWARD";
    public static final String ACT_ARROW_BACKWARD = "ACT_ARROW_BACKWARD";
    public static final String ACT_START = "ACT_START";
    public static final String ACT_MORE = "ACT_MORE";

    public static final String ACT_LAUNCH_KAOLA = "ACT_LAUNCH_KAOLA";
    public static final String ACT_INSTALL = "ACT_INSTALL";
    public static final String ACT_DOWNLOAD = "ACT_DOWNLOAD";
    /**
     * The value drops the ACT_ prefix and begins with OBJ_, so the string and the constant name
     * differ by those first four characters.
     */
    public static final String ACT_OBJ_FAV_MUSIC_LIST = "OBJ_FAV_MUSIC_LIST";
    public static final String ACT_EXIT_KAOLA = "ACT_EXIT_KAOLA";
    public static final String ACT_CLOSE = "ACT_CLOSE";
    
    public static final String ACT_RESTART = "ACT_RESTART";
    public static final String ACT_LOOKUP = "ACT_LOOKUP";

    public static final String ACT_INCREASE = "ACT_INCREASE";
    public static final String ACT_GOTO = "ACT_GOTO";
    public static final String ACT_MIN = "ACT_MIN";
    public static final String ACT_MAX = "ACT_MAX";
    public static final String ACT_ZOOM_IN = "ACT_ZOOM_IN";
    public static final String ACT_ZOOM_OUT = "ACT_ZOOM_OUT";
    public static final String ACT_DECREASE = "ACT_DECREASE";
    public static final String ACT_HIBERATE = "ACT_HIBERATE";
    /**
     * ACT_FASTF and ACT_FASTB each have a separate ACT_STOP_ counterpart, so starting and stopping
     * are two distinct values rather than one toggle.
     */
    public static final String ACT_FASTF = "ACT_FASTF";
    public static final String ACT_STOP_FASTF = "ACT_STOP_FASTF";
    public static final String ACT_FASTB = "ACT_FASTB";
    public static final String ACT_STOP_FASTB = "ACT_STOP_FASTB";
    public static final String ACT_NUM_GOTO = "ACT_NUM_GOTO";

    /**
     * ACT_GEAR_GOTO and ACT_NUM_GOTO are values distinct from plain ACT_GOTO, so each needs its
     * own match.
     */
    public static final String ACT_GEAR_GOTO = "ACT_GEAR_GOTO";
    public static final String ACT_MEDIUM = "ACT_MEDIUM";

    public static final String ACT_TIMING = "ACT_TIMING";

    public static final String ACT_NEAREST = "ACT_NEAREST";
}
