/*
 * Stands in for libjdetect, the on-device detection library behind com.obvoza.detection.Analyzer.
 * The matching is done by Debian's libyara: updateYaraRules compiles a rules text (or a rules
 * file) into rule set 0 (manifest rules) or 1 (dex rules) and keeps the compiled rules in the work
 * directory; an Analyzer scans the file it was created for. An APK (zip) has its
 * AndroidManifest.xml scanned with the manifest rules and its classes*.dex with the dex rules;
 * any other file is scanned whole with both sets. Each matching rule's identifier is added to the
 * Set the caller passes and appended, comma-separated, to its StringBuilder.
 */
#include <jni.h>
#include <yara.h>
#include <zlib.h>

#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define RULE_SETS 2

static const char *RULES_FILE_NAMES[RULE_SETS] = { "manifest.yarc", "dex.yarc" };

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static YR_RULES *g_rules[RULE_SETS];
static char g_work_dir[PATH_MAX];

/* Android log priorities, as NativeLogger.log reads them. */
enum { LOG_INFO = 4, LOG_WARN = 5, LOG_ERROR = 6 };

static void native_log(JNIEnv *env, int level, const char *msg)
{
	jclass logger = (*env)->FindClass(env, "com/obvoza/detection/NativeLogger");
	if (logger == NULL) {
		(*env)->ExceptionClear(env);
		fprintf(stderr, "jdetect: %s\n", msg);
		return;
	}
	jmethodID log = (*env)->GetStaticMethodID(env, logger, "log", "(ILjava/lang/String;)V");
	if (log != NULL) {
		jstring text = (*env)->NewStringUTF(env, msg);
		(*env)->CallStaticVoidMethod(env, logger, log, (jint) level, text);
		(*env)->DeleteLocalRef(env, text);
	}
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, logger);
}

static void rules_file_path(int type, char *out, size_t size)
{
	snprintf(out, size, "%s%s%s", g_work_dir,
			(g_work_dir[0] && g_work_dir[strlen(g_work_dir) - 1] != '/') ? "/" : "", RULES_FILE_NAMES[type]);
}

/* Rules compiled by an earlier process are read back from the work directory. */
static void load_saved_rules(void)
{
	char path[PATH_MAX];
	for (int type = 0; type < RULE_SETS; type++) {
		if (g_rules[type] != NULL || g_work_dir[0] == '\0')
			continue;
		rules_file_path(type, path, sizeof(path));
		if (access(path, R_OK) == 0 && yr_rules_load(path, &g_rules[type]) != ERROR_SUCCESS)
			g_rules[type] = NULL;
	}
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void) vm;
	(void) reserved;
	if (yr_initialize() != ERROR_SUCCESS)
		return JNI_ERR;
	return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL JNI_OnUnload(JavaVM *vm, void *reserved)
{
	(void) vm;
	(void) reserved;
	for (int type = 0; type < RULE_SETS; type++) {
		if (g_rules[type] != NULL)
			yr_rules_destroy(g_rules[type]);
		g_rules[type] = NULL;
	}
	yr_finalize();
}

JNIEXPORT void JNICALL Java_com_obvoza_detection_Analyzer_workDir(JNIEnv *env, jclass clazz, jstring dir)
{
	(void) clazz;
	const char *path = dir ? (*env)->GetStringUTFChars(env, dir, NULL) : NULL;
	pthread_mutex_lock(&g_lock);
	snprintf(g_work_dir, sizeof(g_work_dir), "%s", path ? path : "");
	pthread_mutex_unlock(&g_lock);
	if (path)
		(*env)->ReleaseStringUTFChars(env, dir, path);
}

static void compiler_message(int error_level, const char *file_name, int line_number, const YR_RULE *rule,
		const char *message, void *user_data)
{
	(void) rule;
	JNIEnv *env = (JNIEnv *) user_data;
	char text[1024];
	snprintf(text, sizeof(text), "yara %s at %s:%d: %s", error_level == YARA_ERROR_LEVEL_ERROR ? "error" : "warning",
			file_name ? file_name : "rules", line_number, message);
	native_log(env, error_level == YARA_ERROR_LEVEL_ERROR ? LOG_ERROR : LOG_WARN, text);
}

/*
 * rules is the rules text; a value that names a readable file is compiled from that file instead.
 * The compiled set replaces the previous one of that type only when it compiles without errors.
 */
JNIEXPORT jboolean JNICALL Java_com_obvoza_detection_Analyzer_updateYaraRules(JNIEnv *env, jclass clazz, jint type,
		jstring rules)
{
	(void) clazz;
	if (type < 0 || type >= RULE_SETS || rules == NULL)
		return JNI_FALSE;

	const char *text = (*env)->GetStringUTFChars(env, rules, NULL);
	YR_COMPILER *compiler = NULL;
	YR_RULES *compiled = NULL;
	int errors = 1;

	if (yr_compiler_create(&compiler) == ERROR_SUCCESS) {
		yr_compiler_set_callback(compiler, compiler_message, env);
		struct stat st;
		FILE *file = NULL;
		if (strchr(text, '\n') == NULL && stat(text, &st) == 0 && S_ISREG(st.st_mode))
			file = fopen(text, "r");
		if (file != NULL) {
			errors = yr_compiler_add_file(compiler, file, NULL, text);
			fclose(file);
		} else {
			errors = yr_compiler_add_string(compiler, text, NULL);
		}
		if (errors == 0 && yr_compiler_get_rules(compiler, &compiled) != ERROR_SUCCESS)
			errors = 1;
		yr_compiler_destroy(compiler);
	}
	(*env)->ReleaseStringUTFChars(env, rules, text);

	if (errors != 0 || compiled == NULL)
		return JNI_FALSE;

	pthread_mutex_lock(&g_lock);
	if (g_rules[type] != NULL)
		yr_rules_destroy(g_rules[type]);
	g_rules[type] = compiled;
	if (g_work_dir[0] != '\0') {
		char path[PATH_MAX];
		rules_file_path(type, path, sizeof(path));
		if (yr_rules_save(compiled, path) != ERROR_SUCCESS)
			native_log(env, LOG_WARN, "could not save compiled rules to the work directory");
	}
	pthread_mutex_unlock(&g_lock);
	return JNI_TRUE;
}

/* The handle holds the path of the file to analyze. */
JNIEXPORT jlong JNICALL Java_com_obvoza_detection_Analyzer_init(JNIEnv *env, jobject self, jstring path)
{
	(void) self;
	if (path == NULL)
		return 0;
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, path, chars);
	return (jlong) (intptr_t) copy;
}

JNIEXPORT void JNICALL Java_com_obvoza_detection_Analyzer_destroy(JNIEnv *env, jobject self, jlong handle)
{
	(void) env;
	(void) self;
	free((void *) (intptr_t) handle);
}

struct scan_target {
	JNIEnv *env;
	jobject found;
	jobject report;
	jmethodID set_add;
	jmethodID sb_append;
	jmethodID sb_length;
	int matches;
};

static int scan_callback(YR_SCAN_CONTEXT *context, int message, void *message_data, void *user_data)
{
	(void) context;
	if (message != CALLBACK_MSG_RULE_MATCHING)
		return CALLBACK_CONTINUE;

	struct scan_target *target = (struct scan_target *) user_data;
	JNIEnv *env = target->env;
	const YR_RULE *rule = (const YR_RULE *) message_data;
	jstring name = (*env)->NewStringUTF(env, rule->identifier);

	if (target->found != NULL)
		(*env)->CallBooleanMethod(env, target->found, target->set_add, name);
	if (target->report != NULL) {
		if ((*env)->CallIntMethod(env, target->report, target->sb_length) > 0) {
			jstring comma = (*env)->NewStringUTF(env, ",");
			jobject ret = (*env)->CallObjectMethod(env, target->report, target->sb_append, comma);
			(*env)->DeleteLocalRef(env, ret);
			(*env)->DeleteLocalRef(env, comma);
		}
		jobject ret = (*env)->CallObjectMethod(env, target->report, target->sb_append, name);
		(*env)->DeleteLocalRef(env, ret);
	}
	(*env)->DeleteLocalRef(env, name);
	target->matches++;
	return (*env)->ExceptionCheck(env) ? CALLBACK_ABORT : CALLBACK_CONTINUE;
}

static unsigned read16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static unsigned long read32(const unsigned char *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned long) p[3] << 24); }

static unsigned char *read_file(const char *path, size_t *size)
{
	FILE *file = fopen(path, "rb");
	if (file == NULL)
		return NULL;
	unsigned char *data = NULL;
	if (fseek(file, 0, SEEK_END) == 0) {
		long length = ftell(file);
		if (length >= 0 && fseek(file, 0, SEEK_SET) == 0) {
			data = malloc(length > 0 ? (size_t) length : 1);
			if (data != NULL && fread(data, 1, (size_t) length, file) != (size_t) length) {
				free(data);
				data = NULL;
			}
			*size = (size_t) length;
		}
	}
	fclose(file);
	return data;
}

/* Returns the uncompressed bytes of one stored or deflated zip entry, or NULL. */
static unsigned char *zip_entry(const unsigned char *zip, size_t zip_size, const unsigned char *central, size_t *size)
{
	unsigned method = read16(central + 10);
	unsigned long compressed = read32(central + 20);
	unsigned long plain = read32(central + 24);
	unsigned long local = read32(central + 42);
	if (local + 30 > zip_size || read32(zip + local) != 0x04034b50UL)
		return NULL;
	unsigned long data = local + 30 + read16(zip + local + 26) + read16(zip + local + 28);
	if (data + compressed > zip_size)
		return NULL;

	unsigned char *out = malloc(plain > 0 ? plain : 1);
	if (out == NULL)
		return NULL;
	if (method == 0 && compressed == plain) {
		memcpy(out, zip + data, plain);
	} else if (method == 8) {
		z_stream stream;
		memset(&stream, 0, sizeof(stream));
		stream.next_in = (Bytef *) (zip + data);
		stream.avail_in = (uInt) compressed;
		stream.next_out = out;
		stream.avail_out = (uInt) plain;
		int ok = inflateInit2(&stream, -MAX_WBITS) == Z_OK;
		if (ok) {
			ok = inflate(&stream, Z_FINISH) == Z_STREAM_END && stream.total_out == plain;
			inflateEnd(&stream);
		}
		if (!ok) {
			free(out);
			return NULL;
		}
	} else {
		free(out);
		return NULL;
	}
	*size = plain;
	return out;
}

static int is_dex_name(const char *name, size_t length)
{
	return length >= 11 && strncmp(name, "classes", 7) == 0 && strncmp(name + length - 4, ".dex", 4) == 0
			&& memchr(name, '/', length) == NULL;
}

/* Scans the manifest and dex entries of a zip; returns 0 when the zip could not be read. */
static int scan_zip(const unsigned char *zip, size_t size, struct scan_target *target)
{
	if (size < 22)
		return 0;
	size_t end = size - 22;
	size_t stop = size > 22 + 65535 ? size - 22 - 65535 : 0;
	while (read32(zip + end) != 0x06054b50UL) {
		if (end == stop)
			return 0;
		end--;
	}
	unsigned entries = read16(zip + end + 10);
	unsigned long offset = read32(zip + end + 16);

	for (unsigned i = 0; i < entries; i++) {
		if (offset + 46 > size || read32(zip + offset) != 0x02014b50UL)
			return 0;
		const unsigned char *central = zip + offset;
		const char *name = (const char *) central + 46;
		size_t name_length = read16(central + 28);
		if (offset + 46 + name_length > size)
			return 0;

		int type = -1;
		if (name_length == 19 && strncmp(name, "AndroidManifest.xml", 19) == 0)
			type = 0;
		else if (is_dex_name(name, name_length))
			type = 1;
		if (type >= 0 && g_rules[type] != NULL) {
			size_t entry_size = 0;
			unsigned char *entry = zip_entry(zip, size, central, &entry_size);
			if (entry != NULL) {
				yr_rules_scan_mem(g_rules[type], entry, entry_size, 0, scan_callback, target, 0);
				free(entry);
			}
		}
		offset += 46 + name_length + read16(central + 30) + read16(central + 32);
	}
	return 1;
}

/*
 * Adds the identifier of each matching rule to found and appends it to report. Returns false when
 * no rules are loaded or the file cannot be read.
 */
JNIEXPORT jboolean JNICALL Java_com_obvoza_detection_Analyzer_run(JNIEnv *env, jobject self, jlong handle, jobject found,
		jobject report)
{
	(void) self;
	const char *path = (const char *) (intptr_t) handle;
	if (path == NULL)
		return JNI_FALSE;

	struct scan_target target;
	memset(&target, 0, sizeof(target));
	target.env = env;
	target.found = found;
	target.report = report;
	jclass set_class = (*env)->FindClass(env, "java/util/Set");
	jclass sb_class = (*env)->FindClass(env, "java/lang/StringBuilder");
	target.set_add = (*env)->GetMethodID(env, set_class, "add", "(Ljava/lang/Object;)Z");
	target.sb_append = (*env)->GetMethodID(env, sb_class, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
	target.sb_length = (*env)->GetMethodID(env, sb_class, "length", "()I");

	size_t size = 0;
	unsigned char *data = read_file(path, &size);
	if (data == NULL) {
		native_log(env, LOG_WARN, "could not read the file to analyze");
		return JNI_FALSE;
	}

	jboolean result = JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	load_saved_rules();
	if (g_rules[0] != NULL || g_rules[1] != NULL) {
		if (size >= 4 && read32(data) == 0x04034b50UL) {
			result = scan_zip(data, size, &target) ? JNI_TRUE : JNI_FALSE;
		} else {
			for (int type = 0; type < RULE_SETS; type++) {
				if (g_rules[type] != NULL)
					yr_rules_scan_mem(g_rules[type], data, size, 0, scan_callback, &target, 0);
			}
			result = JNI_TRUE;
		}
	} else {
		native_log(env, LOG_ERROR, "no rules loaded");
	}
	pthread_mutex_unlock(&g_lock);
	free(data);
	return (*env)->ExceptionCheck(env) ? JNI_FALSE : result;
}
