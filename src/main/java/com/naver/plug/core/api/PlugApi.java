/*
 * Builds GET requests from the plug_api_url resource plus a path and name/value query pairs, runs
 * them asynchronously on one shared OkHttp client, and parses the body with Gson. A success body
 * becomes the requested type. A failure body is read as a PlugError, falling back to the HTTP code
 * and reason. Network failures and bodies that fail to parse are turned into PlugErrors as well,
 * so the listener gets exactly one of result or error for each call.
 */
package com.naver.plug.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The plug's API client: cafe menus, article search, lounge boards and post search. GET requests
 * under the plug_api_url setting; every answer comes back on the main thread.
 */
public class PlugApi {
    public interface Listener<T> {
        void onResult(T result, PlugError error);
    }

    /**
     * Shared by every request, so OkHttp can reuse its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void getMenus(Context context, Listener<Menu[]> listener) {
        get(context, "cafe/menus", Menu[].class, listener);
    }

    public static void searchArticles(Context context, String query, int menuId, String sort, int page,
                                      Listener<Responses.ArticleListResponse> listener) {
        get(context, "cafe/articles/search", Responses.ArticleListResponse.class, listener, "query", query,
                "menuId", String.valueOf(menuId), "sort", sort, "page", String.valueOf(page));
    }

    public static void getBoards(Context context, Listener<Board[]> listener) {
        get(context, "lounge/boards", Board[].class, listener);
    }

    /** target: "title", or "all" for title and content. */
    public static void searchPosts(Context context, String query, int boardId, String target, String sort,
                                   Listener<MootResponses.MootBoardPostsResponse> listener) {
        get(context, "lounge/posts/search", MootResponses.MootBoardPostsResponse.class, listener, "query", query,
                "boardId", String.valueOf(boardId), "target", target, "sort", sort);
    }

    private static <T> void get(Context context, String path, final Class<T> type, final Listener<T> listener,
                                String... params) {
        // addPathSegments splits the path on slashes, so "cafe/menus" is appended to the base URL
        // as two segments.
        HttpUrl.Builder url = HttpUrl.get(context.getString(R.string.plug_api_url)).newBuilder().addPathSegments(path);
        // Params are read as name, value pairs; the i + 1 bound drops a trailing name that has no
        // value.
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.addQueryParameter(params[i], params[i + 1]);
        }
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, new PlugError(-1, "Network error: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status is checked, because the error branch
                // parses it too.
                String body = response.body().string();
                try {
                    if (response.isSuccessful()) {
                        deliver(listener, gson.fromJson(body, type), null);
                    } else {
                        // Gson returns null for an empty body, hence the fallback to the
                        // response's status code and reason phrase.
                        PlugError error = gson.fromJson(body, PlugError.class);
                        deliver(listener, null, error != null ? error : new PlugError(response.code(), response.message()));
                    }
                } catch (RuntimeException e) {
                    // A malformed body makes Gson throw a RuntimeException such as
                    // JsonSyntaxException; it is reported with the response's HTTP code.
                    deliver(listener, null, new PlugError(response.code(), "Bad answer: " + e.getMessage()));
                }
            }
        });
    }

    /**
     * Called on OkHttp's background thread; posting to the main-looper handler lets listeners
     * update views directly.
     */
    private static <T> void deliver(final Listener<T> listener, final T result, final PlugError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result, error);
            }
        });
    }
}
