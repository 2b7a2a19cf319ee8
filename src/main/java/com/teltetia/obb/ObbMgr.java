/*
 * Makes sure the app's main expansion (OBB) file is present and matches the MD5 digest stored in
 * the asset obb.txt. It fetches the file through the expansion downloader service and, when that
 * fails or declines, from a CDN URL through OkHttpDownUtil. checkObb is the entry point, and
 * download completion, CDN completion and a permission grant all call it again to re-verify. Each
 * step is reported through sendListener as a JSON status, which also drives the progress dialog
 * and fires mCallback on final statuses. The host Activity must forward onStart, onStop and
 * onRequestPermissionsResult.
 */
package com.teltetia.obb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.BroadcastDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.py.sdkLibrary.R;
import com.teltetia.ISdkListener;
import com.teltetia.SdkProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * obb管理
 */
public class ObbMgr
{
    /**
     * Used for both the runtime permission request and the app-settings launch, and
     * onRequestPermissionsResult and onActivityResult filter on it.
     */
    public static final int REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION = 1000;   //外部读写权限
    public static final int INSTALL_PACKAGES_REQUEST_CODE = 1001;    //安装包权限
    /**
     * Set once by init and returned by getInstance.
     */
    private static ObbMgr sObbMgr;
    private static final String TAG = "===Demo-Dev===" + ObbMgr.class.getSimpleName(); //LOG
    /**
     * Created lazily by showProgressDialog and nulled when a close runs, so it is read and written
     * only inside runOnUiThread runnables.
     */
    private Dialog mProgressDialog;
    private String mGoogleApiKey; //google api key
    /**
     * Created in the constructor, but it gets service broadcasts only between onStart (register)
     * and onStop (unregister).
     */
    private DownloaderClient mDownloaderClient;  //obb下载管理
    private Activity mSdkActivity;            //SDK主Activity
    private ProgressBar mProgressView;        //进度bar
    private String packageName;              //包名
    /**
     * Receives every status as a JSON string, or sendListener buffers it in mResult while this is
     * null.
     */
    private ISdkListener mListener;            //结果回调
    /**
     * Called with null once per final status, and never for intermediate ones.
     */
    private ISdkListener mCallback;            //结束回调
    /**
     * Set when the service download or a CDN attempt starts, and used for the "duration" field on
     * the two success statuses.
     */
    private long mTimeStartDownload;          //开始下载的时间
    private OkHttpDownUtil okHttpDownUtil;    //下载
    private File obbFile;                     //obb文件
    /**
     * Sent as "statusCode". The CDN variants sit 100 away from their service counterparts (1/101,
     * 4/104, -5/-105), and negative values are errors.
     */
    private final int STATUS_OK = 0;                   //完成
    private final int STATUS_DOWNLOAD_START = 1;          //开始下载
    private final int STATUS_DOWNLOAD_CDN_START = 101;
    private final int STATUS_REQUESTPERMISSION = 2;    //请求权限
    private final int STATUS_REQUESTPERMISSION_SUCCESS = 3;    //请求权限成功
    private final int STATUS_DOWNLOAD_SUCCESS = 4;      //下载成功
    private final int STATUS_DOWNLOAD_SUCCESS_CDN = 104;       //从CDN下载成功
    private final int STATUS_ERROR_VERSIONCODE = -1;   //版本号出现错误
    private final int STATUS_ERROR_PERMISSION = -2;          //权限获取失败
    private final int STATUS_ERROR_NOORIMD5STRING = -3;               //无法获取原始不变的ori
    private final int STATUS_ERROR_NOOBBMD5STRING = -4;               //无法获取obbmd5
    private final int STATUS_ERROR_DOWNLOAD = -5;      //下载失败
    private final int STATUS_ERROR_DOWNLOAD_CDN = -105; //CDN下载失败
    private final int STATUS_ERROR_CDN = -6; //CDN 异常
    private final int STATUS_ERROR_OBB_FILE = -7; //OBB 异常,下载完成后检验错误


    /**
     * JSON strings produced while mListener was null, replayed in order by setCallback.
     */
    private ArrayList<String> mResult = new ArrayList<>();
    /**
     * checkObb resets this to 0 and then sets it from the package info; startDownloadCdnObb builds
     * its file name from it.
     */
    private int versionCode = -1;
    /**
     * Counts CDN failures for the life of this object. Nothing shown resets it, so every CDN
     * attempt shares one retry budget.
     */
    private int cdnRetryCount = 0;
    /**
     * Set after the first MD5 mismatch deletes the file; a second mismatch then returns
     * STATUS_ERROR_OBB_FILE instead of downloading again.
     */
    private boolean mDeleted = false;
    /**
     * Builds {useobb:true, statusCode, errorString when given, duration for successes}. For
     * example, a download started 95,400 ms earlier gives 95400/1000 = 95 in integer division,
     * sent as the string "95". If JSONException is thrown, the empty content is still delivered or
     * buffered.
     */
    private void sendListener(int status, StringBuilder stringBuilder)
    {
        String callbackContent = "";
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("useobb", true);
            jsonObject.put("statusCode", status);
            if (stringBuilder != null)
            {
                jsonObject.put("errorString", stringBuilder.toString());
            }
            if (status == STATUS_DOWNLOAD_SUCCESS || status == STATUS_DOWNLOAD_SUCCESS_CDN)
            {
                long duration = System.currentTimeMillis() - mTimeStartDownload;
                jsonObject.put("duration", duration / 1000 + "");
            }
            callbackContent = jsonObject.toString();
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Log.d(TAG, callbackContent);
        // Without a listener the status is kept, so an early setCallback or a late one still sees
        // every status.
        if (mListener != null)
        {
            mListener.callback(callbackContent);
        } else
        {
            mResult.add(callbackContent);
        }



        // Start statuses show the dialog at 0%. Errors and STATUS_OK close it on the UI thread, after
        // the progress updates queued there, and the view is dropped so the next show builds a new
        // one.
        switch (status)
        {
            case STATUS_DOWNLOAD_CDN_START:
                showProgressDialog(0);
                break;
            case STATUS_ERROR_DOWNLOAD:
            case STATUS_ERROR_DOWNLOAD_CDN:
            case STATUS_ERROR_OBB_FILE:
            case STATUS_ERROR_NOOBBMD5STRING:
            case STATUS_ERROR_NOORIMD5STRING:
            case STATUS_ERROR_PERMISSION:
                Log.e(TAG, "  obb download error:" + status);
                mSdkActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            mProgressView = null;
                        }
                    }
                });
                break;
            case STATUS_DOWNLOAD_START:
                showProgressDialog(0);
                break;
            case STATUS_OK:
                mSdkActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                            mProgressView = null;
                        }
                    }
                });
                break;
            default:

                break;
        }
        // Only final statuses fire mCallback. STATUS_ERROR_DOWNLOAD is followed by the CDN
        // fallback, the success statuses by a re-check, and permission requests by a later result,
        // so none of those fire it.
        if (status == STATUS_OK || status == STATUS_ERROR_DOWNLOAD_CDN  || status == STATUS_ERROR_VERSIONCODE||
                status == STATUS_ERROR_NOOBBMD5STRING || status == STATUS_ERROR_NOORIMD5STRING || status == STATUS_ERROR_OBB_FILE ||
                status == STATUS_ERROR_CDN || status == STATUS_ERROR_PERMISSION)
        {
            if (mCallback != null)
            {
                mCallback.callback(null);
            }
            Log.e(TAG, "  obb onFinish:" + status);
        }else
        {
            Log.e(TAG, "  obb not finish:" + status);
        }
    }

    /**
     * Progress only moves the dialog bar and never reaches the listeners.
     */
    private void sendListener(int progress)
    {
        showProgressDialog(progress);
    }

    /**
     * Only stores the Activity; nothing downloads until checkObb runs.
     */
    public ObbMgr(Activity act)
    {
        this.mSdkActivity = act;
        mDownloaderClient = new DownloaderClient();
    }

    /**
     * mCallback is stored before the check so final statuses reached in this call fire it. Later
     * re-checks use the two-argument form and keep it.
     */
    public void checkObb(ISdkListener callback, String googleApiKey, ISdkListener mCallback)
    {
        this.mCallback = mCallback;
        checkObb(callback, googleApiKey);
    }

    /**
     * Reads the expected digest, then takes one of four paths: no digest means nothing to do; an
     * existing readable file is MD5-checked; an unreadable file or a non-writable OBB location
     * asks for permission; otherwise the download starts. Its own status is sent once at the end.
     */
    public void checkObb(ISdkListener callback, String googleApiKey)
    {
        this.mListener = callback;
        this.mGoogleApiKey = googleApiKey;
        StringBuilder errorString = new StringBuilder();
        packageName = mSdkActivity.getApplicationInfo().packageName;
        // Reset first, so a failed package lookup leaves 0 rather than a value from an earlier
        // call.
        versionCode = 0;
        int status;
        //检查原包是否有obb文件
        try
        {
            // Stored in the field for the CDN URL. On IOException the field keeps any earlier
            // value.
            oriMd5 = getOriMd5();
            Log.d(TAG, "md5StringOri:" + oriMd5);
            status = STATUS_OK;
        } catch (IOException e)
        {
            e.printStackTrace();
            status = STATUS_ERROR_NOORIMD5STRING;
        }

        // readLine gives null for an empty obb.txt, so the app needs no OBB and STATUS_OK is sent.
        // If the asset read failed on a first call, oriMd5 is still null, so this branch is
        // skipped and STATUS_ERROR_NOORIMD5STRING is sent.
        if (!TextUtils.isEmpty(oriMd5))
        {
            try
            {
                versionCode = mSdkActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode;

                //判断obb文件是否存在
                String mainFileName = Helpers.getExpansionAPKFileName(mSdkActivity, true, versionCode);
                // The expansion library gives a name of the form main.<versionCode>.<package>.obb
                // and resolves it to a path in the app's OBB directory. obbFile keeps that path
                // for the CDN download.
                String saveFileName = Helpers.generateSaveFileName(mSdkActivity, mainFileName);
                obbFile = new File(saveFileName);
                if (obbFile.exists())
                {
                    Log.d(TAG, "obb exit:" + obbFile.getAbsolutePath());
                    boolean hasPermision = true;
                    try
                    {
                        // Opening and closing a reader probes read access. An IOException here is
                        // taken as missing storage permission, and checkObbFile then never runs.
                        BufferedReader reader = new BufferedReader(new FileReader(obbFile));
                        reader.close();
                        status = checkObbFile(obbFile);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        hasPermision = false;
                    }
                    Log.d(TAG, "obb can open");
                    // STATUS_REQUESTPERMISSION is not final; the outcome returns through
                    // onRequestPermissionsResult.
                    if (!hasPermision)
                    {
                        //1.检测权限
                        requestPermision();
                        status = STATUS_REQUESTPERMISSION;
                    }
                } else
                {
                    //1.检测权限
                    if (Helpers.canWriteOBBFile(mSdkActivity))
                    {

                        // May start the service, or go to the CDN on a new thread. Either way this
                        // call reports STATUS_DOWNLOAD_START, which opens the dialog at 0%.
                        downloadObb();

                        status = STATUS_DOWNLOAD_START;
                    } else
                    {
                        requestPermision();
                        status = STATUS_REQUESTPERMISSION;
                    }
                }


            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
                status = STATUS_ERROR_VERSIONCODE;
                errorString.append("versionCode获取失败");
            }
        } else
        {
            Log.d(TAG, "ori obb dont exit ,no need ");
        }
        sendListener(status, errorString);

    }

    /**
     * From Android M on, the user is asked at runtime after an explanation dialog; below that,
     * only the app-settings dialog is offered.
     */
    private void requestPermision()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            showDialogTipUserRequestPermission();
        } else
        {
            showDialogTipUserGoToAppSetting();
        }
    }

    /**
     * Returns STATUS_OK when the file's MD5 equals the asset digest. On the first mismatch it
     * deletes the file and downloads again, returning STATUS_DOWNLOAD_START. A later mismatch
     * returns STATUS_ERROR_OBB_FILE. Digest failures return the two NO*MD5 errors.
     */
    private int checkObbFile(File obbFile)
    {
        int status;
        //检查md5,
        String md5StringOri, md5String;
        try
        {
            md5StringOri = getOriMd5();
            Log.d(TAG, "md5StringOri:" + md5StringOri);
        } catch (IOException e)
        {
            e.printStackTrace();
            status = STATUS_ERROR_NOORIMD5STRING;
            return status;
        }

        //md5不相等,删除并重新下
        try
        {
            md5String = getFileMD5(obbFile);
            Log.d(TAG, "md5string:" + md5String);
        } catch (IOException e)
        {
            e.printStackTrace();
            status = STATUS_ERROR_NOOBBMD5STRING;
            return status;
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            status = STATUS_ERROR_NOOBBMD5STRING;
            return status;
        }
        // equals is case-sensitive and getFileMD5 emits lowercase hex, so obb.txt's first line
        // must be the 32 lowercase hex digits with no spaces.
        if (md5StringOri.equals(md5String))
        {
            status = STATUS_OK;
        } else
        {
            // Without this guard, download, re-check and mismatch would repeat without end.
            if(mDeleted)
            {
                return STATUS_ERROR_OBB_FILE;
            }
            mDeleted = true;
            Log.d(TAG, " md5 no equal ,delete it");

            obbFile.delete();
            try
            {
                downloadObb();
                status = STATUS_DOWNLOAD_START;
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
                status = STATUS_ERROR_VERSIONCODE;
            }
        }
        return status;
    }

    /**
     * Written by checkObb; read by its emptiness test and by the CDN URL builder.
     */
    private String oriMd5 = null;

    //获取原始的md5
    private String getOriMd5() throws IOException
    {
        AssetManager assets = mSdkActivity.getAssets();
        BufferedReader asset = new BufferedReader(new InputStreamReader(assets.open("obb.txt")));
        String md5StringOri = asset.readLine();
        asset.close();

        return md5StringOri;
    }

    /**
     * Starts the library's download service and returns at once; the service then reports through
     * DownloaderClient broadcasts. The PendingIntent reopens this Activity's class, and CLEAR_TOP
     * brings an existing instance forward.
     */
    private void downloadObb() throws PackageManager.NameNotFoundException
    {
        mTimeStartDownload = System.currentTimeMillis();
        Intent launchIntent = new Intent(mSdkActivity, mSdkActivity.getClass());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(mSdkActivity, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        int startResult = DownloaderService.startDownloadServiceIfRequired(mSdkActivity,
                "downloader-channel",
                pendingIntent,
                SdkProxy.SALT, mGoogleApiKey);
        Log.d(TAG, " apiKey:" + mGoogleApiKey);
        // Any other result means the service took the job, and progress and completion arrive
        // through DownloaderClient.
        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
        {


        } else//NO_DOWNLOAD_REQUIRED
        {
            Log.e(TAG, "obb download  startResult:" + startResult + "    NO_DOWNLOAD_REQUIRED");
            // Here the service reports nothing to download although the local file is missing or
            // was deleted. STATUS_ERROR_DOWNLOAD is reported, and the CDN is tried on a separate
            // thread. sendListener posts its dialog work to the UI thread itself.
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    sendListener(STATUS_ERROR_DOWNLOAD, null);
                    startDownloadCdnObb();
                }
            }).start();


        }
    }

    //获取md5
    public static String getFileMD5(File file) throws IOException, NoSuchAlgorithmException
    {

        FileInputStream fis = new FileInputStream(file);
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[1024 * 8];
        int len;
        while ((len = fis.read(buffer)) != -1)
        {
            md.update(buffer, 0, len);
        }
        fis.close();
        byte[] b = md.digest();
        StringBuilder sb = new StringBuilder("");
        if (b == null || b.length <= 0)
        {
            return null;
        }
        for (int i = 0; i < b.length; i++)
        {
            // & 0xFF turns the signed byte into 0..255, for example -1 to 255, which gives "ff". A
            // value such as 10 gives "a" and is padded to "0a" below.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() < 2)
            {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Must be called for service broadcasts to reach DownloaderClient; pair it with onStop.
     */
    public void onStart()
    {
        mDownloaderClient.register(mSdkActivity);
    }

    public void onStop()
    {
        mDownloaderClient.unregister(mSdkActivity);
    }

    /**
     * 下载进度管理
     */
    class DownloaderClient extends BroadcastDownloaderClient
    {

        /**
         * The completion state reports STATUS_DOWNLOAD_SUCCESS and re-runs checkObb to verify the
         * file's MD5. Error states look up the library's message, report STATUS_ERROR_DOWNLOAD and
         * fall back to the CDN. Other states are ignored.
         */
        @Override
        public void onDownloadStateChanged(int newState)
        {
            Log.e("obb", " onDownloadStateChanged:" + newState);
            if (newState == 5) // 下载完成
            {
                sendListener(STATUS_DOWNLOAD_SUCCESS, null);
                // A digest mismatch in this re-check leads, through checkObbFile, to one more
                // download before STATUS_ERROR_OBB_FILE.
                checkObb(mListener, mGoogleApiKey);
            } else if (newState >= 15) // 下载错误状态
            {
                int stringResourceIDFromState = Helpers.getDownloaderStringResourceIDFromState(newState);
                sendListener(STATUS_ERROR_DOWNLOAD, new StringBuilder(mSdkActivity.getResources().getString(stringResourceIDFromState)));
                startDownloadCdnObb();
            }
        }

        /**
         * The total > 0 guard avoids dividing by zero. For example, 37,500,000 of 150,000,000
         * bytes gives 3,750,000,000 / 150,000,000 = 25, computed in long before the int cast.
         */
        @Override
        public void onDownloadProgress(DownloadProgressInfo progress)
        {

            if (progress.mOverallTotal > 0)
            {
                Log.i(TAG, "downloading progress: " + Helpers.getDownloadProgressPercent(progress.mOverallProgress, progress.mOverallTotal));
                int percent = (int) ((progress.mOverallProgress * 100) / progress.mOverallTotal);
                sendListener(percent);
            }
        }
    }


    /**
     * Returns null, after logging, until init has run.
     */
    public static ObbMgr getInstance()
    {
        if (sObbMgr == null)
        {
            Log.e(TAG, "未初始化obb管理");
        }
        return sObbMgr;
    }

    /**
     * The first Activity wins; later calls with another Activity keep the first instance.
     */
    public static void init(Activity act)
    {
        if (sObbMgr == null)
        {
            sObbMgr = new ObbMgr(act);
        }
    }

    /**
     * Replaces mListener and replays every buffered status in order, so callback must not be null
     * while mResult holds entries.
     */
    public void setCallback(ISdkListener callback)
    {
        this.mListener = callback;
        Log.d(TAG, "  setCallback:CheckObb");
        for (String content : mResult)
        {
            mListener.callback(content);
            Log.d(TAG, " call back:" + content);
        }
    }

    /**
     * The URL is string resource py_obb_url plus the main file name with the MD5 inserted. For
     * example, "main.7.<pkg>.obb" becomes "main.7.<pkg>-<md5>.obb". replace() rewrites every
     * ".obb", including any inside the package name. A missing resource, an empty URL, or an empty
     * package name gives the final status STATUS_ERROR_CDN.
     */
    private void startDownloadCdnObb()
    {
        if (!TextUtils.isEmpty(packageName))
        {
            // Looked up by name in the app's own package, so the host app supplies the base URL. A
            // missing resource gives 0.
            int id = mSdkActivity.getResources().getIdentifier("py_obb_url", "string", packageName);
            if (id != 0)
            {
                String url = mSdkActivity.getResources().getString(id);
                if (!TextUtils.isEmpty(url))
                {
                    // Uses the versionCode and oriMd5 from the last checkObb, and writes into that
                    // call's obbFile.
                    String fileName = Helpers.getExpansionAPKFileName(mSdkActivity, true, versionCode);
                    String urlWithName = url + fileName;
                    String finalUrl = urlWithName.replace(".obb", "-" + oriMd5 + ".obb");
                    Log.i(TAG, "down load form cdn ,url:" + finalUrl);
                    sendListener(STATUS_DOWNLOAD_CDN_START, null);
                    // Restarted so the reported duration covers only the CDN transfer.
                    mTimeStartDownload = System.currentTimeMillis();
                    okHttpDownUtil = new OkHttpDownUtil();
                    okHttpDownUtil.getDownRequest(finalUrl, obbFile, new HttpDownListener() {
                        @Override
                        public void onFailure(Call call, Exception e)
                        {
                            Log.d(TAG, "  cdnRetryCount:" + cdnRetryCount);
                            // The first two failures retry. The third reports
                            // STATUS_ERROR_DOWNLOAD_CDN, which is final.
                            cdnRetryCount++;
                            if (cdnRetryCount > 2)
                            {
                                // new StringBuilder((String) null) would throw
                                // NullPointerException, hence the empty-string substitute.
                                sendListener(STATUS_ERROR_DOWNLOAD_CDN, new StringBuilder(e.getMessage() == null ? "" : e.getMessage()));
                            } else
                            {
                                startDownloadCdnObb();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response, long total, long progress, boolean done)
                        {
                            // Completion re-runs checkObb, which checks the MD5. On a mismatch it
                            // deletes the file and goes back to downloadObb, not straight to the
                            // CDN.
                            if (done)
                            {
                                sendListener(STATUS_DOWNLOAD_SUCCESS_CDN, null);
                                checkObb(mListener, mGoogleApiKey);
                            } else
                            {
                                // total must be positive here, since long division by zero throws
                                // ArithmeticException. For example, 50,000,000 of 200,000,000
                                // bytes gives 25.
                                sendListener((int) ((progress * 100) / total));
                            }
                        }
                    });
                } else
                {
                    Log.e(TAG, "down load form cdn fail,url " + url);
                    sendListener(STATUS_ERROR_CDN, null);
                }
            } else
            {
                Log.e(TAG, "down load form cdn fail,id " + id);
                sendListener(STATUS_ERROR_CDN, null);
            }
        } else
        {
            Log.e(TAG, "down load form cdn fail,packagename " + packageName);
            sendListener(STATUS_ERROR_CDN, null);
        }

    }

    //提供用户手动去打开app设置界面的方法
    public void showDialogTipUserGoToAppSetting()
    {
        AlertDialog.Builder alertDialogBuilder
                = new AlertDialog.Builder(mSdkActivity)
                .setTitle(R.string.py_dialog_text_01)
                .setMessage(R.string.py_dialog_text_05)
                .setPositiveButton(R.string.py_dialog_text_03, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        goToAppSetting();
                    }
                })
                .setNegativeButton(R.string.py_dialog_text_04, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        sendListener(STATUS_ERROR_PERMISSION, new StringBuilder("权限获取失败"));

                    }
                })
                .setCancelable(false);
        alertDialogBuilder.show();
    }

    //跳转APP设置界面
    public void goToAppSetting()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mSdkActivity.getPackageName(), null));
        mSdkActivity.startActivityForResult(intent, REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * Posted to the UI thread, so it can be called from checkObb's thread. Its single
     * non-cancelable button leads to the system prompt.
     */
    private void showDialogTipUserRequestPermission()
    {
        mSdkActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                AlertDialog.Builder alertDialogBuilder
                        = new AlertDialog.Builder(mSdkActivity)
                        .setTitle(R.string.py_dialog_text_01)
                        .setMessage(R.string.py_dialog_text_02)
                        .setPositiveButton(R.string.py_dialog_text_10, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                startRequestPermission();
                            }
                        })
                        .setCancelable(false);
                alertDialogBuilder.show();
            }
        });

    }

    /**
     * The answer arrives in the Activity's onRequestPermissionsResult, which must forward it here.
     */
    private void startRequestPermission()
    {
        ActivityCompat.requestPermissions(mSdkActivity, permissions, REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION);
    }

    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION)
        {
            Log.d(TAG, "obb permission result");
        }
    }

    /**
     * Checks results up to the first denial. A denial sends STATUS_ERROR_PERMISSION, which is
     * final and fires mCallback even if the user grants later. It then shows the settings dialog
     * when the system would no longer show a rationale, or the necessity dialog otherwise. An
     * empty grantResults counts as all granted. Below Android M nothing happens.
     */
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                boolean isAllGranted = true;
                boolean _isPermissionRationale = true;

                // 判断是否所有的权限都已经授予了
                for (int i = 0; i < grantResults.length; i++)
                {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    {
                        isAllGranted = false;

                        mSdkActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                sendListener(STATUS_ERROR_PERMISSION, new StringBuilder("权限获取失败"));
                            }
                        });
                        // 如果是被拒绝，判断是否需要向用户解释该权限
                        _isPermissionRationale = mSdkActivity.shouldShowRequestPermissionRationale(permissions[i]);
                        break;
                    }
                }

                if (isAllGranted)
                {
                    sendListener(STATUS_REQUESTPERMISSION_SUCCESS, new StringBuilder("权限获取成功"));
                    // A grant re-runs the whole check, which now finds the location writable and
                    // starts the download.
                    checkObb(mListener, mGoogleApiKey);
                } else
                {
                    final boolean finalIsPermissionRationale = _isPermissionRationale;
                    mSdkActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (!finalIsPermissionRationale)
                            {
                                showDialogTipUserGoToAppSetting();
                            } else
                            {
                                showDialogTipUserRequestPermissionNecessity();
                            }
                        }
                    });
                }
            }

        }

    }

    /**
     * The positive button asks again. The negative button reports STATUS_ERROR_PERMISSION and then
     * ends the process with System.exit(0). It is built on the calling thread, here a UI runnable.
     */
    private void showDialogTipUserRequestPermissionNecessity()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mSdkActivity)
                .setTitle(R.string.py_dialog_text_06)
                .setMessage(R.string.py_dialog_text_07)
                .setPositiveButton(R.string.py_dialog_text_08, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        startRequestPermission();
                    }
                })
                .setNegativeButton(R.string.py_dialog_text_09, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        sendListener(STATUS_ERROR_PERMISSION, new StringBuilder("未获取到权限"));
                        System.exit(0);
                    }
                })
                .setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Each call posts to the UI thread, so updates apply in call order. The dialog and bar are
     * inflated once and reused until a close nulls them, and the next call then builds new ones.
     */
    private void showProgressDialog(final int process)
    {
        if (mSdkActivity == null)
        {
            return;
        }

        mSdkActivity.runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                if (mProgressDialog == null)
                {
                    View v = LayoutInflater.from(mSdkActivity).inflate(R.layout.obb_progress_layout, null);
                    mProgressView = v.findViewById(R.id.obb_progress);
                    mProgressView.setMax(100);
                    mProgressDialog = new AlertDialog.Builder(mSdkActivity)
                            .setCancelable(false)
                            .setView(v)
                            .create();
                }

                if (!mProgressDialog.isShowing())
                {
                    mProgressDialog.show();
                }

                // The bar's maximum is 100, so callers pass a percentage, and ProgressBar clamps
                // values outside 0..max.
                mProgressView.setProgress(process);
            }
        });
    }

    /**
     * Only STATUS_ERROR_DOWNLOAD gets message text; every other code shows an empty message. The
     * dialog is built on the calling thread.
     */
    private void showErrorDialog(final int errorcode)
    {
        if (mSdkActivity == null)
        {
            return;
        }
        String message = "";
        switch (errorcode)
        {
            case STATUS_ERROR_PERMISSION:

                break;
            case STATUS_ERROR_NOOBBMD5STRING:
            case STATUS_ERROR_DOWNLOAD_CDN:

                break;
            case STATUS_ERROR_DOWNLOAD:
                message = mSdkActivity.getString(R.string.py_dialog_text_01);
                break;
            case STATUS_ERROR_NOORIMD5STRING:
                break;
            default:
                break;
        }
        new AlertDialog.Builder(mSdkActivity)
                .setTitle(R.string.py_dialog_text_21)
                .setMessage(message)
                .setPositiveButton(R.string.py_dialog_text_10,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }).setCancelable(false)
                .show();

    }

    /**
     * Posts a fixed-text, non-cancelable dialog to the UI thread, so any thread may call it.
     */
    private void showSuccessDialog()
    {

        if (mSdkActivity == null)
        {
            return;
        }
        mSdkActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                new AlertDialog.Builder(mSdkActivity)
                        .setTitle(R.string.py_dialog_text_21)
                        .setMessage(R.string.py_dialog_text_22)
                        .setPositiveButton(R.string.py_dialog_text_10,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false)
                        .show();
            }
        });

    }
}
