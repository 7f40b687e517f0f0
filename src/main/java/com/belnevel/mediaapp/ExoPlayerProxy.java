/*
 * Wraps one SimpleExoPlayer so that callers on any thread can drive playback. Most commands are
 * posted to the main looper and return before they run. GetCurrentPosition and GetDuration answer
 * from cached fields that posted work or SetDurationThreadUnsafe fill under the object's lock.
 * IsCurrentWindowDynamic and IsCurrentPositionAtLiveEdge block until the main thread answers.
 * SetMediaItemAndPrepare picks the media from either a JSON object with a Widevine license server
 * or a plain URL, and marks DASH manifests with a known prefix for a custom-parsed source, a mark
 * Play later uses. If the player cannot be built, every method returns at once with its default
 * value.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

// =====================================================================================================================
class ExoPlayerProxy
{
 // --------------------------------------------------------------------------------------------------
 	public ExoPlayerProxy( Activity activity, AnalyticsListener analyticsListener, boolean canPrintDebugInfo )
 	{
 		// Assigned first so that the catch below can already consult it.
 		mCanPrintDebugInfo = canPrintDebugInfo;
 		try
 		{
 			mExoPlayer = new SimpleExoPlayer.Builder(activity).build();
  			mExoPlayer.addAnalyticsListener(analyticsListener);
 		}
 		catch( Exception e )
 		{
 			if( mCanPrintDebugInfo )
 				e.printStackTrace();
 			// A null player makes IsValid false, and every public method checks that before
 			// touching the player.
 			mExoPlayer = null;
 		}
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public boolean IsValid()
 	{
 		return( mExoPlayer != null );
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public void SetVideoSurfaceView( SurfaceView surfaceView )
 	{
 		if( !IsValid() )
 			return;
 		
 		// Posted rather than called directly, so the surface is attached later on the main thread,
 		// after this method has returned.
 		runOnUiThread( new Runnable()
 		{
 			@Override
 			public void run()
 			{
 				try
 				{
 					mExoPlayer.setVideoSurfaceView(surfaceView);
 				}
 				catch( Exception e )
 				{
 					if( mCanPrintDebugInfo )
 						e.printStackTrace();
 				}
 			}
 		} );
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public void SetVideoSurface( Surface surface )
 	{
 		if( !IsValid() )
 			return;
 		
 		runOnUiThread( new Runnable()
 		{
 			@Override
 			public void run()
 			{
 				try
 				{
 	 				mExoPlayer.setVideoSurface(surface);
 				}
 				catch( Exception e )
 				{
 					if( mCanPrintDebugInfo )
 						e.printStackTrace();
 				}
 			}
 		} );
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public int GetCurrentPosition()
 	{
 		if( !IsValid() )
 			return 0;
 		
 		// Only a refresh is posted here, so the value returned below comes from an earlier
 		// refresh, not this one. The first call returns 0, and later calls return whatever the
 		// previous posted read stored.
 		runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					setCurrentPosition((int) mExoPlayer.getCurrentPosition());
				}
 				catch( Exception e )
				{
					if( mCanPrintDebugInfo )
						e.printStackTrace();
				}
			}
		} );
 		
 		return getCurrentPosition();
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public void Prepare()
 	{
 		if( !IsValid() )
 			return;
 		
 		runOnUiThread( new Runnable()
 		{
 			@Override
 			public void run()
 			{
 				try
 				{
 	 				mExoPlayer.prepare();
 				}
 				catch( Exception e )
 				{
 					if( mCanPrintDebugInfo )
 						e.printStackTrace();
 				}
 			}
 		} );
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public boolean SetMediaItemAndPrepare( final String canonizedUrl )
 	{
 		if( !IsValid() )
 			return false;
 		
 		// Filled on the calling thread and captured by the posted task, which calls build() on the
 		// main thread.
 		final MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
 		
 		try
 		{
 			// A string that parses as a JSON object takes the DRM path. A plain URL makes this
 			// constructor throw, and the catch handles it. Missing keys come back from optString
 			// as empty strings.
 			JSONObject json = new JSONObject( canonizedUrl );
 			String src = json.optString( "src" );
 			String licenseServerUrl = json.optString( "license_server" );
 	 		// These checks return false from inside the try, so nothing is posted and the caller
 	 		// learns the DRM request cannot be played.
 	 		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
 	 			return false;
 	 		if( !MediaDrm.isCryptoSchemeSupported(Util.getDrmUuid( WIDEVINE_DRM_SCHEME )) )
 	 			return false;
 	 		
 			mIsYoutubeStream = false;
 			mediaItemBuilder.setUri( Uri.parse(src) );
 			mediaItemBuilder.setDrmLicenseUri( Uri.parse(licenseServerUrl) );
 	 		mediaItemBuilder.setDrmUuid( Util.getDrmUuid(WIDEVINE_DRM_SCHEME) );
 		}
 		catch( Exception e )
 		{
 			// We fall here in case of basic url
 			mediaItemBuilder.setUri( Uri.parse(canonizedUrl) );
 			
 			mIsYoutubeStream = false;
 			// Only plain URLs starting with PREFIX_YOUTUBE_DASH get the MPD mime type and the flag
 			// that makes the posted task build a DashMediaSource. Every other URL goes through
 			// setMediaItem.
 			if( canonizedUrl.startsWith(PREFIX_YOUTUBE_DASH) )
 			{
 				mediaItemBuilder.setMimeType( MimeTypes.APPLICATION_MPD );
 				mIsYoutubeStream = true;
 			}
 		}
 		
 		runOnUiThread( new Runnable()
 		{
 			@Override
 			public void run()
 			{
 				try
 				{
 					if( mIsYoutubeStream )
 					{
 						DashMediaSource.Factory factory = new DashMediaSource.Factory( new DefaultHttpDataSourceFactory() )
 								.setManifestParser( new LiveDashManifestParser() );
 						DashMediaSource mediaSource = factory.createMediaSource(mediaItemBuilder.build());
 						mExoPlayer.setMediaSource(mediaSource);
 					}
 					else
 					{
 						mExoPlayer.setMediaItem(mediaItemBuilder.build());
 					}
 	 				// prepare runs in the same posted task right after the source is set, so no
 	 				// separate Prepare call is needed.
 	 				mExoPlayer.prepare();
 				}
 				catch( Exception e )
 				{
 					if( mCanPrintDebugInfo )
 						e.printStackTrace();
 				}
 			}
 		} );
 		
 		// True only means the work was posted. A failure inside it is printed when debug output is
 		// on and is not reported back.
 		return true;
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public void SeekTo( final int newPositionInMs )
 	{
 		if( !IsValid() )
 			return;
 		
 		runOnUiThread( new Runnable()
 		{
 			@Override
 			public void run()
 			{
 				try
 				{
 					mExoPlayer.seekTo( newPositionInMs );
 					// The cache takes the target right after the seek, so GetCurrentPosition
 					// reflects it without waiting for a refresh.
 					setCurrentPosition(newPositionInMs);
 				}
 				catch( Exception e )
 				{
 					if( mCanPrintDebugInfo )
 						e.printStackTrace();
 				}
 			}
 		} );
 	}
 	
 //--------------------------------------------------------------------------------------------------
	public void SeekToLiveEdge()
	{
		// This check blocks until the main thread answers. Call SeekToLiveEdge from another
		// thread, since on the main thread the wait would sit in front of the very task it waits
		// for.
		if( !IsCurrentWindowDynamic() )
			return;
		
		if( !IsValid() )
 			return;
		
 		runOnUiThread( () -> {
			try
			{
    			// For a dynamic window the default position is its live position, and the cache is
    			// refreshed to match.
    			mExoPlayer.seekToDefaultPosition();
    			setCurrentPosition((int)mExoPlayer.getCurrentPosition());
			}
			catch( Exception e )
	 		{
	 			if( mCanPrintDebugInfo )
	 				e.printStackTrace();
	 		}
 		} );
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public void Play( final int playbackPositionInMs )
 	{
 		if( !IsValid() )
 			return;
 		
 		runOnUiThread( new Runnable()
 		{
 			@Override
 			public void run()
 			{
 				try
 				{
 	 				// On a marked DASH stream, position 0 means the default position. Any other
 	 				// position, or any other source, seeks to the given ms. For example, Play(0)
 	 				// on a marked stream goes to the default position, while Play(0) on a plain
 	 				// URL seeks to 0 ms.
 	 				if( playbackPositionInMs == 0 && mIsYoutubeStream )
 	 				{
 	 				    mExoPlayer.seekToDefaultPosition();
 	 	 				setCurrentPosition( (int) mExoPlayer.getCurrentPosition() );
 	 				}
 	 				else
 	 				{
 		 				// The cache is written before seekTo, so it holds the target even if the
 		 				// seek throws.
 		 				setCurrentPosition( playbackPositionInMs );
 	 	 				mExoPlayer.seekTo( playbackPositionInMs );
 	 				}
 	 				mExoPlayer.setPlayWhenReady(true);
 				}
 				catch( Exception e )
 				{
 					if( mCanPrintDebugInfo )
 						e.printStackTrace();
 				}
 			}
 		} );
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public void Pause()
 	{
 		if( !IsValid() )
 			return;
 		
 		runOnUiThread( new Runnable()
 		{
 			@Override
 			public void run()
 			{
 				try
 				{
 					// The flag changes only when it differs, so a repeated Pause, or an Unpause
 					// while already playing, does nothing.
 					if( mExoPlayer.getPlayWhenReady() )
 					{
 		 				mExoPlayer.setPlayWhenReady(false);
 					}
 				}
 				catch( Exception e )
 				{
 					if( mCanPrintDebugInfo )
 						e.printStackTrace();
 				}
 			}
 		} );
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public void Unpause()
 	{
 		if( !IsValid() )
 			return;
 		
 		runOnUiThread( new Runnable()
 		{
 			@Override
 			public void run()
 			{
 				try
 				{
 					if( !mExoPlayer.getPlayWhenReady() )
 					{
 		 				mExoPlayer.setPlayWhenReady(true);
 					}
 				}
 				catch( Exception e )
 				{
 					if( mCanPrintDebugInfo )
 						e.printStackTrace();
 				}
 			}
 		} );
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public void Stop( final Runnable runnable, AnalyticsListener analyticsListener )
 	{
 		if( !IsValid() )
 			return;
 		
 		runOnUiThread( new Runnable()
 		{
 			@Override
 			public void run()
 			{
 				try
 				{
 					// Order matters: the listener is removed first so no further events reach it,
 					// the surface is cleared before release, and runnable runs only once release
 					// returns. If any step throws, runnable is never run.
 					mExoPlayer.removeAnalyticsListener(analyticsListener);
 	 				mExoPlayer.stop();
 	 				mExoPlayer.clearVideoSurface();
 	 				mExoPlayer.release();
 	 				runnable.run();
 				}
 				catch( Exception e )
 				{
 					if( mCanPrintDebugInfo )
 						e.printStackTrace();
 				}
 			}
 		} );
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public void SetIsLooped( final boolean isLooped )
 	{
 		if( !IsValid() )
 			return;
 		
 		runOnUiThread( new Runnable()
 		{
 			@Override
 			public void run()
 			{
 				try
 				{
 	 				// REPEAT_MODE_ALL repeats the whole playlist; OFF plays it once.
 	 				if( isLooped )
 	 					mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
 	 				else
 	 					mExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
 				}
 				catch( Exception e )
 				{
 					if( mCanPrintDebugInfo )
 						e.printStackTrace();
 				}
 			}
 		} );
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public int GetDuration()
 	{
 		// Returns the cached value, which is -1 until SetDurationThreadUnsafe has read a known
 		// duration.
 		return getDuration();
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public void SetDurationThreadUnsafe()
 	{
 		// This reads the player on the calling thread, unlike the posted methods, so call it only
 		// where the player may be touched directly. mDuration stays -1 until this runs, and is -1
 		// while the duration is unknown.
 		if( !IsValid() )
 			return;
 		
		long duration = mExoPlayer.getDuration();
		// C.TIME_UNSET becomes -1. Other durations in ms are cast to int, which wraps for anything
		// longer than Integer.MAX_VALUE ms, about 24.8 days.
		setDuration( duration == C.TIME_UNSET ? -1 : (int) duration );
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public boolean IsCurrentPositionAtLiveEdge()
 	{
		if( !IsCurrentWindowDynamic() )
			return false;
		
		if( !IsValid() )
 			return false;
		
		// Runs on the main thread and measures the current position against the default position
		// of the current window.
		FutureTask<Boolean> futureTask = new FutureTask<>( () -> {
			Timeline timeline = mExoPlayer.getCurrentTimeline();
			Timeline.Window window = new Timeline.Window();
			timeline.getWindow( mExoPlayer.getCurrentWindowIndex(), window );
			long liveEdgeThresholdMs = TimeUnit.SECONDS.toMillis(10);
			// With a default position of 60000 ms the threshold is 50000 ms, so 52000 ms counts as
			// the live edge and 49000 ms does not.
			return mExoPlayer.getCurrentPosition() >= window.getDefaultPositionMs() - liveEdgeThresholdMs;
		} );

 		runOnUiThread( futureTask );
 		
 		try
 		{
 			// get blocks until the posted task has run. Any failure, including one thrown inside
 			// the task, yields false. Like IsCurrentWindowDynamic, this must not be called on the
 			// main thread.
 			return futureTask.get();
 		}
 		catch( Exception e )
 		{
 			if( mCanPrintDebugInfo )
 				e.printStackTrace();
 			return false;
 		}
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	public boolean IsCurrentWindowDynamic()
 	{
 		if( !IsValid() )
 			return false;
 		
 		// The task only reads the flag; it runs on the main thread while the caller waits in get
 		// below.
 		FutureTask<Boolean> futureTask = new FutureTask<>( () -> mExoPlayer.isCurrentWindowDynamic() );

 		runOnUiThread( futureTask );
 		
 		try
 		{
 			return futureTask.get();
 		}
 		catch( Exception e )
 		{
 			if( mCanPrintDebugInfo )
 				e.printStackTrace();
 			return false;
 		}
 	}
 	
 // --------------------------------------------------------------------------------------------------
	private void runOnUiThread( Runnable r )
	{
		// A new main-looper Handler is made on every call. post always queues, even when already
		// on the main thread, so tasks run later and in the order they were posted.
		Handler mainThreadHandler = new Handler( Looper.getMainLooper() );
		mainThreadHandler.post( r );
	}
	
 // --------------------------------------------------------------------------------------------------
 	private synchronized void setCurrentPosition( int currentPosition )
 	{
		mCurrentPosition = currentPosition;
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	private synchronized int getCurrentPosition()
 	{
 		return mCurrentPosition;
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	private synchronized void setDuration( int duration )
 	{
		mDuration = duration;
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	private synchronized int getDuration()
 	{
 		return mDuration;
 	}
 	
 // --------------------------------------------------------------------------------------------------
 	private static final String PREFIX_YOUTUBE_DASH = "https://manifest.googlevideo.com/api/manifest/dash";
 	/**
 	 * Scheme name passed to Util.getDrmUuid for both the support check and the media item's DRM
 	 * UUID.
 	 */
 	private static final String WIDEVINE_DRM_SCHEME = "widevine";
 	
 // --------------------------------------------------------------------------------------------------
 	private SimpleExoPlayer mExoPlayer;
 	/**
 	 * Last known playback position in ms, written by posted tasks and read by GetCurrentPosition;
 	 * 0 until the first write.
 	 */
 	private int mCurrentPosition = 0;
 	private int mDuration = -1;
 	private final boolean mCanPrintDebugInfo;
 	/**
 	 * Set by SetMediaItemAndPrepare on the calling thread, then read on the main thread by the
 	 * posted source setup and by Play.
 	 */
 	private boolean mIsYoutubeStream = false;
 };
