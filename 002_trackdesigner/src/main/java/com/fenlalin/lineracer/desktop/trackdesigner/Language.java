package com.fenlalin.lineracer.desktop.trackdesigner;

import hgb.lib.HGBaseText;

/**
 * This is a wrapper for a language code that also provides
 * a meaningful <code>toString()</code> method.
 */
public class Language {

    /**
     * Set once in the constructor and never null, so equals, hashCode and toString can use it
     * without a null check.
     */
    private String code;

    /**
     * Creates a new <code>Language</code> for the specified
     * language code.
     */
    public Language(String code) {
        // Rejecting null here is what lets every other method dereference code directly.
        if (code == null) {
            throw new IllegalArgumentException("code must not be null");
        }

        this.code = code;
    }

    /**
     * Returns the language code.
     */
    public String getCode() {
        return this.code;
    }

    /**
     * Returns a meaningful description of this <code>Language</code>.
     */
    public String toString() {
        // The code itself is the text key, so the shown description comes from the text resources
        // and not from the code string.
        return HGBaseText.getText(this.code);
    }

    /**
     * Returns <code>true</code> if an only if the specified <code>Object</code>
     * is a <code>Language</code> object with the same code as
     * this <code>Language</code>. In all other cases it returns <code>false</code>.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Language)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        Language lang = (Language)obj;
        // Equality rests on the code alone, which matches hashCode, so two instances with the same
        // code are interchangeable as set members or map keys.
        return (this.code.equals(lang.code));
    }

    /**
     * Returns a hashcode for this <code>Language</code>.
     */
    public int hashCode() {
        return this.code.hashCode();
    }

    /**
     * Returns an array of all languages that the designer can currently display.
     */
    public static Language[] getAvailableLanguages() {
        // One Language is built per available code, in the order the codes are returned.
        String[] codes = HGBaseText.getAvailableLanguages();
        Language[] langs = new Language[codes.length];
        for (int i=0; i<langs.length; i++) {
            langs[i] = new Language(codes[i]);
        }

        return langs;
    }

}
