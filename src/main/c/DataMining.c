/*
 * Native side of DataMining.Native: walks the signature tree that SignatureStore.ParseTreeBytes()
 * writes over one 512 byte sector of a direct ByteBuffer.
 *
 * Tree bytes, big endian: nodes with their children before them, then the root's offset (4 bytes).
 * Node: result (1 byte, CompareActionResult's ordinal), then
 *   Continue:         position (4), size (4), data (size bytes), OnSuccess offset (4), OnFail offset (4)
 *   FinishedFound:    signature id (4)
 *   FinishedNotFound: nothing
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define CONTINUE 0
#define FINISHED_FOUND 1

static unsigned char *__Tree;
static jint __TreeSize;

static const unsigned char *__Buffer;
static jlong __Capacity;

static jint ReadInt(const unsigned char *bytes)
{
	return (jint)((unsigned int)bytes[0] << 24 | (unsigned int)bytes[1] << 16 | (unsigned int)bytes[2] << 8 | bytes[3]);
}

JNIEXPORT void JNICALL Java_DataMining_Native_Initialize(JNIEnv *env, jclass nativeClass, jbyteArray signatureTree)
{
	jint size = (*env)->GetArrayLength(env, signatureTree);
	unsigned char *tree = malloc(size);

	(*env)->GetByteArrayRegion(env, signatureTree, 0, size, (jbyte *)tree);

	free(__Tree);
	__Tree = tree;
	__TreeSize = size;
}

JNIEXPORT jint JNICALL Java_DataMining_Native_MatchSignature(JNIEnv *env, jclass nativeClass, jobject buffer, jint offset)
{
	const unsigned char *node;

	if (buffer != NULL)
	{
		__Buffer = (*env)->GetDirectBufferAddress(env, buffer);
		__Capacity = __Buffer == NULL ? 0 : (*env)->GetDirectBufferCapacity(env, buffer);
	}

	node = __Tree + ReadInt(__Tree + __TreeSize - 4);

	while (node[0] == CONTINUE)
	{
		jlong start = (jlong)offset + ReadInt(node + 1);
		jint size = ReadInt(node + 5);
		const unsigned char *data = node + 9;
		int equal = start + size <= __Capacity && memcmp(__Buffer + start, data, size) == 0;

		node = __Tree + ReadInt(data + size + (equal ? 0 : 4));
	}

	return node[0] == FINISHED_FOUND ? ReadInt(node + 1) : -1;
}
