/*
 * Wraps the AutoCollageEngineLib engine in a Java API that builds, edits, loads and saves a
 * collage from a list of images. Each image is described by seven parallel lists (path, angle,
 * buffer, face rects, image ID, orientation, sent flag) that every add, delete and replace keeps
 * at the same length and in the same order. An engine call either blocks, polling m_WaitingOver
 * until response() sets it, or, when a CollageResponse handler was given, returns and lets
 * response() build the output bitmap and notify the handler. The static m_bAllowRequest flag
 * serialises several entry points: they sleep in 50 ms steps until it is true, and some hold it
 * false while they work. Image pixels sit in NativeBuffer objects held in an LruCache or in
 * m_szInputImageBuffers, and every lookup tries the cache first.
 */
package siso.AutoCollage;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.v4.util.LruCache;

import com.PicMixApplication;
import com.utility.ExceptionLogger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Collage {
    static String TAG = "COLLAGE";
    /**
     * Set only by the Context-only constructor, and set back to null by a clear whose deinit
     * succeeds and by failed loadCollage calls.
     */
    private static Collage mInstance = null;
    /**
     * One slot per input image, null when only a path was given; cache evictions are written back
     * into the slot with the same key.
     */
    ArrayList<NativeBuffer> m_szInputImageBuffers;
    /**
     * Added as null for each image here; kept in step with the path list on delete and replace.
     */
    ArrayList<rectpos[]> m_szFaceRectInfo;
    ArrayList<Integer> m_szImageID;
    /**
     * Orientation per image; setRotationDoneFlag swaps a buffer's width and height when this is 90
     * or 270. Every image is added here with 0.
     */
    ArrayList<Integer> m_szOrientInfo;
    /**
     * Paths in local order; its size is the bound for the index checks in replaceROI, resizeROI,
     * swapROI and translateROI.
     */
    ArrayList<String> m_szInputFileList;
    /**
     * Rotation angles passed to CreateCollage. rearrangebuffers uses its size as the image count,
     * so it must be removed from last in deleteImage.
     */
    ArrayList<Integer> m_szAngleList;
    ArrayList<Boolean> m_szIsAlreadySent;
    /**
     * Settings passed to CreateCollage; m_nImages is kept in step with the path list, and width
     * and height must both be above 0 before a collage can be created.
     */
    SaCConfig m_SacConfig;
    /**
     * Counter behind generateBufferKey; clear resets it to 0, so the next key handed out is 1.
     */
    int m_iBufferKey;
    /**
     * Engine handle returned by CreateCollage or LoadCollage; 0 means no collage, and clear,
     * resizeROI and translateROI check for it.
     */
    int m_nSacControllerID;
    /**
     * Created by create, loadCollage and loadCollageROI, and set to null by clear; init or
     * initWithoutMediaDB must succeed before the engine creates or replaces.
     */
    AndroidApiCalls m_AndroidApiCalls;
    /**
     * Pixel source for createOutputBitmap, which does nothing while this is null.
     */
    Savedbuffer m_CollageBuffer;
    Bitmap m_outputBitmap;
    /**
     * Written true by response() and polled by waitForResponse; volatile so the polling thread
     * sees the write.
     */
    volatile boolean m_WaitingOver;
    /**
     * Null selects blocking mode, in which each engine call waits for response(); otherwise
     * results reach the handler instead.
     */
    CollageResponse m_CollageResponseHandler;
    /**
     * Outcome of the last response: true for codes 6 and 16, false for the success codes.
     */
    volatile boolean m_IsEngineError;
    /**
     * Layout per engine slot: path, buffer key and rectangle. convertIndex, the hit tests and
     * loadCollage read it.
     */
    ImageROIInfo m_ImageROIInfo;
    private String m_eLastError;
    /**
     * Null for the handler constructor and after clear; every helper that touches it checks for
     * null first.
     */
    private LruCache<Integer, NativeBuffer> mMemoryCache;
    /**
     * Static, so it is shared by every Collage instance: a request on one instance blocks the
     * constructors and entry points of all others.
     */
    private volatile static boolean m_bAllowRequest = true;
    /**
     * Stored through setConfig; createOutputBitmap treats a stored pixel format of 0 as two-byte
     * RGB_565 and any other value as four-byte ARGB_8888.
     */
    public enum PixelFormat {
        RGB_565,
        ARGB_8888
    }
    /**
     * save encodes JPEG and PNG through Bitmap.compress at quality 80, which PNG ignores, and
     * writes RAW as the bitmap's pixel bytes with no header.
     */
    public enum FileFormat {
        JPEG,
        PNG,
        RAW
    }

    /**
     * Callback mode: results go to p_CollageResponse. This constructor does not wait on the
     * request flag but forces it true, does not register mInstance, and builds no memory cache, so
     * buffer lookups fall back to m_szInputImageBuffers.
     */
    public Collage(Context context, CollageResponse p_CollageResponse) {
        m_SacConfig = new SaCConfig();
        m_ImageROIInfo = null;
        m_CollageBuffer = null;
        m_szInputFileList = null;
        m_WaitingOver = false;
        m_szAngleList = new ArrayList<>();
        m_SacConfig.m_bEnableBlending = true;
        m_SacConfig.m_bEnableFaceDetection = true;
        m_SacConfig.m_bMediaDBEnabled = true;
        m_szInputImageBuffers = new ArrayList<>();
        m_szImageID = new ArrayList<>();
        m_szFaceRectInfo = new ArrayList<>();
        m_szOrientInfo = new ArrayList<>();
        m_szIsAlreadySent = new ArrayList<>();
        m_szInputFileList = new ArrayList<>();
        m_AndroidApiCalls = null;
        m_CollageResponseHandler = p_CollageResponse;
        m_IsEngineError = false;
        m_nSacControllerID = 0;
        m_iBufferKey = 0;
        m_bAllowRequest = true;
    }

    /**
     * Blocking mode. It first waits until no request is running on any instance, since the flag is
     * static, then resets all state, registers itself as mInstance and builds a byte-sized buffer
     * cache.
     */
    public Collage(Context context) {
        while (!m_bAllowRequest) {
            try {
                Thread.sleep(50);
            }catch (InterruptedException p_Ex) {
                ExceptionLogger.log(p_Ex);
            }
        }
        m_SacConfig = new SaCConfig();
        m_ImageROIInfo = null;
        m_CollageBuffer = null;
        m_szInputFileList = null;
        m_WaitingOver = false;
        m_szAngleList = new ArrayList<>();
        m_SacConfig.m_bEnableBlending = true;
        m_SacConfig.m_bEnableFaceDetection = true;
        m_SacConfig.m_bMediaDBEnabled = true;
        m_szInputImageBuffers = new ArrayList<>();
        m_szImageID = new ArrayList<>();
        m_szFaceRectInfo = new ArrayList<>();
        m_szOrientInfo = new ArrayList<>();
        m_szIsAlreadySent = new ArrayList<>();
        m_szInputFileList = new ArrayList<>();
        m_AndroidApiCalls = null;
        m_CollageResponseHandler = null;
        m_IsEngineError = false;
        m_nSacControllerID = 0;
        m_iBufferKey = 0;
        m_outputBitmap = null;
        m_bAllowRequest = true;
        mInstance = this;

        // The per-app heap limit in megabytes, read from ActivityManager.
        final int memClass = ((ActivityManager) PicMixApplication.applicationContext.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 8;

        // Sizes are counted in bytes; with a memory class of 64 the budget is 64 * 1024 * 1024 / 8
        // = 8,388,608 bytes.
        mMemoryCache = new LruCache<Integer, NativeBuffer>(cacheSize) {
            // Each entry weighs its buffer's capacity in bytes, so the cache limit counts pixel
            // memory rather than entries.
            @Override
            protected int sizeOf(Integer key, NativeBuffer bitmap) {
            	return bitmap.GetBuffer().capacity();
            }
            
            // On eviction the buffer is put back into the list slot with the same key, so it can
            // still be found by the list fallback; the key must be a valid list index or set
            // throws. Explicit remove and replacing put calls pass evicted false and write nothing
            // back.
            @Override
            	protected void entryRemoved(boolean evicted, Integer key, NativeBuffer oldValue,
            			NativeBuffer newValue) {
            		if(evicted){
            			m_szInputImageBuffers.set(key, oldValue);
            		}
            		super.entryRemoved(evicted, key, oldValue, newValue);
            	}
        };
    }

    /**
     * Returns the last instance made with the Context-only constructor, or null once it was
     * cleared or a load failed.
     */
    public static Collage getInstance() {
        return mInstance;
    }


/**
 * Receives the engine result code that response() forwards in callback mode, for success codes and
 * for error codes 6 and 16 alike.
 */
private interface CollageResponse {
        public void onCollageResponse(int responseCode);
    }

/**
 * Keeps an existing entry rather than replacing it; the probe through get also marks that key as
 * most recently used. Does nothing when there is no cache.
 */
public synchronized void addBufferToMemoryCache(Integer key, NativeBuffer buffer) {
    if (mMemoryCache != null) {
        if (getBufferFromMemCache(key) == null) {
            mMemoryCache.put(key, buffer);
        }
    }
}

/**
 * Null both when the key is absent and when there is no cache, so callers then fall back to
 * m_szInputImageBuffers.
 */
public NativeBuffer getBufferFromMemCache(Integer key) {
    if (mMemoryCache != null) {
        return mMemoryCache.get(key);
    }
    return null;
}

/**
 * LruCache.remove reports evicted false, so the buffer is not written back into the list.
 */
private void removeBufferFromMemCache(Integer key) {
    if (mMemoryCache != null) {
        mMemoryCache.remove(key);
    }
}
/**
 * Unboxes each angle for the engine call; a null element would throw NullPointerException.
 */
private int[] ArrayListToArrayInt(ArrayList<Integer> ArrayInt) {
    int[] angles = new int[ArrayInt.size()];
    for (int i = 0; i < ArrayInt.size(); i++) {
        angles[i] = ArrayInt.get(i);
    }
    return angles;
}


/**
 * Copies the paths into an array for the engine call, in list order.
 */
private String[] ArrayListToArrayString(ArrayList<String> ArrayString) {
    String[] szFiles = new String[ArrayString.size()];
    for (int i = 0; i < ArrayString.size(); i++) {
        szFiles[i] = ArrayString.get(i);
    }
    return szFiles;
}


    /**
     * Maps engine slot nIndex in m_ImageROIInfo to the local list position with the same path and
     * the same buffer key, or -1. Example: slot 2 holds b.jpg with key 7, the local paths are
     * a.jpg, b.jpg, c.jpg and position 1 holds a buffer with key 7, so 1 is returned. The key
     * tells apart two positions that share a path. The loop runs over the ROI count but reads
     * m_szInputFileList at each i, so both lists need at least that many entries.
     */
    private int convertIndex(int nIndex) {
        for (int i = 0; i < m_ImageROIInfo.getCount(); i++) {
            if (m_ImageROIInfo.getImageFilePath(nIndex).equals(m_szInputFileList.get(i))) {
                // Cache first, list second, the same lookup order used everywhere else.
                NativeBuffer oBuffer = getBufferFromMemCache(i);
                if (oBuffer == null) {
                    oBuffer = m_szInputImageBuffers.get(i);
                }
                int roiInfoKey = m_ImageROIInfo.getBufferKey(nIndex);

                // A slot with no buffer has no key to compare, so the path match decides.
                int bufferKey = oBuffer == null ? roiInfoKey : oBuffer.getBufferKey();

                if (roiInfoKey == bufferKey) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Runs only when no other request holds the flag, and every early return sets it back to true.
     * Width and height must both be above 0, then init or initWithoutMediaDB is chosen by
     * m_bMediaDBEnabled. In blocking mode it waits and builds the bitmap; in callback mode it
     * returns true once the engine accepted, and response() builds the bitmap later.
     */
    private boolean createCollage() {
        if (!m_bAllowRequest) {
            return false;
        }
        // Taken before any work so other instances and entry points wait; each failure branch
        // below restores it.
        m_bAllowRequest = false;
        if (m_SacConfig.m_collageHeight > 0 && m_SacConfig.m_collageWidth > 0) {
        	if(m_SacConfig.m_bMediaDBEnabled)  {
        		if (!m_AndroidApiCalls.init()) {
        			m_bAllowRequest = true;
        			return false;
        		}
        	}else {
        		if (!m_AndroidApiCalls.initWithoutMediaDB()) {
        			m_bAllowRequest = true;
        			return false;
        		}
        	}

            // Reset before the engine call so a response arriving during the call is not lost and
            // an old true cannot end the wait early.
            initWaitFlag();
            int nCreateCollageID = AutoCollageEngineLib.CreateCollage(m_AndroidApiCalls, m_SacConfig,
                    ArrayListToArrayString(m_szInputFileList), 0,
                    ArrayListToArrayInt(m_szAngleList));
            // A nonzero ID means the engine accepted the request and becomes the handle for later
            // calls.
            if (nCreateCollageID != 0) {
                m_nSacControllerID = nCreateCollageID;
                if (m_CollageResponseHandler == null) {
                    waitForResponse();
                    if (!m_IsEngineError) {
                        createOutputBitmap();
                    } else {
                        setLastErr("Create Collage Failed");
                        m_bAllowRequest = true;
                        return false;
                    }
                }
            } else {
                setLastErr("Create Collage Failed");
                m_bAllowRequest = true;
                return false;
            }
        } else {
            setLastErr("Width or Height are not Properly initialised");
            m_bAllowRequest = true;
            return false;
        }
        // Marks every buffer rotated once, swapping width and height where the orientation is 90
        // or 270.
        for (int i = 0; i < m_szInputFileList.size(); i++) {
            setRotationDoneFlag(i);
        }
        m_bAllowRequest = true;
        return true;
    }

    /**
     * Copies m_CollageBuffer into m_outputBitmap. The bitmap is reused when it exists, is not
     * recycled and has the same pixel count; otherwise a new one is made in the configured format.
     */
    private void createOutputBitmap() {
        if (m_CollageBuffer == null) {
            return;
        }
        int nSize = m_CollageBuffer.GetWidth() * m_CollageBuffer.GetHeight();
        if (m_SacConfig.getPixelFormat() == 0) {
            if (m_outputBitmap == null || m_outputBitmap.isRecycled() ||
                    (m_outputBitmap.getWidth() * m_outputBitmap.getHeight() * 2)
                            != (nSize * 2)) {
                m_outputBitmap = Bitmap.createBitmap(m_CollageBuffer.GetWidth(),
                        m_CollageBuffer.GetHeight(), Bitmap.Config.RGB_565);
            }
        } else {
            if (m_outputBitmap == null || m_outputBitmap.isRecycled() ||
                    (m_outputBitmap.getWidth() * m_outputBitmap.getHeight() * 4)
                            != (nSize * 4)) {
                m_outputBitmap = Bitmap.createBitmap(m_CollageBuffer.GetWidth(),
                        m_CollageBuffer.GetHeight(), Bitmap.Config.ARGB_8888);
            }
        }

        // duplicate gives a separate position, so copyPixelsFromBuffer does not move
        // m_CollageBuffer's own position; the buffer must hold at least the bytes the bitmap needs
        // or the copy throws.
        ByteBuffer tempBuffer = m_CollageBuffer.GetBuffer().duplicate();
        m_outputBitmap.copyPixelsFromBuffer(tempBuffer);
    }

    /**
     * Reads only the file's dimensions (inJustDecodeBounds), copies the bitmap's pixels into a
     * direct buffer and records the bitmap-to-file size ratio. The bitmap is recycled afterwards,
     * so callers must not use it again. Returns null when the file cannot be opened or read, or
     * when image is null.
     */
    private NativeBuffer getNativeBuffer(String imagePath, Bitmap image) {
        InputStream inputStream = null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        int width = 1;
        int height = 1;
        try {
            inputStream = new FileInputStream(imagePath);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();
            width = o.outWidth;
            height = o.outHeight;

        } catch (IOException e) {
            return null;
        }
        if (image != null) {
            // rowBytes times height is exactly the number of bytes copyPixelsToBuffer writes.
            ByteBuffer oBuffer = ByteBuffer.allocateDirect(image.getRowBytes() * image.getHeight());
            // The bitmap's size over the file's, as for a decoded file: a 500-wide bitmap for a
            // 1000-wide file gives 0.5.
            float widthFactor = (float) image.getWidth()/width;
            float heightFactor = (float) image.getHeight()/height;
            image.copyPixelsToBuffer(oBuffer);
            // Each buffer gets a new key from generateBufferKey, which lets convertIndex tell
            // apart two images with the same path.
            NativeBuffer oNativeBuffer = new NativeBuffer(oBuffer, image.getWidth(), image.getHeight(),widthFactor,heightFactor,
                    generateBufferKey());
            image.recycle();
            return oNativeBuffer;
        }
        return null;
    }

    /**
     * Call before each engine request, so a result left from an earlier request cannot end the
     * next wait.
     */
    private void initWaitFlag() {
        m_WaitingOver = false;
    }

    /**
     * Clears the read flag on every buffer of the current images, looking in the cache first;
     * slots with no buffer are skipped.
     */
    private void resetNativeBufferReadFlag() {
        for (int i = 0; i < m_szInputFileList.size(); i++) {
            NativeBuffer oBuffer = getBufferFromMemCache(i);
            if (oBuffer == null) {
                oBuffer = m_szInputImageBuffers.get(i);
            }
            if (oBuffer != null)
                oBuffer.setBufferReadFlag(false);
        }
    }

    /**
     * Shifts every buffer after index down by one slot, in the cache and in the list, then drops
     * the last slot. deleteImage calls it after removing the path but before removing the angle,
     * so m_szAngleList.size() is still the old count. Example: 4 images, index 1: slot 2 moves to
     * 1, slot 3 moves to 2, then slot 3 is removed from both.
     */
    private void rearrangebuffers(int index) {
        for (int i = index; mMemoryCache != null && i < m_szAngleList.size() - 1; i++) {
            // A cache slot with nothing behind it is emptied rather than left holding the buffer
            // it had before.
            if (mMemoryCache.get(i + 1) != null){
                mMemoryCache.put(i, mMemoryCache.get(i + 1));
            }else {
                mMemoryCache.remove(i);
            }
        }
        for (int i = index; i < m_szAngleList.size() - 1; i++) {
            if (m_szInputImageBuffers.get(i + 1) != null){
                m_szInputImageBuffers.set(i, m_szInputImageBuffers.get(i + 1));
            }else {
                m_szInputImageBuffers.set(i, null);
            }
        }
        // The last slot is now a copy of the one before it, so it leaves both stores.
        removeBufferFromMemCache(m_szAngleList.size() - 1);
        m_szInputImageBuffers.remove(m_szAngleList.size() - 1);
    }

    /**
     * Applies the orientation to a buffer at most once, guarded by m_bIsRotated. Example: a
     * 400x300 buffer with orientation 90 becomes 300x400, and a second call changes nothing. index
     * must be valid in m_szOrientInfo.
     */
    private void setRotationDoneFlag(int index) {
        NativeBuffer oBuffer = getBufferFromMemCache(index);
        if (oBuffer == null) {
            oBuffer = m_szInputImageBuffers.get(index);
        }
        int angle = m_szOrientInfo.get(index);
        if (oBuffer != null && !oBuffer.m_bIsRotated) {
            oBuffer.m_bIsRotated = true;
            if (angle == 90 || angle == 270) {
                int temp = oBuffer.bufWidth;
                oBuffer.bufWidth = oBuffer.bufHeight;
                oBuffer.bufHeight = temp;
            }
        }
    }

    /**
     * Polls every 100 ms with no timeout, so a response that never comes blocks the caller. On
     * success it resets the flag; when interrupted it returns leaving m_IsEngineError from the
     * previous response.
     */
    private void waitForResponse() {
        try {
            while (!m_WaitingOver) {
                Thread.sleep(100);
            }
            m_WaitingOver = false;
        } catch (InterruptedException p_Ex) {
            //Do Nothing on error.
        }
    }

/* PUBLIC FUNCTIONS */

    public boolean addImage(ArrayList<String> szInputImageFilePath) {
        // Appends path-only images to the current collage and rebuilds it. It waits for the
        // request flag, but the flag is only taken inside createCollage. DoDeInit returning 0
        // fails, 1 waits in blocking mode, and any other value goes on without waiting.
        while (!m_bAllowRequest) {
            try {
                Thread.sleep(50);
            }catch (InterruptedException p_Ex) {
                ExceptionLogger.log(p_Ex);
            }
        }
        if (szInputImageFilePath == null) {
            setLastErr("Input Parameters are null for Add method");
            return false;
        } else if (szInputImageFilePath.size() <= 0) {
            setLastErr("Number of Input Images are less then 1, Minimum expectation is 1");
            return false;
        }
        initWaitFlag();
        int nRet = AutoCollageEngineLib.DoDeInit(m_nSacControllerID);
        if (nRet == 0) {
            setLastErr("Engine Data Clearance failed");
            return false;
        }else if (nRet == 1) {
            if (m_CollageResponseHandler == null) {
                waitForResponse();
                if (m_IsEngineError) {
                    setLastErr("Engine DoDeInit  failed");
                    return false;
                }
            }
        }

        // Runs before the new entries are appended, so only the buffers already present are reset.
        resetNativeBufferReadFlag();
        for (int i = 0; i < szInputImageFilePath.size(); i++) {
            m_szInputFileList.add(szInputImageFilePath.get(i));
            m_SacConfig.m_nImages++;
            m_szAngleList.add(0);
            m_szInputImageBuffers.add(null);
            m_szImageID.add(0);
            m_szFaceRectInfo.add(null);
            m_szOrientInfo.add(0);
            m_szIsAlreadySent.add(false);
            // Runs over all entries on each pass; the new slots have null buffers, so only
            // existing buffers can change.
            resetOrientation();
        }
        // With the old buffer gone, createOutputBitmap does nothing until a new buffer arrives.
        if (m_CollageBuffer != null) {
            m_CollageBuffer.CleanBuffer();
            m_CollageBuffer = null;
        }
        m_outputBitmap = null;
        return createCollage();
    }

    /**
     * Appends images with their bitmaps, each copied into a buffer and recycled. Unlike the
     * path-only form, this does not wait for the request flag and keeps m_CollageBuffer and
     * m_outputBitmap.
     */
    public boolean addImage(final ArrayList<String> szInputImageFilePath,
                            final ArrayList<Bitmap> szInputImages) {
        if (szInputImageFilePath == null || szInputImages == null) {
            setLastErr("Input Parameters are null for Add method");
            return false;
        } else if (szInputImageFilePath.size() <= 0) {
            setLastErr("Number of Input Images are less then 1, Minimum expectation is 1");
            return false;
        } else if (szInputImageFilePath.size() != szInputImages.size()) {
            setLastErr("Number of Input Bitmaps is not equal to Number of Input Images, Expected same");
            return false;
        }
        initWaitFlag();
        int nRet = AutoCollageEngineLib.DoDeInit(m_nSacControllerID);
        if (nRet == 0) {
            setLastErr("Engine Data Clearance failed");
            return false;
        }else if (nRet == 1){
            if (m_CollageResponseHandler == null) {
                waitForResponse();
                if (m_IsEngineError) {
                    setLastErr("Engine DoDeInit  failed");
                    return false;
                }
            }
        }

        resetNativeBufferReadFlag();
        for (int i = 0; i < szInputImageFilePath.size(); i++) {
            m_szInputFileList.add(szInputImageFilePath.get(i));
            m_SacConfig.m_nImages++;
            m_szAngleList.add(0);
            m_szInputImageBuffers.add(getNativeBuffer(szInputImageFilePath.get(i), szInputImages.get(i)));
            m_szImageID.add(0);
            m_szFaceRectInfo.add(null);
            m_szOrientInfo.add(0);
            m_szIsAlreadySent.add(false);
        }
        return createCollage();
    }

    /**
     * Like the bitmap form, with one rotation angle per image; all three inputs must have the same
     * length.
     */
    public boolean addImage(final ArrayList<String> szInputImageFilePath,
                            final ArrayList<Bitmap> szInputImages, final int[] nRotationAngle) {
        if (szInputImageFilePath == null || szInputImages == null || nRotationAngle == null) {
            setLastErr("Input Parameters are null for Add method");
            return false;
        } else if (szInputImageFilePath.size() <= 0) {
            setLastErr("Number of Input Images are less then 1, Minimum expectation is 1");
            return false;
        } else if (szInputImageFilePath.size() != szInputImages.size()) {
            setLastErr("Number of Input Bitmaps is not equal to Number of Input Images, Expected same");
            return false;
        } else if (nRotationAngle.length != szInputImageFilePath.size()) {
            setLastErr("Number of Input Angles is not equal to Number of Input Images, Expected same");
            return false;
        }
        initWaitFlag();
        int nRet = AutoCollageEngineLib.DoDeInit(m_nSacControllerID);
        if (nRet == 0) {
            setLastErr("Engine Data Clearance failed");
            return false;
        }else if (nRet == 1){
            if (m_CollageResponseHandler == null) {
                waitForResponse();
                if (m_IsEngineError) {
                    setLastErr("Engine DoDeInit  failed");
                    return false;
                }
            }
        }

        resetNativeBufferReadFlag();
        for (int i = 0; i < szInputImageFilePath.size(); i++) {
            m_szInputFileList.add(szInputImageFilePath.get(i));
            m_SacConfig.m_nImages++;
            m_szAngleList.add(nRotationAngle[i]);
            m_szInputImageBuffers.add(getNativeBuffer(szInputImageFilePath.get(i), szInputImages.get(i)));
            m_szImageID.add(0);
            m_szFaceRectInfo.add(null);
            m_szOrientInfo.add(0);
            m_szIsAlreadySent.add(false);
        }
        return createCollage();
    }

    /**
     * Appends path-only images with their angles; the angles array must have one entry per path.
     */
    public boolean addImage(final ArrayList<String> szInputImageFilePath, final int[] nRotationAngle) {
        if (szInputImageFilePath == null || nRotationAngle == null) {
            setLastErr("Input Parameters are null for Add method");
            return false;
        } else if (szInputImageFilePath.size() <= 0) {
            setLastErr("Number of Input Images are less then 1, Minimum expectation is 1");
            return false;
        } else if (nRotationAngle.length != szInputImageFilePath.size()) {
            setLastErr("Number of Input Angles is not equal to Number of Input Images, Expected same");
            return false;
        }
        initWaitFlag();
        int nRet = AutoCollageEngineLib.DoDeInit(m_nSacControllerID);
        if (nRet == 0) {
            setLastErr("Engine Data Clearance failed");
            return false;
        }else if (nRet == 1){
            if (m_CollageResponseHandler == null) {
                waitForResponse();
                if (m_IsEngineError) {
                    setLastErr("Engine DoDeInit  failed");
                    return false;
                }
            }
        }

        resetNativeBufferReadFlag();
        for (int i = 0; i < szInputImageFilePath.size(); i++) {
            m_szInputFileList.add(szInputImageFilePath.get(i));
            m_SacConfig.m_nImages++;
            m_szAngleList.add(nRotationAngle[i]);
            m_szInputImageBuffers.add(null);
            m_szImageID.add(0);
            m_szFaceRectInfo.add(null);
            m_szOrientInfo.add(0);
            m_szIsAlreadySent.add(false);
        }
        return createCollage();
    }

    public void clear() {
        // Holds the request flag while it de-initialises the engine, frees the output buffer,
        // closes the database, empties the cache and lists, and drops the cache. The flag is
        // released before waiting for the deinit response, and mInstance is cleared only when that
        // response reports success in blocking mode.
        while (!m_bAllowRequest) {
            try {
                Thread.sleep(50);
            }catch (InterruptedException p_Ex) {
                ExceptionLogger.log(p_Ex);
            }
        }
        m_bAllowRequest = false;
        int nRet = 0;
        if (m_nSacControllerID != 0) {
        	initWaitFlag();
            nRet = AutoCollageEngineLib.DoDeInit(m_nSacControllerID);
            if (nRet == 0) {
                setLastErr("Engine Data Clearance failed");
            }
        }
        m_nSacControllerID = 0;
        if (m_CollageBuffer != null) {
            m_CollageBuffer.CleanBuffer();
            m_CollageBuffer = null;
        }
        if (m_AndroidApiCalls != null) {
            m_AndroidApiCalls.closeDb();
        }
        if (mMemoryCache != null) {
            // evictAll reports evicted true, so each cached buffer is first written back into its
            // list slot, before the lists are cleared just below.
            mMemoryCache.evictAll();
        }

        m_AndroidApiCalls = null;
        m_iBufferKey = 0;
        if (m_szAngleList != null) {
            m_szAngleList.clear();
        }
        if (m_szInputImageBuffers != null) {
            m_szInputImageBuffers.clear();
        }
        if (m_szImageID != null) {
            m_szImageID.clear();
        }
        if (m_szFaceRectInfo != null) {
            m_szFaceRectInfo.clear();
        }
        if (m_szOrientInfo != null) {
            m_szOrientInfo.clear();
        }
        if (m_szInputFileList != null) {
            m_szInputFileList.clear();
        }
        if (m_szIsAlreadySent != null) {
            m_szIsAlreadySent.clear();
        }
        if (m_ImageROIInfo != null) {
            m_ImageROIInfo = null;
        }
        if (m_outputBitmap != null) {
            m_outputBitmap = null;
        }
        // With the cache gone, this instance keeps buffers only in m_szInputImageBuffers from here
        // on.
        mMemoryCache = null;
        m_bAllowRequest = true;
        try {
            Thread.sleep(10);
        }catch (InterruptedException p_Ex) {
            ExceptionLogger.log(p_Ex);
        }
        // Waits only when DoDeInit returned 1; with a handler set, mInstance stays as it is.
        if (nRet == 1) {
            if (m_CollageResponseHandler == null) {
                waitForResponse();
                if (!m_IsEngineError) {
                    mInstance = null;
                } else {
                    setLastErr("Engine DoDeInit  failed");
                }
            }
        }
    }

    public boolean create(ArrayList<String> szInputImageFilePath) {
        // Starts a collage from 2 to 6 paths, appending to whatever the lists already hold, so it
        // is meant for a new or cleared instance. m_nImages is set to the number of inputs, not to
        // the list size.
        while (!m_bAllowRequest) {
            try {
                Thread.sleep(50);
            }catch (InterruptedException p_Ex) {
                ExceptionLogger.log(p_Ex);
            }
        }
        if (szInputImageFilePath == null) {
            setLastErr("Input Parameters are null in create method");
            return false;
        } else if (szInputImageFilePath.size() <= 1 || szInputImageFilePath.size() > 6) {
            setLastErr("Number of Input Images are less then 2, Minimum expectation is 2");
            return false;
        }
        for (int i = 0; i < szInputImageFilePath.size(); i++) {
            // A new AndroidApiCalls is created on every pass; only the last one is kept and used.
            m_AndroidApiCalls = new AndroidApiCalls(this);
            m_szInputFileList.add(szInputImageFilePath.get(i));
            m_szInputImageBuffers.add(null);
            m_szImageID.add(0);
            m_szFaceRectInfo.add(null);
            m_szOrientInfo.add(0);
            m_szIsAlreadySent.add(false);
            m_SacConfig.m_nImages = szInputImageFilePath.size();
            m_szAngleList.add(0);
        }
        return createCollage();
    }

    /**
     * Bitmap form of create: same 2 to 6 image limit, one bitmap per path, each copied and
     * recycled. It does not wait for the request flag; createCollage returns false if another
     * request holds it.
     */
    public boolean create(final ArrayList<String> szInputImageFilePath, final ArrayList<Bitmap> szInputImages) {
        if (szInputImageFilePath == null || szInputImages == null) {
            setLastErr("Input Parameters are null in create method");
            return false;
        } else if (szInputImageFilePath.size() <= 1 || szInputImageFilePath.size() > 6) {
            setLastErr("Number of Input Images are less then 2, Minimum expectation is 2");
            return false;
        } else if (szInputImages.size() != szInputImageFilePath.size()) {
            setLastErr("Number of Input Bitmaps is not equal to Number of Input Images, Expected same");
            return false;
        }
        m_SacConfig.m_nImages = szInputImageFilePath.size();
        for (int i = 0; i < szInputImageFilePath.size(); i++) {
            m_szAngleList.add(0);
            m_AndroidApiCalls = new AndroidApiCalls(this);
            m_szInputFileList.add(szInputImageFilePath.get(i));
            m_szInputImageBuffers.add(getNativeBuffer(szInputImageFilePath.get(i), szInputImages.get(i)));
            m_szImageID.add(0);
            m_szFaceRectInfo.add(null);
            m_szOrientInfo.add(0);
            m_szIsAlreadySent.add(false);
        }
        return createCollage();
    }

    /**
     * As the bitmap form, also taking one rotation angle per image.
     */
    public boolean create(final ArrayList<String> szInputImageFilePath, final ArrayList<Bitmap> szInputImages,
                          final int[] nRotationAngle) {
        if (szInputImageFilePath == null || szInputImages == null || nRotationAngle == null) {
            setLastErr("Input Parameters are null in create method");
            return false;
        } else if (szInputImageFilePath.size() <= 1 || szInputImageFilePath.size() > 6) {
            setLastErr("Number of Input Images are less then 2, Minimum expectation is 2");
            return false;
        } else if (szInputImages.size() != szInputImageFilePath.size()) {
            setLastErr("Number of Input Bitmaps is not equal to Number of Input Images, Expected same");
            return false;
        } else if (nRotationAngle.length != szInputImageFilePath.size()) {
            setLastErr("Number of Input Angles is not equal to Number of Input Images, Expected same");
            return false;
        }
        m_SacConfig.m_nImages = szInputImageFilePath.size();
        for (int i = 0; i < szInputImageFilePath.size(); i++) {
            m_szAngleList.add(nRotationAngle[i]);
            m_AndroidApiCalls = new AndroidApiCalls(this);
            m_szInputFileList.add(szInputImageFilePath.get(i));
            m_szInputImageBuffers.add(getNativeBuffer(szInputImageFilePath.get(i), szInputImages.get(i)));
            m_szImageID.add(0);
            m_szFaceRectInfo.add(null);
            m_szOrientInfo.add(0);
            m_szIsAlreadySent.add(false);
        }
        return createCollage();
    }

    /**
     * Path form with one rotation angle per image and no bitmaps, so every buffer slot starts as
     * null.
     */
    public boolean create(ArrayList<String> szInputImageFilePath, final int[] nRotationAngle) {
        if (szInputImageFilePath == null || nRotationAngle == null) {
            setLastErr("Input Parameters are null in create method");
            return false;
        } else if (szInputImageFilePath.size() <= 1 || szInputImageFilePath.size() > 6) {
            setLastErr("Number of Input Images are less then 2, Minimum expectation is 2");
            return false;
        } else if (nRotationAngle.length != szInputImageFilePath.size()) {
            setLastErr("Number of Input Angles is not equal to Number of Input Images, Expected same");
            return false;
        }
        m_SacConfig.m_nImages = szInputImageFilePath.size();
        for (int i = 0; i < szInputImageFilePath.size(); i++) {
            m_szAngleList.add(nRotationAngle[i]);
            m_AndroidApiCalls = new AndroidApiCalls(this);
            m_szInputFileList.add(szInputImageFilePath.get(i));
            m_szInputImageBuffers.add(null);
            m_szImageID.add(0);
            m_szFaceRectInfo.add(null);
            m_szOrientInfo.add(0);
            m_szIsAlreadySent.add(false);
        }
        return createCollage();
    }

    public boolean deleteImage(ArrayList<Integer> nIndexes) {
        // Deletes images given as engine slot indexes, each mapped to a local position by
        // convertIndex. At least two images must remain: with 5 images, 1 to 3 indexes are
        // accepted. The collage is then rebuilt with CreateCollage from the remaining lists.
        while (!m_bAllowRequest) {
            try {
                Thread.sleep(50);
            }catch (InterruptedException p_Ex) {
                ExceptionLogger.log(p_Ex);
            }
        }
        if (nIndexes == null) {
            setLastErr("Input Parameters are null for Add method");
            return false;
        } else if (nIndexes.size() >= m_szInputFileList.size() - 1 || nIndexes.size() <= 0) {
            setLastErr("Number of Images to be deleted are 0, Expected more then 0");
            return false;
        }
        initWaitFlag();
        int nRet = AutoCollageEngineLib.DoDeInit(m_nSacControllerID);
        if (nRet == 0) {
            setLastErr("Engine Data Clearance failed");
            return false;
        }else if (nRet == 1){
            if (m_CollageResponseHandler == null) {
                waitForResponse();
                if (m_IsEngineError) {
                    setLastErr("Engine DoDeInit  failed");
                    return false;
                }
            }
        }

        resetNativeBufferReadFlag();
        for (int i = 0; i < nIndexes.size(); i++) {
            // convertIndex reads the lists as they are after the earlier removals, so its result
            // is already the current position.
            int index = convertIndex(nIndexes.get(i));
            // A bad index returns after the engine was de-initialised and after any earlier
            // indexes in nIndexes were already removed.
            if (index < 0 || index >= m_szInputFileList.size()) {
                setLastErr("Invalid Indexe passed in deleteImage function : index - " + index);
                return false;
            }
            m_szInputFileList.remove(index);
            // Must run after the path is removed and before the angle, since it counts images by
            // m_szAngleList.size().
            rearrangebuffers(index);
            m_szFaceRectInfo.remove(index);
            m_szImageID.remove(index);
            m_szOrientInfo.remove(index);
            m_szIsAlreadySent.remove(index);
            m_SacConfig.m_nImages--;
            m_szAngleList.remove(index);
            resetOrientation();
        }
        // In callback mode the method returns true once the engine accepts, and the bitmap comes
        // from response().
        initWaitFlag();
        int nCollageID = AutoCollageEngineLib.CreateCollage(m_AndroidApiCalls,
                m_SacConfig, ArrayListToArrayString(m_szInputFileList), 0,
                ArrayListToArrayInt(m_szAngleList));
        if (nCollageID != 0) {
            m_nSacControllerID = nCollageID;
            if (m_CollageResponseHandler == null) {
                waitForResponse();
                if (!m_IsEngineError) {
                    createOutputBitmap();
                    return true;
                } else {
                    setLastErr("Engine Delete Image failed");
                    return false;
                }
            }
        } else {
            setLastErr("Create Collage Failed");
            return false;
        }
        return true;
    }

    /**
     * Visits every entry; buffers already marked rotated are left unchanged, so it is safe to
     * repeat.
     */
    private void resetOrientation() {
        for (int i = m_szOrientInfo.size() - 1; i >= 0; i--) {
            setRotationDoneFlag(i);
        }
    }

    /**
     * Increments before returning, so keys start at 1 after construction or clear.
     */
    public int generateBufferKey() {
        m_iBufferKey++;
        return m_iBufferKey;
    }

    /**
     * The layout of the current collage, or null before any has been loaded or after clear.
     */
    public ImageROIInfo getAllImageROI() {
        return m_ImageROIInfo;
    }

    public int getCollageHeight()
    {
        return m_SacConfig.m_collageHeight;
    }

    /**
     * The integer form SaCConfig stores; createOutputBitmap reads 0 as RGB_565.
     */
    public int getCollagePixelFormat()
    {
        return m_SacConfig.getPixelFormat();
    }
    public int getCollageWidth()
    {
        return m_SacConfig.m_collageWidth;
    }

    /**
     * Returns the first engine slot whose rectangle contains the point, edges included, or -1.
     * Example: a slot at x 100 with width 200 matches x from 100 to 300. On overlaps the lowest
     * slot wins. The result is an engine slot index; convertIndex maps it to a local position.
     */
    public int getImageIndexForPoint(float nXPos, float nYPos) {
        if (m_ImageROIInfo != null) {
            for (int i = 0; i < m_ImageROIInfo.getCount(); i++) {
                if ((nXPos < m_ImageROIInfo.getxROI(i)) ||
                        (nXPos > (m_ImageROIInfo.getxROI(i)
                                + m_ImageROIInfo.getWidth(i)))) {
                    continue;
                }
                if ((nYPos < m_ImageROIInfo.getyROI(i)) ||
                        (nYPos > (m_ImageROIInfo.getyROI(i)
                                + m_ImageROIInfo.getHeight(i)))) {
                    continue;
                }
                return i;
            }
        }
        setLastErr("Specified X Y cordinates are out of range");
        return -1;
    }

    /**
     * Same hit test as getImageIndexForPoint, returning the slot's path, or null with the error
     * set.
     */
    public String getImagePathForPoint(float nXPos, float nYPos) {
        if (m_ImageROIInfo != null) {
            for (int i = 0; i < m_ImageROIInfo.getCount(); i++) {
                if ((nXPos < m_ImageROIInfo.getxROI(i)) ||
                        (nXPos > (m_ImageROIInfo.getxROI(i)
                                + m_ImageROIInfo.getWidth(i)))) {
                    continue;
                }
                if ((nYPos < m_ImageROIInfo.getyROI(i)) ||
                        (nYPos > (m_ImageROIInfo.getyROI(i)
                                + m_ImageROIInfo.getHeight(i)))) {
                    continue;
                }
                return m_ImageROIInfo.getImageFilePath(i);
            }
        }
        setLastErr("Specified X Y cordinates are out of range");
        return null;
    }

    public String getLastError() {
        return m_eLastError;
    }

    public Bitmap getOutputBitmap() {
        return m_outputBitmap;
    }

    /**
     * Looks the point's path up again by name, so when two slots share a path the first slot's
     * rectangle is returned.
     */
    public Rect getSpecificROI(float nXPos, float nYPos) {
        String szImageFilePath = getImagePathForPoint(nXPos, nYPos);
        if (szImageFilePath != null) {
            return getSpecificROI(szImageFilePath);
        } else {
            setLastErr("Invalid Cordinates in getSpecificROi function : " + szImageFilePath);
        }
        return null;
    }

    /**
     * Returns an empty Rect when no layout exists but null when the path is not found. right and
     * bottom are left and top plus the size: x 10 with width 50 gives left 10 and right 60.
     */
    public Rect getSpecificROI(String szImageFilePath) {
        Rect oROI = new Rect();
        if (m_ImageROIInfo == null)
            return oROI;
        for (int i = 0; i < m_ImageROIInfo.getCount(); i++) {
            if (m_ImageROIInfo.getImageFilePath(i).equals(szImageFilePath)) {
                oROI.left = m_ImageROIInfo.getxROI(i);
                oROI.top = m_ImageROIInfo.getyROI(i);
                oROI.right = oROI.left + m_ImageROIInfo.getWidth(i);
                oROI.bottom = oROI.top + m_ImageROIInfo.getHeight(i);
                return oROI;
            }
        }
        setLastErr("Invalid Filepath in getSpecificROi function : " + szImageFilePath);
        return null;
    }

    public boolean loadCollage(String szCollage) {
        // Loads a saved collage file as the output bitmap, asks the engine to load its layout,
        // rebuilds the lists from m_ImageROIInfo and then asks the engine to decode the images.
        // Every failure before the lists are built clears mInstance.
        while (!m_bAllowRequest) {
            try {
                Thread.sleep(50);
            }catch (InterruptedException p_Ex) {
                ExceptionLogger.log(p_Ex);
            }
        }
        if (szCollage == null) {
            setLastErr("FilePath is null for Loading collage");
        }
        Bitmap bmp = BitmapFactory.decodeFile(szCollage);
        if (bmp == null) {
            setLastErr("Unable to decode specified file : " + szCollage);
            mInstance = null;
            return false;
        }
        m_outputBitmap = bmp;
        // A new AndroidApiCalls is made here, so a loaded collage does not depend on create having
        // run first.
        m_AndroidApiCalls = new AndroidApiCalls(this);
        initWaitFlag();
        int nSacControllerID = AutoCollageEngineLib.LoadCollage(m_AndroidApiCalls, szCollage);
        if (nSacControllerID != 0) {
            if (m_CollageResponseHandler == null) {
                waitForResponse();
                if (m_IsEngineError) {
                    setLastErr("loadCollage Failed");
                    mInstance = null;
                    return false;
                }
            }
        } else {
            mInstance = null;
            return false;
        }
        m_nSacControllerID = nSacControllerID;
        for (int i = 0; i < m_ImageROIInfo.getCount(); i++) {
            String filePath = m_ImageROIInfo.getImageFilePath(i);
            m_szInputFileList.add(filePath);
            m_szInputImageBuffers.add(null);
            m_szImageID.add(0);
            m_szFaceRectInfo.add(null);
            m_szOrientInfo.add(0);
            m_szIsAlreadySent.add(false);
            m_szAngleList.add(0);
            // Drops any cached buffer at each slot, so a buffer from earlier work is not taken for
            // the loaded image.
            removeBufferFromMemCache(i);
        }
        // A collage with no images counts as a failed load.
        if (m_ImageROIInfo.getCount() == 0) {
            mInstance = null;
            return false;
        }
        // m_nImages matches the list size here, not the count passed to an earlier create.
        m_SacConfig.m_nImages = m_szInputFileList.size();
        // The collage takes the saved image's size and is always ARGB_8888.
        setConfig(bmp.getWidth(), bmp.getHeight(), PixelFormat.ARGB_8888);
        if (!m_AndroidApiCalls.init()) {
            return false;
        }
        initWaitFlag();
        // With a response handler set, the result arrives later through response().
        if (AutoCollageEngineLib.DecodeImages(m_nSacControllerID, m_AndroidApiCalls) != 0) {
            if (m_CollageResponseHandler != null) {
                return true;
            }
            waitForResponse();
            if (!m_IsEngineError){
                return true;
            }else{
                setLastErr("loadCollage Failed");
                return false;
            }
            
        } else {
            return false;
        }

    }

    /**
     * Loads only the layout of a saved collage through LoadCollageROI; it does not decode a bitmap
     * or fill the image lists.
     */
    public boolean loadCollageROI(String szCollage) {
        if (szCollage == null) {
            setLastErr("FilePath is null for Loading collage");
            return false;
        }
        m_AndroidApiCalls = new AndroidApiCalls(this);
        initWaitFlag();
        int nSacControllerID = AutoCollageEngineLib.LoadCollageROI(m_AndroidApiCalls, szCollage);
        if (nSacControllerID != 0) {
            m_nSacControllerID = nSacControllerID;
            if (m_CollageResponseHandler == null) {
                waitForResponse();
                if (m_IsEngineError) {
                    setLastErr("loadCollageROI failed");
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
    
    /**
     * nIndex is checked against the local list, mapped through convertIndex to the local position
     * whose entries are reset, and passed unchanged to ReplaceROI as the engine slot. With the
     * media database enabled, the reset repeats until init succeeds. With a handler set, the
     * method returns false right after the engine accepts, and the outcome reaches response().
     */
    public boolean replaceROI(final String szReplaceImagePath, int nIndex) {
    	if (nIndex < 0 || nIndex >= m_szInputFileList.size()) {
            setLastErr("Invalid Indexe passed in replaceROI function : index - " + nIndex);
            return false;
        }
    	int index;
    	do { 
    		index = convertIndex(nIndex);
    		if (index < 0) {
    			setLastErr("Invalid Indexe passed in replaceROI function : index - " + nIndex);
    			return false;
    		}
    		m_szInputFileList.set(index, szReplaceImagePath);
    		m_szInputImageBuffers.set(index, null);
    		// Lookups try the cache first, so the old image's buffer must leave it too.
    		removeBufferFromMemCache(index);
    		m_szFaceRectInfo.set(index, null);
    		m_szImageID.set(index, 0);
    		m_szOrientInfo.set(index, 0);
    		m_szIsAlreadySent.set(index, false);
    		m_szAngleList.set(index, 0);
        } while (m_SacConfig.m_bMediaDBEnabled && !m_AndroidApiCalls.init());
        do {
            initWaitFlag();
            int nRet = AutoCollageEngineLib.ReplaceROI(m_nSacControllerID, m_AndroidApiCalls, nIndex,szReplaceImagePath);
            // ReplaceROI returns 1 when it accepts; any other value ends the call with no retry.
            if (nRet != 1) {
                return false;
            }
            if (m_CollageResponseHandler != null) {
                return false;
            }
    		waitForResponse();
            if (!m_IsEngineError) {
                // Marks the rotation done for the slot's buffer; in this path-only form the slot
                // was set to null above and nothing is marked.
                setRotationDoneFlag(index);
            	createOutputBitmap();
            	setLastErr("Engine Replace Image failed");
            	return true;
            }
            setLastErr("Engine Replace Image failed");
        } while (m_AndroidApiCalls.initWithoutMediaDB());
        return false;
    }


/**
 * Same flow as the path form, except the slot gets a buffer copied from oReplaceImage, which is
 * then recycled.
 */
public boolean replaceROI(final String szReplaceImagePath, final Bitmap oReplaceImage, int nIndex) {
    if (nIndex < 0 || nIndex >= m_szInputFileList.size()) {
        setLastErr("Invalid Indexe passed in replaceROI function : index - " + nIndex);
        return false;
    }
    int index;
    do { index = convertIndex(nIndex);
        if (index < 0) {
            setLastErr("Invalid Indexe passed in replaceROI function : index - " + nIndex);
            return false;
        }
        m_szInputFileList.set(index, szReplaceImagePath);

        // The cache entry is dropped below so lookups, which try the cache first, reach this new
        // list buffer.
        m_szInputImageBuffers.set(index, getNativeBuffer(szReplaceImagePath, oReplaceImage));
        removeBufferFromMemCache(index);
        m_szFaceRectInfo.set(index, null);
        m_szImageID.set(index, 0);
        m_szOrientInfo.set(index, 0);
        m_szIsAlreadySent.set(index, false);
        m_szAngleList.set(index, 0);
    } while (m_SacConfig.m_bMediaDBEnabled && !m_AndroidApiCalls.init());
    do {
        initWaitFlag();
        int nRet = AutoCollageEngineLib.ReplaceROI(m_nSacControllerID, m_AndroidApiCalls, nIndex,szReplaceImagePath);
        if (nRet != 1) {
            return false;
        }
        if (m_CollageResponseHandler != null) {
            return false;
        }
        waitForResponse();
        if (!m_IsEngineError) {
            setRotationDoneFlag(index);
            createOutputBitmap();
            setLastErr("Engine Replace Image failed");
            return true;
        }
        setLastErr("Engine Replace Image failed");
    } while (m_AndroidApiCalls.initWithoutMediaDB());
    return false;

}
    
    /**
     * Asks the engine to resize slot index by nResizeFactor and rebuild the collage, holding the
     * request flag throughout. It needs a live controller, and a factor of 0 returns true without
     * calling the engine.
     */
    public boolean resizeROI(int index, int nResizeFactor) {
        while (!m_bAllowRequest) {
            try {
                Thread.sleep(50);
            }catch (InterruptedException p_Ex) {
                ExceptionLogger.log(p_Ex);
            }
        }
        if(m_nSacControllerID == 0){
        	return false;
        }
        m_bAllowRequest = false;
        if (index < 0 || index >= m_szInputFileList.size()) {
            setLastErr("Invalid Indexe passed in resizeROI function : index - " + index);
            m_bAllowRequest = true;
            return false;
        } else if (nResizeFactor == 0) {
            m_bAllowRequest = true;
            return true;
        } else {
            initWaitFlag();
            int nRet = AutoCollageEngineLib.ResizeRoiAndRecreateCollage(m_nSacControllerID, m_AndroidApiCalls, index, nResizeFactor);
            // 1 means accepted; in blocking mode the result is then awaited and the bitmap
            // rebuilt.
            if (nRet == 1) {
                if (m_CollageResponseHandler == null) {
                    waitForResponse();
                    if (!m_IsEngineError) {
                        createOutputBitmap();
                    } else {
                        setLastErr("Engine Resize Image failed," +
                                " may not consider as en err since user is not allowed to resize it" +
                                " after some factor from engine itself");
                        m_bAllowRequest = true;
                        return false;
                    }
                }
            } else {
                setLastErr("Engine Resize Image failed," +
                        " may not consider as en err since user is not allowed to resize it" +
                        " after some factor from engine itself");
                m_bAllowRequest = true;
                return false;
            }
        }
        m_bAllowRequest = true;
        return true;
    }

    /**
     * Records an engine result code. Codes 2, 3, 8 to 15, 17 and 18 count as success, and 6 and 16
     * as error; any other code changes nothing, so a blocked waiter keeps waiting. In callback
     * mode the bitmap is rebuilt for both groups before the handler gets the code.
     */
    public void response(int nResponseCode) {
        if (m_CollageResponseHandler != null) {
            switch (nResponseCode) {
                case 2:
                case 3:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 17:
                case 18: {
                    m_IsEngineError = false;
                    createOutputBitmap();
                    m_CollageResponseHandler.onCollageResponse(nResponseCode);
                }
                break;
                case 6:
                case 16: {
                    m_IsEngineError = true;
                    createOutputBitmap();
                    m_CollageResponseHandler.onCollageResponse(nResponseCode);
                }
            }
        } else {
            switch (nResponseCode) {
                case 2:
                case 3:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 17:
                case 18: {
                    // The error flag is written before the wait flag; both are volatile, so the
                    // waiter that sees m_WaitingOver also sees this result.
                    m_IsEngineError = false;
                    m_WaitingOver = true;
                }
                break;
                case 6:
                case 16: {
                    m_IsEngineError = true;
                    m_WaitingOver = true;
                }
            }
        }
    }

    /**
     * The image is encoded into the open file before DumpROI is called for the same path.
     */
    public boolean save(String szSaveFileName, FileFormat eImageType) {
        // Encodes the output bitmap into szSaveFileName, then has the engine dump the layout for
        // that path while the stream is still open. It needs an output bitmap that is not
        // recycled. RAW writes the bitmap's bytes straight from a heap buffer.
        while (!m_bAllowRequest) {
            try {
                Thread.sleep(50);
            }catch (InterruptedException p_Ex) {
                ExceptionLogger.log(p_Ex);
            }
        }
        if (szSaveFileName == null) {
            setLastErr("FilePath is null for Save collage");
            return false;
        }
        Bitmap bmOutput = getOutputBitmap();
        if (bmOutput == null || bmOutput.isRecycled()) {
            setLastErr("Output Bitmap is not Available, First create collage an then save");
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(szSaveFileName);
            if (FileFormat.JPEG == eImageType) {
                if (!bmOutput.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                    setLastErr("Encoding to JPG file is failed");
                    out.close();
                    return false;
                }
            } else if (FileFormat.PNG == eImageType) {
                if (!bmOutput.compress(Bitmap.CompressFormat.PNG, 80, out)) {
                    setLastErr("Encoding to PNG file is failed");
                    out.close();
                    return false;
                }
            } else if (FileFormat.RAW == eImageType) {
                // A heap buffer, not a direct one, so array() returns its backing bytes for the
                // write.
                ByteBuffer rawPixels = ByteBuffer.allocate(bmOutput.getRowBytes() * bmOutput.getHeight());
                bmOutput.copyPixelsToBuffer(rawPixels);
                out.write(rawPixels.array());
            }

            initWaitFlag();
            // 0 means the engine refused the dump; the stream is closed and false returned.
            int ret = AutoCollageEngineLib.DumpROI(m_nSacControllerID, szSaveFileName);
            if (ret == 0) {
                try {
                    out.close();
                } catch (IOException e) {
                    ExceptionLogger.log(e);
                }
                return false;
            } else if (m_CollageResponseHandler == null) {
                waitForResponse();
                if (!m_IsEngineError) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        ExceptionLogger.log(e);
                    }
                    return true;
                } else {
                    setLastErr("DumpROI failed");
                    // After an engine error a PNG dump is sent once more without waiting; only a
                    // refusal of that second request returns false.
                    if (FileFormat.PNG == eImageType) {
                        ret = AutoCollageEngineLib.DumpROI(m_nSacControllerID, szSaveFileName);
                        if (ret == 0) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                ExceptionLogger.log(e);
                            }
                            return false;
                        }
                    }
                }
                try {
                    out.close();
                } catch (IOException e) {
                    ExceptionLogger.log(e);
                }
                return true;
            }
            // With a handler set, the stream is closed here and false is returned; the dump result
            // arrives through response().
            try {
                out.close();
            } catch (IOException e) {
                ExceptionLogger.log(e);
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * Sends only the layout dump for szSaveFileName, with no bitmap encoding and no wait on the
     * request flag.
     */
    public boolean saveROI(String szSaveFileName, FileFormat eImageType) {
        if (szSaveFileName == null) {
            setLastErr("FilePath is null for Save collage");
        }
        initWaitFlag();
        int ret = AutoCollageEngineLib.DumpROI(m_nSacControllerID, szSaveFileName);
        // A refused request is reported, not sent again.
        if (ret == 0) {
            return false;
        }
        if (m_CollageResponseHandler == null) {
            waitForResponse();
            if (m_IsEngineError) {
                setLastErr("saveROI failed");
                return false;
            }
        }
        return true;
    }

    /**
     * Stored in m_SacConfig, which createCollage and deleteImage pass to CreateCollage.
     */
    public void setBlendingEnabled(boolean bBlendingEnable) {
        m_SacConfig.m_bEnableBlending = bBlendingEnable;
    }

    /**
     * createCollage refuses to run unless both width and height are above 0.
     */
    public void setConfig(int nWidth, int nHeight, PixelFormat ePixelFormat) {
        m_SacConfig.m_collageHeight = nHeight;
        m_SacConfig.m_collageWidth = nWidth;
        m_SacConfig.setPixelFormat(ePixelFormat);
    }

    public void setFaceDetectionEnabled(boolean bFaceDetectionEnabled) {
        m_SacConfig.m_bEnableFaceDetection = bFaceDetectionEnabled;
    }

    /**
     * Overwrites the last message and nothing clears it, so getLastError can return text from an
     * earlier call.
     */
    void setLastErr(String eLastError) {
        m_eLastError = eLastError;
    }

    /**
     * Picks init or initWithoutMediaDB in createCollage, and whether replaceROI repeats until init
     * succeeds.
     */
    public void setMediaDBUsageEnabled(boolean bMediaDBEnabled) {
        m_SacConfig.m_bMediaDBEnabled = bMediaDBEnabled;
    }

    public void setRandomPlacementEnabled(boolean bRandomPlacementEnabled) {
        m_SacConfig.m_bRandomPlacementEnabled = bRandomPlacementEnabled;
    }

    /**
     * Asks the engine to swap two slots and rebuild the collage. Both indexes are checked against
     * the local list; the request flag is waited for but not held.
     */
    public boolean swapROI(int srcIndex,int tarIndex) {
        while (!m_bAllowRequest) {
            try {
                Thread.sleep(50);
            }catch (InterruptedException p_Ex) {
                ExceptionLogger.log(p_Ex);
            }
        }
        if (srcIndex >= m_szInputFileList.size() || tarIndex >= m_szInputFileList.size() ||
            srcIndex < 0 || tarIndex < 0) {
            setLastErr("Invalid Indexes passed in swapROI function : indexes - " + srcIndex + " " + tarIndex);
            return false;
        }else {
            initWaitFlag();
            int nRet = AutoCollageEngineLib.SwapROI(m_nSacControllerID, m_AndroidApiCalls, srcIndex, tarIndex);
            if (nRet == 1) {
                if (m_CollageResponseHandler == null) {
                    waitForResponse();
                    if (!m_IsEngineError) {
                        createOutputBitmap();
                    } else {
                        setLastErr("Engine Swap Image failed");
                        return false;
                    }
                }
            } else {
                setLastErr("Engine Swap Image failed");
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the engine to move slot nIndex by the given deltas and rebuild the collage, holding the
     * request flag throughout. It needs a live controller, and zero deltas return true without
     * calling the engine.
     */
    public boolean translateROI(int nIndex, int nDeltaX, int nDeltaY) {
        while (!m_bAllowRequest) {
            try {
                Thread.sleep(50);
            }catch (InterruptedException p_Ex) {
                ExceptionLogger.log(p_Ex);
            }
        }
        if(m_nSacControllerID == 0){
        	return false;
        }
        m_bAllowRequest = false;

        if (nIndex < 0 || nIndex >= m_szInputFileList.size()) {
            setLastErr("Invalid Indexe passed in translateROI function : index - " + nIndex);
            m_bAllowRequest = true;
            return false;
        }else if(nDeltaX == 0 && nDeltaY == 0){
            m_bAllowRequest = true;
            return true;
        }else {
            initWaitFlag();
            int nRet = AutoCollageEngineLib.TranslateRoiAndRecreateCollage(m_nSacControllerID, m_AndroidApiCalls, nIndex, nDeltaX, nDeltaY);
            // 1 means accepted; in blocking mode the result is then awaited and the bitmap
            // rebuilt, and in callback mode response() does it.
            if (nRet == 1) {
                if (m_CollageResponseHandler == null) {
                    waitForResponse();
                    if (!m_IsEngineError) {
                        createOutputBitmap();
                    } else {
                        setLastErr("Engine Translate Image failed," +
                                " may not consider as en err since user is not allowed to Translate it" +
                                " after some factor from engine itself");
                        m_bAllowRequest = true;
                        return false;
                    }
                }
            } else {
                setLastErr("Engine Translate Image failed," +
                        " may not consider as en err since user is not allowed to Translate it" +
                        " after some factor from engine itself");
                m_bAllowRequest = true;
                return false;
            }
        }
        m_bAllowRequest = true;
		return true;
    }
}
