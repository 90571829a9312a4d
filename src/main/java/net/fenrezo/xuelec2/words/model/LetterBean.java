/*
 * A letter in upper and lower case, with the key of its audio.
 */
package net.fenrezo.xuelec2.words.model;

import java.io.Serializable;

public class LetterBean implements Serializable {

    public String upperCase;
    public String audioKey;
    public String lowerCase;
}
