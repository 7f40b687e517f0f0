/*
 * Robolectric tests of the rules screen in both of its forms: EulaActivity started through
 * EulaActivity.show, and the Eula view placed over an existing layout. launchApp gives each test a
 * real MainActivity and discards that activity's own rules request. The tests then open rules
 * screens with a RecordingCallback that counts agree and cancel calls. They cover the phone and
 * tablet layouts and texts, the callbacks and closing, a screen restored with no main activity,
 * the already-agreed Close-only mode, and adding and removing the overlay.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.mitevik.kristall.R;

@RunWith(RobolectricTestRunner.class)
public class EulaTest
{
    /**
     * The WebView must load exactly this URL, as passed to show.
     */
    static final String LINK = "https://example.org/rules.html";

    /**
     * Counters rather than flags, so a test can tell whether one button also fired the other
     * callback.
     */
    static class RecordingCallback implements EulaCallback
    {
        int agreed, cancelled;
        @Override public void onEulaAgree() { agreed++; }
        @Override public void onEulaCancel() { cancelled++; }
    }

    private MainActivity mainActivity;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void launchApp()
    {
        mainActivity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        // MainActivity's onCreate already started its own rules screen, and taking that Intent
        // here leaves the next started activity to showRules.
        shadowOf( mainActivity ).getNextStartedActivity();
    }

    private EulaActivity showRules( boolean isPhone, boolean alreadyAgreed )
    {
        EulaActivity.show( mainActivity, 0, callback, isPhone, alreadyAgreed, LINK );
        Intent intent = shadowOf( mainActivity ).getNextStartedActivity();
        assertEquals( EulaActivity.class.getName(), intent.getComponent().getClassName() );
        // Built from the captured Intent, so the screen reads exactly the extras that show put in.
        return Robolectric.buildActivity( EulaActivity.class, intent ).setup().get();
    }

    @Test
    public void rulesScreenShowsLocalizedTextsAndLoadsTheLink()
    {
        // Both layouts run within one test, each with a fresh screen.
        for( boolean isPhone : new boolean[] { true, false } )
        {
            EulaActivity rules = showRules( isPhone, false );
            TextView header = rules.findViewById( R.id.id_eula_header );
            Button agree = rules.findViewById( R.id.id_eula_agree_button );
            Button cancel = rules.findViewById( R.id.id_eula_cancel_button );
            // Only the phone layout stacks the buttons right under the page.
            assertEquals( isPhone, agree.getParent() == header.getParent() );
            assertEquals( "Subscription rules", header.getText().toString() );
            assertEquals( "Agree", agree.getText().toString() );
            assertEquals( View.VISIBLE, agree.getVisibility() );
            assertEquals( "Cancel", cancel.getText().toString() );
            assertEquals( LINK, shadowOf( (WebView) rules.findViewById( R.id.id_eula_webview ) ).getLastLoadedUrl() );
        }
    }

    @Test
    public void agreeAndCancelCallBackAndCloseTheScreen()
    {
        EulaActivity rules = showRules( true, false );
        rules.findViewById( R.id.id_eula_agree_button ).performClick();
        assertEquals( 1, callback.agreed );
        assertTrue( rules.isFinishing() );

        rules = showRules( true, false );
        rules.findViewById( R.id.id_eula_cancel_button ).performClick();
        assertEquals( 1, callback.cancelled );
        // agreed still at 1 shows that Cancel did not also report an agreement.
        assertEquals( 1, callback.agreed );
        assertTrue( rules.isFinishing() );
    }

    @Test
    public void rulesScreenRestoredInANewProcessClosesForTheMainActivity() throws Exception
    {
        EulaActivity.show( mainActivity, 0, callback, true, false, LINK );
        Intent intent = shadowOf( mainActivity ).getNextStartedActivity();
        // A new process holds no main activity in the static field.
        Field lastMainActivity = EulaActivity.class.getDeclaredField( "mLastMainActivity" );
        lastMainActivity.setAccessible( true );
        // An empty weak reference is what the screen finds in that case.
        lastMainActivity.set( null, new WeakReference<MainActivity>( null ) );
        // The screen finishes itself during setup instead of staying open.
        assertTrue( Robolectric.buildActivity( EulaActivity.class, intent ).setup().get().isFinishing() );
    }

    @Test
    public void afterAgreeingOnlyCloseRemainsAndHasFocus()
    {
        // Tablet layout, opened in already-agreed mode.
        EulaActivity rules = showRules( false, true );
        Button cancel = rules.findViewById( R.id.id_eula_cancel_button );
        assertEquals( View.GONE, rules.findViewById( R.id.id_eula_agree_button ).getVisibility() );
        assertEquals( "Close", cancel.getText().toString() );
        assertTrue( cancel.isFocused() );
    }

    @Test
    public void rulesOverTheCurrentScreenAreAddedAndRemoved()
    {
        FrameLayout root = new FrameLayout( mainActivity );
        Eula eula = new Eula( mainActivity, mainActivity );
        assertTrue( eula.show( root, callback, true, false, LINK ) );
        assertEquals( 1, root.getChildCount() );
        // A second show while one overlay is up returns false and adds nothing, even with
        // different arguments.
        assertFalse( eula.show( root, callback, false, true, LINK ) );
        assertEquals( 1, root.getChildCount() );

        root.getChildAt( 0 ).findViewById( R.id.id_eula_cancel_button ).performClick();
        assertEquals( 1, callback.cancelled );
        assertEquals( 0, root.getChildCount() );
        // Cancelling the overlay only removes it; the hosting activity keeps running.
        assertFalse( mainActivity.isFinishing() );

        // Once removed, the overlay can be shown again.
        assertTrue( eula.show( root, callback, true, false, LINK ) );
        root.getChildAt( 0 ).findViewById( R.id.id_eula_agree_button ).performClick();
        assertEquals( 1, callback.agreed );
        assertEquals( 0, root.getChildCount() );
    }
}
