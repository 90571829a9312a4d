/*
 * Plain holder of a UnitDTO list; unlike the RE_Result subclasses, it extends nothing.
 */
package net.fenrezo.xuelec2.words.model;

import java.util.ArrayList;

public class RE_Unit {
    public ArrayList<UnitDTO> wrapper;
}
