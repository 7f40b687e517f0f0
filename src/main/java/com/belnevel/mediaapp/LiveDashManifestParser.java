/*
 * Extends ExoPlayer's DASH manifest parser so that a segment list whose URLs carry sq/N sequence
 * numbers gets a timeline built from those numbers. Only buildSegmentList is overridden. It reads
 * each segment URL through getSequenceNumber, which applies SEQUENCE_NUMBER. When the first
 * segment has a number, it replaces the start number and the timeline before passing everything to
 * the base parser. Lists without such numbers pass through unchanged.
 */
package com.belnevel.mediaapp;

import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.SegmentBase;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// =====================================================================================================================
class LiveDashManifestParser extends DashManifestParser
{
 // --------------------------------------------------------------------------------------------------
    @Override
    protected SegmentBase.SegmentList buildSegmentList( RangedUri initialization, long timescale, long presentationTimeOffset,
                                                        long startNumber, long duration,
                                                        List<SegmentBase.SegmentTimelineElement> timeline,
                                                        long availabilityTimeOffsetUs, List<RangedUri> segments,
                                                        long timeShiftBufferDepthMs, long periodStartUnixTimeMs )
    {
        // Live manifests name each segment's sequence number in its URL as sq/N. Numbering the list
        // from the first N and placing segment N at N times the segment duration keeps numbers and
        // times stable across manifest refreshes, so the refreshes join into one live timeline.
        long firstSequenceNumber = segments == null || segments.isEmpty() ? -1 : getSequenceNumber( segments.get( 0 ) );
        // A negative value means the list was null or empty, or its first URL had no sq/ part; in
        // that case every argument reaches the base parser as given.
        if( firstSequenceNumber >= 0 )
        {
            List<SegmentBase.SegmentTimelineElement> sequenceTimeline = new ArrayList<>();
            for( int i = 0; i < segments.size(); i++ )
            {
                long sequenceNumber = getSequenceNumber( segments.get( i ) );
                // A segment without its own number takes the first number plus its index, so with
                // a first number of 40 an unnumbered third segment becomes 42.
                if( sequenceNumber < 0 )
                    sequenceNumber = firstSequenceNumber + i;
                // The start is the sequence number times the duration, in timescale units: at
                // timescale 1000 with duration 5000, segment 41 starts at 205000, which is 205 s.
                sequenceTimeline.add( buildSegmentTimelineElement( sequenceNumber * duration, duration ) );
            }
            startNumber = firstSequenceNumber;
            timeline = sequenceTimeline;
        }

        return super.buildSegmentList( initialization, timescale, presentationTimeOffset, startNumber, duration, timeline,
                                       availabilityTimeOffsetUs, segments, timeShiftBufferDepthMs, periodStartUnixTimeMs );
    }

 // --------------------------------------------------------------------------------------------------
    private static long getSequenceNumber( RangedUri segment )
    {
        // Resolving against an empty base leaves the segment's own reference as the text to
        // search, and find takes the first match.
        Matcher matcher = SEQUENCE_NUMBER.matcher( segment.resolveUriString( "" ) );
        // -1 stands for no match, and the caller treats any negative value as absent.
        return matcher.find() ? Long.parseLong( matcher.group( 1 ) ) : -1;
    }

 // --------------------------------------------------------------------------------------------------
    private static final Pattern SEQUENCE_NUMBER = Pattern.compile( "(?:^|/)sq/(\\d+)" );
};
