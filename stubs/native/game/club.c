/* Stand-in for the game engine's side of the club account: Helper's external funs, each counting the calls it hears. */
#include <jni.h>
#include <string.h>

static const char *names[] = {"onInitDCClub", "onDominiClubInfoUpdatedInternal", "sendLocalBallanceCallback",
                              "addResCallback", "subResCallback"};
static int heard[5];

#define CLUB_CALLBACK(index, name) \
    JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_Helper_00024staticFields_##name(JNIEnv *env, jobject companion) { \
        heard[index]++; \
    }

CLUB_CALLBACK(0, onInitDCClub)
CLUB_CALLBACK(1, onDominiClubInfoUpdatedInternal)
CLUB_CALLBACK(2, sendLocalBallanceCallback)
CLUB_CALLBACK(3, addResCallback)
CLUB_CALLBACK(4, subResCallback)

/* ClubEngineLog.heard(name): how many times the engine stand-in has heard the named callback. */
JNIEXPORT jint JNICALL Java_com_quanevo_dominiclub_ClubEngineLog_heard(JNIEnv *env, jclass cls, jstring name) {
    const char *wanted = (*env)->GetStringUTFChars(env, name, NULL);
    int count = -1;
    for (int i = 0; i < 5; i++) {
        if (strcmp(names[i], wanted) == 0) {
            count = heard[i];
        }
    }
    (*env)->ReleaseStringUTFChars(env, name, wanted);
    return count;
}
