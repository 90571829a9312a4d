/*
 * Uploads one resource's local file to the server and reports progress, success, failure and size
 * changes to every registered listener. start picks a path by size: files up to 10485760 bytes go
 * up in one request through uploadWhole, while larger ones are first compressed when
 * CompressInfoUtils allows it. The compressed result is then sent whole or in blocks. The block
 * path is initUpload (server session plus block MD5s from cache or FileSplitter), then checkBlocks
 * once both are ready, onBlocksChecked to skip blocks the server has, uploadCurrentBlock per block
 * and completeUpload. finishSuccess and finishFailure set state 3, notify listeners, then ask
 * UploadTaskManager to drop this task.
 */
package net.fenrezo.android.common.upload.task2;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.ApiService;
import net.fenrezo.android.common.compress.CompressListener;
import net.fenrezo.android.common.compress.ImageCompressor;
import net.fenrezo.android.common.compress.info.CompressInfoUtils;
import net.fenrezo.android.common.file.FileTypes;
import net.fenrezo.android.common.security.Md5Utils;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.tools.CollectionUtils2;
import net.fenrezo.android.common.upload.FileSplitter;
import net.fenrezo.android.common.upload.UploadBlockCache;
import net.fenrezo.android.common.upload.UploadHelper;
import net.fenrezo.android.common.upload.model.BlockInfoModel;
import net.fenrezo.android.common.upload.model.Re_BlockBatchCheck;
import net.fenrezo.android.common.upload.model.Re_BlockComplete;
import net.fenrezo.android.common.upload.model.Re_BlockInit;
import net.fenrezo.android.common.upload.model.Re_BlockUpload;
import net.fenrezo.android.common.upload.model.Re_FileUpload;
import net.fenrezo.android.core.concurrent.XLTask;
import net.fenrezo.android.core.http.XLCall;
import net.fenrezo.android.core.http.callback.ProgressCallback;
import net.fenrezo.android.core.http.callback.ResponseCallback;

public class UploadTask {
	public interface UploadListener {
		/**
		 * @param progress       上传进度
		 * @param uploadedSize   已上传大小
		 * @param sourceFileSize 大图文件总数(上传的文件大小)
		 * @param sizeChanged    如果进行了压缩，大图的文件大小发生过修改。如果要显示文件大小，要实时更新。
		 */
		void onProgress(float progress, long uploadedSize, long sourceFileSize, boolean sizeChanged);

		void onSuccess(M_Resource resource);

		void onFailure();

		void onAlert(String reason);

		void onSizeChanged(long thumbFileSize);
	}

	/**
	 * Selects which listener method dispatchEvent calls for each listener.
	 */
	private enum UploadEvent {
		progress,
		success,
		fail,
		alert,
		sizeChanged,
	}

	private M_Resource resource;

	//1：上传中，3：已结束
	private int state;

	private long fileSize;          //文件总大小
	/**
	 * dispatchEvent reports uploadedBase + blockUploaded as the uploaded size, capped at fileSize.
	 */
	private long uploadedBase;      //截止到当前块，已经上传大小
	private long blockUploaded;     //当前块，已经上传大小
	private long blockTotal;        //当前块，文件总大小

	private ImageCompressor compressor;

	/**
	 * Keyed by the id UploadTaskManager hands out; cleared by cancel and release, so no listener
	 * hears anything after the task ends.
	 */
	private LongSparseArray<UploadListener> listeners = new LongSparseArray<>(1);

	//大文件的分割与MD5计算
	private FileSplitter splitter;
	/**
	 * Holds every block of the file in order; pendingBlocks holds only those the server lacks.
	 */
	private List<BlockInfoModel> blocks = new ArrayList<>();
	private List<BlockInfoModel> pendingBlocks = new ArrayList<>();
	private int blockSize;
	private int blockCount;
	/**
	 * Absolute position in blocks, so pendingBlocks is read at blockIndex - skipCount; with 10
	 * blocks and 3 already on the server, uploading starts at blockIndex 3, which is
	 * pendingBlocks.get(0).
	 */
	private int blockIndex;

	/**
	 * Length of the file being split, used as the denominator for block progress.
	 */
	private long totalSize;             //文件总大小
	private boolean compressed;
	/**
	 * Compression progress is reported as 0–0.5 directly, and once this is true dispatchEvent maps
	 * upload progress into 0.5–1.
	 */
	private boolean compressing;

	// Init 块-----------------------------
	private String host;
	private String saveToken;
	/**
	 * Both the split callback and the init response can trigger checkBlocks, and this flag lets
	 * only the first one run it.
	 */
	private boolean checking;

	private int skipCount;

	/**
	 * The request in flight, so cancel can abort whichever step is running.
	 */
	private XLCall call;

	public UploadTask(M_Resource resource) {
		this.resource = resource;
		splitter = new FileSplitter();
		splitter.setCallback(new FileSplitter.SplitCallback() {
			@Override
			public void onSplitFinished(List<BlockInfoModel> blockList) {
				// Block MD5s are cached under the file MD5 and block size so a later initUpload of
				// the same file skips splitting; if the init response has not yet supplied a
				// token, its onSuccess starts the check instead.
				blocks = blockList;
				UploadBlockCache.saveBlocks(UploadTask.this.resource.getFileMd5(), blockSize, blockList);
				if (!TextUtils.isEmpty(saveToken)) {
					//有块的信息没有计算好，无法进行上传
					checkBlocks();
				}
			}

			@Override
			public void onFailed() {
				finishFailure();
			}
		});
	}

	public void start() {
		// A second start while running is ignored; an ended task (state 3) may be started again.
		if (state == 1) {
			return;
		}
		state = 1;
		compressing = false;
		compressed = false;

		File file = new File(resource.getLocalThumbPath());
		fileSize = file.length();
		//10MB以内整体上传
		if (fileSize <= 10485760L) {
			uploadWhole();
		} else {
			// Compression is attempted only when both checks pass; otherwise the original file
			// goes up in blocks.
			if (CompressInfoUtils.isCompressible(file.getPath()) && CompressInfoUtils.needsCompression(file.getPath())) {
				prepareFile(file);
			} else {
				initUpload(file, resource.getFileMd5());
			}
		}
	}

	//取消上传，移除某个监听器不会调用这里。
	public void cancel() {
		// Setting state first makes steps guarded by isRunning stop.
		state = 3;
		if (call != null && !call.isCanceled()) {
			call.cancel();
		}
		//清除与上传无关的东西
		listeners.clear();
		if (compressor != null) {
			compressor.cancel();
			compressor = null;
		}
	}

	public long getThumbSize() {
		return resource == null ? 0 : resource.getLocalThumbFileSize();
	}

	public void addListener(long id, UploadListener listener) {
		listeners.put(id, listener);
	}

	public void clearListeners() {
		listeners.clear();
	}

	private void prepareFile(final File file) {
		String compressedPath = CompressInfoUtils.getCompressedPath(file.getPath());
		// An existing compressed copy of this file is reused without compressing again.
		if (file.exists() && CompressInfoUtils.isCompressedOf(file.getPath(), compressedPath)) {
			useCompressedFile(file);
		} else {
			if (compressor != null) {
				compressor.cancel();
			}
			compressor = new ImageCompressor(file.getPath());
			compressor.setListener(new CompressListener() {
				@Override
				public void onCompressed() {
					compressed = true;
					compressing = false;
				}

				@Override
				public void onCompressProgress(int i) {
					// i is a percentage, so i = 60 gives 0.6 and is reported as 0.3, the first
					// half of the bar.
					float progress = i * 0.01F;
					notifyProgress(progress * 0.5F);
				}

				@Override
				public void onCompressSuccess() {
					useCompressedFile(file);
				}

				@Override
				public void onCompressSkipped() {
					// A skipped compression falls back to uploading the original in blocks.
					compressor = null;
					compressing = false;
					compressed = false;
					initUpload(file, resource.getFileMd5());
				}

				@Override
				public void onCompressError() {
					finishFailure();
				}
			});
			compressor.start();
		}
	}

	private void useCompressedFile(final File file) {
		compressed = true;
		String compressedPath = CompressInfoUtils.getCompressedPath(file.getPath());
		final File compressedFile = new File(compressedPath);

		// A missing or empty compressed file falls back to the original file and its MD5, and
		// progress resets to 0.
		if (!compressedFile.exists() || compressedFile.length() <= 0) {
			compressed = false;
			compressing = false;
			notifyProgress(0F);
			initUpload(file, resource.getFileMd5());
			return;
		}

		// The resource now points at the compressed file, and the original MD5 is kept as source
		// MD5 before the file MD5 is replaced.
		resource.setLocalThumbPath(compressedPath);
		resource.setLocalThumbFileSize(compressedFile.length());
		resource.setSourceMd5(resource.getFileMd5());

		fileSize = compressedFile.length();

		// From here on progress is shown in the 0.5–1 range.
		compressing = true;
		notifySizeChanged(resource.getLocalThumbFileSize());
		notifyProgress(0F);
		//要重新计算MD5
		new XLTask<String>() {

			protected String computeMd5() {
				return Md5Utils.computeFileMd5(compressedFile);
			}

			@Override
			protected String doInBackground() throws Throwable {
				return computeMd5();
			}

			@Override
			protected void onPostExecute(String md5) {
				onMd5Ready(md5);
			}

			protected void onMd5Ready(String md5) {
				// The task may have been cancelled while hashing, so the result is dropped.
				if (!isRunning()) {
					return;
				}
				resource.setFileMd5(md5);
				//压缩完进行一下计算
				if (fileSize <= 10485760L) {
					uploadWhole();
				} else {
					initUpload(compressedFile, resource.getFileMd5());
				}
			}
		}.execute();
	}


	private void uploadWhole() {
		if (!isRunning()) {
			return;
		}
		if (!UploadHelper.checkNetwork()) {
			finishFailure();
			return;
		}

		final File file = new File(resource.getLocalThumbOrSource());
		call = ApiService.service.uploadFile(resource.getFileMd5(), file.length(), file, FileTypes.getExtension(file.getName()), System.currentTimeMillis()).subscribe(new ProgressCallback<Re_FileUpload>() {
			@Override
			public void onSuccess(Re_FileUpload info) {
				if (!info.status) {
					finishFailure();
					return;
				}
				blockUploaded = 0;
				// Counts the whole file as uploaded so a final progress event would report full
				// size.
				uploadedBase += file.length();
				try {
					// Failure to save the MD5 record does not stop the upload from being reported
					// as successful.
					UploadHelper.getInstance().saveMd5Record(resource.getSourceOrCompressedMd5(), info.fileKey);
				} catch (Throwable ignore) {
				}
				resource.setFileKey(info.fileKey);
				finishSuccess();
			}

			@Override
			public void onFailure(String msg) {
				finishFailure();
			}

			@Override
			public void onProgress(long max, long progress) {
				blockUploaded = progress;
				blockTotal = max;
				notifyProgress(progress * 1F / max);
			}
		});
	}

	private void uploadCurrentBlock() {
		if (!isRunning()) {
			return;
		}

		if (!UploadHelper.checkNetwork()) {
			finishFailure();
			return;
		}

		// Maps the absolute block index onto the list of blocks still to send.
		final BlockInfoModel blockInfo = pendingBlocks.get(blockIndex - skipCount);

		call = ApiService.service.uploadBlockBytes(host, saveToken, blockInfo.md5, blockInfo.blockIndex, splitter.readBlock(blockInfo.blockIndex), System.currentTimeMillis()).subscribe(new ProgressCallback<Re_BlockUpload>() {
			@Override
			public void onSuccess(Re_BlockUpload info) {
				if (!info.status) {
					finishFailure();
					return;
				}
				blockUploaded = 0;
				// Adds the size of the block just finished, as last reported by onProgress.
				uploadedBase += blockTotal;

				uploadFromBlock(++blockIndex);
			}

			@Override
			public void onProgress(long max, long current) {
				blockUploaded = current;
				blockTotal = max;
				// Progress comes from the block's position: with 4 MB blocks, block 2 at 1 MB of a
				// 20 MB file gives (8 + 1) / 20 = 0.45; the long cast keeps the multiply from
				// overflowing int.
				notifyProgress(((long) blockInfo.blockIndex * blockSize * 1F + current) / totalSize);
			}

			@Override
			public void onFailure(String msg) {
				finishFailure();
			}
		});
	}

	private void uploadFromBlock(int pntBlock) {
		// Reaching blockCount means every pending block is sent, so the server is asked to join
		// them.
		if (pntBlock >= blockCount) {
			completeUpload();
		} else {
			blockIndex = pntBlock;
			uploadCurrentBlock();
		}
	}

	private void initUpload(File file, String fileMd5) {
		// Resets session state so a restarted task opens a fresh server session.
		blocks.clear();
		host = null;
		saveToken = null;
		checking = false;

		compressor = null;

		totalSize = file.length();

		// prepare must run before block count and size are read.
		splitter.prepare(file);

		blockCount = splitter.getBlockCount();
		blockSize = splitter.getBlockSize();

		//读取块的信息的硬盘缓存。
		List<BlockInfoModel> chahedBlocks = UploadBlockCache.loadBlocks(fileMd5, blockSize);
		// On a cache miss the MD5s are computed in the background and onSplitFinished continues;
		// on a hit the check waits for the init response below.
		if (CollectionUtils2.isEmpty(chahedBlocks)) {
			splitter.computeBlocksAsync();
		} else {
			blocks = chahedBlocks;
		}

		call = ApiService.service.initBlockUpload(totalSize, blockCount, fileMd5, FileTypes.getExtension(file.getName()), System.currentTimeMillis()).subscribe(new ResponseCallback<Re_BlockInit>() {
			@Override
			public void onSuccess(Re_BlockInit init) {
				if (!init.status) {
					finishFailure();
					return;
				}
				host = init.host;
				saveToken = init.savetoken;
				// Whichever of this response and the split finishing comes second starts the
				// check.
				if (!CollectionUtils2.isEmpty(blocks)) {
					checkBlocks();
				}
			}

			@Override
			public void onFailure(String msg) {
				finishFailure();
			}
		});
	}

	private synchronized void checkBlocks() {
		if (checking) {
			return;
		}
		checking = true;
		List<String> bodyList = new ArrayList<>(blocks.size());
		BlockInfoModel info;
		for (int i = 0; i < blocks.size(); i++) {
			info = blocks.get(i);
			// Each body carries the block's position i in the list.
			bodyList.add(UploadHelper.buildBlockBody(saveToken, info.md5, i));
		}

		call = ApiService.service.checkExistBlocks(bodyList).subscribe(new ResponseCallback<Re_BlockBatchCheck>() {
			@Override
			public void onSuccess(Re_BlockBatchCheck batchCheck) {
				onBlocksChecked(batchCheck);
			}

			@Override
			public void onFailure(String msg) {
				// A failed check does not fail the upload; onBlocksChecked gets null instead of a
				// result.
				onBlocksChecked(null);
			}
		});

	}

	private void onBlocksChecked(Re_BlockBatchCheck batchCheck) {
		pendingBlocks = UploadHelper.filterExistingBlocks(blocks, batchCheck);
		skipCount = blocks.size() - pendingBlocks.size();
		// Skipped blocks count as full blocks already uploaded: 3 skipped 4 MB blocks give 12 MB.
		uploadedBase = (long) skipCount * splitter.getBlockSize();

		uploadFromBlock(skipCount);
	}

	private void completeUpload() {
		call = ApiService.service.completeBlockUpload(host, saveToken, System.currentTimeMillis()).subscribe(new ResponseCallback<Re_BlockComplete>() {
			@Override
			public void onSuccess(Re_BlockComplete complete) {
				if (!complete.status) {
					finishFailure();
					return;
				}

				// The session is done, so the cached block info for this file is removed.
				UploadBlockCache.deleteBlocks(resource.getFileMd5(), blockSize);

				UploadHelper.getInstance().saveMd5Record(resource.getSourceOrCompressedMd5(), complete.fileKey);
				resource.setFileKey(complete.fileKey);
				finishSuccess();
			}

			@Override
			public void onFailure(String msg) {
				finishFailure();
			}
		});
	}

	// -----特殊封装
	public int getListenerCount() {
		return listeners.size();
	}

	public void removeListener(long uuid) {
		listeners.remove(uuid);
	}

	public boolean hasListener(long uuid) {
		return listeners.get(uuid) != null;
	}

	public int getState() {
		return state;
	}

	public boolean isRunning() {
		return state == 1;
	}

	private void notifyProgress(float progress) {
		dispatchEvent(UploadEvent.progress, progress, null, 0);
	}

	private void notifySizeChanged(long thumbSize) {
		dispatchEvent(UploadEvent.sizeChanged, 0, null, thumbSize);
	}

	private void release() {
		if (resource != null) {
			// UploadTaskManager removes this task and calls cancel on it, which also aborts any
			// request and compressor.
			UploadTaskManager.getInstance().cancelTask(resource.getPath());
		}
		//移除自己的所有监听器。
		listeners.clear();
	}

	//---------获取监听器，调用监听器的相关方法
	private void finishSuccess() {
		state = 3;
		// Listeners are notified before release clears them.
		notifyEvent(UploadEvent.success);
		release();
	}

	private void finishFailure() {
		state = 3;
		notifyEvent(UploadEvent.fail);
		release();
	}

	private void notifyEvent(UploadEvent event) {
		dispatchEvent(event, 0, null, 0);
	}

	private void dispatchEvent(UploadEvent event, float progress, String msg, long sizeChanged) {
		// Without listeners there is nothing to compute or send.
		if (CollectionUtils2.isEmpty(listeners)) {
			return;
		}

		long uploadedSize = 0;
		if (event == UploadEvent.progress) {
			uploadedSize = uploadedBase + blockUploaded;
			uploadedSize = uploadedSize > fileSize ? fileSize : uploadedSize;

			if (compressing) {
				// For example, upload progress 0.5 after compression is shown as 0.75.
				progress = 0.5F + progress * 0.5F;
			}

			// Keeps progress within 0–1.
			if (progress > 1F) {
				progress = 1F;
			}

			if (progress < 0) {
				progress = 0F;
			}
		}

		UploadListener listener;

		for (int i = 0; i < listeners.size(); i++) {
			listener = listeners.valueAt(i);
			switch (event) {
				case fail:
					listener.onFailure();
					break;
				case progress:
					listener.onProgress(progress, uploadedSize, fileSize, compressed);
					break;
				case success:
					listener.onSuccess(resource);
					break;
				case alert:
					// An alert with an empty message is not delivered.
					if (!TextUtils.isEmpty(msg)) {
						listener.onAlert(msg);
					}
					break;
				case sizeChanged:
					listener.onSizeChanged(sizeChanged);
					break;
			}
		}
	}
}
