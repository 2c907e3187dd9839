/*
 * Plays a live stream for a channel id passed in the Intent, once its pull URL has been fetched.
 * onCreate shows a loading dialog and calls getPath, which fetches the URL on a worker thread and
 * posts mRunnable to mHandler. Handler case 0 then either closes the screen or calls Play, which
 * sets up NEVideoView, starts playback and starts a one-second tick through message 1 and
 * timeRunnable that counts elapsed seconds. When playback completes or an "action_live_error"
 * broadcast arrives, a dialog shows the elapsed time. Dismissing it broadcasts "action_live_stop",
 * which the registered receiver answers by finishing, and onDestroy then releases the view and
 * unregisters the receiver.
 */
package com.sydenor.testmyself;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.neliveplayer.NELivePlayer;
import com.netease.neliveplayer.NEMediaPlayer;
import com.sydenor.facial.MainLayout_main;
import com.sydenor.facial.R;
import com.sydenor.staticdata.StaticData;

import java.util.List;

@SuppressLint("HandlerLeak") public class MainActivity extends Activity
{
    /**
     * Log tag shared by every Log.d call in this activity.
     */
    public static final String TAG = "NELivePlayer/NEVideoPlayerActivity";
    // log levels
    public static final int NELP_LOG_UNKNOWN = 0;
    /**
     * Of these levels, only NELP_LOG_SILENT (8) is used, passed to mMediaPlayer.setLogLevel in
     * Play.
     */
    public static final int NELP_LOG_DEFAULT = 1;
    public static final int NELP_LOG_VERBOSE = 2;
    public static final int NELP_LOG_DEBUG   = 3;
    public static final int NELP_LOG_INFO    = 4;
    public static final int NELP_LOG_WARN    = 5;
    public static final int NELP_LOG_ERROR   = 6;
    public static final int NELP_LOG_FATAL   = 7;
    public static final int NELP_LOG_SILENT  = 8;

    private String mVideoPath;
    private Uri    mUri;
    private String mTitle;
    private String mDecodeType;
    private String mMediaType;

    private TextView     mFileName;
    private RelativeLayout mPlayToolbar;
    private ImageButton mPlayBack;

    private ImageView mAudioRemind;
    private View           mBuffer;

    private NEMediaController mMediaController;

    public  NEVideoView mVideoView;

    /**
     * Play overwrites this from mDecodeType, so with the "software" default it ends up false; it
     * keeps true only for a decode type that is neither "hardware" nor "software".
     */
    private boolean mHardware = true;
    /**
     * When true, onPause pauses the view, and onResume and Play call start again if it is not
     * paused.
     */
    private boolean pauseInBackgroud = true;

    NEMediaPlayer mMediaPlayer = null;

    /**
     * Defaults copied into mDecodeType and mMediaType in onCreate; "livestream" selects buffer
     * strategy 0 in Play.
     */
    private String decodeType = "software";
    private String mediaType  = "livestream";

    /**
     * Replaced in onCreate by the Intent's "cid" extra, which is null if the caller did not supply
     * it.
     */
    private String cid="";

    private ProgressDialog mProgressDialog = null;

    private Resources mResources = null;

    /**
     * From the Intent's "live" extra; together with a nonzero MainLayout_main.live_status it makes
     * onDestroy send "cmd_live_cancle".
     */
    private boolean ismylive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "on create");
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_player);
        mPlayBack = (ImageButton) findViewById(R.id.player_exit);
        mPlayBack.setBackgroundColor(0);
        mPlayBack.setOnClickListener(mOnClickEvent);

        mPlayToolbar = (RelativeLayout) findViewById(R.id.play_toolbar);

        // Sends show=false on this action while the player is open; onDestroy sends the same
        // action again, without the extra.
        Intent mIntent = new Intent();
        mIntent.putExtra("show", false);
        mIntent.setAction("action_show_window_upload");
        sendBroadcast(mIntent);

        //注册监听直播结束的广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("action_live_stop");
        mFilter.addAction("action_live_error");
        // Registered here and unregistered in onDestroy, which is wrapped in try because onDestroy
        // can run twice.
        registerReceiver(mBroadcastReceiver, mFilter);
        mResources = getResources();

        mMediaPlayer = new NEMediaPlayer();

        mMediaType = mediaType;
        mDecodeType  = decodeType;
        cid = getIntent().getStringExtra("cid");
        ismylive = getIntent().getBooleanExtra("live",false);

        // The dialog's showing state is the gate for handler case 0: once it is dismissed, a later
        // URL check does nothing.
        mProgressDialog = ProgressDialog.show(this, mResources.getString(R.string.load_title),
                mResources.getString(R.string.loading));
        // Resets the elapsed-time counter and its text, since the tick only ever increments them.
        durationtime = 0;
        duration_time = "00:00:00";
        getPath();
        // Static flag, so other classes can read whether this player is open; onDestroy clears it.
        isshow = true;
    }

    /**
     * durationtime counts whole seconds played, and duration_time holds it as "hh:mm:ss" text.
     */
    private String duration_time = "00:00:00";
    int durationtime = 0;

    /**
     * Each run sends message 1, which re-posts this runnable 1000 ms later, so the counter
     * advances about once a second until onDestroy removes it.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
            durationtime++;
            duration_time = gettime();
        }
    };

    /**
     * Rebuilds duration_time from durationtime and returns it, zero-padding each part to two
     * digits. Example: 3725 s gives second 5, minute (3725-5)/60 = 62, hour 1, minute 2, so
     * "01:02:05". From 100 hours on, the hour part has three or more digits.
     */
    private String gettime(){
        duration_time ="";
        int second = durationtime % 60;
        int minute = (durationtime - second) / 60;
        int hour = minute/60;
        minute = minute % 60;
        if(hour > 9){
            duration_time += hour + ":";
        }else {
            duration_time += "0"+hour+":";
        }
        if(minute > 9){
            duration_time += minute + ":";
        }else {
            duration_time += "0"+minute+":";
        }
        if(second > 9){
            duration_time += second ;
        }else {
            duration_time += "0"+second ;
        }
        return duration_time;
    }

    /**
     * Posted by getPath; its only work is to trigger handler case 0 on the main thread.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public  void run() {
            mHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Created during field setup on the UI thread, so both runnables and all cases run there and
     * can touch views.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                // Reached 5 s after getPath succeeds, or at once when it fails. A null pull URL
                // closes the player with a timeout toast instead of playing. Once the loading
                // dialog is gone (onDestroy dismisses it) the player has been left: nothing to do.
                case 0 :
                    if(!mProgressDialog.isShowing()){
                        break;
                    }
                    mVideoPath = StaticDate.ChannelInfo.httpPullUrl;
                    if(mVideoPath == null){
                        Toast.makeText(MainActivity.this,getResources().getString(R.string.live_timeout),Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                        finish();
                    }else {
                        Play();
                    }
                    break;
                // Removing before posting leaves at most one pending tick, so the extra message 1
                // sent by Play does not double the counting speed.
                case 1:
                    mHandler.removeCallbacks(timeRunnable);
                    mHandler.postDelayed(timeRunnable,1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the exit button is handled. Calling onDestroy directly runs the cleanup at once, and
     * finish later makes the system run onDestroy again, so every cleanup step must tolerate a
     * second run.
     */
    View.OnClickListener mOnClickEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if( v.getId() == R.id.player_exit )
            {
                if (mVideoView != null)
                {
                    mVideoView.release_resource();
                }
                onDestroy();
                finish();
            }
        }
    };

    /**
     * Redraws the video view and toolbar whenever the media controller appears.
     */
    NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener()
    {
        public void onShown()
        {
            mVideoView.invalidate();
            mPlayToolbar.postInvalidate();
        }
    };

    /**
     * No action is needed when the controller hides; an empty listener is still registered in
     * Play.
     */
    NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener()
    {
        public void onHidden()
        {

        }
    };

    /**
     * Runs off the UI thread. If Netease.getPullStreamUrl returns without throwing, mRunnable is
     * posted 5 s later to read the pull URL; on an exception it is posted at once and finds no
     * pull URL, so the player closes with the timeout toast.
     */
    private void getPath(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking call kept off the UI thread. The old pending check is removed
                    // first, so repeated successful calls keep a single check, 5 s after the last
                    // one.
                    Netease.getPullStreamUrl(cid);
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable,5000);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(mRunnable);
                }
            }
        }).start();
    }
    public static boolean isshow = false;
    /**
     * Runs on the UI thread from handler case 0 with mVideoPath already set. It configures the
     * view in a fixed order (controller, buffer prompt, media type, decoder, background pause,
     * then path) before start.
     */
    private void Play()
    {
        Log.d(TAG, "playType = " + mMediaType);
        Log.d(TAG, "decodeType = " + mDecodeType);
        Log.d(TAG, "videoPath = " + mVideoPath);

        // Local audio is always decoded in software, whatever type was chosen.
        if(mMediaType.equals("localaudio"))
        {
            mDecodeType = "software";
        }

        Intent intent = getIntent();
        String intentAction = intent.getAction();
        // An ACTION_VIEW Intent's data string replaces the pull URL read from ChannelInfo.
        if (!TextUtils.isEmpty(intentAction))
        {
            if (intentAction.equals(Intent.ACTION_VIEW))
            {
                mVideoPath = intent.getDataString();
                Log.d(TAG, "videoPath = " + mVideoPath);
            }
        }

        if(mDecodeType.equals("hardware"))
        {
            mHardware = true;
        }
        else if(mDecodeType.equals("software"))
        {
            mHardware = false;
        }

        mFileName = (TextView) findViewById(R.id.file_name);
        // The title is the last path segment, e.g. "abc.flv" for a URL ending in "/live/abc.flv";
        // a URL with no segments shows the text "null".
        mUri = Uri.parse(mVideoPath);
        if (mUri != null)
        {
            List<String> paths = mUri.getPathSegments();
            String name = paths == null || paths.isEmpty() ? "null" : paths.get(paths.size() - 1);
            setFileName(name);
        }

        mAudioRemind = (ImageView) findViewById(R.id.audio_remind);
        // The audio reminder image is shown only for local audio; every other type hides it.
        if(mMediaType.equals("localaudio"))
        {
            mAudioRemind.setVisibility(View.VISIBLE);
        }
        else
        {
            mAudioRemind.setVisibility(View.INVISIBLE);
        }

        mBuffer = findViewById(R.id.buffering_prompt);

        mMediaController = new NEMediaController(this);

        mVideoView = (NEVideoView) findViewById(R.id.video_view);
        // Live streams get buffer strategy 0 and every other media type gets 1.
        if (mMediaType.equals("livestream"))
        {
            mVideoView.setBufferStrategy(0);
        }
        else
        {
            mVideoView.setBufferStrategy(1);
        }
        mVideoView.setMediaController(mMediaController);
        mVideoView.setBufferPrompt(mBuffer);
        mVideoView.setMediaType(mMediaType);
        mVideoView.setHardwareDecoder(mHardware);
        mVideoView.setPauseInBackground(pauseInBackgroud);

        mVideoView.setVideoPath(mVideoPath);
        mMediaPlayer.setLogLevel(NELP_LOG_SILENT);

        mVideoView.requestFocus();

        // On completion, a full-screen dialog shows the elapsed time from gettime. Closing it by
        // its image or by dismissal broadcasts "action_live_stop", which this activity's own
        // receiver answers by finishing.
        mVideoView.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer neLivePlayer) {
                final Dialog durationDialog = new Dialog(MainActivity.this,R.style.MyDialog);
                View liveover = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_live_over, null);
                TextView text_duration = (TextView) liveover.findViewById(R.id.text_duration);
                text_duration.setText(getResources().getString(R.string.live_time)+gettime());
                ImageView image_live_start = (ImageView) liveover.findViewById(R.id.image_live_start);
                image_live_start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        durationDialog.dismiss();
                    }
                });
                // Sized to the screen dimensions stored in StaticData; touching outside does not
                // cancel it.
                durationDialog.setContentView(liveover,new ViewGroup.LayoutParams(StaticData.screenwidth,StaticData.screenheight));
                durationDialog.setCanceledOnTouchOutside(false);
                durationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent mIntent = new Intent();
                        mIntent.setAction("action_live_stop");
                        sendBroadcast(mIntent);
                    }
                });
                durationDialog.show();
                durationDialog.getWindow().setGravity(Gravity.CENTER);
            }
        });

        mVideoView.start();
        // Starts the one-second elapsed-time tick as playback begins.
        mHandler.sendEmptyMessage(1);
        Log.d(TAG, "Version = " + mMediaPlayer.getVersion());

        mMediaController.setOnShownListener(mOnShowListener);
        mMediaController.setOnHiddenListener(mOnHiddenListener);

        Log.d(TAG, "NEVideoPlayerActivity onResume");
        // The same restart check as onResume, applied once right after setup.
        if (pauseInBackgroud && (!mVideoView.isPaused()))
        {
            mVideoView.start();
        }
        // Hiding the loading dialog here also makes any later mRunnable message do nothing.
        mProgressDialog.dismiss();
    }


    /**
     * Stores the title and shows it centered in the file name view.
     */
    public void setFileName(String name)
    {
        mTitle = name;
        if (mFileName != null)
        {
            mFileName.setText(mTitle);
        }
        mFileName.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onStop()
    {
        Log.d(TAG, "NEVideoPlayerActivity onStop");
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        Log.d(TAG, "NEVideoPlayerActivity onPause");
        // mVideoView stays null until Play runs, so a pause before the URL arrives skips the
        // player.
        if (pauseInBackgroud && mVideoView != null)
        {
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "NEVideoPlayerActivity onDestroy");
        if(mVideoView != null)
        {
            mVideoView.release_resource();
        }
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        super.onDestroy();
        isshow = false;
        // Sends the cancel command only for the user's own live and only when live_status is
        // nonzero.
        if(MainLayout_main.live_status != 0 && ismylive){
            StaticData.mCommunication.sendData("cmd_live_cancle");

        }
        // Stops the one-second tick and any pending URL check; a check posted later finds the
        // loading dialog dismissed above and does nothing.
        mHandler.removeCallbacks(timeRunnable);
        mHandler.removeCallbacks(mRunnable);
        // Sent without the "show" extra that onCreate set to false.
        Intent mIntent =new Intent();
        mIntent.setAction("action_show_window_upload");
        sendBroadcast(mIntent);
        // The second onDestroy run after the exit button finds the receiver already unregistered;
        // the exception is caught and logged.
        try {
            unregisterReceiver(mBroadcastReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart()
    {
        Log.d(TAG, "NEVideoPlayerActivity onStart");
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        Log.d(TAG, "NEVideoPlayerActivity onResume");
        // Restarts playback on return only if pausing in background is on and the view reports it
        // is not paused.
        if(mVideoView != null && pauseInBackgroud && (!mVideoView.isPaused()))
        {
            mVideoView.start();
        }
        super.onResume();
    }

    //广播接收者
    private Dialog durationDialog = null;
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // "action_live_stop" may come from either elapsed-time dialog's dismiss listener or
            // from another sender, and in each case the player closes.
            if(action.equals("action_live_stop")){
                finish();
            }else if(action.equals("action_live_error")){
                // Builds the same elapsed-time dialog as the completion listener, but held in the
                // field so that only one exists at a time.
                if(durationDialog == null){
                    durationDialog = new Dialog(MainActivity.this,R.style.MyDialog);
                    View liveover = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_live_over, null);
                    TextView text_duration = (TextView) liveover.findViewById(R.id.text_duration);
                    text_duration.setText(getResources().getString(R.string.live_time)+gettime());
                    ImageView image_live_start = (ImageView) liveover.findViewById(R.id.image_live_start);
                    image_live_start.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            durationDialog.dismiss();
                        }
                    });
                    durationDialog.setContentView(liveover,new ViewGroup.LayoutParams(StaticData.screenwidth,StaticData.screenheight));
                    durationDialog.setCanceledOnTouchOutside(false);
                    durationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            durationDialog = null;
                            Intent mIntent = new Intent();
                            mIntent.setAction("action_live_stop");
                            sendBroadcast(mIntent);
                        }
                    });
                    durationDialog.show();
                    durationDialog.getWindow().setGravity(Gravity.CENTER);
                }
            }
        }
    };
    /**
     * Only logs the restart; playback resumes through onResume.
     */
    @Override
    protected void onRestart()
    {
        Log.d(TAG, "NEVideoPlayerActivity onRestart");
        super.onRestart();
    }

}
