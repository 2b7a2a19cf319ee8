/*
 * Streams an HTTP GET response into a file asynchronously. The shared client enqueues the call. On
 * its callback thread the body is copied in 8 KB chunks. The listener hears the running byte count
 * after each chunk, then gets one last call with done set to true. A transport error, a non-2xx
 * status or an I/O error while writing each end in the listener's onFailure instead.
 */
package com.teltetia.obb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file on OkHttp's thread, reporting progress as the bytes arrive.
 */
public class OkHttpDownUtil
{
    /**
     * One client for every download, so all calls share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public void getDownRequest(String url, final File file, final HttpDownListener listener)
    {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                listener.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                try (ResponseBody body = response.body())
                {
                    if (!response.isSuccessful())
                    {
                        // Thrown rather than reported here, so the catch below sends HTTP errors
                        // down the same onFailure path as write errors.
                        throw new IOException("HTTP " + response.code() + " for " + call.request().url());
                    }
                    // contentLength is -1 when the server gives no length, so total can stay -1
                    // while progress still counts up.
                    long total = body.contentLength();
                    long progress = 0;
                    file.getParentFile().mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file))
                    {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1)
                        {
                            out.write(buffer, 0, len);
                            progress += len;
                            listener.onResponse(call, response, total, progress, false);
                        }
                    }
                    // Reached only after the input is drained and both streams are closed, so
                    // done=true means the file is complete on disk.
                    listener.onResponse(call, response, total, progress, true);
                } catch (IOException e)
                {
                    listener.onFailure(call, e);
                }
            }
        });
    }
}
