/*
 * Writes test media and moves Robolectric's main-looper clock. Tests call writeWav to make a clip,
 * then advance or advanceUntil to let playback run and to wait for a condition.
 */
package com.belnevel.mediaapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

// Helpers for the tests that play media: a short WAV file, and a clock that moves.
final class TestPlayback
{
    // A-law samples: Robolectric's device has no decoder for them, so no renderer takes the track
    // and the player's position follows the test's clock (its AudioTrack would take PCM at once).
    static File writeWav( File file, int seconds ) throws IOException
    {
        // One byte per sample at 8000 Hz mono, so 10 s gives 80000 data bytes.
        int rate = 8000, bytes = rate * seconds;
        ByteBuffer wav = ByteBuffer.allocate( 44 + bytes ).order( ByteOrder.LITTLE_ENDIAN );
        // Format tag 6 is A-law, with one channel, 8000 Hz, a byte rate of 8000, block align 1 and
        // 8 bits; the RIFF size is 36 plus the data size, and the data stays zero-filled.
        wav.put( "RIFF".getBytes() ).putInt( 36 + bytes ).put( "WAVEfmt ".getBytes() ).putInt( 16 )
           .putShort( (short) 6 ).putShort( (short) 1 ).putInt( rate ).putInt( rate ).putShort( (short) 1 )
           .putShort( (short) 8 ).put( "data".getBytes() ).putInt( bytes );
        try( FileOutputStream out = new FileOutputStream( file ) ) { out.write( wav.array() ); }
        return file;
    }

    // Moves the main looper's clock in steps of stepMs, letting the player's own threads keep up,
    // until done is true or maxMs have passed; returns done.
    static boolean advanceUntil( BooleanSupplier done, int stepMs, int maxMs ) throws InterruptedException
    {
        for( int ms = 0; ms < maxMs && !done.getAsBoolean(); ms += stepMs )
        {
            shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( stepMs ) );
            // A real pause, so the player's own threads run between clock steps.
            Thread.sleep( 5 );
        }
        // Checked again after the loop, so success on the last step still counts.
        return done.getAsBoolean();
    }

    static void advance( int ms ) throws InterruptedException
    {
        // Never done, so it runs the full time in 10 ms steps, rounding ms up to a multiple of 10.
        advanceUntil( () -> false, 10, ms );
    }
}
