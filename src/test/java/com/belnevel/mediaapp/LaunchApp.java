/*
 * Runs the whole start-up the way a user would see it and prints what happens instead of
 * asserting. launch builds MainActivity from a launcher Intent, then opens the rules screen that
 * MainActivity requested and prints its texts and page. It taps one button and lets 3 s of clock
 * pass. Finally it reports either that the app finished or the player's position and duration.
 */
package com.belnevel.mediaapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.mitevik.kristall.R;

// The app's start under Robolectric, the Android host: the launcher starts MainActivity with the
// stream of -Dstream, and a user taps the rules screen's button named by -Dtap (agree or cancel).
// Its name keeps it out of the normal test run: mvn test -Dtest=LaunchApp -Dstream=URL -Dtap=agree
@RunWith(RobolectricTestRunner.class)
public class LaunchApp
{
    @Test
    public void launch() throws Exception
    {
        Intent launcher = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER );
        // Without -Dstream the Intent has no data, so agreeing plays nothing.
        if( System.getProperty( "stream" ) != null )
            launcher.setData( Uri.parse( System.getProperty( "stream" ) ) );
        ActivityController<MainActivity> main = Robolectric.buildActivity( MainActivity.class, launcher ).setup();

        EulaActivity rules = Robolectric.buildActivity( EulaActivity.class,
                shadowOf( main.get() ).getNextStartedActivity() ).setup().get();
        Button agree = rules.findViewById( R.id.id_eula_agree_button );
        Button cancel = rules.findViewById( R.id.id_eula_cancel_button );
        System.out.println( "rules screen: " + ( (TextView) rules.findViewById( R.id.id_eula_header ) ).getText()
                + " [" + agree.getText() + "] [" + cancel.getText() + "] page "
                + shadowOf( (WebView) rules.findViewById( R.id.id_eula_webview ) ).getLastLoadedUrl() );

        // Any tap value other than cancel, or none at all, taps Agree.
        boolean isAgree = !"cancel".equals( System.getProperty( "tap", "agree" ) );
        System.out.println( "tap: " + ( isAgree ? agree : cancel ).getText() );
        ( isAgree ? agree : cancel ).performClick();
        TestPlayback.advance( 3000 );

        ExoPlayerProxy player = main.get().mExoPlayerProxy;
        // This read is discarded; the one after 10 ms gives the current position.
        player.GetCurrentPosition();
        TestPlayback.advance( 10 );
        // Cancel finishes MainActivity through its callback, so playback is reported only after
        // Agree.
        if( main.get().isFinishing() )
            System.out.println( "the app finished" );
        else
            System.out.println( "playing: position " + player.GetCurrentPosition() + " ms of " + player.GetDuration() + " ms" );
    }
}
