/*
 * Declares one no-argument hook, onFinish, for a finish notification.
 */
package com.teltetia.obb;

public interface ObbCallBack
{
    void onFinish();
}
