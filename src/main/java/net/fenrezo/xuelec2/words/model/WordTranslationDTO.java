/*
 * Serializable data holder pairing a word-type key and value with translated text.
 */
package net.fenrezo.xuelec2.words.model;

import java.io.Serializable;

public class WordTranslationDTO implements Serializable {
    public String wordTypeKey;
    public String wordTypeValue;
    public String transContent;
}
