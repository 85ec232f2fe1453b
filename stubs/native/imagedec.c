/* Stand-in for the box vendor's native libimagedec (not to be had): only the functions HttpImageDecoder calls
 * through DecodeUtil. A handle names one picture on an HTTP server; decoding fetches it and hands the bytes to
 * Android's BitmapFactory.decodeByteArray with the caller's options. */
#define _GNU_SOURCE
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_HANDLES 1024

struct image {
    char host[256];
    char port[12];
    char path[2048];
    volatile int fd;
};

static struct image *images[MAX_HANDLES];

static struct image *lookup(jint handle) {
    return handle > 0 && handle <= MAX_HANDLES ? images[handle - 1] : NULL;
}

JNIEXPORT jint JNICALL Java_com_selnelor_dlna_util_imagedecode_DecodeUtil_HI_1ImageDeocde_1CreateHandle(
        JNIEnv *env, jclass cls, jstring host, jint port, jstring url) {
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (images[i] == NULL) {
            struct image *image = calloc(1, sizeof(struct image));
            if (image == NULL) return 0;
            const char *h = (*env)->GetStringUTFChars(env, host, NULL);
            const char *u = (*env)->GetStringUTFChars(env, url, NULL);
            snprintf(image->host, sizeof image->host, "%s", h);
            snprintf(image->port, sizeof image->port, "%d", port > 0 ? port : 80);
            snprintf(image->path, sizeof image->path, "%s", *u ? u : "/");
            (*env)->ReleaseStringUTFChars(env, host, h);
            (*env)->ReleaseStringUTFChars(env, url, u);
            image->fd = -1;
            images[i] = image;
            return i + 1;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selnelor_dlna_util_imagedecode_DecodeUtil_HI_1ImageDeocde_1DestroyHandle(
        JNIEnv *env, jclass cls, jint handle) {
    struct image *image = lookup(handle);
    if (image == NULL) return -1;
    images[handle - 1] = NULL;
    free(image);
    return 0;
}

JNIEXPORT jbyte JNICALL Java_com_selnelor_dlna_util_imagedecode_DecodeUtil_HI_1ImageDeocde_1Interrupt(
        JNIEnv *env, jclass cls, jint handle) {
    struct image *image = lookup(handle);
    if (image == NULL) return -1;
    if (image->fd >= 0) shutdown(image->fd, SHUT_RDWR);
    return 0;
}

/* GET the picture; returns the whole response (its length in *size), or NULL. */
static char *fetch(struct image *image, size_t *size) {
    struct addrinfo hints = {0}, *addr;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(image->host, image->port, &hints, &addr) != 0) return NULL;
    int fd = socket(addr->ai_family, addr->ai_socktype, addr->ai_protocol);
    if (fd < 0 || connect(fd, addr->ai_addr, addr->ai_addrlen) != 0) {
        if (fd >= 0) close(fd);
        freeaddrinfo(addr);
        return NULL;
    }
    freeaddrinfo(addr);
    image->fd = fd;
    char request[2600];
    int n = snprintf(request, sizeof request, "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", image->path, image->host);
    char *data = NULL;
    size_t length = 0, capacity = 0;
    if (write(fd, request, n) == n) {
        for (;;) {
            if (capacity - length < 65536) {
                char *grown = realloc(data, capacity += 65536 * 4);
                if (grown == NULL) break;
                data = grown;
            }
            ssize_t got = read(fd, data + length, capacity - length);
            if (got <= 0) break;
            length += got;
        }
    }
    image->fd = -1;
    close(fd);
    *size = length;
    return data;
}

JNIEXPORT jobject JNICALL Java_com_selnelor_dlna_util_imagedecode_DecodeUtil_HI_1Decode_1HTTP_1Image(
        JNIEnv *env, jclass cls, jint handle, jint length, jobject options) {
    /* length: the caller passes its format here; BitmapFactory finds the format itself. */
    struct image *image = lookup(handle);
    if (image == NULL) return NULL;
    size_t size = 0;
    char *response = fetch(image, &size);
    if (response == NULL) return NULL;
    char *body = size > 12 && strncmp(response + 9, "200", 3) == 0 ? memmem(response, size, "\r\n\r\n", 4) : NULL;
    jobject bitmap = NULL;
    if (body != NULL) {
        body += 4;
        jsize count = (jsize) (response + size - body);
        jbyteArray bytes = (*env)->NewByteArray(env, count);
        if (bytes != NULL) {
            (*env)->SetByteArrayRegion(env, bytes, 0, count, (const jbyte *) body);
            jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
            jmethodID decode = (*env)->GetStaticMethodID(env, factory, "decodeByteArray",
                    "([BIILandroid/graphics/BitmapFactory$Options;)Landroid/graphics/Bitmap;");
            bitmap = (*env)->CallStaticObjectMethod(env, factory, decode, bytes, 0, count, options);
        }
    }
    free(response);
    return bitmap;
}
