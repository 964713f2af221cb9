/*
 * Stand-in for the game's native library (libgame.so): the JNI natives the Java side declares.
 * Each prints what it received and logs the same line through android.util.Log.i("game", line).
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *line)
{
	printf("%s\n", line);
	fflush(stdout);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "game");
	jstring msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* UTF-8 of a Java string, "null" for null; release with release_chars */
static const char *get_chars(JNIEnv *env, jstring s)
{
	return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release_chars(JNIEnv *env, jstring s, const char *chars)
{
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_com_elravo_lgengine_FacebookHelper_nativeAuthSucceeded(JNIEnv *env, jclass cls)
{
	report(env, "nativeAuthSucceeded");
}

JNIEXPORT void JNICALL Java_com_elravo_lgengine_FacebookHelper_nativeAuthFailed(JNIEnv *env, jclass cls)
{
	report(env, "nativeAuthFailed");
}

JNIEXPORT void JNICALL Java_com_elravo_lgengine_FacebookHelper_gotFBData(JNIEnv *env, jclass cls,
		jstring name, jstring socialId)
{
	const char *n = get_chars(env, name);
	const char *id = get_chars(env, socialId);
	char line[1024];
	snprintf(line, sizeof line, "gotFBData name=%s socialId=%s", n, id);
	release_chars(env, socialId, id);
	release_chars(env, name, n);
	report(env, line);
}

JNIEXPORT void JNICALL Java_com_elravo_warpstormandroid_integrations_FunzayObserver_onNativeUserReward(JNIEnv *env,
		jclass cls, jstring currency, jint amount)
{
	const char *c = get_chars(env, currency);
	char line[512];
	snprintf(line, sizeof line, "onNativeUserReward currency=%s amount=%d", c, (int) amount);
	release_chars(env, currency, c);
	report(env, line);
}
