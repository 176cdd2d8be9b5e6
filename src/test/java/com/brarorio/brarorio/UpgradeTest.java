package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.Constants;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.main.MainTabActivity;
import com.brarorio.brarorio.upgrade.UpgradeDialogActivity;
import com.brarorio.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void aNewerAppIsOfferedDownloadedAndInstalled() throws Exception {
        ApiServer server = ApiServer.start();
        // The first argument is the app version offered, the second the H5 version, as the
        // download names below show; null offers none.
        ApiServer.release("1.1", null);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainTabActivity.class, ActivityFactory.getActivity(1)).setup();
        // Building the main tabs only starts the upgrade check; it runs here.
        assertTrue(Screens.runStartedServices().contains(".upgrade.UpgradeService"));
        UpgradeDialogActivity dialog = offered(app);
        assertTrue(Screens.texts(dialog).contains("1. 优化场地搜索\n2. 修复已知问题"));

        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(Screens.runStartedServices().contains(".upgrade.DownloadAndInstallService"));
        File apk = completeDownload(server.baseUrl() + "download/brarorio-1.1.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The stub serves "download <path>" as the body, so this proves the file was fetched from
        // that URL.
        assertEquals("download download/brarorio-1.1.apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aNewerH5PackageIsDownloadedAndUnzippedIntoTheDataFolder() throws Exception {
        ApiServer server = ApiServer.start();
        ApiServer.release(null, "1.0.1");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainTabActivity.class, ActivityFactory.getActivity(1)).setup();
        assertTrue(Screens.runStartedServices().contains(".upgrade.UpgradeService"));
        Screens.settle();
        assertTrue(Screens.runStartedServices().contains(".upgrade.DownloadAndInstallService"));
        // An H5 package installs without asking: no screen is started.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        completeDownload(server.baseUrl() + "download/h5-1.0.1.zip");
        File page = new File(app.getFilesDir(), "web/index.html");
        assertTrue(page.isFile());
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("<title>h5-1.0.1.zip</title>"));
        assertEquals("1.0.1", AppUtils.getH5Version());
    }

    @Test
    public void anH5VersionIsComparedNumberByNumber() {
        ApiServer.start();
        // Compared as text, "1.0.10" would sort before "1.0.9"; compared number by number, 10 > 9,
        // so the download must start.
        ApiServer.release(null, "1.0.10");
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), Constants.H5_PRE_VERSION, "1.0.9");
        Robolectric.buildActivity(MainTabActivity.class, ActivityFactory.getActivity(1)).setup();
        assertTrue(Screens.runStartedServices().contains(".upgrade.UpgradeService"));
        Screens.settle();
        assertTrue(Screens.runStartedServices().contains(".upgrade.DownloadAndInstallService"));
    }

    @Test
    public void theMeTabChecksOnRequestAndACancelledOfferWaitsADayForTheAutomaticCheck() {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, ActivityFactory.getActivity(1)).setup().get();
        Screens.runStartedServices();
        Screens.settle();
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        // nothing newer: the me tab says so
        main.onTabClicked(main.findViewById(R.id.tab3));
        Screens.settle();
        main.findViewById(R.id.line_check_upgrade).performClick();
        // The check service is started asynchronously after the click; wait for it before running
        // it.
        assertTrue(Screens.idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
        assertTrue(Screens.runStartedServices().contains(".upgrade.UpgradeService"));
        // The local texts() gives an empty list while no dialog shows, so this can be polled
        // before the answer dialog exists.
        assertTrue(Screens.idleUntil(() -> texts(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.upgrade_version_no))));

        // a newer app: the me tab offers it; the user cancels
        ApiServer.release("1.2", null);
        main.findViewById(R.id.line_check_upgrade).performClick();
        assertTrue(Screens.idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
        Screens.runStartedServices();
        UpgradeDialogActivity dialog = offered(main);
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(dialog.isFinishing());

        // the automatic check, as the main tabs start it, stays quiet for a day
        Intent check = ActivityFactory.getActivity(7);
        check.putExtra("from", 1);
        app.startService(check);
        Screens.runStartedServices();
        Screens.settle();
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        // The cancel time is kept in seconds; now minus 86401 (24 h plus 1 s) ends the quiet day.
        PrefsUtils.putLong(app, "upgrade.cancel", System.currentTimeMillis() / 1000 - 24 * 60 * 60 - 1);
        app.startService(check);
        Screens.runStartedServices();
        offered(app);

        // the server cannot be reached: the check ends without an answer
        ApiServer.stopServer();
        main.findViewById(R.id.line_check_upgrade).performClick();
        assertTrue(Screens.idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
        // The progress dialog shows before the service runs; it must close even when no answer
        // comes.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Screens.runStartedServices();
        assertTrue(Screens.idleUntil(() -> !progress.isShowing()));
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    /** The upgrade offer that the context started (UpgradeDialogActivity), opened from that Intent. */
    private static UpgradeDialogActivity offered(Context from) {
        // Activities started from an Activity are recorded on its shadow, those from another
        // context on the application's; any other Context type fails the cast. The Intent is
        // taken, so it is not seen again.
        assertTrue(Screens.idleUntil(() -> started(from) != null));
        Intent intent = from instanceof android.app.Activity ? shadowOf((android.app.Activity) from).getNextStartedActivity()
                : shadowOf((Application) from).getNextStartedActivity();
        assertEquals(UpgradeDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpgradeDialogActivity.class, intent).setup().get();
    }

    private static Intent started(Context from) {
        return from instanceof android.app.Activity ? shadowOf((android.app.Activity) from).peekNextStartedActivity()
                : shadowOf((Application) from).peekNextStartedActivity();
    }

    /** Does what Android's DownloadManager does for the one download enqueued: fetches it, then reports it complete. */
    private static File completeDownload(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The app keeps its enqueued download id under this key; the request must be the one for
        // the given URL.
        long id = PrefsUtils.getLong(app, "download.id");
        DownloadManager.Request request = ((ShadowDownloadManager) Shadow.extract(manager)).getRequest(id);
        assertNotNull(request);
        ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
        assertEquals(url, shadow.getUri().toString());
        File file = new File(shadow.getDestination().getPath());
        // The destination folder may not exist yet.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast, so a receiver querying the download sees it
        // succeeded.
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Lets the receiver's work, an install screen or an unzip, finish before the caller
        // checks.
        Screens.settle();
        return file;
    }

    private static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<String>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    /**
     * Unlike Screens.texts, this keeps invisible and empty texts, untrimmed.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
