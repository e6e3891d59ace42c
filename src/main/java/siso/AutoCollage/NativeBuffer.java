/*
 * Holds one decoded image: its pixel ByteBuffer, its size in pixels, the scale factors from source
 * to buffer, and a key. readFlag lets DecodeFile hand each buffer out once, and m_bIsRotated
 * decides whether orientation lookups still apply.
 */
package siso.AutoCollage;

import java.nio.ByteBuffer;

class NativeBuffer{
    private ByteBuffer pbuf;
    /**
     * getFaceRect multiplies media-provider face coordinates by these to reach buffer pixels.
     */
    float bufscaleFactorW;
    float bufscaleFactorH;
    int bufWidth;
    int bufHeight;
    boolean m_bIsRotated;
    boolean readFlag;
    int bufferKey;
    NativeBuffer( ByteBuffer buffer, int width, int height, float ScaleFactorW, float ScaleFactorH , int key)
    {
        pbuf = buffer;
        bufWidth = width;
        bufHeight = height;
        bufscaleFactorW = ScaleFactorW;
        bufscaleFactorH = ScaleFactorH;
        m_bIsRotated = false;
        bufferKey = key;
        readFlag = false;
     }
    ByteBuffer GetBuffer()
    {
        return pbuf;
    }
    public int getBufferWidth(){
        return bufWidth;
    }
    public int getBufferHeight(){
        return bufHeight;
    }
    public void setBufferReadFlag( boolean value )
    {
        readFlag = value;
    }
    public boolean getBufferReadFlag(){
        return readFlag;
    }
    public int getBufferKey(){
        return bufferKey;
    }

};
