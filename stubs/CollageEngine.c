/*
 * Stand-in for the native collage engine (libCollageEngine) that siso.AutoCollage.AutoCollageEngineLib
 * loads; the real engine is not in the repository. It lays the images out in a plain grid of cells
 * that fills the collage, draws each image centre-cropped into its cell (nearest neighbour), and
 * lets a cell's crop be moved, widened or narrowed, two cells be swapped and a cell's image be
 * replaced. Results go back through the Java callbacks that Collage expects: a Savedbuffer with
 * the pixels, an ImageROIInfo with the layout, then AndroidApiCalls.response(2). DumpROI appends
 * the layout to the end of a saved collage file; LoadCollage reads it back from there.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SESSIONS 64
#define MAX_CELLS 6
#define MARKER "\nCOLLAGE-LAYOUT 1\n"
#define RESPONSE_DONE 2

typedef struct {
    int x, y, w, h;                 /* the cell in the collage */
    int cropX, cropY, cropW, cropH; /* the part of the image drawn into it */
    int imgW, imgH, key;
    unsigned char *pixels;          /* imgW * imgH pixels of the session's bytes per pixel */
    char path[1024];
} Cell;

typedef struct {
    int used, width, height, bpp, count;
    jobject api;                    /* global reference to the last AndroidApiCalls handed in */
    Cell cells[MAX_CELLS];
} Session;

static Session sessions[MAX_SESSIONS];

static Session *session_for(int handle) {
    if (handle < 1 || handle > MAX_SESSIONS || !sessions[handle - 1].used) return NULL;
    return &sessions[handle - 1];
}

static void free_session(JNIEnv *env, Session *s) {
    for (int i = 0; i < MAX_CELLS; i++) free(s->cells[i].pixels);
    if (s->api) (*env)->DeleteGlobalRef(env, s->api);
    memset(s, 0, sizeof(*s));
}

static int new_session(JNIEnv *env, jobject api) {
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (!sessions[i].used) {
            memset(&sessions[i], 0, sizeof(Session));
            sessions[i].used = 1;
            if (api) sessions[i].api = (*env)->NewGlobalRef(env, api);
            return i + 1;
        }
    }
    return 0;
}

static void set_api(JNIEnv *env, Session *s, jobject api) {
    if (!api) return;
    if (s->api) (*env)->DeleteGlobalRef(env, s->api);
    s->api = (*env)->NewGlobalRef(env, api);
}

static void respond(JNIEnv *env, jobject api, int code) {
    jclass c = (*env)->GetObjectClass(env, api);
    (*env)->CallBooleanMethod(env, api, (*env)->GetMethodID(env, c, "response", "(I)Z"), code);
}

/* Splits the collage into n cells: lanes along the longer side, each lane split across. */
static void layout(Session *s) {
    int n = s->count, lanes = 1;
    while (lanes * lanes < n) lanes++;
    int portrait = s->height > s->width, done = 0;
    for (int l = 0; l < lanes; l++) {
        int inLane = n / lanes + (l < n % lanes ? 1 : 0);
        for (int k = 0; k < inLane; k++) {
            Cell *c = &s->cells[done++];
            int a0 = l * (portrait ? s->height : s->width) / lanes;
            int a1 = (l + 1) * (portrait ? s->height : s->width) / lanes;
            int b0 = k * (portrait ? s->width : s->height) / inLane;
            int b1 = (k + 1) * (portrait ? s->width : s->height) / inLane;
            if (portrait) { c->x = b0; c->w = b1 - b0; c->y = a0; c->h = a1 - a0; }
            else { c->x = a0; c->w = a1 - a0; c->y = b0; c->h = b1 - b0; }
        }
    }
}

/* The largest window of the cell's shape, centred in the image. */
static void centre_crop(Cell *c) {
    if ((long) c->imgW * c->h > (long) c->imgH * c->w) {
        c->cropH = c->imgH;
        c->cropW = (int) ((long) c->imgH * c->w / c->h);
    } else {
        c->cropW = c->imgW;
        c->cropH = (int) ((long) c->imgW * c->h / c->w);
    }
    if (c->cropW < 1) c->cropW = 1;
    if (c->cropH < 1) c->cropH = 1;
    c->cropX = (c->imgW - c->cropW) / 2;
    c->cropY = (c->imgH - c->cropH) / 2;
}

static void keep_inside(Cell *c) {
    if (c->cropX > c->imgW - c->cropW) c->cropX = c->imgW - c->cropW;
    if (c->cropY > c->imgH - c->cropH) c->cropY = c->imgH - c->cropH;
    if (c->cropX < 0) c->cropX = 0;
    if (c->cropY < 0) c->cropY = 0;
}

/* Copies the pixels of the image that api.DecodeFile hands out for path into the cell. */
static int fetch_image(JNIEnv *env, jobject api, Session *s, Cell *c, const char *path) {
    jclass apiClass = (*env)->GetObjectClass(env, api);
    jmethodID decode = (*env)->GetMethodID(env, apiClass, "DecodeFile", "(Ljava/lang/String;)Lsiso/AutoCollage/NativeBuffer;");
    jstring jpath = (*env)->NewStringUTF(env, path);
    jobject nb = (*env)->CallObjectMethod(env, api, decode, jpath);
    (*env)->DeleteLocalRef(env, jpath);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return 0; }
    if (!nb) return 0;
    jclass nbClass = (*env)->GetObjectClass(env, nb);
    int w = (*env)->GetIntField(env, nb, (*env)->GetFieldID(env, nbClass, "bufWidth", "I"));
    int h = (*env)->GetIntField(env, nb, (*env)->GetFieldID(env, nbClass, "bufHeight", "I"));
    int key = (*env)->GetIntField(env, nb, (*env)->GetFieldID(env, nbClass, "bufferKey", "I"));
    jobject buf = (*env)->CallObjectMethod(env, nb, (*env)->GetMethodID(env, nbClass, "GetBuffer", "()Ljava/nio/ByteBuffer;"));
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return 0; }
    unsigned char *src = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    jlong capacity = buf ? (*env)->GetDirectBufferCapacity(env, buf) : 0;
    if (!src || w <= 0 || h <= 0 || capacity < (jlong) w * h * s->bpp) return 0;
    free(c->pixels);
    c->pixels = malloc((size_t) w * h * s->bpp);
    if (!c->pixels) return 0;
    int srcBpp = (int) (capacity / ((jlong) w * h));
    for (long p = 0; p < (long) w * h; p++) memcpy(c->pixels + p * s->bpp, src + p * srcBpp, s->bpp);
    c->imgW = w;
    c->imgH = h;
    c->key = key;
    snprintf(c->path, sizeof(c->path), "%s", path);
    return 1;
}

static jobject new_object(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass c = (*env)->FindClass(env, name);
    va_list args;
    va_start(args, sig);
    jobject o = (*env)->NewObjectV(env, c, (*env)->GetMethodID(env, c, "<init>", sig), args);
    va_end(args);
    return o;
}

/* Hands the layout over as an ImageROIInfo. */
static void hand_over_layout(JNIEnv *env, jobject api, Session *s) {
    jobject info = new_object(env, "siso/AutoCollage/ImageROIInfo", "(I)V", s->count);
    jclass ic = (*env)->GetObjectClass(env, info);
    jmethodID setData = (*env)->GetMethodID(env, ic, "SetData", "(Ljava/lang/String;IIIIIIIIII)V");
    for (int i = 0; i < s->count; i++) {
        Cell *c = &s->cells[i];
        jstring p = (*env)->NewStringUTF(env, c->path);
        (*env)->CallVoidMethod(env, info, setData, p, c->x, c->y, c->w, c->h, c->imgW, c->imgH, 0, 0, i, c->key);
        (*env)->DeleteLocalRef(env, p);
    }
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, ic, "Add",
            "(Lsiso/AutoCollage/AndroidApiCalls;Lsiso/AutoCollage/ImageROIInfo;)V"), api, info);
}

/* Draws every cell into a new Savedbuffer, hands it and the layout over, and responds. */
static int draw_and_hand_over(JNIEnv *env, jobject api, Session *s) {
    jobject saved = new_object(env, "siso/AutoCollage/Savedbuffer", "(III)V", s->width, s->height, s->bpp);
    jclass sc = (*env)->GetObjectClass(env, saved);
    jobject buf = (*env)->CallObjectMethod(env, saved, (*env)->GetMethodID(env, sc, "GetBuffer", "()Ljava/nio/ByteBuffer;"));
    unsigned char *dst = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    if (!dst) return 0;
    memset(dst, 0, (size_t) s->width * s->height * s->bpp);
    for (int i = 0; i < s->count; i++) {
        Cell *c = &s->cells[i];
        if (!c->pixels) continue;
        for (int y = 0; y < c->h; y++) {
            int sy = c->cropY + (int) ((long) y * c->cropH / c->h);
            unsigned char *row = dst + ((size_t) (c->y + y) * s->width + c->x) * s->bpp;
            for (int x = 0; x < c->w; x++) {
                int sx = c->cropX + (int) ((long) x * c->cropW / c->w);
                memcpy(row + (size_t) x * s->bpp, c->pixels + ((size_t) sy * c->imgW + sx) * s->bpp, s->bpp);
            }
        }
    }
    (*env)->CallVoidMethod(env, saved, (*env)->GetMethodID(env, sc, "Add",
            "(Lsiso/AutoCollage/AndroidApiCalls;Lsiso/AutoCollage/Savedbuffer;)V"), api, saved);
    hand_over_layout(env, api, s);
    respond(env, api, RESPONSE_DONE);
    return 1;
}

JNIEXPORT jint JNICALL Java_siso_AutoCollage_AutoCollageEngineLib_test(JNIEnv *env, jclass cls, jobjectArray files) {
    return 0;
}

JNIEXPORT void JNICALL Java_siso_AutoCollage_AutoCollageEngineLib_Cancel(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL Java_siso_AutoCollage_AutoCollageEngineLib_CreateCollage(JNIEnv *env, jclass cls,
        jobject api, jobject config, jobjectArray files, jint deviceType, jintArray angles) {
    int n = files ? (*env)->GetArrayLength(env, files) : 0;
    if (n < 1 || n > MAX_CELLS) return 0;
    jclass cc = (*env)->GetObjectClass(env, config);
    int width = (*env)->GetIntField(env, config, (*env)->GetFieldID(env, cc, "m_collageWidth", "I"));
    int height = (*env)->GetIntField(env, config, (*env)->GetFieldID(env, cc, "m_collageHeight", "I"));
    int format = (*env)->CallIntMethod(env, config, (*env)->GetMethodID(env, cc, "getPixelFormat", "()I"));
    if (width <= 0 || height <= 0) return 0;
    int handle = new_session(env, api);
    if (!handle) return 0;
    Session *s = session_for(handle);
    s->width = width;
    s->height = height;
    s->bpp = format == 0 ? 2 : 4;
    s->count = n;
    layout(s);
    for (int i = 0; i < n; i++) {
        jstring jpath = (*env)->GetObjectArrayElement(env, files, i);
        const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
        int ok = fetch_image(env, api, s, &s->cells[i], path);
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        if (!ok) { free_session(env, s); return 0; }
        centre_crop(&s->cells[i]);
    }
    if (!draw_and_hand_over(env, api, s)) { free_session(env, s); return 0; }
    return handle;
}

JNIEXPORT jint JNICALL Java_siso_AutoCollage_AutoCollageEngineLib_DoDeInit(JNIEnv *env, jclass cls, jint handle) {
    Session *s = session_for(handle);
    if (!s) return 0;
    jobject api = s->api ? (*env)->NewLocalRef(env, s->api) : NULL;
    free_session(env, s);
    if (api) respond(env, api, RESPONSE_DONE);
    return 1;
}

JNIEXPORT jint JNICALL Java_siso_AutoCollage_AutoCollageEngineLib_SwapROI(JNIEnv *env, jclass cls,
        jint handle, jobject api, jint i, jint j) {
    Session *s = session_for(handle);
    if (!s || i < 0 || j < 0 || i >= s->count || j >= s->count) return 0;
    set_api(env, s, api);
    Cell *a = &s->cells[i], *b = &s->cells[j], t = *a;
    memcpy(a->path, b->path, sizeof(a->path));
    a->imgW = b->imgW; a->imgH = b->imgH; a->key = b->key; a->pixels = b->pixels;
    memcpy(b->path, t.path, sizeof(b->path));
    b->imgW = t.imgW; b->imgH = t.imgH; b->key = t.key; b->pixels = t.pixels;
    centre_crop(a);
    centre_crop(b);
    return draw_and_hand_over(env, api, s);
}

JNIEXPORT jint JNICALL Java_siso_AutoCollage_AutoCollageEngineLib_TranslateRoiAndRecreateCollage(JNIEnv *env, jclass cls,
        jint handle, jobject api, jint i, jint dx, jint dy) {
    Session *s = session_for(handle);
    if (!s || i < 0 || i >= s->count) return 0;
    set_api(env, s, api);
    s->cells[i].cropX += dx;
    s->cells[i].cropY += dy;
    keep_inside(&s->cells[i]);
    return draw_and_hand_over(env, api, s);
}

JNIEXPORT jint JNICALL Java_siso_AutoCollage_AutoCollageEngineLib_ResizeRoiAndRecreateCollage(JNIEnv *env, jclass cls,
        jint handle, jobject api, jint i, jint step) {
    Session *s = session_for(handle);
    if (!s || i < 0 || i >= s->count) return 0;
    set_api(env, s, api);
    Cell *c = &s->cells[i];
    double f = step > 0 ? 1.1 : 0.9;
    int w = (int) (c->cropW * f), h = (int) (c->cropH * f);
    if (w > c->imgW || h > c->imgH) {
        double fit = (double) c->imgW / w < (double) c->imgH / h ? (double) c->imgW / w : (double) c->imgH / h;
        w = (int) (w * fit);
        h = (int) (h * fit);
    }
    if (w >= 8 && h >= 8) {
        c->cropX += (c->cropW - w) / 2;
        c->cropY += (c->cropH - h) / 2;
        c->cropW = w;
        c->cropH = h;
        keep_inside(c);
    }
    return draw_and_hand_over(env, api, s);
}

JNIEXPORT jint JNICALL Java_siso_AutoCollage_AutoCollageEngineLib_ReplaceROI(JNIEnv *env, jclass cls,
        jint handle, jobject api, jint i, jstring jpath) {
    Session *s = session_for(handle);
    if (!s || i < 0 || i >= s->count || !jpath) return 0;
    set_api(env, s, api);
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int ok = fetch_image(env, api, s, &s->cells[i], path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!ok) return 0;
    centre_crop(&s->cells[i]);
    return draw_and_hand_over(env, api, s);
}

JNIEXPORT jint JNICALL Java_siso_AutoCollage_AutoCollageEngineLib_DumpROI(JNIEnv *env, jclass cls, jint handle, jstring jfile) {
    Session *s = session_for(handle);
    if (!s || !jfile || !s->api) return 0;
    const char *name = (*env)->GetStringUTFChars(env, jfile, NULL);
    FILE *f = fopen(name, "ab");
    (*env)->ReleaseStringUTFChars(env, jfile, name);
    if (!f) return 0;
    fprintf(f, "%s%d %d %d\n", MARKER, s->width, s->height, s->count);
    for (int i = 0; i < s->count; i++) {
        Cell *c = &s->cells[i];
        fprintf(f, "%d %d %d %d %d %d %d %d %d %d %s\n", c->x, c->y, c->w, c->h,
                c->cropX, c->cropY, c->cropW, c->cropH, c->imgW, c->imgH, c->path);
    }
    fclose(f);
    respond(env, s->api, RESPONSE_DONE);
    return 1;
}

/* Reads the layout that DumpROI appended to file into a new session; 0 when it holds none. */
static int read_layout(JNIEnv *env, jobject api, jstring jfile) {
    if (!jfile) return 0;
    const char *name = (*env)->GetStringUTFChars(env, jfile, NULL);
    FILE *f = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, jfile, name);
    if (!f) return 0;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *data = malloc(size + 1);
    if (!data || fread(data, 1, size, f) != (size_t) size) { fclose(f); free(data); return 0; }
    fclose(f);
    data[size] = 0;
    char *found = NULL;
    size_t markerLen = strlen(MARKER);
    for (long p = size - (long) markerLen; p >= 0 && !found; p--) {
        if (memcmp(data + p, MARKER, markerLen) == 0) found = data + p + markerLen;
    }
    int handle = 0, w, h, n, used;
    if (found && sscanf(found, "%d %d %d\n%n", &w, &h, &n, &used) == 3 && n >= 1 && n <= MAX_CELLS
            && w > 0 && h > 0 && (handle = new_session(env, api))) {
        Session *s = session_for(handle);
        s->width = w; s->height = h; s->count = n; s->bpp = 4;
        char *line = found + used;
        for (int i = 0; i < n; i++) {
            Cell *c = &s->cells[i];
            int consumed = 0;
            char *end = line ? strchr(line, '\n') : NULL;
            if (!end || sscanf(line, "%d %d %d %d %d %d %d %d %d %d %n", &c->x, &c->y, &c->w, &c->h,
                    &c->cropX, &c->cropY, &c->cropW, &c->cropH, &c->imgW, &c->imgH, &consumed) != 10
                    || consumed == 0 || line + consumed > end) {
                free_session(env, s);
                handle = 0;
                break;
            }
            snprintf(c->path, sizeof(c->path), "%.*s", (int) (end - line - consumed), line + consumed);
            line = end + 1;
        }
    }
    free(data);
    if (handle) {
        hand_over_layout(env, api, session_for(handle));
        respond(env, api, RESPONSE_DONE);
    }
    return handle;
}

JNIEXPORT jint JNICALL Java_siso_AutoCollage_AutoCollageEngineLib_LoadCollage(JNIEnv *env, jclass cls, jobject api, jstring file) {
    return read_layout(env, api, file);
}

JNIEXPORT jint JNICALL Java_siso_AutoCollage_AutoCollageEngineLib_LoadCollageROI(JNIEnv *env, jclass cls, jobject api, jstring file) {
    return read_layout(env, api, file);
}

JNIEXPORT jint JNICALL Java_siso_AutoCollage_AutoCollageEngineLib_DecodeImages(JNIEnv *env, jclass cls, jint handle, jobject api) {
    Session *s = session_for(handle);
    if (!s) return 0;
    set_api(env, s, api);
    for (int i = 0; i < s->count; i++) {
        Cell *c = &s->cells[i];
        int cropX = c->cropX, cropY = c->cropY, cropW = c->cropW, cropH = c->cropH, w = c->imgW, h = c->imgH;
        char path[sizeof(c->path)];
        snprintf(path, sizeof(path), "%s", c->path);
        if (!fetch_image(env, api, s, c, path)) return 0;
        if (c->imgW == w && c->imgH == h) {
            c->cropX = cropX; c->cropY = cropY; c->cropW = cropW; c->cropH = cropH;
            keep_inside(c);
        } else {
            centre_crop(c);
        }
    }
    return draw_and_hand_over(env, api, s) ? handle : 0;
}
