/*
 * Stand-in for libdbm_jni, the product's native DB engine behind com.melvaza.icm.dbm.IndexedDB
 * and EnumerationDB. Plain C over JNI; what it keeps:
 *
 * - A database is one file, <dbName>.db, under dbPath, or under $DB_HOME when dbPath is null or
 *   empty. The whole file is read at open and written back after every change. `obscured` is
 *   ignored: records are stored as plain text.
 * - open: MUST_EXIST fails on a missing file, MUST_NOT_EXIST on an existing one, CREATE_OR_EXIST
 *   creates it when missing; each failure raises a DBException.
 * - Records are XML strings numbered in insertion order. Record 0 holds the database's XML type
 *   (given at open) and record 1 its key tag and index definitions; user records start at 2 and
 *   size() counts all slots, so records 2 .. size()-1 are every user record (the range that
 *   PersitentCacheManager's manual root scan walks). A deleted record leaves an empty slot.
 * - The key tag names the element whose text is a record's key; get(key) and, for an index with
 *   no tags, queryByKey and queryKeys use it.
 * - An index (0 .. numIndices-1) is fed by one or more tags, each with a type: WHOLE (the text),
 *   RT_TRUNCATE (any prefix of the text), WORDS (any word of the text) or ID (the record number).
 *   Indexes are computed from the records at query time. queryTerms combines the words of the
 *   query with CB_UNION (any word), CB_INTERSECT (every word) or CB_EXACT (the whole text);
 *   words compare without case, and RT_TRUNCATE tags also match word prefixes.
 * - Query results are EnumerationDB handles holding copies of the matched records (or keys).
 * Handles are small ints into fixed tables; 0 is never a valid handle.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <strings.h>

enum { WHOLE, RT_TRUNCATE, WORDS, ID };
enum { MUST_EXIST, MUST_NOT_EXIST, CREATE_OR_EXIST };
enum { CB_UNION = 1, CB_INTERSECT, CB_EXACT };
#define MAX_HANDLES 256
#define MAX_KEYS 64

typedef struct { int which, type; char *tag; } IndexKey;

typedef struct {
    int used, open;
    char *path, *type, *keyTag;
    int numIndices, nkeys;
    IndexKey keys[MAX_KEYS];
    int nrecs;           /* user records; slot numbers are offset by 2 */
    char **recs;
} DB;

typedef struct { int used, pos, n; char **items; } Enum;

static DB dbs[MAX_HANDLES];
static Enum enums[MAX_HANDLES];

static char *dup(const char *s) { return s ? strdup(s) : NULL; }

static void throwDB(JNIEnv *env, const char *msg, const char *arg) {
    char buf[1024];
    snprintf(buf, sizeof buf, msg, arg ? arg : "");
    (*env)->ThrowNew(env, (*env)->FindClass(env, "com/melvaza/icm/dbm/DBException"), buf);
}

static char *jstr(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static DB *getDB(JNIEnv *env, jint h, int mustBeOpen) {
    if (h <= 0 || h >= MAX_HANDLES || !dbs[h].used) { throwDB(env, "Invalid database handle", NULL); return NULL; }
    if (mustBeOpen && !dbs[h].open) { throwDB(env, "Database '%s' is not open", dbs[h].path); return NULL; }
    return &dbs[h];
}

/* ---- the file ------------------------------------------------------------------------- */

static void putField(FILE *f, const char *name, const char *s) {
    if (!s) { fprintf(f, "%s -1\n", name); return; }
    fprintf(f, "%s %zu\n", name, strlen(s));
    fwrite(s, 1, strlen(s), f);
    fputc('\n', f);
}

static int getField(FILE *f, const char *name, char **out) {
    char word[32];
    long n;
    if (fscanf(f, "%31s %ld", word, &n) != 2 || strcmp(word, name) != 0 || fgetc(f) != '\n') return 0;
    if (n < 0) { *out = NULL; return 1; }
    *out = malloc(n + 1);
    if (fread(*out, 1, n, f) != (size_t) n) return 0;
    (*out)[n] = 0;
    return fgetc(f) == '\n';
}

static int save(DB *db) {
    FILE *f = fopen(db->path, "wb");
    if (!f) return 0;
    fprintf(f, "dbm_jni 1\nindices %d %d\n", db->numIndices, db->nkeys);
    for (int i = 0; i < db->nkeys; i++) {
        fprintf(f, "%d %d ", db->keys[i].which, db->keys[i].type);
        putField(f, "tag", db->keys[i].tag);
    }
    putField(f, "type", db->type);
    putField(f, "keytag", db->keyTag);
    fprintf(f, "records %d\n", db->nrecs);
    for (int i = 0; i < db->nrecs; i++) putField(f, "rec", db->recs[i]);
    return fclose(f) == 0;
}

static int load(DB *db) {
    FILE *f = fopen(db->path, "rb");
    if (!f) return 0;
    int ok = fscanf(f, "dbm_jni 1 indices %d %d", &db->numIndices, &db->nkeys) == 2 && db->nkeys <= MAX_KEYS;
    for (int i = 0; ok && i < db->nkeys; i++)
        ok = fscanf(f, "%d %d ", &db->keys[i].which, &db->keys[i].type) == 2 && getField(f, "tag", &db->keys[i].tag);
    ok = ok && getField(f, "type", &db->type) && getField(f, "keytag", &db->keyTag)
         && fscanf(f, " records %d", &db->nrecs) == 1 && fgetc(f) == '\n';
    if (ok) db->recs = calloc(db->nrecs + 1, sizeof(char *));
    for (int i = 0; ok && i < db->nrecs; i++) ok = getField(f, "rec", &db->recs[i]);
    fclose(f);
    return ok;
}

static void clear(DB *db) {
    for (int i = 0; i < db->nkeys; i++) free(db->keys[i].tag);
    for (int i = 0; i < db->nrecs; i++) free(db->recs[i]);
    free(db->recs); free(db->type); free(db->keyTag);
    db->recs = NULL; db->type = db->keyTag = NULL;
    db->nrecs = db->nkeys = 0; db->numIndices = 1;
}

/* ---- XML text of a tag ---------------------------------------------------------------- */

/* The text of the n-th <tag> element of xml (inner tags dropped, entities resolved), or NULL. */
static char *tagText(const char *xml, const char *tag, int n) {
    size_t tl = strlen(tag);
    const char *p = xml;
    while ((p = strchr(p, '<')) != NULL) {
        p++;
        if (strncmp(p, tag, tl) != 0 || (p[tl] != '>' && p[tl] != ' ' && p[tl] != '/')) continue;
        const char *gt = strchr(p, '>');
        if (!gt) return NULL;
        if (n-- > 0) continue;
        if (gt[-1] == '/') return strdup("");
        const char *start = gt + 1, *end = start;
        int depth = 1;
        while (depth > 0 && (end = strchr(end, '<')) != NULL) {
            if (end[1] == '/' && strncmp(end + 2, tag, tl) == 0 && end[2 + tl] == '>') depth--;
            else if (strncmp(end + 1, tag, tl) == 0 && (end[1 + tl] == '>' || end[1 + tl] == ' ')) depth++;
            if (depth > 0) end++;
        }
        if (!end) return NULL;
        char *out = malloc(end - start + 1), *o = out;
        for (const char *s = start; s < end; s++) {
            if (*s == '<') { while (s < end && *s != '>') s++; continue; }
            if (*s == '&') {
                static const char *ents[][2] = { {"&amp;", "&"}, {"&lt;", "<"}, {"&gt;", ">"}, {"&quot;", "\""} };
                int k;
                for (k = 0; k < 4 && strncmp(s, ents[k][0], strlen(ents[k][0])) != 0; k++) ;
                if (k < 4) { *o++ = ents[k][1][0]; s += strlen(ents[k][0]) - 1; continue; }
            }
            *o++ = *s;
        }
        *o = 0;
        return out;
    }
    return NULL;
}

static char *trim(char *s) {
    while (isspace((unsigned char) *s)) s++;
    char *e = s + strlen(s);
    while (e > s && isspace((unsigned char) e[-1])) *--e = 0;
    return s;
}

/* Splits s into lower-case words (letters, digits and bytes above 127); returns the count. */
static int words(const char *s, char ***out) {
    int n = 0, cap = 8;
    char **w = malloc(cap * sizeof(char *));
    while (*s) {
        while (*s && !(isalnum((unsigned char) *s) || (unsigned char) *s > 127)) s++;
        const char *b = s;
        while (*s && (isalnum((unsigned char) *s) || (unsigned char) *s > 127)) s++;
        if (s > b) {
            if (n == cap) w = realloc(w, (cap *= 2) * sizeof(char *));
            w[n] = strndup(b, s - b);
            for (char *c = w[n]; *c; c++) *c = tolower((unsigned char) *c);
            n++;
        }
    }
    *out = w;
    return n;
}

static void freeWords(char **w, int n) { for (int i = 0; i < n; i++) free(w[i]); free(w); }

/* ---- query results -------------------------------------------------------------------- */

static int newEnum(JNIEnv *env) {
    for (int h = 1; h < MAX_HANDLES; h++)
        if (!enums[h].used) {
            enums[h].used = 1; enums[h].pos = enums[h].n = 0;
            enums[h].items = NULL;
            return h;
        }
    throwDB(env, "Too many open results", NULL);
    return 0;
}

static void addItem(int h, const char *s) {
    enums[h].items = realloc(enums[h].items, (enums[h].n + 1) * sizeof(char *));
    enums[h].items[enums[h].n++] = strdup(s);
}

/* Does the record at slot i match key through the index key k (or the key tag when k is NULL)? */
static int matches(DB *db, int i, IndexKey *k, const char *key) {
    char num[16], *text;
    int hit = 0;
    if (k && k->type == ID) { snprintf(num, sizeof num, "%d", i + 2); return strcmp(num, key) == 0; }
    const char *tag = k ? k->tag : db->keyTag;
    if (!tag) return 0;
    for (int n = 0; !hit && (text = tagText(db->recs[i], tag, n)) != NULL; n++) {
        char *t = trim(text);
        if (!k || k->type == WHOLE) hit = strcmp(t, key) == 0;
        else if (k->type == RT_TRUNCATE) hit = *key && strncmp(t, key, strlen(key)) == 0;
        else {
            char **w; int nw = words(t, &w);
            for (int j = 0; j < nw && !hit; j++) hit = strcasecmp(w[j], key) == 0;
            freeWords(w, nw);
        }
        free(text);
    }
    return hit;
}

static int indexKeys(DB *db, int which, IndexKey **out) {
    int n = 0;
    for (int i = 0; i < db->nkeys; i++) if (db->keys[i].which == which) out[n++] = &db->keys[i];
    return n;
}

/* ---- IndexedDB ------------------------------------------------------------------------ */

JNIEXPORT jint JNICALL Java_com_melvaza_icm_dbm_IndexedDB_initializePeer(JNIEnv *env, jobject o, jstring name, jboolean obscured, jstring path) {
    char *dir = jstr(env, path), *n = jstr(env, name);
    if (!dir || !*dir) { free(dir); dir = dup(getenv("DB_HOME")); }
    if (!dir) { free(n); throwDB(env, "DB_HOME is not set and no database path was given", NULL); return 0; }
    for (int h = 1; h < MAX_HANDLES; h++)
        if (!dbs[h].used) {
            DB *db = &dbs[h];
            memset(db, 0, sizeof *db);
            db->used = 1; db->numIndices = 1;
            db->path = malloc(strlen(dir) + strlen(n) + 5);
            sprintf(db->path, "%s/%s.db", dir, n);
            free(dir); free(n);
            return h;
        }
    free(dir); free(n);
    throwDB(env, "Too many open databases", NULL);
    return 0;
}

JNIEXPORT void JNICALL Java_com_melvaza_icm_dbm_IndexedDB_open(JNIEnv *env, jobject o, jint h, jint status, jstring xml) {
    DB *db = getDB(env, h, 0);
    if (!db) return;
    FILE *f = fopen(db->path, "rb");
    int exists = f != NULL;
    if (f) fclose(f);
    if (status == MUST_EXIST && !exists) { throwDB(env, "Database '%s' does not exist", db->path); return; }
    if (status == MUST_NOT_EXIST && exists) { throwDB(env, "Database '%s' already exists", db->path); return; }
    clear(db);
    if (exists) {
        if (!load(db)) { clear(db); throwDB(env, "Database '%s' is corrupt", db->path); return; }
    } else {
        db->type = jstr(env, xml);
        if (!save(db)) { throwDB(env, "Cannot create database '%s'", db->path); return; }
    }
    db->open = 1;
}

static void store(JNIEnv *env, DB *db) {
    if (!save(db)) throwDB(env, "Cannot write database '%s'", db->path);
}

static void addRecord(JNIEnv *env, jint h, char *xml) {
    DB *db = getDB(env, h, 1);
    if (!db) { free(xml); return; }
    db->recs = realloc(db->recs, (db->nrecs + 1) * sizeof(char *));
    db->recs[db->nrecs++] = xml;
    store(env, db);
}

JNIEXPORT void JNICALL Java_com_melvaza_icm_dbm_IndexedDB_add(JNIEnv *env, jobject o, jint h, jstring xml, jint addToIndex) {
    addRecord(env, h, jstr(env, xml));
}

JNIEXPORT void JNICALL Java_com_melvaza_icm_dbm_IndexedDB_addBytes(JNIEnv *env, jobject o, jint h, jbyteArray bytes, jint addToIndex) {
    jsize n = (*env)->GetArrayLength(env, bytes);
    char *xml = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) xml);
    xml[n] = 0;
    addRecord(env, h, xml);
}

JNIEXPORT void JNICALL Java_com_melvaza_icm_dbm_IndexedDB_remove(JNIEnv *env, jobject o, jint h) {
    DB *db = getDB(env, h, 0);
    if (!db) return;
    clear(db);
    remove(db->path);
    db->open = 0;
}

JNIEXPORT void JNICALL Java_com_melvaza_icm_dbm_IndexedDB_dispose(JNIEnv *env, jobject o, jint h) {
    if (h <= 0 || h >= MAX_HANDLES || !dbs[h].used) return;
    clear(&dbs[h]);
    free(dbs[h].path);
    dbs[h].used = 0;
}

JNIEXPORT void JNICALL Java_com_melvaza_icm_dbm_IndexedDB_addIndexKey(JNIEnv *env, jobject o, jint h, jstring tag, jint type, jint which) {
    DB *db = getDB(env, h, 1);
    if (!db) return;
    if (type < WHOLE || type > ID) { throwDB(env, "Unknown index type", NULL); return; }
    if (which < 0 || which >= db->numIndices) { throwDB(env, "No such index", NULL); return; }
    if (db->nkeys == MAX_KEYS) { throwDB(env, "Too many index keys", NULL); return; }
    IndexKey *k = &db->keys[db->nkeys++];
    k->tag = jstr(env, tag); k->type = type; k->which = which;
    store(env, db);
}

JNIEXPORT void JNICALL Java_com_melvaza_icm_dbm_IndexedDB_setNumIndices(JNIEnv *env, jobject o, jint h, jint n) {
    DB *db = getDB(env, h, 1);
    if (!db) return;
    if (n < 1) { throwDB(env, "A database has at least one index", NULL); return; }
    db->numIndices = n;
    store(env, db);
}

JNIEXPORT void JNICALL Java_com_melvaza_icm_dbm_IndexedDB_setKeyTag(JNIEnv *env, jobject o, jint h, jstring tag) {
    DB *db = getDB(env, h, 1);
    if (!db) return;
    free(db->keyTag);
    db->keyTag = jstr(env, tag);
    store(env, db);
}

JNIEXPORT jstring JNICALL Java_com_melvaza_icm_dbm_IndexedDB_getKeyTag(JNIEnv *env, jobject o, jint h) {
    DB *db = getDB(env, h, 1);
    return db && db->keyTag ? (*env)->NewStringUTF(env, db->keyTag) : NULL;
}

JNIEXPORT jint JNICALL Java_com_melvaza_icm_dbm_IndexedDB_size(JNIEnv *env, jobject o, jint h) {
    DB *db = getDB(env, h, 1);
    return db ? db->nrecs + 2 : 0;
}

JNIEXPORT jboolean JNICALL Java_com_melvaza_icm_dbm_IndexedDB_del(JNIEnv *env, jobject o, jint h, jint recno) {
    DB *db = getDB(env, h, 1);
    if (!db || recno < 2 || recno >= db->nrecs + 2 || !db->recs[recno - 2]) return JNI_FALSE;
    free(db->recs[recno - 2]);
    db->recs[recno - 2] = NULL;
    store(env, db);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_melvaza_icm_dbm_IndexedDB_get__II(JNIEnv *env, jobject o, jint h, jint recno) {
    DB *db = getDB(env, h, 1);
    if (!db || recno < 0 || recno >= db->nrecs + 2) return NULL;
    if (recno == 0) return db->type ? (*env)->NewStringUTF(env, db->type) : NULL;
    if (recno == 1) {
        char *def = malloc(64 + (db->keyTag ? strlen(db->keyTag) : 0));
        sprintf(def, "<dbIndex><keyTag>%s</keyTag><numIndices>%d</numIndices></dbIndex>", db->keyTag ? db->keyTag : "", db->numIndices);
        jstring r = (*env)->NewStringUTF(env, def);
        free(def);
        return r;
    }
    return db->recs[recno - 2] ? (*env)->NewStringUTF(env, db->recs[recno - 2]) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_melvaza_icm_dbm_IndexedDB_get__ILjava_lang_String_2(JNIEnv *env, jobject o, jint h, jstring key) {
    DB *db = getDB(env, h, 1);
    if (!db) return NULL;
    char *k = jstr(env, key);
    jstring r = NULL;
    for (int i = 0; i < db->nrecs && !r; i++)
        if (db->recs[i] && matches(db, i, NULL, k)) r = (*env)->NewStringUTF(env, db->recs[i]);
    free(k);
    return r;
}

JNIEXPORT jint JNICALL Java_com_melvaza_icm_dbm_IndexedDB_elements(JNIEnv *env, jobject o, jint h) {
    DB *db = getDB(env, h, 1);
    int e = db ? newEnum(env) : 0;
    for (int i = 0; e && i < db->nrecs; i++) if (db->recs[i]) addItem(e, db->recs[i]);
    return e;
}

JNIEXPORT jint JNICALL Java_com_melvaza_icm_dbm_IndexedDB_queryByKey(JNIEnv *env, jobject o, jint h, jstring key, jint which) {
    DB *db = getDB(env, h, 1);
    if (!db) return 0;
    IndexKey *ks[MAX_KEYS];
    int nk = indexKeys(db, which, ks), e = newEnum(env);
    char *k = jstr(env, key);
    for (int i = 0; e && i < db->nrecs; i++) {
        int hit = 0;
        if (!db->recs[i]) continue;
        if (nk == 0) hit = matches(db, i, NULL, k);
        for (int j = 0; j < nk && !hit; j++) hit = matches(db, i, ks[j], k);
        if (hit) addItem(e, db->recs[i]);
    }
    free(k);
    return e;
}

JNIEXPORT jint JNICALL Java_com_melvaza_icm_dbm_IndexedDB_queryKeys(JNIEnv *env, jobject o, jint h, jint which) {
    DB *db = getDB(env, h, 1);
    if (!db) return 0;
    IndexKey *ks[MAX_KEYS];
    int nk = indexKeys(db, which, ks), e = newEnum(env);
    for (int i = 0; e && i < db->nrecs; i++) {
        if (!db->recs[i]) continue;
        for (int j = 0; j < (nk ? nk : 1); j++) {
            const char *tag = nk ? ks[j]->tag : db->keyTag;
            char *text, num[16];
            if (nk && ks[j]->type == ID) { snprintf(num, sizeof num, "%d", i + 2); addItem(e, num); continue; }
            for (int n = 0; tag && (text = tagText(db->recs[i], tag, n)) != NULL; n++) {
                char **w; int nw = 0;
                if (nk && ks[j]->type == WORDS) nw = words(text, &w);
                else addItem(e, trim(text));
                for (int m = 0; m < nw; m++) addItem(e, w[m]);
                if (nw) freeWords(w, nw);
                free(text);
            }
        }
    }
    /* distinct keys, first occurrence kept */
    for (int a = 0; a < enums[e].n; a++)
        for (int b = a + 1; b < enums[e].n; b++)
            if (strcmp(enums[e].items[a], enums[e].items[b]) == 0) {
                free(enums[e].items[b]);
                enums[e].items[b--] = enums[e].items[--enums[e].n];
            }
    return e;
}

JNIEXPORT jint JNICALL Java_com_melvaza_icm_dbm_IndexedDB_queryTerms(JNIEnv *env, jobject o, jint h, jstring terms, jint mode, jint which) {
    DB *db = getDB(env, h, 1);
    if (!db) return 0;
    if (mode != CB_UNION && mode != CB_INTERSECT && mode != CB_EXACT) { throwDB(env, "Unknown query mode", NULL); return 0; }
    IndexKey *ks[MAX_KEYS], keyTag = { 0, WORDS, db->keyTag };
    int nk = indexKeys(db, which, ks), e = newEnum(env);
    if (nk == 0 && db->keyTag) ks[nk++] = &keyTag;
    char *q = jstr(env, terms), **qw;
    int nq = words(q, &qw);
    char *whole = trim(q);
    for (int i = 0; e && i < db->nrecs; i++) {
        if (!db->recs[i]) continue;
        int hits = 0, exact = 0;
        char *seen = calloc(nq + 1, 1);
        for (int j = 0; j < nk; j++) {
            char *text;
            for (int n = 0; (text = tagText(db->recs[i], ks[j]->tag, n)) != NULL; n++) {
                char **w; int nw = words(text, &w);
                if (strcasecmp(trim(text), whole) == 0) exact = 1;
                for (int a = 0; a < nq; a++)
                    for (int b = 0; b < nw && !seen[a]; b++)
                        if (ks[j]->type == RT_TRUNCATE ? strncmp(w[b], qw[a], strlen(qw[a])) == 0 : strcmp(w[b], qw[a]) == 0)
                            seen[a] = 1;
                freeWords(w, nw);
                free(text);
            }
        }
        for (int a = 0; a < nq; a++) hits += seen[a];
        free(seen);
        if (mode == CB_EXACT ? exact : mode == CB_INTERSECT ? nq > 0 && hits == nq : hits > 0) addItem(e, db->recs[i]);
    }
    freeWords(qw, nq);
    free(q);
    return e;
}

/* ---- EnumerationDB -------------------------------------------------------------------- */

static Enum *getEnum(jint h) {
    return h > 0 && h < MAX_HANDLES && enums[h].used ? &enums[h] : NULL;
}

JNIEXPORT jboolean JNICALL Java_com_melvaza_icm_dbm_EnumerationDB_hasMoreElements(JNIEnv *env, jobject o, jint h) {
    Enum *e = getEnum(h);
    return e && e->pos < e->n;
}

JNIEXPORT jstring JNICALL Java_com_melvaza_icm_dbm_EnumerationDB_nextString(JNIEnv *env, jobject o, jint h) {
    Enum *e = getEnum(h);
    return e && e->pos < e->n ? (*env)->NewStringUTF(env, e->items[e->pos++]) : NULL;
}

JNIEXPORT void JNICALL Java_com_melvaza_icm_dbm_EnumerationDB_dispose(JNIEnv *env, jobject o, jint h) {
    Enum *e = getEnum(h);
    if (!e) return;
    for (int i = 0; i < e->n; i++) free(e->items[i]);
    free(e->items);
    e->used = 0;
}
