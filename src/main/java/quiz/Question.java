package quiz;

/**
 * An exercise of a lesson video, built by both lesson screens from a row of the 158 reply. The
 * portrait screen and the landscape one name some members differently (stem/question,
 * choices/options, startTime/time, mediaName/mediaFile, translation/subTitle, analysis/explain,
 * status/state); each pair reads and writes the same field.
 */
public class Question {

    private String id;
    private String lessonId;
    private String answer;
    private String status;
    private String type;
    private String stem;
    private String choices;
    /** Seconds into the video. */
    private String startTime;
    private String mediaName;
    private String hint;
    private String analysis;
    private String extraText;
    private String title;
    private String translation;
    private String userAnswer;
    /** The media base URL of mediaName; "&filename=" + the name is appended. */
    public String mediaUrl;
    /** The media base URLs of the choice lines, one per line (portrait screen). */
    public String optionMediaUrls;
    /** The same for the landscape screen. */
    public String optionUrls;

    public void setId(String id) {
        this.id = id;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setState(String state) {
        this.status = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public String getQuestion() {
        return stem;
    }

    public void setQuestion(String question) {
        this.stem = question;
    }

    public String getChoices() {
        return choices;
    }

    public void setChoices(String choices) {
        this.choices = choices;
    }

    public String getOptions() {
        return choices;
    }

    public void setOptions(String options) {
        this.choices = options;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTime() {
        return startTime;
    }

    public void setTime(String time) {
        this.startTime = time;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getMediaFile() {
        return mediaName;
    }

    public void setMediaFile(String mediaFile) {
        this.mediaName = mediaFile;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getExplain() {
        return analysis;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getSubTitle() {
        return translation;
    }

    public void setSubTitle(String subTitle) {
        this.translation = subTitle;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }
}
