// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links-ktx), which no registry here serves: only the members this app calls.
// Java, because the app sets the minimum version both as `minimumVersion = ...` and as `setMinimumVersion(...)`.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import androidx.annotation.Nullable;

/** The parts of a dynamic link, filled in by the app and turned into a link by {@code shortLinkAsync}. */
public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters.Builder androidParameters;

        /** The deep link the dynamic link opens. */
        @Nullable
        public Uri getLink() {
            return link;
        }

        public void setLink(@Nullable Uri link) {
            this.link = link;
        }

        /** Where the dynamic link lives, e.g. "https://example.page.link". */
        @Nullable
        public String getDomainUriPrefix() {
            return domainUriPrefix;
        }

        public void setDomainUriPrefix(@Nullable String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
        }

        @Nullable
        public AndroidParameters.Builder getAndroidParameters() {
            return androidParameters;
        }

        public void setAndroidParameters(@Nullable AndroidParameters.Builder androidParameters) {
            this.androidParameters = androidParameters;
        }
    }

    public static final class AndroidParameters {

        private AndroidParameters() {
        }

        /** The Android app that should open the link, and the lowest version code that may. */
        public static final class Builder {
            private final String packageName;
            private int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public String getPackageName() {
                return packageName;
            }

            public int getMinimumVersion() {
                return minimumVersion;
            }

            public void setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
            }
        }
    }
}
