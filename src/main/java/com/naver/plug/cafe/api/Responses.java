package com.naver.plug.cafe.api;

import java.util.List;

/**
 * The cafe API's answers, as Gson reads them.
 */
public class Responses {
    /** One page of an article search. */
    public static class ArticleListResponse {
        public int page;
        public boolean hasNext;
        public List<Article> articles;
    }

    public static class Article {
        public int articleId;
        public int menuId;
        public String menuName;
        public String subject;
        public String writer;
    }
}
