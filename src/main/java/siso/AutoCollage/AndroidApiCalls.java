/*
 * Collects per-image data for a Collage and answers lookups about it. init queries the MediaStore
 * images table once per input path to record its image ID and orientation, decodes every file on
 * worker threads, and then runs face detection on a second batch of threads, waiting for each
 * batch to finish. initWithoutMediaDB skips the database and only decodes. The lookup methods find
 * a path in the collage's file list and read that index's NativeBuffer, first from the memory
 * cache and otherwise from m_szInputImageBuffers, so the collage's per-index lists must stay
 * aligned with the file list. An instance is what the native methods of AutoCollageEngineLib
 * receive.
 */
package siso.AutoCollage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.PicMixApplication;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.utility.ExceptionLogger;
import com.utility.FaceDetectorWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AndroidApiCalls {

	
	private String TAG = "AndroidApiCalls";
	/**
	 * Set only by init. getFaceRect queries through it, and if it is still null that query throws
	 * and the method falls through to on-device detection.
	 */
	private ContentResolver cr ; 
	Collage collage;
	/**
	 * Column indexes are looked up again for each cursor in init and kept in fields rather than
	 * locals.
	 */
	private int idIndex;
	private int dataIndex;
	private int orientIndex;
	
	public AndroidApiCalls(Collage Col)
	{
		collage = Col;
	}
	
	/**
	 * Evaluated once, when the class is initialized.
	 */
	public static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	
	public boolean init()
	{
		try {
			// Uses the application's static context, so no Activity is needed.
			cr = PicMixApplication.applicationContext.getContentResolver();
			if (cr == null) 
				return false;
			Cursor imageCursor = null;

			// Retrieve the query parameters
			try{
				String filebatch[] = new String[1];
				String[] projection = {
						MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.ORIENTATION
				};

				// Each path gets its own query, reusing the one-element argument array. Any path
				// with no row aborts init with false before decoding starts. m_szImageID and
				// m_szOrientInfo are written with set(), so they must already hold an entry at
				// every index.
				for( int i = collage.m_szInputFileList.size()-1 ; i >= 0 ; i--)
				{
					filebatch[0] = collage.m_szInputFileList.get(i);
					imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection, MediaStore.Images.Media.DATA+"=?", filebatch, null);
					if(imageCursor != null){
						try{

							idIndex = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
							dataIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
							orientIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
							if(imageCursor.moveToFirst()){
								if(imageCursor.getString(dataIndex)!=null &&
										imageCursor.getString(dataIndex).equals(collage.m_szInputFileList.get(i))){
									collage.m_szImageID.set(i,imageCursor.getInt(idIndex));
									collage.m_szOrientInfo.set(i,imageCursor.getInt(orientIndex));
								}
								// Each cursor is closed inside the loop; the finally block only
								// catches one left open by an exception.
								imageCursor.close();
							}else{
								imageCursor.close();
								return false;
							}
						}catch(Exception e){
							ExceptionLogger.log(e);
							return false;
						}
					}else{
						return false;
					}
				}

				// All decoding finishes before face detection starts, because WaitForEndingThread
				// blocks until the batch ends.
				Threading decodeThreads = new Threading(collage);
				for(int i=0;i< collage.m_szInputFileList.size();i++)
				{
					decodeThreads.DecodedOnThread(i);
				}
				decodeThreads.WaitForEndingThread();

				Threading faceThreads = new Threading(collage);
				// Half the files, rounded up: 5 files give 3 calls, with i = 0, 1 and 2.
				for(int i=0;i< Math.ceil(collage.m_szInputFileList.size()/2.0);i++)
				{
					
					faceThreads.FaceDetectionOnThread(i);
				}

				faceThreads.WaitForEndingThread();
			}catch(IllegalStateException e){
				ExceptionLogger.log(e);
				return false;

			}catch(SecurityException e){
				ExceptionLogger.log(e);
				return false;
			}finally{
				// Covers a cursor still open when an IllegalStateException or SecurityException
				// leaves the loop.
				if ((imageCursor != null) && (imageCursor.isClosed() == false))
					imageCursor.close();
			}

		}catch(Exception e){
			ExceptionLogger.log(e);
			return false;
		}

		return true;
	}

	/**
	 * Succeeds when index 0 has a decoded buffer in either the cache or the buffer list.
	 */
	public boolean initWithoutMediaDB()
	{
		try{
			Threading decodeThreads = new Threading(collage);
			for(int i=0;i< collage.m_szInputFileList.size();i++)
				decodeThreads.DecodedOnThread(i);

			decodeThreads.WaitForEndingThread();
			// With an empty file list, one decode call for index 0 is still made and true is
			// returned without waiting for it.
			if(collage.m_szInputFileList.size() <= 0){
				decodeThreads.DecodedOnThread(0);
				return true;
			}
			if(collage.getBufferFromMemCache(0) == null && collage.m_szInputImageBuffers.get(0) == null)
				return false;
			return true;
		}catch(IllegalStateException e){
			ExceptionLogger.log(e);
			return false;
		}
	}

	public void closeDb()
	{

	}

	/**
	 * Returns the first matching buffer whose read flag is clear and marks it read. If a path
	 * appears twice and the first copy was already read, the second is returned. When every match
	 * is already read, the last match comes back anyway, and null comes back when no path matches.
	 */
	public NativeBuffer DecodeFile(String FileName)
	{
		NativeBuffer buffer = null;
		for(int i=0;i<collage.m_szInputFileList.size();i++){
			if( collage.m_szInputFileList.get(i).compareTo(FileName) == 0 )
			{
				buffer = collage.getBufferFromMemCache(i);
				if(buffer==null){
					buffer = collage.m_szInputImageBuffers.get(i);
				}
				if( buffer.getBufferReadFlag() == false )
				{
					buffer.setBufferReadFlag(true);
					return buffer;
				}
			}
		}
		return buffer;	
	}

	/**
	 * Case-insensitive match; either argument null gives false.
	 */
	boolean compare(String str1, String str2) {
		if (str1 == null || str2 == null)
			return false;

		return str1.equalsIgnoreCase(str2);
	}

	int getCoreCount()
	{
		return NUMBER_OF_CORES;
	}

	ByteBuffer getOutputBuffer()
	{
		return collage.m_CollageBuffer.GetBuffer();
	}

	/**
	 * Always reports true, whatever the collage does with the code.
	 */
	boolean response(int response)
	{
		collage.response(response);
		return true;
	}

	/**
	 * Returns copies of the stored face rectangles for the first exactly matching path, so the
	 * clamping below never changes m_szFaceRectInfo.
	 */
	Object[] FaceDetect(String FileName)
	{
		NativeBuffer buffer = null;
		if(collage == null)
			return null;
		if(collage.m_szInputFileList == null)
			return null;
		if(collage.m_szInputFileList.size() == 0)
			return null;
		int index = 0;
		for(int i=0;i<collage.m_szInputFileList.size();i++){
			if(FileName.equals(collage.m_szInputFileList.get(i))){
				index = i;
				buffer = collage.getBufferFromMemCache(index);
				if(buffer == null)
					buffer = collage.m_szInputImageBuffers.get(index);
				if(buffer == null)
					return null;
				break;
			}
		}
		try{
			// A missing list entry or a null array throws and is caught, so both give null, as
			// does an empty array.
			if(collage.m_szFaceRectInfo.get(index).length == 0)
				return null;
		}catch(Exception e){
			return null;
		}
		rectpos rect[] = new rectpos[collage.m_szFaceRectInfo.get(index).length];
		for( int j =0;j < rect.length ;j++ )
		{
			rect[j] = new rectpos();
			rect[j].x = collage.m_szFaceRectInfo.get(index)[j].x;
			rect[j].y = collage.m_szFaceRectInfo.get(index)[j].y;
			rect[j].w = collage.m_szFaceRectInfo.get(index)[j].w;
			rect[j].h = collage.m_szFaceRectInfo.get(index)[j].h;

			if(rect[j].x < 0)
			{
				rect[j].x = 0;
			}
			if(rect[j].y < 0)
			{
				rect[j].y = 0;
			}

			// a rectangle running past the buffer edge is moved back by twice the overflow
			if( (rect[j].x+rect[j].w) > buffer.bufWidth)
			{
				int value = (rect[j].x+rect[j].w) - buffer.bufWidth;
				rect[j].x-= (value*2);
			}
			if((rect[j].y+rect[j].h) > buffer.bufHeight)
			{
				int value = (rect[j].y+rect[j].h) - buffer.bufHeight;
				rect[j].y-= (value*2);
			}
		}
		return rect;
	}
	/**
	 * Gives the recorded orientation only for an entry whose path matches case-insensitively,
	 * whose buffer key equals key, and whose buffer is not yet rotated. If the recorded value is
	 * null, the file's EXIF tag is read instead. Every other case yields 0.
	 */
	int GetOrientation(String Filename,int key)
	{
		try {
			if (collage.m_SacConfig.m_bMediaDBEnabled) {
				if (collage.m_szInputFileList.size() <= 0) {
					return 0;
				}
			}

			NativeBuffer buffer = null;
			int i = 0;
			for (i = 0; i < collage.m_szInputFileList.size(); i++) {
				buffer = collage.getBufferFromMemCache(i);
				if (buffer == null)
					buffer = collage.m_szInputImageBuffers.get(i);
				// A missing buffer at any earlier index ends the search with 0, even before the
				// matching path is reached.
				if (buffer == null)
					return 0;
				if (compare(Filename, collage.m_szInputFileList.get(i))) {
					if (buffer.bufferKey == key) {
						if (buffer.m_bIsRotated == false) {
							if (collage.m_szOrientInfo.get(i) != null) {
								return collage.m_szOrientInfo.get(i);
							} else {
								return getInternalOrientation(Filename);
							}
						}
					}
				}
			}
			return 0;
		}catch(Exception e){
			ExceptionLogger.log(e);
		}
		return 0;
	}

	/**
	 * Maps the EXIF orientation tag to degrees. Flipped or transposed values match no case and
	 * give 0, as does an IOException.
	 */
	private int getInternalOrientation(String filename)
	{
		int result=0;
		try {
			ExifInterface exif = new ExifInterface(filename);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation)
			{
				case ExifInterface.ORIENTATION_UNDEFINED: result = 0;
				break;
				case ExifInterface.ORIENTATION_NORMAL: result = 0;
				break;
				case ExifInterface.ORIENTATION_ROTATE_90: result = 90;
				break;
				case ExifInterface.ORIENTATION_ROTATE_180: result = 180;
				break;
				case ExifInterface.ORIENTATION_ROTATE_270: result = 270;
				break;
			}
		} catch (IOException e) {
			ExceptionLogger.log(e);
		}

		return result;
	}
	/**
	 * Puts the width in x and the height in y. They are swapped only for a rotated buffer whose
	 * orientation is 90 or 270: a 4000x3000 buffer comes back as x 3000, y 4000. Without a swap
	 * the loop goes on, and a later matching entry overwrites the values.
	 */
	Object GetImageWidthHeight(String Filename)
	{
		rectpos widthheight = new rectpos();
		NativeBuffer buffer = null;
		for(int i=0;i<collage.m_szInputFileList.size();i++)
		{ 
			if( collage.m_szInputFileList.get(i).compareTo(Filename) == 0 )
			{
				buffer = collage.getBufferFromMemCache(i);
				if(buffer==null) {
					buffer = collage.m_szInputImageBuffers.get(i);
				}
				widthheight.x = buffer.bufWidth;
				widthheight.y = buffer.bufHeight;
				if(buffer.m_bIsRotated  == true )
				{
					if( collage.m_szOrientInfo.get(i) == 90 || collage.m_szOrientInfo.get(i) == 270 )
					{
						int temp = widthheight.x;
						widthheight.x = widthheight.y;
						widthheight.y = temp;
						break;
					}
				}
			}
		}
		return widthheight;
	}

	/**
	 * Face bounds from the media provider's faces table are converted into buffer pixels. With
	 * bufscaleFactorW 0.25, pos_left 200 and pos_right 600 give x 50 and w 100.
	 */
	rectpos[] getFaceRect( Context context, int ImageId, NativeBuffer buffer )
	{
		rectpos  rect[] = null;
		// faces already known to the media provider, scaled to the buffer size
		try{
			Cursor c = 	cr.query(Uri.parse("content://media/external/faces"),
					new String[] { "image_id", "pos_left", "pos_top", "pos_right", "pos_bottom" },
					"image_id=" + ImageId, null, null);

			// No rows, a null cursor or a thrown query falls through to on-device detection.
			if (c == null || c.getCount() == 0) {
				if (c != null)
					c.close();
				rect = null;
			}
			else{
				rect = new rectpos[c.getCount()];
				if(c.moveToFirst() ){
					int index = 0;
					do 
					{
						rect[index] = new rectpos();
						rect[index].x = (int) (c.getInt(1) * buffer.bufscaleFactorW);
						rect[index].y = (int) (c.getInt(2) * buffer.bufscaleFactorH );
						rect[index].w = (int) ( (c.getInt(3) - c.getInt(1)) * buffer.bufscaleFactorW );
						rect[index].h = (int) ( (c.getInt(4) - c.getInt(2)) * buffer.bufscaleFactorH );
						index ++;
					}while(c.moveToNext());
				}
				c.close();
				return rect;
			}
		}catch(Exception e)
		{
		}

		// otherwise detect the faces on the decoded buffer
		try{
			FaceDetector faceDetector = new FaceDetector.Builder(context)
					.setTrackingEnabled(false)
					.setLandmarkType(FaceDetector.ALL_LANDMARKS)
					.build();
			Detector<Face> fd = new FaceDetectorWrapper(faceDetector);

			if(fd.isOperational()){
				Bitmap originalBm = Bitmap.createBitmap(buffer.getBufferWidth(), buffer.getBufferHeight(), Bitmap.Config.ARGB_8888);
				// flip() moves the shared buffer's limit to its current position and its position
				// to zero, so the copy reads the bytes written so far as ARGB_8888 pixels.
				originalBm .copyPixelsFromBuffer(buffer.GetBuffer().flip());
				Frame f = new Frame.Builder().setBitmap(originalBm).build();
				SparseArray<Face> faces  = fd.detect(f);
				// With no faces, rect stays null and null is returned.
				if(faces != null && faces.size() > 0){
					int index = 0;
					rect = new rectpos[faces.size()];

					while(index < faces.size()){
						Face face = faces.valueAt(index) ;
						rect[index] = new rectpos();
						rect[index].w = (int) (face.getWidth());
						rect[index].h = (int) (face.getHeight());
						rect[index].x = (int) (face.getPosition().x);
						rect[index].y = (int) (face.getPosition().y);
						index++;
					}
				}
				// The detector is released on both the operational and the non-operational path.
				fd.release();
				return rect;
			}
			fd.release();

		}catch(Exception e){
			ExceptionLogger.log(e);
		}
		return null;
	}	
}
