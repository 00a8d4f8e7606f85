/*
 * Video view built on AdsVideoView that serves as the player behind a PlaybackControlView. It
 * reports pausing and seeking in both directions as always possible, toggles the attached
 * controller on touch, and offers reset, which reaches VideoView's private media player by
 * reflection. setCustomMediaController must be called before a touch can show the controls.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.vap.media.player.AdsVideoView;
import de.renmezo.seventv.ads.progress.PlaybackControlView;

import java.lang.reflect.Field;

public class MegaVideoView extends AdsVideoView implements  PlaybackControlView.PlayerControl{

    private PlaybackControlView mediaController2 ;
    private int topOffset = 0;
    private int leftOffset = 0;

    public MegaVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MegaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MegaVideoView(Context context) {
        super(context);
    }

    @Override
    public boolean canPause() {
       return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * The base class sees every event first. Without a controller, false is returned, so this view
     * does not receive the rest of that gesture. With a controller, each event passed in flips it
     * between shown and hidden, and returning true keeps the gesture coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        super.onTouchEvent(event);

        if(mediaController2 == null)
            return false ;

        if(!mediaController2.isVisible()){
            mediaController2.show();
        }
        else{
            mediaController2.hide();
        }

        return true ;
    }

    @Override
    public void seekAndSync(final int duration, boolean restart){

        super.seekAndSync(duration, restart);

    }





    public void setCustomMediaController(PlaybackControlView mediaController2) {
        this.mediaController2 = mediaController2;
    }

    public void setOffsets(int left, int top) {
        this.topOffset = top;
        this.leftOffset = left;

    }

    public void restartPlayback(){
        super.notifyTouch();

    }

    /**
     * Looks up mMediaPlayer on VideoView.class because getDeclaredField only finds fields declared
     * on that exact class, not ones inherited by this subclass. A null player and the three caught
     * lookup failures are only logged, so in those cases playback is left untouched.
     */
    public void reset(){
        try {
            Field mediaPlayerField = VideoView.class.getDeclaredField("mMediaPlayer");
            mediaPlayerField.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) mediaPlayerField.get(this);
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            } else {
                DebugingUtils.e(getClass().getSimpleName(), "Current mediaPlayer is null");
            }
        } catch (NoSuchFieldException e) {
            DebugingUtils.e(getClass().getSimpleName(), "Error accessing field mMediaPlayer for VideoView, NoSuchFieldException");
        } catch (IllegalAccessException e) {
            DebugingUtils.e(getClass().getSimpleName(), "Error accessing field mMediaPlayer for VideoView, IllegalAccessException");
        } catch (IllegalArgumentException e) {
            DebugingUtils.e(getClass().getSimpleName(), "Error accessing field mMediaPlayer for VideoView, IllegalArgumentException");
        }
    }

}
