package com.alvarex.game.flipcard.model;

/**
 * A quiz question as the game server sends it; Jackson fills it through the setters.
 */
public class Question {

    private String question;
    private String[] options;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
