/*
 * Holds the release-notes URLs whose texts DefaultUpdateBackend fetches and joins in list order.
 */
package com.ralvotec.model;

import java.util.List;

public class UpdateDetails {

    private List<String> releaseNotesUrl;

    public List<String> getReleaseNotesUrl() {
        return releaseNotesUrl;
    }

    public void setReleaseNotesUrl(List<String> releaseNotesUrl) {
        this.releaseNotesUrl = releaseNotesUrl;
    }

}
