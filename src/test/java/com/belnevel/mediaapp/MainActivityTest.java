/*
 * End-to-end Robolectric tests of MainActivity, with a ten-second WAV as the launch stream. launch
 * starts MainActivity with an ACTION_VIEW Intent for the file, then starts the EulaActivity it
 * requested, so each test can tap Agree or Cancel. position reads the proxy twice. The tests check
 * the layout chosen for a tablet, playback after agreeing, closing on cancel, and how pause,
 * resume and destroy reach the player.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.mitevik.kristall.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> main;

    private EulaActivity launch() throws Exception
    {
        Uri stream = Uri.fromFile( TestPlayback.writeWav( folder.newFile( "clip.wav" ), 10 ) );
        // setup runs onCreate through onResume, so the rules request is already made when this
        // returns.
        main = Robolectric.buildActivity( MainActivity.class, new Intent( Intent.ACTION_VIEW, stream ) ).setup();
        Intent rules = shadowOf( main.get() ).getNextStartedActivity();
        return Robolectric.buildActivity( EulaActivity.class, rules ).setup().get();
    }

    // GetCurrentPosition returns what its previous call read, so read twice.
    private int position() throws Exception
    {
        main.get().mExoPlayerProxy.GetCurrentPosition();
        TestPlayback.advance( 10 );
        return main.get().mExoPlayerProxy.GetCurrentPosition();
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h720dp-land")
    public void launchOpensTheRulesScreenForTheScreenSize() throws Exception
    {
        // With the sw720dp qualifier, smallestScreenWidthDp is 720, so IsPhone is false; the other
        // tests use the default configuration and get true.
        EulaActivity rules = launch();
        assertEquals( Boolean.FALSE, rules.getIntent().getSerializableExtra( "IsPhone" ) );
        assertEquals( "Subscription rules", ( (TextView) rules.findViewById( R.id.id_eula_header ) ).getText().toString() );
        // The subscription_rules_link resource points at a page bundled with the app.
        assertEquals( "file:///android_asset/subscription_rules.html",
                      shadowOf( (WebView) rules.findViewById( R.id.id_eula_webview ) ).getLastLoadedUrl() );
    }

    @Test
    public void agreeingPlaysTheLaunchStream() throws Exception
    {
        EulaActivity rules = launch();
        assertEquals( Boolean.TRUE, rules.getIntent().getSerializableExtra( "IsPhone" ) );
        rules.findViewById( R.id.id_eula_agree_button ).performClick();
        assertTrue( rules.isFinishing() );
        assertTrue( TestPlayback.advanceUntil( () -> main.get().mExoPlayerProxy.GetCurrentPosition() > 500, 10, 5_000 ) );
        // 10_000 ms is the WAV's ten seconds, set by the listener once the player is ready.
        assertEquals( 10_000, main.get().mExoPlayerProxy.GetDuration() );
        assertFalse( main.get().isFinishing() );
    }

    @Test
    public void cancellingClosesTheApp() throws Exception
    {
        EulaActivity rules = launch();
        rules.findViewById( R.id.id_eula_cancel_button ).performClick();
        assertTrue( rules.isFinishing() );
        assertTrue( main.get().isFinishing() );
        // No media item was ever set, so the duration stays unknown.
        assertEquals( -1, main.get().mExoPlayerProxy.GetDuration() );
    }

    @Test
    public void leavingReturningAndClosingTheAppPauseResumeAndStopThePlayer() throws Exception
    {
        launch().findViewById( R.id.id_eula_agree_button ).performClick();
        TestPlayback.advance( 300 );

        // The player's own thread takes the calls a moment later: allow for that.
        main.pause();
        int paused = position();
        TestPlayback.advance( 300 );
        // A 50 ms tolerance allows for the player thread taking the pause late.
        assertEquals( paused, position(), 50 );

        main.resume();
        TestPlayback.advance( 300 );
        int resumed = position();
        // At least 200 of the 300 ms must have played after resuming.
        assertTrue( resumed > paused + 200 );

        main.pause().stop().destroy();
        TestPlayback.advance( 50 );
        // destroy made MainActivity stop the player, so the Unpause below no longer moves the
        // position.
        int stopped = position();
        main.get().mExoPlayerProxy.Unpause();
        TestPlayback.advance( 300 );
        assertEquals( stopped, position(), 50 );
    }
}
