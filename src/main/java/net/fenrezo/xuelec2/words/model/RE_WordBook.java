/*
 * Plain holder of a WordDTO list; it is not an RE_Result subclass.
 */
package net.fenrezo.xuelec2.words.model;

import java.util.ArrayList;

public class RE_WordBook {
    public ArrayList<WordDTO> wrapper;
}
