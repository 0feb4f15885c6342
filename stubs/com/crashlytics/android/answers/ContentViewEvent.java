// Stand-in for the Crashlytics SDK's Answers ContentViewEvent: the content type and name that
// Answers.logContentView records.
package com.crashlytics.android.answers;

public class ContentViewEvent {
    private String contentType;
    private String contentName;

    public void putContentType(String contentType) {
        this.contentType = contentType;
    }

    public void putContentName(String contentName) {
        this.contentName = contentName;
    }

    @Override
    public String toString() {
        return "contentType=" + contentType + " contentName=" + contentName;
    }
}
