/*
 * Read-only holder of question-and-reply pairs with no setters, so its fields keep whatever was
 * parsed into them.
 */
package com.global.sdk.model;

import java.util.List;

/**
 * The common (Game) problems: data of the server's faq/common answer.
 */
public class CommonProblemsSecondInfo {
    /**
     * Stays null when the parsed answer has no question list.
     */
    private List<QuestionListBean> questionList;

    public List<QuestionListBean> getQuestionList() {
        return questionList;
    }

    public static class QuestionListBean {
        private String content;
        private String reply;

        public String getContent() {
            return content;
        }

        public String getReply() {
            return reply;
        }
    }
}
