/*
 * Holds one question-and-answer entry and whether its answer is currently expanded; expanded is
 * the only field with a setter.
 */
package com.lanvaro.v900.ui.bean;

public class FaqItem {
    private String question;
    private String answer;
    private boolean expanded;

    public FaqItem(String question, String answer, boolean expanded) {
        this.question = question;
        this.answer = answer;
        this.expanded = expanded;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
