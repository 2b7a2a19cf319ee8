/*
 * Reports an HTTP download's failure, or its progress, total and completion flag.
 */
package com.teltetia.obb;

import okhttp3.Call;
import okhttp3.Response;

public interface  HttpDownListener
{

    void onFailure(Call call, Exception e);
    void onResponse(Call call, Response response, long total, long progress, boolean done);

}
