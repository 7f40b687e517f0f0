/*
 * Robolectric tests of ExoPlayerProxy against a ten-second A-law WAV that TestPlayback writes to a
 * temporary folder. Each test gets a fresh proxy on a throwaway Activity with debug off. The tests
 * move the main looper by hand or through TestPlayback's helpers. They cover the start position
 * and seeking, switching from a DASH manifest to a plain file, unknown duration, release on Stop,
 * and refusal of a Widevine item.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerProxyTest
{
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final AnalyticsListener listener = new AnalyticsListener() {};
    private ExoPlayerProxy proxy;
    private String clip;

    @Before
    public void createPlayer() throws Exception
    {
        proxy = new ExoPlayerProxy( Robolectric.buildActivity( Activity.class ).setup().get(), listener, false );
        clip = Uri.fromFile( TestPlayback.writeWav( folder.newFile( "clip.wav" ), 10 ) ).toString();
    }

    @Test
    public void playStartsAtTheGivenPositionAndSeekToMovesIt() throws Exception
    {
        assertTrue( proxy.SetMediaItemAndPrepare( clip ) );
        proxy.Play( 1000 );
        // Running the main looper applies the queued start before the position is read.
        shadowOf( Looper.getMainLooper() ).idle();
        assertEquals( 1000, proxy.GetCurrentPosition() );
        // The position must pass 1200 within 5 s of clock, moved 10 ms at a time.
        assertTrue( TestPlayback.advanceUntil( () -> proxy.GetCurrentPosition() > 1200, 10, 5_000 ) );

        proxy.Pause();
        proxy.SeekTo( 500 );
        shadowOf( Looper.getMainLooper() ).idle();
        assertEquals( 500, proxy.GetCurrentPosition() );
        TestPlayback.advance( 300 );
        // While paused, 300 ms of clock leave the position at 500.
        assertEquals( 500, proxy.GetCurrentPosition() );
    }

    @Test
    public void plainUrlAfterADashManifestPlaysAsItself() throws Exception
    {
        // Only the manifest's acceptance is checked here, since the clip replaces it at once.
        assertTrue( proxy.SetMediaItemAndPrepare( LiveDashManifestParserTest.MANIFEST_URL ) );
        assertTrue( proxy.SetMediaItemAndPrepare( clip ) );
        proxy.Play( 1000 );
        assertTrue( TestPlayback.advanceUntil( () -> proxy.GetCurrentPosition() > 1200, 10, 5_000 ) );
    }

    @Test
    public void unknownDurationIsMinusOne()
    {
        proxy.SetDurationThreadUnsafe();
        // With no media item, the duration reads as -1.
        assertEquals( -1, proxy.GetDuration() );
    }

    @Test
    public void stopReleasesThePlayerThenRunsTheRunnable() throws Exception
    {
        boolean[] ran = { false };
        proxy.SetMediaItemAndPrepare( clip );
        proxy.Stop( () -> ran[0] = true, listener );
        shadowOf( Looper.getMainLooper() ).idle();
        assertTrue( ran[0] );

        // A stopped player would prepare and play again; a released one stays where it is.
        proxy.Prepare();
        proxy.Play( 0 );
        TestPlayback.advance( 300 );
        // This read is discarded: each read returns the value of the one before, so only the next
        // call shows the current position.
        proxy.GetCurrentPosition();
        TestPlayback.advance( 10 );
        assertEquals( 0, proxy.GetCurrentPosition() );
    }

    @Test
    public void widevineItemIsRefusedWithoutWidevine()
    {
        // A JSON item with a license_server requests protected playback, and the test device lacks
        // Widevine, so preparing returns false.
        assertFalse( proxy.SetMediaItemAndPrepare( "{\"src\":\"https://example.org/a.mpd\",\"license_server\":\"https://example.org/license\"}" ) );
    }
}
