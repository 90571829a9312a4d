/*
 * Process-wide registry mapping a cache key built from a resource path to the one UploadTask
 * uploading it, so callers asking for the same path share a single upload. addTask attaches each
 * caller's listener under a new id and starts the task if it is not running. removeListener
 * cancels and drops a task once its last listener is gone, and tasks call cancelTask themselves
 * when they finish. All methods except getTask are synchronized.
 */
package net.fenrezo.android.common.upload.task2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.NumberUtils;
import net.fenrezo.android.common.tools.UrlUtils;

public class UploadTaskManager {
	private static final UploadTaskManager INSTANCE = new UploadTaskManager();

	public static UploadTaskManager getInstance() {
		return INSTANCE;
	}

	private HashMap<String, UploadTask> tasks;
	/**
	 * Ids start at 1, leaving -1 for a rejected addTask, which removeListener ignores.
	 */
	private AtomicLong idGenerator;

	private UploadTaskManager() {
		tasks = new HashMap<>(2);
		idGenerator = new AtomicLong(0);
	}

	public UploadTask getTask(M_Resource resource) {
		if (resource == null || TextUtils.isEmpty(resource.getPath())) {
			return null;
		}

		String key = UrlUtils.buildFileCacheKey(resource.getPath());
		return tasks.get(key);
	}

	public synchronized long addTask(M_Resource resource, UploadTask.UploadListener listener) {
		if (resource == null || TextUtils.isEmpty(resource.getPath())) {
			// A missing resource or path is reported to the listener at once as a failure.
			listener.onFailure();
			return -1;
		} else {
			UploadTask task;
			String key = UrlUtils.buildFileCacheKey(resource.getPath());

			long uuid = idGenerator.incrementAndGet();
			if (tasks.containsKey(key)) {
				task = tasks.get(key);

				task.addListener(uuid, listener);

				// A task that ended is restarted for the new listener.
				if (!task.isRunning()) {
					task.start();
				}

				// If the task already compressed the file, the new listener learns the changed
				// size, which the task reported before it joined.
				long prepareSize = task.getThumbSize();
				if (prepareSize > 0 && prepareSize != NumberUtils.parseLongSafe(resource.getFileSize())) {
					listener.onSizeChanged(prepareSize);
				}
			} else {
				task = new UploadTask(resource);

				task.addListener(uuid, listener);

				task.start();
			}

			tasks.put(key, task);

			return uuid;
		}
	}

	public synchronized void cancelTask(String resource) {
		String key = UrlUtils.buildFileCacheKey(resource);

		if (TextUtils.isEmpty(key)) {
			return;
		}

		UploadTask task = tasks.remove(key);
		if (task != null) {
			task.cancel();
		}
	}

	public synchronized void removeListener(long uuid, String path) {
		if (TextUtils.isEmpty(path) || uuid < 0) {
			return;
		}
		String key = UrlUtils.buildFileCacheKey(path);

		if (tasks.containsKey(key)) {
			UploadTask task = tasks.get(key);
			task.removeListener(uuid);
			// When the last listener leaves, the upload is cancelled and forgotten.
			if (task.getListenerCount() <= 0) {
				tasks.remove(key);
				task.cancel();
			}
		}
	}
}
