/*
 * Downloads a file from the "url" extra with the system DownloadManager into the app's external
 * Downloads directory. Once a download-complete broadcast arrives, it shows the file in a PDFView.
 * onResume starts the download, or asks for storage permissions first; onRequestPermissionsResult
 * then either starts it or shows a dialog that closes the screen. startDownload runs on a worker
 * thread because fetchFileName opens an HTTP connection to read the name from Content-Disposition.
 * downloadFile, which that thread writes, is the file the completion receiver opens.
 */
package it.talrilin.app.Activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.github.barteksc.pdfviewer.PDFView;

import it.talrilin.app.common.AppUtils;
import it.talrilin.app.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Act_pdf extends AppCompatActivity {

    //views
    private PDFView pdfView;

    // data
    private String url;
    /**
     * Taken from the system service in onCreate, before any onResume can call startDownload.
     */
    private DownloadManager downloadManager;
    private BroadcastReceiver downloadReceiver;
    private DownloadManager.Request downloadRequest;
    /**
     * Set on the download thread before enqueue, so it already points at the target when this
     * download's completion broadcast arrives.
     */
    private File downloadFile;

    /**
     * Keeps onResume from starting another download or permission prompt. It is set when
     * onResume starts the download, by the permission result and by any completion broadcast.
     */
    private boolean permissionGranted = false;



    /**
     * The network lookup has to stay off the main thread, where Android rejects network calls. The
     * name falls back to unknown_file when no name is found.
     */
    public void startDownload() {

        // Download File
        new Thread(new Runnable() {
            public void run() {
                String filename = fetchFileName(url, "unknown_file");
                downloadRequest = new DownloadManager.Request(Uri.parse(url));
                downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The same directory and filename give both the download destination and
                // downloadFile, so the viewer opens the file the manager writes.
                downloadRequest.setDestinationInExternalFilesDir(Act_pdf.this.getApplicationContext(),  Environment.DIRECTORY_DOWNLOADS, filename);
                downloadFile = new File(Act_pdf.this.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);
                downloadManager.enqueue(downloadRequest);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().getExtras() == null) finish();
        url = getIntent().getStringExtra("url");

        setContentView(R.layout.act_pdf);

        pdfView = (PDFView) findViewById(R.id.pdfView);
        final LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.animation_viewWeb2);

        downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Loads downloadFile on every ACTION_DOWNLOAD_COMPLETE broadcast. Any
                    // exception from the viewer is dropped, and the screen stays open.
                    permissionGranted = true;
                    PDFView.Configurator configurator = pdfView.fromFile(downloadFile);
                    // Swipe and double-tap gestures are enabled before load starts rendering.
                    configurator.enableSwipe(true);
                    configurator.enableDoubletap(true);
                    configurator.load();
                } catch (Exception ignore){}


            }
        };
        // Registered for the whole life of the screen, so a completion that arrives while the user
        // is away is still seen.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 833 matches the request code passed in onResume; any other code is ignored.
        switch (requestCode) {
            case 833: {
                permissionGranted = true;
                // Only the first entry decides, and it is READ_EXTERNAL_STORAGE in the order
                // onResume asks. An empty array, as from a cancelled request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else {
                    AlertDialog.Builder AlertBuilder = AppUtils.createOkDialogBuilder(Act_pdf.this, getString(R.string.need_accept_storage_permissions));
                    // Because the dialog cannot be cancelled, OK is the only way out, and it
                    // finishes the screen.
                    AlertBuilder.setCancelable(false);
                    AlertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Act_pdf.this.finish();
                        }
                    });
                    AlertBuilder.create().show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!permissionGranted) {
            // Holding WRITE_EXTERNAL_STORAGE alone is enough to skip the prompt and start the
            // download at once.
            if (AppUtils.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionGranted = true;
                startDownload();
            } else {
                // Read and write are asked for together under code 833, and the answer arrives in
                // onRequestPermissionsResult.
                AppUtils.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 833);
            }
        }


    }

    /**
     * Returns the filename= value of Content-Disposition cut to its last path part. It returns
     * defaultName when the header or that part is missing or an IOException occurs. For example,
     * "attachment; filename=report.pdf" splits on ";" into "attachment" and "
     * filename=report.pdf"; the second matches after trim, and replaceFirst plus trim leave
     * "report.pdf".
     */
    private String fetchFileName(String url, String defaultName) {
        String result=defaultName;

        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed so that the header comes from the final response.
            con.setInstanceFollowRedirects(true);
            con.connect();

            String disposition = con.getHeaderField("Content-Disposition");
            if (!TextUtils.isEmpty(disposition)) {
                String [] pieces = disposition.split(";");
                for(int i = 0; i < pieces.length; i++) {
                    if (pieces[i].trim().startsWith("filename=")) {
                        result = baseName(pieces[i].replaceFirst("filename=", "").trim(), defaultName);
                        // The first part that starts with filename= is the one used.
                        break;
                    }
                }
            }
            con.disconnect();
        } catch (IOException ie) {
         ie.printStackTrace();
        }

        return result;
    }

    private String baseName(String name, String defaultName) {
        // Cuts at whichever of '/' and '\' comes last, so "../a.pdf" and "docs\a.pdf" both give
        // "a.pdf". With no separator, sep is -1 and substring(0) keeps the whole name.
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(sep + 1).trim();
        // A result that is empty, ".", or "..", such as from "dir/", falls back to defaultName.
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return defaultName;
        }
        return base;
    }
}
