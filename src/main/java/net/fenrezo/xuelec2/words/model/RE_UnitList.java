/*
 * Result listing the units of a book, plus whether a test exists; each unit can be used as an
 * ISelectSubjectModel.
 */
package net.fenrezo.xuelec2.words.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_UnitList extends RE_Result {

    public WrapperBean wrapper;

    public static class WrapperBean {

        public boolean hasTest;
        public List<UnitsBean> units;

        public static class UnitsBean implements ISelectSubjectModel {

            public String unitId;
            public String unitName;
            public int unitState;

            /**
             * The status is the unit's int unitState.
             */
            @Override
            public int getStatus() {
                return unitState;
            }

            /**
             * Units carry no count, so getNum returns null; callers that display it must handle
             * null.
             */
            @Override
            public String getNum() {
                return null;
            }

            @Override
            public String getName() {
                return unitName;
            }
        }
    }
}
