/*
 * Inflates layout lesson_landscape without a parent and looks up each listed view once, keeping
 * them in final public fields. A caller gets an instance only from inflate(), attaches getRoot()
 * as content, and reaches views through the fields. Each field's type is the class the layout must
 * declare for its id, since findViewById's generic result is cast on assignment. A mismatch
 * therefore throws ClassCastException in the constructor, while an id missing from the layout just
 * leaves its field null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.lesson.MyVideoPlayer;
import com.calsatro.xxyytbkt.view.ListViewForScrollView;
import com.calsatro.xxyytbkt.view.MyGridView;
import com.zhy.view.flowlayout.FlowLayout;

/**
 * View binding of layout lesson_landscape (written by hand, the fields LessonVideoMainHPActivity uses).
 */
public class LessonBinding {

    /**
     * This is the inflated layout's top view, and every field below is found by id within it.
     */
    private final View root;
    /**
     * This must be MyVideoPlayer or a subclass in the layout, not a stock video view, or the
     * constructor's cast fails.
     */
    public final MyVideoPlayer videoPlayer;
    public final RelativeLayout controlLayout;
    /**
     * Seven fields are Buttons: resumeButton, resetButton, submitButton, imageResetButton,
     * imageSubmitButton, hintButton and clearButton. Replacing any of them with another view class
     * in the layout requires changing its type here.
     */
    public final Button resumeButton;
    public final ImageView pausePopupImage;
    /**
     * The hint, explain and layout fields are separate views, each bound to its own id.
     * sortExplainView, imageExplainView, fillExplainView, choiceExplainView, dragExplainView and
     * matchExplainView are six distinct TextViews, so all six ids must exist for none to be null.
     */
    public final LinearLayout tipLayout;
    public final TextView hintView;
    public final LinearLayout blankLayout;
    public final TextView sortExplainView;
    public final LinearLayout imageHintPanel;
    public final TextView imageHintView;
    public final LinearLayout imageAnswerLayout;
    public final TextView imageExplainView;
    public final LinearLayout hintLayout;
    public final TextView fillHintView;
    public final LinearLayout questionPanel;
    public final TextView fillExplainView;
    public final LinearLayout choiceHintLayout;
    public final TextView choiceHintView;
    public final LinearLayout textOptionLayout;
    public final TextView choiceExplainView;
    public final LinearLayout dragLayout;
    public final TextView dragHintView;
    public final LinearLayout dragResultLayout;
    public final TextView dragExplainView;
    public final LinearLayout imageLayout;
    public final TextView matchTitleView;
    public final LinearLayout matchPanel;
    public final TextView matchExplainView;
    public final TextView backView;
    /**
     * imageDragGrid is a MyGridView while imageGrid is a plain GridView. They use different ids
     * and classes, so a change to either in the layout needs its own type change here.
     */
    public final MyGridView imageDragGrid;
    public final RelativeLayout resultLayout;
    public final LinearLayout sortLayout;
    public final LinearLayout checkLayout;
    public final LinearLayout fillLayout;
    public final LinearLayout choiceLayout;
    /**
     * dragScroll and matchScroll are plain ScrollViews. Their content views, such as matchFlow and
     * dragList, are bound by their own ids, not through these fields.
     */
    public final ScrollView dragScroll;
    public final ScrollView matchScroll;
    /**
     * Four fields are FlowLayout from the com.zhy flowlayout library: matchFlow, dragWordFlow,
     * blankFlow and wordFlow. The layout must use that library's class for these ids for the casts
     * to succeed.
     */
    public final FlowLayout matchFlow;
    /**
     * Three fields are ListViewForScrollView: dragList, choiceOptionList and sortOptionList. A
     * plain ListView under any of those ids fails the constructor.
     */
    public final ListViewForScrollView dragList;
    public final Button resetButton;
    public final Button submitButton;
    public final Button imageResetButton;
    public final Button imageSubmitButton;
    public final FlowLayout dragWordFlow;
    /**
     * audioButton and soundButton are typed LinearLayout, not Button. Their icons, audioIcon and
     * soundIcon, are bound as separate ImageView fields.
     */
    public final LinearLayout audioButton;
    public final ListViewForScrollView choiceOptionList;
    public final TextView fillQuestionView;
    public final TextView hintTextView;
    public final Button hintButton;
    public final Button clearButton;
    public final TextView choiceQuestionView;
    public final TextView choiceSecondView;
    public final ImageView audioIcon;
    public final FlowLayout blankFlow;
    public final FlowLayout wordFlow;
    public final TextView imageQuestionText;
    public final TextView imageSubText;
    public final LinearLayout soundButton;
    public final ImageView soundIcon;
    public final GridView imageGrid;
    public final ListViewForScrollView sortOptionList;
    public final TextView sortQuestionView;
    public final TextView answerHintView;
    public final LinearLayout soundLayout;
    public final ImageView questionImage;
    public final ImageView answerImage;
    /**
     * seekBar is an android SeekBar. Nothing here sets its range or listener, which stays with the
     * code that uses the binding.
     */
    public final SeekBar seekBar;
    public final ImageView playIcon;
    /**
     * rewindButton and forwardButton are typed ImageView. The layout may declare ImageView or a
     * subclass such as ImageButton, but not a Button.
     */
    public final ImageView rewindButton;
    public final ImageView forwardButton;
    public final TextView timeView;
    public final RelativeLayout stageLayout;
    public final LinearLayout answerPanel;

    /**
     * Every lookup runs eagerly on the given root, in the order the fields are declared. Nothing
     * is looked up lazily, so a view later swapped into the hierarchy is not seen through these
     * fields.
     */
    private LessonBinding(View root) {
        this.root = root;
        videoPlayer = root.findViewById(R.id.video_player);
        controlLayout = root.findViewById(R.id.control_layout);
        resumeButton = root.findViewById(R.id.resume_button);
        pausePopupImage = root.findViewById(R.id.pause_popup_image);
        tipLayout = root.findViewById(R.id.tip_layout);
        hintView = root.findViewById(R.id.hint_view);
        blankLayout = root.findViewById(R.id.blank_layout);
        sortExplainView = root.findViewById(R.id.sort_explain_view);
        imageHintPanel = root.findViewById(R.id.image_hint_panel);
        imageHintView = root.findViewById(R.id.image_hint_view);
        imageAnswerLayout = root.findViewById(R.id.image_answer_layout);
        imageExplainView = root.findViewById(R.id.image_explain_view);
        hintLayout = root.findViewById(R.id.hint_layout);
        fillHintView = root.findViewById(R.id.fill_hint_view);
        questionPanel = root.findViewById(R.id.question_panel);
        fillExplainView = root.findViewById(R.id.fill_explain_view);
        choiceHintLayout = root.findViewById(R.id.choice_hint_layout);
        choiceHintView = root.findViewById(R.id.choice_hint_view);
        textOptionLayout = root.findViewById(R.id.text_option_layout);
        choiceExplainView = root.findViewById(R.id.choice_explain_view);
        dragLayout = root.findViewById(R.id.drag_layout);
        dragHintView = root.findViewById(R.id.drag_hint_view);
        dragResultLayout = root.findViewById(R.id.drag_result_layout);
        dragExplainView = root.findViewById(R.id.drag_explain_view);
        imageLayout = root.findViewById(R.id.image_layout);
        matchTitleView = root.findViewById(R.id.match_title_view);
        matchPanel = root.findViewById(R.id.match_panel);
        matchExplainView = root.findViewById(R.id.match_explain_view);
        backView = root.findViewById(R.id.back_view);
        imageDragGrid = root.findViewById(R.id.image_drag_grid);
        resultLayout = root.findViewById(R.id.result_layout);
        sortLayout = root.findViewById(R.id.sort_layout);
        checkLayout = root.findViewById(R.id.check_layout);
        fillLayout = root.findViewById(R.id.fill_layout);
        choiceLayout = root.findViewById(R.id.choice_layout);
        dragScroll = root.findViewById(R.id.drag_scroll);
        matchScroll = root.findViewById(R.id.match_scroll);
        matchFlow = root.findViewById(R.id.match_flow);
        dragList = root.findViewById(R.id.drag_list);
        resetButton = root.findViewById(R.id.reset_button);
        submitButton = root.findViewById(R.id.submit_button);
        imageResetButton = root.findViewById(R.id.image_reset_button);
        imageSubmitButton = root.findViewById(R.id.image_submit_button);
        dragWordFlow = root.findViewById(R.id.drag_word_flow);
        audioButton = root.findViewById(R.id.audio_button);
        choiceOptionList = root.findViewById(R.id.choice_option_list);
        fillQuestionView = root.findViewById(R.id.fill_question_view);
        hintTextView = root.findViewById(R.id.hint_text_view);
        hintButton = root.findViewById(R.id.hint_button);
        clearButton = root.findViewById(R.id.clear_button);
        choiceQuestionView = root.findViewById(R.id.choice_question_view);
        choiceSecondView = root.findViewById(R.id.choice_second_view);
        audioIcon = root.findViewById(R.id.audio_icon);
        blankFlow = root.findViewById(R.id.blank_flow);
        wordFlow = root.findViewById(R.id.word_flow);
        imageQuestionText = root.findViewById(R.id.image_question_text);
        imageSubText = root.findViewById(R.id.image_sub_text);
        soundButton = root.findViewById(R.id.sound_button);
        soundIcon = root.findViewById(R.id.sound_icon);
        imageGrid = root.findViewById(R.id.image_grid);
        sortOptionList = root.findViewById(R.id.sort_option_list);
        sortQuestionView = root.findViewById(R.id.sort_question_view);
        answerHintView = root.findViewById(R.id.answer_hint_view);
        soundLayout = root.findViewById(R.id.sound_layout);
        questionImage = root.findViewById(R.id.question_image);
        answerImage = root.findViewById(R.id.answer_image);
        seekBar = root.findViewById(R.id.seek_bar);
        playIcon = root.findViewById(R.id.play_icon);
        rewindButton = root.findViewById(R.id.rewind_button);
        forwardButton = root.findViewById(R.id.forward_button);
        timeView = root.findViewById(R.id.time_view);
        stageLayout = root.findViewById(R.id.stage_layout);
        answerPanel = root.findViewById(R.id.answer_panel);
    }

    /**
     * Inflation uses a null parent with attachToRoot false, so the root's layout_* attributes have
     * no parent to resolve against until the caller attaches it, for example with setContentView.
     * Each call makes a new view tree and a new binding.
     */
    public static LessonBinding inflate(LayoutInflater inflater) {
        return new LessonBinding(inflater.inflate(R.layout.lesson_landscape, null, false));
    }

    /**
     * This returns the same view on every call, since the binding never inflates again.
     */
    public View getRoot() {
        return root;
    }
}
