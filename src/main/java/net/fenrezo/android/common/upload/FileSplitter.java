/*
 * Cuts a file into 10 MB blocks for upload and records each block's MD5 and index as a
 * BlockInfoModel. prepare must run first to set the file, block count and block list.
 * computeBlocksAsync then hashes each block in place on a background executor, and readBlock
 * returns one block's bytes on demand. splitFile instead copies every block into its own part file
 * in a temp folder, using four worker threads. SplitCallback results arrive on a worker thread,
 * not the caller's.
 */
package net.fenrezo.android.common.upload;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenrezo.android.common.security.Md5Utils;
import net.fenrezo.android.common.tools.IoUtils;
import net.fenrezo.android.common.tools.MathUtils;
import net.fenrezo.android.common.upload.model.BlockInfoModel;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.file.FileHelper;
import net.fenrezo.android.core.file.StorageLocation;

public class FileSplitter {

    /**
     * prepare always uses this size, so blockSize and the computed count agree.
     */
    public static final int DEFAULT_BLOCK_SIZE = 10 * 1024 * 1024;//块大小 10M

    private File file;
    private String fileName;
    private ExecutorService executor;
    private FileInputStream inputStream;
    private FileChannel fileChannel;
    private List<BlockInfoModel> blocks;
    private SplitCallback callback;
    private String tempDir = getTempDir();//临时文件夹
    /**
     * prepare overwrites this, so the default only applies before prepare is called.
     */
    private int blockCount = 10;//块个数,默认10个
    private int blockSize = DEFAULT_BLOCK_SIZE;


    private static String getTempDir() {
        return FileHelper.getDirPath(StorageLocation.Temp, "tempUploadSplitDir/");
    }

    /**
     * 清空分块临时文件夹
     */
    public static void clearTempDir() {
        FileHelper.clearDir(getTempDir());
    }

    /**
     * 计算分块数
     */
    public static int calcBlockCount(long totalLength, int blockSize) {
        return MathUtils.divideCeil(totalLength, blockSize);
    }

    public void prepare(File file) {
        // Also replaces the block list, so results from an earlier file are discarded.
        blockCount = calcBlockCount(file.length(), DEFAULT_BLOCK_SIZE);
        this.file = file;
        blocks = new ArrayList<>(blockCount);
        fileName = this.file.getName();
    }

    public int getBlockCount() {
        return blockCount;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setCallback(SplitCallback callback) {
        this.callback = callback;
    }

    public void computeBlocksAsync() {
        // Clearing first allows re-hashing. This single background task adds blocks in index
        // order.
        blocks.clear();
        XLExecutor.DEFAULT.execute(new Runnable() {
            @Override
            public void run() {
                FileChannel fc = null;
                try {
                    fc = new RandomAccessFile(file, "r").getChannel();
                    for (int i = 0; i < blockCount; i++) {
                        // The last block is shorter: for a 25 MB file, block 2 starts at 20 MB and
                        // maps min(5 MB, 10 MB) = 5 MB.
                        long blockLen = Math.min(file.length() - (long) blockSize * i, blockSize);
                        MappedByteBuffer mbb;
                        // The block is mapped read-only and loaded before hashing. The path is
                        // left blank because no part file is written.
                        mbb = fc.map(FileChannel.MapMode.READ_ONLY, (long) blockSize * i, blockLen).load();
                        String md5 = Md5Utils.md5OfBuffer(mbb);
                        blocks.add(new BlockInfoModel("", md5, i));
                    }
                    fc.close();
                    // Runs on the executor thread, not on the thread that called
                    // computeBlocksAsync.
                    callback.onSplitFinished(blocks);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed();
                } finally {
                    IoUtils.closeQuietly(fc);
                }
            }
        });

    }

    public byte[] readBlock(int index) {
        byte[] blockBytes = null;
        FileChannel fc = null;
        try {
            fc = new RandomAccessFile(file, "r").getChannel();
            // Any error returns null, including an index past the end, where the negative length
            // makes map throw.
            long blockLen = Math.min(file.length() - (long) blockSize * index, blockSize);
            MappedByteBuffer mbb;
            mbb = fc.map(FileChannel.MapMode.READ_ONLY, (long) blockSize * index, blockLen).load();
            blockBytes = new byte[(int) blockLen];
            mbb.get(blockBytes, 0, mbb.remaining());
            fc.close();
        } catch (Exception e) {
            e.printStackTrace();
            blockBytes = null;
        } finally {
            IoUtils.closeQuietly(fc);
        }
        return blockBytes;
    }

    public void splitFile() {
        // Four threads copy blocks concurrently; release shuts this pool down and closes the
        // shared input.
        executor = Executors.newFixedThreadPool(4);
        blocks.clear();
        // Old part files and any stream left from an earlier split are cleared before reading
        // starts.
        FileHelper.clearDir(tempDir);
        IoUtils.closeQuietly((Closeable) inputStream);
        IoUtils.closeQuietly(fileChannel);
        try {
            inputStream = new FileInputStream(file);
            fileChannel = inputStream.getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onFailed();
            return;
        }

        for (int i = 0; i < blockCount; i++) {
            final int index = i;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    File blockFile = writePart(index);
                    String md5 = Md5Utils.md5OfFile(blockFile);
                    // All workers share blocks, so the add and the completion check are
                    // synchronized. The last worker to finish closes the shared input and fires
                    // the callback. Blocks arrive in completion order, so each block is identified
                    // by its index, not its list position.
                    synchronized (blocks) {
                        blocks.add(new BlockInfoModel(blockFile.getPath(), md5, index));
                        if (blocks.size() == blockCount) {
                            IoUtils.closeQuietly((Closeable) inputStream);
                            IoUtils.closeQuietly(fileChannel);
                            callback.onSplitFinished(blocks);
                        }
                    }
                }
            });
        }
    }

    public void release() {
        IoUtils.closeQuietly((Closeable) inputStream);
        IoUtils.closeQuietly(fileChannel);
        executor.shutdownNow();
    }

    public File writePart(int part) {
        // For example, the third block of video.mp4 becomes video.mp4_2.part in tempDir.
        String blockName = String.format("%s/%s_%d.part", tempDir, fileName, part);
        File blockFile = new File(blockName);
        MappedByteBuffer mapBuffer = null;
        FileChannel out = null;
        RandomAccessFile ras = null;
        try {
            long blockLen = Math.min(file.length() - (long) blockSize * part, blockSize);
            //get only one buffer
            mapBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, (long) blockSize * part, blockLen);
            if (!blockFile.exists()) {
                blockFile.createNewFile();
            }
            ras = new RandomAccessFile(blockFile, "rw");
            out = ras.getChannel();
            // Mapping read-write at blockLen sizes the part file to the block before the source
            // buffer is copied in.
            MappedByteBuffer mappedByteBuffer = out.map(FileChannel.MapMode.READ_WRITE, 0, blockLen);
            mappedByteBuffer.put(mapBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            //其他异常忽略,仍返回分块文件
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ras != null) {
                try {
                    ras.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return blockFile;
    }


    public interface SplitCallback {

        void onSplitFinished(List<BlockInfoModel> blocks);

        void onFailed();

    }


}
