/*
 * Launch activity that plays the stream named in its launching Intent on a full-screen surface,
 * but only after the user agrees to the subscription rules. onCreate builds an ExoPlayerProxy on a
 * SurfaceView and starts EulaActivity with a RulesCallback. Agreeing loads and plays the Intent's
 * data URI, and cancelling finishes the activity. The lifecycle methods pause, resume and finally
 * stop the proxy, and the static mRunningMainActivity lets the serialized callback find the
 * current instance. The analytics listener fills in the duration once the player is ready.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;

import tv.mitevik.kristall.BuildConfig;

// =====================================================================================================================
public class MainActivity extends Activity
{
 // --------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Set first, so a callback arriving later reaches this instance; a newer instance
        // overwrites it.
        mRunningMainActivity = this;

        SurfaceView surfaceView = new SurfaceView( this );
        setContentView( surfaceView );

        // The same listener object is handed to Stop again in onDestroy.
        mExoPlayerProxy = new ExoPlayerProxy( this, mAnalyticsListener, BuildConfig.DEBUG );
        mExoPlayerProxy.SetVideoSurfaceView( surfaceView );

        // A smallest width under 600 dp counts as a phone, so a 720 dp tablet gets false.
        boolean isPhone = getResources().getConfiguration().smallestScreenWidthDp < 600;
        // Request code 0, and not yet agreed; the rules page link comes from a string resource
        // looked up by name.
        EulaActivity.show( this, 0, new RulesCallback(), isPhone, false, getLocalizedString( "subscription_rules_link" ) );
    }

 // --------------------------------------------------------------------------------------------------
    public String getLocalizedString( String name )
    {
        // The name is resolved at run time: an unknown name yields identifier 0, for which
        // getString throws Resources.NotFoundException.
        return getString( getResources().getIdentifier( name, "string", getPackageName() ) );
    }

 // --------------------------------------------------------------------------------------------------
    @Override
    protected void onPause()
    {
        super.onPause();
        mExoPlayerProxy.Pause();
    }

 // --------------------------------------------------------------------------------------------------
    @Override
    protected void onResume()
    {
        super.onResume();
        mExoPlayerProxy.Unpause();
    }

 // --------------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The static reference is cleared only after the proxy finishes stopping, and only if no
        // newer instance has replaced it, so a recreated activity keeps its entry.
        mExoPlayerProxy.Stop( () -> {
            if( mRunningMainActivity == this )
                mRunningMainActivity = null;
        }, mAnalyticsListener );
    }

 // --------------------------------------------------------------------------------------------------
    // The callback travels in an Intent, so it holds no activity and reaches the running one through
    // mRunningMainActivity.
    private static class RulesCallback implements EulaCallback
    {
        @Override
        public void onEulaAgree()
        {
            // Read once into a local, because a destroy can clear the field between two reads.
            MainActivity mainActivity = mRunningMainActivity;
            if( mainActivity == null )
                return;

            Uri stream = mainActivity.getIntent().getData();
            // Playback starts, at position 0, only when the Intent carries a data URI and the
            // proxy accepted it.
            if( stream != null && mainActivity.mExoPlayerProxy.SetMediaItemAndPrepare( stream.toString() ) )
                mainActivity.mExoPlayerProxy.Play( 0 );
        }

        @Override
        public void onEulaCancel()
        {
            if( mRunningMainActivity != null )
                mRunningMainActivity.finish();
        }
    }

 // --------------------------------------------------------------------------------------------------
    // Playback-state callbacks run on the main thread, where SetDurationThreadUnsafe may be called.
    private final AnalyticsListener mAnalyticsListener = new AnalyticsListener()
    {
        @Override
        public void onPlaybackStateChanged( EventTime eventTime, int state )
        {
            // The player can return to READY after buffering or a new item, so the duration is
            // refreshed each time.
            if( state == Player.STATE_READY )
                mExoPlayerProxy.SetDurationThreadUnsafe();
        }
    };

    /**
     * Shared by every instance; the newest onCreate wins, and onDestroy clears it only for itself.
     */
    static private MainActivity mRunningMainActivity = null;

    /**
     * Package-visible, so the tests read the player through it.
     */
    ExoPlayerProxy mExoPlayerProxy;
};
