package unnamed;

import com.ralvotec.model.UpdateDetails;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads release notes from the update server over HTTP; the JDK's http.proxyHost and
 * http.proxyPort settings apply.
 */
public class DefaultUpdateBackend implements UpdateBackend {

    @Override
    public String getReleaseNotes(UpdateDetails updateDetails) throws IOException {
        StringBuilder releaseNotes = new StringBuilder();
        for (String url : updateDetails.getReleaseNotesUrl()) {
            try (InputStream notes = new URL(url).openStream()) {
                releaseNotes.append(new String(notes.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return releaseNotes.toString();
    }

}
