/*
 * Gives a Unity game one process-wide entry point to the platform SDK, where getInstance returns a
 * lazily created singleton holding an ISdkProxy implementation. initSdk must come first, because
 * it stores the Activity and the Unity game object name that later calls use. Action methods post
 * their proxy call to the UI thread and pass a listener that relays the proxy's result string to a
 * named method on that game object through UnitySendMessage, which is found by reflection at
 * construction. Lifecycle methods forward straight to the proxy on the caller's thread.
 */
package com.teltetia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import java.lang.reflect.Method;

public class SdkHelper {
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static SdkHelper _instance = null;
    private Activity mActivity = null;
    /**
     * Name of the Unity game object that receives callback messages, null until initSdk runs.
     */
    private String mGameObject = null;

    /**
     * The concrete proxy is built along with the helper, and the methods below delegate to it.
     */
    private ISdkProxy mSdkProxy = new SdkProxy();
    /**
     * Handle to the static UnityPlayer.UnitySendMessage(String, String, String). It stays null
     * when that class or method cannot be found, and then every result message is dropped.
     */
    private Method mUnitySendMessage;

    private SdkHelper() {
        // Looking the class up by name means the helper still builds without the Unity player, and
        // any failure here is printed and swallowed.
        try {
            Class unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            mUnitySendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SdkHelper getInstance() {
        // The check and the creation run under the class lock, so concurrent first calls build
        // only one helper.
        synchronized(SdkHelper.class) {
            if (_instance == null)
            {
                _instance = new SdkHelper();
            }
        }
		return _instance;
	}

    /**
     * Must run before the other action methods, which all reach the UI thread through the
     * mActivity stored here.
     */
    public void initSdk(final Activity activity, final String gameObject) {
        mActivity = activity;
        mGameObject = gameObject;

        if (mSdkProxy != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The init result goes to the game object's OnInitCallback method.
                    mSdkProxy.initSdk(activity, new ISdkListener() {
                        public void callback(String json) {
                            UnitySendMessage("OnInitCallback", json);
                        }
                    });
                }
            });
        }
    }

    /**
     * login, logout, exit, pay, switchAccount, bindAccount, share, getInfo and the two-argument
     * plugin all follow one pattern: post to the UI thread, call the proxy, and send the result to
     * a fixed method, for example login's result goes to OnLoginCallback.
     */
    public void login() {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.login(new ISdkListener() {
                        public void callback(String json) {
                            UnitySendMessage("OnLoginCallback", json);
                        }
                    });
                }
            });
        }
    }

    public void logout() {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.logout(new ISdkListener() {
                        public void callback(String json) {
                            UnitySendMessage("OnLogoutCallback", json);
                        }
                    });
                }
            });
        }
    }

    public void exit() {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.exit(new ISdkListener() {
                        public void callback(String json) {
                            UnitySendMessage("OnExitCallback", json);
                        }
                    });
                }
            });
        }
    }

    public void pay(final String orderInfo) {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.pay(orderInfo, new ISdkListener() {
                        public void callback(String json) {
                            UnitySendMessage("OnPayCallback", json);
                        }
                    });
                }
            });
        }
    }

    public void switchAccount() {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.switchAccount(new ISdkListener() {
                        public void callback(String json) {
                            UnitySendMessage("OnSwitchAccountCallback", json);
                        }
                    });
                }
            });
        }
    }
    /**
     * The value named type is passed as the proxy's acc_id argument.
     */
    public void bindAccount(final String type) {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.bindAccount(type, new ISdkListener() {
                        public void callback(String json) {
                            UnitySendMessage("OnBindAccountCallback", json);
                        }
                    });
                }
            });
        }
    }

    /**
     * userCenter, report, help and setLanguage also post to the UI thread but pass no listener, so
     * nothing is sent back to Unity.
     */
    public void userCenter() {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.userCenter();
                }
            });
        }
    }

    public void report(final String data) {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.report(data);
                }
            });
        }
    }

    public void help() {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.help();
                }
            });
        }
    }
    public void share(final String manner, final String data) {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.share(manner, data, new ISdkListener() {
                        public void callback(String json) {
                            UnitySendMessage("OnShareCallback", json);
                        }
                    });
                }
            });
        }
    }

    public void setLanguage(final String language) {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.setLanguage(language);
                }
            });
        }
    }

    public void getInfo(final String keyword) {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.getInfo(keyword, new ISdkListener() {
                        public void callback(String json) {
                            UnitySendMessage("OnGetInfoCallback", json);
                        }
                    });
                }
            });
        }
    }

    public void plugin(final String name, final String data) {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.plugin(name, data, new ISdkListener() {
                        public void callback(String json) {
                            UnitySendMessage("OnPluginCallback", json);
                        }
                    });
                }
            });
        }
    }

    /**
     * Unlike the two-argument plugin, this overload calls the proxy directly on the caller's
     * thread with the caller's own listener, so results bypass Unity messaging and mActivity is
     * not used.
     */
    public void plugin(final String name, final String data, final ISdkListener listener) {
        if (mSdkProxy != null) {
            mSdkProxy.plugin(name, data, listener);
        }
    }

    /**
     * The Unity method name is built from name, so for example name Rank sends results to
     * OnRankCallback.
     */
    public void setCallback(final String name) {
        if (mSdkProxy != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mSdkProxy.setCallback(name, new ISdkListener() {
                        public void callback(String json) {
                            UnitySendMessage("On" + name + "Callback", json);
                        }
                    });
                }
            });
        }
    }

    /**
     * The Activity hooks (onActivityResult through onKeyDown, plus onAttachedToWindow and
     * onBackPressed) forward synchronously on the calling thread and never read mActivity, so they
     * work before initSdk.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSdkProxy != null) {
            mSdkProxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreate(Activity activity) {
        if (mSdkProxy != null) {
            mSdkProxy.onCreate(activity);
        }
    }

    public void onStart() {
        if (mSdkProxy != null) {
            mSdkProxy.onStart();
        }
    }

    public void onPause() {
        if (mSdkProxy != null) {
            mSdkProxy.onPause();
        }
    }

    public void onResume() {
        if (mSdkProxy != null) {
            mSdkProxy.onResume();
        }
    }

    public void onRestart() {
        if (mSdkProxy != null) {
            mSdkProxy.onRestart();
        }
    }

    public void onStop() {
        if (mSdkProxy != null) {
            mSdkProxy.onStop();
        }
    }

    public void onDestroy() {
        if (mSdkProxy != null) {
            mSdkProxy.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (mSdkProxy != null) {
            mSdkProxy.onNewIntent(intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mSdkProxy != null) {
            mSdkProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mSdkProxy != null) {
            mSdkProxy.onConfigurationChanged(newConfig);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mSdkProxy != null) {
            return mSdkProxy.onKeyDown(keyCode, event);
        }
        // With no proxy, the key is reported as not handled.
        return false;
    }

    /**
     * UnitySendMessage is static, so the receiver passed to invoke is null. The arguments are the
     * stored game object, the callback method name and the result string. Reflection failures are
     * printed and dropped.
     */
    private void UnitySendMessage(String methodName, String data) {
        if (mUnitySendMessage != null) {
            try {
                mUnitySendMessage.invoke(null, mGameObject, methodName, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onAttachedToWindow() {
        if (mSdkProxy != null) {
            mSdkProxy.onAttachedToWindow();
        }
    }

    public void onBackPressed() {
        if (mSdkProxy != null) {
            mSdkProxy.onBackPressed();
        }
    }
}
