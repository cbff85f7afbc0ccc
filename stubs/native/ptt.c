/*
 * Stand-in for the native library "ptt" (the vendor's audio/jitter library is not rebuilt here),
 * written from its Java callers in com.allador.ptt (UdpConn, AudioProcess and their threads).
 * No codec: a packet is one raw 320-byte PCM frame (20 ms at 8 kHz, 16 bit).
 *
 *   send: JitterPush2Send (record thread) -> send queue -> JitterPopSend (UDP send thread)
 *   recv: JitterPush2Recv (UDP receive thread) -> jitter queue -> JitterCheckRecvPkts (decode
 *         thread) -> playout queue -> JitterPopRecv (track thread)
 *
 * One state for the process, guarded by one mutex. Each queue holds SLOTS frames; a push into a
 * full queue drops its oldest frame. The three consumers wait at most one frame time (20 ms) for
 * data, so their Java loops do not spin and an empty playout yields one silent frame per 20 ms.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <time.h>

#define FRAME 320
#define SLOTS 64
#define WAIT_MS 20

typedef struct {
	unsigned char buf[SLOTS][FRAME];
	int head, count;
} queue;

static queue sendq, jitterq, playq;
static int para[16];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t arrived = PTHREAD_COND_INITIALIZER;

/* Callers hold lock. */
static void put(queue *q, const unsigned char *frame)
{
	if (q->count == SLOTS) {
		q->head = (q->head + 1) % SLOTS;
		q->count--;
	}
	memcpy(q->buf[(q->head + q->count) % SLOTS], frame, FRAME);
	q->count++;
	pthread_cond_broadcast(&arrived);
}

static int take(queue *q, unsigned char *frame)
{
	if (q->count == 0)
		return 0;
	memcpy(frame, q->buf[q->head], FRAME);
	q->head = (q->head + 1) % SLOTS;
	q->count--;
	return FRAME;
}

static void await(queue *q)
{
	struct timespec t;

	clock_gettime(CLOCK_REALTIME, &t);
	t.tv_nsec += WAIT_MS * 1000000L;
	if (t.tv_nsec >= 1000000000L) {
		t.tv_sec++;
		t.tv_nsec -= 1000000000L;
	}
	while (q->count == 0 && pthread_cond_timedwait(&arrived, &lock, &t) == 0)
		;
}

static jint reset(void)
{
	pthread_mutex_lock(&lock);
	sendq.count = jitterq.count = playq.count = 0;
	pthread_mutex_unlock(&lock);
	return 1;
}

/* Stores a parameter; 1 when the case number is known (0..15), else 0. */
JNIEXPORT jint JNICALL Java_com_allador_ptt_AudioProcess_PttSetParaValue(JNIEnv *env, jobject self,
		jint which, jint value)
{
	if (which < 0 || which >= (jint) (sizeof(para) / sizeof(para[0])))
		return 0;
	pthread_mutex_lock(&lock);
	para[which] = value;
	pthread_mutex_unlock(&lock);
	return 1;
}

/* Empties all queues; 1 (success, as AudioProcess.startRecord/startPlay require). */
JNIEXPORT jint JNICALL Java_com_allador_ptt_AudioProcess_VoIPInit(JNIEnv *env, jobject self)
{
	return reset();
}

/* Empties all queues; 1. */
JNIEXPORT jint JNICALL Java_com_allador_ptt_AudioProcess_VoIPDeInit(JNIEnv *env, jobject self)
{
	return reset();
}

/* Queues the first 320 bytes of a recorded frame for sending: 320, or -1 if shorter. */
JNIEXPORT jint JNICALL Java_com_allador_ptt_AudioProcess_JitterPush2Send(JNIEnv *env, jobject self,
		jbyteArray pcm)
{
	unsigned char frame[FRAME];

	if ((*env)->GetArrayLength(env, pcm) < FRAME)
		return -1;
	(*env)->GetByteArrayRegion(env, pcm, 0, FRAME, (jbyte *) frame);
	pthread_mutex_lock(&lock);
	put(&sendq, frame);
	pthread_mutex_unlock(&lock);
	return FRAME;
}

/* Fills pkt with the next packet to send: its length (320), 0 when none came within 20 ms,
 * -1 if pkt is shorter than a packet. */
JNIEXPORT jint JNICALL Java_com_allador_ptt_UdpConn_JitterPopSend(JNIEnv *env, jobject self,
		jbyteArray pkt)
{
	unsigned char frame[FRAME];
	int n;

	if ((*env)->GetArrayLength(env, pkt) < FRAME)
		return -1;
	pthread_mutex_lock(&lock);
	await(&sendq);
	n = take(&sendq, frame);
	pthread_mutex_unlock(&lock);
	if (n > 0)
		(*env)->SetByteArrayRegion(env, pkt, 0, n, (const jbyte *) frame);
	return n;
}

/* Puts a received packet (type 0, audio) into the jitter queue, zero-padded to a frame: its
 * length, or -1 if empty or longer than a frame. */
JNIEXPORT jint JNICALL Java_com_allador_ptt_UdpConn_JitterPush2Recv(JNIEnv *env, jobject self,
		jbyteArray pkt, jbyte type)
{
	unsigned char frame[FRAME] = { 0 };
	jsize len = (*env)->GetArrayLength(env, pkt);

	if (len <= 0 || len > FRAME)
		return -1;
	(*env)->GetByteArrayRegion(env, pkt, 0, len, (jbyte *) frame);
	pthread_mutex_lock(&lock);
	put(&jitterq, frame);
	pthread_mutex_unlock(&lock);
	return len;
}

/* Moves the packets waiting in the jitter queue (waiting up to 20 ms for one) to the playout
 * queue: the number moved. */
JNIEXPORT jint JNICALL Java_com_allador_ptt_AudioProcess_JitterCheckRecvPkts(JNIEnv *env, jobject self)
{
	unsigned char frame[FRAME];
	int moved = 0;

	pthread_mutex_lock(&lock);
	await(&jitterq);
	while (take(&jitterq, frame)) {
		put(&playq, frame);
		moved++;
	}
	pthread_mutex_unlock(&lock);
	return moved;
}

/* Fills pcm with the next frame to play: 320 when a received frame was played, 0 when none came
 * within 20 ms (pcm then holds a silent frame), -1 if pcm is shorter than a frame. */
JNIEXPORT jint JNICALL Java_com_allador_ptt_AudioProcess_JitterPopRecv(JNIEnv *env, jobject self,
		jbyteArray pcm)
{
	unsigned char frame[FRAME] = { 0 };
	int n;

	if ((*env)->GetArrayLength(env, pcm) < FRAME)
		return -1;
	pthread_mutex_lock(&lock);
	await(&playq);
	n = take(&playq, frame);
	pthread_mutex_unlock(&lock);
	(*env)->SetByteArrayRegion(env, pcm, 0, FRAME, (const jbyte *) frame);
	return n;
}
