/*
 * Common view of a selectable book or unit as a status, a count text and a name.
 */
package net.fenrezo.xuelec2.words.model;

import java.io.Serializable;

public interface ISelectSubjectModel extends Serializable {

    /***** 状态 *****/
    int getStatus();

    /***** 数量 *****/
    String getNum();

    /***** 名称 *****/
    String getName();
}
