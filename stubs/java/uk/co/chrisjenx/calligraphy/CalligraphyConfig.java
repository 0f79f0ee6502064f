// Small stand-in replacement for Calligraphy written for this project, not the real library.
package uk.co.chrisjenx.calligraphy;

/** The default font path and the attribute a layout can use to pick another font. */
public class CalligraphyConfig {
    private static CalligraphyConfig defaultConfig;

    final String fontPath;
    final int attrId;

    private CalligraphyConfig(Builder builder) {
        fontPath = builder.fontPath;
        attrId = builder.attrId;
    }

    public static void initDefault(CalligraphyConfig config) {
        defaultConfig = config;
    }

    static CalligraphyConfig get() {
        return defaultConfig;
    }

    public static class Builder {
        private String fontPath;
        private int attrId;

        public Builder setDefaultFontPath(String path) {
            fontPath = path;
            return this;
        }

        public Builder setFontAttrId(int id) {
            attrId = id;
            return this;
        }

        public CalligraphyConfig build() {
            return new CalligraphyConfig(this);
        }
    }
}
