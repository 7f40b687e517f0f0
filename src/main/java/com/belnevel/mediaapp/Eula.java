/*
 * Shows a license-agreement screen with a header, a WebView loading a given URL, and agree and
 * cancel buttons whose texts come from MainActivity's localized strings. The root passed to show
 * selects one of two modes. With a ViewGroup, it inflates a layout once, adds it to that root, and
 * hide removes it again. With null, it looks the views up in the host activity's own content, and
 * hide finishes that activity. A button click first reports to the EulaCallback and then hides,
 * and mIsShown makes show and hide each act once per showing.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import tv.mitevik.kristall.R;

// =====================================================================================================================
class Eula implements View.OnClickListener
{
 // --------------------------------------------------------------------------------------------------
    public Eula( Activity activity, MainActivity mainActivity )
    {
        mActivity = activity;
        mMainActivity = mainActivity;
    }

 // --------------------------------------------------------------------------------------------------
    public boolean show( ViewGroup root, EulaCallback eulaCallback, boolean isPhone, boolean alreadyAgreed, String url )
    {
        // Returning false while already showing keeps a second show from adding the view to the
        // root twice.
        if( mIsShown )
            return false;

        mRoot = root;
        mEulaCallback = eulaCallback;

        if( root != null )
        {
            LayoutInflater layoutInflater = mActivity.getLayoutInflater();

            // The layout is inflated on the first show only and reused afterwards. The phone or
            // tablet choice is made at that point, so isPhone on later calls has no effect.
            if( mMainView == null )
            {
            	if( isPhone )
            		mMainView = layoutInflater.inflate( R.layout.com_tangible_games_eula_phone, null );
            	else
            		mMainView = layoutInflater.inflate( R.layout.com_tangible_games_eula, null );
            }
        }

        if( mRoot != null )
            mRoot.addView( mMainView );

        // In null-root mode the caller must have set the matching content view before show. Any
        // lookup may return null if the layout lacks that id, and every use below checks for null.
        if( mRoot != null )
            mEulaHeaderText = mMainView.findViewById( R.id.id_eula_header );
        else
        	mEulaHeaderText = mActivity.findViewById( R.id.id_eula_header );
        if( mEulaHeaderText != null )
        	mEulaHeaderText.setText( mMainActivity.getLocalizedString( "subscription_rules_title" ) );

        if( mRoot != null )
            mWebView = mMainView.findViewById( R.id.id_eula_webview );
        else
        	mWebView = mActivity.findViewById( R.id.id_eula_webview );
        if( mWebView != null )
        {
        	// Links clicked inside the page load in this same WebView. Returning true tells the
        	// WebView that the load was handled here.
        	WebViewClient webViewClient = new WebViewClient()
        	{
        		@Override
        		public boolean shouldOverrideUrlLoading( WebView view, String url )
        		{
        			view.loadUrl( url );
        			return true;
        		}
        	};
        	mWebView.setWebViewClient( webViewClient );
        	mWebView.loadUrl( url );
        }

        if( mRoot != null )
            mAgreeButton = mMainView.findViewById( R.id.id_eula_agree_button );
        else
        	mAgreeButton = mActivity.findViewById( R.id.id_eula_agree_button );
        if( mAgreeButton != null )
        {
            mAgreeButton.setText( mMainActivity.getLocalizedString( "subscription_rules_agree" ) );
            mAgreeButton.setOnClickListener( this );
        }

        if( mRoot != null )
            mCancelButton = mMainView.findViewById( R.id.id_eula_cancel_button );
        else
        	mCancelButton = mActivity.findViewById( R.id.id_eula_cancel_button );
        if( mCancelButton != null )
        {
        	// Once already agreed, this button acts as close rather than cancel, yet it still
        	// reports onEulaCancel when clicked.
        	if( alreadyAgreed )
                mCancelButton.setText( mMainActivity.getLocalizedString( "subscription_rules_close" ) );
        	else
        		mCancelButton.setText( mMainActivity.getLocalizedString( "subscription_rules_cancel" ) );
        	
            mCancelButton.setOnClickListener( this );
        }

        // Already agreed: agree is hidden, so close is the only button and takes focus. Otherwise
        // focus starts on agree.
        if( alreadyAgreed )
        {
        	if( mAgreeButton != null )
        		mAgreeButton.setVisibility( View.GONE );
        }
        
        if( alreadyAgreed )
        {
	        if( mCancelButton != null )
	        	mCancelButton.requestFocus();
        }
        else
        {
        	if( mAgreeButton != null )
        		mAgreeButton.requestFocus();
        }
        
        mIsShown = true;
        return true;
    }

 // --------------------------------------------------------------------------------------------------
    public void hide()
    {
        if( !mIsShown )
            return;

        // Root mode detaches the view but keeps mMainView for the next show. Null-root mode ends
        // the hosting activity instead.
        if( mRoot != null )
            mRoot.removeView( mMainView );
        else
            mActivity.finish();

        mIsShown = false;
    }

 // --------------------------------------------------------------------------------------------------
    @Override
    public void onClick( View view )
    {
        // The callback runs before hide. With a null callback the screen is still hidden.
        if( view == mAgreeButton )
        {
            if( mEulaCallback != null )
                mEulaCallback.onEulaAgree();
            hide();
        }

        else if( view == mCancelButton )
        {
            if( mEulaCallback != null )
                mEulaCallback.onEulaCancel();
            hide();
        }
    }

 // -----------------------------------------------------------------------------------------
    private Activity mActivity = null;
    private MainActivity mMainActivity = null;
    private boolean mIsShown = false;
    private ViewGroup mRoot = null;
    /**
     * Inflated only in root mode; stays null in activity mode, where views come from the activity.
     */
    private View mMainView = null;
    private TextView mEulaHeaderText = null;
    private WebView mWebView = null;
    private Button mAgreeButton = null;
    private Button mCancelButton = null;
    private EulaCallback mEulaCallback = null;

};
