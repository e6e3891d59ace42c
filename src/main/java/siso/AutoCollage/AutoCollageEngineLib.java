/*
 * Declares the Java entry points of the native library "CollageEngine", loaded once when the class
 * is initialized. Every method is implemented in native code. Most take the AndroidApiCalls
 * instance, whose methods expose the collage's decoded buffers, orientations and face rectangles;
 * the rest pass an int handle, file names or indexes.
 */
package siso.AutoCollage;

public class AutoCollageEngineLib {
	static{
		// If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and this class
		// fails to initialize.
		System.loadLibrary("CollageEngine");
		
	}
	static native int test(String filesNames[]);

	static native int CreateCollage(AndroidApiCalls imgInput,SaCConfig SacProperty,String ImgList[],int deviceType,int androidVersion[]);

	static native int DoDeInit(int ImgHandle);
	
	static native int LoadCollage(AndroidApiCalls operations,String CollageName);
	static native int LoadCollageROI(AndroidApiCalls operations,String CollageName);
	static native int DecodeImages(int imgHandle,AndroidApiCalls useimg);
	static native int DumpROI(int imgHandle, String filename);
	static native int ReplaceROI(int collageHandle, AndroidApiCalls androidApiCalls, int index, String outputFileName);
	static native void Cancel();
	static native int ResizeRoiAndRecreateCollage(int collageHandle, AndroidApiCalls androidApiCalls, int index, int percent);
	static native int TranslateRoiAndRecreateCollage(int collageHandle, AndroidApiCalls androidApiCalls, int index, int dx, int dy);
	static native int SwapROI(int collageHandle, AndroidApiCalls androidApiCalls, int srcIndex, int tarIndex);
}
