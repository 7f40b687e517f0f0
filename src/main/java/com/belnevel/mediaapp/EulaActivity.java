package com.belnevel.mediaapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import tv.mitevik.kristall.R;

// =====================================================================================================================
// ---------------------------------------------------------------------------------------------------------------------

public class EulaActivity extends Activity
{
 // --------------------------------------------------------------------------------------------------
    public static void show( MainActivity mainActivity, long cppPointer, EulaCallback eulaCallback,
                             boolean isPhone, boolean alreadyAgreed, String eulaLink )
    {
        // MainActivity cannot travel in an Intent, so it is passed through this static field. Only
        // the most recent caller is kept, weakly so that a destroyed one can be freed, and onCreate
        // hands it to Eula for localized strings.
        mLastMainActivity = new WeakReference<>( mainActivity );

        Intent intent = new Intent( mainActivity, EulaActivity.class );
        // onCreate reads every extra with getSerializableExtra; the primitive ones come back boxed.
        intent.putExtra( "CppPointer", cppPointer );
        intent.putExtra( "EulaCallback", eulaCallback );
        intent.putExtra( "IsPhone", isPhone );
        intent.putExtra( "AlreadyAgreed", alreadyAgreed );
        intent.putExtra( "EulaLink", eulaLink );

        mainActivity.startActivity( intent );
    }

 // --------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        mCppPointer = (Long) getIntent().getSerializableExtra( "CppPointer" );
        mEulaCallback = (EulaCallback) getIntent().getSerializableExtra( "EulaCallback" );
        // Unboxing throws if an extra is absent; show() always sets all of them.
        mIsPhone = (Boolean) getIntent().getSerializableExtra( "IsPhone" );
        mAlreadyAgreed = (Boolean) getIntent().getSerializableExtra( "AlreadyAgreed" );
        mEulaLink = (String) getIntent().getSerializableExtra( "EulaLink" );

    	// The content view must be set before Eula.show() is called with a null root, because Eula
    	// then finds its views in this activity.
    	if( mIsPhone )
            setContentView( R.layout.com_tangible_games_eula_phone );
    	else
	        setContentView( R.layout.com_tangible_games_eula );

        // After the process was killed, the screen comes back without its main activity: close it,
        // and the main activity, created again below it, shows it anew.
        MainActivity mainActivity = mLastMainActivity.get();
        if( mainActivity == null )
        {
            finish();
            return;
        }

        mEula = new Eula( this, mainActivity );
        mEula.show( null, mEulaCallback, mIsPhone, mAlreadyAgreed, mEulaLink );
    }

 // --------------------------------------------------------------------------------------------------
    static private WeakReference<MainActivity> mLastMainActivity = new WeakReference<>( null );

    private long mCppPointer = 0;
    private Eula mEula;
    private EulaCallback mEulaCallback;
    private boolean mIsPhone = false;
    private boolean mAlreadyAgreed = false;
    private String mEulaLink;
};
