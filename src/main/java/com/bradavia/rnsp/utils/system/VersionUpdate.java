/*
 * upDataApp either downloads at once or shows Dialog_Updata, whose click starts the same download.
 * download resolves the address, streams it into rnsp.apk under the app's files on an AsyncTask
 * background thread, and reports by toast on the main thread, calling downlodingFailListener when
 * it fails.
 */
package com.bradavia.rnsp.utils.system;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.bradavia.rnsp.dialog.Dialog_Updata;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.utils.view.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Offers a new version and downloads it from its url into the app's files.
 */
public class VersionUpdate {
    private final Activity activity;
    /**
     * Optional; on a failed download it is called with a null view.
     */
    private View.OnClickListener downlodingFailListener;

    public VersionUpdate(Activity activity) {
        this.activity = activity;
    }

    public void setDownlodingFailListener(View.OnClickListener downlodingFailListener) {
        this.downlodingFailListener = downlodingFailListener;
    }

    /**
     * An automatic update downloads at once and has no dialog; otherwise the dialog asks first.
     */
    public Dialog_Updata upDataApp(final String url, String content, boolean isAutoUpdate) {
        if (isAutoUpdate) {
            download(url);
            // Callers get null in the automatic case and must check before using the dialog.
            return null;
        }
        Dialog_Updata dialog = new Dialog_Updata(activity, content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download(url);
            }
        });
        dialog.show();
        return dialog;
    }

    private void download(String url) {
        ToastUtils.showToast("正在下载新版本...");
        // An address not starting with http is taken as relative and appended to the base url.
        final String fullUrl = url.startsWith("http") ? url : RequestsURL.getBaseUrl() + url;
        // Every download writes the same file, replacing any earlier one.
        final File apk = new File(activity.getFilesDir(), "rnsp.apk");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Both streams close on success and on failure; any exception, such as a network
                // error, becomes false.
                try (InputStream in = new URL(fullUrl).openStream(); FileOutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    // Copies until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    return true;
                } catch (Exception e) {
                    LogUtils.e("下载失败: " + e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // Runs on the main thread, so the toasts and the listener are called from the UI
                // thread.
                if (ok) {
                    ToastUtils.showToast("新版本已下载");
                } else {
                    ToastUtils.showToast("下载失败");
                    if (downlodingFailListener != null) {
                        downlodingFailListener.onClick(null);
                    }
                }
            }
        }.execute();
    }
}
