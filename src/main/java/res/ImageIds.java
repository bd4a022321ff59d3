package res;

import com.calsatro.xxyytbkt.R;

/** Image resource ids of the lesson screen. */
public class ImageIds {
    public static final int iconPaused = R.drawable.lesson_play;
    public static final int iconPlaying = R.drawable.lesson_pause;
    public static final int audioIdle = R.drawable.lesson_sound;
    public static final int underline = R.drawable.lesson_blank_line;
    public static final int imageFailure = R.drawable.lesson_load_failed;
    public static final int markRight = R.drawable.lesson_right;
    public static final int markWrong = R.drawable.lesson_wrong;
}
