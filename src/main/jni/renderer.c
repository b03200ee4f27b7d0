/*
 * The native ball renderer of com.zenvifen.micropool.Renderer. Pixels are premultiplied RGBA
 * bytes, as Bitmap.copyPixelsToBuffer gives them and as GL_RGBA takes them.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

static int sBallRadius;
static int sBallBitmapSize;
static int sBitmapSize;
static unsigned char *sBallImages = NULL;

/* Keeps a copy of every ball image (ballBitmapSize^2 pixels each, in ball type order) and the sizes. */
JNIEXPORT void JNICALL Java_com_zenvifen_micropool_Renderer_initJniRendering(JNIEnv *env, jobject thiz,
        jint ballRadius, jint ballBitmapSize, jint bitmapSize, jintArray buffer)
{
    jsize length = (*env)->GetArrayLength(env, buffer);

    free(sBallImages);
    sBallImages = malloc((size_t) length * 4);
    (*env)->GetIntArrayRegion(env, buffer, 0, length, (jint *) sBallImages);
    sBallRadius = ballRadius;
    sBallBitmapSize = ballBitmapSize;
    sBitmapSize = bitmapSize;
}

/*
 * Draws the ball seen from above into buffer (bitmapSize^2 pixels): a disc of ballRadius in the
 * middle, transparent around it. Each pixel is a point on the sphere, turned by mat (rows) and read
 * from the ball's image at the turned (x, y). offset, the ball's place from the table centre, moves
 * the light; faded makes every pixel half transparent.
 */
JNIEXPORT jint JNICALL Java_com_zenvifen_micropool_Renderer_renderBall(JNIEnv *env, jobject thiz,
        jint ballType, jintArray buffer, jdoubleArray mat, jdoubleArray offset, jboolean faded)
{
    jdouble m[9], o[3];
    double r = sBallRadius, center = sBitmapSize / 2.0, imageRadius = sBallBitmapSize / 2.0;
    double alpha = faded ? 0.5 : 1.0;
    /* Turned points are read one pixel inside the image's rim: truncated from the rim itself, they
     * can land on a pixel beyond it, on the image's transparent corners. */
    double reach = imageRadius - 1.0;
    const unsigned char *image = sBallImages + (size_t) ballType * sBallBitmapSize * sBallBitmapSize * 4;
    jint *pixels;
    int x, y;

    (*env)->GetDoubleArrayRegion(env, mat, 0, 9, m);
    (*env)->GetDoubleArrayRegion(env, offset, 0, 3, o);

    /* The light shines from above the table centre, so it falls on a ball from the centre's side. */
    double lx = -o[0] / r, ly = -o[1] / r, lz = 1.0;
    double lLength = sqrt(lx * lx + ly * ly + lz * lz);
    lx /= lLength; ly /= lLength; lz /= lLength;

    pixels = (*env)->GetIntArrayElements(env, buffer, NULL);
    for (y = 0; y < sBitmapSize; y++) {
        for (x = 0; x < sBitmapSize; x++) {
            unsigned char *p = (unsigned char *) (pixels + y * sBitmapSize + x);
            /* y grows upward on the sphere, downward in the pixels */
            double px = (x + 0.5 - center) / r, py = (center - y - 0.5) / r;
            double d2 = px * px + py * py;
            if (d2 > 1.0) {
                memset(p, 0, 4);
                continue;
            }
            double pz = sqrt(1.0 - d2);
            double tx = m[0] * px + m[1] * py + m[2] * pz;
            double ty = m[3] * px + m[4] * py + m[5] * pz;
            int ix = (int) (imageRadius + tx * reach), iy = (int) (imageRadius - ty * reach);
            if (ix < 0) ix = 0; else if (ix >= sBallBitmapSize) ix = sBallBitmapSize - 1;
            if (iy < 0) iy = 0; else if (iy >= sBallBitmapSize) iy = sBallBitmapSize - 1;
            const unsigned char *s = image + ((size_t) iy * sBallBitmapSize + ix) * 4;
            double light = px * lx + py * ly + pz * lz;
            double shade = (0.55 + 0.45 * (light > 0.0 ? light : 0.0)) * alpha;
            p[0] = (unsigned char) (s[0] * shade + 0.5);
            p[1] = (unsigned char) (s[1] * shade + 0.5);
            p[2] = (unsigned char) (s[2] * shade + 0.5);
            p[3] = (unsigned char) (s[3] * alpha + 0.5);
        }
    }
    (*env)->ReleaseIntArrayElements(env, buffer, pixels, 0);
    return 0;
}
