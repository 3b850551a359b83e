/*
 * Fetches the release-notes text for an update's details; failures come out as IOException.
 */
package unnamed;

import com.ralvotec.model.UpdateDetails;

import java.io.IOException;

public interface UpdateBackend {

    String getReleaseNotes(UpdateDetails updateDetails) throws IOException;

}
