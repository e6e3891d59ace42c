package siso.AutoCollage;

/**
 * Per-image region-of-interest data kept in parallel arrays by image slot. Every array is sized
 * once from count, so any index must stay below count.
 */
public class ImageROIInfo {
    
    private String imageFilePath[];
    private int count ;//Total Images available 
    private int xROI[];
    private int yROI[];
    private int width[];
    private int height[];
    private int bufferKey[];
    int pixelFormat = 0;// RGB_565 = 0; // RGBA_8888 = 1 
    
    public ImageROIInfo(int count){
        imageFilePath = new String[count];
        xROI          = new int[count];
        yROI          = new int[count];
        width         = new int[count];
        height        = new int[count];
        bufferKey     = new int[count];
        this.count    = count;
    }
    
    /**
     * Ignores this instance and stores imageROIInfo on the collage held by andrApiCalls.
     */
    public void Add(AndroidApiCalls andrApiCalls, ImageROIInfo imageROIInfo){
    	andrApiCalls.collage.m_ImageROIInfo = imageROIInfo;
    }
    public void SetPixelFormat(int format)
    {
        pixelFormat = format;
    }
    
    /**
     * Only the path, the ROI rectangle and the buffer key are kept. The original size, the
     * orientation and reserved are dropped.
     */
    public void SetData(String imageFilePath,int xROI,int yROI,int widthROI,int heightROI,int OrigionalWidth,int OrigionalHeight,int OrentaionInfo,int reserved,int index,int bufferKey){
        this.imageFilePath[index] = imageFilePath;
        this.xROI[index] = xROI;
        this.yROI[index] = yROI;
        this.width[index] = widthROI;
        this.height[index] = heightROI;
        this.bufferKey[index] = bufferKey;
    }
    
    /**
     * 
     * @return size
     */
    public int getCount(){
        return count; 
    }
    
    /**
     * Returns the internal array itself, so writes through it change this object.
     */
    public String[] getAllImagePath(){
        return imageFilePath;
    }
    /**
     * 
     * @param index
     * @return imagefilepath
     */
    public String getImageFilePath(int index){
        return imageFilePath[index];
    }
    
    /**
     * sets imagefilepath
     * @param imageFilePath
     * @param index
     */
    public void setImageFilePath(String imageFilePath, int index){
        this.imageFilePath[index] = imageFilePath;
    }
    
    /**
     * get xROI
     * @param index
     * @return xROI
     */
    public int getxROI(int index){
        return xROI[index];
    }
    
    /**
     * Sets xROI
     * @param xROI
     * @param index
     */
    public void setxROI(int xROI, int index){
        this.xROI[index] = xROI;
    }
    
    public int getyROI(int index){
        return yROI[index];
    }
    
    /**
     * Sets yROI
     * @param yROI
     * @param index
     */
    public void setyROI(int yROI, int index) {
        this.yROI[index] = yROI;
    }

    /**
     * gets width
     * @param index
     * @return width
     */
    public int getWidth(int index) {
        return width[index];
    }

    /**
     * set width
     * @param width
     * @param index
     */
    public void setWidth(int width, int index) {
        this.width[index] = width;
    }

    /**
     * gets height
     * @param index
     * @return height
     */
    public int getHeight(int index) {
        return height[index];
    }

    /**
     * sets height
     * @param height
     * @param index
     */
    public void setHeight(int height, int index) {
        this.height[index] = height;
    }
    public int getBufferKey(int index) {
        return bufferKey[index];
    }
}
