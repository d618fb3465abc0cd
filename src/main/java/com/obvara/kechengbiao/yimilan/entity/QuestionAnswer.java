/*
 * The right answer and its explanation (parse) for the question with this id; read-only, with no
 * setters.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * 题目的答案和解析
 */
public class QuestionAnswer {
    private long id;
    private String parse;
    private String rightAnswer;

    public QuestionAnswer() {
    }

    public long getId() {
        return id;
    }

    public String getParse() {
        return parse;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }
}
