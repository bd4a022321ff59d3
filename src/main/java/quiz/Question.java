/*
 * Holds one exercise as plain string fields, reached through setters and, for some fields,
 * getters. Nothing is validated, trimmed or converted, so a caller that needs a number from
 * startTime must parse it itself and handle null or non-numeric text. The id, lessonId, status,
 * extraText and userAnswer fields can be written here but have no getter. mediaUrl and
 * optionMediaUrls are public and have no accessors, so callers read and write them directly.
 */
package quiz;

/**
 * An exercise of a lesson video, built by both lesson screens from a row of the 158 reply.
 */
public class Question {

    /**
     * Written only through setId; nothing in this class reads it back.
     */
    private String id;
    private String lessonId;
    private String answer;
    private String status;
    private String type;
    private String question;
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
    /** The media base URLs of the choice lines, one per line. */
    public String optionMediaUrls;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getChoices() {
        return choices;
    }

    public void setChoices(String choices) {
        this.choices = choices;
    }

    /**
     * Returns the stored text unchanged, which can be null when the reply row had no value.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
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

    /**
     * The user's answer is kept apart from answer, which holds the expected one, so setting it
     * never overwrites the key.
     */
    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }
}
