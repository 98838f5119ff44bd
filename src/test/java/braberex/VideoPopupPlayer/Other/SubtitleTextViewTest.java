/*
 * Checks SubtitleTextView's SubRip loading. checkMimeType with a file path fills cues keyed by
 * start time in milliseconds, getSubtitleAt looks a position up among them, and a null path clears
 * them.
 */
package braberex.VideoPopupPlayer.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import braberex.VideoPopupPlayer.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class SubtitleTextViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String srt(String text) throws IOException {
        File file = folder.newFile("movie.srt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file.getPath();
    }

    @Test
    public void readsMultiLineCuesWithEitherLineEndAndMillisecondTimes() throws IOException {
        SubtitleTextView view = new SubtitleTextView(Fixtures.app());
        // The file starts with a byte-order mark, mixes CRLF and LF endings, uses a period as the
        // millisecond separator in the second cue, and ends without a blank line.
        view.checkMimeType(srt("\uFEFF1\r\n00:00:01,250 --> 00:00:02,005\r\nTwo\r\nlines\r\n\r\n"
                + "2\n01:02:03.004 --> 01:02:04,000\nLast\n"), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
        assertEquals(2, view.cues.size());
        assertEquals("Two\nlines", view.cues.get(1250L).text);
        assertEquals(2005, view.cues.get(1250L).endTime);
        // 01:02:03.004 is 3600000 + 120000 + 3000 + 4 = 3723004 ms.
        assertEquals("Last", view.cues.get(3723004L).text);
        // The start is inclusive and the end exclusive: 1249 is before 1250, 2004 is inside, and
        // 2005 is already past.
        assertEquals("", view.getSubtitleAt(1249));
        assertEquals("Two\nlines", view.getSubtitleAt(2004));
        assertEquals("", view.getSubtitleAt(2005));

        view.checkMimeType(null, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
        assertNull(view.cues);
    }
}
