/*
 * Update prompt that shows a version's name and notes and, on request, downloads the file through
 * DownloadManager while showing progress. The dialog registers itself as the StatusListener for
 * the download and turns each status report into a percentage on progressBar. Cancel unregisters
 * it. In forced mode, back presses are ignored, outside touches do not close the dialog, and
 * cancel also tells the CancelListener.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import app.download.callback.StatusListener;
import app.download.core.DownloadInfo;
import app.download.core.DownloadOptions;
import app.download.core.DownloadRange;
import app.ui.base.BaseDialog;

import app.download.core.DownloadManager;
import com.melladex.puzzle.R;
import com.melladex.puzzle.bean.UpdateBean;

public class UpdateDialog extends BaseDialog implements View.OnClickListener, StatusListener {

    public TextView versionText;
    public TextView contentText;
    public TextView cancelButton;
    public TextView downloadButton;
    public ProgressBar progressBar;

    /**
     * 是否是强制更新
     */
    public boolean forced;

    /**
     * 监听类
     */
    public CancelListener listener;

    /**
     * Update payload that supplies the version name, notes and download URL; it must be non-null.
     */
    public UpdateBean.DataBean data;

    public UpdateDialog(Context context, UpdateBean.DataBean data) {
        super(context);
        this.data = data;
        // contentText and versionText must already be bound when super(context) returns, because
        // they are filled here right after it.
        contentText.setText(this.data.getUpdateContent());
        versionText.setText("v" + this.data.getVersionName());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_update;
    }

    @Override
    public boolean isBottomGravity() {
        return false;
    }

    @Override
    public void initView() {
        cancelButton = findViewById(R.id.cancelButton);
        downloadButton = findViewById(R.id.downloadButton);
        versionText = findViewById(R.id.versionText);
        progressBar = findViewById(R.id.progressBar);
        contentText = findViewById(R.id.contentText);

        cancelButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    public void setForced(boolean forced) {
        this.forced = forced;
        // Only switches outside-touch dismissal off; passing false later does not switch it back
        // on.
        if (forced) {
            this.setCanceledOnTouchOutside(false);
        }
    }

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        if (forced) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onStatusChanged(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        Log.d("UpdateDialog", downloadInfo.message);
        Log.d("UpdateDialog", downloadInfo.toString());
        DownloadRange downloadRange = downloadInfo.range;
        long downloadProgress = downloadRange.currentSize;
        long totalProgress = downloadRange.totalSize;
        if (totalProgress > 0) {
            // Scales the bytes done against the total to a truncated whole percentage; for
            // example, 512 of 2048 gives 25. A non-positive total is skipped to avoid dividing by
            // zero.
            int progress = (int) (((downloadProgress * 1f) / totalProgress) * 100);
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelButton:
                // Unregisters this dialog from the download's status reports before closing.
                DownloadManager.getInstance(getContext()).removeListener(this);
                if (forced) {
                    dismiss();
                    // In forced mode listener must be set, since it is called without a null
                    // check.
                    listener.onCancel();
                } else {
                    dismiss();
                }
                break;

            case R.id.downloadButton:
                // The bar is shown before the URL check, so it stays visible with the error toast
                // when the URL is empty.
                progressBar.setVisibility(View.VISIBLE);
                String url = data.getDownloadUrl();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(context, "下载出错", Toast.LENGTH_SHORT).show();
                    return;
                }
                DownloadOptions options = new DownloadOptions(url, "com.melladex.puzzle.TTFileProvider");
                options.verbose = true;
                options.autoRetry = true;
                DownloadManager.getInstance(getContext()).download(options, this);
                break;
        }
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return null;
    }

    public interface CancelListener {

        /**
         * 取消
         */
        void onCancel();
    }
}
