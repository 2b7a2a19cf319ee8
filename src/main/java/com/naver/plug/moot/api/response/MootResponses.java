package com.naver.plug.moot.api.response;

import java.util.List;

/**
 * The lounge API's answers, as Gson reads them.
 */
public class MootResponses {
    /** The posts that a search found. */
    public static class MootBoardPostsResponse {
        public List<Post> posts;
    }

    public static class Post {
        public int postId;
        public int boardId;
        public String boardName;
        public String title;
        public String writer;
    }
}
