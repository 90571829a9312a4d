/*
 * Server result holding a list of purchase records, each with order, book, payment channel,
 * payment time and amount fields.
 */
package net.fenrezo.xuelec2.question.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class Re_BuyRecordList extends RE_Result {


    public List<RecordsBean> wrapper;

    public static class RecordsBean {


        public String orderId;


        public String bookName;


        public String bookId;


        public int payChannel;

        public String payChannelName;

        public String bookIcon;


        public long payTime;

        public float money;

    }
}
