package com.global.sdk.model;

/**
 * One problem of a category with its answer; isShowContent says whether the list shows the answer.
 */
public class CategoryProblem {
    private final String title;
    private final String content;
    private final int id;
    private boolean showContent;

    public CategoryProblem(String title, String content, int id) {
        this.title = title;
        this.content = content;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public boolean isShowContent() {
        return showContent;
    }

    public void setShowContent(boolean showContent) {
        this.showContent = showContent;
    }
}
