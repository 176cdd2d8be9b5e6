/*
 * Copies the bundled "web" asset folder into the app data directory on a background thread, then
 * stops itself. The worker reads the "h5_moved" preference, copies only when the flag is unset,
 * and sets it when copyToSD returns true. When the worker finishes, whether or not it copied, it
 * posts H5_COPY_DOWN to h5Handler, and the handler calls stopSelf. copyToSD and copy call each
 * other to walk the asset directory tree.
 */
package com.brarorio.brarorio.webview;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.log.MLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class H5CopyService extends Service {

	public final static int H5_COPY_DOWN = 1;
	/**
	 * Static, so the worker thread and the handler read the context set in onCreate.
	 */
	private static Context mAppContext = null;
	private File mAppDirectory;
	private AssetManager mAssetManager;
	private static final String TAG = H5CopyService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = AppUtils.getAppContext();
		mAssetManager = mAppContext.getAssets();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		copyH5ToStorage();
		return START_STICKY;
	}

	private void copyH5ToStorage() {
		CopyH5Runnable copyH5 = new CopyH5Runnable(h5Handler);
		Thread thread = new Thread(copyH5);
		thread.start();

	}

	/**
	 * Created during construction on the service's thread, so stopSelf runs there, not on the
	 * worker thread.
	 */
	Handler h5Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case H5_COPY_DOWN:
				MLog.d(TAG, "===================H5 Copy Down moved=" + PrefsUtils.getBooleanValue(mAppContext, "h5_moved"));
				stopSelf();
				break;
			}
			super.handleMessage(msg);
		}

	};

	class CopyH5Runnable implements Runnable {

		private Handler mHandler;

		public CopyH5Runnable(Handler handler) {
			this.mHandler = handler;
		}

		@Override
		public void run() {
			boolean moved = PrefsUtils.getBooleanValue(mAppContext, "h5_moved");
			MLog.d(TAG, "===================start move h5 moved=" + moved);
			// If copying throws, the user gets a toast, the analytics agent is told the process is
			// ending, and the process exits. A false result leaves the flag unset, so a later
			// start tries again.
			if (!moved) {
				try {
					boolean result = copyToSD("web");
					if (result) {
						PrefsUtils.setBooleanValue(mAppContext, "h5_moved", true);
					}

				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.toastShort(mAppContext, R.string.storage_na_msg);
					MobclickAgent.onKillProcess(mAppContext);
					System.exit(0);
				}
			}

			Message msg = mHandler.obtainMessage(H5_COPY_DOWN);
			mHandler.sendMessage(msg);

		}
	}

	/**
	 * Returns false only when the data directory is null. For each asset entry under root, it
	 * calls copy with root + "/" + name when no file with the bare entry name exists directly
	 * under the data directory.
	 */
	public boolean copyToSD(String root) throws IOException {
		List<String> paths = new ArrayList<String>();
		mAppDirectory = AppUtils.getDataDir();
		if (mAppDirectory == null) {
			return false;
		}
		MLog.d(TAG, "mAppDirectory=" + mAppDirectory);
		List<String> list = getAssetsList(root);
		for (String path : list) {
			File file = new File(mAppDirectory, path);
			if (!file.exists()) {
				paths.add(path);
			}
		}

		for (String path : paths) {
			copy(root + "/" + path);
		}

		return true;
	}

	/**
	 * A null or empty listing gives an empty list.
	 */
	protected List<String> getAssetsList(String path) throws IOException {
		List<String> list = new ArrayList<String>();

		String[] names = mAssetManager.list(path);
		if (names != null && names.length > 0) {
			for (String s : names) {
				list.add(s);
			}
		}

		return list;
	}

	protected void copy(String path) throws IOException {
		String[] list = mAssetManager.list(path);
		// A non-empty listing means a directory, which recurses with the full asset path as the
		// new root. An empty listing means a file.
		if (list.length > 0) {
			// directory
			copyToSD(path);
		} else {
			InputStream in = mAssetManager.open(new File(path).getPath());
			File destinationFile = new File(mAppDirectory, path);
			// Creates the missing parent folders so that nested paths such as web/js/x can be
			// written.
			destinationFile.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(destinationFile);

			int r;
			byte[] buffer = new byte[1024];
			while (true) {
				r = in.read(buffer);
				if (r == -1) {
					break;
				} else if (r == 0) {
					r = in.read();
					if (r < 0) {
						break;
					}
					out.write(r);
				} else {
					out.write(buffer, 0, r);
				}
			}

			out.close();
			try {
				// Pauses one second after each file, so 30 files add about 30 seconds to the copy.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
