/*
 * Runs the launch screen: a background task fetches an XML update descriptor and compares its
 * versionCode with the installed one. If the server's code is higher it offers a download,
 * otherwise it moves on after a short delay. All onward navigation goes through message 0 on
 * mHandler, which opens LeadActivity on the first launch of a new version or MainActivity
 * otherwise, then finishes the splash. A downloaded APK is handed to the installer only when its
 * package name and signatures match the installed app; a mismatch, failed download or cancel falls
 * back to message 0.
 */
package com.nordatia.hbj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.panwrona.downloadprogressbar.library.DownloadProgressBar;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.nordatia.hbj.crash.Crash;
import com.nordatia.hbj.util.Constants;
import com.nordatia.hbj.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SplashActivity extends BaseActivity {

    /**
     * Download client; onCreate gives it a 5000 ms timeout before checkUpdate can lead to a
     * download.
     */
    private FinalHttp fh;
    /**
     * The "config" preferences, holding "version", "ts" and "shortcut"; assigned in onCreate
     * before anything reads it.
     */
    private SharedPreferences sprefs;
    /**
     * Stays null until downloadAPK runs, which is why onDestroy checks it before stopping.
     */
    private HttpHandler downloadHandler;
    private RelativeLayout rl_splash;
    private DownloadProgressBar downloadProgressView;
    private TextView successTextView;
    /**
     * Message 0 is the single route out of the splash, sent with a 1500 ms delay by the update
     * check and immediately by the dialog's cancel button and by the download's failure or
     * mismatch paths.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The stored "version" defaults to 0, so a fresh install counts as new. Example:
                // stored 3, installed 4 stores 4 and opens the guide; the next launch sees 4 > 4
                // as false and opens MainActivity.
                case 0:
                    PackageManager manager = getPackageManager();
                    Intent i = new Intent(SplashActivity.this, LeadActivity.class);
                    Intent i2 = new Intent(SplashActivity.this, MainActivity.class);
                    try {
                        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                        int nowCode = info.versionCode;
                        int oldcode = sprefs.getInt("version", 0);
                        if (nowCode > oldcode) {
                            SharedPreferences.Editor e = sprefs.edit();
                            e.putInt("version", nowCode);
                            e.commit();
                            startActivity(i);// 启动一个App时,若用户是第一次使用该版本,则进入引导页面,否则进入主页面
                        } else {
                            startActivity(i2);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the lookup fails, no activity is started, but finish() below still
                        // closes the splash.
                        Crash.postException(e);
                    }
                    // Runs on both branches so that Back from the next screen does not return to
                    // the splash.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crash.init(getApplicationContext());
        Utils.log("Token=" + XGPushConfig.getToken(SplashActivity.this));
        Utils.log("screen_size=" + Utils.getScreen(SplashActivity.this, 1) + "-"
                + Utils.getScreen(SplashActivity.this, 0));
        setContentView(R.layout.activity_splash);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText(getResources().getString(R.string.setting_version)
                    + version);
        } catch (PackageManager.NameNotFoundException e) {
            Crash.postException(e);
        }
        // Must come before createShortCut and checkUpdate, since both depend on sprefs, directly
        // or through the handler.
        sprefs = getSharedPreferences("config", MODE_PRIVATE);
        createShortCut();// 创建桌面快捷方式
        // "ts" defaults to true, so push stays registered unless the setting was explicitly turned
        // off.
        if (sprefs.getBoolean("ts", true)) {
            XGPushManager.registerPush(SplashActivity.this.getApplicationContext());// 启用信鸽推送
        } else {
            XGPushManager.unregisterPush(SplashActivity.this.getApplicationContext());// 停用信鸽推送
        }
        downloadProgressView = (DownloadProgressBar) findViewById(R.id.dpv3);
        successTextView = (TextView) findViewById(R.id.success_text_view);
        rl_splash = (RelativeLayout) findViewById(R.id.rl_splash);
        fh = new FinalHttp();
        fh.configTimeout(5000);
        checkUpdate();
        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
    }

    private void checkUpdate() {
        new AsyncUpdateTask().execute();
    }

    private void downloadAPK(String url) {
        // The handle is kept so onDestroy can stop the transfer. A fixed file name means each
        // download replaces the previous APK.
        downloadHandler = fh.download(url, Utils.checkPath(Constants.rootPath + "/APK") + "/PublicHB.apk",
                new AjaxCallBack<File>() {
                    @Override
                    public void onLoading(long count, long current) {
                        // The float division keeps small ratios from truncating to 0. Example:
                        // 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25.
                        int i = (int) ((float) current / count * 100);
                        downloadProgressView.setProgress(i);
                        successTextView.setText(i + "%");
                    }

                    @Override
                    public void onSuccess(File file) {
                        super.onSuccess(file);
                        successTextView.setText("100%");
                        // Installs only a package that matches this app's name and signing
                        // certificates. Otherwise the file is removed and the app continues to its
                        // normal screen.
                        if (hasSameSignature(file)) {
                            Utils.stupAPK(SplashActivity.this, file);
                        } else {
                            file.delete();
                            mHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        downloadProgressView.setProgress(0);
                        downloadProgressView.playManualProgressAnimation();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // A failed download routes on immediately, with no delay.
                        mHandler.sendEmptyMessage(0);
                    }
                });
    }

    /**
     * Returns true only when the archive parses, both signature arrays exist, the package names
     * are equal and Arrays.equals finds the same signatures in the same order. A lookup failure
     * yields false.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showUpdateTip(String versionName, String content, final String versionUrl) {
        final AlertDialog dlg = new AlertDialog.Builder(SplashActivity.this).create();
        // Not cancelable, so the user must pick one of the two buttons, and each button leads
        // onward.
        dlg.setCancelable(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdialog);
        TextView tv_ok = (TextView) window.findViewById(R.id.tv_dialog_ok);
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_dialog_cancel);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_dialog_content);
        tv_content.setGravity(Gravity.NO_GRAVITY);
        tv_title.setText(R.string.version_update);
        tv_content.setText(content);
        tv_ok.setText(R.string.update);
        tv_cancel.setText(R.string.cancel);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the splash layout so the download progress views take over the screen.
                rl_splash.setVisibility(View.GONE);
                downloadAPK(versionUrl);
                dlg.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Dismisses first, then routes without the 1500 ms delay used by the automatic
                // path.
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running download so its callbacks do not keep updating views of a destroyed
        // activity.
        if (downloadHandler != null) {
            downloadHandler.stop();
        }
        // Drops a pending delayed message 0 so that a destroyed splash does not start another
        // screen.
        mHandler.removeMessages(0);
    }

    private class AsyncUpdateTask extends AsyncTask<String, Void, Element> {
        /**
         * Returns null on any failure: a network error, a non-200 response (getFile gives null,
         * which parse rejects) or malformed XML. onPostExecute then treats null as "no update".
         */
        protected Element doInBackground(String... arg0) {
            Element element = null;
            InputStream is = null;
            try {
                is = getFile(Constants.UPDATE_SERVER + "/FileManager/DownLoad/update.xml");
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // 不展开实体引用
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(is);
                element = document.getDocumentElement();
            } catch (Exception e) {

            } finally {
                // Closing happens in finally so the stream is released even when parsing throws;
                // close errors are ignored.
                try {
                    if (is != null) is.close();
                } catch (Exception e) {
                }
            }
            return element;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with dialogDismiss at the end of onPostExecute, which runs on every branch
            // that gets past the isFinishing check.
            showProgress();
        }

        protected void onPostExecute(Element root) {
            if (isFinishing()) {// 用户已离开启动页
                return;
            }
            PackageManager manager = getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                int nowCode = info.versionCode;
                // A null root, a missing tag (item(0) is null) or non-numeric text throws here and
                // falls to the catch below. Example: installed 5, server 7 shows the dialog;
                // server 5 routes on.
                int versionCode = Integer.valueOf(root.getElementsByTagName("versionCode").item(0).getTextContent());
                if (nowCode < versionCode) {
                    String versionName = root.getElementsByTagName("versionName").item(0).getTextContent();
                    String versionContent = root.getElementsByTagName("content").item(0).getTextContent();
                    String versionUrl = root.getElementsByTagName("url").item(0).getTextContent();
                    showUpdateTip(versionName, versionContent, versionUrl);
                } else {
                    // The delay keeps the splash visible for 1.5 s when there is nothing to
                    // update.
                    mHandler.sendEmptyMessageDelayed(0, 1500);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessageDelayed(0, 1500);
            }
            // Runs after both the update branch and the fallback, so the progress indicator is
            // cleared either way.
            dialogDismiss();
        }
    }

    /**
     * Returns an open stream only on HTTP 200, leaving the connection for the caller to finish by
     * closing the stream. Any other status disconnects and returns null.
     */
    private InputStream getFile(String serverPath) throws Exception {
        URL url = new URL(serverPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return conn.getInputStream();
        } else {
            conn.disconnect();
            return null;
        }
    }

    /* 创建快捷方式 */
    public void createShortCut() {
        // The "shortcut" flag limits the broadcast to once per preferences store; it is written
        // only after the broadcast is sent.
        if (!sprefs.getBoolean("shortcut", false)) {
            /* 创建快捷方式的Intent */
            Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            /* 不允许重复创建 */
            shortcutintent.putExtra("duplicate", false);
            /* 需要显示的名称 */
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            /* 快捷图片 */
            Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // The shortcut relaunches this splash, so the update check and routing run again.
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);/* 快捷的动作 */
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);/* 发送广播 */
            sendBroadcast(shortcutintent);
            sprefs.edit().putBoolean("shortcut", true).commit();
        }
    }

}
