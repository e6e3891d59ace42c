/*
 * Starts with blending, face detection and media-database lookup on, random placement off, and the
 * image count, canvas size and pixel format at zero.
 */
package siso.AutoCollage;

// Description Class for SaC Configuration

class SaCConfig {

    boolean m_bEnableFaceDetection;
    boolean m_bEnableBlending;
    boolean m_bRandomPlacementEnabled;
    boolean m_bMediaDBEnabled;
    int m_nImages;
    private int pixelFormat;
    int m_collageWidth;
    int m_collageHeight;

    SaCConfig() {
        m_bEnableBlending = true;
        m_bEnableFaceDetection = true;
        m_bRandomPlacementEnabled = false;
        m_nImages = 0;
        m_collageWidth = 0;
        m_collageHeight = 0;
        pixelFormat = 0;
        m_bMediaDBEnabled = true;

    }

    int getPixelFormat() {
        return pixelFormat;
    }

    /**
     * Every value other than RGB_565, including null, is stored as 1.
     */
    void setPixelFormat(Collage.PixelFormat format) {
        if (format == Collage.PixelFormat.RGB_565) {
            pixelFormat = 0;
        } else {
            pixelFormat = 1;
        }
    }

}
