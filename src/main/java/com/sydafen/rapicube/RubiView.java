/*
 * Hosts the cube drawing surface and turns touches, key presses and taps into calls on the native
 * CClib, animating each turn with a single ValueAnimator. Surface callbacks hand the Surface and
 * assets to CClib. Touches pass through a GestureDetector whose scroll and fling handlers get an
 * angle from CClib and store it in rot. rotating() then animates from rot to the next quarter
 * turn, or back to 0, sending each frame to CClib.gesture(3, 0, angle). The end listener sends
 * code 3 with flag 1, resets state, and resumes replay or a deferred unMove(). The class also
 * renders the finished-cube share image and the turn-arrow icons.
 */
package com.sydafen.rapicube;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RubiView extends SurfaceView implements SurfaceHolder.Callback {
    public MainActivity main;
    public ValueAnimator anim = null;
    private GestureDetector gesture = null;
    float aniLast = 0;
    String applink = null;

    Bitmap bmCube = null;

    private Surface surface = null;
    /**
     * rot is the angle of the pending turn, 0 when there is none. rot_more adds an extra 90
     * degrees for half turns that start at ±1.
     */
    public float rot = 0,rot_more=0;
    /**
     * Target angle of the running animation, read when a fling extends the turn.
     */
    private float rot_end = 0;
    /**
     * Duration given to the last rotating() call. A positive value permits one extension of the
     * running turn, after which it is set to 0.
     */
    private int last_dur = 0;
    /**
     * Touch-down position, compared with the fling end to tell the fling's direction.
     */
    private float rotx = 0,roty = 0;
    /**
     * Shorter side of the surface in pixels. Flings faster than this many pixels per second
     * shorten the turn.
     */
    private int size = 0;
    private int mpointers = 0;
    boolean longPress = false;
    /**
     * Set when unMove() arrives during an animation, so the end listener repeats the call.
     */
    boolean postUnMove = false;
    /**
     * True only while a forward fling turn animates, which allows it to be extended.
     */
    boolean fling=false;
    public RubiView(Context context) {
        super(context);
        init(null, 0);
    }
    public RubiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }
    public RubiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }
    /**
     * Asks CClib for a turn with code 13 and animates it. While an animation runs, the request is
     * deferred through postUnMove.
     */
    void unMove() {
        if(anim.isRunning()) {
            postUnMove=true; return;
        }
        // A nonzero result is a turn angle. ±180 starts at ±1 with rot_more 90, so rotating() aims
        // at ±180.
        int ga=CClib.gesture(13,0,0);
        if(ga!=0) {
            rot = ga>0?1:-1;
            rot_more = (ga==180||ga==-180)?90:0;
            rotating(300);
        }
    }
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        Log.i("Life", "surfaceChanged");
        // Skipped while the activity is stopping, so a closing activity does not rebind the
        // surface.
        if(main.stoping) return;

        if(width<height) size=width;
        else size=height;

        AssetManager assets = getResources().getAssets();
        surface = holder.getSurface();
        CClib.setSurface(surface,assets);
        main.sheetInit();
    }
    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // The surface is released only when the activity is stopping. Otherwise the Surface field
        // and the CClib binding are left as they are.
        if(!main.stoping) return;
        CClib.setSurface(null,null);
        surface = null;
    }

    /**
     * Positive dur completes the turn, negative dur returns to 0 over |rot| degrees, and rot=0
     * only sends code 3 with flag 1.
     */
    void rotating(int dur) {
        if(anim.isRunning()) return;
        // rt is the target angle; for a half turn the start is reset to +-1 and the target stays +-180
        float rt=rot;
        if(rot==0) {
            CClib.gesture(3,1,(int)rot);
            return;
        }
        last_dur=dur;
        if(rot==180||rot==-180) {
            rot = rot>0?1:-1;
        }
        else {
            // Rounds away from zero to the next quarter turn beyond rot: 45 gives (int)(135/90)=1
            // and so 90, 100 gives 180, and -30 gives -90.
            rt = (int) ((rot + (rot>=0?90:-90)) / 90) * 90;
        }
        // With rot=1 and rot_more=90, rt goes from 90 to 180, covering a half turn.
        if(rot_more>0) {
            if(rt>0) rt+=rot_more; else rt-=rot_more;
            rot_more=0;
        }

        float rstart = rot;
        float rend = 0;
        float r = rstart>=0 ? rt-rstart : rstart-rt;
        if(dur<0) {
            // negative duration turns back to 0
            dur=-dur;
            r = rstart<0 ? -rstart : rstart;
        }
        else
            rend = rt;
        // Long arcs run faster per degree. For rot=1 and rt=180, r=179 becomes 143.2, so the
        // duration is 300*143.2/90, about 477 ms.
        if(r>120) r=r*4/5;
        rot_end=rend;
        anim.setFloatValues(rstart, rend);
        anim.setDuration((int) (dur * r / 90));
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int meta=event.getMetaState();
        int id=0;
        // Shift (bit 0x1, META_SHIFT_ON) keeps the base code, and without it 6 is added. Shifted F
        // sends 32 and plain F sends 38.
        int m=(meta&0x1)==1?0:6;
        if(keyCode==KeyEvent.KEYCODE_F) id=1;
        if(keyCode==KeyEvent.KEYCODE_R) id=2;
        if(keyCode==KeyEvent.KEYCODE_B) id=3;
        if(keyCode==KeyEvent.KEYCODE_L) id=4;
        if(keyCode==KeyEvent.KEYCODE_U) id=5;
        if(keyCode==KeyEvent.KEYCODE_D) id=6;
        if(keyCode==KeyEvent.KEYCODE_X) id=7;
        if(keyCode==KeyEvent.KEYCODE_Y) id=8;
        if(keyCode==KeyEvent.KEYCODE_Z) id=9;
        if(id>0) {
            id+=31;
            // A nonzero returned angle starts a 300 ms turn.
            rot=CClib.gesture(id+m,0,0);
            if(rot!=0) rotating(300);
        }
        return super.onKeyUp(keyCode, event);
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(anim.isRunning()) {
            // During an animation touches are swallowed, except that one forward fling turn can be
            // extended. last_dur<=0 means it was already extended or is a turn back to 0.
            if(last_dur<=0) return false;
            if(!fling) return false;
            float cur = (float) anim.getAnimatedValue();
            rot = cur;
            // Pushes the target one more quarter turn at three quarters of the earlier
            // per-90-degree time. With rot_end=90, cur=60 and last_dur=300, rend=180, r=120 and
            // the duration is 225*120/90=300 ms.
            int rend=(int) (rot_end+(rot_end>0? 90 : -90));
            float r = rend>0? rend - cur : cur - rend;
            anim.setFloatValues(cur,rend);
            last_dur=last_dur*3/4;
            anim.setDuration((int) (last_dur * r / 90));
            anim.setInterpolator(new LinearInterpolator());
            anim.start();
            last_dur = 0;
        return false;}
        int ac=event.getAction();
        if(ac==MotionEvent.ACTION_DOWN) {
            rotx=event.getX();roty=event.getY();
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point outPoint = new Point();
            display.getSize(outPoint);
            Resources resources = getContext().getResources();
            // Downs in the status-bar strip are ignored. Downs in the navigation-bar strip are
            // also ignored when the view is larger than the reported display size: the right edge
            // in landscape, the bottom edge in portrait.
            int id = resources.getIdentifier("status_bar_height", "dimen", "android");
            int heightStatusBar = resources.getDimensionPixelSize(id);//状态栏高度
            id=resources.getIdentifier("navigation_bar_height", "dimen", "android");
            int heightNavBar=resources.getDimensionPixelSize(id);//导航栏高度

            if(outPoint.x>outPoint.y) {
                int w=getWidth();
                if(roty<=heightStatusBar) return false;
                if(w>outPoint.x&&rotx>=w-heightNavBar) return false;
            }
            else
            {
                int h=getHeight();
                if(roty<=heightStatusBar) return false;
                if(h>outPoint.y&&roty>=h-heightNavBar) return false;
            }

            // Keeps scroll containers from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            mpointers=1;
        }
        boolean ret=gesture.onTouchEvent(event);
        // The detector reports no scrolls during a long press: its drag turns the view from here.
        if(longPress&&ac==MotionEvent.ACTION_MOVE) CClib.moving(event.getX(),event.getY());
        int np=event.getPointerCount();
        if(mpointers<np) mpointers=np;
        if(ac==MotionEvent.ACTION_UP) {
            // Ending a long press sends code 11 with zeros and skips the release snap.
            if(longPress) {longPress=false; CClib.gesture(11,0,0); return ret; }
            if(event.getPointerCount()>1) return true;
            if(event.getPointerId(0)!=0) return true;
            // rot is nonzero after scrolling. Under 30 degrees either way the turn goes back to 0
            // through a negative duration, and otherwise it completes. If onFling already started
            // the animator, rotating() returns at once.
            if(rot!=0) {
                rotating(rot>-30&&rot<30?-400:400);
            }
        }
        return ret;
    }

    /**
     * Always writes to the same file name, so each share overwrites the previous image.
     */
    public File saveBitmap(Bitmap bitmap) {
        // FileOutputStream throws FileNotFoundException, a kind of IOException, when the cache
        // path is unusable, and null is returned then.
        String picName = main.getExternalCacheDir().getPath() + "/RapiCube_tmp.png";
        File f;
        FileOutputStream fos;
        try {
            f = new File(picName);
            fos = new FileOutputStream(picName);
        } catch (IOException e) {
            return null;
        }
        // A null bitmap leaves an empty file.
        if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        try { fos.close(); } catch (IOException e) { return null; }
        return f;
    }
    /**
     * Stamps the title, move count and time onto bmCube, copies the same text to the clipboard,
     * and offers the saved PNG through a share chooser. bmCube must already be a mutable bitmap,
     * since a Canvas draws into it.
     */
    public void bmcubeDone()
    {
        int all=getWidth();
        // Text sizes come from an eighth of the width. Width 800 gives between=100, a 16 px title
        // at (12,20), and 25 px stat lines at x=100, y=56 and y=93.
        int between=all/8;
        String title=main.binding.main.logon.getText().toString();
        int code=CClib.getParam(13);
        if(code>0) {
            title += " : "+CClib.getParam(14);
            title += "_" + code;
        }
        Canvas canvas=new Canvas(bmCube);
        Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(between/6);
        paint.setColor(Color.argb(255,255,127,0));

        canvas.drawText(title,between/8,between/5,paint);

        paint.setTextSize(between/4);
        paint.setColor(Color.RED);
        String usemove=getResources().getString(R.string.used_moves)+": "+main.movestr;
        String usetime=getResources().getString(R.string.used_time)+": "+main.dss;
        canvas.drawText(usemove,between,between*9/16,paint);
        canvas.drawText(usetime,between,between*15/16,paint);
        File f=saveBitmap(bmCube);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        ClipboardManager  clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String strclip=title+"\n"+usemove+"\n"+usetime;
        ClipData mClipData =ClipData.newPlainText(getResources().getString(R.string.share_label),strclip);
        // The clipboard is filled before the save check, so the text is copied even when no image
        // is shared.
        clipboard.setPrimaryClip(mClipData);
        if (f == null) return;
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            uri = FileProvider.getUriForFile(main, main.getApplicationContext().getPackageName() + ".fileprovider", f);
        else  uri = Uri.fromFile(f);
        shareIntent.putExtra(Intent.EXTRA_STREAM,  uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, strclip);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(shareIntent, main.getResources().getText(R.string.share_image));
        main.startActivity(chooser);
    }
    private void init(AttributeSet attrs, int defStyle) {
        getHolder().addCallback(this);
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.RubiView, defStyle, 0);
        a.recycle();
        // 10 mm converted to pixels for this display, passed to CClib with code 14.
        int fsize=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,10,getResources().getDisplayMetrics());
        CClib.gesture(14,fsize,0);

        anim=ValueAnimator.ofFloat(0,90);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // CClib gets the final call before the replay step is queued. rot and fling are
                // cleared before a deferred unMove() starts a new turn.
                CClib.gesture(3,1,0);
                // During replay, each finished turn posts message 0 to the activity handler after
                // 5 ms until reID reaches reMax, and then reMax is reset to 0.
                if(main.reID<main.reMax) {
                    main.handler.sendEmptyMessageDelayed(0, 5);
                } else main.reMax=0;
                main.canTip();
                aniLast = 0;
                rot=0;
                fling=false;
                if(postUnMove) {postUnMove=false; unMove();}
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cur = (float) animation.getAnimatedValue();
                if (cur == aniLast) return;
                CClib.gesture(3, 0, cur);
            }
        });

        gesture=new GestureDetector(getContext().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during replay speeds it up and starts no gesture.
                if(main.reMax>0) {
                    main.fastReplay();
                    return true;
                }
                // Only the first pointer (id 0) begins a turn.
                if(e.getPointerCount()>1) return true;
                if(e.getPointerId(0)!=0) return true;
                CClib.gesture(1,e.getX(),e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The bottom-right 200 px square sends code 99 instead of entering long-press
                // mode, and shows a toast when the result is positive.
                int w=getWidth()-200;
                int h=getHeight()-200;
                if(e.getX()>w&&e.getY()>h) {
                    if(CClib.gesture(99,0,0)>0) Toast.makeText(getContext(),"Current state saved !",Toast.LENGTH_SHORT).show();

                    return;
                }
                // longPress sends later moves to CClib.moving in onTouchEvent until ACTION_UP.
                longPress=true;
                CClib.gesture(11,e.getX(),e.getY());
                super.onLongPress(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // bgx is 1.5 undo-button widths. Taps in the bottom-left and bottom-right bgx
                // squares, or in the top bgx strip, start nothing.
                int bgx=main.binding.main.undo.getWidth()*3/2,w=getWidth()-bgx,h=getHeight()-bgx;
                if(e.getX()<bgx&&e.getY()>h) return true;
                if(e.getX()>w&&e.getY()>h) return true;
                if(e.getY()>bgx) {
                    main.tipping();
                    // A nonzero code-7 result is animated like unMove() when canTip() allows it.
                    // Otherwise code 3 is sent with flag 1 and the current rot.
                    int gt= CClib.gesture(7,0,0);
                    if(gt!=0) {
                        if(main.canTip()) {
                            rot=gt>0?1:-1;
                            rot_more=(gt==180||gt==-180)?90:0;
                            rotating(300);
                        } else CClib.gesture(3,1,(int)rot);

                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float jx, float jy) {
                if(e2.getPointerCount()>1) return true;
                if(e2.getPointerId(0)!=0) return true;
                rot=CClib.gesture(2,e2.getX(),e2.getY());
                // Displacement since the down event times velocity on each axis, which is negative
                // when the fling opposes the drag on that axis.
                float dx=(e2.getX()-rotx)*jx;
                float dy=(e2.getY()-roty)*jy;
                float v=(float)Math.sqrt(jx*jx+jy*jy);
                int dur=300;
                // Faster flings turn quicker: with size 1000 and a speed of 2000 px/s, dur is 150
                // ms.
                if(v>size) dur=(int)(size*300/v);
                // When both axes oppose the drag, or one opposing axis outweighs the other, the
                // duration is negated so rotating() turns back to 0.
                if((dx<0&&dy<0)||(dx<0&&-dx>dy)||(dy<0&&-dy>dx))
                    dur=-dur;
                // Only forward turns may be extended by a later touch.
                fling=dur>0;
                rotating(dur);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if(e2.getPointerCount()>1) return true;
                if(e2.getPointerId(0)!=0) return true;
                // Each scroll step updates rot from CClib, and ACTION_UP uses it to decide the
                // snap.
                rot=CClib.moving(e2.getX(),e2.getY());
                return true;
            }
        });
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CClib.draw();
    }

    /**
     * Draws a rounded rectangle whose quadratic corners use the rectangle's own corners as control
     * points.
     */
    private static void drawRoundRect(float left,float top,float right,float bottom,float radius,Paint paint,Canvas canvas) {
        Path path=new Path();
        path.moveTo(left+radius,top);
        path.lineTo(right-radius,top);
        path.quadTo(right,top,right,top+radius);
        path.lineTo(right,bottom-radius);
        path.quadTo(right,bottom,right-radius,bottom);
        path.lineTo(left+radius,bottom);
        path.quadTo(left,bottom,left,bottom-radius);
        path.lineTo(left,top+radius);
        path.quadTo(left,top,left+radius,top);

        canvas.drawPath(path,paint);
    }
    /**
     * Draws a turn-arrow icon bm_w pixels square. n packs three fields: shape=n/4 indexes the
     * 7-entry rotation table, so n must be below 28; bit 0 selects solid and bit 1 selects mirror.
     * n=9 gives shape 2, solid 1, mirror 0.
     */
    public static Bitmap getTurnBM(int n, int bm_w)
    {
        if(bm_w<=0) bm_w=100;
        Bitmap mBmp=Bitmap.createBitmap(bm_w, bm_w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int shape = n/4;
        int solid = n % 2;
        int mirror = (n / 2) % 2;
        paint.setStrokeWidth(2f);
        paint.setColor(Color.rgb(255,255,255));
        paint.setStyle(Paint.Style.STROKE);
        drawRoundRect(1,1,bm_w-1,bm_w-1,4,paint,canvas);
        Path path = new Path();

        float aw=bm_w/16f;
        paint.setStrokeWidth(aw);
        float aw2=aw*2;
        // With bm_w=100: aw=6.25, rv=16, rh=18 (27 unless shape is 6), and rb=87.5 (75 when
        // solid).
        float rv=(bm_w-4)/6f;
        float rh=rv+2;
        float rb=bm_w-aw2;
        if(shape!=6) rh+=rh/2;
        if(solid==1) rb-=aw2;

        // Closed arrowhead pointing right at (rb, rh). It stays in path and is stroked together
        // with any line added afterward.
        path.moveTo(rb-aw2,rh-aw*1.5f);
        path.lineTo(rb,rh);
        path.lineTo(rb-aw2,rh+aw*1.5f);
        path.close();
        int[] rot={90,90,90,270,0,180,270};
        if(rot[shape]>0) canvas.rotate(rot[shape],bm_w/2f,bm_w/2f);

        // Shapes 0 and 2 draw a curved arrow. Shape 2 also draws a thin rounded loop inset 9 px
        // from the border, running from the right middle around to the top middle.
        if(shape==0||shape==2) {
            if((shape==0&&mirror==1)||(shape==2&&mirror==0)) canvas.scale(1,-1,bm_w/2,bm_w/2);
            // Hollow variants stroke the arrowhead first, then reset the path so the dash effect
            // applies only to the curve.
            if(solid==0) {
                canvas.drawPath(path, paint);
                path.reset();
                paint.setPathEffect(new DashPathEffect(new float[]{bm_w / 2.5f, bm_w / 6.5f}, 0));
                path.moveTo(rh,bm_w*3/4f);
            }
            else path.moveTo(rh,bm_w*2/3f);
            path.quadTo(rh,rh/1.5f,rb,rh);
            canvas.drawPath(path, paint);
            if(shape==2) {
                path.reset();
                rb=bm_w-9; rh=bm_w/2f;
                path.moveTo(rb,rh);
                rh=bm_w-13;
                path.lineTo(rb,rh);
                path.quadTo(rb,rb,rh,rb);
                path.lineTo(13,rb);
                path.quadTo(9,rb,9,rh);
                path.lineTo(9,13);
                path.quadTo(9,9,13,9);
                path.lineTo(bm_w/2f,9);

                paint.setStrokeWidth(2f);
                paint.setPathEffect(null);
                canvas.drawPath(path, paint);
            }
        }
        else {
            if(solid==1) aw2*=2;
            path.moveTo(aw2*3/4,rh);
            // Hollow straight arrows leave a gap between a third and half of the width.
            if(solid!=1) {
                path.lineTo(bm_w / 3f, rh);
                path.moveTo(bm_w / 2f, rh);
            }
            path.lineTo(bm_w-aw2,rh);
            // Rotating 180 degrees about (center, rh) reverses the arrow.
            if(mirror==0) {
                canvas.rotate(180, bm_w / 2f, rh);
            }
            // Shape 6 keeps the smaller rh and shifts the line by a third of the icon along the
            // canvas y axis, with the sign chosen by mirror.
            if(shape==6) {
                if(mirror==1)
                    canvas.translate(0,bm_w/3f);
                else
                    canvas.translate(0,-bm_w/3f);
            }
            canvas.drawPath(path, paint);
        }
        return mBmp;
    }
}
