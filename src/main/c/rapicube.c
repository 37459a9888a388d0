/*
 * libRapiCube: the cube engine behind CClib, for orders 2 to 6.
 * A cube of order N is 6*N*N stickers. A sticker slot is face*N*N + row*N + col; its cubie sits
 * at integer coordinates in -(N-1)..N-1 (step 2) on each axis. A turn rotates the stickers whose
 * cubie lies in the turning layers by quarter turns about x, y or z.
 * Faces in the order of the keys: F R B L U D.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAXN 6
#define MAXS (6 * MAXN * MAXN)
#define MAXREC 1280

typedef struct { signed char axis, lo, hi, q; } Move;   /* layers lo..hi, q quarter turns about +axis */

static const int NORMAL[6][3] = {{0,0,1},{1,0,0},{0,0,-1},{-1,0,0},{0,1,0},{0,-1,0}};
static const int RIGHT[6][3]  = {{1,0,0},{0,0,-1},{-1,0,0},{0,0,1},{1,0,0},{1,0,0}};
static const int DOWN[6][3]   = {{0,-1,0},{0,-1,0},{0,-1,0},{0,-1,0},{0,0,1},{0,0,-1}};
static const unsigned COLOR[7] = {0xFF00A040, 0xFFD00000, 0xFF0050D0, 0xFFFF8000, 0xFFFFFFFF,
                                  0xFFFFE000, 0xFF808080};   /* F green, R red, B blue, L orange, U white, D yellow, hidden */

static struct {
    int n;                          /* order */
    unsigned char st[MAXS];         /* colour of each slot */
    unsigned char start[MAXS];      /* the start point */
    Move rec[MAXREC];               /* moves since the start point */
    unsigned short gap[MAXREC];     /* hundredths before each move */
    int nrec;
    int back, blind, hint, easy;    /* params 2, 3, 4, 11 */
    int code, codeOrder;            /* scramble being solved (13, 14) */
    int lastCode;                   /* code of the current scramble (12) */
    int puzzle;                     /* target moves of the last puzzle (8), kept through a reset */
    Move guide[64]; int nguide;     /* the way an active puzzle or algorithm goes from the start */
    int accepted;                   /* policy accepted: the state file exists */
} S;

/* runtime state, not saved */
static char statePath[512];
static int loaded = 0, unit = 60;
static int viewW = 1080, viewH = 1920;
static int timing = 0, solveMoves = 0;   /* a timed solve is under way */
static int armed = 0;   /* 1: the start point is not solved, so its first turn starts the clock; 2: it has */
static double solveStart = 0, lastMoveAt = 0, blindStart = 0;
static int replayAt = 0;                 /* moves of the record replayed so far */
/* the pending turn: shown at angle degrees about +axis; kind says what settling does */
enum { USER, UNDO, REPLAY };
static Move pend; static int pending = 0, kind = USER; static float angle = 0;
/* touch */
static int touched = -1, dragMode = 0, dragAxisSet = 0;   /* dragMode 1 view drag (long press or off the cube) */
static float tx0, ty0;
static float dragT[2];   /* unit screen direction of the chosen drag */

/* seconds of the app's clock (SystemClock.uptimeMillis), which the host may drive */
static JNIEnv *cenv; static jclass cclass;
#define ENTER(e, c) cenv = (e); cclass = (c)

static double now(void) {
    if (cenv) {
        jclass sc = (*cenv)->FindClass(cenv, "android/os/SystemClock");
        jmethodID m = sc ? (*cenv)->GetStaticMethodID(cenv, sc, "uptimeMillis", "()J") : NULL;
        if (m) return (*cenv)->CallStaticLongMethod(cenv, sc, m) / 1000.0;
        (*cenv)->ExceptionClear(cenv);
    }
    struct timespec t; clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

static void post(int what) {
    if (!cenv) return;
    jmethodID m = (*cenv)->GetStaticMethodID(cenv, cclass, "post", "(I)V");
    if (m) (*cenv)->CallStaticVoidMethod(cenv, cclass, m, what);
}

/* ---------------------------------------------------------------- geometry and turns */
static void slotGeom(int s, int p[3], int nrm[3]) {
    int N = S.n, f = s / (N * N), r = (s % (N * N)) / N, c = s % N;
    for (int i = 0; i < 3; i++) {
        nrm[i] = NORMAL[f][i];
        p[i] = NORMAL[f][i] * (N - 1) + RIGHT[f][i] * (2 * c - (N - 1)) + DOWN[f][i] * (2 * r - (N - 1));
    }
}

static int slotOf(const int p[3], const int nrm[3]) {
    int N = S.n, f = 0;
    for (f = 0; f < 6; f++) if (!memcmp(NORMAL[f], nrm, sizeof(NORMAL[f]))) break;
    int c = (RIGHT[f][0] * p[0] + RIGHT[f][1] * p[1] + RIGHT[f][2] * p[2] + N - 1) / 2;
    int r = (DOWN[f][0] * p[0] + DOWN[f][1] * p[1] + DOWN[f][2] * p[2] + N - 1) / 2;
    return f * N * N + r * N + c;
}

static void rot90(int v[3], int axis) {     /* +90 degrees about +axis */
    int x = v[0], y = v[1], z = v[2];
    if (axis == 0) { v[1] = -z; v[2] = y; }
    else if (axis == 1) { v[0] = z; v[2] = -x; }
    else { v[0] = -y; v[1] = x; }
}

static int inLayer(const int p[3], const Move *m) {
    int layer = (p[(int) m->axis] + S.n - 1) / 2;
    return layer >= m->lo && layer <= m->hi;
}

/* turns stickers st of a cube of order n */
static void applyTo(unsigned char *st, int n, Move m) {
    int q = ((m.q % 4) + 4) % 4, keep = S.n, tot = 6 * n * n;
    unsigned char out[MAXS];
    S.n = n;
    memcpy(out, st, tot);
    for (int s = 0; s < tot; s++) {
        int p[3], nrm[3];
        slotGeom(s, p, nrm);
        if (!inLayer(p, &m)) continue;
        for (int k = 0; k < q; k++) { rot90(p, m.axis); rot90(nrm, m.axis); }
        out[slotOf(p, nrm)] = st[s];
    }
    memcpy(st, out, tot);
    S.n = keep;
}

static void apply(Move m) { applyTo(S.st, S.n, m); }

static Move inverse(Move m) { m.q = -m.q; return m; }
static int isRotation(Move m) { return m.lo == 0 && m.hi == S.n - 1; }

static int solved(void) {
    int NN = S.n * S.n;
    for (int f = 0; f < 6; f++)
        for (int i = 1; i < NN; i++) if (S.st[f * NN + i] != S.st[f * NN]) return 0;
    return 1;
}

static void solvedCube(int n) {
    S.n = n;
    for (int s = 0; s < 6 * n * n; s++) S.st[s] = s / (n * n);
}

static void newCube(int n) {
    solvedCube(n);
    memcpy(S.start, S.st, sizeof(S.st));
    S.nrec = 0; S.code = 0; S.nguide = 0;
    timing = armed = 0; pending = 0; replayAt = 0;
}

/* the start point is the current state, with an empty record */
static void markStart(void) {
    memcpy(S.start, S.st, sizeof(S.st));
    S.nrec = 0; replayAt = 0;
    timing = 0; armed = !solved();
}

/* a replay cut short leaves the cube at its replayAt-th move: the record ends there */
static void cutRecord(void) { if (replayAt < S.nrec && !(pending && kind == REPLAY)) S.nrec = replayAt; }

static void record(Move m) {
    double t = now();
    cutRecord();
    if (S.nrec < MAXREC) {
        double g = S.nrec ? (t - lastMoveAt) * 100 : 0;
        S.gap[S.nrec] = g > 32767 ? 32767 : (unsigned short) g;
        S.rec[S.nrec++] = m;
        replayAt = S.nrec;
    }
    lastMoveAt = t;
}

/* a user's move: applied, recorded, timed; the solved message ends a timed solve */
static void userMove(Move m) {
    apply(m);
    record(m);
    if (isRotation(m)) return;
    if (armed) { if (armed == 1) solveStart = now(); armed = 0; timing = 1; solveMoves = 0; }
    if (timing) {
        solveMoves++;
        if (solved()) {
            int h = (int) ((now() - solveStart) * 100);
            if (h > 0xFFFFF) h = 0xFFFFF;
            timing = 0;
            post(solveMoves << 20 | h);
        }
    }
}

/* ---------------------------------------------------------------- codes and scrambles */
static unsigned rnd;
static unsigned nextRnd(void) { rnd = rnd * 1103515245u + 12345u; return (rnd >> 8) & 0xFFFFFF; }

/* a random turn of one layer (never the whole cube) on another axis than the last */
static Move randomTurn(int lastAxis) {
    Move m; int N = S.n;
    do m.axis = nextRnd() % 3; while (m.axis == lastAxis);
    int layer = nextRnd() % N;
    if (N % 2 == 1 && layer == N / 2) layer = (layer + 1) % N;   /* centres stay */
    m.lo = m.hi = layer;
    m.q = (int) (nextRnd() % 3) - 1; if (m.q == 0) m.q = 2;
    return m;
}

static void scramble(int code) {
    static const int LEN[7] = {0, 0, 11, 20, 40, 60, 80};
    int n = S.n;
    newCube(n);
    S.puzzle = 0;
    rnd = (unsigned) code * 2654435761u + (unsigned) n;
    int last = -1;
    for (int i = 0; i < LEN[n]; i++) { Move m = randomTurn(last); last = m.axis; apply(m); }
    markStart();
    S.code = S.lastCode = code; S.codeOrder = n;
    blindStart = now();
}

/* a guide move in quarter turns: a half turn is two */
static void addGuide(Move *g, int *n, Move m) {
    int q = ((m.q % 4) + 4) % 4;
    if (q == 3) m.q = -1;
    if (q == 2) { m.q = 1; if (*n < 64) g[(*n)++] = m; }
    if (q != 0 && *n < 64) g[(*n)++] = m;
}

/* a puzzle: d turns from solved, on other axes in turn so that none cancels */
static int makePuzzle(int d) {
    if (d < 1) d = 1;
    if (d > 5) d = 5;
    Move way[5];
    newCube(S.n);
    rnd = (unsigned) (now() * 1000) ^ (unsigned) d;
    int last = -1;
    for (int i = 0; i < d; i++) {
        Move m = randomTurn(last); last = m.axis;
        if (S.n <= 3) { m.lo = m.hi = (nextRnd() & 1) ? S.n - 1 : 0; }   /* outer layers */
        apply(m);
        way[i] = inverse(m);
    }
    markStart();
    S.puzzle = d;
    S.nguide = 0;
    for (int i = d - 1; i >= 0; i--) addGuide(S.guide, &S.nguide, way[i]);
    return d;
}

/* ---------------------------------------------------------------- the view */
static const double YAW = -0.6109, PITCH = 0.5236;   /* -35 and 30 degrees */

typedef struct { double cx, cy, k; int backSide; } View;

static View mainView(int w, int h) {
    View v; int size = w < h ? w : h;
    v.cx = w / 2.0; v.cy = size / 2.0;
    v.k = size * (S.back ? 0.36 : 0.46) / (S.n * 1.75);
    v.backSide = 0;
    return v;
}

/* world to view space: z toward the viewer; the back view looks from behind and below */
static void toView(const View *v, const double in[3], double out[3]) {
    double x = in[0], y = in[1], z = in[2];
    if (v->backSide) { x = -x; z = -z; }
    double x1 = x * cos(YAW) + z * sin(YAW), z1 = -x * sin(YAW) + z * cos(YAW);
    double p = v->backSide ? -PITCH : PITCH;
    out[0] = x1;
    out[1] = y * cos(p) - z1 * sin(p);
    out[2] = y * sin(p) + z1 * cos(p);
}

static void rotAbout(double p[3], int axis, double deg) {
    double a = deg * M_PI / 180, c = cos(a), s = sin(a), x = p[0], y = p[1], z = p[2];
    if (axis == 0) { p[1] = y * c - z * s; p[2] = y * s + z * c; }
    else if (axis == 1) { p[0] = x * c + z * s; p[2] = -x * s + z * c; }
    else { p[0] = x * c - y * s; p[1] = x * s + y * c; }
}

/* the four screen corners of slot s, inset 0..1 of the cubie face; depth of its centre */
static double quad(const View *v, int s, double inset, float *xy) {
    int p[3], nrm[3];
    slotGeom(s, p, nrm);
    int f = s / (S.n * S.n), moving = pending && inLayer(p, &pend);
    static const int SG[4][2] = {{-1,-1},{1,-1},{1,1},{-1,1}};
    double depth = 0;
    for (int k = 0; k < 4; k++) {
        double w[3], o[3];
        for (int i = 0; i < 3; i++)
            w[i] = p[i] + nrm[i] * (1.0 + inset * 0.01) + (RIGHT[f][i] * SG[k][0] + DOWN[f][i] * SG[k][1]) * inset;
        if (moving) rotAbout(w, pend.axis, angle);
        toView(v, w, o);
        xy[2 * k] = (float) (v->cx + v->k * o[0]);
        xy[2 * k + 1] = (float) (v->cy - v->k * o[1]);
        depth += o[2];
    }
    return depth / 4;
}

static int visible(const View *v, int s) {
    int p[3], nrm[3]; double n[3], o[3];
    slotGeom(s, p, nrm);
    for (int i = 0; i < 3; i++) n[i] = nrm[i];
    if (pending && inLayer(p, &pend)) rotAbout(n, pend.axis, angle);
    toView(v, n, o);
    return o[2] > 1e-3;
}

typedef struct { double depth; int slot; } Item;
static int byDepth(const void *a, const void *b) {
    double d = ((const Item *) a)->depth - ((const Item *) b)->depth;
    return d < 0 ? -1 : d > 0;
}

static int hintTurn(Move *m);

static int drawView(const View *v, float *xy, int *col, int cnt, int max) {
    Item items[MAXS]; int ni = 0, tot = 6 * S.n * S.n; float tmp[8];
    for (int s = 0; s < tot; s++)
        if (visible(v, s)) { items[ni].slot = s; items[ni].depth = quad(v, s, 1.0, tmp); ni++; }
    qsort(items, ni, sizeof(Item), byDepth);
    int hidden = S.blind && timing;
    Move h; int showHint = S.easy && !pending && !hidden && hintTurn(&h);
    for (int i = 0; i < ni && cnt + 3 <= max; i++) {
        int s = items[i].slot, p[3], nrm[3];
        quad(v, s, 1.0, xy + 8 * cnt); col[cnt++] = 0xFF101010;
        quad(v, s, 0.86, xy + 8 * cnt); col[cnt++] = COLOR[hidden ? 6 : S.st[s]];
        slotGeom(s, p, nrm);
        if (showHint && inLayer(p, &h)) { quad(v, s, 0.25, xy + 8 * cnt); col[cnt++] = 0xFF000000; }
    }
    return cnt;
}

JNIEXPORT jint JNICALL Java_com_sydafen_rapicube_CClib_scene(JNIEnv *env, jclass c, jint w, jint h,
        jfloatArray jxy, jintArray jcol) {
    ENTER(env, c);
    int max = (*env)->GetArrayLength(env, jcol);
    float *xy = (*env)->GetFloatArrayElements(env, jxy, NULL);
    jint *col = (*env)->GetIntArrayElements(env, jcol, NULL);
    View v = mainView(w, h);
    int cnt = drawView(&v, xy, (int *) col, 0, max);
    if (S.back) {
        View b = v;
        b.k = v.k * 0.5; b.backSide = 1;
        b.cx = w - S.n * 1.9 * b.k; b.cy = v.cy * 2 - S.n * 1.4 * b.k;
        if (b.cy > h - S.n * 1.9 * b.k) b.cy = h - S.n * 1.9 * b.k;
        cnt = drawView(&b, xy, (int *) col, cnt, max);
    }
    (*env)->ReleaseFloatArrayElements(env, jxy, xy, 0);
    (*env)->ReleaseIntArrayElements(env, jcol, col, 0);
    return cnt;
}

JNIEXPORT void JNICALL Java_com_sydafen_rapicube_CClib_setView(JNIEnv *env, jclass c, jint w, jint h) {
    if (w > 0 && h > 0) { viewW = w; viewH = h; }
}

/* the front-most visible sticker under x, y, or -1 */
static int pick(float x, float y) {
    View v = mainView(viewW, viewH);
    int best = -1, tot = 6 * S.n * S.n; double bd = -1e9; float q[8];
    for (int s = 0; s < tot; s++) {
        if (!visible(&v, s)) continue;
        double d = quad(&v, s, 1.0, q);
        int inside = 1;
        for (int k = 0; k < 4 && inside; k++) {
            float ax = q[2 * k], ay = q[2 * k + 1], bx = q[(2 * k + 2) % 8], by = q[(2 * k + 3) % 8];
            float cr = (bx - ax) * (y - ay) - (by - ay) * (x - ax);
            if (k == 0) inside = 2 + (cr > 0);
            else if ((cr > 0) != (inside == 3)) inside = 0;
        }
        if (inside && d > bd) { bd = d; best = s; }
    }
    return best;
}

/* screen direction of a world vector */
static void screenDir(const int w[3], float out[2]) {
    View v = mainView(viewW, viewH); double in[3] = {w[0], w[1], w[2]}, o[3];
    toView(&v, in, o);
    double l = sqrt(o[0] * o[0] + o[1] * o[1]);
    out[0] = (float) (o[0] / l); out[1] = (float) (-o[1] / l);
}

/* the clock of a solve starts as its first turn starts */
static void setPending(Move m, int k, float a) {
    pend = m; pending = 1; kind = k; angle = a;
    if (k == USER && armed == 1) { armed = 2; solveStart = now(); }
}

/* the drag from the touch point picks layer and axis once it is long enough; returns the angle */
static float drag(float x, float y) {
    float dx = x - tx0, dy = y - ty0;
    if (!dragAxisSet) {
        if (dx * dx + dy * dy < (unit / 4.0f) * (unit / 4.0f)) return 0;
        Move m; int axisVec[3] = {0, 0, 0};
        if (touched >= 0 && !dragMode) {
            int p[3], nrm[3], f = touched / (S.n * S.n); float r[2], d[2];
            slotGeom(touched, p, nrm);
            screenDir(RIGHT[f], r); screenDir(DOWN[f], d);
            const int *t = fabsf(dx * r[0] + dy * r[1]) >= fabsf(dx * d[0] + dy * d[1]) ? RIGHT[f] : DOWN[f];
            /* the layer turns about n x t, which moves the sticker along +t */
            axisVec[0] = nrm[1] * t[2] - nrm[2] * t[1];
            axisVec[1] = nrm[2] * t[0] - nrm[0] * t[2];
            axisVec[2] = nrm[0] * t[1] - nrm[1] * t[0];
            screenDir(t, dragT);
            m.axis = axisVec[0] ? 0 : axisVec[1] ? 1 : 2;
            m.lo = m.hi = (p[(int) m.axis] + S.n - 1) / 2;
            if (axisVec[(int) m.axis] < 0) { dragT[0] = -dragT[0]; dragT[1] = -dragT[1]; }
        } else {
            /* the whole view: across turns about y, up and down about x */
            m.lo = 0; m.hi = S.n - 1;
            if (fabsf(dx) >= fabsf(dy)) { m.axis = 1; dragT[0] = 1; dragT[1] = 0; }
            else { m.axis = 0; dragT[0] = 0; dragT[1] = 1; }
        }
        m.q = 0;
        setPending(m, USER, 0);
        dragAxisSet = 1;
    }
    float len = dx * dragT[0] + dy * dragT[1];
    int size = viewW < viewH ? viewW : viewH;
    angle = len / (size * 0.4f) * 90.0f;
    return angle;
}

static int settle(void) {
    if (!pending) return 0;
    int q = (int) lroundf(angle / 90.0f);
    Move m = pend; m.q = q;
    int k = kind;
    pending = 0; angle = 0; dragAxisSet = 0;
    if (((q % 4) + 4) % 4 == 0) return 0;
    if (k == UNDO) {
        apply(m);
        if (S.nrec > 0) S.nrec--;
        replayAt = S.nrec;
    } else if (k == REPLAY) {
        apply(m);
    } else {
        userMove(m);
    }
    return q * 90;
}

/* a pending quarter or half turn shown from the start, as its angle for RubiView */
static int startTurn(Move m, int k) {
    int q = ((m.q % 4) + 4) % 4;
    if (q == 0) return 0;
    int a = q == 1 ? 90 : q == 2 ? 180 : -90;
    setPending(m, k, 0);
    return a;
}

/* ---------------------------------------------------------------- state file */
static void save(void) {
    FILE *f = fopen(statePath, "wb");
    if (!f) return;
    S.accepted = 1;
    fwrite("RCB1", 1, 4, f);
    fwrite(&S, sizeof(S), 1, f);
    fclose(f);
}

static int loadState(void) {
    FILE *f = fopen(statePath, "rb");
    if (!f) return 0;
    char magic[4]; int ok = fread(magic, 1, 4, f) == 4 && !memcmp(magic, "RCB1", 4);
    typeof(S) t;
    if (ok) ok = fread(&t, sizeof(t), 1, f) == 1 && t.n >= 2 && t.n <= MAXN && t.nrec >= 0 && t.nrec <= MAXREC;
    fclose(f);
    if (ok) { S = t; replayAt = S.nrec; armed = S.nrec == 0 && !solved(); }
    return ok;
}

/* ---------------------------------------------------------------- calls */

JNIEXPORT void JNICALL Java_com_sydafen_rapicube_CClib_init(JNIEnv *env, jclass c, jstring cache, jstring files) {
    char path[sizeof(statePath)];
    const char *p = (*env)->GetStringUTFChars(env, files, NULL);
    snprintf(path, sizeof(path), "%s/cube.dat", p);
    (*env)->ReleaseStringUTFChars(env, files, p);
    if (!strcmp(path, statePath)) return;
    /* another state file: the state is the one it holds, read on the next load */
    strcpy(statePath, path);
    memset(&S, 0, sizeof(S));
    newCube(3);
    loaded = 0;
}

JNIEXPORT jboolean JNICALL Java_com_sydafen_rapicube_CClib_load(JNIEnv *env, jclass c) {
    if (loaded) return JNI_FALSE;
    loaded = 1;
    if (S.n == 0) newCube(3);
    loadState();
    return JNI_TRUE;
}

static int progress(void);

JNIEXPORT jint JNICALL Java_com_sydafen_rapicube_CClib_nGesture(JNIEnv *env, jclass c, jint code, jfloat x, jfloat y) {
    ENTER(env, c);
    if (S.n == 0) newCube(3);
    Move m;
    if (code == 7 || code == 13 || code == 15) cutRecord();
    switch (code) {
    case 1:   /* no animation runs at a touch down: a turn left pending is dropped */
        tx0 = x; ty0 = y; dragAxisSet = 0; pending = 0; angle = 0;
        if (!dragMode) touched = pick(x, y);
        return touched;
    case 2: return (jint) angle;
    case 3:
        if (x == 0) { if (pending) angle = y; return (jint) angle; }
        return settle();
    case 4:
        scramble(1 + (int) ((unsigned) (now() * 1e6) % 999999));
        return S.code;
    case 7:
        if (pending || !hintTurn(&m)) return 0;
        return startTurn(m, USER);
    case 11:
        if (x == 0 && y == 0) { dragMode = 0; settle(); return 0; }
        dragMode = 1; touched = -1; tx0 = x; ty0 = y; dragAxisSet = 0;
        return 1;
    case 13:
        if (pending || S.nrec == 0) return 0;
        return startTurn(inverse(S.rec[S.nrec - 1]), UNDO);
    case 14: unit = x > 0 ? (int) x : unit; return unit;
    case 15:
        while (S.nrec > 0) apply(inverse(S.rec[--S.nrec]));
        replayAt = 0; pending = 0;
        return S.nrec;
    case 16:
        newCube(S.n); S.lastCode = 0;
        return 1;
    case 97: save(); return 1;
    case 99: markStart(); save(); return 1;
    }
    if (code >= 32 && code <= 46) {
        /* 32..37 F R B L U D counter-clockwise, 38..46 F R B L U D X Y Z clockwise */
        static const signed char AX[9] = {2, 0, 2, 0, 1, 1, 0, 1, 2};
        static const signed char POS[9] = {1, 1, 0, 0, 1, 0, 2, 2, 2};   /* outer +, outer -, whole */
        int i = code <= 37 ? code - 32 : code - 38, cw = code >= 38;
        if (pending) return 0;
        m.axis = AX[i];
        if (POS[i] == 2) { m.lo = 0; m.hi = S.n - 1; } else m.lo = m.hi = POS[i] ? S.n - 1 : 0;
        /* clockwise seen from the face: -90 about +axis on a + side, +90 on a - side */
        int q = POS[i] == 0 ? 1 : -1;
        m.q = cw ? q : -q;
        /* RubiView turns on from the returned angle to the next quarter: its sign, 1 degree in */
        startTurn(m, USER);
        angle = m.q;
        return m.q;
    }
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_sydafen_rapicube_CClib_nMoving(JNIEnv *env, jclass c, jfloat x, jfloat y) {
    ENTER(env, c);
    if (pending && !dragAxisSet) return angle;   /* a turn already under way */
    return drag(x, y);
}

static void notation(Move m, char *out) {
    int N = S.n, q = ((m.q % 4) + 4) % 4;
    static const char POSF[3] = {'R', 'U', 'F'}, NEGF[3] = {'L', 'D', 'B'}, MID[3] = {'M', 'E', 'S'}, ROT[3] = {'X', 'Y', 'Z'};
    char face; int depth = 0, wide = 0, plusSide;   /* a block from an outer face is wide: Rw, 3Rw */
    if (isRotation(m)) { face = ROT[(int) m.axis]; plusSide = 1; }
    else if (N % 2 == 1 && m.lo == N / 2 && m.hi == N / 2) { face = MID[(int) m.axis]; plusSide = m.axis == 2; }
    else if (m.lo >= N - 1 - m.hi) { face = POSF[(int) m.axis]; depth = N - 1 - m.lo; wide = m.hi == N - 1 && depth > 0; plusSide = 1; }
    else { face = NEGF[(int) m.axis]; wide = m.lo == 0 && m.hi > 0; depth = wide ? m.hi : m.lo; plusSide = 0; }
    /* clockwise seen from that side's face is -90 on the + side */
    int cw = plusSide ? q == 3 : q == 1;
    char *o = out;
    if (depth > wide) *o++ = (char) ('1' + depth);
    *o++ = face;
    if (wide) *o++ = 'w';
    if (q == 2) *o++ = '2'; else if (!cw) *o++ = '\'';
    *o = 0;
}

JNIEXPORT jint JNICALL Java_com_sydafen_rapicube_CClib_getMoves(JNIEnv *env, jclass c, jbyteArray names, jshortArray times) {
    int cap = (*env)->GetArrayLength(env, names), tcap = (*env)->GetArrayLength(env, times), len = 0;
    jbyte *b = (*env)->GetByteArrayElements(env, names, NULL);
    jshort *t = (*env)->GetShortArrayElements(env, times, NULL);
    for (int i = 0; i < S.nrec; i++) {
        char s[8]; notation(S.rec[i], s);
        int l = (int) strlen(s);
        if (len + l + 1 > cap) break;
        if (len) b[len++] = ' ';
        memcpy(b + len, s, l); len += l;
        if (i < tcap) t[i] = (jshort) S.gap[i];
    }
    (*env)->ReleaseByteArrayElements(env, names, b, 0);
    (*env)->ReleaseShortArrayElements(env, times, t, 0);
    return len;
}

JNIEXPORT jint JNICALL Java_com_sydafen_rapicube_CClib_getParam(JNIEnv *env, jclass c, jint n) {
    ENTER(env, c);
    if (S.n == 0) newCube(3);
    switch (n) {
    case 1: return S.n;
    case 2: return S.back;
    case 3: return S.blind;
    case 4: return S.hint;
    case 5: return S.nrec;
    case 6: return S.nguide && progress() > 0 ? progress() : 0;
    case 8: return S.puzzle;
    case 9: return S.blind ? (int) (now() - blindStart) : 0;
    case 10: return S.n >= 4;
    case 11: return S.easy;
    case 12: return S.lastCode;
    case 13: return S.code;
    case 14: return S.code ? S.codeOrder : 0;
    case 20: return !S.accepted;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_sydafen_rapicube_CClib_nSetParam(JNIEnv *env, jclass c, jint n, jint v) {
    ENTER(env, c);
    if (S.n == 0) newCube(3);
    switch (n) {
    case 1:
        if (v >= 2 && v <= MAXN && v != S.n) { newCube(v); S.lastCode = S.puzzle = 0; if (v >= 4) S.blind = 0; }
        return S.n;
    case 2: S.back = v != 0; return S.back;
    case 3: S.blind = v != 0 && S.n < 4; blindStart = now(); return S.blind;
    case 4: S.hint = v; return v;
    case 7:
        if (v == 0) {   /* rewind to the start point */
            while (replayAt > 0) apply(inverse(S.rec[--replayAt]));
            pending = 0;
            return 0;
        }
        if (v < 1 || v > S.nrec || pending) return 0;
        while (replayAt < v - 1) apply(S.rec[replayAt++]);   /* catch up if a step was skipped */
        replayAt = v;
        return startTurn(S.rec[v - 1], REPLAY);
    case 8: return makePuzzle(v);
    case 11: S.easy = v != 0; return S.easy;
    case 12: if (v > 0) scramble(v); return S.code;
    }
    return 0;
}

static int solverHint(Move *m);

static int sameTurn(Move a, Move b) {
    return a.axis == b.axis && a.lo == b.lo && a.hi == b.hi && ((a.q - b.q) % 4 + 4) % 4 == 0;
}

/* the record with turns of the same layers joined and those that cancel dropped */
static Move reduced[MAXREC];
static int reduce(void) {
    int n = 0;
    for (int i = 0; i < S.nrec; i++) {
        Move r = S.rec[i];
        if (n && reduced[n - 1].axis == r.axis && reduced[n - 1].lo == r.lo && reduced[n - 1].hi == r.hi) {
            int q = ((reduced[n - 1].q + r.q) % 4 + 4) % 4;
            if (q == 0) n--;
            else reduced[n - 1].q = (signed char) (q == 3 ? -1 : q);
        } else reduced[n++] = r;
    }
    return n;
}

/*
 * How many of the guide's quarter turns the moves made have followed in order (a half turn
 * counts two); -1 when they left its way.
 */
static int progress(void) {
    int k = 0, n = reduce();
    for (int i = 0; i < n; i++) {
        Move r = reduced[i];
        if (((r.q % 4) + 4) % 4 == 2) {
            Move h = r; h.q = 1;
            if (k + 1 >= S.nguide || !sameTurn(S.guide[k], S.guide[k + 1])) return -1;
            Move g = S.guide[k]; g.q = 1;
            if (!sameTurn(h, g)) return -1;
            k += 2;
        } else if (k < S.nguide && sameTurn(r, S.guide[k])) k++;
        else if (k < S.nguide && i == n - 1 && sameTurn(r, inverse(S.guide[k])) && k + 1 < S.nguide
                 && sameTurn(S.guide[k], S.guide[k + 1])) {
            k++;   /* the first quarter of a half turn, made the other way */
        } else return -1;
    }
    return k;
}

/* the next hint move: on an active guide its next move, or back to where the record left it */
static int hintTurn(Move *m) {
    if (S.nguide) {
        int k = progress();
        if (k < 0) { *m = inverse(reduced[reduce() - 1]); return 1; }
        if (k >= S.nguide) return 0;
        *m = S.guide[k];
        /* a half turn is one move, unless its first quarter is made already */
        int i = 0;
        while (i < k) i += i + 1 < S.nguide && sameTurn(S.guide[i], S.guide[i + 1]) ? 2 : 1;
        if (i == k && k + 1 < S.nguide && sameTurn(S.guide[k], S.guide[k + 1])) m->q = 2;
        return 1;
    }
    if (solved() || S.hint <= 0 || S.n > 3) return 0;
    return solverHint(m);
}

/* ---------------------------------------------------------------- notation and the guides' tables */
/* a turn of face f (R U F L D B, M E S, X Y Z) at depth, wide or not, cw quarter turns seen from it */
static int faceMove(char f, int depth, int wide, int cw, int N, Move *m) {
    const char *PLUS = "RUF", *MINUS = "LDB", *MID = "MES", *ROT = "XYZ", *k;
    int plus;
    if ((k = strchr(PLUS, f)) && f) { m->axis = (signed char) (k - PLUS); plus = 1; }
    else if ((k = strchr(MINUS, f)) && f) { m->axis = (signed char) (k - MINUS); plus = 0; }
    else if ((k = strchr(MID, f)) && f) {
        m->axis = (signed char) (k - MID); plus = f == 'S';
        m->lo = m->hi = (signed char) (N / 2);
        m->q = (signed char) ((plus ? -1 : 1) * cw);
        return 1;
    } else if ((k = strchr(ROT, f)) && f) {
        m->axis = (signed char) (k - ROT); m->lo = 0; m->hi = (signed char) (N - 1);
        m->q = (signed char) -cw;
        return 1;
    } else return 0;
    int in = wide ? (depth > 1 ? depth : 1) : depth;
    if (in > N - 1) in = N - 1;
    if (plus) { m->hi = (signed char) (N - 1 - (wide ? 0 : depth)); m->lo = (signed char) (N - 1 - in); }
    else { m->lo = (signed char) (wide ? 0 : depth); m->hi = (signed char) in; }
    m->q = (signed char) ((plus ? -1 : 1) * cw);
    return 1;
}

/* the next move of notation text such as "Rw U2 2R' X"; 0 at its end */
static int parseMove(const char **p, int N, Move *m) {
    const char *s = *p;
    for (;;) {
        while (*s == ' ') s++;
        if (!*s) return 0;
        int depth = 0, wide = 0, cw = 1;
        if (*s >= '1' && *s <= '9') depth = *s++ - '1';
        char f = *s ? *s++ : 0;
        if (f >= 'a' && f <= 'z') {
            if (f == 'x' || f == 'y' || f == 'z') f -= 32;
            else { wide = 1; f -= 32; }
        }
        if (*s == 'w') { wide = 1; s++; }
        if (*s == '2') { cw = 2; s++; }
        if (*s == '\'') { cw = -cw; s++; }
        while (*s && *s != ' ') s++;
        *p = s;
        if (faceMove(f, depth, wide, cw, N, m)) return 1;
    }
}

/* a getTurnBM code of the tables: shape*4 + counter-clockwise*2 + outer layer (F, else B for shape 0) */
static int codeMove(int c, int N, Move *m) {
    static const char FACE[7] = {'F', 'R', 0, 'L', 'U', 'D', 0};
    int shape = c / 4, cw = (c / 2) % 2 ? -1 : 1, outer = c % 2;
    if (shape < 0 || shape > 6 || !FACE[shape]) return 0;
    char f = shape == 0 && !outer ? 'B' : FACE[shape];
    return faceMove(f, 0, shape != 0 && !outer, cw, N, m);
}

static const int TYPE_ORDER[10] = {3, 3, 3, 3, 3, 3, 2, 2, 4, 5};

/* the quarter turns of guide item id of type 2..9 into g (64 at most), read from CClib's tables */
static int loadAlgor(JNIEnv *env, jclass c, int type, int id, Move *g) {
    char name[16];
    int N = TYPE_ORDER[type], n = 0, ng = 0;
    Move m;
    if (id < 0) return 0;
    if (type <= 7) {
        snprintf(name, sizeof(name), "rc%d", type);
        jfieldID f = (*env)->GetStaticFieldID(env, c, name, "[B");
        jbyteArray a = f ? (jbyteArray) (*env)->GetStaticObjectField(env, c, f) : NULL;
        if (!a) return 0;
        int len = (*env)->GetArrayLength(env, a), off = 0;
        jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
        for (int i = 0; i < id && off < len; i++) off += b[off] + 1;
        if (off < len) {
            n = b[off];
            for (int k = 0; k < n && off + 1 + k < len; k++)
                if (codeMove(b[off + 1 + k], N, &m) && ng < 64) g[ng++] = m;
        }
        (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
    } else {
        jfieldID f = (*env)->GetStaticFieldID(env, c, type == 8 ? "algor4" : "algor5", "[Ljava/lang/String;");
        jobjectArray a = f ? (jobjectArray) (*env)->GetStaticObjectField(env, c, f) : NULL;
        if (!a || id >= (*env)->GetArrayLength(env, a)) return 0;
        jstring js = (jstring) (*env)->GetObjectArrayElement(env, a, id);
        const char *t = (*env)->GetStringUTFChars(env, js, NULL), *p = t;
        while (parseMove(&p, N, &m)) addGuide(g, &ng, m);
        (*env)->ReleaseStringUTFChars(env, js, t);
    }
    return ng;
}

/* the cube of the given order set to the state that the n moves g solve */
static void setUpGuide(int order, const Move *g, int n) {
    solvedCube(order);
    for (int i = n - 1; i >= 0; i--) apply(inverse(g[i]));
}

JNIEXPORT jint JNICALL Java_com_sydafen_rapicube_CClib_setAlgor(JNIEnv *env, jclass c, jint type, jint id) {
    ENTER(env, c);
    if (S.n == 0) newCube(3);
    if (type < 2 || type > 9) { if (!S.puzzle) S.nguide = 0; return 0; }
    Move g[64];
    int n = loadAlgor(env, c, type, id, g);
    if (n <= 0) return 0;
    newCube(TYPE_ORDER[type]);
    S.lastCode = S.puzzle = 0;
    memcpy(S.guide, g, n * sizeof(Move)); S.nguide = n;
    setUpGuide(S.n, g, n);
    markStart();
    return n;
}

/* one guide picture's cube; type -1 puts the cube back as it was */
JNIEXPORT jint JNICALL Java_com_sydafen_rapicube_CClib_itemState(JNIEnv *env, jclass c, jint type, jint id) {
    static const char *INTRO[8] = {"", "R", "R'", "R2", "X", "r", "", "2R"};
    static const char *MANUAL[4] = {"", "R U", "R U R' U'", "F R U R' U' F'"};
    static typeof(S) saved;
    static int savedPending;
    int n = 0;
    if (type < 0) { S = saved; pending = savedPending; return 0; }
    saved = S; savedPending = pending;
    pending = 0; S.back = S.blind = S.easy = 0;
    if (type <= 1) {
        const char *t = type == 0 ? MANUAL[id & 3] : INTRO[id & 7], *p = t;
        Move m;
        solvedCube(type == 1 && id == 7 ? 4 : 3);
        while (parseMove(&p, S.n, &m)) { apply(m); n++; }
    } else {
        Move g[64];
        n = loadAlgor(env, c, type, id, g);
        setUpGuide(TYPE_ORDER[type], g, n);
    }
    return n;
}

/* ---------------------------------------------------------------- hints: the solver
 * The hint is the first move of a plan found stage by stage as the level's guide teaches, on a
 * copy of the cube turned so that white is down (on the 2x2: the white-green-orange corner at
 * down-back-left). Pieces are followed by the slot of one sticker each: the up or down one, else
 * the front or back one. Each stage is a short search: free moves, or a few turns of U and the
 * guide's algorithms; the 2x2's last stage is solved from a full table of distances.
 */
#define SMOVES 18
static int sN = 0, nSlots, nPieces;
static unsigned char dest[SMOVES][MAXS];          /* where a sticker slot goes under each face move */
static Move smove[SMOVES];                        /* R L U D F B, each clockwise, half, counter */
static unsigned char pslot[20][3], pnsl[20], home[20], vcol[MAXS], dist[20][MAXS], distD[MAXS];
static int ppos[MAXS];                            /* piece of each slot */
static int conjY[SMOVES];                         /* the move seen after a quarter turn of the cube about y */
static int posUFR, fixed2;                        /* the up-front-right place; the piece R, U, F leave home */

static int moveIndex(Move m) {
    for (int i = 0; i < SMOVES; i++) if (sameTurn(m, smove[i])) return i;
    return -1;
}

static int slotFace(int s) { return s / (sN * sN); }
static int slotY(int s) { int p[3], n[3]; int k = S.n; S.n = sN; slotGeom(s, p, n); S.n = k; return p[1]; }

static void solverInit(int n) {
    if (sN == n) return;
    sN = n; nSlots = 6 * n * n;
    const char *F = "RLUDFB";
    for (int f = 0; f < 6; f++)
        for (int k = 0; k < 3; k++) faceMove(F[f], 0, 0, k == 0 ? 1 : k == 1 ? 2 : -1, n, &smove[f * 3 + k]);
    for (int m = 0; m < SMOVES; m++) {
        unsigned char a[MAXS];
        for (int i = 0; i < nSlots; i++) a[i] = (unsigned char) i;
        applyTo(a, n, smove[m]);
        for (int t = 0; t < nSlots; t++) dest[m][a[t]] = (unsigned char) t;
    }
    /* y conjugates: the move whose slot map is y, m, y back */
    Move y; faceMove('Y', 0, 0, 1, n, &y);
    unsigned char ya[MAXS], yd[MAXS], yi[MAXS];
    for (int i = 0; i < nSlots; i++) ya[i] = (unsigned char) i;
    applyTo(ya, n, y);
    for (int t = 0; t < nSlots; t++) { yd[ya[t]] = (unsigned char) t; yi[t] = ya[t]; }
    for (int m = 0; m < SMOVES; m++) {
        conjY[m] = -1;
        for (int c = 0; c < SMOVES && conjY[m] < 0; c++) {
            int same = 1;
            for (int i = 0; i < nSlots && same; i++) same = dest[c][i] == yi[dest[m][yd[i]]];
            if (same) conjY[m] = c;
        }
    }
    /* the solved colours of the frame: white down, yellow up */
    for (int i = 0; i < nSlots; i++) vcol[i] = (unsigned char) (i / (n * n));
    Move x; faceMove('X', 0, 0, 2, n, &x);
    applyTo(vcol, n, x);
    /* pieces: the cubies with two or three stickers */
    nPieces = 0;
    int keep = S.n; S.n = n;
    for (int s1 = 0; s1 < nSlots; s1++) ppos[s1] = -1;
    for (int s1 = 0; s1 < nSlots; s1++) {
        if (ppos[s1] >= 0) continue;
        int p1[3], n1[3], cnt = 0, sl[3];
        slotGeom(s1, p1, n1);
        for (int s2 = 0; s2 < nSlots; s2++) {
            int p2[3], n2[3];
            slotGeom(s2, p2, n2);
            if (!memcmp(p1, p2, sizeof(p1)) && cnt < 3) sl[cnt++] = s2;
        }
        if (cnt < 2) continue;
        int ref = -1;
        for (int i = 0; i < cnt && ref < 0; i++) { int f = slotFace(sl[i]); if (f == 4 || f == 5) ref = sl[i]; }
        for (int i = 0; i < cnt && ref < 0; i++) { int f = slotFace(sl[i]); if (f == 0 || f == 2) ref = sl[i]; }
        for (int i = 0; i < cnt; i++) { pslot[nPieces][i] = (unsigned char) sl[i]; ppos[sl[i]] = nPieces; }
        pnsl[nPieces] = (unsigned char) cnt; home[nPieces] = (unsigned char) ref;
        nPieces++;
    }
    for (int k = 0; k < nPieces; k++) {
        int p[3], nn[3];
        slotGeom(pslot[k][0], p, nn);
        if (p[0] == n - 1 && p[1] == n - 1 && p[2] == n - 1) posUFR = k;
        if (p[0] == -(n - 1) && p[1] == -(n - 1) && p[2] == -(n - 1)) fixed2 = k;
    }
    S.n = keep;
    /* each piece's distance from home, and every slot's distance from the down face */
    for (int k = 0; k <= nPieces; k++) {
        unsigned char *d = k < nPieces ? dist[k] : distD;
        memset(d, 255, MAXS);
        int q[MAXS], h = 0, t = 0;
        if (k < nPieces) { d[home[k]] = 0; q[t++] = home[k]; }
        else for (int i = 0; i < nSlots; i++) if (slotFace(i) == 5) { d[i] = 0; q[t++] = i; }
        while (h < t) {
            int c = q[h++];
            for (int m = 0; m < SMOVES; m++) { int nx = dest[m][c]; if (d[nx] == 255) { d[nx] = d[c] + 1; q[t++] = nx; } }
        }
    }
}

/* ---- piece states: the slot of each piece's reference sticker */
typedef struct { unsigned char p[20]; } PS;

static void psMove(PS *a, int m) { for (int k = 0; k < nPieces; k++) a->p[k] = dest[m][a->p[k]]; }
static int isHome(const PS *a, int k) { return a->p[k] == home[k]; }
static int homeY(int k) { return slotY(home[k]); }
static int atHomePlace(const PS *a, int k) { return ppos[a->p[k]] == k; }
static int upFacing(const PS *a, int k) { return slotFace(a->p[k]) == 4; }

/* the pieces of a layer (1 up, -1 down, 0 middle) and kind (2 edges, 3 corners, 0 both) */
static int inGroup(int k, int layer, int kind) {
    int y = homeY(k), L = layer > 0 ? sN - 1 : layer < 0 ? -(sN - 1) : 0;
    if (layer == 0 && (y == sN - 1 || y == -(sN - 1))) return 0;
    if (layer != 0 && y != L) return 0;
    return kind == 0 || pnsl[k] == kind;
}

static int allOf(const PS *a, int layer, int kind) {
    for (int k = 0; k < nPieces; k++) if (inGroup(k, layer, kind) && !isHome(a, k)) return 0;
    return 1;
}

/* the frame: turns that bring the cube to white down (and the 2x2's fixed corner home) */
static Move frame[3]; static int nframe;
static int findFrame(const unsigned char *st, unsigned char *v) {
    int n = S.n;
    for (int a = 0; a < 4; a++) for (int b = 0; b < 4; b++) for (int c = 0; c < 4; c++) {
        Move r[3]; int nr = 0;
        if (a) faceMove('X', 0, 0, a == 3 ? -1 : a, n, &r[nr++]);
        if (b) faceMove('Y', 0, 0, b == 3 ? -1 : b, n, &r[nr++]);
        if (c) faceMove('Z', 0, 0, c == 3 ? -1 : c, n, &r[nr++]);
        memcpy(v, st, nSlots);
        for (int i = 0; i < nr; i++) applyTo(v, n, r[i]);
        int ok = 1;
        if (n == 3) { for (int f = 0; f < 6 && ok; f++) ok = v[f * 9 + 4] == vcol[f * 9 + 4]; }
        else {
            int k = fixed2;   /* down-back-left */
            for (int i = 0; i < pnsl[k] && ok; i++) ok = v[pslot[k][i]] == vcol[pslot[k][i]];
        }
        if (ok) { memcpy(frame, r, sizeof(r)); nframe = nr; return 1; }
    }
    return 0;
}

static int readPieces(const unsigned char *v, PS *a) {
    for (int k = 0; k < nPieces; k++) {
        int found = 0;
        for (int j = 0; j < nPieces && !found; j++) {
            if (pnsl[j] != pnsl[k]) continue;
            int match = 1;
            for (int i = 0; i < pnsl[k] && match; i++) {
                int c = vcol[pslot[k][i]], any = 0;
                for (int l = 0; l < pnsl[j]; l++) any |= v[pslot[j][l]] == c;
                match = any;
            }
            if (!match) continue;
            for (int l = 0; l < pnsl[j]; l++)
                if (v[pslot[j][l]] == vcol[home[k]]) { a->p[k] = pslot[j][l]; found = 1; }
        }
        if (!found) return 0;
    }
    return 1;
}

/* the down corner below middle edge k */
static int pairOf(int k) {
    int p[3], n[3], q[3], keep = S.n;
    S.n = sN; slotGeom(home[k], p, n);
    for (int j = 0; j < nPieces; j++) {
        slotGeom(home[j], q, n);
        if (pnsl[j] == 3 && q[0] == p[0] && q[2] == p[2] && q[1] == -(sN - 1)) { S.n = keep; return j; }
    }
    S.n = keep;
    return k;
}

/* ---- free-move search (IDA*): keep pieces home, bring `need` more of `want` home */
static int kKeep[20], nKeep, kWant[20], nWant, need, useFace, nodes;
static int path[64], plen;
static const int *freeSet; static int nFree;

static int goalOK(const PS *a) {
    for (int i = 0; i < nKeep; i++) if (!isHome(a, kKeep[i])) return 0;
    int c = 0;
    for (int i = 0; i < nWant; i++) c += useFace ? slotFace(a->p[kWant[i]]) == 5 : isHome(a, kWant[i]);
    return c >= need;
}

static int hval(const PS *a) {
    int h = 0, c = 0, best = 99;
    for (int i = 0; i < nKeep; i++) { int d = dist[kKeep[i]][a->p[kKeep[i]]]; if (d > h) h = d; }
    int ds[20];
    for (int i = 0; i < nWant; i++) {
        int k = kWant[i], d = useFace ? distD[a->p[k]] : dist[k][a->p[k]];
        ds[i] = d; if (!d) c++;
    }
    if (c < need) {   /* the (need-c) nearest of the others bound it from below */
        for (int i = 0; i < nWant; i++) if (ds[i] && ds[i] < best) best = ds[i];
        if (best > h) h = best;
    }
    return h;
}

static int ida(PS a, int g, int bound, int last) {
    if (++nodes > 4000000) return 0;
    int h = hval(&a);
    if (g + h > bound) return 0;
    if (goalOK(&a)) { plen = g; return 1; }
    for (int i = 0; i < nFree; i++) {
        int m = freeSet[i], f = m / 3;
        if (last >= 0 && (f == last / 3 || ((f ^ 1) == last / 3 && f < last / 3))) continue;
        PS b = a; psMove(&b, m);
        path[g] = m;
        if (ida(b, g + 1, bound, m)) return 1;
    }
    return 0;
}

static int freeSearch(PS a, int maxDepth) {
    nodes = 0;
    for (int b = 0; b <= maxDepth; b++) if (ida(a, 0, b, -1)) return 1;
    return 0;
}

/* ---- macro search: turns of U and algorithms (each in its four y conjugates) */
typedef struct { int mv[64]; int len; } Alg;
static Alg algs[64]; static int nAlgs;
static int (*macroGoal)(const PS *a);
static int maxAlgs, maxU;

static void addAlg(const Move *m, int n) {
    for (int c = 0; c < 4 && nAlgs < 64; c++) {
        Alg *A = &algs[nAlgs];
        A->len = 0;
        for (int i = 0; i < n; i++) {
            int x = moveIndex(m[i]);
            for (int k = 0; k < c && x >= 0; k++) x = conjY[x];
            if (x >= 0 && A->len < 64) A->mv[A->len++] = x;
        }
        nAlgs++;
    }
}

static int macro(PS a, int cost, int bound, int algLeft, int uLeft, int lastU) {
    if (++nodes > 3000000) return 0;
    if (macroGoal(&a)) { plen = cost; return 1; }
    if (cost >= bound) return 0;
    for (int u = 0; u < 3 && uLeft > 0 && !lastU; u++) {   /* U, U2, U' */
        PS b = a; psMove(&b, 6 + u);
        path[cost] = 6 + u;
        if (macro(b, cost + 1, bound, algLeft, uLeft - 1, 1)) return 1;
    }
    for (int i = 0; i < nAlgs && algLeft > 0; i++) {
        if (cost + algs[i].len > bound) continue;
        PS b = a;
        for (int j = 0; j < algs[i].len; j++) { psMove(&b, algs[i].mv[j]); path[cost + j] = algs[i].mv[j]; }
        if (macro(b, cost + algs[i].len, bound, algLeft - 1, uLeft, 0)) return 1;
    }
    return 0;
}

static int macroSearch(PS a) {
    nodes = 0;
    for (int b = 0; b <= 60; b++) if (macro(a, 0, b, maxAlgs, maxU, 0)) return 1;
    return 0;
}

/* the level's algorithms of guide type `type`, items given */
static JNIEnv *senv; static jclass sclass;
static void useAlgs(int type, const int *ids, int n) {
    Move mv[64];
    nAlgs = 0;
    for (int i = 0; i < n; i++) addAlg(mv, loadAlgor(senv, sclass, type, ids[i], mv));
}

/* ---- stage goals of the macro stages */
static PS start; static int startCount;
static int f2l(const PS *a) { return allOf(a, -1, 0) && allOf(a, 0, 0); }
static int countHome(const PS *a, int layer, int kind) {
    int c = 0;
    for (int k = 0; k < nPieces; k++) if (inGroup(k, layer, kind) && isHome(a, k)) c++;
    return c;
}
static int keepsStart(const PS *a, int layer, int kind) {
    for (int k = 0; k < nPieces; k++) if (inGroup(k, layer, kind) && isHome(&start, k) && !isHome(a, k)) return 0;
    return 1;
}
static int upOriented(const PS *a, int kind) {
    for (int k = 0; k < nPieces; k++) if (inGroup(k, 1, kind) && !upFacing(a, k)) return 0;
    return 1;
}
static int cornersPlaced(const PS *a) {   /* up to a turn of U */
    for (int u = -1; u < 3; u++) {
        PS b = *a; if (u >= 0) psMove(&b, 6 + u);
        int ok = 1;
        for (int k = 0; k < nPieces && ok; k++) if (inGroup(k, 1, 3) && !atHomePlace(&b, k)) ok = 0;
        if (ok) return 1;
    }
    return 0;
}
static int gMiddle(const PS *a) {
    return allOf(a, -1, 0) && keepsStart(a, 0, 2) && countHome(a, 0, 2) > startCount;
}
static int gMiddleOut(const PS *a) {   /* a middle edge stuck in a wrong slot is taken out */
    if (!allOf(a, -1, 0) || !keepsStart(a, 0, 2)) return 0;
    for (int k = 0; k < nPieces; k++) if (inGroup(k, 0, 2) && !isHome(a, k) && slotY(a->p[k]) == sN - 1) return 1;
    return 0;
}
static int gPair(const PS *a) {
    return allOf(a, -1, 2) && keepsStart(a, -1, 3) && keepsStart(a, 0, 2) &&
           countHome(a, -1, 3) + countHome(a, 0, 2) >= startCount + 2 && countHome(a, -1, 3) > countHome(&start, -1, 3);
}
static int gEO(const PS *a) { return f2l(a) && upOriented(a, 2); }
static int gEOprog(const PS *a) {
    if (!f2l(a)) return 0;
    int c = 0;
    for (int k = 0; k < nPieces; k++) if (inGroup(k, 1, 2) && upFacing(a, k)) c++;
    return c > startCount;
}
static int gCO(const PS *a) { return gEO(a) && upOriented(a, 3); }
static int gEPbasic(const PS *a) { return gEO(a) && allOf(a, 1, 2); }
static int gCPbasic(const PS *a) {   /* the edges are home: the corners go to their own places */
    if (!gEPbasic(a)) return 0;
    for (int k = 0; k < nPieces; k++) if (inGroup(k, 1, 3) && !atHomePlace(a, k)) return 0;
    return 1;
}
static int gCPll(const PS *a) { return gCO(a) && cornersPlaced(a); }
static int gAll(const PS *a) { for (int k = 0; k < nPieces; k++) if (!isHome(a, k)) return 0; return 1; }
static int gCP2basic(const PS *a) {   /* 2x2: first layer kept, last corners in their places */
    if (!allOf(a, -1, 3)) return 0;
    for (int k = 0; k < nPieces; k++) if (inGroup(k, 1, 3) && !atHomePlace(a, k)) return 0;
    return 1;
}
static int gOLL2(const PS *a) {
    for (int k = 0; k < nPieces; k++) if (slotFace(a->p[k]) != (homeY(k) > 0 ? 4 : 5)) return 0;
    return 1;
}

/* ---- the 2x2's full table of distances over R, U and F (the fixed corner stays home):
 * the places of the other seven corners (a Lehmer code) and the twist found at each place */
static unsigned char *tab2 = NULL;
static unsigned short (*permMv)[9], (*oriMv)[9];
static const int RUF[9] = {0, 1, 2, 6, 7, 8, 12, 13, 14};
static int places2[7];   /* the seven places other than the fixed corner's */

static int slotTwist(int slot) {
    int pl = ppos[slot];
    for (int l = 0; l < 3; l++) if (pslot[pl][l] == slot) return l;
    return 0;
}
static int permCoord(const PS *a) {
    int idx = 0, used = 0;
    for (int i = 0; i < 7; i++) {
        int pl = ppos[a->p[places2[i]]], r = 0;
        for (int j = 0; j < 7; j++) if (places2[j] == pl) r = j;
        int smaller = 0;
        for (int j = 0; j < r; j++) if (!(used & (1 << j))) smaller++;
        used |= 1 << r;
        idx = idx * (7 - i) + smaller;
    }
    return idx;
}
static int oriCoord(const PS *a) {
    int at[8] = {0}, idx = 0;
    for (int i = 0; i < 7; i++) { int k = places2[i]; at[ppos[a->p[k]]] = slotTwist(a->p[k]); }
    for (int i = 0; i < 7; i++) idx = idx * 3 + at[places2[i]];
    return idx;
}
static void fromCoords(int perm, int ori, PS *a) {
    int r[7], free[7] = {1, 1, 1, 1, 1, 1, 1}, tw[7];
    for (int i = 6; i >= 0; i--) { r[i] = perm % (7 - i); perm /= 7 - i; }
    for (int i = 6; i >= 0; i--) { tw[i] = ori % 3; ori /= 3; }
    int where[7];
    for (int i = 0; i < 7; i++) {
        int c = -1;
        for (int j = 0, seen = 0; j < 7; j++) if (free[j]) { if (seen == r[i]) { c = j; break; } seen++; }
        free[c] = 0; where[i] = c;
    }
    for (int i = 0; i < 7; i++) { int pl = places2[where[i]]; a->p[places2[i]] = pslot[pl][tw[where[i]]]; }
    a->p[fixed2] = home[fixed2];
}
static int index2(const PS *a) { return permCoord(a) * 2187 + oriCoord(a); }
static void build2(void) {
    if (tab2) return;
    for (int k = 0, n = 0; k < nPieces; k++) if (k != fixed2) places2[n++] = k;
    permMv = malloc(sizeof(*permMv) * 5040);
    oriMv = malloc(sizeof(*oriMv) * 2187);
    for (int c = 0; c < 5040; c++) for (int i = 0; i < 9; i++) {
        PS a; fromCoords(c, 0, &a); psMove(&a, RUF[i]); permMv[c][i] = (unsigned short) permCoord(&a);
    }
    for (int c = 0; c < 2187; c++) for (int i = 0; i < 9; i++) {
        PS a; fromCoords(0, c, &a); psMove(&a, RUF[i]); oriMv[c][i] = (unsigned short) oriCoord(&a);
    }
    int size = 5040 * 2187, *q = malloc(sizeof(int) * 3674160), h = 0, t = 0;
    tab2 = malloc(size);
    memset(tab2, 255, size);
    PS solvedPS; for (int k = 0; k < nPieces; k++) solvedPS.p[k] = home[k];
    q[t++] = index2(&solvedPS); tab2[q[0]] = 0;
    while (h < t) {
        int c = q[h++], pc = c / 2187, oc = c % 2187;
        for (int i = 0; i < 9; i++) {
            int nx = permMv[pc][i] * 2187 + oriMv[oc][i];
            if (tab2[nx] == 255) { tab2[nx] = (unsigned char) (tab2[c] + 1); if (t < 3674160) q[t++] = nx; }
        }
    }
    free(q);
}
static int solve2(PS a) {
    build2();
    plen = 0;
    int c = index2(&a);
    while (tab2[c] > 0 && tab2[c] != 255 && plen < 20) {
        int pc = c / 2187, oc = c % 2187, ok = 0;
        for (int i = 0; i < 9 && !ok; i++) {
            int nx = permMv[pc][i] * 2187 + oriMv[oc][i];
            if (tab2[nx] == tab2[c] - 1) { path[plen++] = RUF[i]; c = nx; ok = 1; }
        }
        if (!ok) return 0;
    }
    return tab2[c] == 0;
}

/* ---- stages */
/* keep the group's pieces that are home, want n more of the others (-1: all) */
static void want(int layer, int kind, int n) {
    nKeep = nWant = 0; useFace = 0;
    for (int k = 0; k < nPieces; k++)
        if (inGroup(k, layer, kind)) { if (isHome(&start, k)) kKeep[nKeep++] = k; else kWant[nWant++] = k; }
    need = n < 0 ? nWant : n;
}
static void keepAlso(int layer, int kind) {
    for (int k = 0; k < nPieces; k++) if (inGroup(k, layer, kind)) kKeep[nKeep++] = k;
}

/* the plan of the next stage from pieces a, at level lv; its moves in path[0..plen) */
static int plan3(PS a, int lv) {
    static const int ALL[SMOVES] = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17};
    start = a; freeSet = ALL; nFree = SMOVES;
    if (!allOf(&a, -1, 2)) { want(-1, 2, 1); return freeSearch(a, 8); }            /* cross */
    if (lv == 1) {
        if (!allOf(&a, -1, 3)) { want(-1, 3, 1); keepAlso(-1, 2); return freeSearch(a, 9); }   /* corners */
        if (!allOf(&a, 0, 2)) {                                                      /* middle edges */
            static const int M[2] = {4, 5};
            useAlgs(2, M, 2); maxAlgs = 1; maxU = 3;
            startCount = countHome(&a, 0, 2);
            macroGoal = gMiddle; if (macroSearch(a)) return 1;
            macroGoal = gMiddleOut; return macroSearch(a);
        }
        if (!upOriented(&a, 2)) {
            static const int E[2] = {6, 7};
            useAlgs(2, E, 2); maxAlgs = 1; maxU = 2;
            startCount = 0; for (int k = 0; k < nPieces; k++) if (inGroup(k, 1, 2) && upFacing(&a, k)) startCount++;
            macroGoal = gEOprog; return macroSearch(a);
        }
        if (!allOf(&a, 1, 2)) { static const int P[2] = {8, 9}; useAlgs(2, P, 2); maxAlgs = 2; maxU = 3; macroGoal = gEPbasic; return macroSearch(a); }
        if (!gCPbasic(&a)) { static const int C[1] = {10}; useAlgs(2, C, 1); maxAlgs = 2; maxU = 3; macroGoal = gCPbasic; return macroSearch(a); }
        /* twist the corners at front right with R' D' R D, turning U to the next one */
        static const int T[1] = {11};
        useAlgs(2, T, 1);
        plen = 0;
        for (int c = 0; c < 4; c++) {
            int ufr = -1;
            for (int k = 0; k < nPieces; k++) if (inGroup(k, 1, 3) && ppos[a.p[k]] == posUFR) ufr = k;
            for (int r = 0; r < 3 && ufr >= 0 && !upFacing(&a, ufr); r++)   /* twice turns it once */
                for (int j = 0; j < 2 * algs[0].len; j++) { psMove(&a, algs[0].mv[j % algs[0].len]); path[plen++] = algs[0].mv[j % algs[0].len]; }
            psMove(&a, 6); path[plen++] = 6;
        }
        for (int u = 0; u < 4 && !gAll(&a); u++) { psMove(&a, 6); path[plen++] = 6; }
        return gAll(&a);
    }
    /* middle and high: pairs of a corner and its edge */
    if (!allOf(&a, -1, 3) || !allOf(&a, 0, 2)) {
        static const int P3[5] = {0, 1, 2, 3, 4}, P4[4] = {0, 1, 2, 3};
        if (lv == 2) useAlgs(3, P3, 5); else useAlgs(4, P4, 4);
        maxU = 3;
        if (!allOf(&a, -1, 3)) {
            startCount = countHome(&a, -1, 3) + countHome(&a, 0, 2);
            macroGoal = gPair;
            for (maxAlgs = 1; maxAlgs <= 2; maxAlgs++) if (macroSearch(a)) return 1;
            /* else the corner first, keeping the pairs made */
            want(-1, 3, 1); keepAlso(-1, 2);
            for (int k = 0; k < nPieces; k++) if (inGroup(k, 0, 2) && isHome(&a, k) && isHome(&a, pairOf(k))) kKeep[nKeep++] = k;
            return freeSearch(a, 9);
        }
        /* every corner home: the edges by two of the pair algorithms, or free moves */
        maxAlgs = 2; startCount = countHome(&a, 0, 2);
        macroGoal = gMiddle; if (macroSearch(a)) return 1;
        macroGoal = gMiddleOut; if (macroSearch(a)) return 1;
        want(0, 2, 1); keepAlso(-1, 0); return freeSearch(a, 10);
    }
    if (!upOriented(&a, 2)) {
        static const int E3[1] = {5}, E5[2] = {15, 17};
        if (lv == 2) useAlgs(3, E3, 1); else useAlgs(5, E5, 2);
        maxAlgs = 2; maxU = 2; macroGoal = gEO; return macroSearch(a);
    }
    if (!upOriented(&a, 3)) {
        static const int O3[1] = {6}, O4[4] = {4, 5, 6, 7};
        if (lv == 2) { useAlgs(3, O3, 1); maxAlgs = 3; } else { useAlgs(4, O4, 4); maxAlgs = 2; }
        maxU = 3; macroGoal = gCO; return macroSearch(a);
    }
    if (!cornersPlaced(&a)) {
        static const int C3[1] = {7}, C4[4] = {8, 9, 13, 14};
        if (lv == 2) { useAlgs(3, C3, 1); maxAlgs = 2; } else { useAlgs(4, C4, 4); maxAlgs = 1; }
        maxU = 3; macroGoal = gCPll; return macroSearch(a);
    }
    static const int P3e[2] = {8, 9}, P4e[3] = {10, 11, 12};
    if (lv == 2) useAlgs(3, P3e, 2); else useAlgs(4, P4e, 3);
    maxAlgs = 2; maxU = 3; macroGoal = gAll; return macroSearch(a);
}

static int plan2(PS a, int lv) {
    start = a; freeSet = RUF; nFree = 9;
    if (lv == 1) {
        if (!allOf(&a, -1, 3)) { want(-1, 3, -1); return freeSearch(a, 9); }         /* first layer */
        if (!gCP2basic(&a)) { static const int C[1] = {2}; useAlgs(6, C, 1); maxAlgs = 2; maxU = 3; macroGoal = gCP2basic; if (macroSearch(a)) return 1; }
        return solve2(a);
    }
    int face = 1;
    for (int k = 0; k < nPieces; k++) if (homeY(k) < 0 && slotFace(a.p[k]) != 5) face = 0;
    if (!face) {   /* a down face of white, the corners in any places */
        want(-1, 3, -1); useFace = 1; nKeep = nWant = 0;
        for (int k = 0; k < nPieces; k++) if (homeY(k) < 0) kWant[nWant++] = k;
        need = nWant;
        return freeSearch(a, 8);
    }
    if (!gOLL2(&a)) { static const int O[4] = {0, 1, 2, 3}; useAlgs(7, O, 4); maxAlgs = 2; maxU = 3; macroGoal = gOLL2; if (macroSearch(a)) return 1; }
    return solve2(a);
}

/* the plan kept while the moves made follow it */
static Move plan[256]; static int planLen = 0, planRec = -1, planLevel = 0;
static unsigned char planState[MAXS];

static int solverHint(Move *m) {
    int done = S.nrec - planRec;
    if (planRec >= 0 && done >= 0 && done < planLen && planLevel == S.hint) {
        unsigned char t[MAXS];
        memcpy(t, planState, sizeof(t));
        for (int i = 0; i < done; i++) applyTo(t, S.n, plan[i]);
        if (!memcmp(t, S.st, 6 * S.n * S.n)) { *m = plan[done]; return 1; }
    }
    planRec = -1;
    int lv = S.hint > 3 ? 3 : S.hint;
    if (S.n == 2 && lv == 2) lv = 1;
    solverInit(S.n);
    unsigned char v[MAXS]; PS a;
    if (!findFrame(S.st, v) || !readPieces(v, &a)) return 0;
    senv = cenv; sclass = cclass;
    plen = 0;
    if (!(S.n == 3 ? plan3(a, lv) : plan2(a, lv)) || plen == 0) return 0;
    /* the frame's moves as the cube's own, half turns joined */
    unsigned char id[MAXS], lhs[MAXS], rhs[MAXS];
    planLen = 0;
    for (int i = 0; i < plen && planLen < 256; i++) {
        Move vm = smove[path[i]], best = vm; int found = 0;
        for (int axis = 0; axis < 3 && !found; axis++)
            for (int l = 0; l < S.n && !found; l++)
                for (int q = -1; q <= 2 && !found; q++) {
                    if (!q) continue;
                    Move c = {(signed char) axis, (signed char) l, (signed char) l, (signed char) q};
                    for (int x = 0; x < nSlots; x++) id[x] = (unsigned char) x;
                    memcpy(lhs, id, nSlots); applyTo(lhs, S.n, c);
                    for (int f = 0; f < nframe; f++) applyTo(lhs, S.n, frame[f]);
                    memcpy(rhs, id, nSlots);
                    for (int f = 0; f < nframe; f++) applyTo(rhs, S.n, frame[f]);
                    applyTo(rhs, S.n, vm);
                    if (!memcmp(lhs, rhs, nSlots)) { best = c; found = 1; }
                }
        if (planLen && sameTurn(plan[planLen - 1], best) && ((plan[planLen - 1].q % 4) + 4) % 4 != 2
            && ((best.q % 4) + 4) % 4 != 2 && plan[planLen - 1].q == best.q) plan[planLen - 1].q = 2;
        else plan[planLen++] = best;
    }
    memcpy(planState, S.st, sizeof(planState));
    planRec = S.nrec; planLevel = S.hint;
    *m = plan[0];
    return 1;
}
