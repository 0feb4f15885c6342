/*
 * Holds the banner format enum; each constant carries a string value equal to its own name.
 */
package com.lormeren.smartads.adremote.data;

public class Types {

    public enum BannerFormat {
        STANDARD("STANDARD"),
        FULLSCREEN("FULLSCREEN");

        private String value;
        BannerFormat(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
