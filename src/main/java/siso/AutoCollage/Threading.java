/*
 * Decodes a collage's input images into direct pixel buffers and runs face detection on them,
 * starting one new thread per image index. Decoded buffers go to the collage's memory cache or
 * input buffer list, and detected face rectangles go to its face info list. The worker threads
 * share a counter guarded by this object's monitor and a one-shot latch. A caller starts a batch
 * of DecodedOnThread or FaceDetectionOnThread calls and then blocks in WaitForEndingThread until
 * the batch's threshold releases the latch.
 */
package siso.AutoCollage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.PicMixApplication;
import com.utility.ExceptionLogger;
import com.utility.AdRequestFactory;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

class Threading {
    private final int IMAGE_ACTUAL_MAX_SIZE = 512;
    private final int IMAGE_MEDIUM_SIZE = 512;
    private Collage collage;
    /**
     * The count is one, so the first worker to reach its threshold releases the waiter, and any
     * later countDown calls have no effect.
     */
    private CountDownLatch mDoneSignal = new CountDownLatch(1);
    private int pixel_format;
    /**
     * Number of finished workers in the current batch; it is reset to 0 when the threshold is
     * reached.
     */
    private int count;

    Threading(Collage collage) {
        this.collage = collage;
        this.pixel_format = collage.m_SacConfig.getPixelFormat();
        this.count = 0;
    }

    /**
     * This constructor leaves collage null, so any method that reads collage needs the other
     * constructor.
     */
    Threading(int pixel_format) {
        this.pixel_format = pixel_format;
    }

    /**
     * Other files are decoded in two passes, and the pixels go to the memory cache under a fresh
     * buffer key; decode failures are reported through setLastErr instead of being thrown.
     */
    void DecodeFile(String filename, int index) {
        if (filename.startsWith("empty")) {
            Bitmap blackFrame = createBlackFrame();
            int width = blackFrame.getWidth();
            int height = blackFrame.getHeight();
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(blackFrame.getRowBytes() * blackFrame.getHeight());
            blackFrame.copyPixelsToBuffer(byteBuffer);
            blackFrame.recycle();
            NativeBuffer nativeBuffer = new NativeBuffer(byteBuffer, width, height, 1.0f, 1.0f, this.collage.generateBufferKey());
            this.collage.m_szInputImageBuffers.set(index, nativeBuffer);
            return;
        }
        try {
            BitmapFactory.Options dfopt = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels, so the sample
            // size can be chosen from them.
            dfopt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, dfopt);
            // The second decode overwrites outWidth and outHeight with the decoded size.
            int outWidth = dfopt.outWidth;
            int outHeight = dfopt.outHeight;
            dfopt.inSampleSize = AdRequestFactory.calculateInSampleSize(dfopt);
            dfopt.inJustDecodeBounds = false;
            // A nonzero pixel format selects 4-byte ARGB_8888, and zero selects 2-byte RGB_565.
            if (this.collage.m_SacConfig.getPixelFormat() != 0) {
                dfopt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            } else {
                dfopt.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            Bitmap sourceBitmap = BitmapFactory.decodeFile(filename, dfopt);
            if (sourceBitmap == null) {
                this.collage.setLastErr("Decoding File : " + filename + " Falied");
                return;
            }
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            // These ratios of decoded size to the file's size are passed to NativeBuffer with the
            // pixels.
            float w = (float) width / outWidth;
            float h = (float) height / outHeight;
            // Row bytes times height is the full size that copyPixelsToBuffer writes, row padding
            // included; the bitmap is recycled right after, once its pixels live in the buffer.
            ByteBuffer nBuf = ByteBuffer.allocateDirect(sourceBitmap.getRowBytes() * sourceBitmap.getHeight());
            sourceBitmap.copyPixelsToBuffer(nBuf);
            sourceBitmap.recycle();
            NativeBuffer nativeBuffer = new NativeBuffer(nBuf, width, height, w, h, this.collage.generateBufferKey());
            this.collage.addBufferToMemoryCache(index, nativeBuffer);
        } catch (Exception ex) {
            this.collage.setLastErr("Decoding File : " + filename + " Falied");
            ExceptionLogger.log(ex);
        }
    }

    void FaceDetectionOnThread(final int index) {
        new Thread() {
            @Override
            public void run() {
                // Looks in the memory cache first, then in the input buffer list; the index checks
                // keep short lists from throwing.
                NativeBuffer nativeBuffer = collage.getBufferFromMemCache(index);
                if (nativeBuffer == null && index < collage.m_szInputImageBuffers.size()) {
                    nativeBuffer = collage.m_szInputImageBuffers.get(index);
                }
                if (nativeBuffer != null && index < collage.m_szInputFileList.size() && index < collage.m_szFaceRectInfo.size()) {
                    rectpos[] faceRect = collage.m_AndroidApiCalls.getFaceRect(PicMixApplication.applicationContext, collage.m_szImageID.get(index), nativeBuffer);
                    if (index < collage.m_szFaceRectInfo.size()) {
                        collage.m_szFaceRectInfo.set(index, faceRect);
                    }
                }
                // The increment is synchronized so that concurrent workers don't lose counts.
                synchronized (Threading.this) {
                    count = count + 1;
                }
                // Releases the waiting thread once half of the files have been processed
                if (count >= Math.ceil(collage.m_szInputFileList.size() / 2.0)) {
                    count = 0;
                    mDoneSignal.countDown();
                }
            }
        }.start();
    }

    void DecodedOnThread(final int index) {
        new Thread() {
            @Override
            public void run() {
                NativeBuffer nativeBuffer = collage.getBufferFromMemCache(index);
                String filePath;
                if (nativeBuffer == null && index < collage.m_szInputImageBuffers.size()) {
                    nativeBuffer = collage.m_szInputImageBuffers.get(index);
                }
                // Only an index with no buffer in either place is decoded, so images that are
                // already decoded are skipped but still counted.
                if (nativeBuffer == null && index < collage.m_szInputFileList.size()) {
                    filePath = collage.m_szInputFileList.get(index);
                    DecodeFile(filePath, index);
                }
                synchronized (Threading.this) {
                    count = count + 1;
                }
                // Releases the waiting thread once every file has been processed
                if (count >= collage.m_szInputFileList.size()) {
                    count = 0;
                    mDoneSignal.countDown();
                }
            }
        }.start();
    }

    void WaitForEndingThread() {
        try {
            // If interrupted, the exception is logged and the method returns without waiting
            // further.
            this.mDoneSignal.await();
        } catch (InterruptedException ex) {
            ExceptionLogger.log(ex);
        }
    }

    public Bitmap createBlackFrame() {
        int width = this.collage.getCollageWidth();
        int height = this.collage.getCollageHeight();
        if (this.pixel_format == 0) {
            byte[] imagepixl = new byte[(width * height * 2)];
            if (imagepixl.length > 0) {
                return null;
            }
            ByteBuffer.wrap(imagepixl);
            if (this.pixel_format != 0) {
                return null;
            }
        }
        return null;
    }
}
