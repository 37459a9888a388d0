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

static void apply(Move m) {
    int q = ((m.q % 4) + 4) % 4, tot = 6 * S.n * S.n;
    unsigned char out[MAXS];
    memcpy(out, S.st, tot);
    for (int s = 0; s < tot; s++) {
        int p[3], nrm[3];
        slotGeom(s, p, nrm);
        if (!inLayer(p, &m)) continue;
        for (int k = 0; k < q; k++) { rot90(p, m.axis); rot90(nrm, m.axis); }
        out[slotOf(p, nrm)] = S.st[s];
    }
    memcpy(S.st, out, tot);
}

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

static void record(Move m) {
    double t = now();
    if (replayAt < S.nrec) replayAt = S.nrec;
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
static void addGuide(Move m) {
    int q = ((m.q % 4) + 4) % 4;
    if (q == 3) m.q = -1;
    if (q == 2) { m.q = 1; if (S.nguide < 64) S.guide[S.nguide++] = m; }
    if (q != 0 && S.nguide < 64) S.guide[S.nguide++] = m;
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
    for (int i = d - 1; i >= 0; i--) addGuide(way[i]);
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
#define ENTER(e, c) cenv = (e); cclass = (c)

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

static int hintTurn(Move *m);
static int progress(void);

JNIEXPORT jint JNICALL Java_com_sydafen_rapicube_CClib_nGesture(JNIEnv *env, jclass c, jint code, jfloat x, jfloat y) {
    ENTER(env, c);
    if (S.n == 0) newCube(3);
    Move m;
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
    char face; int depth = 0, plusSide;
    if (isRotation(m)) { face = ROT[(int) m.axis]; plusSide = 1; }
    else if (N % 2 == 1 && m.lo == N / 2 && m.hi == N / 2) { face = MID[(int) m.axis]; plusSide = m.axis == 2; }
    else if (m.lo >= N - 1 - m.lo) { face = POSF[(int) m.axis]; depth = N - 1 - m.lo; plusSide = 1; }
    else { face = NEGF[(int) m.axis]; depth = m.lo; plusSide = 0; }
    /* clockwise seen from that side's face is -90 on the + side */
    int cw = plusSide ? q == 3 : q == 1;
    char *o = out;
    if (depth > 0) *o++ = (char) ('1' + depth);
    *o++ = face;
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
    if (solved()) return 0;
    return 0;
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

/* the quarter turns of guide item id of type 2..9 into S.guide, read from CClib's tables */
static int loadAlgor(JNIEnv *env, jclass c, int type, int id) {
    char name[16];
    int N = TYPE_ORDER[type], n = 0;
    Move m;
    S.nguide = 0;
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
                if (codeMove(b[off + 1 + k], N, &m) && S.nguide < 64) S.guide[S.nguide++] = m;
        }
        (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
    } else {
        jfieldID f = (*env)->GetStaticFieldID(env, c, type == 8 ? "algor4" : "algor5", "[Ljava/lang/String;");
        jobjectArray a = f ? (jobjectArray) (*env)->GetStaticObjectField(env, c, f) : NULL;
        if (!a || id >= (*env)->GetArrayLength(env, a)) return 0;
        jstring js = (jstring) (*env)->GetObjectArrayElement(env, a, id);
        const char *t = (*env)->GetStringUTFChars(env, js, NULL), *p = t;
        while (parseMove(&p, N, &m)) addGuide(m);
        (*env)->ReleaseStringUTFChars(env, js, t);
    }
    return S.nguide;
}

/* the cube of the type's order set to the state that the guide's moves solve */
static void setUpGuide(int order) {
    solvedCube(order);
    for (int i = S.nguide - 1; i >= 0; i--) apply(inverse(S.guide[i]));
}

JNIEXPORT jint JNICALL Java_com_sydafen_rapicube_CClib_setAlgor(JNIEnv *env, jclass c, jint type, jint id) {
    ENTER(env, c);
    if (S.n == 0) newCube(3);
    if (type < 2 || type > 9) { if (!S.puzzle) S.nguide = 0; return 0; }
    Move keep[64]; int nkeep = S.nguide;
    memcpy(keep, S.guide, sizeof(keep));
    int n = loadAlgor(env, c, type, id);
    if (n <= 0) { memcpy(S.guide, keep, sizeof(keep)); S.nguide = nkeep; return 0; }
    memcpy(keep, S.guide, sizeof(keep));
    newCube(TYPE_ORDER[type]);
    S.lastCode = S.puzzle = 0;
    memcpy(S.guide, keep, sizeof(keep)); S.nguide = n;
    setUpGuide(S.n);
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
        n = loadAlgor(env, c, type, id);
        setUpGuide(TYPE_ORDER[type]);
    }
    return n;
}
