/*
 * Holds a direct pixel buffer sized from width, height and bytes per pixel, and records an
 * allocation failure as a flag instead of throwing. Add installs a given instance as the collage's
 * collage buffer.
 */
package siso.AutoCollage;

import java.nio.ByteBuffer;

class Savedbuffer {
    private int width;
    private int height;
    private ByteBuffer pbuf;
    private boolean hasOOMErr;

    Savedbuffer(int width, int height, int pixel_format) {
        this.hasOOMErr = false;
        this.width = width;
        this.height = height;
        // pixel_format is used as bytes per pixel here, e.g. 100 × 50 × 4 gives 20000 bytes.
        int size = this.width * this.height * pixel_format;
        try {
            this.pbuf = ByteBuffer.allocateDirect(size);
        } catch (OutOfMemoryError e) {
            // pbuf stays null in this case, and isOOMErr reports 1 from then on.
            this.hasOOMErr = true;
        }
    }

    void CleanBuffer() {
        this.pbuf = null;
    }

    void Add(AndroidApiCalls contxt, Savedbuffer savedbuffer) {
        if (contxt != null && contxt.collage != null) {
            contxt.collage.m_CollageBuffer = null;
            contxt.collage.m_CollageBuffer = savedbuffer;
        }
    }

    int GetWidth() {
        return this.width;
    }

    int GetHeight() {
        return this.height;
    }

    ByteBuffer GetBuffer() {
        return this.pbuf;
    }

    int isOOMErr() {
        return this.hasOOMErr ? 1 : 0;
    }
}
