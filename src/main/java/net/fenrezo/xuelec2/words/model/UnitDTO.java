/*
 * Serializable unit id, name and state; the state is a String here, unlike the int in RE_UnitList.
 */
package net.fenrezo.xuelec2.words.model;

import java.io.Serializable;

public class UnitDTO implements Serializable {

    public String unitId;
    public String unitName;
    public String unitState;
}
