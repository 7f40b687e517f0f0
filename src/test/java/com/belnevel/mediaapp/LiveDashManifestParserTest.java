/*
 * Tests LiveDashManifestParser on generated live manifests, and plays one through ExoPlayerProxy
 * from a local HTTPS server. manifest builds a dynamic MPD with one audio representation whose
 * SegmentList has segments of 5000 units at timescale 1000, using the given media URLs. parseIndex
 * parses that text against MANIFEST_URL and returns the representation's segment index. Two tests
 * check numbering with and without sq/ numbers, and the third checks behaviour around the live
 * edge during real playback.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.dash.DashSegmentIndex;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
public class LiveDashManifestParserTest
{
    /**
     * ExoPlayerProxyTest reuses this URL, and the HTTPS test serves the manifest on its path.
     */
    static final String MANIFEST_URL = "https://manifest.googlevideo.com/api/manifest/dash/id/live.1/source/test";

    static String manifest( String... segments )
    {
        StringBuilder list = new StringBuilder();
        for( String segment : segments )
            list.append( "<SegmentURL media=\"" ).append( segment ).append( "\"/>" );
        // availabilityStartTime is the epoch and the UTCTiming value is 250 s after it, so the
        // live clock stands 250 s into the stream, with a 60 s time-shift buffer and a 10 s
        // suggested delay.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"dynamic\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\""
            + " availabilityStartTime=\"1970-01-01T00:00:00Z\" minimumUpdatePeriod=\"PT5S\" timeShiftBufferDepth=\"PT60S\" minBufferTime=\"PT2S\" suggestedPresentationDelay=\"PT10S\">"
            + "<Period start=\"PT0S\"><AdaptationSet mimeType=\"audio/mp4\">"
            + "<Representation id=\"140\" codecs=\"mp4a.40.2\" bandwidth=\"128000\" audioSamplingRate=\"44100\">"
            + "<SegmentList timescale=\"1000\" duration=\"5000\">" + list + "</SegmentList>"
            + "</Representation></AdaptationSet></Period>"
            + "<UTCTiming schemeIdUri=\"urn:mpeg:dash:utc:direct:2014\" value=\"1970-01-01T00:04:10Z\"/></MPD>";
    }

    private static DashSegmentIndex parseIndex( String manifest ) throws Exception
    {
        DashManifest parsed = new LiveDashManifestParser().parse( Uri.parse( MANIFEST_URL ),
                new ByteArrayInputStream( manifest.getBytes( StandardCharsets.UTF_8 ) ) );
        return parsed.getPeriod( 0 ).adaptationSets.get( 0 ).representations.get( 0 ).getIndex();
    }

    @Test
    public void segmentsAreNumberedAndTimedBySequenceNumber() throws Exception
    {
        // The first URL yields 40, so numbering starts at 40 and segment 41 starts at 41 × 5000
        // ms, which is 205 s.
        DashSegmentIndex index = parseIndex( manifest( "sq/40/lmt/1", "sq/41/lmt/1", "sq/42/lmt/1" ) );
        assertEquals( 40, index.getFirstSegmentNum() );
        assertEquals( 205_000_000L, index.getTimeUs( 41 ) );
        assertEquals( 5_000_000L, index.getDurationUs( 41, 0 ) );
        // 212 s falls within segment 42's span of 210 s to 215 s.
        assertEquals( 42, index.getSegmentNum( 212_000_000L, 0 ) );
    }

    @Test
    public void listsWithoutSequenceNumbersAreParsedAsUsual() throws Exception
    {
        // No sq/ part, so the base parser's defaults apply: numbering starts at 1 and segment 2
        // starts at 5 s.
        DashSegmentIndex index = parseIndex( manifest( "seg-a.m4s", "seg-b.m4s" ) );
        assertEquals( 1, index.getFirstSegmentNum() );
        assertEquals( 5_000_000L, index.getTimeUs( 2 ) );
    }

    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
    public void proxyPlaysYoutubeLiveStreamAtItsLiveEdge() throws Exception
    {
        // The PKCS12 resource holds both the server's key and the certificate to trust, under this
        // password.
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance( "PKCS12" );
        try( InputStream in = getClass().getResourceAsStream( "/manifest-host.p12" ) ) { keyStore.load( in, password ); }
        KeyManagerFactory keys = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
        keys.init( keyStore, password );
        TrustManagerFactory trust = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
        trust.init( keyStore );
        SSLContext ssl = SSLContext.getInstance( "TLS" );
        // One context serves the server and, through the default socket factory, the
        // HttpsURLConnection clients in this JVM, so each side accepts the other.
        ssl.init( keys.getKeyManagers(), trust.getTrustManagers(), null );

        byte[] body = manifest( "sq/40", "sq/41", "sq/42", "sq/43", "sq/44", "sq/45", "sq/46", "sq/47", "sq/48", "sq/49" ).getBytes( StandardCharsets.UTF_8 );
        // Binding succeeds only where the manifest host name resolves to a local address.
        HttpsServer server = HttpsServer.create( new InetSocketAddress( "manifest.googlevideo.com", 443 ), 0 );
        server.setHttpsConfigurator( new HttpsConfigurator( ssl ) );
        server.createContext( "/", exchange -> {
            // Only the manifest path gets the body; any other request, including a segment, gets a
            // 404 whose -1 length means no body.
            boolean isManifest = exchange.getRequestURI().getPath().equals( Uri.parse( MANIFEST_URL ).getPath() );
            exchange.sendResponseHeaders( isManifest ? 200 : 404, isManifest ? body.length : -1 );
            if( isManifest )
                exchange.getResponseBody().write( body );
            exchange.close();
        } );
        server.start();
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory( ssl.getSocketFactory() );
        try
        {
            ExoPlayerProxy[] created = new ExoPlayerProxy[1];
            // In INSTRUMENTATION_TEST mode the test body runs off the main thread, so the proxy is
            // built on the main thread.
            InstrumentationRegistry.getInstrumentation().runOnMainSync( () -> created[0] = new ExoPlayerProxy(
                    Robolectric.buildActivity( Activity.class ).setup().get(), new AnalyticsListener() {}, true ) );
            ExoPlayerProxy proxy = created[0];
            assertTrue( proxy.SetMediaItemAndPrepare( MANIFEST_URL ) );
            proxy.Play( 0 );
            // Play(0) starts at the live default position, 10 s before the end of the 50 s window.
            assertTrue( TestPlayback.advanceUntil( () -> proxy.GetCurrentPosition() > 0, 100, 300_000 ) );
            assertTrue( proxy.IsCurrentWindowDynamic() );
            assertTrue( proxy.IsCurrentPositionAtLiveEdge() );
            // Position 0 is the start of the window, well behind the live edge.
            proxy.SeekTo( 0 );
            assertFalse( proxy.IsCurrentPositionAtLiveEdge() );
            proxy.SeekToLiveEdge();
            assertTrue( proxy.IsCurrentPositionAtLiveEdge() );
        }
        finally
        {
            // Restores the default factory and stops the server even when an assertion fails, so
            // later code gets ordinary HTTPS.
            HttpsURLConnection.setDefaultSSLSocketFactory( defaultFactory );
            server.stop( 0 );
        }
    }
}
