/*
 * Shows subtitle text in step with a MediaPlayer's position. checkMimeType parses a SubRip file
 * into cues keyed by start time in milliseconds. Once the view is attached to a window, it runs
 * itself every 300 ms, reads the player's position and shows the text of the cue covering it, or
 * an empty string. Text appears only after setPlayer has been called and cues have been parsed;
 * detaching stops the polling.
 */
package braberex.VideoPopupPlayer.Other;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleTextView extends TextView
        implements Runnable
{
    private static final String SRT_MIME_TYPE             = "application/x-subrip";
    // A SubRip timing line, such as "00:00:01,000 --> 00:00:02,500".
    private static final Pattern SRT_TIMING = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");
    public               MediaPlayer mediaPlayer;
    /**
     * Sorted by start time in milliseconds; each value holds the cue's end time and its text. Null
     * until a file has been parsed.
     */
    public TreeMap<Long, SubtitleCue> cues;

    public SubtitleTextView(Context context)
    {
        super(context);
    }

    public SubtitleTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SubtitleTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks the cues in start order and stops at the first one starting after timeMills; among the
     * cues already started, the last whose end is still later wins. For cues 1000–2500 and
     * 2000–3000, time 2200 gives the second cue and 3000 gives "", because the end is exclusive.
     */
    public final String getSubtitleAt(long timeMills)
    {
        String result = "";
        for (Map.Entry<Long, SubtitleCue> entry : cues.entrySet()) {
            if(timeMills < entry.getKey()) {
                break;
            }
            if(timeMills < entry.getValue().endTime) {
                result = entry.getValue().text;
            }
        }
        return result;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The first update comes 300 ms after attaching; run then posts itself again.
        postDelayed(this, 300);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Removing the pending callback ends the self-posting loop.
        removeCallbacks(this);
    }

    @Override
    public void run()
    {
        try {
            if(mediaPlayer != null && cues != null) {
                int currentPos = mediaPlayer.getCurrentPosition() / 1000;
                setText(getSubtitleAt(mediaPlayer.getCurrentPosition()) + "");
            }
            postDelayed(this, 300);
        }
        catch (Exception e) {
            // Posting again here as well keeps the updates going when a player call throws.
            postDelayed(this, 300);
        }
    }

    public void setPlayer(MediaPlayer mediaPlayer)
    {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Accepts only "application/x-subrip" and throws UnsupportedOperationException for anything
     * else. A null mimeType throws NullPointerException. Then reads the SubRip file at data into
     * cues: each timing line starts a cue whose text runs to the next blank line. A null data
     * leaves no cues.
     */
    public void checkMimeType(String data, String mimeType)
    {
        if(! mimeType.equals(SRT_MIME_TYPE)) {
            throw new UnsupportedOperationException("Parser only built for SRT subs");
        }
        // Earlier cues are dropped before anything is read.
        cues = null;
        if(data == null) {
            return;
        }
        TreeMap<Long, SubtitleCue> parsed = new TreeMap<Long, SubtitleCue>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(data), "UTF-8"))) {
            String line;
            while((line = reader.readLine()) != null) {
                Matcher timing = SRT_TIMING.matcher(line);
                // Lines that are not timing lines, such as cue numbers, are skipped.
                if(! timing.find()) {
                    continue;
                }
                SubtitleCue cue = new SubtitleCue();
                // Groups 5 to 8 hold the end time; groups 1 to 4 hold the start time, which
                // becomes the map key.
                cue.endTime = toMillis(timing, 5);
                StringBuilder text = new StringBuilder();
                // Text lines are joined with newlines until a blank line or the end of the file.
                while((line = reader.readLine()) != null && ! line.trim().isEmpty()) {
                    text.append(text.length() > 0 ? "\n" : "").append(line);
                }
                cue.text = text.toString();
                // Two cues with the same start time keep only the later one.
                parsed.put(toMillis(timing, 1), cue);
            }
        }
        catch (IOException e) {
            // An unreadable file shows what was read before the failure.
        }
        cues = parsed;
    }

    // Hours, minutes, seconds and milliseconds from four groups of the timing line, from group.
    private static long toMillis(Matcher timing, int group)
    {
        // For example, 01:02:03,450 gives ((1*60+2)*60+3)*1000+450 = 3,723,450.
        return ((Long.parseLong(timing.group(group)) * 60 + Long.parseLong(timing.group(group + 1))) * 60
                + Long.parseLong(timing.group(group + 2))) * 1000 + Long.parseLong(timing.group(group + 3));
    }

    /**
     * The cue's start time is not a field: it is the key under which the cue is stored in cues.
     */
    public static class SubtitleCue
    {
        public String text;
        public long   endTime;

    }
}
